/*
 * Five plain constants with no fields or methods.
 */
package com.calsara.learning.enums;

public enum SPR {
    SOLVED_EXAMPLES,
    PREVIOUS_QUESTIONS,
    REVISION,
    RC_SOLVED_EXAMPLES,
    RC_PREVIOUS_QUESTION
}
