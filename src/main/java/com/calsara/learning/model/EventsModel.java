/*
 * Read-only event data: every field has a getter and none has a setter, and Serializable lets a
 * whole event, with its notes and user assignment, go through Java serialization.
 */
package com.calsara.learning.model;

import com.calsara.learning.enums.EventType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A live class, classroom session or assignment. Ids are strings. The dates come with their
 * epoch-millis twins, and currentTime is the server's clock in millis. userAssignment is the
 * file the user uploaded, null when none is.
 */
public class EventsModel implements Serializable {
    private String id;

    private String name;

    private String description;

    /**
     * The EventType constant that tells which kind of event this is.
     */
    private EventType eventType;

    private int status;

    private String presenter;

    private int subjectId;

    private int classId;

    /**
     * No default list, so chapterIds and conceptIds are null unless the incoming data supplies
     * them.
     */
    private List<Integer> chapterIds;

    private List<Integer> conceptIds;

    /**
     * Boxed so it can be null, which getTestId then returns; unbox only after a null check.
     */
    private Integer testId;

    private VideoModel video;

    private List<EventNotesModel> notes;

    private Date fromDate;

    private Date toDate;

    /**
     * Worked use of the millis fields with currentTime: fromDateInMillis 5000 and currentTime 2000
     * means the event starts 3000 ms after the server clock reading.
     */
    private long fromDateInMillis;

    private long toDateInMillis;

    private long currentTime;

    private Date serverTime;

    private Date validUpTo;

    /**
     * Boxed, so null is possible here, unlike the primitive counters above.
     */
    private Integer validUpToDays;

    private EventNotesModel userAssignment;

    /**
     * Defaults to false; read through getRecord, not an is-prefixed getter.
     */
    private boolean record;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public EventType getEventType() {
        return eventType;
    }

    public int getStatus() {
        return status;
    }

    public String getPresenter() {
        return presenter;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getClassId() {
        return classId;
    }

    public List<Integer> getChapterIds() {
        return chapterIds;
    }

    public List<Integer> getConceptIds() {
        return conceptIds;
    }

    public Integer getTestId() {
        return testId;
    }

    public VideoModel getVideo() {
        return video;
    }

    public List<EventNotesModel> getNotes() {
        return notes;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public long getFromDateInMillis() {
        return fromDateInMillis;
    }

    public long getToDateInMillis() {
        return toDateInMillis;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public Date getServerTime() {
        return serverTime;
    }

    public Date getValidUpTo() {
        return validUpTo;
    }

    public Integer getValidUpToDays() {
        return validUpToDays;
    }

    public EventNotesModel getUserAssignment() {
        return userAssignment;
    }

    public boolean getRecord() {
        return record;
    }
}
