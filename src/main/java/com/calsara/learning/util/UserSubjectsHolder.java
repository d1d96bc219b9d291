/*
 * Caches the student's subjects in lookup tables keyed by subject id, actual subject id, class id,
 * chapter id, and class id to a subject list. load fills every table from
 * LearningUtil.getStudentSubjects. Each getter reads one table, returns null for unknown ids, and
 * throws NullPointerException if load has never run, because the tables start null.
 */
package com.calsara.learning.util;

import android.app.Activity;
import android.util.SparseArray;

import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.Subject;

import java.util.ArrayList;
import java.util.List;

public class UserSubjectsHolder {
    private static UserSubjectsHolder userSubjectsHolder = new UserSubjectsHolder();
    private SparseArray<Subject> subjectsMap = null;
    private SparseArray<Subject> actualSubjectsMap = null;
    private SparseArray<Chapter> chaptersMap = null;
    private SparseArray<java.util.List<Subject>> classSubjectsMap=null;
    private SparseArray<String>classMap= null;

    private UserSubjectsHolder() {
    }

    public static UserSubjectsHolder getInstance() {
        return userSubjectsHolder;
    }

    public void load(Activity activity) {
        // The old maps are cleared before being replaced, so any caller still holding the map from
        // getActualSubjectsMap sees it emptied.
        if (subjectsMap != null) {
            subjectsMap.clear();
        }
        if (chaptersMap != null) {
            chaptersMap.clear();
        }
        if(actualSubjectsMap!=null){
            actualSubjectsMap.clear();

        }
        if(classMap!=null){
            classMap.clear();
        }
        if(classSubjectsMap!=null){
            classSubjectsMap.clear();
        }

        subjectsMap = new SparseArray<>();
        chaptersMap = new SparseArray<>();
        actualSubjectsMap = new SparseArray<>();
        classSubjectsMap=new SparseArray<>();
        classMap = new SparseArray<>();
        List<Subject> subjects = LearningUtil.getStudentSubjects(activity);
        // A null subject list leaves all tables empty rather than null.
        if (subjects != null) {
            for (Subject subject : subjects) {
                // SparseArray.put replaces an existing key, so a later subject or chapter with the
                // same id overwrites the earlier one, and classMap keeps the last class name seen.
                subjectsMap.put(subject.getId(), subject);
                actualSubjectsMap.put(subject.getActualSubId(),subject);
                classMap.put(subject.getClassId(),subject.getClassName());
                for (Chapter chapter : subject.getChapters()) {
                    chaptersMap.put(chapter.getId(), chapter);
                }
                // The list for a class is created with its first subject. For example, subjects A
                // and B in class 5 give class 5 the list [A, B], in input order.
                List<Subject> classSubjectList = classSubjectsMap.get(subject.getClassId());
                if(classSubjectList==null){
                    classSubjectList= new ArrayList<>();
                    classSubjectsMap.put(subject.getClassId(),classSubjectList);
                }
                classSubjectList.add(subject);

            }
        }
    }

    public Subject getActualSubject(int subjectId){return actualSubjectsMap.get(subjectId);}

    public String getclass(int classId){return classMap.get(classId);}




    public Subject getSubject(int subjectId) {
        return subjectsMap.get(subjectId);
    }

    public Chapter getChapter(int chapterId) {
        return chaptersMap.get(chapterId);
    }


    public SparseArray<Subject> getActualSubjectsMap(){return actualSubjectsMap;}

    public List<Subject> getClassSubjectsMap(int classId){return classSubjectsMap.get(classId);}



}
