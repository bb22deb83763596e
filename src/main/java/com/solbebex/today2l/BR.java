/*
 * Holds one public static int constant, _all, set to zero.
 */
package com.solbebex.today2l;

public class BR {
    public static final int _all = 0;
}
