/*
 * One paragraph of a Page, mutable through setters: its number, text content, style id, optional
 * media given by mediaType and url, and a reader's markers.
 */
package com.calsara.learning.model;

import com.calsara.learning.enums.MediaType;

public class Paragraph {
    private int paragraphNo;
    private String content;
    /**
     * Write-only: there is no getter for contentType here.
     */
    private String contentType;
    private String styleId;
    /**
     * Enum reference, null until setMediaType is called.
     */
    private MediaType mediaType;
    private String url;
    /**
     * Kept as raw JSON text, so a change to the marker format needs no change to this class; parse
     * it where it is used.
     */
    private String markedBoundaries;

    public int getParagraphNo() {
        return paragraphNo;
    }

    public void setParagraphNo(int paragraphNo) {
        this.paragraphNo = paragraphNo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * JSON text of the marker set on this paragraph.
     */
    public String getMarkedBoundaries() {
        return markedBoundaries;
    }

    public void setMarkedBoundaries(String markedBoundaries) {
        this.markedBoundaries = markedBoundaries;
    }
}
