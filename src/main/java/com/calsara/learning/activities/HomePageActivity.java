/*
 * Serves as the signed-in home screen: a drawer menu, a toolbar and a fragment container
 * (R.id.main_content) into which every screen is swapped. onCreate runs a fixed chain of setup
 * steps: receivers, settings, subjects, menus, points, notifications, app intro. It then asks the
 * server which screen to show and which test is running. Broadcast receivers feed results back,
 * some through the shared Handler into handleMessage, which can lock the drawer and jump to a
 * server-chosen screen. Back presses, menu clicks and notification taps all go through tag-prefix
 * checks on the fragment back stack. A running test must be cancelled before the user can navigate
 * away from it.
 */
package com.calsara.learning.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.NavigationListAdapter;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.callbacks.UserTestCallback;
import com.calsara.learning.camera.MediaCapture;
import com.calsara.learning.client.CommonsClient;
import com.calsara.learning.client.NotificationClient;
import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.client.RewardsNProductCatalogClient;
import com.calsara.learning.client.UserTestClient;
import com.calsara.learning.db.LearningDatabaseConnector;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.enums.TargetFragment;
import com.calsara.learning.enums.TestListType;
import com.calsara.learning.feedback.FeedbackManager;
import com.calsara.learning.fragments.AssessmentDashboardFragment;
import com.calsara.learning.fragments.AssignmentListFragment;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.fragments.ChapterFragmentGrid;
import com.calsara.learning.fragments.ChapterListFragment;
import com.calsara.learning.fragments.DashboardFragment;
import com.calsara.learning.fragments.HelpFragment;
import com.calsara.learning.fragments.MyPALClassesFragment;
import com.calsara.learning.fragments.NotificationsFragment;
import com.calsara.learning.fragments.ProfileFragment;
import com.calsara.learning.fragments.QuickQuestionDialogFragmentWindow;
import com.calsara.learning.fragments.SettingsFragment;
import com.calsara.learning.fragments.StudentDashboardFragment;
import com.calsara.learning.fragments.TestListFragment;
import com.calsara.learning.fragments.UserTestFragment;
import com.calsara.learning.fragments.rewards.UserRewardDetailsFragment;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.LearningJobModel;
import com.calsara.learning.model.MenuModel;
import com.calsara.learning.model.NotificationPayload;
import com.calsara.learning.model.ScreenModel;
import com.calsara.learning.model.TestRequest;
import com.calsara.learning.model.User;
import com.calsara.learning.model.UserDetails;
import com.calsara.learning.notification.MypalNotificationManager;
import com.calsara.learning.recievers.HomePageBroadCastReceiver;
import com.calsara.learning.recievers.RewardsNProductCatalogReceiver;
import com.calsara.learning.scheduler.LearningJobScheduler;
import com.calsara.learning.scheduler.jobs.CleanUserTestsJob;
import com.calsara.learning.services.AuthenticationService;
import com.calsara.learning.tasks.UploadOrDeleteImageTask;
import com.calsara.learning.useractivity.UserActivityLogger;
import com.calsara.learning.util.Action;
import com.calsara.learning.util.AppIntro;
import com.calsara.learning.util.AssessmentSubjectsHolder;
import com.calsara.learning.util.AssessmentUserSubjectsHolder;
import com.calsara.learning.util.BitmapUtils;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningConstants;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.Menus;
import com.calsara.learning.util.Settings;
import com.calsara.learning.util.TargetFragmentFactory;
import com.calsara.learning.util.UserSubjectsHolder;

import eu.dkaratzas.android.inapp.update.Constants;
import eu.dkaratzas.android.inapp.update.InAppUpdateManager;
import eu.dkaratzas.android.inapp.update.InAppUpdateStatus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the dashboard and profile fragment listeners, the in-app update callbacks, and
 * Handler.Callback, so the receiver-owned Handler can deliver navigation messages straight to
 * handleMessage.
 */
public class HomePageActivity extends AppCompatActivity implements DashboardFragment.OnFragmentInteractionListener, ProfileFragment.OnFragmentInteractionListener,
InAppUpdateManager.InAppUpdateHandler, Handler.Callback {
    /**
     * A fragment on top that implements this takes over options-item presses (see
     * onOptionsItemSelected), so the drawer does not open while that fragment is shown.
     */
    public interface OnHomeIndicatorPressed {
        void onHomeIndicatorPressed(Activity activity);
    }

    /**
     * Static, so it lives for the whole process rather than one activity instance: the one-time
     * worker jobs are scheduled at most once per process, even when the activity is recreated.
     */
    private static boolean WORKER_CALLED = false;

    /**
     * Static badge view, reassigned by initializeNotifications on each onCreate; only its
     * visibility is toggled here, by setPendingNotificationsCount and the notification click
     * paths.
     */
    private static TextView notificationsCount;
    /**
     * Request code handed to the update manager; onActivityResult matches it to tell update-flow
     * results apart from profile-picture and event-test results.
     */
    private final static int REQ_CODE_VERSION_UPDATE = 530;
    /**
     * Set by logout(), so onStop knows to stop the logout service it started; cleared again once
     * the service is stopped.
     */
    private boolean authServiceStarted = false;
    /**
     * Both receivers are created once and kept in fields so onDestroy can unregister the same
     * instances; the null checks in onCreate stop a second registration.
     */
    private HomePageBroadCastReceiver receiver = null;
    private RewardsNProductCatalogReceiver rewardsReceiver = null;
    /**
     * Package-private so the anonymous listeners below can close it through the hpa reference.
     */
    DrawerLayout drawerLayout;
    private ImageView orgIcon = null;
    private ExpandableListView expandableListView = null;
    private NavigationListAdapter navigationListAdapter = null;
    private ImageView profilePicImage = null;
    private TextView userHeader = null;
    private BottomNavigationView mediaBottomNav = null;
    private MediaCapture mediaCapture = null;
    /**
     * Drawer groups in display order, built once by createMenuObjects. Positions matter: the app
     * intro targets index 1, which is the assessment dashboard entry.
     */
    private List<MenuModel> parentMenu = null;
    /**
     * Passed to the adapter as the child-row source; createMenuObjects leaves it empty, so groups
     * have no children from this class.
     */
    private Map<MenuModel, List<MenuModel>> childMap = null;
    /**
     * Cleared when any step of onCreate's setup throws; onStart then starts a logout instead of
     * leaving a half-built screen up.
     */
    private boolean isCreatedSuccessfully = true;
    /**
     * Tracks whether a local profile picture is shown; decides whether the dialog offers "remove",
     * and is reset by removeProfilePic.
     */
    private boolean isProfilePhotoExists = false;
    private FloatingActionButton fab = null;
    private TextView myPalCashPointsTV = null;
    private ViewGroup myPalCashLayout = null;
    /**
     * Local running total behind the points label; add and subtract work on this value rather than
     * re-fetching from the server.
     */
    private int myPalCashPoints = 0;
    /**
     * Makes the banner fetch happen only on the first onStart of this instance, not on every
     * return to the foreground.
     */
    private boolean showBanner = true;
    private ViewGroup validUpToLayout = null;
    private TextView userValidUptoTV = null;
    private ImageView notificationIcon = null;
    private ImageView assignmentIcon = null;
    private TextView assignmentCount = null;
    /**
     * Built with this activity as its Callback on the thread that creates the activity, and passed
     * to HomePageBroadCastReceiver; messages it delivers arrive in handleMessage.
     */
    private Handler handler = new Handler(this);
    /**
     * Last screen model from the server or a broadcast; processMenuItem formats its end time into
     * the toast shown for disabled menu entries.
     */
    private ScreenModel currentScreen;

    private AppIntro appIntro;
    private Toolbar toolbar;



    /**
     * Channel id used by createNotificationChannel; public so notification code elsewhere can post
     * to the same channel.
     */
    public static final String CHANNEL_ID = "MyPal_Channel";


    private InAppUpdateManager inAppUpdateManager;
    /**
     * True between onStart and onStop of the latest instance; static and public so other
     * components can check whether the home screen is in the foreground.
     */
    public static boolean isActive= false;


    /**
     * Order matters here: the crash handler and EmojiCompat go in before the layout is set, and
     * settings are initialised before the drawer menu reads a setting from them.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final HomePageActivity hpa = this;
        // Replaces the process-wide default handler, so an uncaught exception on any thread prints
        // its trace and goes through doRestart, which relaunches MainActivity and exits the
        // process.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                hpa.doRestart(e);
            }
        });

        // Runs before setContentView, so emoji support is in place when the layout's views are
        // created.
        initializeEmojiCompat();


        setContentView(R.layout.activity_home);

        // A throw from any step skips all later steps and sets isCreatedSuccessfully to false;
        // onStart turns that into a logout.
        try {
            // Skipped when a receiver already exists, so one receiver is never registered twice.
            if(receiver == null)
                registerHomePageReceivers();

            if(rewardsReceiver == null)
                registerRewardsReceivers();

            if(drawerLayout == null) drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

            if(expandableListView == null) {
                expandableListView = findViewById(R.id.expandableListView);
            }

            orgIcon = findViewById(R.id.nav_org_icon);

            checkForUpdate();

            scheduleOneTimeWorkerRequests();

            // Must come before initializeLeftNav: createMenuObjects asks Settings whether to add
            // the classroom entry, and gets whatever the first synchronous init loaded.
            initializeSettings();

            initializeSubjectsHolder();

            initializeSQLiteDB();

            initializeMediaCaptureClass();

            // Builds the menu and the adapter, and inflates the header; the header's name view and
            // picture view are assigned in there before they are filled.
            initializeLeftNav();

            initializeActionBar();

            initializeMenus();

            initializeFAB();

            initializeMyPalCash();

            initializeFeedbackConfig();

            scheduleJobs();

            initializeNotificationMgr();

            initializeNotifications();

            // The first content fragment is not chosen here; it depends on the server's screen
            // response and the running-test callback that follows it.
            loadFragment();

            initializeUserValidUpto();

            checkUserValidity();

            // Only creates the AppIntro helper; setupAndStartAppIntro, called from elsewhere,
            // relies on it being non-null.
            initializeAppIntro();

            showFeedback();

            initializeRenewLink();

            logActivity();
        } catch(Exception ex) {
            isCreatedSuccessfully = false;
            ex.printStackTrace();
        }
    }

    /**
     * Listens only for TOTAL_REWARDS_OF_USER, the same action fetchMyPalCashPoints passes to its
     * callback, so points results reach this receiver.
     */
    private void registerRewardsReceivers() {
        rewardsReceiver = new RewardsNProductCatalogReceiver(this);
        LearningUtil.registerReceiver(getApplicationContext(), rewardsReceiver, new IntentFilter(CallbackAction.TOTAL_REWARDS_OF_USER.name()));
    }

    /**
     * One receiver, registered with the application context once per action (eleven filters).
     * onDestroy unregisters through the application context as well. GET_BANNER and
     * GET_RUNNING_TEST match the callbacks created in getBanner and getRunningTest.
     */
    private void registerHomePageReceivers() {
        receiver = new HomePageBroadCastReceiver(this, handler);
        LearningUtil.registerReceiver(getApplicationContext(), receiver, new IntentFilter("LOGOUT"));
        LearningUtil.registerReceiver(getApplicationContext(), receiver, new IntentFilter("SHOW_ERROR"));
        LearningUtil.registerReceiver(getApplicationContext(), receiver, new IntentFilter("SHOW_MESSAGE"));
        LearningUtil.registerReceiver(getApplicationContext(), receiver, new IntentFilter("CONFIRM_MESSAGE"));
        LearningUtil.registerReceiver(getApplicationContext(), receiver, new IntentFilter("MASK"));
        LearningUtil.registerReceiver(getApplicationContext(), receiver, new IntentFilter("UNMASK"));
        LearningUtil.registerReceiver(getApplicationContext(), receiver, new IntentFilter("SHOW_TOAST"));
        LearningUtil.registerReceiver(getApplicationContext(), receiver, new IntentFilter(CallbackAction.GET_BANNER.name()));
        LearningUtil.registerReceiver(getApplicationContext(), receiver, new IntentFilter(CallbackAction.GET_RUNNING_TEST.name()));
        LearningUtil.registerReceiver(getApplicationContext(), receiver, new IntentFilter("notifications_count"));
        LearningUtil.registerReceiver(getApplicationContext(), receiver, new IntentFilter("nav_scr"));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Re-fetched on every start, so points earned on other screens show when the user comes
        // back.
        fetchMyPalCashPoints();

        // onStart follows onCreate, so a failed setup here leads straight to the logout service.
        if(!isCreatedSuccessfully) {
            logout();
        }

        isActive = true;

        // getBanner reports through a GET_BANNER callback that the home receiver handles; the flag
        // keeps it to one request per instance.
        if(showBanner) {
            getBanner();

            showBanner = false;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the service only when logout() on this instance started it, then clears the flag
        // so a later stop does nothing.
        if(authServiceStarted) {
            AuthenticationService.stopLogoutService(this);

            authServiceStarted = false;
        }

        isActive = false;
    }

    /**
     * Unregisters through the application context, which is the context used to register, then
     * closes the shared database connector before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if(receiver != null) {
            LearningUtil.unregisterReceiver(getApplicationContext(), receiver);
            receiver = null;
        }

        if(rewardsReceiver != null) {
            LearningUtil.unregisterReceiver(getApplicationContext(), rewardsReceiver);
            rewardsReceiver = null;
        }

        // getDatabaseConnector hands back the shared connector that initializeSQLiteDB opened, so
        // this closes that one.
        LearningDatabaseConnector db = LearningDatabaseConnector.getDatabaseConnector(this);
        db.close();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles a notification tap that arrives while the activity already exists. A running test on
     * top blocks the whole intent, so no screen change and no popup.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        Fragment frag = LearningUtil.getTopFragment(getSupportFragmentManager());

        if(frag instanceof UserTestFragment) {
            //do nothing...
        } else {
            // The payload is read straight from the new intent, not from getIntent(); the
            // activity's original intent is left unchanged.
            final NotificationPayload payload = (NotificationPayload)intent.getSerializableExtra("payload");

            BaseFragment targetFragment = null;

            // Copies only target and data into a fresh intent, which is the shape
            // TargetFragmentFactory reads. If the factory returns null, no fragment is swapped,
            // but the count reset below can still run.
            if(payload != null && payload.getTarget() != null) {
                Intent newIntent = new Intent();
                newIntent.putExtra("target", payload.getTarget());
                newIntent.putExtra("data", payload.getData());

                targetFragment = TargetFragmentFactory.getTargetFragment(this, newIntent);

                if(targetFragment != null)
                    LearningUtil.replaceFragment(this, R.id.main_content, targetFragment, targetFragment.getFragmentTag());

                // When the payload asks for it, the stored unread count goes to zero, the badge is
                // hidden, and the server is told the notifications were seen.
                if(payload.getNotiActUpdateReq()) {
                    stroreNotificationsCount(0);
                    LearningUtil.hideViews(notificationsCount);
                    LearningUtil.updateUserNotificationActivity(getApplicationContext());
                }
            }

            //Show popup message, with or without a target
            if(payload != null && payload.getShowPopup()) {
                // Shown whether or not a target screen was opened, and only when the payload asks
                // for a popup.
                LearningUtil.showMessageDialog(this, payload.getMsg());
            }
        }
    }

    /**
     * A top fragment that implements OnHomeIndicatorPressed gets the event for any item, and the
     * call still falls through to super. Otherwise the home (menu) icon opens the drawer and
     * consumes the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment = LearningUtil.getTopFragment(getSupportFragmentManager());

        if (null != fragment && fragment instanceof OnHomeIndicatorPressed) {
            ((OnHomeIndicatorPressed)fragment).onHomeIndicatorPressed(this);
        } else if (item.getItemId() == android.R.id.home) {

            drawerLayout.openDrawer(GravityCompat.START);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Three kinds of result share this method: the update flow (its own request code), event tests
     * (EVENT_TEST_REQ_CODE), and any other RESULT_OK, which is treated as a profile-picture pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled update prompt triggers another check, so the update manager may offer it
        // again.
        if (requestCode == REQ_CODE_VERSION_UPDATE) {
            if (resultCode == RESULT_CANCELED) {
                inAppUpdateManager.checkForAppUpdate();
                Log.d("Constraints", "Update flow failed! Result code: " + resultCode);
            }
        } else if(requestCode == LearningConstants.EVENT_TEST_REQ_CODE) { //Event Integration
            if(resultCode == RESULT_OK) {
                onEventTestActivityResult(data);
            }
        } else if(resultCode == RESULT_OK) {
            // Camera results are keyed by the CAMERA enum ordinal. The photo URI comes from
            // mediaCapture, because the camera result data can be null; gallery picks carry the
            // URI in data.
            Uri uri = null;

            if(requestCode == MediaCapture.MEDIA_SOURCE.CAMERA.ordinal()) {
                uri = mediaCapture.getPhotoUri();
            } else {
                if(data != null) {
                    uri = data.getData();
                }
            }

            // The image is decoded and saved locally first, so the header updates at once. The
            // upload task then runs whether or not that local decode succeeded.
            if(uri != null) {
                try {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    updateProfilePic(BitmapFactory.decodeStream(in));
                }
                } catch (FileNotFoundException e) {
                    Log.e("HomePageActivity", "File Not found "+uri);
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // UPLOAD to the profile-picture endpoint; its result goes to the
                // UPDATE_PROFILE_PIC callback.
                new UploadOrDeleteImageTask(this, "/learning/api/usercontent/profilePic", uri,
                        CallbackFactory.getCallback(this, CallbackAction.UPDATE_PROFILE_PIC),
                        UploadOrDeleteImageTask.ACTION.UPLOAD).execute();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the dashboard's static fetch flag. Then a testId extra starts a new test, or a utId
     * extra opens that user test's details, e.g. utId 57 gives "/learning/api/usertests/57". With
     * neither extra nothing more happens.
     */
    private void onEventTestActivityResult(Intent data) {
        StudentDashboardFragment.fetchData = false;

        if(data.hasExtra("testId")) {
            navigateToTest(data.getIntExtra("testId", -1));
        } else if(data.hasExtra("utId")) {
            LearningUtil.navigateToTestDetails(this, "/learning/api/usertests/" + data.getIntExtra("utId", -1));
        }
    }

    /**
     * The flag is set before the service starts so onStop can stop it.
     */
    private void logout() {
        authServiceStarted = true;
        AuthenticationService.startLogoutService(this);
    }

    private void replaceFragment(Fragment fragment, Tag tag) {
        LearningUtil.replaceFragment(this, R.id.main_content, fragment, tag);
    }

    /**
     * An open drawer takes the first back press; the fragment logic runs only once the drawer is
     * closed.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            handleBackPressed();
        }
    }

    /**
     * Decides by the name prefix of the top back-stack entry. When the stack is empty, a test
     * shown as the root fragment must be cancelled or left via the dashboard; otherwise the task
     * is moved to the background rather than finished.
     */
    private void handleBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        int tc = fm.getBackStackEntryCount();

        if(tc > 0) {
            String fName = fm.getBackStackEntryAt(tc-1).getName();

            // For these two entries, the last fragment in the manager's list is taken before
            // popping. The stack is unwound to the student dashboard, and that fragment's back()
            // runs afterwards.
            if(fName.startsWith(LearningUtil.getTagPrefix(Tag.PrevQPFromDashboard)) || fName.startsWith(LearningUtil.getTagPrefix(Tag.CCFromDashboard))) {
                BaseFragment fragment = (BaseFragment)fm.getFragments().get(fm.getFragments().size() - 1);

                popBackStack(fm, Tag.StudentDashboard);

                fragment.back(this);
            } else if(fName.startsWith(LearningUtil.getTagPrefix(Tag.UserTestResult)) || fName.startsWith(LearningUtil.getTagPrefix(Tag.UserTestGroupScore))) {
                // Result and group-score screens never step back into the finished test; they
                // unwind to the dashboard.
                popBackStack(fm, Tag.StudentDashboard);
            } else if(fName.startsWith(LearningUtil.getTagPrefix(Tag.AssessmentUserTest))) {
                // Assessment tests handle back themselves; nothing is popped here.
                BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(fName);
                fragment.back(this);
            } else if(fName.startsWith(LearningUtil.getTagPrefix(Tag.Test))) {
                onTestScreenBackPress(fm);
            }else {
                // With a null cut-off, popBackStack pops exactly one entry.
                popBackStack(fm, null);
            }
        } else {

            // Empty back stack: only a root fragment placed without a back-stack entry can be a
            // test here.
            UserTestFragment testFrag = getIfUserTestFragment();

            // A cancelled test hands processMenuItem a model with menu id 1, the dashboard's id in
            // createMenuObjects. A running test is cancelled first, and its CANCEL_UT broadcast
            // carries menu id 1.
            if(testFrag != null) {
                if (testFrag.isCancelled()) {
                    processMenuItem(new MenuModel(1, -1, -1, "", false));
                } else {
                    cancelTest(testFrag, 1);
                }
            } else {
                // Keeps the activity alive in the background instead of finishing it.
                moveTaskToBack(true);
            }
        }
    }

    /**
     * The top entry's tag is used to look up the fragment, which is cast to UserTestFragment
     * because its name carries the Test prefix.
     */
    private void onTestScreenBackPress(FragmentManager fm) {
        String fName = fm.getBackStackEntryAt(fm.getBackStackEntryCount()-1).getName();
        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(fName);

        UserTestFragment utfragment = (UserTestFragment)fragment;

        // A cancelled test unwinds to the dashboard. A running one gets cancelTest() with no
        // callback, so no CANCEL_UT broadcast or menu navigation follows.
        if(utfragment.isCancelled())
            popBackStack(fm, Tag.StudentDashboard);
        else
            utfragment.cancelTest();
    }

    /**
     * Pops entries from the top until one whose name starts with cutOff's prefix is reached,
     * leaving that one. A null cutOff pops exactly one entry. If no entry matches, every entry is
     * popped.
     */
    private void popBackStack(FragmentManager fm, Tag cutOff) {
        int tc = fm.getBackStackEntryCount();

        // Example: stack [StudentDashboard, TestList, UserTestResult], tc=3. Index 2 is popped,
        // index 1 is popped, then index 0 matches the prefix and the loop stops after two pops.
        do {
            String fName = fm.getBackStackEntryAt(tc-1).getName();
            BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(fName);

            if(cutOff != null && fName.startsWith(LearningUtil.getTagPrefix(cutOff))) {
                break;
            }
            fm.popBackStack();
            // tc is counted down by hand because FragmentManager.popBackStack() is asynchronous.
            // getBackStackEntryCount() would not yet reflect the queued pops, so the next index is
            // taken from tc.
            tc--;
        } while(tc > 0 && cutOff != null);


    }

    /**
     * Required by the fragment listener interfaces; no action is taken here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Uses the emoji font bundled with the app, so it does not depend on a downloadable font.
     */
    private void initializeEmojiCompat() {
        EmojiCompat.Config config = new BundledEmojiCompatConfig(this);
        // Makes EmojiCompat render every emoji it finds, not just those the system font cannot
        // display.
        config.setReplaceAll(true);
        EmojiCompat.init(config);
    }

    /**
     * Fills three singleton holders with subject data before any screen that reads them is loaded.
     */
    private void initializeSubjectsHolder() {
        UserSubjectsHolder.getInstance().load(this);
        AssessmentUserSubjectsHolder.getInstance().load(this);
        AssessmentSubjectsHolder.getInstance().load(this);
    }

    /**
     * Called only to create the shared connector early; onDestroy fetches the same connector and
     * closes it.
     */
    private void initializeSQLiteDB() {
        LearningDatabaseConnector.getDatabaseConnector(this);
    }

    /**
     * Reuses an existing instance so a pending camera photo URI is not lost if this runs again.
     */
    private void initializeMediaCaptureClass() {
        if(mediaCapture != null)
            return;

        mediaCapture = new MediaCapture();
    }


    /**
     * createMenuObjects must run first, because the adapter built in populateExpandableList takes
     * parentMenu and childMap.
     */
    private void initializeLeftNav() {
        createMenuObjects();

        populateExpandableList();
    }

    /**
     * Guarded so a second call keeps the existing toolbar. The up indicator is swapped for the
     * menu icon, so tapping it arrives as android.R.id.home in onOptionsItemSelected and opens the
     * drawer.
     */
    private void initializeActionBar() {
        if(toolbar != null)
            return;

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.n_menu);
        }
    }

    private void initializeMenus() {
        Menus.loadMenus(this);
    }

    /**
     * Flexible mode downloads in the background. With useCustomNotification(true) the finished
     * download is left to the handler, and onInAppUpdateStatus shows its own snackbar.
     */
    private void checkForUpdate() {
        inAppUpdateManager = InAppUpdateManager.Builder(this, REQ_CODE_VERSION_UPDATE)
                .resumeUpdates(true) // Resume the update, if the update was stalled
                .mode(Constants.UpdateMode.FLEXIBLE)
                .useCustomNotification(true)
                .handler(this);
        inAppUpdateManager.checkForAppUpdate();
    }

    /**
     * Schedules the submit-and-clean jobs and device registration once per process. The
     * in-progress offline tests job is added only after device setup is done. An exception before
     * the flag is set leaves it false, so the next onCreate tries again.
     */
    private void scheduleOneTimeWorkerRequests() {
        try {
            if (!WORKER_CALLED) {
                LearningUtil.scheduleSubmitAndCleanTestGroupJob(getApplicationContext());
                LearningUtil.scheduleSubmitAndCleanTestModelJob(getApplicationContext());

                // Skipped on a device that has not finished setup; a later onCreate in a new
                // process can schedule it.
                if (LearningUtil.isDeviceSetupDone(getApplicationContext())) {
                    LearningUtil.scheduleInProgressOfflineTestsJob(getApplicationContext());
                }

                LearningUtil.scheduleRegisterDeviceJob(getApplicationContext());

                // Set only after all scheduling calls returned, so a failure part-way is retried
                // later.
                WORKER_CALLED = true;
            }
        } catch(Exception ex) { }
    }

    /**
     * Initialised with the application context so the singleton does not hold on to this activity.
     */
    private void initializeNotificationMgr() {
        MypalNotificationManager.getInstance().initialize(getApplicationContext());
    }

    /**
     * Loads settings from preferences at once, then fetches the organisation's settings. Both
     * paths re-init Settings, so readers see stored values until a fresh response is saved.
     */
    private void initializeSettings() {
        Settings.getInstance().init(getApplicationContext());

        // Assumes a stored user with details; its org id builds the settings URL.
        final User user = LearningUtil.getUser(getApplicationContext());

        final HomePageActivity hpa = this;

        // Example: org id 14 gives "/organizations/14/settings".
        String settingUri = "/organizations/"+user.getUserDetails().getOrgId()+"/settings";

        new Get().with(getApplicationContext())
                .withAuthHeader()
                .withHttpClient(LearningHttpClient.getAssessmentHttpClient())
                .url(settingUri)
                .onSuccess((statusCode, headers, response) -> {
                    // An empty or missing body leaves the stored settings untouched; only a
                    // non-empty body replaces the "settings" preference.
                    if(response != null && response.length > 0) {
                        String resp = new String(response);

                        LearningUtil.storePreference(hpa.getApplicationContext(), "com.learning.calsara.UserPrefrences", "settings", resp);

                        // Re-init reads the just-stored JSON back from preferences, so later
                        // Settings lookups use the server values.
                        Settings.getInstance().init(hpa.getApplicationContext());
                    }
                })
                .onFailure((statusCode, headers, response, error) -> Settings.getInstance().init(hpa.getApplicationContext()))
                .call();
    }

    /**
     * The button opens the quick-question dialog, shown with the QuickQuestion tag.
     */
    private void initializeFAB() {
        fab = (FloatingActionButton)findViewById(R.id.fab);

        final HomePageActivity hpa = this;

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuickQuestionDialogFragmentWindow quickSubmitDialogFragmentWindow = new QuickQuestionDialogFragmentWindow();
                // Type id 7 is passed to the dialog as is.
                quickSubmitDialogFragmentWindow.setTypeId(7);
                quickSubmitDialogFragmentWindow.show(hpa.getSupportFragmentManager(), Tag.QuickQuestion.name());
            }
        });
    }

    /**
     * Tapping the points area in the drawer opens reward details and closes the drawer; the label
     * view is kept for setMyPalCashPointsTV.
     */
    private void initializeMyPalCash() {
        myPalCashLayout = findViewById(R.id.myPalCashLayout);

        final HomePageActivity hpa = this;

        myPalCashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hpa.replaceFragment(new UserRewardDetailsFragment(), Tag.RewardDetails);
                hpa.drawerLayout.closeDrawers();
            }
        });

        myPalCashPointsTV = findViewById(R.id.myPalCashPoints);
    }

    /**
     * Sets up the bell icon and badge, then asks the server for the unread count for the user's
     * class and division.
     */
    private void initializeNotifications() {
        UserDetails details = LearningUtil.getUser(this).getUserDetails();
        // Both filters list -1 before the user's own id, e.g. class 5 and division 12 give
        // "/notifications/count?cln=-1,5&di=-1,12".
        String result = "/notifications/count?cln=-1,"+details.getClassId()+"&di=-1,"+details.getDivisionId();

        notificationIcon = (ImageView)findViewById(R.id.notificationIcon);
        notificationsCount = (TextView)findViewById(R.id.notificationsCount);

        final HomePageActivity hpa = this;

        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stroreNotificationsCount(0);

                LearningUtil.hideViews(notificationsCount);

                hpa.replaceFragment(new NotificationsFragment(), Tag.Notifications);

                UserActivityLogger.log(view.getContext(), Action.NOTIFICATION_BTN_CLK, null, null);
            }
        });

        // The count callback may run off the main thread, so the view work below is posted with
        // runOnUiThread.
        NotificationClient notiClient = new NotificationClient(this);

        notiClient.getPendingNotificationsCount(result, (statusCode, headers, response) -> {
            if (response != null && response.length > 0) {
                hpa.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String characters = new String(response);
                            // The body is a JSON number parsed as Long, then passed through a
                            // String into an int. For example "3" becomes 3L, "3" and then 3,
                            // which is stored and shows the badge. A malformed body, or a value
                            // beyond int range, throws and is absorbed, leaving the badge as it
                            // was.
                            Type type = new TypeToken<Long>() {
                            }.getType();
                            String value = String.valueOf((Long) JsonUtils.fromJson(characters, type));

                            int nCount = Integer.parseInt(value);

                            hpa.stroreNotificationsCount(nCount);
                            hpa.setPendingNotificationsCount(nCount);
                        } catch (Exception ex) {

                        }
                    }
                });
            }
        });
    }

    /**
     * Keeps the unread count in the user preferences under "notifications_count", where other code
     * can read it.
     */
    public void stroreNotificationsCount(int n) {
        LearningUtil.storePreference(this, "com.learning.calsara.UserPrefrences", "notifications_count", n);
    }

    /**
     * Only toggles the badge's visibility: zero hides it, and any other value, negative included,
     * shows it.
     */
    public void setPendingNotificationsCount(int count) {
        if (count == 0) {
            LearningUtil.hideViews(notificationsCount);
        } else {
            LearningUtil.showViews(notificationsCount);
        }
    }


    /**
     * Called only so the feedback manager singleton is created early; the result is not kept.
     */
    private void initializeFeedbackConfig() {
        FeedbackManager.getFeedbackManager();
    }

    /**
     * Ensures the app's channel exists, then clears every notification this app has posted.
     */
    private void initializeNotificationChannel() {
        createNotificationChannel();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // cancelAll removes all of this app's posted notifications, not just those on this
        // channel.
        notificationManager.cancelAll();
    }
    /**
     * Builds and starts the two-step tour after a 3000 ms delay, so the toolbar and drawer rows
     * exist. Needs initializeAppIntro and createMenuObjects to have run first; any exception is
     * printed and the tour is skipped.
     */
    public void setupAndStartAppIntro()
    {
        final HomePageActivity hpa=this;

        // A plain Handler on the calling thread's looper, so this method must be called from a
        // thread with a looper, such as the main thread.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    User user = LearningUtil.getUser(getApplicationContext());

                    hpa.appIntro.addTapTarget(toolBarTarget());

                    // Targets the drawer row whose tag equals the id of parentMenu.get(1), the
                    // assessment dashboard entry (id 12) in the order createMenuObjects uses.
                    hpa.appIntro.forView(expandableListView.findViewWithTag(parentMenu.get(1).getMenuId()),
                            getString(R.string.app_intro_assessment_menu_title),
                            getString(R.string.app_intro_assessment_menu_desc));
                    // Finishing or cancelling the tour stores the per-user "viewed" flag and
                    // closes the drawer if it is open.
                    hpa.appIntro.listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceFinish() {
                            storeInPreference(user.getId());
                            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                                drawerLayout.closeDrawer(GravityCompat.START);
                            }
                        }

                        @Override
                        public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                            // Clicking the toolbar target (id 1, set in toolBarTarget) opens the
                            // drawer, so the second target's row is visible when the tour reaches
                            // it.
                            if (targetClicked) {

                                if (lastTarget.id() == 1) {
                                    drawerLayout.openDrawer(GravityCompat.START);


                                }
                            }
                        }

                        @Override
                        public void onSequenceCanceled(TapTarget lastTarget) {
                            storeInPreference(user.getId());
                            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                                drawerLayout.closeDrawer(GravityCompat.START);
                            }
                        }
                    });


                    // Starts the sequence of targets added above, in the order they were added.
                    hpa.appIntro.start();


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 3000);

    }


    /**
     * Runs only on Lollipop or later. It registers a CleanUserTestsJob that carries the user's
     * name as its "userName" extra, then schedules all registered jobs.
     */
    private void scheduleJobs() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PersistableBundle extraInfo = new PersistableBundle();
            extraInfo.putString("userName", LearningUtil.getUser(this).getName());
            // The 1 and 2000l arguments go to the job model unchanged.
            LearningJobModel model = new LearningJobModel(1, CleanUserTestsJob.class, 2000l);
            model.setExtras(extraInfo);

            LearningJobScheduler.registerJob(model);
            LearningJobScheduler.scheduleJobs(this);
        }
    }


    /**
     * The banner result is broadcast through a GET_BANNER callback that HomePageBroadCastReceiver
     * is registered for.
     */
    private void getBanner() {
        CommonsClient client = new CommonsClient(getApplicationContext());

        client.getBanner(new DefaultCallback(getApplicationContext(), CallbackAction.GET_BANNER));
    }

    /**
     * Builds the drawer groups once; a repeat call returns early. Their ids drive the switch in
     * processMenuItem. The classroom entry is added only when its setting is on, which moves
     * Preferences, Help and Logout down one place.
     */
    private void createMenuObjects() {
        if(parentMenu != null)
            return;

        parentMenu = new ArrayList<>();
        childMap = new HashMap<>();

        Resources rs = getResources();

        MenuModel mainDashboardMenu = new MenuModel(1, -1, R.drawable.n_dashboard, rs.getString(R.string.dashboard_menu), true);
        parentMenu.add(mainDashboardMenu);

        MenuModel asssessmentDasboardMenu = new MenuModel(12, -1, R.drawable.n_assessment_dashboard, rs.getString(R.string.assessment_dashboard_menu), true);
        parentMenu.add(asssessmentDasboardMenu);

        MenuModel unsolvedTestMenu = new MenuModel(2, -1, R.drawable.n_tests, rs.getString(R.string.tests_menu), true);
        parentMenu.add(unsolvedTestMenu);

        MenuModel assignmentMenu = new MenuModel(6, -1, R.drawable.n_assignment, rs.getString(R.string.assignment_menu), true);
        parentMenu.add(assignmentMenu);

        MenuModel subjectsMenu = new MenuModel(11, -1, R.drawable.n_subjects, rs.getString(R.string.subjects_menu), true);
        parentMenu.add(subjectsMenu);

        // Read from whatever Settings held when onCreate reached this, which can be the stored
        // values rather than the fresh server response.
        if(Settings.getInstance().getBoolean("enable.mypal.classroom")) {
            MenuModel myPalClasses = new MenuModel(37, -1,  R.drawable.n_mypal_live_1, rs.getString(R.string.menu_mypal_classes), true);
            parentMenu.add(myPalClasses);
        }

        MenuModel prefsMenu = new MenuModel(5, -1, R.drawable.n_preferences, "Preferences", true);
        parentMenu.add(prefsMenu);

        MenuModel helpMenu = new MenuModel(15, -1, R.drawable.n_help3, getString(R.string.help_menu), true);
        parentMenu.add(helpMenu);

        MenuModel logoutMenu = new MenuModel(10, -1, R.drawable.n_logout, rs.getString(R.string.logout_menu), true);
        parentMenu.add(logoutMenu);
    }

    /**
     * Acts only when the screen's preference is ASSESSMENT_DASHBOARD. Other known names change
     * nothing, and a name that is not a TargetFragment constant makes valueOf throw.
     */
    private void disableLeftNavigationMenus(final ScreenModel screenModel) {
        String preference = screenModel.getPreference();
        // Example: on ASSESSMENT_DASHBOARD only ids 12, 5, 10 and 15 stay enabled; the dashboard
        // (1), tests (2), assignments (6), subjects (11) and classroom (37) become disabled.
        switch (TargetFragment.valueOf(preference)) {
            case ASSESSMENT_DASHBOARD:
                for(MenuModel parentMenu : parentMenu) {
                    if (!(parentMenu.getMenuId() == 12 ||
                            parentMenu.getMenuId() == 5 ||
                            parentMenu.getMenuId() == 10 ||
                            parentMenu.getMenuId() == 15))
                        parentMenu.setEnabled(false);
                }

                // The notification bell, its badge and the quick-question button are hidden in
                // this mode too.
                LearningUtil.hideViews(notificationIcon, notificationsCount, fab);

                break;

        }
    }

    /**
     * Runs once, since the adapter is kept. It wires the header (name, org logo, profile picture,
     * close button) and the group and child click handlers to the expandable drawer list.
     */
    private void populateExpandableList() {
        if(navigationListAdapter != null)
            return;

        navigationListAdapter = new NavigationListAdapter(this,
                parentMenu,
                childMap,
                R.layout.activity_menu_parent,
                R.layout.activity_menu_child,
                R.id.parent_menu_id,
                R.id.child_menu_id
        );

        // The header view is inflated with no parent; it is attached with addHeaderView further
        // down.
        expandableListView.setAdapter(navigationListAdapter);
        LayoutInflater inflater = getLayoutInflater();
        View listHeaderView = inflater.inflate(R.layout.nav_header, null, false);
        userHeader = (TextView)listHeaderView.findViewById(R.id.nav_header_user_name);

        ImageView crossImage= listHeaderView.findViewById(R.id.inner_navmenuIcon);

        final HomePageActivity hpa = this;
        crossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hpa.drawerLayout.closeDrawers();
            }
        });

        // Needs userHeader, assigned just above; it fills the user's name and starts loading the
        // org logo.
        setHeaderFooter();



        profilePicImage = (ImageView)listHeaderView.findViewById(R.id.profilePicId);

        profilePicImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hpa.showMediaCaptureDialog();
            }
        });

        // Needs profilePicImage, assigned just above.
        setProfilePic();

        // Keep only one group expanded at a time
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Remembers the last expanded group. Example: expanding group 2 and then group 4
            // collapses 2, so at most one group is open.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if(groupPosition != previousItem) expandableListView.collapseGroup(previousItem);

                previousItem = groupPosition;
            }
        });
        expandableListView.addHeaderView(listHeaderView);

        // Group and child clicks both go through handleMenuClick, so a running test is cancelled
        // before navigating.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                hpa.handleMenuClick((MenuModel) hpa.navigationListAdapter.getGroup(groupPosition));

                // Returning false lets the list still do its default expand and collapse after the
                // click is handled.
                return false;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                hpa.handleMenuClick((MenuModel) hpa.navigationListAdapter.getChild(groupPosition, childPosition));

                return false;
            }
        });
    }

    /**
     * Also rerun by onProfileModified, so both the name and the org logo update after a profile
     * change.
     */
    private void setHeaderFooter() {
        UserDetails details = LearningUtil.getUser(this).getUserDetails();
        String userName=details.getDisplayName();
        // Falls back to "first last" when no display name is set, e.g. "Asha" and "Rao" give "Asha
        // Rao".
        if(LearningUtil.isEmpty(userName))
            userName =  details.getFirstName() +" "+details.getLastName();
        userHeader.setText(userName);
        // The logo path uses the org id, e.g. org 14 gives "/static/images/logos/14.jpg", made
        // absolute by getImageUrl. A failed load hides the icon and a successful one shows it.
        // Returning false lets Glide handle the result as it would anyway.
        Glide.with(getApplicationContext()).load(LearningUtil.getImageUrl(this, "/static/images/logos/" + details.getOrgId()+".jpg")).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                LearningUtil.hideViews(orgIcon);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                LearningUtil.showViews(orgIcon);
                return false;
            }
        }).into(orgIcon);
    }

    /**
     * Shows a locally saved picture if one exists. With none saved, the current image and the flag
     * are left as they were.
     */
    private void setProfilePic() {
        // The picture is sampled to 200x200 pixels and then drawn as a rounded image at the same
        // size.
        Bitmap profilePic = BitmapUtils.getSampledProfileBitmap(this, 200, 200);

        if(profilePic != null) {
            isProfilePhotoExists = true;
            LearningUtil.convertToRoundImage(this, profilePicImage, profilePic, 200, 200);
        }
    }

    /**
     * A running test on top is cancelled first, and the chosen menu id travels in the CANCEL_UT
     * broadcast. Otherwise the menu item is processed at once.
     */
    private void handleMenuClick(MenuModel menu) {
        int menuId = menu.getMenuId();
        UserTestFragment testFrag = getIfUserTestFragment();

        // A test that is already cancelled no longer blocks navigation.
        if(testFrag != null && !testFrag.isCancelled()) {
            cancelTest(testFrag, menuId);
        } else
            processMenuItem(menu);
    }

    /**
     * Swaps the main content to the screen for the menu id and closes the drawer. Disabled entries
     * only show a toast.
     */
    public void processMenuItem(MenuModel modelMenu) {
        // When a screen model is known, the toast names its end time. Example: an end time of
        // 14:30 formats as "02:30 PM" with "hh:mm aaa". Without a screen model a plain "disabled"
        // message is shown.
        if(!modelMenu.isEnabled()) {
            String endTime = null;
            if(currentScreen != null) {
                endTime = new SimpleDateFormat("hh:mm aaa").format(currentScreen.getEndTime());
            }
            if(endTime == null) {
                LearningUtil.showToast(getApplicationContext(), getString(R.string.menu_disabled_text));
            } else {
                LearningUtil.showToast(getApplicationContext(), getString(R.string.menu_disabled_timer_text, endTime));
            }

            // The drawer is closed on this path as well, so the toast is not hidden behind it.
            drawerLayout.closeDrawers();
            return;
        }

        // Ids match those in createMenuObjects. Id 3 (my tests) and 100 (subject child) are
        // handled for models built elsewhere, and unknown ids do nothing.
        switch (modelMenu.getMenuId()) {
            case 1:
                replaceFragment(new StudentDashboardFragment(), Tag.StudentDashboard);
                drawerLayout.closeDrawers();
                break;
            case 12:
                replaceFragment(new AssessmentDashboardFragment(), Tag.AssessmentDashboard);
                drawerLayout.closeDrawers();

                break;
            case 2:
                TestListFragment unsolvedTestListFragment = new TestListFragment();
                unsolvedTestListFragment.setTestListType(TestListType.UNSOLVED);
                replaceFragment(unsolvedTestListFragment, Tag.TestList);
                drawerLayout.closeDrawers();
                break;
            case 3:
                TestListFragment myTestListFragment = new TestListFragment();
                myTestListFragment.setTestListType(TestListType.MYTESTS);
                replaceFragment(myTestListFragment, Tag.MyTestList);
                drawerLayout.closeDrawers();
                break;
            case 6:
                replaceFragment(new AssignmentListFragment(), Tag.AssignmentList);
                drawerLayout.closeDrawers();
                break;
            case 37:
                replaceFragment(new MyPALClassesFragment(), Tag.MyPALClassroomClasses);
                drawerLayout.closeDrawers();
                break;
            // Logout starts the logout service and leaves the drawer as it is.
            case 10:
                logout();
                break;

            case 11:
                replaceFragment(new ChapterFragmentGrid(), Tag.ChapterGrid);
                drawerLayout.closeDrawers();
                break;
            case 5:
                SettingsFragment settingsFragment = new SettingsFragment();

               replaceFragment(settingsFragment, Tag.Settings);
               drawerLayout.closeDrawers();
                break;

            case 15:
                HelpFragment hlpFragment = new HelpFragment();
                replaceFragment(hlpFragment, Tag.Help);
                drawerLayout.closeDrawers();
                break;

            // Subject child rows carry the subject id in valueId and its name in name, which the
            // chapter list needs.
            case 100:
                //Clicked on Sub Subject
                ChapterListFragment chapterListFragment = new ChapterListFragment();
                chapterListFragment.setSubjectId(modelMenu.getValueId());
                chapterListFragment.setSubjectName(modelMenu.getName());
                replaceFragment(chapterListFragment, Tag.Subjects);
                drawerLayout.closeDrawers();
                break;

            default:
                break;
        }
    }

    /**
     * Notification channels exist only from Android O, so older versions skip this.
     */
    private void createNotificationChannel() {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_NAME = "My Pal Channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            channel.setDescription("My Pal Learning channel");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Returns the test fragment on screen, or null. With back-stack entries, only a top entry
     * whose name has the Test prefix counts. With an empty stack, the first fragment in the
     * manager's list counts if it is a UserTestFragment.
     */
    private UserTestFragment getIfUserTestFragment() {
        FragmentManager fm = getSupportFragmentManager();
        int tc = fm.getBackStackEntryCount();

        // Only the top entry is checked; a test lower in the stack is not returned.
        if(tc>0) {
            String fName = fm.getBackStackEntryAt(tc - 1).getName();

            if (fName.startsWith(LearningUtil.getTagPrefix(Tag.Test))) {
                UserTestFragment fragment = (UserTestFragment) fm.findFragmentByTag(fName);
                return fragment;
            }
        } else {
            // Covers a test added without a back-stack entry, which the name check above cannot
            // see.
            if(fm.getFragments().size() > 0) {
                Fragment fragment = fm.getFragments().get(0);

                if(fragment instanceof UserTestFragment) {
                    UserTestFragment testFrag = (UserTestFragment)fragment;
                    return testFrag;
                }
            }
        }

        return null;
    }

    /**
     * The callback runs after the fragment has finished cancelling. Only then is CANCEL_UT
     * broadcast, carrying the menu id the user picked, so navigation waits for the cancel.
     */
    private void cancelTest(UserTestFragment fragment, final int menuId) {
        fragment.cancelTest(new ResponseCallback() {
                                @Override
                                public void processResponse(Context ctx, Bundle bun) {
                                    // The broadcast carries only the menu id under "menuId".
                                    Intent intent = new Intent();
                                    intent.setAction("CANCEL_UT");
                                    intent.putExtra("menuId", menuId);

                                    LearningUtil.sendBroadcast(ctx, intent);
                                }
                            }
        );
    }

    // Loads the current screen for the user, then fetches the running test
    private void loadFragment() {
        // An empty or "null" body, or a failed request, falls back to getRunningTest(null), which
        // uses the launching intent's notification payload. A real screen model locks the drawer
        // as needed and is passed on with nav_scr set. All UI work is posted to the main thread.
        final HomePageActivity hpa = this;

        new Get()
                .with(this)
                .withHttpClient(LearningHttpClient.getAssessmentHttpClient())
                .withAuthHeader()
                .url("/screen/loading")
                .onSuccess((statusCode, headers, response) -> {
                    String res = new String(response);

                    // TextUtils covers the empty body; LearningUtil.isNull covers a body the
                    // server uses to mean no screen.
                    if(TextUtils.isEmpty(res) || LearningUtil.isNull(res)) {
                        hpa.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getRunningTest(null);
                            }
                        });
                    } else {
                        // Parsed on the main thread because disableLeftNavigationMenus touches
                        // views.
                        hpa.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Type type = new TypeToken<ScreenModel>(){}.getType();
                                ScreenModel screenModel = JsonUtils.fromJson(res, type);
                                //Controll Menu items
                                hpa.disableLeftNavigationMenus(screenModel);

                                currentScreen = screenModel;
                                // The screen's preference becomes the target, and the raw JSON
                                // becomes the data, for the running-test callback. The
                                // notification-activity flag is always false on this path.
                                Bundle b = getExtraParamsForRunningTest(screenModel.getPreference(), res, false);
                                // Marks the bundle as coming from the server's screen choice
                                // rather than from a notification.
                                b.putBoolean("nav_scr", true);

                                hpa.getRunningTest(b);
                            }
                        });
                    }
                })
                .onFailure((statusCode, headers, response, error) -> hpa.runOnUiThread(new Runnable() {
                    // A failed screen request is treated like "no screen", so a running test can
                    // still be picked up.
                    @Override
                    public void run() {
                        getRunningTest(null);
                    }
                }))
                .call();
    }

    /**
     * The bundle, when given, becomes the callback's extras. Otherwise extras come from the
     * launching intent's notification payload, if it has a target. The result is delivered as
     * GET_RUNNING_TEST, which the home receiver handles.
     */
    private void getRunningTest(Bundle b) {
        UserTestClient testClient = new UserTestClient(getApplicationContext());

        UserTestCallback callback = new UserTestCallback(getApplicationContext(), CallbackAction.GET_RUNNING_TEST);

        // A server screen bundle takes priority: the launching intent's payload is then neither
        // applied nor shown as a popup.
        if(b != null) {
            callback.setExtraParams(b);
        } else {
            // Reads getIntent(), the intent that created the activity; later notification taps
            // arrive through onNewIntent instead.
            NotificationPayload payload = (NotificationPayload) getIntent().getSerializableExtra("payload");

            if (payload != null && payload.getTarget() != null) {

                Bundle extraParams = getExtraParamsForRunningTest(payload.getTarget(), payload.getData(), payload.getNotiActUpdateReq());

                callback.setExtraParams(extraParams);
            }

            //Show popup message, with or without a target
            if (payload != null && payload.getShowPopup()) {
                // Shown whether or not the payload has a target, same as in onNewIntent.
                LearningUtil.showMessageDialog(this, payload.getMsg());
            }
        }

        // Sent in both cases, so the running-test check always happens once per loadFragment.
        testClient.getRunningTest(callback);

    }

    /**
     * Key names must match what the running-test callback reads: "target", "data" and
     * "notiActUpdReq".
     */
    private Bundle getExtraParamsForRunningTest(String target, String data, boolean notiActReq) {
        Bundle extraParams = new Bundle();
        extraParams.putString("target", target);
        extraParams.putString("data", data);
        extraParams.putBoolean("notiActUpdReq", notiActReq);

        return extraParams;
    }

    /**
     * Starts a new user test for the given test id; onEventTestActivityResult calls it only when a
     * testId extra is present.
     */
    private void navigateToTest(int testId) {
        TestRequest testRequest = new TestRequest();
        testRequest.setTestId(testId);
        LearningUtil.createUserTest(this, testRequest);
    }

    /**
     * Offers camera or gallery; each option starts capture and dismisses the dialog.
     */
    private void showMediaCaptureDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = inflater.inflate(R.layout.fragment_profilepic, null);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        TextView cameraId = dialogView.findViewById(R.id.cameraId);

        final HomePageActivity hpa = this;

        cameraId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hpa.selectProfilePic(MediaCapture.MEDIA_SOURCE.CAMERA);
                alertDialog.dismiss();
            }
        });

        TextView galleryId = dialogView.findViewById(R.id.galleryId);

        galleryId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hpa.selectProfilePic(MediaCapture.MEDIA_SOURCE.GALLERY);
                alertDialog.dismiss();
            }
        });

        // The remove option is shown only when a local picture exists; otherwise its card is
        // hidden.
        if(isProfilePhotoExists) {
            View removePhoto = dialogView.findViewById(R.id.removeMediaCardId);
            removePhoto.setVisibility(View.VISIBLE);

            TextView removeMediaId = (TextView)dialogView.findViewById(R.id.removeMediaId);
            removeMediaId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hpa.removeProfilePic();
                    alertDialog.dismiss();
                }
            });
        } else {
            View removePhoto = dialogView.findViewById(R.id.removeMediaCardId);
            removePhoto.setVisibility(View.GONE);
        }


        alertDialog.show();
    }

    /**
     * The source is set before capture. capturePhoto gets this activity, so the result returns to
     * onActivityResult.
     */
    private void selectProfilePic(MediaCapture.MEDIA_SOURCE source) {
        mediaCapture.setSource(source);
        mediaCapture.capturePhoto(this);
    }

    /**
     * A null bitmap, e.g. from a failed decode, changes nothing.
     */
    private void updateProfilePic(Bitmap photo) {
        if(photo != null) {
            User user = LearningUtil.getUser(this);
            String userName = user.getName();
            // The bitmap is saved under the user's name, and the same name is stored as "prof_pic"
            // to mark that a local picture exists.
            BitmapUtils.saveProfilePic(this, photo, user.getName());
            LearningUtil.storePreference(this, "com.learning.calsara.UserPrefrences", "prof_pic", userName);

            setProfilePic();
        }
    }

    /**
     * Clears the local picture, its preference and, through a DELETE task with no URI, the server
     * copy.
     */
    private void removeProfilePic() {
        profilePicImage.setImageDrawable(getResources().getDrawable(R.drawable.n_avatar));
        // The default avatar is set first, so the header changes even before the server replies.
        BitmapUtils.removeProfileBitmap(this);
        LearningUtil.removePreference(this, "com.learning.calsara.UserPrefrences", "prof_pic");

        //Remote call to delete on server
        new UploadOrDeleteImageTask(this, "/learning/api/usercontent/profilePic", null,
                CallbackFactory.getCallback(this, CallbackAction.UPDATE_PROFILE_PIC),
                UploadOrDeleteImageTask.ACTION.DELETE).execute();


        // Cleared last, so the next dialog hides the remove option.
        isProfilePhotoExists = false;
    }

    /**
     * Skipped entirely when rewards are off, leaving the label at its last value.
     */
    private void fetchMyPalCashPoints() {
        if(LearningUtil.isRewardsEnabled()) {
            BaseCallback callback = CallbackFactory.getCallback(this, CallbackAction.TOTAL_REWARDS_OF_USER);
            RewardsNProductCatalogClient catalogClient = new RewardsNProductCatalogClient(this);
            catalogClient.getTotalUserRewards(callback);
        }
    }

    /**
     * Sets the label and the stored total together, so getMyPalCashPoints always matches what is
     * shown.
     */
    public void setMyPalCashPointsTV(final int myPalCash) {
        myPalCashPointsTV.setText(String.valueOf(myPalCash));

        myPalCashPoints = myPalCash;
    }

    public int getMyPalCashPoints() {
        return myPalCashPoints;
    }

    /**
     * Relative to the local total. Example: 120 shown, add 30 gives 150.
     */
    public void addMyPalCashPoints(int points) {
        setMyPalCashPointsTV(myPalCashPoints+points);
    }

    /**
     * Example: 150 shown, subtract 40 gives 110; no lower bound is applied, so the total can go
     * below zero.
     */
    public void substractMyPalCashPoints(int points) {
        setMyPalCashPointsTV(myPalCashPoints-points);
    }

    /**
     * Rebuilds the drawer header, the name and the org logo, after the profile screen reports a
     * change.
     */
    @Override
    public void onProfileModified() {
        setHeaderFooter();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Forwards the saved state to the top fragment's onViewStateRestored after the framework
     * restores the activity.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Fragment frag = LearningUtil.getTopFragment(getSupportFragmentManager());

        if(frag != null)
            frag.onViewStateRestored(savedInstanceState);
    }

    /**
     * Shows a snackbar that stays until dismissed once the flexible download is done. Its restart
     * action calls completeUpdate, which installs the update and restarts the app.
     */
    @Override
    public void onInAppUpdateStatus(InAppUpdateStatus status) {
        //Check whether the update is downloaded and ready to install
        if (status.isDownloaded()) {
            Snackbar bar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), getString(R.string.app_update_downloaded_text), Snackbar.LENGTH_INDEFINITE);
            bar.setAction(getString(R.string.restart_text), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Complete the update
                    inAppUpdateManager.completeUpdate();
                }
            });
            bar.show();
        }
    }

    /**
     * Update errors are ignored; the app keeps running on the installed version.
     */
    @Override
    public void onInAppUpdateError(int code, Throwable error) {


    }


    /**
     * Messages come through the Handler the broadcast receiver holds. Only what == 1 is handled,
     * and it must carry an Intent whose "data" extra is screen-model JSON.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Returning false at the end also lets the Handler's own handleMessage run, which does
        // nothing by default.
        if (msg.what == 1) {
            final HomePageActivity hpa = this;

            hpa.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The same intent supplies the screen JSON and is passed whole to
                    // TargetFragmentFactory to choose the target fragment.
                    Intent intent = (Intent) msg.obj;
                    Type type = new TypeToken<ScreenModel>() {
                    }.getType();
                    ScreenModel screenModel = JsonUtils.fromJson(intent.getStringExtra("data"), type);

                    hpa.disableLeftNavigationMenus(screenModel);

                    currentScreen = screenModel;

                    // A null target still leaves the menus locked and currentScreen updated; only
                    // navigation is skipped.
                    BaseFragment targetFragment = TargetFragmentFactory.getTargetFragment(getApplicationContext(), intent);

                    //Navigate to target screen
                    if (targetFragment != null) {
                        targetFragment.setTargetScreen(screenModel);
                        FragmentManager fm = getSupportFragmentManager();

                        try {
                            // A null name with POP_BACK_STACK_INCLUSIVE clears the whole back
                            // stack, so the target screen replaces everything. Exceptions from
                            // popping are ignored.
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }catch (Exception e) { }

                        // The replace is posted 500 ms later rather than run at once, so it is
                        // queued behind the asynchronous pops.
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LearningUtil.replaceFragment(hpa, R.id.main_content, targetFragment, targetFragment.getFragmentTag());
                            }
                        }, 500);


                    }
                }
            });
        }

        return false;
    }

    /**
     * Relaunches MainActivity in a fresh task with the throwable under "_exp", then ends the
     * process.
     */
    private void doRestart(Throwable extra) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Throwable is Serializable, so it can ride in the intent extras.
        intent.putExtra("_exp", extra);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, so
        // the newest throwable is the one delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 123456, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
        }
        // Exits right after sending, so the launch happens in a new process.
        System.exit(0);
    }

    /**
     * Shown only for accounts with an expiry date. The date is formatted as day, short month and
     * four-digit year, and the drawer row is made visible.
     */
    private void initializeUserValidUpto() {
        User user = LearningUtil.getUser(this);

        if(user.getValidUpTo() != null) {
            validUpToLayout = findViewById(R.id.validUpToLayout);
            userValidUptoTV = findViewById(R.id.myUserValidUptoDate);

            // The pattern uses the default locale for the month name.
            DateFormat format = new SimpleDateFormat("d MMM yyyy");

            String date = format.format(user.getValidUpTo());

            userValidUptoTV.setText(date);

            validUpToLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only B2C users get the renew link; everyone else keeps it hidden.
     */
    private void initializeRenewLink() {
        UserDetails userDetails = LearningUtil.getUser(this).getUserDetails();

        // Tapping the link shows the renew message dialog.
        if(userDetails.isB2c()) {
            TextView renewAccountLink = (TextView)findViewById(R.id.renewAccount);

            LearningUtil.showViews(renewAccountLink);

            renewAccountLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LearningUtil.showRenewMessage(v.getContext());
                }
            });
        }


    }

    /**
     * Warns when the account is close to expiring. Any day difference below 10, including zero or
     * negative values, shows the alert with that number.
     */
    private void checkUserValidity() {
        User user = LearningUtil.getUser(this);

        if(user.getValidUpTo() != null) {
            // The expiry date is passed first and the current time second.
            int diff = LearningUtil.diffBetweenInDays(user.getValidUpTo(), Calendar.getInstance().getTime());

            if(diff < 10) {
                LearningUtil.showMessageDialog(this, getString(R.string.account_expiry_alert_msg, diff));
            }
        }
    }

    /**
     * Waits 2000 ms after setup before asking for feedback, so the prompt does not stack on the
     * first screen's dialogs.
     */
    private void showFeedback() {
        final HomePageActivity hpa = this;
        Handler h = new Handler();

        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                FeedbackManager feedbackMgr = FeedbackManager.getFeedbackManager();
                feedbackMgr.showAskPalFeedback1(hpa);
            }
        }, 2000);
    }

    /**
     * Logs a home-page visit unless the launching intent carries "isrestart" set to true.
     */
    private void logActivity() {
        // Missing extra defaults to false, so a normal launch is logged.
        boolean isRestart = getIntent().getBooleanExtra("isrestart", false);
        if(!isRestart) {
            UserActivityLogger.log(this, Action.HOME_PAGE, null, null);
        }
    }
    /**
     * Marks the tour as seen for this user id and shows a confirmation toast.
     */
    final void storeInPreference(int memid){
        Toast.makeText(this,getString(R.string.app_intro_complete),Toast.LENGTH_SHORT).show();
        // The key includes the id, e.g. user 42 gives "IS_APP_INTRO_VIEWED_V42", so each user on
        // the device gets their own flag.
        LearningUtil.storePreference(this, "com.learning.calsara.UserPrefrences", "IS_APP_INTRO_VIEWED_V"+memid, true);


    }

    /**
     * Creates a fresh helper each call, dropping any targets added to an earlier one.
     */
    public void initializeAppIntro() {
        appIntro = new AppIntro(this);
    }

    /**
     * Lets fragments add their own targets to the same tour helper.
     */
    public AppIntro getAppIntro( ) {

        return appIntro;
    }

    /**
     * The toolbar's navigation icon is tour step id 1, which onSequenceStep checks to open the
     * drawer.
     */
    private TapTarget toolBarTarget() {
        return TapTarget.forToolbarNavigationIcon(toolbar,
                getString(R.string.app_intro_new_update),
                getString(R.string.app_intro_new_update_desc))
                .targetCircleColor(R.color.colorAccent)              // Specify a color for the target circle
                .id(1)
                .titleTextColor(R.color.white)                       // Specify the color of the title text
                .titleTextSize(25)                                  // Specify the size (in sp) of the title text
                .descriptionTextSize(15)                            // Specify the size (in sp) of the description text
                .descriptionTextColor(R.color.white)                 // Specify the color of the description text
                .drawShadow(true)                                    // Whether to draw a drop shadow or not
                .cancelable(false)                                   // Whether tapping outside the outer circle dismisses the view
                .tintTarget(true)                                    // Whether to tint the target view's color
                .transparentTarget(true)
                .outerCircleColor(R.color.blueColor);                // Specify a color for the outer circle

    }


}
