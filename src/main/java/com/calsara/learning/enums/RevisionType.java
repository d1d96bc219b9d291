/*
 * Six revision content kinds as plain constants; the trailing comma is legal Java.
 */
package com.calsara.learning.enums;

public enum RevisionType {
    TITBITS,
    SOLVEDEXAMPLES,
    PREVQUEPAPERS,
    CHAPTERMARKERS,
    CHAPTERMARKER,
    REVISIONCONTENT,
}
