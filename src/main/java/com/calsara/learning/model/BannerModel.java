/*
 * Holds a banner's path and actionLink strings with getters and setters. Nothing here checks or
 * parses either value.
 */
package com.calsara.learning.model;

public class BannerModel {
    private String path;

    private String actionLink;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getActionLink() {
        return actionLink;
    }

    public void setActionLink(String actionLink) {
        this.actionLink = actionLink;
    }
}
