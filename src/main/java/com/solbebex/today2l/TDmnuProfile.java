/*
 * Four strings and a byte array, all starting empty rather than null.
 */
package com.solbebex.today2l;

class TDmnuProfile {
    String drawable = new String();
    String ead = new String();
    String nnm = new String();
    String add = new String();
    byte[] ppc = new String().getBytes();

}
