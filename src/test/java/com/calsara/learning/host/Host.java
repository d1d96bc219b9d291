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
import androidx.recyclerview.widget.RecyclerView;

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

    /** As tap(text), within this part of the screen (a list row, a dialog). */
    public static Activity tap(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            throw new AssertionError("Nothing shows \"" + text + "\" on\n" + describe(top()));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return settle();
            }
            view = (View) view.getParent();
        }
        view.performClick();
        return settle();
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

    /** Opens the home screen's drawer item with this label and settles. */
    public static Activity drawer(String label) {
        android.widget.ExpandableListView list = top().findViewById(R.id.expandableListView);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (label.equals(((com.calsara.learning.model.MenuModel) list.getExpandableListAdapter().getGroup(i)).getName())) {
                list.performItemClick(null, i + list.getHeaderViewsCount(), i);
                return settle();
            }
        }
        throw new AssertionError("No drawer item " + label);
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

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the latest alert dialog and settles. */
    public static Activity dialogButton(int which) {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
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

    /**
     * Robolectric draws no frames, so a view that moves itself as it is drawn (a sliding drawer) never
     * gets there: lets a second pass, gives every view the scroll step a frame would, and settles.
     */
    public static Activity drawFrame() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        computeScroll(top().getWindow().getDecorView());
        return settle();
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The app's local broadcasts go through LocalBroadcastManager's one instance per process, which here
     * outlives a test (one JVM runs them all) together with the receivers of the test's activities, which
     * then answer the next test's broadcasts with the old session: call after a test to start the next clean.
     */
    public static void forgetReceivers() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
