/*
 * Collects one feedback entry: a rating, a module, a set of Integer reasons toggled on or off, and
 * a free-form details map.
 */
package com.calsara.learning.model.feedback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UserFeedback {
    private String rating;
    private String module;
    private Set<Integer> reasons = new HashSet<>();
    private Map<String, Object> details = new HashMap<>();

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * Because reasons is a Set, adding the same reason twice keeps one copy and removing an absent
     * one does nothing.
     */
    public void addReason(Integer reason, boolean add) {
        if (add)
            reasons.add(reason);
        else
            reasons.remove(reason);
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getModule() {
        return module;
    }

    public void addDetail(String key, Object value) {
        details.put(key, value);
    }

    public Map<String, Object> getDetails() {
        return details;
    }

    public String getRating() {
        return rating;
    }

    public Set<Integer> getReasons() {
        return reasons;
    }

    /**
     * Resets rating and reasons only; module and details survive, so the object can take another
     * rating for the same module.
     */
    public void clear() {
        this.rating = null;
        this.reasons.clear();
    }
}
