/*
 * Builds one pager page per UserRevision, choosing the fragment by the revision's type. Titbits
 * and chapter markers become a RevisionListFragment filled with the revision's list value.
 * Revision content, previous question papers and solved examples are handed to
 * LearningUtil.getSPRFragment with the matching SPR mode. The value of each revision is untyped,
 * so each branch casts it to what its type expects.
 */
package com.calsara.learning.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calsara.learning.enums.SPR;
import com.calsara.learning.fragments.revision.RevisionListFragment;
import com.calsara.learning.model.SPRContent;
import com.calsara.learning.model.UserRevision;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class MainRevisionPagerAdapter extends BasePagerAdapter {

    /**
     * getCount calls size on this list directly, so it must be non-null before the pager asks for
     * pages.
     */
    private List<UserRevision> revisionList;

    public MainRevisionPagerAdapter(FragmentManager fragmentManager, List<UserRevision> revisionList){
        super(fragmentManager);
        this.revisionList = revisionList;
    }

    @Override
    public Fragment getFragment(int position) {
        // Called by the base adapter for each page position.
        UserRevision revision = revisionList.get(position);
        switch (revision.getRevisionType()) {
            case TITBITS:
                // Raw List cast; the element type is not checked here.
                List titbits = (List) revision.getValue();
                RevisionListFragment revisionListFragment = new RevisionListFragment();
                revisionListFragment.setTitbits(titbits);
                return revisionListFragment;
            case CHAPTERMARKERS:
                List chapterMarkers = (List) revision.getValue();
                RevisionListFragment mRevisionListFragment = new RevisionListFragment();
                mRevisionListFragment.setChapterMarkers(chapterMarkers);
                return mRevisionListFragment;
            case REVISIONCONTENT:
                SPRContent sprContent = (SPRContent) revision.getValue();
                // The three content types differ only in the SPR mode passed with the same content
                // object.
                return LearningUtil.getSPRFragment(sprContent, SPR.REVISION);
            case PREVQUEPAPERS:
                SPRContent sprPreviousContent = (SPRContent) revision.getValue();
                return LearningUtil.getSPRFragment(sprPreviousContent, SPR.PREVIOUS_QUESTIONS);
            case SOLVEDEXAMPLES:
                SPRContent sprSolvedExamples = (SPRContent) revision.getValue();
                return LearningUtil.getSPRFragment(sprSolvedExamples, SPR.SOLVED_EXAMPLES);
        }
        // A revision type not listed above gives no fragment.
        return null;
    }

    @Override
    public int getCount() {
        return revisionList.size();
    }
}
