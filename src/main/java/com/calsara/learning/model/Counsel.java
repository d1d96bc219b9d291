/*
 * Request body with only setters, so typeId and remarks can be written but never read back here.
 */
package com.calsara.learning.model;

public class Counsel {
    private int typeId;

    private String remarks;

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
