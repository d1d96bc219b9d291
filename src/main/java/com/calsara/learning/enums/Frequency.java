/*
 * Three repeat intervals as plain constants with no attached codes.
 */
package com.calsara.learning.enums;

public enum Frequency {
    DAILY,
    ALTERNATE,
    WEEKLY
}
