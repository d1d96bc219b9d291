/*
 * Read-only test category that carries only its name.
 */
package com.calsara.learning.model;

public class TestCategoryModel {
    private String name;

    public String getName() {
        return name;
    }
}
