/*
 * Shows recommended concepts as tappable rows and lets the user create or cancel a reminder for
 * each concept through a dialog. The constructor starts a request for the available time slots.
 * The reply arrives later in reminderSlots, and the dialog offers slots only once it is there.
 * Rows whose concept matches an existing reminder get a coloured icon, and their dialog opens in a
 * read-only cancel mode. In create mode, the type and slot listeners write into the shared fields
 * selectedFrequency and selectedTimingSlots; the dialog resets these on each open, and
 * setConceptReminder reads them when Notify is tapped.
 */
package com.calsara.learning.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.common.ItemSelectRVAdapter;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.HttpClientResponseHandler;
import com.calsara.learning.client.UserContentClient;
import com.calsara.learning.enums.Frequency;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.http.WidgetAsyncResponseHandler;
import com.calsara.learning.model.Concept;
import com.calsara.learning.model.ConceptReminderModel;
import com.calsara.learning.model.PageResponse;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.widgets.WidgetAction;
import com.calsara.learning.widgets.WidgetName;
import com.xiaofeng.flowlayoutmanager.Alignment;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecommendationConceptsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Also used as an Activity: the slot request and its callbacks cast it, so constructing with
     * any other Context fails at that cast.
     */
    private Context context;
    private List<Concept> concepts;
    /**
     * May be null; onBindViewHolder then marks no row as having a reminder.
     */
    private List<ConceptReminderModel> reminderModels;
    private boolean isFromWidget;
    /**
     * One list reused across dialogs: OnReminderTimingClickListener adds and removes names, and
     * setConceptReminder hands it to the new model.
     */
    private List<String> selectedTimingSlots = new ArrayList<>();
    /**
     * Set by OnReminderTypeClickListener from the tapped type's id; sent with the new reminder.
     */
    private Frequency selectedFrequency;
    /**
     * One-element holder whose slot 0 starts as an empty list and is replaced on the UI thread
     * when the slots response arrives.
     */
    private List<String>[] reminderSlots;
    /**
     * The page response itself must be non-null because getItems is called on it. The slot request
     * starts here, so it runs once per adapter rather than once per dialog.
     */
    public RecommendationConceptsAdapter(Context context, List<Concept> concepts, PageResponse<ConceptReminderModel> conceptReminderModelPageResponse, boolean isFromWidget) {
        this.context = context;
        this.concepts = concepts;
        this.isFromWidget = isFromWidget;
        this.reminderModels = conceptReminderModelPageResponse.getItems();
        reminderSlots = getReminderTimings();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached, since RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_dashboard_concept_item, parent, false);
        return new ConceptHolder(view);
    }

    /**
     * Colour resources are read with getString and parsed, which the lint suppression allows;
     * parseColor needs each value in a form such as #RRGGBB.
     */
    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ConceptHolder conceptHolder = (ConceptHolder) viewHolder;
        Concept concept=concepts.get(position);
        // Name colours cycle every three rows: positions 0, 3 and 6 are purple, 1 and 4 peach, 2
        // and 5 blue; position 7 gives 7 % 3 = 1, so peach.
        if(position%3==0){
            conceptHolder.conceptName.setTextColor(Color.parseColor(context.getString(R.color.new_purple)));
        }else if(position%3==1){
            conceptHolder.conceptName.setTextColor(Color.parseColor(context.getString(R.color.new_peach)));
        }else{
            conceptHolder.conceptName.setTextColor(Color.parseColor(context.getString(R.color.new_blue_1)));
        }

        // Prefixes the name with a filled circle character as a bullet.
        conceptHolder.conceptName.setText("\u25CF "+concept.getName());

        // Empty model whose conceptId stays unset when no reminder matches; the dialog uses that
        // unset id to choose create mode.
        ConceptReminderModel conceptReminderModel=new ConceptReminderModel();
        // A recycled row may still show the coloured icon of the concept it showed before.
        conceptHolder.reminderIcon.setImageResource(android.R.drawable.ic_popup_reminder);
        if(reminderModels!=null) {
            // Linear scan per bound row; the first reminder with this concept's id wins, and its
            // model is passed to the dialog.
            for (ConceptReminderModel reminderModel : reminderModels) {
                if (reminderModel.getConceptId() == concept.getId()) {
                    conceptHolder.reminderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.n_reminder_icon_color));
                    conceptReminderModel=reminderModel;
                    break;
                }
            }
        }
        // Effectively final copy so the anonymous click listener can capture it.
        ConceptReminderModel finalConceptReminderModel=conceptReminderModel;
        // The listener is replaced on every bind, so a recycled row opens the dialog for its
        // current concept.
        conceptHolder.conceptsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScheduleConceptReminderDialog(concept,finalConceptReminderModel);

            }
        });

        // Only the last row hides its divider line; other rows show it explicitly, because a
        // recycled last row would otherwise keep it hidden.
        if(position==(concepts.size()-1)){
            LearningUtil.hideViews(conceptHolder.conceptNameLine);
        }else{
            LearningUtil.showViews(conceptHolder.conceptNameLine);
        }

    }

    @Override
    public int getItemCount() {
        // A null concept list yields zero rows instead of failing.
        return concepts==null?0:concepts.size();
    }

    /**
     * Builds a fresh dialog view on every tap. It has two modes: cancel, for a concept that
     * already has a reminder, and create, for one without.
     */
    private void openScheduleConceptReminderDialog(Concept concept,ConceptReminderModel finalConceptReminderModel) {
        View scheduleConceptReminderDialog = LayoutInflater.from(context).inflate(R.layout.diaolog_schedule_concept_reminder, null);
        RecyclerView reminderTypeRV = scheduleConceptReminderDialog.findViewById(R.id.reminderTypeRV);
        RecyclerView reminderTimingRV = scheduleConceptReminderDialog.findViewById(R.id.reminderTimingRV);

        TextView title = scheduleConceptReminderDialog.findViewById(R.id.sc_header);
        TextView notifyMe = scheduleConceptReminderDialog.findViewById(R.id.btn_notify_me);
        TextView cancelReminder = scheduleConceptReminderDialog.findViewById(R.id.btn_cancel_reminder);
        ImageView backBtn = scheduleConceptReminderDialog.findViewById(R.id.scr_backButtonId);


        title.setText(concept.getName());
        boolean existingReminder=false;
        String reminderId=null;
        // The null check guards the default empty model from onBindViewHolder, which means no
        // reminder exists and keeps create mode.
        if(finalConceptReminderModel.getConceptId()!=null && finalConceptReminderModel.getConceptId()==concept.getId()){
            existingReminder=true;
            LearningUtil.hideViews(notifyMe);
            LearningUtil.showViews(cancelReminder);
            reminderId=finalConceptReminderModel.getId();
            // Both lists are disabled so the saved reminder is shown rather than edited; only
            // Cancel acts on it.
            reminderTypeRV.setEnabled(false);
            reminderTimingRV.setEnabled(false);
        }
        // Reset on every open, so a new reminder is daily unless another type is tapped, and has
        // only the slots tapped in this dialog.
        selectedFrequency=Frequency.DAILY;
        selectedTimingSlots.clear();

        ItemSelectRVAdapter reminderTypeAdapter;
        if(existingReminder){
            // Cancel mode lists just the saved frequency, as a single item.
            List<ItemSelectRVAdapter.Item> reminderTypeItems=new ArrayList<>();
            if(finalConceptReminderModel.getFrequency()==Frequency.DAILY){
                reminderTypeItems.add(new ReminderTypeItem(1, context.getString(R.string.daily_reminder)));
            }else if(finalConceptReminderModel.getFrequency()==Frequency.ALTERNATE){
                reminderTypeItems.add(new ReminderTypeItem(2, context.getString(R.string.alternate_day_reminder)));
            }else{
                reminderTypeItems.add(new ReminderTypeItem(1, context.getString(R.string.weekly_reminder)));
            }

            // Marks every saved slot as selected, keyed 0 to n-1; for saved slots ["x","y"] the
            // map is {0:x, 1:y}. This matches the adapter's positions because both lists come from
            // the same timeslots in the same order.
            SparseArray<ItemSelectRVAdapter.Item> _selectedPositions=new SparseArray<>();
            int count=0;
            for (ItemSelectRVAdapter.Item item:getReminderTimingSlots(finalConceptReminderModel.getTimeslots())){
                _selectedPositions.put(count++,item);
            }
            // No change listener is given, so taps here never touch selectedTimingSlots.
            ItemSelectRVAdapter timingSlotsAdapter = new ItemSelectRVAdapter(context,getReminderTimingSlots(finalConceptReminderModel.getTimeslots()),null,true);
            timingSlotsAdapter.setModifyBackground(false);
            timingSlotsAdapter.setSelectedItemsNoChange(true);
            timingSlotsAdapter.setSelectedPositions(_selectedPositions);
            reminderTimingRV.setLayoutManager(LearningUtil.getFlowLayoutManager(Alignment.LEFT,3));
            reminderTimingRV.setAdapter(timingSlotsAdapter);


            reminderTypeAdapter = new ItemSelectRVAdapter(context, reminderTypeItems,null);
        }else {
            List<ItemSelectRVAdapter.Item> reminderTypes = getReminderTypes();
            // The slot list appears only if the slots response has already filled reminderSlots[0]
            // with at least one entry. Otherwise no slot can be picked, and Notify ends in the
            // select-slots message.
            if (reminderSlots[0] != null && reminderSlots[0].size() > 0) {
                ItemSelectRVAdapter timingSlotsAdapter = new ItemSelectRVAdapter(context,getReminderTimingSlots(reminderSlots[0]),new OnReminderTimingClickListener(),true);
                reminderTimingRV.setLayoutManager(LearningUtil.getFlowLayoutManager(Alignment.LEFT,3));
                reminderTimingRV.setAdapter(timingSlotsAdapter);
            }
            // Offers all three types; OnReminderTypeClickListener turns a tap into
            // selectedFrequency.
            reminderTypeAdapter = new ItemSelectRVAdapter(context, reminderTypes, new OnReminderTypeClickListener());
        }
        reminderTypeRV.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        reminderTypeRV.setAdapter(reminderTypeAdapter);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(scheduleConceptReminderDialog);
        final AlertDialog alertDialog = dialogBuilder.create();
        // Back press and outside touches are ignored, so the dialog closes only through the back
        // button, Notify or Cancel.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

        notifyMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setConceptReminder closes the dialog itself only after a request is sent; with
                // no slot chosen, the dialog stays open behind the message.
                setConceptReminder(alertDialog,concept.getId());
            }
        });
        // Effectively final copy for the listener; it is null unless cancel mode found an existing
        // reminder.
        String finalReminderId = reminderId;
        cancelReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes right after the request is sent, without waiting for its
                // result.
                cancelConceptReminder(finalReminderId);
                alertDialog.cancel();
            }
        });
    }

    /**
     * The ids 1, 2 and 3 are the codes OnReminderTypeClickListener maps to DAILY, ALTERNATE and
     * WEEKLY.
     */
    private List<ItemSelectRVAdapter.Item> getReminderTypes() {
        List<ItemSelectRVAdapter.Item> reminderTypeItems=new ArrayList<>();
        reminderTypeItems.add(new ReminderTypeItem(1, context.getString(R.string.daily_reminder)));
        reminderTypeItems.add(new ReminderTypeItem(2, context.getString(R.string.alternate_day_reminder)));
        reminderTypeItems.add(new ReminderTypeItem(3, context.getString(R.string.weekly_reminder)));
        return reminderTypeItems;
    }

    // The returned holder is filled asynchronously once the slots arrive
    private List<String>[] getReminderTimings(){
        // A single-element array, so the callback can swap in the parsed list while callers keep
        // the same reference. Generic array creation makes this an unchecked assignment.
        final List<String>[] reminderSlots=new List[]{new ArrayList<>()};
        new Get().with(context)
                .withAuthHeader()
                .withHttpClient(LearningHttpClient.getNotificationHttpClient())
                .url("/conceptreminders/slots")
                .onSuccess(new Get.SuccessCallback() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A missing or empty body leaves the initial empty list, which the
                                // dialog treats as no slots.
                                if(bytes!=null && bytes.length>0){
                                    String responseData = new String(bytes);
                                    Type type = new TypeToken<List<String>>() {}.getType();
                                    reminderSlots[0] =JsonUtils.fromJson(responseData, type);
                                }
                            }
                        });
                    }
                })
                .onFailure(LearningUtil.failureCallback((Activity)context))
                .call();

        return reminderSlots;
    }

    /**
     * Wraps each slot string in an item with ids counting from 1 in list order; ["x","y"] becomes
     * (1,"x") and (2,"y"). A null list throws a NullPointerException in the loop.
     */
    private List<ItemSelectRVAdapter.Item> getReminderTimingSlots(List<String> timingSlots) {
        List<ItemSelectRVAdapter.Item> timingSlotsItems=new ArrayList<>();
        int _count=1;
        for (String timingSlot:timingSlots){
            timingSlotsItems.add(new TimingSlotItem(_count++,timingSlot));
        }
        return timingSlotsItems;
    }
    private void setConceptReminder(AlertDialog alertDialog,int conceptId) {
        // At least one slot is required; with none, the dialog stays open and only a message is
        // shown.
        if(selectedTimingSlots==null || selectedTimingSlots.size()==0){
            LearningUtil.showMessageDialog(context,context.getString(R.string.select_time_slots_message));
            return;
        }

        // The new model carries only concept id, frequency and slots; no reminder id is set for
        // creation.
        ConceptReminderModel conceptReminderModel=new ConceptReminderModel();
        conceptReminderModel.setConceptId(conceptId);
        conceptReminderModel.setFrequency(selectedFrequency);
        conceptReminderModel.setTimeslots(selectedTimingSlots);

        UserContentClient userContentClient = new UserContentClient(context);
        // Both branches send the same model. Widget callers get a widget response handler; others
        // get a callback chosen for the set-reminder action.
        if(isFromWidget){
            userContentClient.setConceptReminder(conceptReminderModel, new WidgetAsyncResponseHandler(context, WidgetName.ASK_PAL,WidgetAction.SET_CONCEPT_REMINDER));
        }else{
            BaseCallback callback = CallbackFactory.getCallback(context, CallbackAction.SET_CONCEPT_REMINDER);
            userContentClient.setConceptReminder(conceptReminderModel,new HttpClientResponseHandler(context,callback));
        }
        // The dialog closes as soon as the request is sent; success or failure is left to the
        // handler.
        alertDialog.cancel();
    }

    /**
     * Same split as setConceptReminder, keyed by the reminder's server id.
     */
    private void cancelConceptReminder(String reminderId) {
        UserContentClient userContentClient = new UserContentClient(context);
        if(isFromWidget){
            userContentClient.cancelConceptReminder(reminderId, new WidgetAsyncResponseHandler(context, WidgetName.ASK_PAL,WidgetAction.CANCEL_CONCEPT_REMINDER));
        }else{
            BaseCallback callback = CallbackFactory.getCallback(context, CallbackAction.CANCEL_CONCEPT_REMINDER);
            userContentClient.cancelConceptReminder(reminderId,new HttpClientResponseHandler(context,callback));
        }
    }

    /**
     * Keeps selectedTimingSlots in step with slot taps: a selected slot's name is appended, and a
     * deselected one removes the first equal name.
     */
    public class OnReminderTimingClickListener implements ItemSelectRVAdapter.OnItemChange{

        @Override
        public void onItemChange(ItemSelectRVAdapter.Item item) {

        }

        @Override
        public void onItemChange(ItemSelectRVAdapter.Item item, boolean isSelected) {
            // The cast holds because the create-mode slot adapter is built only from
            // TimingSlotItem objects.
            TimingSlotItem timingSlotItem=(TimingSlotItem) item;
            if(isSelected){
                selectedTimingSlots.add(timingSlotItem.getName());
            }else{
                selectedTimingSlots.remove(timingSlotItem.getName());
            }
        }
    }

    /**
     * Only the single-argument callback is used for types; the two-argument one is ignored.
     */
    class OnReminderTypeClickListener implements ItemSelectRVAdapter.OnItemChange{

        @Override
        public void onItemChange(ItemSelectRVAdapter.Item item, boolean isSelected) {
        }

        @Override
        public void onItemChange(ItemSelectRVAdapter.Item item) {
            ReminderTypeItem reminderTypeItem=(ReminderTypeItem) item;
            // Ids outside 1 to 3 leave the previous frequency in place.
            if(reminderTypeItem.getId()==1){
                selectedFrequency=Frequency.DAILY;
            }else if(reminderTypeItem.getId()==2){
                selectedFrequency=Frequency.ALTERNATE;
            }else if(reminderTypeItem.getId()==3){
                selectedFrequency=Frequency.WEEKLY;
            }

        }
    }

    /**
     * A list item identified by a numeric type code; getItem has no backing object and returns
     * null.
     */
    class ReminderTypeItem implements ItemSelectRVAdapter.Item {

        private int id;
        private String name;
        ReminderTypeItem(int id,String name){
            this.id=id;
            this.name=name;
        }

        @Override
        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        @Override
        public Object getItem() {
            return null;
        }

    }

    /**
     * Its name is the raw slot string that ends up in the reminder's timeslots; the id is only its
     * 1-based place in the list.
     */
    class TimingSlotItem implements ItemSelectRVAdapter.Item {

        private int id;
        private String name;
        TimingSlotItem(int id,String name){
            this.id=id;
            this.name=name;
        }

        @Override
        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        @Override
        public Object getItem() {
            return null;
        }

    }


    /**
     * Looks up the row's views once per inflated row so binds reuse them.
     */
    class ConceptHolder extends RecyclerView.ViewHolder{
        private LinearLayout conceptsLayout;
        private TextView conceptName;
        private ImageView reminderIcon;
        private TextView conceptNameLine;
        public ConceptHolder(@NonNull View itemView) {
            super(itemView);
            conceptsLayout=itemView.findViewById(R.id.conceptsLayout);
            conceptName=itemView.findViewById(R.id.conceptName);
            conceptNameLine=itemView.findViewById(R.id.conceptNameLine);
            reminderIcon=itemView.findViewById(R.id.concepts_reminder_icon);
        }
    }
}
