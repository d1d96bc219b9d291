/*
 * Puts a title and text into a single-attachment SlackPayload and posts it as JSON to the full URL
 * held by a WebHook, using the generic client rather than a service-specific one.
 */
package com.calsara.learning.client;

import android.content.Context;

import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.WebHook;
import com.calsara.learning.slack.SlackAttachment;
import com.calsara.learning.slack.SlackPayload;
import com.calsara.learning.util.JsonUtils;

public class SlackWebhookClient extends BaseClient {
    public SlackWebhookClient(Context context) {
        super(context);
    }

    public void sendSimpleText(WebHook webHook, String title, String text) {
        SlackPayload payload = new SlackPayload();
        SlackAttachment attachment = new SlackAttachment();
        attachment.setTitle(title);
        attachment.setText(text);
        payload.addAttachment(attachment);
        // The cast makes the null callback select the ResponseCallback overload of post, so the
        // outcome is not passed to any caller code.
        post(LearningHttpClient.getAnyClient(), webHook.getUrl(), null, "application/json", (ResponseCallback)null, JsonUtils.toJson(payload, SlackPayload.class).getBytes());
    }
}
