/*
 * Four media kinds as plain constants with no attached codes.
 */
package com.calsara.learning.enums;

public enum MediaType {
    TEXT,
    IMAGE,
    VIDEO,
    AUDIO
}
