/*
 * Fills a grid with one card per subject, and tapping a card opens that subject's chapter list in
 * the main content area. Each card's icon is looked up by name at run time from the subject's icon
 * key.
 */
package com.calsara.learning.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.calsara.learning.R;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.ChapterListFragment;
import com.calsara.learning.model.Subject;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class ChapterGridListAdapter extends ArrayAdapter<Subject> {
    ChapterListFragment chapterListFragment = null;
    private Activity context;
    private List<Subject> subjectObjects;

    public ChapterGridListAdapter(Activity context, List<Subject> subjectObjects) {
        super(context, R.layout.fragment_testlist_item, subjectObjects);
        this.context = context;
        this.subjectObjects = subjectObjects;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        final Subject subjectBean = subjectObjects.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The passed-in view is not reused, so each call inflates a fresh row. Because no parent
        // is given, the attach flag has no effect and the layout root's parameters are not
        // applied.
        View rowView= layoutInflater.inflate(R.layout.fragment_chapter_grid_display, null,true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.cg_subName);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.cg_subIcon);
        CardView cardView = (CardView) rowView.findViewById(R.id.cvChapter);
        // The title uses Subject.toString, and the same text is passed to the chapter list as the
        // subject name.
        txtTitle.setText(subjectBean.toString());
        // Builds a drawable reference, so an icon key such as math resolves to drawable math_bg;
        // getIdentifier returns 0 when no drawable has that name.
        String resName = "@drawable/" + subjectBean.getDrawableIcon() + "_bg";
        int imageResource = context.getResources().getIdentifier(resName
                , null, context.getPackageName());
        imageView.setImageResource(imageResource);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new fragment is created on each tap and stored in the shared field, so the
                // field holds the one opened last from any card.
                chapterListFragment = new ChapterListFragment();
                chapterListFragment.setSubjectId(subjectBean.getId());
                chapterListFragment.setSubjectName(subjectBean.toString());
                LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content, chapterListFragment, Tag.Subjects);
            }
        });
        return rowView;
    }

}
