/*
 * Wraps a ClassModel as an ItemSelectRVAdapter.Item whose name comes from the model; constructing
 * it with null makes getName throw NullPointerException.
 */
package com.calsara.learning.model.items;

import com.calsara.learning.adapter.common.ItemSelectRVAdapter;
import com.calsara.learning.model.ClassModel;

public class ClassItem implements ItemSelectRVAdapter.Item {
    private ClassModel classModel;

    public ClassItem(ClassModel classModel) {
        this.classModel = classModel;
    }

    @Override
    public String getName() {
        return classModel.getName();
    }

    @Override
    public ClassModel getItem() {
        return classModel;
    }
}
