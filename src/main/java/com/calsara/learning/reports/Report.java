/*
 * Empty marker type; BaseReport implements it, so every report here is one.
 */
package com.calsara.learning.reports;

public interface Report {
}
