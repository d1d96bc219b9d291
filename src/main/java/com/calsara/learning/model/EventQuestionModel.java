/*
 * Links one QuestionModel to a live event by the event's string id; it extends AbstractBaseModel
 * and adds only read-only fields.
 */
package com.calsara.learning.model;

public class EventQuestionModel extends AbstractBaseModel {
    private String eventId;

    private QuestionModel question;

    public String getEventId() {
        return eventId;
    }

    public QuestionModel getQuestion() {
        return question;
    }
}
