/*
 * Base for screen fragments: it inflates and caches a layout, initializes its components once per
 * layout, and holds at most one broadcast receiver. Subclasses call createLayoutView from
 * onCreateView; it inflates on first use or after setRefreshFlag and runs initializeUIComponents
 * through init. onDestroyView unregisters the receiver, calls clearComponents and drops the cached
 * view, so the next onCreateView builds everything again. renderUI is where subclasses handle data
 * arriving for an action, and the remaining fields hold values set by callers.
 */
package com.calsara.learning.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calsara.learning.R;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.model.NotificationModel;
import com.calsara.learning.model.ScreenModel;
import com.calsara.learning.util.LearningUtil;

import java.io.Serializable;
import java.util.Map;

public abstract class BaseFragment extends Fragment {

    /**
     * Guards init so initializeUIComponents runs once per layout; clearComponents, setRefreshFlag
     * and onDestroyView reset it.
     */
    private boolean componentsInitialized;
    private View layoutView;
    private boolean refreshRequired;
    private BroadcastReceiver receiver;
    private Bundle extraParams;
    private Serializable activityPayload;
    protected ImageView backButton;
    protected NotificationModel notificationModel;
    protected ScreenModel targetScreen;
    protected Map<String, BroadcastReceiver> recieverMap = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any view exists, so subclasses cannot touch views in setTitle.
        setTitle();

    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered before components are cleared, so no broadcast reaches
        // views that are being dropped.
        unregisterReceiver();
        // clearComponents runs only if init ran, and subclasses that override it must call super
        // to reset the flag and back button.
        if (componentsInitialized) {
            clearComponents();
            componentsInitialized = false;
        }
        layoutView = null;
        super.onDestroyView();
    }

    /**
     * Example: the first call inflates and initializes; a second call returns the cached view
     * untouched; after setRefreshFlag a new view is inflated and initialized again.
     */
    protected View createLayoutView(int layoutRes, LayoutInflater inflater, ViewGroup container) {
        if (layoutView == null || refreshRequired) {
            layoutView = inflater.inflate(layoutRes, container, false);
            init(inflater, container, layoutView);
            refreshRequired = false;

        }

        return layoutView;
    }

    protected void init(LayoutInflater inflater, ViewGroup container, View layoutView) {
        if (!componentsInitialized) {
            initializeUIComponents(inflater, container, layoutView);
            componentsInitialized = true;
        }
    }

    public abstract void initializeUIComponents(LayoutInflater inflater,
                                                ViewGroup container,
                                                View layoutView);

    public abstract void renderUI(String data, String action);

    public void clearComponents() {
        componentsInitialized = false;
        backButton = null;
    }

    public View getLayoutView() {
        return layoutView;
    }

    protected BroadcastReceiver getReceiver() {
        return receiver;
    }

    /**
     * Only the first receiver is kept. While one is held, later calls are ignored along with their
     * actions, and with no actions the receiver is stored but never registered.
     */
    protected void registerReceiver(BroadcastReceiver receiver, String... actions) {
        if (this.receiver == null) {
            this.receiver = receiver;
            for (String action : actions) {
                LearningUtil.registerReceiver(getContext(), receiver, new IntentFilter(action));
            }
        }
    }

    /**
     * Clearing the field lets a later registerReceiver call take effect.
     */
    protected void unregisterReceiver() {
        if (this.receiver != null) {
            LearningUtil.unregisterReceiver(getContext(), receiver);
            receiver = null;
        }
    }

    @Override
    public void onStop() {

        super.onStop();

    }

    public boolean refreshRequired() {
        return refreshRequired;
    }

    /**
     * Also clears componentsInitialized, so init runs initializeUIComponents on the newly inflated
     * view.
     */
    public void setRefreshFlag() {
        refreshRequired = true;
        componentsInitialized = false;
    }

    public void back(Context context) {
        ((Activity) context).onBackPressed();
    }

    public abstract void setTitle();

    public void setExtraParams(Bundle extraParams) {
        this.extraParams = extraParams;
    }

    public Bundle getExtraParams() {
        return this.extraParams;
    }

    /**
     * The layout must contain backButtonId, otherwise findViewById returns null and
     * setOnClickListener throws a NullPointerException.
     */
    protected void initializeBackButton(View layoutView) {
        backButton = layoutView.findViewById(R.id.backButtonId);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) view.getContext()).onBackPressed();
            }
        });
    }

    public Serializable getActivityPayload() {
        return activityPayload;
    }

    public void setActivityPayload(Serializable activityPayload) {
        this.activityPayload = activityPayload;
    }


    /**
     * Forwards to Fragment.onViewStateRestored; subclasses override it to read their own keys and
     * call super.
     */
    public void readSavedInstanceState(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Forwards to Fragment.onSaveInstanceState.
     */
    public void saveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onFragmentLoad() {

    }

    /**
     * Returns false by default, meaning the error was not handled here.
     */
    public boolean handleError(Intent errIntent){
        return false;
    }

    public NotificationModel getNotificationModel() {
        return notificationModel;
    }

    public void setNotificationModel(NotificationModel notificationModel) {
        this.notificationModel = notificationModel;
    }

    public ScreenModel getTargetScreen() {
        return targetScreen;
    }

    public void setTargetScreen(ScreenModel targetScreen) {
        this.targetScreen = targetScreen;
    }

    /**
     * Returns null unless a subclass supplies its own tag.
     */
    public Tag getFragmentTag() {
        return null;
    }
}
