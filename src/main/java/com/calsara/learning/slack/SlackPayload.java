package com.calsara.learning.slack;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON body posted to a web hook: a list of attachments.
 */
public class SlackPayload {
    private List<SlackAttachment> attachments = new ArrayList<>();

    public void addAttachment(SlackAttachment attachment) {
        attachments.add(attachment);
    }
}
