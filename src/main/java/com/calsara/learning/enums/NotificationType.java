/*
 * Gives each notification kind a display label, which toString returns in place of the constant
 * name.
 */
package com.calsara.learning.enums;

public enum NotificationType {

    VIDEO("Video"),
    PREVIOUS_QUESTION("Previous Question"),
    VIEW_SOLUTION("View Solution"),
    GENERAL("General"),
    SYNOPSIS("Synopsis"),
    CONCEPTS("Concepts"),
    QUESTION("Question"),
    ASSIGNMENT("Assignment"),
    NEW_TEST("Test"),
    NEW_GROUP_TEST("Group Test"),
    CLASSROOM("Classroom");

    private String typeName;

    NotificationType(final String typeName) {
        this.typeName = typeName;
    }

    /**
     * Because the label is returned, valueOf cannot parse it back: "Video" is not VIDEO, and
     * "Previous Question" contains a space.
     */
    @Override
    public String toString() {
        return typeName;
    }
}
