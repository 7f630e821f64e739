/*
 * Declares no fields or methods, so instances carry no state.
 */
package com.nornero.smartclass.util;

public class Payment {
}
