package com.calsara.learning.model;

import java.io.Serializable;

/**
 * A file attached to an event (class notes), or the one a user uploaded for an assignment.
 * fileName gives the extension, orgFileName the name shown and saved.
 */
public class EventNotesModel implements Serializable {
    private String id;

    private String url;

    private String fileName;

    private String orgFileName;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getOrgFileName() {
        return orgFileName;
    }
}
