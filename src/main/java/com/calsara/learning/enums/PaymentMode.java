/*
 * Two payment modes, ONLINE and NONE, as plain constants.
 */
package com.calsara.learning.enums;

public enum PaymentMode {
    ONLINE,
    NONE
}
