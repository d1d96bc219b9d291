/*
 * Contract a background task uses to hand its result back to the caller, or to report that it was
 * cancelled.
 */
package com.calsara.learning.tasks;

public interface AsyncResponse {
    void processFinish(Object output);

    void onCancelled();
}
