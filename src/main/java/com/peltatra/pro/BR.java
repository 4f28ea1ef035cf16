/*
 * Declares one int constant, _all, fixed at zero.
 */
package com.peltatra.pro;

public class BR {
    public static final int _all = 0;
}
