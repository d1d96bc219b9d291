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
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calsara.learning.R;
import com.calsara.learning.activities.MainActivity;
import com.calsara.learning.model.MenuModel;
import com.calsara.learning.util.Config;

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

    /** Taps the left drawer's item with this title and returns the screen then showing. */
    public static Activity openDrawerItem(Activity home, String title) {
        ExpandableListView list = home.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (title.equals(((MenuModel) adapter.getGroup(i)).getName())) {
                list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), adapter.getGroupId(i));
                return settle();
            }
        }
        throw new AssertionError("No drawer item " + title);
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

    /** The texts of the dialog showing last (empty if none shows). */
    public static List<String> dialogTexts() {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? new ArrayList<>() : texts(d.getWindow().getDecorView());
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

    /** The visible fragment of this type on the screen (also one inside another fragment), or null. */
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        return find(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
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

    /**
     * Robolectric runs all tests in one process, but each test starts the app as a new process would: this
     * forgets the process-wide state a test leaves behind (the open local database, the organisation settings).
     */
    public static void endProcess() throws ReflectiveOperationException {
        java.lang.reflect.Field db = com.calsara.learning.db.LearningDatabaseConnector.class.getDeclaredField("databaseConnector");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((com.calsara.learning.db.LearningDatabaseConnector) db.get(null)).close();
            db.set(null, null);
        }
        com.calsara.learning.util.LearningUtil.removePreference(app(), "com.learning.calsara.UserPrefrences", "settings");
        com.calsara.learning.util.Settings.getInstance().init(app());
    }
}
