package com.calsara.learning.model;

import com.calsara.learning.enums.Frequency;

import java.util.List;

/**
 * A reminder for one concept. conceptId stays null on a new instance, which callers use to mean
 * that no reminder is set.
 */
public class ConceptReminderModel {
    private String id;

    private Integer conceptId;

    private Frequency frequency;

    private List<String> timeslots;

    public String getId() {
        return id;
    }

    public Integer getConceptId() {
        return conceptId;
    }

    public void setConceptId(Integer conceptId) {
        this.conceptId = conceptId;
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public List<String> getTimeslots() {
        return timeslots;
    }

    public void setTimeslots(List<String> timeslots) {
        this.timeslots = timeslots;
    }
}
