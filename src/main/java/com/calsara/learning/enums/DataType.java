/*
 * Names four value kinds as plain constants with no attached codes.
 */
package com.calsara.learning.enums;

public enum DataType {
    STRING,
    DOUBLE,
    INTEGER,
    DATE
}
