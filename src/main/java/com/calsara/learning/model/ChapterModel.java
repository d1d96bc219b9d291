package com.calsara.learning.model;

/**
 * A chapter of a ClassSubject (assessment side). It carries the same id and name as Chapter.
 */
public class ChapterModel extends Chapter {
}
