package com.calsara.learning.model;

import java.io.Serializable;

/**
 * A user's subscription to one master class, keyed by string ids; masterClassId can be set but not
 * read here, and subscribed is false until set.
 */
public class MasterClassSubscriberModel implements Serializable {
    private String id;

    private String masterClassId;

    private boolean subscribed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMasterClassId(String masterClassId) {
        this.masterClassId = masterClassId;
    }

    public boolean getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
