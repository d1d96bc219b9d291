/*
 * Nine comparison operators, from EQUALS to NOT_IN, with no attached codes.
 */
package com.calsara.learning.enums;

public enum OperatorType {
    EQUALS,
    STARTS_WITH,
    CONTAINS,
    LESS_THAN,
    GREATER_THAN,
    ENDS_WITH,
    IN,
    NOT_EQUALS,
    NOT_IN
}
