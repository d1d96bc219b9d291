/*
 * A role of the user, holding only its read-only name.
 */
package com.calsara.learning.model;

public class UserRole {
    private String name;

    public String getName() {
        return name;
    }
}
