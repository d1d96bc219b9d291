/*
 * Request kinds for rewards requests; GAME is the only constant.
 */
package com.calsara.learning.model.rewards;

public enum RequestType {
    GAME
}
