/*
 * Extends AbstractBaseModel with an event id string, a nullable case study id and an attached
 * SPRContent, all read and set through plain accessors.
 */
package com.calsara.learning.model;

public class EventCaseStudyModel extends AbstractBaseModel {
    private String eventId;
    /**
     * Boxed Integer, so null is a valid value here.
     */
    private Integer caseStudyId;
    private SPRContent sprContent;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Integer getCaseStudyId() {
        return caseStudyId;
    }

    public void setCaseStudyId(Integer caseStudyId) {
        this.caseStudyId = caseStudyId;
    }

    public SPRContent getSprContent() {
        return sprContent;
    }

    public void setSprContent(SPRContent sprContent) {
        this.sprContent = sprContent;
    }
}
