/*
 * Holds one public mutable int, count, starting at zero.
 */
package com.talvara;

public class Counter {

    public int count = 0;

}
