/*
 * Holds the URL of a web hook that payloads are posted to.
 */
package com.calsara.learning.model;

public class WebHook {
    private String url;

    public String getUrl() {
        return url;
    }
}
