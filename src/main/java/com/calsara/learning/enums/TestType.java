package com.calsara.learning.enums;

/**
 * Server test type codes (typeId, "ty"). TestDetailFragment reads 1 as practice and 3 as graded;
 * warm-up takes the remaining code, 2.
 */
public enum TestType {
    PRACTICE(1),
    WARMUP(2),
    ACTUAL(3);

    private int type;

    TestType(final int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
