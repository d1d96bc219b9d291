package com.calsara.learning.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.calsara.learning.R;
import com.calsara.learning.activities.MainActivity;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.util.Config;
import com.loopj.android.http.AsyncHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import learningserver.LearningServer;

/**
 * The app's Android host here, on Robolectric: starts the stand-in server, launches MainActivity as
 * the launcher would, and does what Android would do with what the app starts (the next activity,
 * a started service), idling the main looper until the server's replies have been handled.
 */
public final class Host {
    public static LearningServer server;
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    private Host() {
    }

    public static void startServer() throws IOException {
        server = new LearningServer(URI.create(Config.getProperty("learning.server.url")).getPort());
        server.start();
        stack.clear();
    }

    public static void stopServer() {
        server.stop();
    }

    /** Starts the app from the launcher and returns the activity showing once it has settled. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), MainActivity.class.getName());
        open(intent);
        return settle();
    }

    /** Launches the app and signs in on its login screen as a person would; returns the screen then showing. */
    public static Activity signIn(String userName, String password) {
        return signIn(launch(), userName, password);
    }

    /** Signs in on this login screen as a person would; returns the screen then showing. */
    public static Activity signIn(Activity login, String userName, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(userName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return settle();
    }

    /**
     * Runs the main looper, the activities and services the app starts and the app's requests until the app has
     * no work in hand (its main looper, the server, its HTTP clients and background tasks) and nothing has
     * happened for a moment.
     */
    public static Activity settle() {
        ShadowApplication shadowApp = shadowOf(app());
        long deadline = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < deadline) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || server.busy.get() > 0 || appWorking();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowApp.getNextStartedActivity()) != null) {
                open(next);
                busy = true;
            }
            while ((next = shadowApp.getNextStartedService()) != null) {
                startService(next);
                busy = true;
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (System.currentTimeMillis() >= deadline) {
            System.out.println("[host] the app was still working after 30 s");
        }
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).destroy();
            }
        }
        return top();
    }

    /**
     * Whether the app still works off the main thread: a request on one of its HTTP clients (not yet sent, or its
     * reply not yet handed to the main looper), which the server's count misses on a loaded machine, or a
     * background task (AsyncTask) whose result is still to come.
     */
    private static boolean appWorking() {
        List<java.util.concurrent.Executor> pools = new ArrayList<>();
        pools.add(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        try {
            java.lang.reflect.Field client = LearningHttpClient.class.getDeclaredField("httpClient");
            client.setAccessible(true);
            for (java.lang.reflect.Field f : LearningHttpClient.class.getDeclaredFields()) {
                if (f.getType() == LearningHttpClient.class && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    pools.add(((AsyncHttpClient) client.get(f.get(null))).getThreadPool());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (java.util.concurrent.Executor pool : pools) {
            if (pool instanceof ThreadPoolExecutor
                    && (((ThreadPoolExecutor) pool).getActiveCount() > 0 || !((ThreadPoolExecutor) pool).getQueue().isEmpty())) {
                return true;
            }
        }
        return false;
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private static void open(Intent intent) {
        if (intent.getComponent() == null) {
            System.out.println("[host] not handled here: " + intent);
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityInfo info = app().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
            }
            for (int i = 0; i < stack.size(); i++) {
                boolean clearTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                        || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
                if (clearTop && stack.get(i).get().getClass() == type) {
                    // Android hands the intent to the instance found only when it is single-top or single-task;
                    // an activity of the standard launch mode is finished with those above it and made anew.
                    boolean reuse = info.launchMode != ActivityInfo.LAUNCH_MULTIPLE
                            || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
                    while (stack.size() > (reuse ? i + 1 : i)) {
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                    }
                    if (reuse) {
                        stack.get(i).newIntent(intent).resume();
                    } else {
                        stack.add(Robolectric.buildActivity(type, intent).setup());
                    }
                    return;
                }
            }
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> current = stack.get(stack.size() - 1);
                current.pause().stop();
                if (current.get().isFinishing()) {
                    stack.remove(stack.size() - 1).destroy();
                }
            }
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ReflectiveOperationException | android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Cannot start " + intent, e);
        }
    }

    private static void startService(Intent intent) {
        try {
            Class<? extends android.app.Service> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Cannot start " + intent, e);
        }
    }

    /** The activity, its visible fragments and the texts a person sees on the screen. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("Activity: ").append(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            sb.append("\nFragments:");
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    sb.append(' ').append(f.getClass().getSimpleName());
                }
            }
        }
        sb.append("\nTexts:");
        for (String text : texts(activity.getWindow().getDecorView())) {
            sb.append("\n  ").append(text);
        }
        return sb.toString();
    }

    /** Visible texts, in screen order; an empty field shows its hint in brackets. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0) {
                texts.add(tv.getText().toString());
            } else if (tv instanceof EditText && tv.getHint() != null) {
                texts.add("[" + tv.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A plain call to the stand-in server, as another device or a past session of the app would make. */
    public static String call(String method, String path, String token, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(Config.getProperty("learning.server.url") + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // ---- background work, scheduled jobs and crashes

    private static ThreadPoolExecutor workExecutor;
    private static boolean withWork;

    /**
     * The tests of background work run WorkManager in their processes. Other tests leave it out, so
     * that the app's workers don't run beside them.
     */
    public static void withWork() throws ReflectiveOperationException {
        withWork = true;
        newProcess();
    }

    /**
     * On Android each test here is a fresh install, so a fresh process: its static fields start
     * anew and WorkManager is made by the initializer provider the manifest declares. Robolectric
     * keeps the app's statics from test to test and creates no providers, so the host clears the
     * per-process state the background jobs rest on and makes WorkManager as its initializer would
     * (WorkManager's own executors; the host only watches them to know when the work is done).
     * The activities of an earlier process of the test are gone, and so are the receivers that the
     * local broadcast manager held for them.
     */
    public static void newProcess() throws ReflectiveOperationException {
        closeApp();
        setStatic("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance", null);
        com.calsara.learning.util.Settings.getInstance().init(app());
        Thread.setDefaultUncaughtExceptionHandler(null);
        guardProcessExit();
        setStatic("com.calsara.learning.activities.HomePageActivity", "WORKER_CALLED", false);
        setStatic("com.calsara.learning.util.Menus", "menuMap", null);
        setStatic("com.calsara.learning.scheduler.LearningJobScheduler", "scheduled", false);
        setStatic("com.calsara.learning.scheduler.LearningJobScheduler", "jobModels", null);
        java.lang.reflect.Field db = com.calsara.learning.db.LearningDatabaseConnector.class.getDeclaredField("databaseConnector");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((com.calsara.learning.db.LearningDatabaseConnector) db.get(null)).close();
            db.set(null, null);
        }
        if (workExecutor != null) {
            workExecutor.shutdown();
        }
        if (!withWork) {
            return;
        }
        workExecutor = new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        androidx.work.Configuration config = new androidx.work.Configuration.Builder()
                .setExecutor(workExecutor).setTaskExecutor(workExecutor).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app(), config, new WorkManagerTaskExecutor(workExecutor)));
    }

    /** The process ends with the test: its WorkManager goes with it. */
    public static void endProcess() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        WorkManagerImpl.setDelegate(null);
        if (workExecutor != null) {
            workExecutor.shutdown();
        }
        withWork = false;
    }

    private static void setStatic(String type, String field, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = Class.forName(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Settles the app and the work WorkManager runs for it until both are quiet. */
    public static Activity settleWork() {
        Activity top;
        do {
            top = settle();
        } while (workExecutor.getActiveCount() > 0 || !workExecutor.getQueue().isEmpty());
        return top;
    }

    /**
     * Runs every job the app has scheduled with JobScheduler once, as Android does when a job is
     * due and its constraints hold (the host is online): it starts the job's service and calls
     * onStartJob with the job's parameters. Returns the screen then showing.
     */
    public static Activity runScheduledJobs() throws ReflectiveOperationException {
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : new ArrayList<>(scheduler.getAllPendingJobs())) {
            Class<? extends JobService> type = Class.forName(job.getService().getClassName()).asSubclass(JobService.class);
            JobService service = Robolectric.buildService(type).create().get();
            service.onStartJob(jobParameters(job));
            if (!job.isPeriodic()) {
                scheduler.cancel(job.getId());
            }
        }
        return settleWork();
    }

    /** JobParameters as the system hands them to a job: its id and extras (hidden constructor). */
    private static JobParameters jobParameters(JobInfo job) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<?> widest = null;
        for (java.lang.reflect.Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) widest = c;
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = idSet ? 0 : job.getId();
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == long.class) {
                args[i] = 0L;
            } else if (types[i] == android.os.PersistableBundle.class) {
                args[i] = job.getExtras();
            } else if (types[i] == android.os.Bundle.class) {
                args[i] = job.getTransientExtras();
            }
        }
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }

    /** Thrown in place of ending the JVM when the app ends its process. */
    private static class ProcessExit extends SecurityException {
    }

    /**
     * The app ends its process with System.exit after a crash (HomePageActivity.doRestart); here
     * that would end the JVM, so the host turns it into an exception thrown where the app called it.
     * What the app started before it died (a clear-task start of MainActivity) is opened by settle().
     */
    @SuppressWarnings("removal")
    private static void guardProcessExit() {
        if (System.getSecurityManager() != null) {
            return;
        }
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement frame : new Throwable().getStackTrace()) {
                    if (frame.getClassName().startsWith("com.calsara.learning.")
                            && !frame.getClassName().startsWith(Host.class.getPackage().getName())) {
                        System.out.println("[host] the app ended its process");
                        throw new ProcessExit();
                    }
                }
            }
        });
    }

    /**
     * Runs code on the main thread as Android does: what it throws goes to the thread's
     * uncaught-exception handler, which may end the app's process. Android then starts what the
     * app asked for before it died: the host opens it and returns the screen showing.
     */
    public static Activity crashOnMainThread(Runnable code) {
        new android.os.Handler(Looper.getMainLooper()).post(code);
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException crash) {
            try {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), crash);
            } catch (ProcessExit exit) {
                // the process is gone; its activities go with the clear-task start it asked for
            }
        }
        return settle();
    }

    /** Texts of the dialog showing last (a message, an error, a banner), or none. */
    public static List<String> dialogTexts() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? new ArrayList<>() : texts(d.getWindow().getDecorView());
    }

    /** Taps the home screen's drawer row with this name, as a person would after opening the drawer. */
    public static Activity openFromDrawer(Activity home, String name) {
        android.widget.ExpandableListView list = home.findViewById(R.id.expandableListView);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (((com.calsara.learning.model.MenuModel) adapter.getGroup(g)).getName().equals(name)) {
                View row = adapter.getGroupView(g, false, null, list);
                list.performItemClick(row, list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(g)), adapter.getGroupId(g));
                return settle();
            }
        }
        throw new IllegalArgumentException("No drawer row " + name);
    }

    /**
     * Lets this much time pass on the device (delayed work such as a tour or a pop-up), then settles.
     * Android draws a frame every 16 ms, which moves scrolling animations on (a drawer sliding open);
     * Robolectric draws none, so the host draws the top window at each frame.
     */
    public static Activity later(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            View decor = top().getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
        }
        return settle();
    }

    /** Recreates the activity on top, as turning the device does; returns the screen then showing. */
    public static Activity rotate() {
        stack.get(stack.size() - 1).recreate();
        return settle();
    }

    /** A plain call with a JSON body and no session, as the app's sign-up screens on another phone would make. */
    public static String callJson(String method, String path, String json) throws IOException {
        return callJson(method, path, null, json);
    }

    // ---- push messages and notifications (fully qualified names keep the imports above as they were)

    /**
     * Has the server push a data message to this device (POST /notification/push with the device's Firebase
     * token and the given form) and delivers it; returns the screen showing after.
     */
    public static Activity push(String form) throws IOException {
        String token = com.google.firebase.iid.FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        String reply = call("POST", "/notification/push", null, "token=" + token + "&" + form);
        java.util.Map<String, String> data = new com.google.gson.Gson().fromJson(reply,
                new com.google.gson.reflect.TypeToken<java.util.Map<String, String>>() { }.getType());
        if (!data.containsKey("act")) {
            throw new IllegalStateException("The server sent no push: " + reply);
        }
        return deliver(data);
    }

    /**
     * Hands a data message to the service the manifest declares for com.google.firebase.MESSAGING_EVENT, as
     * Android does. Firebase calls it on a worker thread; here it is the test (main looper) thread.
     */
    public static Activity deliver(java.util.Map<String, String> data) {
        messagingService(service -> service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data)));
        return settle();
    }

    /** Firebase gives the device a new push token: the stand-in keeps it (its preference) and the service hears of it. */
    public static Activity renewPushToken() {
        String token = java.util.UUID.randomUUID().toString();
        app().getSharedPreferences("firebase_instance_id", 0).edit().putString("token", token).commit();
        messagingService(service -> service.onNewToken(token));
        return settle();
    }

    private static void messagingService(java.util.function.Consumer<com.google.firebase.messaging.FirebaseMessagingService> call) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        try {
            Class<? extends com.google.firebase.messaging.FirebaseMessagingService> type = Class.forName(
                    app().getPackageManager().resolveService(event, 0).serviceInfo.name)
                    .asSubclass(com.google.firebase.messaging.FirebaseMessagingService.class);
            org.robolectric.android.controller.ServiceController<? extends com.google.firebase.messaging.FirebaseMessagingService>
                    service = Robolectric.buildService(type, event).create();
            call.accept(service.get());
            service.destroy();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No messaging service", e);
        }
    }

    /** Taps the notification posted last, as a person would: its intent is sent and an auto-cancel one goes away. */
    public static Activity tapNotification() throws android.app.PendingIntent.CanceledException {
        android.app.NotificationManager manager = app().getSystemService(android.app.NotificationManager.class);
        android.service.notification.StatusBarNotification[] shown = manager.getActiveNotifications();
        android.app.Notification last = shown[shown.length - 1].getNotification();
        last.contentIntent.send();
        if ((last.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
            manager.cancel(shown[shown.length - 1].getTag(), shown[shown.length - 1].getId());
        }
        return settle();
    }

    /** Closes every screen of the app, as when the user swipes it away. */
    public static void closeApp() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> screen = stack.remove(stack.size() - 1);
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                System.out.println("[host] on closing " + screen.get() + ": " + e);
            }
        }
    }

    // ---- tapping what a screen shows, and finding its fragments

    static {
        // Android tells a spinner's listener of a new selection after the spinner's next layout, with the
        // selected row's view; Robolectric by default tells it at once and with no view (the app casts it).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** Taps the shown text (or the nearest clickable view holding it) in the activity or its dialogs. */
    public static Activity tap(Activity activity, String text) {
        return tap(find(activity, text));
    }

    /** Taps the text shown inside this view (say, one fragment's layout). */
    public static Activity tap(View scope, String text) {
        TextView found = find(scope, text);
        if (found == null) {
            throw new AssertionError("No shown text " + text);
        }
        return tap(found);
    }

    private static Activity tap(View v) {
        while (v != null && !v.isClickable()) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return settle();
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("Nothing clickable holds the view");
        }
        v.performClick();
        return settle();
    }

    /** The shown view with this text, in a window on top of the activity (a dialog) or in the activity. */
    public static TextView find(Activity activity, String text) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            roots.add(0, windows.getRootView(name));
        }
        for (View root : roots) {
            TextView found = find(root, text);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("No shown text " + text);
    }

    private static TextView find(View view, String text) {
        return (TextView) withText(view, text);
    }

    /** The fragment of this type on the screen (a shown one first), looked for through the activity's fragments and their children. */
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        T shown = fragment(fragments, type, true);
        return shown != null ? shown : fragment(fragments, type, false);
    }

    private static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type, boolean shownOnly) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && (f.isVisible() || !shownOnly)) {
                return type.cast(f);
            }
            T child = f.isAdded() ? fragment(f.getChildFragmentManager().getFragments(), type, shownOnly) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Answers the app's pending image pick (the gallery) with this file, as a person picking it would. */
    public static Activity pick(Activity activity, File image) {
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        if (pick == null || !Intent.ACTION_PICK.equals(pick.intent.getAction())) {
            throw new IllegalStateException("The app asked for no image: " + (pick == null ? null : pick.intent));
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(image)));
        return settle();
    }

    /** Picks the item with this title from the popup menu showing last. */
    public static Activity pickPopupItem(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (title.contentEquals(item.getTitle())) {
                popup.getMenu().performIdentifierAction(item.getItemId(), 0);
                return settle();
            }
        }
        throw new AssertionError("No popup item " + title);
    }

    /** Presses a button (e.g. DialogInterface.BUTTON_POSITIVE) of the dialog showing last. */
    public static Activity answerDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        return settle();
    }

    /**
     * Does in a web view what its page's script does when the user taps there: calls the method of the
     * object the page reaches as window[name] (Robolectric runs no script). Returns the screen then showing.
     */
    public static Activity callPage(View webView, String name, String method, Object... args) throws Exception {
        Object target = shadowOf((android.webkit.WebView) webView).getJavascriptInterface(name);
        for (java.lang.reflect.Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(target, args);
                return settle();
            }
        }
        throw new AssertionError("The page has no " + name + "." + method);
    }

    /** What a web view shows: the HTML it was given last, or the last URL (script) it loaded. */
    public static String page(View webView) {
        org.robolectric.shadows.ShadowWebView shadow = shadowOf((android.webkit.WebView) webView);
        String url = shadow.getLastLoadedUrl();
        return (shadow.getLastLoadDataWithBaseURL() == null ? "" : shadow.getLastLoadDataWithBaseURL().data) + (url == null ? "" : url);
    }

    /** The row of this list showing the given text, scrolled into view (null if no row shows it). */
    public static View listRow(androidx.recyclerview.widget.RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            androidx.recyclerview.widget.RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && texts(row.itemView).contains(text)) {
                return row.itemView;
            }
        }
        return null;
    }

    /** The first shown view whose text is exactly this one, or null. */
    public static View withText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown view with this text (or the row or list item around it that takes taps) on the top screen, and settles. */
    public static Activity tap(String text) {
        return tap(top().getWindow().getDecorView(), text);
    }

    /** The row of a list (RecyclerView) on the top screen that shows this text, scrolled into view. */
    public static View rowOf(String text) {
        View view = withText(top().getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            for (RecyclerView list : lists(top().getWindow().getDecorView(), new ArrayList<>())) {
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                    if (withText(item(list, i), text) != null) {
                        return item(list, i);
                    }
                }
            }
            throw new AssertionError("No row shows \"" + text + "\" on\n" + describe(top()));
        }
        return view;
    }

    /** The row at this position of a list, scrolled into view as a person would. */
    public static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static List<RecyclerView> lists(View view, List<RecyclerView> found) {
        if (view instanceof RecyclerView && view.isShown()) {
            found.add((RecyclerView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Android gives the result of an activity started for a result back to its starter when it finishes:
     * the host's stack only drops finished activities, so this hands the top one's result down and settles.
     */
    public static Activity returnResult() {
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        ActivityController<? extends Activity> starter = stack.get(stack.size() - 1);
        starter.restart();
        shadowOf(starter.get()).receiveResult(done.get().getIntent(), shadowOf(done.get()).getResultCode(),
                shadowOf(done.get()).getResultIntent());
        starter.resume();
        done.pause().stop().destroy();
        return settle();
    }

    /** The message (or error) the latest alert dialog shows, or null when none was shown. */
    public static String dialogMessage() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) {
            return null;
        }
        TextView shown = dialog.findViewById(R.id.msgStr) != null ? dialog.findViewById(R.id.msgStr) : dialog.findViewById(R.id.errStr);
        return shown != null ? shown.getText().toString() : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The rows the stand-in server holds in this table, as JSON: what it stored. */
    public static String stored(String table) throws ReflectiveOperationException {
        return storeCall("list", new Class<?>[]{String.class}, table).toString();
    }

    /** The row with this id in one of the stand-in server's tables, itself: a change to it is a change on the server. */
    public static com.google.gson.JsonObject storedRow(String table, int id) throws ReflectiveOperationException {
        return (com.google.gson.JsonObject) storeCall("byId", new Class<?>[]{String.class, int.class}, table, id);
    }

    private static Object storeCall(String method, Class<?>[] types, Object... args) throws ReflectiveOperationException {
        java.lang.reflect.Field f = LearningServer.class.getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(server);
        java.lang.reflect.Method m = store.getClass().getDeclaredMethod(method, types);
        m.setAccessible(true);
        return m.invoke(store, args);
    }

    /** A call with a JSON body in this user's session (token), as the app on another of the user's devices would make. */
    public static String callJson(String method, String path, String token, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(Config.getProperty("learning.server.url") + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** What a question page's script does when a person ticks an option: it tells the app through "qapp". */
    public static Activity choose(View page, int optionId) throws Exception {
        return callPage(page, "qapp", "updateUserAnswer", String.valueOf(optionId), true);
    }
}
