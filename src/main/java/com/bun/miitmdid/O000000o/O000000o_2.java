/*
 * Declares an empty public interface with no methods or constants.
 */
package com.bun.miitmdid.O000000o;

public interface O000000o_2 {
}
