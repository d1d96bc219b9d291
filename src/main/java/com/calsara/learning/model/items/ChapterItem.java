/*
 * Adapts a Chapter to ItemSelectRVAdapter.Item, handing the list the chapter's name and the
 * wrapped chapter itself; a null chapter makes getName throw NullPointerException.
 */
package com.calsara.learning.model.items;

import com.calsara.learning.adapter.common.ItemSelectRVAdapter;
import com.calsara.learning.model.Chapter;

public class ChapterItem implements ItemSelectRVAdapter.Item {
    private Chapter chapter;

    public ChapterItem(Chapter chapter) {
        this.chapter = chapter;
    }

    @Override
    public String getName() {
        return this.chapter.getName();
    }

    @Override
    public Chapter getItem() {
        return this.chapter;
    }
}
