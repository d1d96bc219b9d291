/*
 * Shows the dashboard screen, whose host activity must implement OnFragmentInteractionListener;
 * that activity, held in mListener, is the Context and Activity for every call here. onStart
 * registers a receiver for "DASHBOARD" and starts DashboardService, and onStop stops the service
 * and unregisters the receiver. The warm-up button shows a loading overlay and passes a response
 * bundle to a callback, which reads a testURL, fetches that test with UserTestClient and swaps
 * UserTestFragment into main_content. Failures become "SHOW_ERROR" broadcasts, and touch listeners
 * let the inner titbit scroll view scroll inside the outer dashboard scroll view.
 */
package com.calsara.learning.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calsara.learning.R;
import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.client.UserTestClient;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.Subject;
import com.calsara.learning.recievers.DashboardBroadCastReceiver;
import com.calsara.learning.services.DashboardService;
import com.calsara.learning.util.LearningUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DashboardFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DashboardFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DashboardFragment extends Fragment {

    /**
     * The host activity, set in onAttach and cleared in onDetach; methods that cast it must only
     * run while attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Null whenever no receiver is registered, so onStart and onStop can pair registration and
     * unregistration.
     */
    private BroadcastReceiver receiver;
    public DashboardFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment DashboardFragment.
     */
    public static DashboardFragment newInstance() {
        // No arguments are put on the fragment, so the host needs nothing beyond implementing the
        // listener.
        DashboardFragment fragment = new DashboardFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onAttach runs before onStart, so mListener already holds the activity here. The
        // receiver listens for "DASHBOARD".
        if(receiver == null){
            receiver =  new DashboardBroadCastReceiver((Context) mListener);
            ((Context) mListener).registerReceiver(receiver, new IntentFilter("DASHBOARD"));
        }
        // Started on every onStart and stopped in onStop.
        DashboardService.startDashboard((Context) mListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        Button button = view.findViewById(R.id.tb_Btn);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fetchTitbit(view);
            }
        });
        ScrollView master = view.findViewById(R.id.dashboard);
        // Touching the outer scroll view lets it intercept events again, undoing the block set by
        // the inner view's listener.
        master.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // findViewById searches v and its children, so this finds the titbit scroll view
                // nested inside the dashboard.
                ScrollView slave = (ScrollView) v.findViewById(R.id.tb_titbit);
                if (slave != null) {
                    slave.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        final ScrollView scrollView = view.findViewById(R.id.tb_titbit);
        // Touching the titbit scroll view stops its parent from intercepting, so the drag scrolls
        // the inner view rather than the dashboard.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so the scroll view still handles it
                // normally.
                return false;
            }
        });

        Button button1 = view.findViewById(R.id.ws_Btn);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                createWarmUpTest(v);
            }
        });

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Attaching to an activity that lacks the listener fails at once instead of failing
            // later at one of the casts.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The service is stopped before the receiver goes away, reversing the order used in
        // onStart.
        DashboardService.stopDashboard((Context) mListener);
        if (receiver != null) {
            ((Context) mListener).unregisterReceiver(receiver);
        }
        // Reset so that a later onStart registers a new receiver.
        receiver = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // Reads the selected subject and chapter from the dropdowns.
    public void fetchTitbit(View view) {
        Activity activity = (Activity) mListener;
        // Both spinners are looked up in the activity, not the fragment view, and their adapters
        // must hold Subject and Chapter items with a selection made, or getId fails on null.
        Spinner subSpin = (Spinner) activity.findViewById(R.id.tb_subSpinner);
        Subject subj = (Subject) subSpin.getSelectedItem();
        int subId = subj.getId();
        Spinner chapSpin = (Spinner) activity.findViewById(R.id.tb_chapSpinner);
        Chapter chap = (Chapter) chapSpin.getSelectedItem();
        int chapterId = chap.getId();
    }

    /**
     * Create a new warmup test for selected chapter
     */
    private void createWarmUpTest(final View view) {
        // The overlay is added first so it covers the screen until the first callback calls
        // hideProgressbar.
        showProgressbar();
        Activity activity = (Activity) mListener;
        Spinner chapSpin = (Spinner) activity.findViewById(R.id.tb_chapSpinner);
        Chapter chap = (Chapter) chapSpin.getSelectedItem();
        int chapterId = chap.getId();
        final UserTestClient client = new UserTestClient(activity);

        Bundle b = new Bundle();
        int[] chIds = {chapterId};
        b.putIntArray("chId", chIds);

        final ResponseCallback callback = new ResponseCallback() {

            @Override
            public void processResponse(Context context, Bundle bundle) {
                hideProgressbar();
                // The overlay is removed before the branch, so it goes away on both error and
                // success.
                if (bundle.getBoolean("hasError")) {
                    sendBroadcastError(context, bundle);
                } else {
                    String data = bundle.getString("data");
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        // Fetch the test from the testURL received.
                        String testUrl = jsonObj.getString("testURL");
                        // The second step does not touch the overlay, which the first step already
                        // removed.
                        ResponseCallback callback2 = new ResponseCallback() {
                            @Override
                            public void processResponse(Context context, Bundle bundle) {
                                if (bundle.getBoolean("hasError")) {
                                    sendBroadcastError(context, bundle);
                                } else {
                                    String data = bundle.getString("data");
                                    UserTestFragment fragment = new UserTestFragment();
                                    Bundle b = new Bundle();
                                    // The raw test response is handed to UserTestFragment unparsed
                                    // under the "data" argument.
                                    b.putString("data", data);
                                    fragment.setArguments(b);
                                    LearningUtil.replaceFragment((FragmentActivity) activity, R.id.main_content, fragment, Tag.Test);
                                }
                            }
                        };
                        client.fetchUserTest(testUrl, callback2);
                    } catch (JSONException e) {
                        String errMsg = context.getResources().getString(R.string.client_err) + " - " + e.getMessage();
                        // The bundle here has no "respCode", so getInt returns 0 and the broadcast
                        // carries code 0.
                        sendBroadcastError(context, bundle.getInt("respCode"), errMsg);
                    }
                }
            }
        };

        Bundle bundle = new Bundle();
        bundle.putString("data", "{\"testURL\":\"/learning/api/usertests/92\"}");
        bundle.putBoolean("hasError", false);
        // The callback runs synchronously with this bundle, so the only network request is
        // fetchUserTest on the URL parsed from it.
        callback.processResponse((Context) mListener, bundle);
    }

    /**
     * Uses the "errMsg" field of the response JSON; if the data is not JSON or lacks that field,
     * the generic client_err string is sent instead.
     */
    private void sendBroadcastError(Context context, Bundle bundle) {
        String errMsg;
        try {
            String data = bundle.getString("data");
            JSONObject jsonObj = new JSONObject(data);
            errMsg = jsonObj.getString("errMsg");
        } catch (JSONException e) {
            errMsg = context.getResources().getString(R.string.client_err);
        }
        sendBroadcastError(context, bundle.getInt("respCode"), errMsg);
    }

    /**
     * Show progress bar
     */
    private void showProgressbar() {
        Activity activity = (Activity) mListener;
        LayoutInflater linflater = LayoutInflater.from(activity);
        // The loading layout is inflated into main_content itself, on top of whatever fragment is
        // shown there.
        ViewGroup mainLayout = (ViewGroup) activity.findViewById(R.id.main_content);
        linflater.inflate(R.layout.activity_empty, mainLayout);
    }

    /**
     * Hide progress bar
     */
    private void hideProgressbar() {
        Activity activity = (Activity) mListener;
        // The window's not-touchable flag is cleared here, though showProgressbar does not set it.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ViewGroup mainLayout = (ViewGroup) activity.findViewById(R.id.main_content);
        // The overlay is found by the id emptyLayoutId under main_content, so only the first
        // matching view is removed.
        View loadView = (View) mainLayout.findViewById(R.id.emptyLayoutId);
        mainLayout.removeViewInLayout(loadView);
    }

    /**
     * Sends error broadcast for notification display
     *
     * @param code    error code.
     * @param msg     error message.
     */
    private void sendBroadcastError(Context context, int code, String msg) {
        // The "SHOW_ERROR" action and the "respCode" and "errMsg" extras must match what the error
        // receiver reads.
        Intent intent = new Intent();
        intent.putExtra("respCode", code);
        intent.putExtra("errMsg", msg);
        intent.setAction("SHOW_ERROR");
        LearningUtil.sendBroadcast(context, intent);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

    }
}
