/*
 * One titled block of text inside a SlackPayload, built only through setters.
 */
package com.calsara.learning.slack;

public class SlackAttachment {
    private String title;

    private String text;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }
}
