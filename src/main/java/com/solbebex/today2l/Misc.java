/*
 * Declares an empty public class with no fields or methods.
 */
package com.solbebex.today2l;

public class Misc{
}
