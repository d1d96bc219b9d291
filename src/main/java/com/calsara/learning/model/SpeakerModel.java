/*
 * Read-only profile; compare gender as a String and check each list and dob for null before use.
 */
package com.calsara.learning.model;

import java.util.Date;
import java.util.List;

/**
 * A master-class speaker's profile. gender is "M" or "F"; video is a YouTube URL.
 */
public class SpeakerModel {
    private String displayName;

    private String description;

    /**
     * Date of birth as a java.util.Date, null when absent.
     */
    private Date dob;

    private String gender;

    /**
     * Lists of plain strings with no default, so null unless filled.
     */
    private List<String> expertise;

    private String favQuote;

    private String advice;

    private List<String> qualifications;

    private List<String> pictureUrls;

    /**
     * Holds the URL text only; nothing here parses or checks it.
     */
    private String video;

    /**
     * Website URL as plain text, possibly null.
     */
    private String website;

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public Date getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public List<String> getExpertise() {
        return expertise;
    }

    public String getFavQuote() {
        return favQuote;
    }

    public String getAdvice() {
        return advice;
    }

    public List<String> getQualifications() {
        return qualifications;
    }

    public List<String> getPictureUrls() {
        return pictureUrls;
    }

    public String getVideo() {
        return video;
    }

    public String getWebsite() {
        return website;
    }
}
