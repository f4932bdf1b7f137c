/*
 * Lets tests tear Parse down through one public call from outside com.parse.
 */
package com.parse;

/** Parse keeps static state; Robolectric makes a new Application for every test in one JVM. */
public class ParseReset {
    public static void reset() {
        Parse.destroy();
    }
}
