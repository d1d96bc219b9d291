/*
 * Four screen identifiers as plain constants with no attached data.
 */
package com.calsara.learning.enums;

public enum Screen {
    MY_TEST_LIST,
    PREV_Q,
    CHAPTER_CONTENT,
    SYNOPSIS
}
