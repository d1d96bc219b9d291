/*
 * Shows one class event passed in through setEventsModel: its name, class, subject, dates,
 * description, notes, chapters and concepts. initializeUIComponents binds the views, calls the
 * bindUnCommonComponent hook and then injectData. injectData fills the shared fields, requests the
 * event's concepts through ContentClient and ends with injectUnCommonData. The concept reply comes
 * back through the ContentReceiver registered in onCreateView and is shown by renderUI. The two
 * protected hooks and protected views can be overridden or used by a subclass to replace the
 * timing, status and recording part.
 */
package com.calsara.learning.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.common.ItemSelectRVAdapter;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.client.ContentClient;
import com.calsara.learning.enums.EventType;
import com.calsara.learning.enums.EventsStatus;
import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.ChapterConceptModel;
import com.calsara.learning.model.EventsModel;
import com.calsara.learning.model.Subject;
import com.calsara.learning.model.items.ChapterItem;
import com.calsara.learning.model.items.ConceptItem;
import com.calsara.learning.recievers.ContentReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.UserSubjectsHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LiveClassDetailFragment extends BaseFragment{

    /**
     * Event being displayed. It must be set before the view is created, because injectData
     * dereferences it at once.
     */
    private EventsModel eventsModel;
    private TextView eventNameView;
    private TextView classView;
    private TextView subjectView;
    private TextView startDateView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView liveRecordView;
    private TextView statusView;
    private ImageView backButton;

    /**
     * Captured in onAttach and used to build the notes list and to load the video thumbnail with
     * Glide.
     */
    private Context context;

    private LinearLayout descLayout;
    private TextView descriptionView;

    private LinearLayout notesLayout;

    private RecyclerView liveClassNotesRV;

    protected View unCommonLiveClassLayout;

    private View chaptersLayout;
    private RecyclerView chaptersRV;

    private View conceptsLayout;
    private RecyclerView conceptsRV;

    private View liveRecordLayout;
    protected ImageView videoImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered each time the view is created, with no check for an existing receiver. The
        // GET_CONCEPTS reply requested in injectData reaches renderUI through it.
        registerReceiver(new ContentReceiver(this, getContext()), CallbackAction.GET_CONCEPTS.name());
        return createLayoutView(R.layout.fragment_live_class_detail, inflater, container);
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        eventNameView = view.findViewById(R.id.lcd_tvEventName);
        classView = view.findViewById(R.id.lcd_tvClassName);
        subjectView = view.findViewById(R.id.lcd_tvSubjectName);
        startDateView = view.findViewById(R.id.lcd_tvStartDate);
        startTimeView = view.findViewById(R.id.lcd_tvStartTime);
        endTimeView = view.findViewById(R.id.lcd_tvEndTime);
        liveRecordView = view.findViewById(R.id.lcd_tvLiveRecord);
        statusView = view.findViewById(R.id.lcd_tvStatus);

        backButton = view.findViewById(R.id.lcd_backButtonId);

        descLayout = view.findViewById(R.id.descLayout);
        descriptionView = view.findViewById(R.id.lcd_tvDescription);
        notesLayout = view.findViewById(R.id.notesLayout);
        liveClassNotesRV = view.findViewById(R.id.recyclerView);

        unCommonLiveClassLayout = view.findViewById(R.id.live_class_detail_layout);

        liveRecordLayout = view.findViewById(R.id.liveRecordLayout);
        videoImg = view.findViewById(R.id.video_url);

        chaptersLayout = view.findViewById(R.id.chaptersLayout);
        chaptersRV = view.findViewById(R.id.chaptersRV);
        // Both lists scroll horizontally. Their layout managers are set here, before any adapter
        // is attached in injectData or renderUI.
        LearningUtil.setHorizontalLayoutManagerToRV(getContext(), chaptersRV);

        conceptsLayout = view.findViewById(R.id.conceptsLayout);
        conceptsRV = view.findViewById(R.id.conceptsRV);

        LearningUtil.setHorizontalLayoutManagerToRV(getContext(), conceptsRV);

        backButton.setOnClickListener(LearningUtil.onBackClickListener());

        // Runs before injectData, so any views a subclass binds here already exist when its
        // injectUnCommonData override runs at the end of injectData.
        bindUnCommonComponent();

        injectData();
    }

    /**
     * No-op by default; a subclass binds its extra views here.
     */
    protected void bindUnCommonComponent() {};

    @Override
    public void renderUI(String data, String callbackName) {
        // valueOf throws for a name that is not a CallbackAction constant. Only GET_CONCEPTS is
        // handled.
        switch (CallbackAction.valueOf(callbackName)) {
            case GET_CONCEPTS:{
                List<ChapterConceptModel> selectedConceptList  = JsonUtils.fromJson(data, new TypeToken<List<ChapterConceptModel>>() {}.getType());
                // Each concept in the reply becomes one ConceptItem in reply order, and the list
                // replaces the concepts list's adapter.
                List< ItemSelectRVAdapter.Item> conceptItems = new ArrayList<>();

                for (ChapterConceptModel selconceptModel: selectedConceptList)
                    conceptItems.add(new ConceptItem(selconceptModel));
                assignConceptsAdapterToRV(conceptItems);
                break;
            }
        }

    }

    public void injectData(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("dd-MMM-yyyy");

        eventNameView.setText(eventsModel.getName());

        // The class name is looked up by the event's class id and shown as returned.
        String className = UserSubjectsHolder.getInstance().getclass( eventsModel.getClassId());

        classView.setText(className);

        Subject actualSubject = UserSubjectsHolder.getInstance().getActualSubject(eventsModel.getSubjectId());

        // If the subject is not found, the subject text is left unchanged and the chapter list
        // below gets no adapter.
        if (actualSubject != null) {
            subjectView.setText(actualSubject.getName());
        }

        startDateView.setText(simpleDateFormat.format( eventsModel.getFromDate()));

        // The description and notes sections are made visible only when the event has them;
        // otherwise they keep their current visibility.
        if(eventsModel.getDescription()!= null){
            descLayout.setVisibility(View.VISIBLE);
            descriptionView.setText(eventsModel.getDescription());
        }

        if(eventsModel.getNotes() != null){
            notesLayout.setVisibility(View.VISIBLE);
            LearningUtil.setNotes(context, eventsModel.getNotes(),liveClassNotesRV );
        }

        // Chapters keep the subject's order and are filtered by the event's ids: subject chapters
        // 1, 2, 3 with event ids [3, 1] give items for 1, then 3. The section is shown even when
        // the subject is unknown, and then it stays empty.
        if (eventsModel.getChapterIds() != null) {
            LearningUtil.showViews(chaptersLayout);

            if (actualSubject != null) {
                List<Chapter> chapterList = actualSubject.getChapters();
                List< ItemSelectRVAdapter.Item> data = new ArrayList<>();

                for (Chapter chap : chapterList) {
                    if (eventsModel.getChapterIds().contains(chap.getId())) {
                        data.add(new ChapterItem(chap));
                    }
                }

                assignChaptersAdapterToRV(data);
            }
        }

        // Concepts are not resolved locally. Their ids go to ContentClient, and the list fills
        // only when renderUI receives the GET_CONCEPTS reply.
        if(eventsModel.getConceptIds() != null) {
            LearningUtil.showViews(conceptsLayout);
            LearningUtil.broadCastMaskAction(getContext());
            ContentClient contentClient = new ContentClient(getContext());
            DefaultCallback callback = new DefaultCallback(getContext(), CallbackAction.GET_CONCEPTS);
            contentClient.fetchConcepts(eventsModel.getConceptIds(), callback);
        }


        // Runs last, so an override finds every shared field already filled.
        injectUnCommonData();
    }

    /**
     * Default timing and status part. It shows 12-hour times with AM/PM and takes the status text
     * and colour from EventsStatus. It then shows either the video thumbnail or the recording
     * flag, depending on event type.
     */
    protected void injectUnCommonData() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("hh:mm aaa");

        startTimeView.setText(simpleDateFormat.format( eventsModel.getFromDate()));
        endTimeView.setText(simpleDateFormat.format( eventsModel.getToDate() ));

        EventsStatus eventStatus = EventsStatus.getStatusEnum(eventsModel.getStatus());

        statusView.setText(getString(eventStatus.getStatusStrId()));
        statusView.setTextColor(eventStatus.getColor());

        // Recorded events hide the live recording row. They show a thumbnail only when a video is
        // attached; otherwise the image keeps its current visibility.
        if( eventsModel.getEventType() == EventType.RECORDED ) {
            LearningUtil.hideViews(liveRecordLayout);
            if( eventsModel.getVideo() != null ) {
                LearningUtil.showViews(videoImg);
                Glide.with(context).load(eventsModel.getVideo().getThumbnailUrl()).into(videoImg);
            }
        } else {
            // Live events show ON or OFF for the recording flag, hide the thumbnail and show the
            // recording row.
            if(eventsModel.getRecord() == true){
                liveRecordView.setText("ON");
            } else {
                liveRecordView.setText("OFF");
            }

            LearningUtil.hideViews(videoImg);
            LearningUtil.showViews(liveRecordLayout);
        }
    }

    /*    Extended Methods     */

    @Override
    public void setTitle() {

    }

    public EventsModel getEventsModel() {
        return eventsModel;
    }

    /**
     * Must be called before the view is created. Later calls do not refresh the views already
     * shown.
     */
    public void setEventsModel(EventsModel eventsModel) {
        this.eventsModel = eventsModel;
    }


    /**
     * A null list is replaced with an empty one, so the adapter always receives a list. Each call
     * builds a new adapter with setModifyBackground(false).
     */
    private void assignConceptsAdapterToRV(List< ItemSelectRVAdapter.Item> data) {
        if(data == null){
            data = new ArrayList<>();
        }
        ItemSelectRVAdapter chaptersAdapter = new ItemSelectRVAdapter(getContext(), data, null, true);
        chaptersAdapter.setModifyBackground(false);
        conceptsRV.setAdapter(chaptersAdapter);
    }

    /**
     * Works the same as assignConceptsAdapterToRV but attaches the adapter to the chapters list.
     */
    private void assignChaptersAdapterToRV(List< ItemSelectRVAdapter.Item> data) {
        if(data == null){
            data = new ArrayList<>();
        }
        ItemSelectRVAdapter chaptersAdapter = new ItemSelectRVAdapter(getContext(), data, null, true);
        chaptersAdapter.setModifyBackground(false);
        chaptersRV.setAdapter(chaptersAdapter);
    }
}
