/*
 * Holds one random UUID string created when the class loads and returns it unchanged for the rest
 * of the process's life.
 */
package com.calsara.learning.util;

import java.util.UUID;

public class TrackingId {

    private static TrackingId trackingInstance = new TrackingId();
    private String trackingId;

    private TrackingId(){
        trackingId = UUID.randomUUID().toString();
    }

    public static TrackingId getInstance(){ return trackingInstance;}

    public String getTrackingId(){
        return trackingId;
    }

}
