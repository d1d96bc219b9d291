/*
 * Describes one video: a string id, name, description, video id, thumbnail URL, and the subject,
 * chapter and concept ids it belongs to. All fields are read-only here.
 */
package com.calsara.learning.model;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization succeeds only if the lists held in chapterIds and conceptIds are serializable
 * too.
 */
public class VideoModel implements Serializable {
    private String id;
    private String name;
    private String description;
    /**
     * The YouTube video id.
     */
    private String videoId;
    private String thumbnailUrl;
    /**
     * An Integer, not an int, so a video can carry no subject at all (null).
     */
    private Integer subjectId;
    private List<Integer> chapterIds;
    private List<Integer> conceptIds;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Integer getSubjectId() {
        return subjectId;
    }

    public List<Integer> getChapterIds() {
        return chapterIds;
    }

    public List<Integer> getConceptIds() {
        return conceptIds;
    }
}
