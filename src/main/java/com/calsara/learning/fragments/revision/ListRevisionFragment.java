/*
 * Shows a plain list of either titbits or chapter marker strings under a header. A caller first
 * picks the content with setTitbits or setChapterMarkers, and each of these also records the
 * revision type. initializeUIComponents then reads that type to choose the header text and the
 * RevisionListAdapter renderer. Server callbacks and the title are not handled here.
 */
package com.calsara.learning.fragments.revision;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsara.learning.R;
import com.calsara.learning.adapter.RevisionListAdapter;
import com.calsara.learning.enums.RevisionType;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.model.UserTitbits;

import java.util.List;

public class ListRevisionFragment extends BaseFragment
{
	private ListView listView;
	/**
	 * Set only by the two setters, and null until one of them runs, which leaves the list without
	 * an adapter.
	 */
	private RevisionType revisionType;
	private TextView revisionTypeTV;
	// for titbits
	private List<UserTitbits> titbits;
	/**
	 * Plain strings here, unlike the marked-text objects that RevisionListFragment holds.
	 */
	private List<String> chapterMarkers;
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return createLayoutView(R.layout.fragment_revision_listview, inflater,container);
	}
	
	@Override
	public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View layoutView)
	{
		listView = layoutView.findViewById(R.id.listRevision);
		revisionTypeTV = layoutView.findViewById(R.id.revisionType);
		RevisionListAdapter.RevisionItemRenderer revisionItemRenderer = null;

		// Picks the header text and row renderer from whichever setter ran last. With any other
		// type, or none when no setter ran, no adapter is set and the list stays empty.
		if(revisionType != null) switch(revisionType)
		{
			case TITBITS:
				revisionTypeTV.setText(getString(R.string.widget_Titbits));
				revisionItemRenderer = new RevisionListAdapter.TitbitsRevisionItemRenderer(getContext(), titbits);
				break;
			case CHAPTERMARKERS:
				revisionTypeTV.setText(getString(R.string.chapter_marked_header));
				revisionItemRenderer = new RevisionListAdapter.ChapterMarkersRevisionItemRenderer(getContext(), chapterMarkers);
				break;
		}
		if(revisionItemRenderer != null)
		{
			RevisionListAdapter adapter = new RevisionListAdapter(getContext(), revisionItemRenderer);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void renderUI(String json, String callbackAction)
	{
	}

	@Override
	public void setTitle()
	{

	}

	/**
	 * Must run before the view is built, because initializeUIComponents reads the type and list
	 * only once. A later call changes neither the header nor the rows.
	 */
	public void setTitbits(List<UserTitbits> titbits)
	{
		this.revisionType = RevisionType.TITBITS;
		this.titbits = titbits;
	}

	public void setChapterMarkers(List<String> chapterMarkers)
	{
		this.revisionType = RevisionType.CHAPTERMARKERS;
		this.chapterMarkers = chapterMarkers;
	}
}
