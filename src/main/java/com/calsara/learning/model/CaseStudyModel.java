/*
 * A case study: the inherited id plus its questions, which have no setter.
 */
package com.calsara.learning.model;

import java.util.List;

public class CaseStudyModel extends AbstractBaseModel {
    private List<QuestionModel> questions;

    public List<QuestionModel> getQuestions() {
        return questions;
    }
}
