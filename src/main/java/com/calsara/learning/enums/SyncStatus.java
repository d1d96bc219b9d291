/*
 * Two sync outcomes, SUCCESS and FAIL, with no attached data.
 */
package com.calsara.learning.enums;

public enum SyncStatus {
    SUCCESS,
    FAIL;
}
