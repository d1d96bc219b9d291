/*
 * Indexes class-subject data by id so callers can look up subjects, class subjects, chapters and
 * classes. Each subclass supplies the list through getClassSubjects(activity). load rebuilds every
 * index from that list, each time it is called. The lookups and getters read those fields
 * directly, and the fields are null until load has run. So load must come first, and it should run
 * again whenever the source data changes.
 */
package com.calsara.learning.util;

import android.app.Activity;
import android.util.SparseArray;

import com.calsara.learning.model.ChapterModel;
import com.calsara.learning.model.ClassModel;
import com.calsara.learning.model.ClassSubject;
import com.calsara.learning.model.DivisionModel;
import com.calsara.learning.model.SubjectModel;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSubjectsHolder {
    /**
     * Built from subjectsMap at the end of load, so it holds each subject once, ordered by id.
     */
    private List<SubjectModel> subjects = null;
    private SparseArray<ClassSubject> classSubjectsMap = null;
    private SparseArray<ChapterModel> chaptersMap = null;
    private SparseArray<List<ClassSubject>> subjectClassSubjectMap = null;
    private SparseArray<SubjectModel> subjectsMap = null;
    private SparseArray<ClassModel> classesMap;
    private List<DivisionModel> divisions = null;

    /**
     * Clears the old collections before replacing them. Callers still holding lists or maps from
     * getSubjects, getClassSubjectsMap, getChaptersMap or getClassesMap see them emptied rather
     * than updated.
     */
    public void load(final Activity activity) {
        if(subjects != null) {
            subjects.clear();
        }
        if(classSubjectsMap != null) {
            classSubjectsMap.clear();
        }
        if(chaptersMap != null) {
            chaptersMap.clear();
        }
        if(classesMap != null) {
            classesMap.clear();
        }
        if(divisions != null) {
            divisions.clear();
        }
        if(subjectsMap != null) {
            subjectsMap.clear();
        }

        subjectsMap = new SparseArray<SubjectModel>();
        subjects = new ArrayList<SubjectModel>();
        classSubjectsMap = new SparseArray<ClassSubject>();
        chaptersMap = new SparseArray<ChapterModel>();
        classesMap = new SparseArray<ClassModel>();
        subjectClassSubjectMap = new SparseArray<List<ClassSubject>>();
        divisions = new ArrayList<DivisionModel>();

        // A null list leaves every index empty but non-null.
        List<ClassSubject> classSubjects = getClassSubjects(activity);
        if(classSubjects != null) {
            for(ClassSubject classSubject : classSubjects) {
                // SparseArray.put replaces on a duplicate key, so a repeated id keeps the last
                // entry.
                classSubjectsMap.put(classSubject.getId(),classSubject);
                SubjectModel subj = classSubject.getSubject();
                // Several class subjects may share a subject, and the last one's subject object is
                // kept. With class subjects 10 and 11 both on subject 3, subjectsMap[3] comes from
                // 11, and subjectClassSubjectMap[3] becomes [10, 11].
                subjectsMap.put(subj.getId(),subj);
                List<ClassSubject> subClassSubject = subjectClassSubjectMap.get(subj.getId());
                if(subClassSubject == null) {
                    subClassSubject = new ArrayList<ClassSubject>();
                    subjectClassSubjectMap.put(subj.getId(),subClassSubject);
                }
                subClassSubject.add(classSubject);
                List<ChapterModel> chapters = classSubject.getChapters();
                if(chapters != null) {
                    for(ChapterModel chapter : chapters) {
                        // Chapters are indexed across all class subjects, and a chapter id seen
                        // twice keeps the later one.
                        chaptersMap.put(chapter.getId(),chapter);
                    }
                }
                // adding class model to classes map
                classesMap.put(classSubject.getClz().getId(),classSubject.getClz());
            }
        }
        // SparseArray keeps keys sorted ascending, so subject ids 7, 3, 7 yield the list [3, 7].
        for(int i=0;i<subjectsMap.size();i++) {
            int key = subjectsMap.keyAt(i);
            subjects.add(subjectsMap.get(key));
        }
    }

    /**
     * Source list for load. It may return null, which load treats as empty.
     */
    public abstract List<ClassSubject> getClassSubjects(final Activity activity);

    public SubjectModel getSubject(final int id) {
        return subjectsMap.get(id);
    }


    public ClassSubject getClassSubject(final int id) {
        return classSubjectsMap.get(id);
    }

    public ChapterModel getChapter(final int id) {
        return chaptersMap.get(id);
    }

    public List<SubjectModel> getSubjects() {
        return subjects;
    }

    public SparseArray<ClassSubject> getClassSubjectsMap() {
        return classSubjectsMap;
    }

    public SparseArray<ChapterModel> getChaptersMap() {
        return chaptersMap;
    }

    public SparseArray<ClassModel> getClassesMap() {
        return classesMap;
    }

    /**
     * Returns null for a subject id that no class subject referenced.
     */
    public List<ClassSubject> getClassSubjects(final int subjectId) {
        return subjectClassSubjectMap.get(subjectId);
    }


}
