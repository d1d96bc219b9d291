/*
 * Four test list kinds as plain constants with no attached codes.
 */
package com.calsara.learning.enums;

public enum TestListType {
    UNSOLVED,
    MYTESTS,
    GROUP_TESTS,
    MY_GROUP_TESTS
}
