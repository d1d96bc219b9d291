/*
 * Presents a ChapterConceptModel as an ItemSelectRVAdapter.Item, delegating getName to the concept
 * and returning it from getItem; a null concept makes getName throw.
 */
package com.calsara.learning.model.items;

import com.calsara.learning.adapter.common.ItemSelectRVAdapter;
import com.calsara.learning.model.ChapterConceptModel;

public class ConceptItem implements ItemSelectRVAdapter.Item {
    private ChapterConceptModel conceptModel;

    public ConceptItem(ChapterConceptModel conceptModel) {
        this.conceptModel = conceptModel;
    }

    @Override
    public String getName() {
        return conceptModel.getName();
    }

    @Override
    public ChapterConceptModel getItem() {
        return conceptModel;
    }
}
