package com.calsara.learning.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the server models: the id and the creation date. Serializable, so that subclasses kept
 * in Bundles or inside Serializable models can be saved.
 */
public abstract class AbstractBaseModel implements Serializable {
    private int id;

    private Date createdOn;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }
}
