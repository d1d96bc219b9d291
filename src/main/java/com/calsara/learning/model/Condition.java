/*
 * Holds one filter condition: a column, an operator, a data type and the value as a single string.
 * It has setters only and no getters, so nothing here reads the fields back.
 */
package com.calsara.learning.model;

import com.calsara.learning.enums.DataType;
import com.calsara.learning.enums.OperatorType;

/**
 * One filter condition, e.g. column "status", op IN, value "10,12".
 */
public class Condition {
    private String column;
    private OperatorType op;
    private DataType dataType;
    private String value;

    public void setColumn(String column) {
        this.column = column;
    }

    public void setOp(OperatorType op) {
        this.op = op;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
