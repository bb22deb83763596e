/*
 * Empty public class with only a no-argument constructor; it holds no state.
 */
package com.solbebex.today2l;

public class DataBindingInfo {
    public DataBindingInfo() {
    }
}
