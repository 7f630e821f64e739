/*
 * Rounds to a whole number, grouped with the default locale's separators.
 */
package com.nornero.smartclass.util;

import java.text.DecimalFormat;

public class MoneyFormat
{
    public static String format(double num) {
        return new DecimalFormat("#,###").format(num);
    }
}
