/*
 * Four lowercase module names; name() returns them exactly as written, such as "askpal".
 */
package com.calsara.learning.enums;

public enum FeedbackModule {
    warmup,
    askpal,
    chapter,
    app
}
