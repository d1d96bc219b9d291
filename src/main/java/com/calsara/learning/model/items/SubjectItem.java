/*
 * Adapts a Subject to ItemSelectRVAdapter.Item, returning its name and the subject itself; a null
 * subject makes getName throw NullPointerException.
 */
package com.calsara.learning.model.items;

import com.calsara.learning.adapter.common.ItemSelectRVAdapter;
import com.calsara.learning.model.Subject;

public class SubjectItem implements ItemSelectRVAdapter.Item {
    private Subject subject;

    public SubjectItem(Subject subject) {
        this.subject = subject;
    }

    @Override
    public String getName() {
        return this.subject.getName();
    }

    @Override
    public Subject getItem() {
        return this.subject;
    }
}
