/*
 * A plain enum of three membership actions: subscribe, unsubscribe and join.
 */
package com.calsara.learning.util;

public enum MasterAction {
    SUBSCRIBE, UNSUBSCRIBE, JOIN
}
