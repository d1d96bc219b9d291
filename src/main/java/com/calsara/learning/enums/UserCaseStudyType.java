/*
 * Holds one constant, LIVECLASS = 1, which is implicitly public static final as in any interface.
 */
package com.calsara.learning.enums;

public interface UserCaseStudyType {

    int LIVECLASS = 1;
}
