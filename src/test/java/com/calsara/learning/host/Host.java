package com.calsara.learning.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calsara.learning.R;
import com.calsara.learning.activities.MainActivity;
import com.calsara.learning.util.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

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
        Activity login = launch();
        ((EditText) login.findViewById(R.id.username)).setText(userName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return settle();
    }

    /** Runs the main looper and the app's requests until nothing has happened for a moment. */
    public static Activity settle() {
        ShadowApplication shadowApp = shadowOf(app());
        long deadline = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < deadline) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || server.busy.get() > 0;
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
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).destroy();
            }
        }
        return top();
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
                    while (stack.size() > i + 1) {
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                    }
                    stack.get(i).newIntent(intent).resume();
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

    /** Taps the drawer item with this name, as a person would; returns the screen showing after. */
    public static Activity menu(Activity home, String name) {
        android.widget.ExpandableListView list = home.findViewById(R.id.expandableListView);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (name.equals(((com.calsara.learning.model.MenuModel) adapter.getGroup(g)).getName())) {
                int position = list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(g));
                list.performItemClick(adapter.getGroupView(g, false, null, list), position, adapter.getGroupId(g));
                return settle();
            }
        }
        throw new IllegalArgumentException("No drawer item " + name);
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

    /**
     * Ends the test's app as Android ends its process: the activities are destroyed, and statics that
     * outlive a test's Application here start afresh (the LocalBroadcastManager, so receivers of one
     * test never get the next test's broadcasts, and the database connector, bound to its first app).
     */
    public static void closeAll() throws ReflectiveOperationException {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                stack.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                System.out.println("[host] on closing " + stack.get(i).get() + ": " + e);
            }
        }
        stack.clear();
        java.lang.reflect.Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field db = com.calsara.learning.db.LearningDatabaseConnector.class.getDeclaredField("databaseConnector");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((com.calsara.learning.db.LearningDatabaseConnector) db.get(null)).close();
            db.set(null, null);
        }
    }
}
