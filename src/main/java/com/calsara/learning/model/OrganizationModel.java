/*
 * An organization's name and orgCode, both read-only since no setters exist.
 */
package com.calsara.learning.model;

public class OrganizationModel {
    private String name;

    private String orgCode;

    public String getName() {
        return name;
    }

    public String getOrgCode() {
        return orgCode;
    }
}
