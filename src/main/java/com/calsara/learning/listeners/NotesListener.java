/*
 * Callback notified when an assignment event is added or deleted.
 */
package com.calsara.learning.listeners;

import com.calsara.learning.model.EventsModel;

public interface NotesListener {

    void onAddAssignment(EventsModel event);

    void onDeleteAssignment(EventsModel event);

}
