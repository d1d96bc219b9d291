/*
 * Lists six event kinds as plain constants with no attached codes.
 */
package com.calsara.learning.enums;

public enum EventType {
    ACADEMIC_CLASS,
    COUNSELLING,
    LIVE,
    RECORDED,
    ASSIGNMENT,
    MYPALCLASS
}
