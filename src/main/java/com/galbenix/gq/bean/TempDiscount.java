/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.galbenix.gq.bean;

public class TempDiscount {

}
