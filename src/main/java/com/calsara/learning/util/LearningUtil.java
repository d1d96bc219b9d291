/*
 * Static helpers shared by the app's screens: preference storage, fragment transactions with
 * counter-based tags, dialogs, local broadcasts, HTML and native-view rendering of page content,
 * test-status rules, local device records, background work scheduling and thin wrappers around the
 * HTTP clients. Many request helpers send a MASK local broadcast before handing a factory-built
 * callback to a client. Error paths end in SHOW_ERROR, SHOW_MESSAGE or SHOW_TOAST broadcasts.
 * Server failures travel as a Bundle from getErrorBundle through broadCastServerError into
 * getError, all reading the same respCode and data keys. Fragment tags are a Tag name, an
 * underscore and a number from the shared tagCounter; popBackStack, getFragmentTagName and
 * goToFragment find back-stack entries by that prefix, so entries named any other way never match.
 */
package com.calsara.learning.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.reflect.TypeToken;
import com.jaiselrahman.filepicker.activity.FilePickerActivity;
import com.jaiselrahman.filepicker.config.Configurations;
import com.jaiselrahman.filepicker.model.MediaFile;
import com.calsara.learning.R;
import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.activities.LiveActivity;
import com.calsara.learning.activities.LoginActivity;
import com.calsara.learning.activities.ServiceUnavailableActivity;
import com.calsara.learning.activities.VideoPlayerActivity;
import com.calsara.learning.adapter.BasePagerAdapter;
import com.calsara.learning.adapter.LiveClassNotesAdapter;
import com.calsara.learning.adapter.MasterClassesAdapter;
import com.calsara.learning.adapter.MicroLearningAdapter;
import com.calsara.learning.adapter.RecommendationConceptsAdapter;
import com.calsara.learning.adapter.VideoAdapter;
import com.calsara.learning.adapter.grouptest.UserScoresRVAdapter;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.callbacks.RecommendationCallback;
import com.calsara.learning.callbacks.selection.ParagraphSelectionCallback;
import com.calsara.learning.callbacks.selection.SelectionMenuActionCallback;
import com.calsara.learning.callbacks.selection.TextSelectionMenuCallback;
import com.calsara.learning.client.AssessmentClient;
import com.calsara.learning.client.AuthClient;
import com.calsara.learning.client.ContentClient;
import com.calsara.learning.client.CounselClient;
import com.calsara.learning.client.DeviceClient;
import com.calsara.learning.client.ExportClient;
import com.calsara.learning.client.ImportClient;
import com.calsara.learning.client.LiveClient;
import com.calsara.learning.client.NotificationClient;
import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.client.UserContentClient;
import com.calsara.learning.client.UserTestClient;
import com.calsara.learning.components.ExtMathView;
import com.calsara.learning.components.QuestionMathView;
import com.calsara.learning.db.DatabaseConnector;
import com.calsara.learning.db.LearningDatabaseConnector;
import com.calsara.learning.db.dao.DeviceDAO;
import com.calsara.learning.db.dao.SQLContestLastAnsweredDAO;
import com.calsara.learning.db.dao.SQLLiteDeviceDAO;
import com.calsara.learning.enums.ImportExportStatus;
import com.calsara.learning.enums.SPR;
import com.calsara.learning.enums.Screen;
import com.calsara.learning.enums.Status;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.enums.TestType;
import com.calsara.learning.enums.VideoCategory;
import com.calsara.learning.fragments.AssessmentUserTestFragment;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.fragments.ChapterFragment;
import com.calsara.learning.fragments.SPRDisplayFragment;
import com.calsara.learning.fragments.UserTestFragment;
import com.calsara.learning.http.AbsAsyncHttpResponseHandler;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.listeners.BaseImpDiffMenuClickListener;
import com.calsara.learning.listeners.ContextMenuItemClickListener;
import com.calsara.learning.listeners.DiffMenuItemClickListener;
import com.calsara.learning.listeners.ImpMenuItemClickListener;
import com.calsara.learning.menu.MyPalContextMenu;
import com.calsara.learning.menu.OnMark;
import com.calsara.learning.model.AggrStat;
import com.calsara.learning.model.BannerModel;
import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.ChapterConceptModel;
import com.calsara.learning.model.ChapterModel;
import com.calsara.learning.model.ClassModel;
import com.calsara.learning.model.ClassSubject;
import com.calsara.learning.model.Concept;
import com.calsara.learning.model.ConceptReminderModel;
import com.calsara.learning.model.ContextMenuModel;
import com.calsara.learning.model.Counsel;
import com.calsara.learning.model.DeviceSetupModel;
import com.calsara.learning.model.DivisionModel;
import com.calsara.learning.model.EventNotesModel;
import com.calsara.learning.model.EventsModel;
import com.calsara.learning.model.Filtering;
import com.calsara.learning.model.MasterClassModel;
import com.calsara.learning.model.NotificationModel;
import com.calsara.learning.model.Option;
import com.calsara.learning.model.OptionModel;
import com.calsara.learning.model.Page;
import com.calsara.learning.model.PageResponse;
import com.calsara.learning.model.Paragraph;
import com.calsara.learning.model.Question;
import com.calsara.learning.model.QuestionModel;
import com.calsara.learning.model.Registration;
import com.calsara.learning.model.SPRContent;
import com.calsara.learning.model.SPRData;
import com.calsara.learning.model.Subject;
import com.calsara.learning.model.SubjectModel;
import com.calsara.learning.model.Test;
import com.calsara.learning.model.TestClassDivisionModel;
import com.calsara.learning.model.TestGroupModel;
import com.calsara.learning.model.TestModel;
import com.calsara.learning.model.TestRequest;
import com.calsara.learning.model.User;
import com.calsara.learning.model.UserDetails;
import com.calsara.learning.model.UserRole;
import com.calsara.learning.model.UserScoresModel;
import com.calsara.learning.model.UserTestAnswer;
import com.calsara.learning.model.UserTestDetail;
import com.calsara.learning.model.UserTestGroupModel;
import com.calsara.learning.model.UserTestModel;
import com.calsara.learning.model.UserTestResultModel;
import com.calsara.learning.model.UserTitbits;
import com.calsara.learning.model.VideoModel;
import com.calsara.learning.model.rewards.ContestLastAnsweredModel;
import com.calsara.learning.tasks.DownLoadImageTask;
import com.calsara.learning.useractivity.UserActivityLogger;
import com.calsara.learning.widgets.Widget;
import com.calsara.learning.widgets.WidgetAction;
import com.calsara.learning.widgets.WidgetName;
import com.calsara.learning.widgets.WidgetNameIdMap;
import com.calsara.learning.worker.CleanUserTestGroupAnswersWorker;
import com.calsara.learning.worker.CleanUserTestModelAnswersWorker;
import com.calsara.learning.worker.RegisterDeviceWorker;
import com.calsara.learning.worker.TestImportExportWorker;
import com.xiaofeng.flowlayoutmanager.Alignment;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. The only mutable shared state is tagCounter and the SUPPORTED_URLS list,
 * which is filled once when the class loads.
 */
public class LearningUtil {
	
	/**
	 * Minutes between runs of the periodic import/export work. Fifteen minutes is also
	 * WorkManager's minimum periodic interval, so a smaller value would not make the work run more
	 * often.
	 */
	private static final int REPEAT_INTERVAL = 15;

	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background. A read
	 * right after this call already sees the key as absent.
	 */
	public static void removePreference(Context context, String preference, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(preference, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.remove(key);
		editor.apply();
	}

	/**
	 * Each overload edits the named preference file in private mode and saves with apply. The put
	 * on the same key within one edit is what ends up stored.
	 */
	public static void storePreference(Context context, String prefName, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		editor.putString(key, value);
		editor.apply();
	}
	
	public static void storePreference(Context context, String prefName, String key, int value) {
		SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		editor.putInt(key, value);
		editor.apply();
	}
	
	public static void storePreference(Context context, String prefName, String key, boolean value) {
		SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		editor.putBoolean(key, value);
		editor.apply();
	}

	/**
	 * Shorthand overloads that write into the app's default user preference file, which most
	 * getters here also read.
	 */
	public static void storePreference(Context context, String key, String value) {
		storePreference(context, "com.learning.calsara.UserPrefrences", key, value);
	}
	
	/**
	 * Integer variant of the default-file shorthand. Read the value back with getInt, passing the
	 * same file name.
	 */
	public static void storePreference(Context context, String key, int value) {
		storePreference(context, "com.learning.calsara.UserPrefrences", key, value);
	}

	/**
	 * An absent key reads as 1, not 0. Callers that need another fallback should use the
	 * four-argument overload.
	 */
	public static int getInt(Context context, String pref, String key) {
		SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
		return preferences.getInt(key, 1);
	}
	
	public static int getInt(Context context, String pref, String key, int defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
		return preferences.getInt(key, defaultValue);
	}
	
	/**
	 * Returns null when the key is absent, never an empty string.
	 */
	public static String getString(Context context, String pref, String key) {
		SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
		return preferences.getString(key, null);
	}
	
	/**
	 * An absent key reads as false.
	 */
	public static boolean getBoolean(Context context, String prefName, String key) {
		SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, false);
	}
	
	public static String getPreference(Context context, String preference, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(preference, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, null);
	}
	
	public static void removeToken(Context context) {
		removePreference(context, "com.learning.calsara.UserPrefrences", "token");
	}
	
	public static String getToken(Context context) {
		return getPreference(context, "com.learning.calsara.UserPrefrences", "token");
	}

	/**
	 * Reads from an already obtained SharedPreferences, so a caller can fetch the file once and
	 * read many keys from it.
	 */
	public static String getPreference(SharedPreferences preferences, String key) {
		return preferences.getString(key, null);
	}

	/**
	 * True until the is_wu_ft key holds exactly the string "true". Any other stored value, or none
	 * at all, still counts as the first warm-up.
	 */
	public static boolean isFirstWarmUp(Context context) {
		return !"true".equals(getPreference(context, "com.learning.calsara.UserPrefrences", "is_wu_ft"));
	}
	
	/**
	 * The time is stored as a decimal string of a long, typically milliseconds. An empty or absent
	 * value gives null so callers can tell "never set" from zero.
	 */
	public static Long getFeedbackShowTime(Context context, String key) {
		 String feedbackTimeStr = getPreference(context, "com.learning.calsara.UserPrefrences", key);
		 // A stored value that is not a plain long, such as "12a", makes Long.parseLong throw
		 // NumberFormatException out of this method.
		 if(!isEmpty(feedbackTimeStr))
			 return Long.parseLong(feedbackTimeStr);
		 else
			 return null;
	}

	public static void startActivity(Context context, Class activityToRun) {
		Intent intent = new Intent(context, activityToRun);
		context.startActivity(intent);
	}
	
	/**
	 * The target activity reads the extras "payload" (only set when non-null) and "isrestart"
	 * (always set). routeToHomeOrLogin and verifyTokenAndRedirect pass their restart flag through
	 * here.
	 */
	public static void startActivity(Context context, Class activityToRun, Serializable payload, boolean restartApp) {
		Intent intent = new Intent(context, activityToRun);
		if(payload != null)
			intent.putExtra("payload", payload);
		intent.putExtra("isrestart", restartApp);
		context.startActivity(intent);
	}
	
	/**
	 * Process-wide source of the numeric tag suffix. The first fragment added gets 2, because
	 * incrementAndGet runs before use. Being atomic keeps tags unique even if fragments are added
	 * from several threads.
	 */
	private static final AtomicInteger tagCounter = new AtomicInteger(1);

	/**
	 * Adds the fragment on top of the container without a back-stack entry, so Back does not undo
	 * it. Its tag still carries the Tag prefix, so findFragmentByTag can locate it.
	 */
	public static void addFragment(FragmentActivity activity, int containerViewId, Fragment fragment, Tag tag) {

		String tagPrefix = getTagPrefix(tag);

		// Example: Tag.Test with the counter at 4 gives the tag "Test_5".
		String incrementedTag = tagPrefix + tagCounter.incrementAndGet();

		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.add(containerViewId, fragment, incrementedTag);

		commitFragment(transaction);
	}
	
	/**
	 * When addToBackStack is set, the entry name equals the fragment tag. That is what lets
	 * popBackStack and getTopFragment map an entry back to its fragment.
	 */
	public static void addFragment(FragmentActivity activity, int containerViewId, Fragment fragment, Tag tag, boolean addToBackStack) {
		String tagPrefix = getTagPrefix(tag);

		String incrementedTag = tagPrefix + tagCounter.incrementAndGet();

		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		
		transaction.add(containerViewId, fragment, incrementedTag);
		if(addToBackStack)
			transaction.addToBackStack(incrementedTag);
		
		commitFragment(transaction);
	}
	
	/**
	 * This overload always records a back-stack entry named like the tag, so Back restores the
	 * previous fragment in the container.
	 */
	public static void replaceFragment(FragmentActivity activity, int containerViewId, Fragment fragment, Tag tag) {
		String tagPrefix = getTagPrefix(tag);

		String incrementedTag = tagPrefix + tagCounter.incrementAndGet();

		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.replace(containerViewId, fragment, incrementedTag);
		transaction.addToBackStack(incrementedTag);
		commitFragment(transaction);
	}
	
	/**
	 * Detaching and then attaching in one transaction destroys and recreates the fragment's view
	 * while keeping the fragment instance. Reordering is disabled so the two operations are not
	 * merged away.
	 */
	public static void refreshFragment(FragmentActivity activity, Fragment fragment) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.setReorderingAllowed(false);
		transaction.detach(fragment);
		transaction.attach(fragment);
		
		commitFragment(transaction);
	}
	
	/**
	 * Removes the fragment without touching the back stack. Any entry that added it stays on the
	 * stack.
	 */
	public static void removeFragment(FragmentActivity activity, Fragment fragment) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.setReorderingAllowed(false);
		transaction.remove(fragment);
		
		commitFragment(transaction);
	}

	/**
	 * With stack false, the transaction is marked so it cannot be put on the back stack, and Back
	 * will not bring back what it replaced.
	 */
	public static void replaceFragment(FragmentActivity activity, int containerViewId, Fragment fragment, Tag tag, boolean stack) {
		String tagPrefix = getTagPrefix(tag);

		String incrementedTag = tagPrefix + tagCounter.incrementAndGet();

		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.replace(containerViewId, fragment, incrementedTag);
		if(stack)
		    transaction.addToBackStack(incrementedTag);
		else
			transaction.disallowAddToBackStack();

		commitFragment(transaction);
	}

	/**
	 * Sends a local MASK broadcast. Any receiver registered for that action runs in this process,
	 * since sendBroadcast goes through LocalBroadcastManager.
	 */
	public static void broadCastMaskAction(Context context) {
		Intent intent = new Intent("MASK");
		sendBroadcast(context, intent);
	}
	
	public static void broadCastUnMaskAction(Context context) {
		Intent intent = new Intent("UNMASK");
		sendBroadcast(context, intent);
	}

	/**
	 * Passing -1 for positiveRes or negativeRes leaves that button out. The dialog cannot be
	 * dismissed by Back or by touching outside, so at least one button is needed to close it.
	 */
	public static void showDialog(Context context, String message, int positiveRes, int negativeRes,
										 DialogInterface.OnClickListener positiveClickListener,
										 DialogInterface.OnClickListener negativeClickListener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setMessage(message);
		if (positiveRes != -1) {
			alertDialogBuilder.setPositiveButton(positiveRes, positiveClickListener);
		}
		if (negativeRes != -1) {
			alertDialogBuilder.setNegativeButton(negativeRes, negativeClickListener);
		}
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Same button rules as showDialog, but the body is the fragment_testdialog layout with the
	 * message and an icon loaded from iconIdRes.
	 */
	public static void showTestDialog(Context context, String message, int iconIdRes, int positiveRes, int negativeRes,
										 DialogInterface.OnClickListener positiveClickListener,
										 DialogInterface.OnClickListener negativeClickListener) {

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View fragmentView = layoutInflater.inflate(R.layout.fragment_testdialog, null);
		final TextView msgStr = (TextView) fragmentView.findViewById(R.id.msgStr);
		msgStr.setText(message);
		ImageView iconId = (ImageView) fragmentView.findViewById(R.id.iconId);
		iconId.setImageDrawable(context.getResources().getDrawable(iconIdRes));

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(fragmentView);
		if (positiveRes != -1) {
			alertDialogBuilder.setPositiveButton(positiveRes, positiveClickListener);
		}
		if (negativeRes != -1) {
			alertDialogBuilder.setNegativeButton(negativeRes, negativeClickListener);
		}
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * A single OK button with no listener just dismisses. Unlike the overload below, this one
	 * stays cancelable by Back and by touching outside.
	 */
	public static void showMessageDialog(Context context, String message) {

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View fragmentView = layoutInflater.inflate(R.layout.fragment_messagedialog, null);
		final TextView msgStr = (TextView) fragmentView.findViewById(R.id.msgStr);
		msgStr.setText(message);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder
				.setView(fragmentView)
				.setPositiveButton(R.string.btnOk, null);

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	/**
	 * Message layout with caller-chosen buttons (-1 omits one). The dialog is locked so only a
	 * button can close it.
	 */
	public static void showMessageDialog(Context context, String message, int positiveRes, int negativeRes,
										 DialogInterface.OnClickListener positiveClickListener,
										 DialogInterface.OnClickListener negativeClickListener) {

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View fragmentView = layoutInflater.inflate(R.layout.fragment_messagedialog, null);
		final TextView msgStr = (TextView) fragmentView.findViewById(R.id.msgStr);
		msgStr.setText(message);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(fragmentView);
		if (positiveRes != -1) {
			alertDialogBuilder.setPositiveButton(positiveRes, positiveClickListener);
		}
		if (negativeRes != -1) {
			alertDialogBuilder.setNegativeButton(negativeRes, negativeClickListener);
		}
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Same button rules as showDialog, but Back and outside touches may still dismiss it, and then
	 * neither listener runs.
	 */
	public static void showConfirmDialog(Context context, String message, int positiveRes, int negativeRes,
			DialogInterface.OnClickListener positiveClickListener,
			DialogInterface.OnClickListener negativeClickListener) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setMessage(message);
		if (positiveRes != -1) {
			alertDialogBuilder.setPositiveButton(positiveRes, positiveClickListener);
		}
		if (negativeRes != -1) {
			alertDialogBuilder.setNegativeButton(negativeRes, negativeClickListener);
		}

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Local broadcast with action SHOW_MESSAGE carrying the extras respCode and msgString.
	 */
	public static void sendBroadcastMessage(Context context, int responseCode, String message) {
		Intent intent = new Intent();
		intent.putExtra("respCode", responseCode);
		intent.putExtra("msgString", message);
		intent.setAction("SHOW_MESSAGE");

		sendBroadcast(context, intent);
	}
	
	/**
	 * Local broadcast with action SHOW_TOAST. The text goes in the extra named "toast", not
	 * msgString.
	 */
	public static void sendBroadcastToastMessage(Context context, int responseCode, String message) {
		Intent intent = new Intent();
		intent.putExtra("respCode", responseCode);
		intent.putExtra("toast", message);
		intent.setAction("SHOW_TOAST");

		sendBroadcast(context, intent);
	}

	/**
	 * The text goes into the errStr view of the error layout. A single OK button dismisses the
	 * dialog.
	 */
	public static void showErrorDialog(Context context, String errorText) {

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View fragmentView = layoutInflater.inflate(R.layout.fragment_errordialog, null);
		final TextView msgStr = (TextView) fragmentView.findViewById(R.id.errStr);
		msgStr.setText(errorText);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder
				.setView(fragmentView)
				.setPositiveButton(R.string.btnOk, null);

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Overlays the activity_empty layout on the activity's root container and makes the whole
	 * window ignore touches. LoginActivity uses R.id.login as its root, every other activity
	 * R.id.main_content; an activity lacking that id would fail with a null container.
	 */
	public static void maskScreen(Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		ViewGroup baseLayout;

		if(activity instanceof LoginActivity)
			baseLayout = (ViewGroup)activity.findViewById(R.id.login);
		else
			baseLayout = (ViewGroup)activity.findViewById(R.id.main_content);

		// The emptyLayoutId lookup keeps repeated MASK calls from stacking several overlays. Only
		// the first call inflates and sets the flag.
		if(baseLayout.findViewById(R.id.emptyLayoutId) == null) {
			inflater.inflate(R.layout.activity_empty, baseLayout);
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	/**
	 * Clears the no-touch window flag first, so input comes back even when no overlay is found to
	 * remove.
	 */
	public static void unMaskScreen(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		ViewGroup baseLayout;

		if(activity instanceof LoginActivity) {
			baseLayout = (ViewGroup)activity.findViewById(R.id.login);
		}else {
			baseLayout = (ViewGroup)activity.findViewById(R.id.main_content);
		}

		View v = baseLayout.findViewById(R.id.emptyLayoutId);
		// Only removes the overlay when one is present, so unmasking an unmasked screen does
		// nothing else.
		if(v != null)
			baseLayout.removeViewInLayout(v);
	}

	/**
	 * Null and "" are empty. Whitespace such as " " is not.
	 */
	public static boolean isEmpty(String str) {
		return ((str == null) || (str.length() == 0));
	}
	
	/**
	 * True only for the literal text null in any letter case, e.g. "NULL". Real null references
	 * give false, so callers pair it with isEmpty.
	 */
	public static boolean isNull(String str) {
		return "null".equalsIgnoreCase(str);
	}

	public static void broadCastServerError(Context context, Bundle bundle) {
		broadCastServerError(context, bundle, null);
	}
	
	/**
	 * Picks the message by status class: 4xx and any unexpected code use client_err as default,
	 * 5xx use server_err. Example: 404 with body {"errMsg":"Not found"} broadcasts SHOW_ERROR with
	 * "Not found". A 404 whose body is not JSON produces null from getError and nothing is
	 * broadcast.
	 */
	public static void broadCastServerError(Context context, Bundle bundle, Bundle extraParams) {
		String error;
		int respCode = bundle.getInt("respCode");
		// Integer division groups codes, e.g. 503 / 100 = 5 and 0 / 100 = 0. Code 0 therefore
		// takes the default branch.
		switch(respCode / 100) {
		case 4:
			error = getError(context, bundle, R.string.client_err);
			break;
		case 5: 
		    error = getError(context, bundle, R.string.server_err);
			// A 503 opens ServiceUnavailableActivity with the message and returns early, so no
			// SHOW_ERROR broadcast follows.
			if(503 == respCode) {
			    Intent intent = new Intent(context, ServiceUnavailableActivity.class);
			    intent.putExtra("errMsg", error);
			    context.startActivity(intent);
			    return;
			}
			break;
		default: 
			error = getError(context, bundle, R.string.client_err);
		}
		
		// A null message means the failure should stay silent. getError returns null only for
		// client_err defaults.
		if(error == null) 
			return;
		
		sendBroadcastError(context, bundle.getInt("respCode"), error, extraParams);
	}
	
	/**
	 * Parses resp as a JSON object and returns its errMsg, else its mesage field. Without either,
	 * or when resp is not JSON, it falls back to the string resource defaultError.
	 */
	public static String getError(Context context, String resp, int defaultError) {
		String error;
		
	    try {
	    	JSONObject jsonObject = new JSONObject(resp);
	    	
	    	// errMsg wins over mesage when a body has both. failureCallback checks them in the
	    	// opposite order.
	    	if(jsonObject.has("errMsg"))
	    		error = jsonObject.getString("errMsg");
	    	else if(jsonObject.has("mesage"))
	    		error = jsonObject.getString("mesage");
	    	else {
	    		// The literal comparison is always true, so a client_err default never produces
	    		// text and the caller broadcasts nothing.
	    		if(defaultError == R.string.client_err && "PROD".equals("PROD"))
	    			return null;
	    		error = context.getResources().getString(defaultError);
	    	}
	    		
	    } catch (JSONException e) {
	    	if(defaultError == R.string.client_err && "PROD".equals("PROD"))
				return null;
	    	error = context.getResources().getString(defaultError);
	    }
	    
	    return error;
	}
	
	/**
	 * Reads the body under the bundle key data, as filled by getErrorBundle.
	 */
	public static String getError(Context context, Bundle bundle, int defaultError) {
		String resp = bundle.getString("data");
		return getError(context, resp, defaultError);
	}
	
	public static void sendBroadcastError(Context context, int respCode, String errorMessage) {
		sendBroadcastError(context, respCode, errorMessage, null);
	}
	
	/**
	 * extraParams is attached as a nested bundle only when given, so receivers must handle its
	 * absence.
	 */
	public static void sendBroadcastError(Context context, int respCode, String errorMessage, Bundle extraParams) {
		Intent intent = new Intent();
		intent.putExtra("respCode", respCode);
		intent.putExtra("errMsg", errorMessage);
		intent.setAction("SHOW_ERROR");
		
		if(extraParams != null) {
			intent.putExtra("extraParams", extraParams);
		}

		sendBroadcast(context, intent);
	}

	/**
	 * Inflates the layout resource containerId and attaches it to parent.
	 */
	public static void inflate(Activity activity, int containerId, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		inflater.inflate(containerId, parent);
	}

	/**
	 * container1 is the layout to inflate and containerId the id of an existing view in the
	 * activity that becomes its parent.
	 */
	public static void inflate(Activity activity, int container1, int containerId) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		ViewGroup parent = (ViewGroup)activity.findViewById(containerId);
		inflater.inflate(container1, parent);
	}

	/**
	 * Builds the bundle read by broadCastServerError. data holds the raw response bytes as a
	 * string when present, otherwise the throwable's message. hasError is always true.
	 */
	public static Bundle getErrorBundle(int respCode, byte[] result, Throwable error) {
		Bundle bundle = new Bundle();
		bundle.putInt("respCode", respCode);
		if(result != null)
			bundle.putString("data", new String(result));
		else
			bundle.putString("data", error.getMessage());
		bundle.putBoolean("hasError", true);
		
		return bundle;
	}

	/**
	 * Each request helper follows one pattern: build a client, get the callback registered for the
	 * action from CallbackFactory, mask the screen, then fire the request. The callback is what
	 * receives the result.
	 */
	public static void getChapterTitbits(FragmentActivity activity, int chapterId) {
		UserContentClient client = new UserContentClient(activity);
		BaseCallback callback = CallbackFactory.getCallback(activity, CallbackAction.GET_USER_CHAPTER_TITBITS);
		broadCastMaskAction(activity);
		client.getChapterTitbits(callback, chapterId);
	}

	/**
	 * Same pattern for saving user titbits, with the CREATE_TITBITS callback.
	 */
	public static void insUserTitbits(FragmentActivity activity, UserTitbits titbits) {
		UserContentClient client = new UserContentClient(activity);
		BaseCallback callback = CallbackFactory.getCallback(activity, CallbackAction.CREATE_TITBITS);
		broadCastMaskAction(activity);
		client.insUserTitbits(callback, titbits);
	}

	/**
	 * Same pattern with the CREATE_USER_SOLVED_EXAMPLES callback.
	 */
	public static void insUserSolvedExamples(FragmentActivity activity, SPRData solvedExamples) {
		UserContentClient client = new UserContentClient(activity);
		BaseCallback callback = CallbackFactory.getCallback(activity, CallbackAction.CREATE_USER_SOLVED_EXAMPLES);
		broadCastMaskAction(activity);
		client.insUserSolvedExamples(callback, solvedExamples);
	}

	/**
	 * Same pattern with the CREATE_USER_PREVIOUS_QUESTION_PAPER callback.
	 */
	public static void insUserPreviousQuestionPaper(FragmentActivity activity, SPRData previousQuestionPaper) {
		UserContentClient client = new UserContentClient(activity);
		BaseCallback callback = CallbackFactory.getCallback(activity, CallbackAction.CREATE_USER_PREVIOUS_QUESTION_PAPER);
		broadCastMaskAction(activity);
		client.insUserPreviousQuestionPaper(callback, previousQuestionPaper);
	}

	/**
	 * Same pattern through CounselClient. Note that createCounsel takes the payload before the
	 * callback.
	 */
	public static void createCounselRequest(FragmentActivity activity, Counsel counsel) {
		CounselClient client = new CounselClient(activity);
		BaseCallback callback = CallbackFactory.getCallback(activity, CallbackAction.CREATE_COUNSEL);
		broadCastMaskAction(activity);
		client.createCounsel(counsel, callback);
	}

	/**
	 * Fetches user tests for a caller-built url and Filtering object. The result goes to the
	 * GET_USERTEST_FILTER callback.
	 */
	public static void getUserTestOnFilter(FragmentActivity activity, String url, Filtering filtering) {
		UserTestClient userTestClient = new UserTestClient(activity);
		BaseCallback callback = CallbackFactory.getCallback(activity, CallbackAction.GET_USERTEST_FILTER);
		broadCastMaskAction(activity);
		userTestClient.getUserTestOnFilter(callback, url, filtering);
	}

	/**
	 * Accepts any Context, which also lets createWarmUpTest use it. The CREATE_USERTEST callback
	 * handles the new test.
	 */
	public static void createUserTest(Context context, TestRequest request) {
		UserTestClient userTestClient = new UserTestClient(context);
		BaseCallback callback = CallbackFactory.getCallback(context, CallbackAction.CREATE_USERTEST);
		broadCastMaskAction(context);
		userTestClient.createUserTest(request, callback);
	}

	/**
	 * A null question does nothing at all, including no mask. Otherwise the request uses the
	 * question's solution URL.
	 */
	public static void fetchQuestionSolution(FragmentActivity activity, Question question) {
		if(question != null) {
			broadCastMaskAction(activity);
			ContentClient contentClient = new ContentClient(activity);
			BaseCallback callback = CallbackFactory.getCallback(activity, CallbackAction.GET_QUESTION_SOLUTION);
			contentClient.fetchQuestionSolution(question.getSolutionUrl(), callback);
		}
	}

	/**
	 * Opens UserTestFragment for testURL with the FROM_KYPAL_LEARNING flag, replacing main_content
	 * with a back-stack entry tagged by Tag.Test.
	 */
	public static void navigateToTestDetails(FragmentActivity fragActivity, String testURL) {
		UserTestFragment displayUserTestFragmnet = new UserTestFragment();
		Bundle args = new Bundle();
		args.putString("testURL", testURL);
		args.putBoolean("FROM_KYPAL_LEARNING", true);
		displayUserTestFragmnet.setArguments(args);
		
		LearningUtil.replaceFragment(fragActivity, R.id.main_content, displayUserTestFragmnet, Tag.Test);
	}

	/**
	 * The context must be a FragmentActivity. The fragment is set up as an online group test
	 * before it replaces main_content.
	 */
	public static void navigateToUserTestGroup(Context context, int userTestGroupId) {
		AssessmentUserTestFragment assessmentUserTestFragment = new AssessmentUserTestFragment();
		assessmentUserTestFragment.setGroupTest(true);
		assessmentUserTestFragment.setOnline(true);
		assessmentUserTestFragment.setUserTestGroupId(userTestGroupId);

		replaceFragment((FragmentActivity)context, R.id.main_content, assessmentUserTestFragment, Tag.AssessmentViewTest);
	}

	/**
	 * Subjects are stored as a JSON array under usr_subs. A missing value gives null rather than
	 * an empty list.
	 */
	public static List<Subject> getStudentSubjects(Context context) {
		String studentSubjectsJson = LearningUtil.getPreference(context, "com.learning.calsara.UserPrefrences", "usr_subs");
		if(LearningUtil.isEmpty(studentSubjectsJson))
			return null;
		
		Type type = new TypeToken<List<Subject>>(){}.getType();
		List<Subject> studentSubjects = JsonUtils.fromJson(studentSubjectsJson, type);
		
		return studentSubjects;
	}
	
	/**
	 * Linear search by id over the stored subjects. Returns null when nothing is stored or no id
	 * matches.
	 */
	public static Subject getSubject(Context context, int subjectId) {
		List<Subject> studentSubjects = getStudentSubjects(context);
		if(studentSubjects == null)
			return null;
		
		for(Subject subject : studentSubjects)
			if(subject.getId() == subjectId) {
				return subject;
			}
		
		return null;
	}

	/**
	 * Divisions are cached as a JSON array under org_divisions. Absent data gives null.
	 */
	public static List<DivisionModel> getOrgDivisions(Context context) {
		String classIdStr = getPreference(context, "com.learning.calsara.UserPrefrences", "org_divisions");
		if (isEmpty(classIdStr)) return null;

		Type type = new TypeToken<List<DivisionModel>>(){}.getType();
		return JsonUtils.fromJson(classIdStr, type);
	}

	/**
	 * Maps division id to model, with later duplicates overwriting earlier ones. The list must be
	 * non-null; getDivisionNames passes whatever getOrgDivisions returns.
	 */
	public static SparseArray<DivisionModel> convertToDivisionsMap(List<DivisionModel> divisions) {

		SparseArray<DivisionModel> divisionModelSparseArray = new SparseArray<>();
		for(DivisionModel divisionModel: divisions) {
			divisionModelSparseArray.put(divisionModel.getId(), divisionModel);
		}
		return divisionModelSparseArray;
	}

	/**
	 * Builds groupId → (aggrId → value). Example: stats (g1,a2,5), (g1,a10,3), (g4,a2,7) give
	 * {1:{2:5,10:3}, 4:{2:7}}. A null list gives null, and a repeated pair keeps the last value.
	 */
	public static SparseArray<SparseIntArray> convertAggrStatsToMap(List<AggrStat> aggrStats) {

		SparseArray<SparseIntArray> subjectIdWiseAggrMap = null;
		if (aggrStats != null) {
			subjectIdWiseAggrMap = new SparseArray<>();
			for (AggrStat aggrStat : aggrStats) {
				int subId = aggrStat.getGroupId();
				SparseIntArray aggrIdWiseValueMap = subjectIdWiseAggrMap.get(subId);
				if (aggrIdWiseValueMap == null) {
					aggrIdWiseValueMap = new SparseIntArray();
					subjectIdWiseAggrMap.put(subId, aggrIdWiseValueMap);
				}
				aggrIdWiseValueMap.put(aggrStat.getAggrId(), aggrStat.getAggrValue());
			}
		}
		return subjectIdWiseAggrMap;
	}

	/**
	 * Deserialises the user_details JSON that updateCollegeUpdateStatusInUserPreference also
	 * rewrites.
	 */
	public static User getUser(Context context) {
		return JsonUtils.fromJson(getPreference(context, "com.learning.calsara.UserPrefrences", "user_details"), new TypeToken<User>(){}.getType());
	}
	
	/**
	 * Scales the bitmap to w×h without filtering, then wraps it as a circular drawable on the
	 * image view.
	 */
	public static void convertToRoundImage(Context context, ImageView imgView, Bitmap bitmap, int w, int h) {
		Bitmap scaledImg = Bitmap.createScaledBitmap(bitmap, w, h, false);
		RoundedBitmapDrawable roundBitmap =  RoundedBitmapDrawableFactory.create(context.getResources(), scaledImg);
		roundBitmap.setCircular(true);
		imgView.setImageDrawable(roundBitmap);
	}
	
	/**
	 * Wraps each titbit in its own single-entry id → titbit map. A null list gives an empty list.
	 */
	public static List<Map<Integer, UserTitbits>> convertTitbitsToMap(List<UserTitbits> userTitbitsList) {
		List<Map<Integer, UserTitbits>> userTitbits = new ArrayList<>();
		
		if(userTitbitsList != null) {
			for(UserTitbits titbits : userTitbitsList) {
				Map<Integer, UserTitbits> titbitsMap = new HashMap<>();
				titbitsMap.put(titbits.getId(), titbits);
				userTitbits.add(titbitsMap);
			}
		}
		
		return userTitbits;
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Works only with adapters that are BasePagerAdapter. A pager without an adapter is left
	 * alone.
	 */
	public static void destroyPagerFragments(ViewPager pager) {
		BasePagerAdapter pagerAdapter = (BasePagerAdapter)pager.getAdapter();
		if(pagerAdapter != null)
			pagerAdapter.destroyFragments();
	}

	/**
	 * Example: Tag.Test gives "Test_". The underscore keeps a prefix from matching a longer Tag
	 * name that starts with the same letters.
	 */
	public static String getTagPrefix(Tag tag) {
		return tag.name() + "_";
	}
	
	/**
	 * A timed test is read-only once its time is over, or once its status is final. An untimed
	 * test depends only on status.
	 */
	public static boolean isTestForReadOnly(UserTestDetail userTest) {
		boolean readOnly = false;
		Test test = userTest.getTest();
		
		if(test.getDuration() > 0) {
			boolean isTestTimeOver = isTestTimeOver(userTest, test);
			if (isTestTimeOver) {
				readOnly = true;
			} else {
				readOnly = isTestFinished(userTest);
			}
		} else {
			readOnly = isTestFinished(userTest);
		}
		
		return readOnly;
	}
	
	/**
	 * Uses the group's own end time rather than deriving one. Example: end time 11:00 and user
	 * time 11:05 gives read-only. Otherwise the same final statuses as isTestFinished decide.
	 */
	public static boolean isTestForReadOnly(UserTestGroupModel userTestGroup) {
		boolean readOnly = false;
		TestGroupModel testGroup = userTestGroup.getTestGroup();
		
		if(testGroup.getDuration() > 0) {
			Date endTime = testGroup.getEndTime();
			if(userTestGroup.getTime().after(endTime)) {
				readOnly = true;
			}
		} 
			
		if(!readOnly) {
			Status status = Status.getStatusEnum(userTestGroup.getStatus());
			if (status == Status.FINISHED
					|| status == Status.ASSESSMENT_EVALUATED || status == Status.EVALUATED
					|| status == Status.ANSWERS_ACCEPTED || status == Status.CANCELLED)
				readOnly = true;
		}
		
		return readOnly;
	}
	
	/**
	 * Solutions show only when the test is finished, and for timed tests also only after the time
	 * window has closed. Example: a 30-minute test finished after 20 minutes shows no solutions
	 * until the user time passes the end time.
	 */
	public static boolean isShowSolutions(UserTestDetail userTestDetail) {
		boolean showAnswers = false;
		
		Test test = userTestDetail.getTest();
		if(test.getDuration() > 0) {
			showAnswers = isTestTimeOver(userTestDetail, test);
		} else {
			showAnswers = true;
		}
		
		if(showAnswers) {
			showAnswers = isTestFinished(userTestDetail);
		} 
			
		return showAnswers;
	}

	/**
	 * Final statuses are FINISHED, EVALUATED, ASSESSMENT_EVALUATED, ANSWERS_ACCEPTED and
	 * CANCELLED. Any other status, including one that maps to null, counts as still open.
	 */
	private static boolean isTestFinished(UserTestDetail userTest) {
		Status status = Status.getStatusEnum(userTest.getStatus());
		if (status == Status.FINISHED || status == Status.EVALUATED
				|| status == Status.ASSESSMENT_EVALUATED
				|| status == Status.ANSWERS_ACCEPTED || status == Status.CANCELLED)
			return true;
		
		return false;
	}

	/**
	 * Compares the user test's recorded time, not the device clock, against the computed end time.
	 */
	private static boolean isTestTimeOver(UserTestDetail userTest, Test test) {
		boolean readOnly;

		Date endTime = getTestEndTime(userTest);
		readOnly = userTest.getTime().after(endTime);
		
		return readOnly;
	}
	
	/**
	 * End = creation time + test duration in minutes. Example: created 10:00 with duration 45
	 * gives 10:45.
	 */
	public static Date getTestEndTime(UserTestDetail userTest) {
		Date startTime = userTest.getCreatedOn();
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(startTime);
		endCal.add(Calendar.MINUTE, userTest.getTest().getDuration());
		Date endTime = endCal.getTime();
		return endTime;
	}

	/**
	 * Fades from opaque to transparent and back without end, so one full blink cycle takes two
	 * seconds.
	 */
	public static void addBlinkingEffectToImage(ImageView imageView) {
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(1000); //You can manage the blinking time with this parameter
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		
		imageView.setAnimation(anim);
	}

	/**
	 * Returns false when the connectivity service is unavailable. It returns true when there is no
	 * active network or it is neither connected nor connecting.
	 */
	public static boolean isNotConnectedToInternet(Context context) {
	    ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (conMgr == null) {
	    	return false;
	    }
	
	    NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		return activeNetwork == null || !activeNetwork.isConnectedOrConnecting();
	}

	/**
	 * Builds {"errMsg": ...} with proper escaping. The hand-built fallback uses the key error
	 * instead.
	 */
	public static String getErrorJson(String errMsg) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("errMsg", errMsg);
			return jsonObj.toString();
		} catch (JSONException e) {
			return "{\"error\":\"" + errMsg + "\"}";
		}
	}
	
	/**
	 * A formula needs at least two dollar signs. Example: "$x^2$" gives true, while "cost $5"
	 * gives false.
	 */
	public static boolean hasFormula(String text) {
		int index, index1;
		index = text.indexOf("$");
		if(index > -1) {
			index1 = text.indexOf("$", index + 1);
			return index1 != -1;
        }

		return false;
	}
	
	/**
	 * Stops at the first paragraph whose content has a formula. Paragraphs with null content are
	 * skipped.
	 */
	public static boolean hasFormula(Page page) {
		for(Paragraph paragraph : page.getParagraphs()) {
			if(paragraph.getContent() != null)
				if(hasFormula(paragraph.getContent())) {
					return true;
				}
		}
		
		return false;
	}

	/**
	 * GONE also removes the views from layout. invisibleViews keeps their space.
	 */
	public static void  hideViews(View... views) {
		for(View v : views) {
			v.setVisibility(View.GONE);
		}
	}

	public static void  showViews(View... views) {
		for(View v : views) {
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * INVISIBLE hides the views but keeps the space they take in the layout.
	 */
	public static void  invisibleViews(View... views) {
		for(View v : views) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * From API 24 the two-argument form is used with legacy mode, which renders like the older
	 * single-argument call.
	 */
	public static Spanned fromHtml(String htmlText) {
		
		if(Build.VERSION.SDK_INT >= 24) {
			return  Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
		} else {
			return Html.fromHtml(htmlText);
		}
	}

	/**
	 * px = dp × densityDpi / 160. Example: 16 dp at 320 dpi gives 32 px.
	 */
	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Inverse of convertDpToPixel. Example: 32 px at 320 dpi gives 16 dp.
	 */
	public static float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * Minimum placeholder image size in dp, converted to pixels for both view sizing and bitmap
	 * sampling.
	 */
	private static final float MIN_IMAGE_WIDTH = 320;
	private static final float MIN_IMAGE_HT = 160;

	public static ImageView getDefaultImageView(Context context) {
		return getMinHtWidthImageView(context, MIN_IMAGE_WIDTH, MIN_IMAGE_HT);
	}

	/**
	 * Example: 320 dp at 480 dpi gives 960 px. The cast drops any fraction.
	 */
	public static int getMinimumWidthInPx(Context context) {
		return (int) convertDpToPixel(MIN_IMAGE_WIDTH, context);
	}

	public static int getMinimumHeightInPx(Context context) {
		return (int) convertDpToPixel(MIN_IMAGE_HT, context);

	}

	/**
	 * Full-width image view that keeps at least the given size in pixels and a 10 px bottom
	 * margin. It shows a grey placeholder until a bitmap is set.
	 */
	public static ImageView getMinHtWidthImageView(Context context, float minWidthDp, float minHtDp) {
		int minWidth = (int) convertDpToPixel(minWidthDp, context);
		int minHt = (int) convertDpToPixel(minHtDp, context);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 10);
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(params);
		imageView.setMinimumWidth(minWidth);
		imageView.setMinimumHeight(minHt);
		imageView.setAdjustViewBounds(true);
		imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_image_grey_24dp));
		return imageView;
	}

	/**
	 * Whole days between the dates in either order, with the fraction dropped. Example: 2.5 days
	 * apart gives 2. The count is then reduced modulo 365, so 400 days apart gives 35.
	 */
	public static int diffBetweenInDays(Date date1, Date date2) {

		long diffSeconds = (Math.abs(date2.getTime() - date1.getTime()) / (1000 * 60 * 60 * 24)) % 365;

		return (int) diffSeconds;
	}

	/**
	 * Any leftover seconds round the minutes up. Example: 90 s gives 2 and 120 s gives 2. When
	 * date2 is earlier, the remainder is negative and no rounding up happens.
	 */
	public static int diffBetweenInMins(Date date1 , Date date2) {

		long diffInSeconds = (date2.getTime() - date1.getTime()) / 1000;

		long diffSeconds = diffInSeconds % 60;
		long diffMinutes = diffInSeconds / 60;

		if(diffSeconds > 0) {
			diffMinutes = diffMinutes + 1;
		}
		return (int) diffMinutes;
	}

	/**
	 * Looks up a string resource by its name. An unknown name resolves to id 0, and getString then
	 * throws.
	 */
	public static String getResourceString(Context context, String constant) {
		Resources resources = context.getResources();

		return resources.getString(resources.getIdentifier(constant, "string", context.getPackageName()));
	}

	/**
	 * Returns -1 when no subject is selected. A non-numeric stored value makes Integer.valueOf
	 * throw.
	 */
	public static int getSelectedSubjectId(Context context) {
		String subjectIdStr = LearningUtil.getPreference(context, "com.learning.calsara.UserPrefrences", "QQ_SEL_SUB_ID");
		if(LearningUtil.isEmpty(subjectIdStr))
			return -1;

		return Integer.valueOf(subjectIdStr);
	}

	/**
	 * Body paragraph wrapper. The arguments are the CSS classes, the paragraph number used three
	 * times (element id and both setParagraph handlers), and the content.
	 */
	private static final String PARAGRAPH_HTML =
			"<p><div style=\"overflow-x:auto;line-height:1.8\" class=\"para-gap %s\" id=\"para-%s\" onmousedown=\"setParagraph(%s)\" ontouchstart=\"setParagraph(%s)\">%s</div></p>";
	/**
	 * Heading wrapper. The first argument is an optional class attribute including its leading
	 * space, or empty.
	 */
	private static final String TITLE_TEXT_HTML = "<p><div%s>%s</div></p>";
	/**
	 * The double percent signs let String.format emit literal 95% and 90%. The single argument is
	 * the image URL.
	 */
	private static final String IMG_HTML = "<div><img class=\"img\" src=\"%s\" style=\"width:95%%;height:90%%;text-align:center\" onclick=\"zoomInOut(event)\" cnt=\"0\"/></div>";
	/**
	 * The only format argument is the audio source URL. The doubled percent signs again become
	 * literal percentages.
	 */
	private static final String AUDIO_HTML = "<div><audio controls style=\"widthP:95%%;\"> <source class=\"img\" src=\"%s\" style=\"width:95%%;height:90%%;\" type=\"audio/ogg\"> <source src=\"\" type\"audio/mpeg\">Your browser does not support the audio element.</audio> </div>";

	/**
	 * Builds HTML for a question solution: a header and a line break before each paragraph. Text
	 * is wrapped in TITLE_TEXT_HTML with its style classes, and images point to the app base URL
	 * plus the paragraph path.
	 */
	public static String getSolutionHtml(Context context, Page page) {
		StringBuilder sb = new StringBuilder("<div>");
		sb.append("<div class=\"sol_header\">"+context.getResources().getString(R.string.solution_text)+"</div>");
		List<Paragraph> paragraphs = page.getParagraphs();
		String cssSizeSuffix = getSizeSuffix(context);

		for(Paragraph paragraph : paragraphs) {
			String content = replaceNewLine(paragraph.getContent());

			sb.append("<br/>");

			// Media types other than TEXT and IMAGE add nothing besides the preceding line break.
			switch(paragraph.getMediaType()) {
			case TEXT:

				String style = getStyle(paragraph);
				String cssClass = ! isEmpty(style) ? " class=\"" + getCSSName(style, cssSizeSuffix) + "\"": "";
				sb.append(String.format(TITLE_TEXT_HTML, cssClass, content));
				break;
			case IMAGE:
				sb.append(String.format(IMG_HTML, Config.getProperty("learning.app.url") + paragraph.getUrl()));
				break;
			}
		}
		sb.append("</div>");
		return sb.toString();
	}

	/**
	 * Builds reader HTML for a page. Headings become non-selectable title blocks. Body text gets
	 * numbered paragraph divs whose touch handlers call setParagraph. Images, videos and audio use
	 * their own templates.
	 */
	public static String getPageHtml(Context context, Page page) {
		StringBuilder sb = new StringBuilder();
		List<Paragraph> paragraphs = page.getParagraphs();
		String cssSizeSuffix = getSizeSuffix(context);

		for(Paragraph paragraph : paragraphs) {
			// Angle brackets are escaped before any markup is added, so raw content cannot inject
			// tags.
			String content = replaceUnicodeChars(paragraph.getContent());

			switch(paragraph.getMediaType()) {
				case TEXT:

					String style = getStyle(paragraph);
					// Heading content keeps its newlines, since only the paragraph branch turns
					// them into line breaks.
					if(isHeadingText(style)) {
						String cssClass = ! isEmpty(style) ? " class=\" para-gap " + getCSSName(style, cssSizeSuffix) + " disable-text-selection\"": "";
						sb.append(String.format(TITLE_TEXT_HTML, cssClass, content));
					} else {
						String cssClass = ! isEmpty(style) ? getCSSName(style, cssSizeSuffix): "";
						// Newline replacement runs after escaping, so the inserted br tags stay
						// real markup instead of becoming &lt;br/&gt;.
						content = replaceNewLine(content);
						sb.append(String.format(PARAGRAPH_HTML, cssClass, paragraph.getParagraphNo()
								, paragraph.getParagraphNo(), paragraph.getParagraphNo(), content));
					}
					break;
				case IMAGE:
					sb.append(String.format(IMG_HTML, Config.getProperty("learning.app.url") + paragraph.getUrl()));
					break;
				// The player height comes from a dimen converted to dp and is passed with the URL
				// into the youtube_player.chtml template.
				case VIDEO:
					int ht = (int) getDimension(context, R.dimen.classroom_video_player_height);

					ContentFormatter contentFormatter = new ContentFormatter(context);
					contentFormatter.addParam("ht", String.valueOf(ht));
					contentFormatter.addParam("src", paragraph.getUrl());
					contentFormatter.addParam("attributes", "allowFullScreen");
					sb.append(contentFormatter.parse("youtube_player.chtml"));
					break;
				case AUDIO:
					sb.append(String.format(AUDIO_HTML, paragraph.getUrl()));
					break;
			}
		}

		return sb.toString();
	}

	/**
	 * Replaces < and > with HTML entities and leaves everything else as is. Null and empty input
	 * come back unchanged.
	 */
	public static String replaceUnicodeChars(String content) {
		if(TextUtils.isEmpty(content))
			return content;

		String replaceUnary = "<";
		String replaceBinary = ">";
		content = content.replace(replaceUnary, "&lt;");
		content = content.replace(replaceBinary, "&gt;");

		return content;
	}

	/**
	 * Native-view alternative to getPageHtml: each text paragraph becomes a math view or a
	 * selectable TextView, and each image paragraph an ImageView. Image files are looked up in dir
	 * with the paragraph content as the file name. Media types other than TEXT and IMAGE are
	 * skipped.
	 */
	public static void renderPageContent(Context context, Page page, ViewGroup container,
						ParagraphSelectionCallback paragraphSelectionCallback, View.OnLongClickListener mathViewLongClickListener,
						View.OnLongClickListener textViewLongClickListener, String dir) {
		List<Paragraph> paragraphs = page.getParagraphs();
		for(Paragraph paragraph : paragraphs) {
			String content = paragraph.getContent();
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			switch(paragraph.getMediaType()) {
				case TEXT:

					// Content with a pair of dollar signs goes to a MathJax-backed view, because a
					// plain TextView would show the TeX source.
					if(hasFormula(content)) {
						ExtMathView mathView = new ExtMathView(context, null);
						String mathViewContent = content.replace("\n","<br/>");

						mathView.setLayoutParams(params);
						mathView.setCssClassValue(getCssClassForText(context));
						// Uses TeX input with $...$ as inline math and turns off previews, the
						// math menu and processing delays, so formulas render at once.
						mathView.config("MathJax.Hub.Config({ jax: [\"input/TeX\",\"output/HTML-CSS\"],tex2jax: { inlineMath: [['$','$']],preview: 'none'}, SVG: {\n" +
								"   preferredFont:\"TeX\"  }, \"HTML-CSS\" : {   preferredFont:\"TeX\", fonts: [\"TeX\"], imageFont:null },showMathMenu : false, })\n" +
								"MathJax.Hub.processSectionDelay = 0\n" +
								"MathJax.Hub.processUpdateTime = 0\n" +
								"MathJax.Hub.processUpdateDelay = 0");
						mathViewContent += "\n";
						mathView.setText(mathViewContent);
						mathView.setOnLongClickListener(mathViewLongClickListener);

						// Marking is optional. When a selection callback exists, previously saved
						// marks are drawn onto the new view.
						if(paragraphSelectionCallback != null) {
							SelectionMenuActionCallback selectionActionCallback = paragraphSelectionCallback.getMathViewSelectionMenuCallback(context, mathView, paragraph);
							if(selectionActionCallback != null) {
								selectionActionCallback.convertTextToMarked(mathView);
							}
						}

						container.addView(mathView);
					} else {
						TextView textView = new TextView(context);

						textView.setLayoutParams(params);
						textView.setText(content + "\n");
						textView.setTextColor(context.getResources().getColor(R.color.black));
						textView.setTextIsSelectable(true);
						textView.setOnLongClickListener(textViewLongClickListener);
						setTextViewProperties(paragraph, textView, context);

						if(paragraphSelectionCallback != null) {
							SelectionMenuActionCallback selectionActionCallback = paragraphSelectionCallback.getTextViewSelectionMenuCallback(context, textView, paragraph);
							if(selectionActionCallback != null) {
								textView.setCustomSelectionActionModeCallback(new TextSelectionMenuCallback(R.menu.text_selection_menu, selectionActionCallback));

								selectionActionCallback.convertTextToMarked(textView);
							}
						}

						container.addView(textView);
					}
					break;
				// The placeholder is added first so the layout keeps its place while the bitmap
				// loads.
				case IMAGE:
					ImageView defaultImageView = getDefaultImageView(context);
					container.addView(defaultImageView);
					String imageUrl = paragraph.getUrl();

					Bitmap bitmap = BitmapUtils.getSampledBitmapFromFile(context, dir, content,
							LearningUtil.getMinimumWidthInPx(context),
							LearningUtil.getMinimumHeightInPx(context));

					// No sampled local file means the image is downloaded into dir under the same
					// name and set on the placeholder once ready.
					if(bitmap == null) {
						new DownLoadImageTask(context, imageUrl, dir, content, defaultImageView).execute();
					} else {
						defaultImageView.setImageBitmap(bitmap);
					}
					break;
			}
		}
	}


	/**
	 * getDimension yields a dp number that setTextSize applies as scaled pixels. Styles starting
	 * with heading, or equal to title, become 20 sp bold.
	 */
	private static void setTextViewProperties(Paragraph paragraph, TextView tv, Context context) {
		String styleId = paragraph.getStyleId();

		tv.setTextSize(LearningUtil.getDimension(context,  R.dimen.normal_text_size));
		tv.setLineSpacing(LearningUtil.getDimension(context, R.dimen.line_spacing), 1);

		if(! LearningUtil.isEmpty(styleId)) {
			styleId = styleId.toLowerCase();

			if(styleId.startsWith("heading") || styleId.equalsIgnoreCase("title")) {
				tv.setTextSize(20);
				tv.setTypeface(Typeface.DEFAULT_BOLD);
			}
		}
	}

	/**
	 * The style must already be lower-cased, as getStyle does. An empty style is never a heading.
	 */
	private static boolean isHeadingText(String style) {
		return style.startsWith("heading") || style.equalsIgnoreCase("title")
				|| style.startsWith("mypalh1") || style.startsWith("mypalh2")
				|| style.startsWith("mypalh3") || style.startsWith("mypalh4");
	}

	/**
	 * Lower-cases the paragraph style and turns null into "", so later string checks never see
	 * null.
	 */
	private static String getStyle(Paragraph paragraph) {
		String style = paragraph.getStyleId();
		if(! isEmpty(style))
			style = style.toLowerCase();
		else
			style = "";
		return style;
	}

	/**
	 * Example: style "heading1" with suffix "-lg" gives "heading1 heading1-lg", one base class
	 * plus one size variant.
	 */
	private static String getCSSName(String style, String cssSizeSuffix) {
		return style + " " +  style + cssSizeSuffix;
	}

	/**
	 * Returns the SPR display fragment already set with the content and the type; nothing is added
	 * to the activity here.
	 */
	public static Fragment getSPRFragment(SPRContent sprContent, SPR sprType) {
		SPRDisplayFragment sprDisplayFragment = new SPRDisplayFragment();
		sprDisplayFragment.setSprType(sprType);
		sprDisplayFragment.setSprContent(sprContent);
		return sprDisplayFragment;
	}

	/**
	 * Builds a two-item menu anchored on mTextView: important first, difficult second. Each item's
	 * listener forwards clicks to the given listener and reports marks through listener2.
	 */
	public static MyPalContextMenu getImpDiffContextMenu(View mTextView, View anchorView,
			ContextMenuItemClickListener listener, OnMark listener2) {
		BaseImpDiffMenuClickListener impClickListener = new ImpMenuItemClickListener(mTextView.getContext(), anchorView, listener2);
		impClickListener.setMenuItemClickListener(listener);
		BaseImpDiffMenuClickListener diffClickListener = new DiffMenuItemClickListener(mTextView.getContext(), anchorView, listener2);
		diffClickListener.setMenuItemClickListener(listener);

		List<ContextMenuModel> itemsList = new ArrayList<>();
		ContextMenuModel contextMenuModel = new ContextMenuModel(mTextView.getResources().getDrawable(R.drawable.icons8_important), mTextView.getResources().getString(R.string.tb_imp));
		contextMenuModel.setMenuClickListener(impClickListener);
		ContextMenuModel contextMenuModel1 = new ContextMenuModel(mTextView.getResources().getDrawable(R.drawable.icons8_difficult), mTextView.getResources().getString(R.string.tb_difficult));
		contextMenuModel1.setMenuClickListener(diffClickListener);
		itemsList.add(contextMenuModel);
		itemsList.add(contextMenuModel1);

		return new MyPalContextMenu(mTextView, itemsList);
	}

	/**
	 * width = display − 2 × px(left + 3 × right) + px(right). Example at density 2 with a 1080 px
	 * display, left 10 dp and right 5 dp: 1080 − 2 × 50 + 10 = 990 px.
	 */
	public static void adjustWidthOfViewPager(Activity activity, View mTextView, float leftPadding, float rightPadding) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int displaywidth = display.getWidth();
		int width = (int) (displaywidth
		- (LearningUtil.convertDpToPixel(leftPadding + rightPadding*2 + rightPadding, activity) * 2)
						+ (int) LearningUtil.convertDpToPixel(rightPadding, activity));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		mTextView.setLayoutParams(params);
	}

	/**
	 * Returns the dimension in dp, not pixels. Example: a 16 dp dimen at density 3 is 48 px,
	 * divided by 3 gives 16.
	 */
	public static float getDimension(Context context, int id) {
		Resources r = context.getResources();
		float px = r.getDimension(id);
		float metrics = r.getDisplayMetrics().density;

		px = px / metrics;
		return px;
	}
	
	/**
	 * Maps the screen size bucket to a text class: small gives text-sm, normal gives text, large
	 * gives text-lg, xlarge gives text-xlg. An undefined bucket falls back to text.
	 */
	public static String getCssClassForText(Context context) {
		if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
				Configuration.SCREENLAYOUT_SIZE_LARGE) 
			return "text-lg";
		else if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
				Configuration.SCREENLAYOUT_SIZE_NORMAL) 
			return "text";
		else if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
				Configuration.SCREENLAYOUT_SIZE_SMALL) {
			return "text-sm";
		} else if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
				Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			return "text-xlg";
		}
		
		return "text";
	}

	/**
	 * Suffix paired with getCSSName: -sm, none, -lg or -xlg for small, normal, large and xlarge.
	 * Unknown buckets get none.
	 */
	public static String getSizeSuffix(Context context) {
		if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_LARGE)
			return "-lg";
		else if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_NORMAL)
			return "";
		else if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_SMALL)
			return "-sm";
		else if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_XLARGE)
			return "-xlg";

		return "";
	}

	/**
	 * Enlarges the view 1.2× on large screens and 1.4× on xlarge ones. Other sizes keep their
	 * current scale.
	 */
	public static void setScaleXY(View view) {
		Context context = view.getContext();
		if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_LARGE) {
			view.setScaleX((float)1.2);
			view.setScaleY((float)1.2);
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			view.setScaleX((float)1.4);
			view.setScaleY((float)1.4);
		}
	}

	/**
	 * Expects the layout's first child to be a group holding the Spinner at index 0 and an icon at
	 * index 1. The chosen item's text is recoloured, and tapping the icon opens the spinner.
	 */
	public static Spinner getSpinner(LinearLayout layout) {
		ViewGroup group = (ViewGroup)layout.getChildAt(0);
		final Spinner spinner = (Spinner)group.getChildAt(0);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((TextView)view).setTextColor(view.getContext().getResources().getColor(R.color.new_peach_1));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		group = (ViewGroup)layout.getChildAt(0);
		ImageView spinnerIcon = (ImageView) group.getChildAt(1);
		spinnerIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner.performClick();
			}
		});
		
		return spinner;
	}

	/**
	 * Size of the default display in pixels, filled by getSize.
	 */
	public static Point getScreenSize(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}
	
	/**
	 * Diagonal in inches from pixels divided by physical dpi. Example: 1080×1920 at 400 dpi is 2.7
	 * × 4.8 in, about 5.5 in, so not a tablet; 6.5 in or more counts as one.
	 */
	public static boolean isTablet(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;

		float widthDpi = metrics.xdpi;
		float heightDpi = metrics.ydpi;

		float widthInches = widthPixels / widthDpi;
		float heightInches = heightPixels / heightDpi;

		double diagonalInches = Math.sqrt(Math.pow(widthInches,2) + Math.pow(heightInches,2));

		if (diagonalInches >= 6.5)
			return true;

		return false;
	}

	/**
	 * The clicked view's context must be an Activity, which then handles Back as if the key were
	 * pressed.
	 */
	public static View.OnClickListener onBackClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Activity activity = (Activity)view.getContext();
				activity.onBackPressed();
			}
		};
	}
	
	/**
	 * Ids of every option flagged correct (isCorrect == 1), in the question's option order.
	 */
	public static List<Integer> getRightOptions(Question question) {
		List<Integer> options = new ArrayList<>(4);
		for(Option opt : question.getOptions()) {
			if(opt.getIsCorrect() == 1)
				options.add(opt.getId());
		}
		
		return options;
	}

	/**
	 * When several options are correct, the last one in iteration order is returned. With none it
	 * returns null.
	 */
	public static Option getCorrectOption(Question question) {
		Option option = null;

		for (Option opt : question.getOptions()) {
			if (opt.getIsCorrect() == 1) {
				option = opt;
			}
		}

		return option;
	}
	
	/**
	 * Keys are quoted and the pairs follow SparseIntArray's ascending key order. Example: {5:2,
	 * 3:7} gives {"3":7, "5":2}. An empty array gives {}.
	 */
	public static String convertSparseIntArrayToJson(SparseIntArray map) {
		StringBuilder buffer;
		
		int size = map.size();
		if (size <= 0)
		   return "{}";
		buffer = new StringBuilder(size * 28);
		buffer.append('{');
		for (int i = 0; i < size; i++) {
		   if (i > 0) {
		      buffer.append(", ");
		   }
		   int key = map.keyAt(i);
		   buffer.append("\"");
		   buffer.append(key);
		   buffer.append("\"");
		   buffer.append(':');
		   buffer.append(map.valueAt(i));
		}
		buffer.append('}');
		return buffer.toString();
	}
	
	/**
	 * Comma-joins the values with no spaces. Example: [1,2,3] gives "1,2,3". An empty array gives
	 * "".
	 */
	public static String arrayToString(int[] answers) {
		StringBuilder builder = new StringBuilder();
		int ctr = 0;
		for(int ans : answers) {
			builder.append(ans);
			if(ctr < answers.length-1)
				builder.append(",");
			ctr++;
		}
		return builder.toString();
	}
	
	public static String arrayToString(List<Integer> answers) {
		StringBuilder builder = new StringBuilder();
		int ctr = 0;
		for(int ans : answers) {
			builder.append(ans);
			if(ctr < answers.size()-1)
				builder.append(",");
			ctr++;
		}
		return builder.toString();
	}

	/**
	 * Used for display only. Text must be non-null.
	 */
	private static String replaceNewLine(String text) {

		String replaceStr = "\n";
		text = text.replace(replaceStr, "<br/>");
		return text;
	}

	/**
	 * Takes everything after the last slash. Example: ".../usertests/42" gives 42. A non-numeric
	 * tail throws NumberFormatException.
	 */
	public static int getUserTestIdFromUrl(String url) {
		int index = url.lastIndexOf("/");
		return Integer.parseInt(url.substring(index+1));
	}

	/**
	 * Reads the learning.rewards.enabled config flag.
	 */
	public static boolean isRewardsEnabled() {
		return Config.getBoolean("learning.rewards.enabled");
	}

	/**
	 * The inflated view must itself be a RecyclerView. It is given a one-column grid.
	 */
	public static RecyclerView inflateProductCatalogRV(Context context) {
		RecyclerView rewardsRV = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.fragment_productcatalog, null, false);
		rewardsRV.setLayoutManager(new GridLayoutManager(context, 1));
		rewardsRV.setHasFixedSize(true);
		return rewardsRV;
	}

	/**
	 * A spinning circle drawable, already started, for use as a loading placeholder.
	 */
	public static Drawable loadingDrawable(Context context) {
		CircularProgressDrawable progressDrawable = new CircularProgressDrawable(context);
		progressDrawable.setBackgroundColor(ContextCompat.getColor(context, R.color.new_peach));
		progressDrawable.setStrokeWidth(5f);
		progressDrawable.setCenterRadius(30f);
		progressDrawable.start();
		return progressDrawable;
	}

	/**
	 * Prefixes treated as the app's own URLs. They are built from the base URL property once, when
	 * the class loads.
	 */
	private static final List<String> SUPPORTED_URLS = new ArrayList<>();
	static {
		SUPPORTED_URLS.add(Config.getProperty("learning.app.url"));
		SUPPORTED_URLS.add(Config.getProperty("learning.app.url") + "/gamification");
		SUPPORTED_URLS.add(Config.getProperty("learning.app.url") + "/feedback");
	}

	/**
	 * Local file URLs pass through unchanged. Anything else is treated as a server path and
	 * prefixed with the base URL.
	 */
	public static String getImageUrl(String url) {
		if(url.startsWith("file://"))
			return url;

		return Config.getProperty("learning.app.url") + url;
	}

	/**
	 * Leading and trailing spaces are trimmed before the prefix check. Any URL starting with the
	 * base URL matches.
	 */
	public static boolean isMyPalUrl(String url) {
		url = url.trim();
		for(String surl: SUPPORTED_URLS) {
			if(url.startsWith(surl)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the stream to its end in 1 KB chunks. Any exception gives null rather than partial
	 * bytes, and the wrapping stream (with the one under it) is closed either way.
	 */
	public static byte[] readInputStream(InputStream input) {
		byte[] output = null;
		BufferedInputStream in = null;

		try {
			in = new BufferedInputStream(input);

			byte[] buffer = new byte[1024];
			int n = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			while((n = in.read(buffer)) > 0) {
				bos.write(buffer, 0, n);
			}

			output = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(in != null) {
				try { in.close(); } catch (IOException e) { }
			}
		}

		return output;
	}

	/**
	 * Both ends are inclusive. Example: min 1 and max 6 give nextInt(6) + 1, which lies in 1..6.
	 */
	public static int getRandomNumberInRange(int min, int max) {
		Random r = new Random();
		return r.nextInt((max - min) + 1) + min;
	}

	private static final String FONT_STYLE = "font-size:";
	/**
	 * The dimen goes to dp and then back to pixels, giving a CSS rule such as "font-size:32.0px"
	 * for 16 dp at density 2.
	 */
	public static String getFontSizeStyle(Context context) {

		float textSize = getDimension(context, R.dimen.normal_text_size_1);
		textSize = convertDpToPixel(textSize, context);
		String size = textSize + "px";
		return FONT_STYLE + size;
	}
	
	/**
	 * All app broadcasts here go through LocalBroadcastManager, so only receivers registered in
	 * this process receive them.
	 */
	public static void sendBroadcast(Context context, Intent intent) {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
		
		lbm.sendBroadcast(intent);
	}
	
	/**
	 * A null context is ignored, so lifecycle callbacks can call this without checking first.
	 */
	public static void registerReceiver(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
		if(context != null) {
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);

			lbm.registerReceiver(broadcastReceiver, intentFilter);
		}
	}

	/**
	 * Removes every filter registered for this receiver, including all those added by the varargs
	 * overload.
	 */
	public static void unregisterReceiver(Context context, BroadcastReceiver broadcastReceiver) {
		if(context != null) {
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
			
			lbm.unregisterReceiver(broadcastReceiver);
		}
	}

	/**
	 * commitAllowingStateLoss does not throw after the activity has saved its state, but the
	 * change may be lost if the activity is later restored.
	 */
	private static void commitFragment(FragmentTransaction transaction) {
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Packs a widget result with the same respCode, hasError and data keys as error bundles, plus
	 * the widget's name and action as enum names.
	 */
	public static Bundle createWidgetResponseBundle(int responseCode, String data,
													boolean hasError, WidgetName widgetName,
													WidgetAction widgetAction) {
		Bundle bundle = new Bundle();
		bundle.putInt("respCode", responseCode);
		bundle.putBoolean("hasError", hasError);
		bundle.putString("data", data);
		bundle.putString("widgetName", widgetName.name());
		bundle.putString("widgetAction", widgetAction.name());

		return bundle;
	}

	/**
	 * Wraps the bundle as the widgetResp extra of a local DASHBOARD broadcast.
	 */
	public static void broadCastResponse(Context context, Bundle bundle) {
		Intent intent = new Intent();
		intent.setAction("DASHBOARD");
		intent.putExtra("widgetResp", bundle);

		sendBroadcast(context, intent);
	}

	/**
	 * Returns true below API 23 or when the permission is already granted. Otherwise it asks for
	 * it, after a rationale dialog when the system advises one, and returns false. The caller must
	 * then retry after the permission result. The context must be an Activity.
	 */
	public static boolean checkPermission(final Context context, final String permission, int REQUEST_CODE) {

		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(context, permission)
					!= PackageManager.PERMISSION_GRANTED) {

				if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {

					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
					alertBuilder.setCancelable(true);
					alertBuilder.setTitle("Permission necessary");
					alertBuilder.setMessage("To download a file it is necessary to allow required permission");
					alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, REQUEST_CODE);
						}
					});
					AlertDialog alert = alertBuilder.create();
					alert.show();

				} else {
					ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, REQUEST_CODE);
				}
				return false;
			}
			else {
				return true;
			}

		} else {
			return true;
		}
	}

	/**
	 * The extension comes from the stored file name (e.g. "notes.pdf" gives ".pdf", with the dot).
	 * The saved name uses the original name, so the two combine in enqueueDownload.
	 */
	public static void downloadClassNotes(Context context, EventsModel model) {
		for(EventNotesModel note: model.getNotes()) {
			int extIndex = note.getFileName().lastIndexOf(".");
			String extension = extIndex >= 0 ? note.getFileName().substring(extIndex) : "";
			downloadNotes(context, note.getUrl(), note.getOrgFileName(), extension);
		}
	}

	/**
	 * When the storage permission is not yet granted, nothing is queued and the download must be
	 * started again later.
	 */
	public static void downloadNotes(Context mContext, String url, String mFileName, String mExtension) {
		//Check for the external storage permission
		boolean isPermissionGranted = checkPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, LearningConstants.DOWNLOAD_REQ_CODE);

		if (isPermissionGranted) {
			enqueueDownload(mContext, url, replaceSpecialCharacter(mFileName), mExtension);
		}
	}

	/**
	 * Replaces each character that is not an ASCII letter or digit. Example: "Unit 1-notes" gives
	 * "Unit_1_notes".
	 */
	public static String replaceSpecialCharacter(String mFileName) {
		return mFileName.replaceAll("[^a-zA-Z0-9]", "_");
	}

	/**
	 * Resolves the path against the base URL and sends the stored auth token as the Authorization
	 * header. The file is saved to public Downloads, with a notification that stays after
	 * completion.
	 */
	public static void enqueueDownload(Context context, String url, String mFileName, String mExtension) {
		Uri uri = Uri.parse(Config.getProperty("learning.app.url") + url);

		String fileName;

		// Without a given name, the URL's last path segment becomes the file name.
		if (TextUtils.isEmpty(mFileName)) {
			fileName = uri.getLastPathSegment();
		} else
			fileName = mFileName + mExtension;

		DownloadManager.Request request = new DownloadManager.Request(uri);
		String authToken = LearningUtil.getToken(context);
		request.addRequestHeader("Authorization", authToken);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.allowScanningByMediaScanner();
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(request);
	}

	/**
	 * The dialog is shown only after the banner image has loaded, so a failed load shows nothing.
	 * When the banner has an action link, tapping the image opens it and closes the dialog.
	 */
	public static void showImageDialog(Context context, BannerModel banner){
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
			}
		});
		ImageView imageView = new ImageView(context);
		Glide.with(context).load(LearningUtil.getImageUrl(banner.getPath())).into(new CustomTarget<Drawable>() {
			@Override
			public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
				imageView.setImageDrawable(resource);

				if(!TextUtils.isEmpty(banner.getActionLink())){
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(banner.getActionLink()));
							context.startActivity(intent);
							dialog.dismiss();
						}
					});
				}

				dialog.addContentView(imageView,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				dialog.show();
			}

			@Override
			public void onLoadCleared(@Nullable Drawable placeholder) {

			}
		});
	}

	/**
	 * Settings are a JSON string map under the settings key. A missing value gives an empty map,
	 * not null.
	 */
	public static Map<String, String> getSettings(Context context) {
		String settingsJson = LearningUtil.getPreference(context, "com.learning.calsara.UserPrefrences", "settings");

		if(LearningUtil.isEmpty(settingsJson)) {
			return new HashMap<>();
		}

		Map<String, String> settings = JsonUtils.fromJson(settingsJson, new TypeToken<Map<String, String>>(){}.getType());

		return settings;
	}

	/**
	 * Fills the given question, or a new one when null. Both id and actualQId take the model id,
	 * and multiple answers are always turned off. The options are rebuilt into a new sorted set.
	 */
	public static Question convertModelToQuestion(Question question, QuestionModel qModel) {
		if(question == null)
			question = new Question();

		question.setId(qModel.getId());
		question.setActualQId(qModel.getId());
		question.setConceptId(qModel.getConceptId());
		question.setChapterId(qModel.getChapterId());
		question.setDescription(qModel.getDescription());
		question.setHasMultiAns(false);
		question.setImageUrl(qModel.getImageUrl());
		question.setLevelId(qModel.getLevelId());
		question.setScore(qModel.getScore());
		question.setEvaluationTypeId(qModel.getEvaluationTypeId());
		question.setSolutionUrl(qModel.getSolutionUrl());
		question.setNumerical(qModel.isNumerical());

		Set<OptionModel> optionModels = qModel.getOptions();
		// A TreeSet keeps options ordered by Option's own ordering, which Option must define;
		// otherwise adding the first element throws.
		Set<Option> options = new TreeSet<>();
		if(optionModels != null) {
			for(OptionModel oModel : optionModels) {
				Option option = new Option();

				option.setId(oModel.getId());
				option.setDescription(oModel.getDescription());
				option.setImgUrl(oModel.getImgUrl());
				Integer isCorrect = oModel.getIsCorrect();
				// A null isCorrect leaves the option's default flag in place instead of unboxing
				// null.
				if(isCorrect != null)
					option.setIsCorrect(oModel.getIsCorrect());
				options.add(option);
			}
		}

		question.setOptions(options);
		return question;
	}

	/**
	 * Wraps each result model in a UserTestAnswer. No answers gives an empty list.
	 */
	public static List<UserTestAnswer> getUserTestAnswers(UserTestModel test) {
		List<UserTestAnswer> answers = new ArrayList<>();

		if(test.getAnswers() != null) {
			for(UserTestResultModel answerModel : test.getAnswers()) {
				answers.add(new UserTestAnswer(answerModel));
			}
		}

		return answers;
	}

	/**
	 * Same conversion for a bare list. A null list gives an empty list.
	 */
	public static List<UserTestAnswer> getUserTestAnswers(List<UserTestResultModel> answersModel) {
		List<UserTestAnswer> answers = new ArrayList<>();
		if(answersModel != null) {
			for (UserTestResultModel resultModel : answersModel) {
				answers.add(new UserTestAnswer(resultModel));
			}
		}

		return answers;
	}


	/**
	 * Role names compare ignoring case. A user with no role list has no roles.
	 */
	public static boolean hasRole(Context context, String roleName) {
		List<UserRole> roles = LearningUtil.getUser(context).getRoles();
		if(roles != null) {
			for(UserRole role : roles) {
				if(role.getName().equalsIgnoreCase(roleName))
					return true;
			}
		}

		return false;
	}

	/**
	 * Horizontal list that also draws into its padding, so edge items are not clipped.
	 */
	public static void setHorizontalLayoutManagerToRV(Context context, RecyclerView rvToSet){
		LinearLayoutManager linearLayoutHorizontal = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
		rvToSet.setLayoutManager(linearLayoutHorizontal);
		rvToSet.setClipToPadding(false);
	}

	/**
	 * Both views get their final visibility at once and again when the fade ends, so the result is
	 * right even if the animation is cancelled.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static void showProgress(final boolean show, Context context, final View mFormView, final View mProgressView) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = context.getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
			mFormView.animate().setDuration(shortAnimTime)
					.alpha(show ? 0 : 1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mFormView.setVisibility(show ? View.GONE
									: View.VISIBLE);
						}
					});

			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView
					.animate()
					.setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mProgressView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Only the PREV_Q and CHAPTER_CONTENT screens navigate, both replacing main_content with a
	 * back-stack entry. For any other screen the fragment is built and then dropped.
	 */
	public static void replaceChapterContent(FragmentActivity activity, Subject subject, Chapter chapter, Screen screen, Tag tag) {
		ChapterFragment chapterFragment = new ChapterFragment();
		chapterFragment.setSubjectId(chapter.getClassSubjectId());
		chapterFragment.setChapterId(chapter.getId());
		chapterFragment.setChapterName(chapter.getName());
		chapterFragment.setSubjectName(subject.getName());
		chapterFragment.setTestCount(chapter.getTestCount());
		chapterFragment.setTestTakenCount(chapter.getTestTakenCount());
		chapterFragment.setScreen(screen);

		switch (screen) {
			case PREV_Q:
				replaceFragment(activity, R.id.main_content, chapterFragment, tag);
				break;
			case CHAPTER_CONTENT:
				replaceFragment(activity, R.id.main_content, chapterFragment, tag);
				break;
		}
	}

	/**
	 * Returns the secure ANDROID_ID setting for this device and app signing.
	 */
	@SuppressLint("HardwareIds")
	public static String getAndroidId(Context context) {
 		return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	/**
	 * Opens its own connector and closes it even when the read fails. Returns whatever the DAO
	 * holds, possibly null.
	 */
	public static DeviceSetupModel getDeviceSetupModel(Context context) {

		DatabaseConnector databaseConnector = new DatabaseConnector(context);
		DeviceSetupModel deviceSetupModel;
		try {
			DeviceDAO deviceDAO = new SQLLiteDeviceDAO(databaseConnector);
			deviceSetupModel = deviceDAO.get();
		} finally {
			databaseConnector.close();
		}

		return deviceSetupModel;
	}

	/**
	 * True only when a device record exists, it is not linked to a user, and it has no
	 * organisation (orgId -1).
	 */
	public static boolean showRegisterDeviceWidget(Context context) {
		DeviceSetupModel deviceSetupModel = getDeviceSetupModel(context);

		return deviceSetupModel != null && ! deviceSetupModel.isLinkUser()
				&& deviceSetupModel.getOrgId() == -1;
	}

	/**
	 * No record, or a record with orgId -1, means setup still needs doing.
	 */
	public static boolean isDeviceSetupNotDone(Context context) {

		DeviceSetupModel deviceSetupModel = getDeviceSetupModel(context);
		return deviceSetupModel == null || deviceSetupModel.getOrgId() == -1;
	}

	/**
	 * Uses the given connector, or else the app-wide connector from LearningDatabaseConnector.
	 */
	public static SQLiteDatabase getWritableDatabase(Context context, DatabaseConnector databaseConnector) {

		SQLiteDatabase database;
		if(databaseConnector != null) {
			database = databaseConnector.getWritableDatabase();
		} else {
			// Load the Global database connector
			databaseConnector = LearningDatabaseConnector.getDatabaseConnector(context);
			database = databaseConnector.getWritableDatabase();
		}

		return database;
	}

	/**
	 * The given connector is opened for reading; the app-wide fallback is opened for writing.
	 */
	public static SQLiteDatabase getReadableDatabase(Context context, DatabaseConnector databaseConnector) {
		SQLiteDatabase database;
		if(databaseConnector != null) {
			database = databaseConnector.getReadableDatabase();
		} else {
			// Load the Global database connector
			databaseConnector = LearningDatabaseConnector.getDatabaseConnector(context);
			database = databaseConnector.getWritableDatabase();
		}

		return database;
	}

	/**
	 * Comma-joins the ids of the held class subjects in key order. Example: two entries with ids 4
	 * and 9 give "4,9"; none gives "".
	 */
	public static String getClassSubjectsStr() {
		SparseArray<ClassSubject> classSubjectMap = AssessmentUserSubjectsHolder.getInstance().getClassSubjectsMap();
		StringBuilder subIdsBuilder = new StringBuilder();
		for (int i = 0; i < classSubjectMap.size(); i++) {
			int csId = classSubjectMap.keyAt(i);
			ClassSubject subject = classSubjectMap.get(csId);

			subIdsBuilder.append(subject.getId());
			subIdsBuilder.append(",");
		}

		String subIds = subIdsBuilder.length() > 0 ? subIdsBuilder.substring(0, subIdsBuilder.length()-1) : "";
		return subIds;
	}

	/**
	 * Reads a JSON list of class subjects under the given key, or null when it is absent.
	 */
	public static List<ClassSubject> getSubjects(Context context, String key) {
		String json = getPreference(context, "com.learning.calsara.UserPrefrences", key);
		if(isEmpty(json))
			return null;

		List<ClassSubject> subjects = JsonUtils.fromJson(json, new TypeToken<List<ClassSubject>>(){}.getType());

		return subjects;
	}

	/**
	 * Offline mode is on only when the offline preference is exactly "1".
	 */
	public static boolean isOffline(Context context) {
		String offline = getPreference(context, "com.learning.calsara.UserPrefrences", "offline");
		return "1".equals(offline);
	}

	/**
	 * A missing online flag counts as online.
	 */
	public static boolean isOnlineTest(TestModel test) {
		return test.getOnline() == null || test.getOnline();
	}

	/**
	 * Deletes the stored device data before saving, so the given model replaces it. The connector
	 * is closed even on failure.
	 */
	public static DeviceSetupModel saveDevice(Context context, DeviceSetupModel deviceSetupModel) {
		DatabaseConnector databaseConnector = new DatabaseConnector(context);
		try {
			DeviceDAO deviceDAO = new SQLLiteDeviceDAO(databaseConnector);

			deviceDAO.delete();
			deviceDAO.save(deviceSetupModel);
		} finally {
			databaseConnector.close();
		}

		return deviceSetupModel;
	}

	/**
	 * Parses the JSON before opening the database. The parsed model is both stored and returned.
	 */
	public static DeviceSetupModel updateDevice(Context context, String deviceModelJson) {
		DeviceSetupModel deviceSetupModel = JsonUtils.fromJson(deviceModelJson, new TypeToken<DeviceSetupModel>(){}.getType());
		DatabaseConnector databaseConnector = new DatabaseConnector(context);
		try {
			DeviceDAO deviceDAO = new SQLLiteDeviceDAO(databaseConnector);
			deviceDAO.updateDevice(deviceSetupModel);
		} finally {
			databaseConnector.close();
		}

		return deviceSetupModel;

	}

	/**
	 * Setup counts as done only when the device has an organisation and its uid equals the device
	 * id in the logged-in user's details. A stored user is required.
	 */
	public static boolean isDeviceSetupDone(Context context) {
		DeviceSetupModel deviceModel = getDeviceSetupModel(context);

		if(deviceModel == null || deviceModel.getOrgId() == -1) {
			return false;
		}

		User user = getUser(context);
		UserDetails userDetails = user.getUserDetails();

		String id = deviceModel.getUid();

		if(id != null && id.equals(userDetails.getDeviceId())) {
			return true;
		}

		return false;
	}

	/**
	 * Each schedule method enqueues a new one-time work request with no constraints. Calling twice
	 * runs the worker twice.
	 */
	public static void scheduleSubmitAndCleanTestGroupJob(Context context) {

		OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(CleanUserTestGroupAnswersWorker.class).build();

		WorkManager.getInstance(context).enqueue(workRequest);
	}

	public static void scheduleSubmitAndCleanTestModelJob(Context context) {

		OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(CleanUserTestModelAnswersWorker.class).build();

		WorkManager.getInstance(context).enqueue(workRequest);
	}

	public static void scheduleRegisterDeviceJob(Context context) {

		OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(RegisterDeviceWorker.class).build();

		WorkManager.getInstance(context).enqueue(workRequest);
	}

	/**
	 * Runs the import/export worker once, apart from the periodic schedule.
	 */
	public static void scheduleInProgressOfflineTestsJob(Context context) {
		OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(TestImportExportWorker.class).build();
		WorkManager.getInstance(context).enqueue(workRequest);

	}

	/**
	 * Asks for the current instance id token in the background. A failure is only logged. On
	 * success the token is sent through saveFirebaseToken.
	 */
	public static void generateFirebaseToken(Context context) {
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							Log.w("Constraints", "getInstanceId failed", task.getException());
							return;
						}

						// Get new Instance ID token
						String token = task.getResult().getToken();
						LearningUtil.saveFirebaseToken(context, token);

					}
				});
	}

	/**
	 * Runs the import/export worker every REPEAT_INTERVAL minutes, only when a network is
	 * connected, under the unique name IMPORT_EXPORT.
	 */
	public static void startPeriodicWorkRequest(Context context) {
		Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

		PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(TestImportExportWorker.class
				, REPEAT_INTERVAL, TimeUnit.MINUTES)
				.setConstraints(constraints)
				.addTag("IMPORT_EXPORT")
				.build();

		// Logs state changes of this request. The context must be an AppCompatActivity, which
		// bounds the observer to its lifecycle.
		WorkManager.getInstance(context).getWorkInfoByIdLiveData(periodicWorkRequest.getId())
				.observe((AppCompatActivity) context, new Observer<WorkInfo>() {
					@Override
					public void onChanged(WorkInfo workInfo) {
						Log.d("TESTIMPEXP", "State : " + workInfo.getState());
					}
				});

		// REPLACE cancels any existing IMPORT_EXPORT schedule, so repeated calls keep one periodic
		// job.
		WorkManager.getInstance(context).enqueueUniquePeriodicWork("IMPORT_EXPORT", ExistingPeriodicWorkPolicy.REPLACE, periodicWorkRequest);
	}

	/**
	 * The token is sent only when a device uid is stored locally; without setup it is dropped.
	 */
	public static void saveFirebaseToken(Context context, String token) {
		String deviceUID = getDeviceUID(context);
		DeviceClient deviceClient = new DeviceClient(context);
		if(deviceUID != null) {
			deviceClient.saveFirebaseToken(deviceUID, token, null);
		}
	}

	public static String getDeviceUID(Context context) {
		DeviceSetupModel deviceSetupModel = getDeviceSetupModel(context);
		if(deviceSetupModel != null) {
			return deviceSetupModel.getUid();
		}

		return null;
	}

	/**
	 * Example format: "Maker - Model", from the build's manufacturer and model strings.
	 */
	public static String getDeviceName() {
		String deviceName = Build.MANUFACTURER + " - " + Build.MODEL;

		return deviceName;
	}

	/**
	 * Device token saved under d_token by saveDeviceToken.
	 */
	public static String getDeviceToken(Context context) {
		return getPreference(context, "com.learning.calsara.UserPrefrences", "d_token");
	}

	public static void saveDeviceToken(Context context, String deviceToken) {
		storePreference(context, "com.learning.calsara.UserPrefrences", "d_token", deviceToken);
	}

	/**
	 * Status reports go out without a callback, so the result is not checked.
	 */
	public static void updateImportStatus(Context context, int testGroupId, ImportExportStatus status) {
		ImportClient importClient = new ImportClient(context);
		importClient.updateImportStatus(testGroupId, status, null);
	}

	public static void updateExportStatus(Context context, int testGroupId, ImportExportStatus status) {
		ExportClient exportClient = new ExportClient(context);
		exportClient.updateExportStatus(testGroupId, status, null);
	}

	/**
	 * Example: qId 12 gives <filesDir>/mypal/Question_Images/12/q_image.jpg.
	 */
	public static File getQuestionImgPath(Context context, int qId) {
		String qImgDir = getQuestionImgDirPath(qId);
		qImgDir = qImgDir + File.separator + "q_image" + ".jpg";
		return new File(context.getFilesDir(), qImgDir);
	}

	/**
	 * Example: qId 12, oId 3 gives <filesDir>/mypal/Question_Images/12/options/3.jpg.
	 */
	public static File getOptionImgPath(Context context, int qId, int oId) {
		String qImgDir = getQuestionImgDirPath(qId);
		qImgDir = qImgDir + File.separator + "options" + File.separator + oId + ".jpg";
		return new File(context.getFilesDir(), qImgDir);
	}

	public static String getQuestionImgDirPath(int qId) {
		return "mypal" + File.separator + "Question_Images" + File.separator + qId;
	}

	/**
	 * Same directory that holds the option images from getOptionImgPath.
	 */
	public static String getOptionImgDirPath(int qId) {
		return getQuestionImgDirPath(qId) + File.separator + "options";
	}

	/**
	 * Pops from the top until the top entry's name starts with the tag prefix; that entry stays.
	 * Example: stack [Home_2, Test_5, Chapter_7] with Tag.Test pops Chapter_7 only. A null tag
	 * pops exactly one entry, and an unmatched tag pops all. Each popped fragment must be a
	 * BaseFragment and gets clearComponents first.
	 */
	public static void popBackStack(Context context, FragmentManager manager, Tag tag) {
		int entryCount = manager.getBackStackEntryCount();
		if(entryCount > 0) {
			do {
				String fragTag = manager.getBackStackEntryAt(entryCount - 1).getName();
				BaseFragment fragment = (BaseFragment) manager.findFragmentByTag(fragTag);
				if (tag != null && fragTag.startsWith(getTagPrefix(tag)))
					break;

				fragment.clearComponents();
				manager.popBackStack();
			} while (--entryCount > 0 && tag != null);
		}
	}

	/**
	 * Returns the name of the topmost entry whose name has the tag prefix. Example: [Home_2,
	 * Test_5, Chapter_7] with Tag.Test gives "Test_5". A null tag or no match gives null.
	 */
	public static String getFragmentTagName(FragmentManager manager, Tag tag) {
		int entryCount = manager.getBackStackEntryCount();
		if(entryCount > 0) {
			do {
				String tagName = manager.getBackStackEntryAt(entryCount - 1).getName();
				if (tag != null && tagName.startsWith(getTagPrefix(tag))) {
					return tagName;
				}
			} while (--entryCount > 0 && tag != null);
		}

		return null;
	}

	/**
	 * The pop is inclusive, so the matched fragment is removed too. Example: Tag.Test on [Home_2,
	 * Test_5, Chapter_7] leaves [Home_2].
	 */
	public static void goToFragment(FragmentManager manager, Tag tag) {
		String tagName = getFragmentTagName(manager, tag);
		manager.popBackStackImmediate(tagName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * Registers the same receiver once per action, each with its own filter.
	 */
	public static void registerReceiver(Context context, BroadcastReceiver localBroadcastReceiver, String... broadcastActions) {

		for(String action : broadcastActions) {
			IntentFilter intentFilter = new IntentFilter(action);
			registerReceiver(context, localBroadcastReceiver, intentFilter);
		}
	}

	/**
	 * Sets up horizontal snapping once, checked through the fling listener, then applies right
	 * padding unless there is a single item. A fresh adapter is set every call.
	 */
	public static void setVideosToAdapter(Context context, PageResponse<VideoModel> pageResponse, RecyclerView videosRV) {

		if(videosRV.getOnFlingListener() == null) {
			LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);

			LinearSnapHelper snapHelper = new LinearSnapHelper();
			snapHelper.attachToRecyclerView(videosRV);

			videosRV.setOnFlingListener(snapHelper);
			videosRV.setLayoutManager(llm);
			videosRV.setClipToPadding(false);
		}

		if(pageResponse.getItems().size() == 1)
			videosRV.setPadding(0, 0, 0, 0);
		else
			videosRV.setPadding(0, 0, (int) convertDpToPixel(
					getDimension(context, R.dimen.widget_titbit_viewpager_right_padding), context), 0);

		VideoAdapter adapter = new VideoAdapter(context, pageResponse.getItems());
		videosRV.setAdapter(adapter);
	}

	/**
	 * The dialog cannot be dismissed by the user and is returned so the caller can close it, for
	 * example in responseCallback. Submit sends the details only after validation passes.
	 */
	public static AlertDialog showSaveCollegeDetailDialog(Context context, ResponseCallback responseCallback) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogView = inflater.inflate(R.layout.dialog_college_detail_user, null);

		final EditText userCollegeName = (EditText) dialogView.findViewById(R.id.collegeName);
		final EditText userCollegePlace = (EditText) dialogView.findViewById(R.id.collegePlace);

		Button btnSubmit = (Button) dialogView.findViewById(R.id.submitCollegeDetail);

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = userCollegeName.getText().toString();
				String place = userCollegePlace.getText().toString();

				// validateCollegeDetailForm returns true when a field is missing, so the negation
				// sends only valid forms.
				if(! validateCollegeDetailForm(userCollegeName, userCollegePlace, context)) {
					Registration registration = new Registration();
					registration.setCollegeName(name);
					registration.setCollegePlace(place);
					sendCollegeDetail(registration, context, responseCallback);
				}
			}
		});

		AlertDialog.Builder collegeDetailDialogBuilder = new AlertDialog.Builder(context);
		collegeDetailDialogBuilder.setView(dialogView);

		AlertDialog collegeDetailDialog = collegeDetailDialogBuilder.create();

		collegeDetailDialog.setCancelable(false);
		collegeDetailDialog.setCanceledOnTouchOutside(false);

		collegeDetailDialog.show();

		return collegeDetailDialog;
	}

	/**
	 * Returns true when a field fails. Only the first empty field, the name before the place, gets
	 * an error and the focus.
	 */
	public static boolean validateCollegeDetailForm(EditText collegeNameEditText,
											 EditText collegePlaceEditText,
													Context context) {
		boolean cancel = false;

		EditText focusView = null;

		if (TextUtils.isEmpty(collegeNameEditText.getText().toString())) {
			collegeNameEditText.setError(context.getString(R.string.error_field_required));
			focusView = collegeNameEditText;
			cancel = true;
		} else if (TextUtils.isEmpty(collegePlaceEditText.getText().toString())) {
			collegePlaceEditText.setError(context.getString(R.string.error_field_required));
			focusView = collegePlaceEditText;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		}

		return cancel;
	}

	/**
	 * Masks the screen and posts the details. Unmasking is left to responseCallback.
	 */
	public static void sendCollegeDetail(Registration userRegistration, Context context, ResponseCallback responseCallback) {
		broadCastMaskAction(context);

		AuthClient authClient = new AuthClient(context);

		authClient.sendB2cCollegeDetails("/learning/api/registered_users", userRegistration, responseCallback);
	}

	/**
	 * Reads the stored user, sets the flag and writes the JSON back under user_details.
	 */
	public static void updateCollegeUpdateStatusInUserPreference(Context context) {
		User user = getUser(context);
		user.setCollegeDetailExists(true);
		storePreference(context, "com.learning.calsara.UserPrefrences", "user_details", JsonUtils.toJson(user, User.class));
	}

	/**
	 * Failure handler for Get requests: it always unmasks. It shows an error dialog only when the
	 * body is non-empty JSON. A non-JSON body is logged and nothing is shown.
	 */
	public static Get.FailureCallback failureCallback(Activity activity) {
		return new Get.FailureCallback() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] result, Throwable error) {
				LearningUtil.broadCastUnMaskAction(activity);

				if(result == null || result.length == 0)
					return;
				
				activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	String response = new String(result);
                        JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							String errMsg = null;
							// Prefers mesage over errMsg; without both the dialog says Unknown
							// Error.
							if(jsonObject.has("mesage"))
								errMsg = jsonObject.getString("mesage");
							else if(jsonObject.has("errMsg"))
								errMsg = jsonObject.getString("errMsg");
							else
								errMsg = "Unknown Error";
	                        LearningUtil.showErrorDialog(activity, errMsg);
                        
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }
                });
			}
		};
	}

	public static List<UserScoresModel> mergeScoresBySubject(List<UserScoresModel> scoresModels) {
		// Group the scores by the subject behind each class subject, keeping the original order
		Map<Integer, List<UserScoresModel>> subjectWiseScores = new LinkedHashMap<>();
		for(UserScoresModel scoresModel : scoresModels) {
			// Class subject ids are resolved through the subjects holder. An unknown id makes the
			// chained calls fail.
			int subjectId = AssessmentSubjectsHolder.getInstance().getClassSubject(scoresModel.getSubjectId()).getSubject().getId();
			List<UserScoresModel> subjectScores = subjectWiseScores.get(subjectId);
			if(subjectScores == null) {
				subjectScores = new ArrayList<>();
				subjectWiseScores.put(subjectId, subjectScores);
			}
			subjectScores.add(scoresModel);
		}

		List<UserScoresModel> mergedScores = new ArrayList<>();
		for(Integer subjectId : subjectWiseScores.keySet()) {
			List<UserScoresModel> subjectScores = subjectWiseScores.get(subjectId);
			UserScoresModel mergedScore = getBlankScoreModel();
			for(UserScoresModel scoresModel : subjectScores) {
				mergedScore.setOutOf(mergedScore.getOutOf() + scoresModel.getOutOf());
				mergedScore.setScore(mergedScore.getScore() + scoresModel.getScore());
				mergedScore.setGraceMarks(mergedScore.getGraceMarks() + scoresModel.getGraceMarks());
				mergedScore.setMarksPerQuestion(mergedScore.getMarksPerQuestion() + scoresModel.getMarksPerQuestion());
				// Numerical totals take only entries that have numerical questions.
				if(scoresModel.getNumericalQCnt() != 0) {
					mergedScore.setNumericalScore(mergedScore.getNumericalScore() + scoresModel.getNumericalScore());
					mergedScore.setNumericalOutOf(mergedScore.getNumericalOutOf() + scoresModel.getNumericalOutOf());
					mergedScore.setNumericalQCnt(mergedScore.getNumericalQCnt() + scoresModel.getNumericalQCnt());
				}
				mergedScore.setTotalQCnt(mergedScore.getTotalQCnt() + scoresModel.getTotalQCnt());
				mergedScore.setAvgTimePerQuestion(mergedScore.getAvgTimePerQuestion() + scoresModel.getAvgTimePerQuestion());
				mergedScore.setTotalTimeTaken(mergedScore.getTotalTimeTaken() + scoresModel.getTotalTimeTaken());
				// The merged entry keeps the class subject id of the last score in its group.
				mergedScore.setSubjectId(scoresModel.getSubjectId());

				// Only aggregate ids seeded in getBlankScoreModel are summed. Other ids in the
				// inputs are ignored, and missing ones add nothing.
				for(Integer aggrId : mergedScore.getAggrMap().keySet()) {
					Integer aggrValue = (Integer) scoresModel.getAggrMap().get(aggrId);
					if(aggrValue != null) {
						int mergedValue = (Integer) mergedScore.getAggrMap().get(aggrId);
						mergedScore.getAggrMap().put(aggrId, mergedValue + aggrValue);
					}
				}
			}
			// Average time is the mean over the merged entries. Example: 30 and 50 give 40. Marks
			// per question stays a plain sum.
			mergedScore.setAvgTimePerQuestion(mergedScore.getAvgTimePerQuestion() / subjectScores.size());
			mergedScores.add(mergedScore);
		}

		return mergedScores;
	}

	/**
	 * Zeroed score model. Its aggregate map is seeded with the four ids that mergeScoresBySubject
	 * sums.
	 */
	public static UserScoresModel getBlankScoreModel() {
		UserScoresModel scoresModel = new UserScoresModel();
		scoresModel.setOutOf(0);
		scoresModel.setScore(0f);
		scoresModel.setNumericalOutOf(0);
		scoresModel.setNumericalQCnt(0);
		scoresModel.setNumericalScore(0f);
		scoresModel.setTotalQCnt(0);
		scoresModel.setAvgTimePerQuestion(0);
		scoresModel.setGraceMarks(0);
		scoresModel.setMarksPerQuestion(0);

		Map<Integer, Integer> aggrMap = new HashMap<>();
		aggrMap.put(1, 0);
		aggrMap.put(2, 0);
		aggrMap.put(10, 0);
		aggrMap.put(11, 0);
		scoresModel.setAggrMap(aggrMap);

		return scoresModel;
	}

	/**
	 * Without any token the user goes to login. An offline token goes straight to home without a
	 * server check. An online token alone is checked with the server first.
	 */
	public static void routeToHomeOrLogin(Activity activity, Serializable payload, boolean isRestart) {
		String token = getPreference(activity, "com.learning.calsara.UserPrefrences", "token");
		String offToken = getPreference(activity, "com.learning.calsara.UserPrefrences", "off_token");

		if(token == null && offToken == null)
			startActivity(activity, LoginActivity.class, payload, isRestart);
		else {
			if(offToken != null)
				startActivity(activity, HomePageActivity.class);
			else
				verifyTokenAndRedirect(activity, token, payload, isRestart);
		}
	}

	/**
	 * With no stored user, the stored login data is cleared and login opens with restart false.
	 * Otherwise the token is posted for verification and the response decides between home and
	 * login.
	 */
	private static void verifyTokenAndRedirect(Activity activity, String token, Serializable payload, boolean isRestart) {
		LearningHttpClient learningHttpClient = LearningHttpClient.getLearningHttpClient();

		BasicNameValuePair basicNameValuePair = new BasicNameValuePair("Authorization", token);
		User user = LearningUtil.getUser(activity);
		if (user == null) {
			removePreferenceValues(activity);
			startActivity(activity, LoginActivity.class, payload, false);
			return;
		}
		AbsAsyncHttpResponseHandler responseHandler = new AbsAsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only status 200 leads home. Any other success code is treated as an invalid
				// token.
				if (statusCode == 200) {

					if (payload != null)
						LearningUtil.startActivity(activity, HomePageActivity.class, payload, isRestart);
					else
						LearningUtil.startActivity(activity, HomePageActivity.class);
				} else {
					LearningUtil.startActivity(activity, LoginActivity.class, payload, isRestart);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) throws RuntimeException {
				// On a network or server failure, login opens without the payload.
				LearningUtil.startActivity(activity, LoginActivity.class);

			}
		};
		try {
			learningHttpClient.post(activity, "/learning/api/token_verify", null, new NameValuePair[]{basicNameValuePair},
					"application/x-www-form-urlencoded", responseHandler);
		} catch (Throwable e) {
			startActivity(activity, LoginActivity.class);
		}
	}

	/**
	 * Example: key "fb" with url "/x" gives "fb-/x". A null url keeps the bare key.
	 */
	public static String getFeedbackKey(String key, String feedbackUrl) {
		if(feedbackUrl != null)
			return key + "-" + feedbackUrl;
		else
			return key;
	}

	/**
	 * Sorts by name, then by class id ascending for equal names.
	 */
	public static Comparator<Subject> getSubjectsComparator() {
		return new Comparator<Subject>() {
			@Override
			public int compare(Subject sub1, Subject sub2) {

				if(sub1.getName().equals(sub2.getName())) {
					return sub1.getClassId() - sub2.getClassId();
				}

				return sub1.getName().compareTo(sub2.getName());
			}
		};
	}

	/**
	 * A null classId falls back to the value from getClassIdParam. CLASSROOM asks for exactly that
	 * class, ANY adds -1 before it. Example: class "1", division 7, page 0, CLASSROOM gives
	 * "/videos?cln=1&di=-1,7&pageNo=0&pageSize=40&vc=…". Other categories give plain "/videos".
	 */
	public static String getVideoURL(UserDetails userDetails, Object classId, int page, VideoCategory videoCategory) {
        String url;

        if(classId == null) {
        	classId = getClassIdParam(userDetails.getClassId());
		}

        switch (videoCategory) {

            case CLASSROOM:
                url = "/videos?cln=" + classId + "&di=" + "-1," + userDetails.getDivisionId() + "&pageNo=" + page + "&pageSize=40&vc="+videoCategory.getCategory();
                break;
            case ANY:
                url = "/videos?cln=" + "-1," + classId + "&di=" + "-1," + userDetails.getDivisionId() + "&pageNo=" + page + "&pageSize=40&vc="+videoCategory.getCategory();
                break;
            default:
                url = "/videos";
                break;
        }

        return url;
    }


	/**
	 * Shared set-up for horizontal snapping lists. The fling listener check keeps the snap helper
	 * from being attached twice, which would throw.
	 */
	private static void setRecyclerViewFlingListener(Context context, RecyclerView recyclerView, PageResponse pageResponse) {
		if(recyclerView.getOnFlingListener() == null) {
			LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);

			LinearSnapHelper snapHelper = new LinearSnapHelper();
			snapHelper.attachToRecyclerView(recyclerView);

			recyclerView.setOnFlingListener(snapHelper);
			recyclerView.setLayoutManager(llm);
			recyclerView.setClipToPadding(false);
		}

		if(pageResponse.getItems().size() == 1)
			recyclerView.setPadding(0, 0, 0, 0);
		else
			recyclerView.setPadding(0, 0, (int) convertDpToPixel(
					getDimension(context, R.dimen.widget_titbit_viewpager_right_padding), context), 0);
	}


	/**
	 * Adapter is replaced on every call, after the snapping and padding set-up.
	 */
	public static void setMasterClassesAdapter(Context context, PageResponse<MasterClassModel> pageResponse,
											   RecyclerView recyclerView, MasterClassesAdapter.OnMasterActionListener onMasterActionListener) {
		setRecyclerViewFlingListener(context, recyclerView, pageResponse);

		MasterClassesAdapter adapter = new MasterClassesAdapter(context, pageResponse.getItems(), onMasterActionListener);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * full is passed to the adapter unchanged.
	 */
	public static void setMicroLearningAdapter(Context context, PageResponse<MasterClassModel> pageResponse, RecyclerView recyclerView,
											   boolean full) {
		setRecyclerViewFlingListener(context, recyclerView, pageResponse);

		MicroLearningAdapter microLearningAdapter = new MicroLearningAdapter(context, pageResponse.getItems(), full);
		recyclerView.setAdapter(microLearningAdapter);
	}

	/**
	 * Example: ["a","b"] gives "a | b". The trailing " | " is cut off. Null or empty gives "".
	 */
	public static String getPipeSeparatedString(List<String> list) {
		if(list == null || list.size() <= 0)
			return "";

		StringBuilder builder = new StringBuilder();
		for(String str: list) {
			builder.append(str);
			builder.append(" | ");
		}

		return builder.substring(0, builder.length()-3);
	}

	/**
	 * Expects JSON with url and status, where status is the string "200". Only then does
	 * LiveActivity open with request code 1, which refreshFragmentOnBackLive checks for. Malformed
	 * JSON is only logged.
	 */
	public static void joinLiveClass(Context context, BaseFragment fragment, String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			String url = jsonObject.getString("url");
			String status = jsonObject.getString("status");
			if (status.equals("200")) {
				Intent intent = new Intent(context, LiveActivity.class);
				intent.putExtra("url", url);
				fragment.startActivityForResult(intent, 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts youtube.com or youtu.be hosts. For /watch with a query it returns the v parameter;
	 * otherwise the path without its leading slash. Example: "/watch?v=abc&t=9" gives "abc". Other
	 * hosts or a bad URI give "".
	 */
	public static String getYoutubeVideoId(String youtubeUrl) {
		try {

			/*
			Sample YouTube URL formats -
			https://www.youtube.com/watch?v=kYEXFhlFiyE
			https://youtu.be/kYEXFhlFiyE
			 */

			URI uri = new URI(youtubeUrl);
			String host = uri.getHost();
			if(host.equalsIgnoreCase("www.youtube.com") ||
					host.equalsIgnoreCase("youtube.com") ||
					host.equalsIgnoreCase("youtu.be")) {
				String path = uri.getPath();

				if(path.startsWith("/watch") && !isEmpty(uri.getQuery())) {
					String query = uri.getQuery();
					String[] keyValuePairs = query.split("&");
					for(String pair: keyValuePairs) {
						String[] keyValue = pair.split("=");

						if(keyValue[0].equalsIgnoreCase("v")) {
							return keyValue[1];  // This should be youtube video id in this case
						}
					}
				} else {
					return path.substring(1);  // This should be youtube video id in this case
				}
			}

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * From API 16 the drawable resource is the background, below that the colour resource is used.
	 */
	public static void changeColor(Context context, @NonNull TextView textView, int backgroundDrawableId, int backgroundColorId, int textColorId) {
		if(Build.VERSION.SDK_INT >= 16)
			textView.setBackground(context.getResources().getDrawable(backgroundDrawableId));
		else
			textView.setBackgroundColor(context.getResources().getColor(backgroundColorId));

		textView.setTextColor(context.getResources().getColor(textColorId));
	}

	/**
	 * Embed URL with the JavaScript API turned on, as loaded by openVideoDialog.
	 */
	public static String getYoutubeURL(String videoId) {
		return String.format("https://www.youtube.com/embed/%s?enablejsapi=1", videoId);
	}

	/**
	 * Sends the stored token as the Authorization header, so protected images load. The path is
	 * resolved like getImageUrl.
	 */
	public static void setImageUsingGlide(Context context, String urlStr, ImageView imageView) {
		GlideUrl glideUrl = new GlideUrl(getImageUrl(urlStr), new LazyHeaders.Builder()
				.addHeader("Authorization", getToken(context))
				.build());

		Glide.with(context)
				.load(glideUrl)
				.into(imageView);
	}

	/**
	 * Uses the top back-stack entry's name as the fragment tag. With an empty stack it takes the
	 * first attached fragment, otherwise null.
	 */
	public static Fragment getTopFragment(FragmentManager manager) {
		int entryCount = manager.getBackStackEntryCount();
		if(entryCount > 0) {
			String tagName = manager.getBackStackEntryAt(entryCount-1).getName();
			return manager.findFragmentByTag(tagName);
		} else if(manager.getFragments().size() > 0) {
			return manager.getFragments().get(0);
		}

		return null;
	}

	/**
	 * Joins the concept names from the JSON with " | " and appends them straight after mConcepts,
	 * with no separator between. Example: "A" plus names B and C gives "AB | C".
	 */
	public static StringBuilder getConcepts(String mConcepts, String chConceptJson) {
		List<ChapterConceptModel> conceptModels = JsonUtils.fromJson(chConceptJson, new TypeToken<List<ChapterConceptModel>>() {
		}.getType());

		StringBuilder conceptsBuilder;
		if (mConcepts != null) {
			conceptsBuilder = new StringBuilder(mConcepts);
		} else {
			conceptsBuilder = new StringBuilder();
		}

		if(conceptModels != null && conceptModels.size() > 0) {
			int ctr = 1;
			for (ChapterConceptModel conceptModel : conceptModels) {
				if (ctr == conceptModels.size()) {
					conceptsBuilder.append(conceptModel.getName());
				} else {
					conceptsBuilder.append(conceptModel.getName());
					conceptsBuilder.append(" | ");
				}
				ctr++;
			}
		}

		return conceptsBuilder;
	}

	/**
	 * Masks, then asks which warm-ups are needed before recommending. The factory callback is cast
	 * to RecommendationCallback and must carry the chapter and subject for the result.
	 */
	public static void navigateToRecommendationFragment(Context context, Chapter chapter, Subject selectedSubject) {
		LearningUtil.broadCastMaskAction(context);

		RecommendationCallback recommendationCallback = (RecommendationCallback) CallbackFactory
				.getCallback(context, CallbackAction.GET_WARMPUPS_REQ_TO_RECOMMEND);

		int chapterId = chapter.getId();
		recommendationCallback.setChapter(chapter);
		recommendationCallback.setSubject(selectedSubject);

		UserContentClient userContentClient = new UserContentClient(context);
		userContentClient.getWarmupsRequiredForRecommendation(chapterId, recommendationCallback);
	}

	/**
	 * Fetches concepts only when the class lists at least one concept id.
	 */
	public static void getConcepts(Context context, MasterClassModel conceptsOfClass) {

		if(conceptsOfClass.getConceptIds() != null && conceptsOfClass.getConceptIds().size() > 0) {
			ContentClient contentClient = new ContentClient(context);
			DefaultCallback callback = new DefaultCallback(context, CallbackAction.GET_CONCEPTS);
			contentClient.fetchConcepts(conceptsOfClass.getConceptIds(), callback);
		}
	}

	/**
	 * Horizontal list of notes from the live class.
	 */
	public static void setNotes(Context context, List<EventNotesModel> eventNotes, RecyclerView notesRV) {
		LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
		LiveClassNotesAdapter notesAdapter = new LiveClassNotesAdapter(eventNotes, context);
		notesRV.setLayoutManager(llm);
		notesRV.setAdapter(notesAdapter);
		notesRV.setClipToPadding(false);
	}

	/**
	 * Comma-joins the concept ids for the request. Example: ids 3 and 8 give "cin=3,8". The
	 * adapter and a vertical layout are set only after a non-empty response on the UI thread. The
	 * context must be an Activity.
	 */
	public static void getConceptReminderModels(Context context, List<Concept> concepts,
												RecyclerView recConceptsRV, boolean isFromWidget) {

		StringBuilder conceptIds = new StringBuilder();
		int ctr = 1;
		for(Concept concept : concepts) {
			if(ctr == concepts.size()) {
				conceptIds.append(concept.getId());
			} else {
				conceptIds.append(concept.getId());
				conceptIds.append(",");
			}
			ctr++;
		}


		final LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
		new Get().with(context).withAuthHeader()
				.withHttpClient(LearningHttpClient.getNotificationHttpClient())
				.url("/conceptreminders?cin="+conceptIds)
				.onSuccess(new Get.SuccessCallback() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, final byte[] result) {

						((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(result != null && result.length > 0) {
									PageResponse<ConceptReminderModel> response = JsonUtils.fromJson(new String(result),
											new TypeToken<PageResponse<ConceptReminderModel>>(){}.getType());

									RecommendationConceptsAdapter conceptsAdapter = new RecommendationConceptsAdapter(context,
											concepts, response, isFromWidget);
									recConceptsRV.setAdapter(conceptsAdapter);
									recConceptsRV.setLayoutManager(llm);
								}
							}
						});

					}
				})
				.onFailure(failureCallback((Activity)context)).call();

	}

	/**
	 * Flow layout wrapping at most maxItemsPerLine items per row, with auto-measure on.
	 */
	public static FlowLayoutManager getFlowLayoutManager(Alignment alignment, int maxItemsPerLine) {
		FlowLayoutManager layoutManager = new FlowLayoutManager();
		layoutManager.setAlignment(alignment);
		layoutManager.maxItemsPerLine(maxItemsPerLine);
		layoutManager.setAutoMeasureEnabled(true);
		return layoutManager;
	}

	/**
	 * Finds the error text and progress bar inside the widget's container, or in the activity when
	 * there is none. It then shows the server message and hides the progress bar.
	 */
	public static void showWidgetError(Activity activity, Widget widget, String resp) {
		// Methods to handle a widget error
		int errTvId = WidgetNameIdMap.getErrViewId(widget.getWidgetName());
		int progressBarId = WidgetNameIdMap.getProgressBarId(widget.getWidgetName());

		ViewGroup container = widget.getWidgetContainer().getContainerView(widget.getWidgetName(), widget.getWidgetAction());

		TextView errorTV;
		ProgressBar progressBar;
		if(container != null) {
			errorTV = (TextView) container.findViewById(errTvId);
			progressBar = (ProgressBar) container.findViewById(progressBarId);
		} else {
			errorTV = (TextView) activity.findViewById(errTvId);
			progressBar = (ProgressBar) activity.findViewById(progressBarId);
		}

		try {
			// A null response becomes "", which fails to parse. The error view then keeps its
			// previous text, since the default message is only set after a successful parse.
			JSONObject jsonObject = new JSONObject(resp != null ? resp : "");
			String errMsg = "Error Loading Widget";
			if(jsonObject.has("errMsg"))
				errMsg = jsonObject.getString("errMsg");
			else if(jsonObject.has("mesage"))
				errMsg = jsonObject.getString("mesage");

			errorTV.setText(errMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		progressBar.setVisibility(View.GONE);
		errorTV.setVisibility(View.VISIBLE);
	}

	/**
	 * Rendering happens before the progress bar is hidden, so the spinner stays up until content
	 * exists.
	 */
	public static void renderWidget(Activity activity, Widget widget, String resultData) {
		widget.renderWidget(resultData);

		int progressBarId = WidgetNameIdMap.getProgressBarId(widget.getWidgetName());
		ViewGroup container = widget.getWidgetContainer().getContainerView(widget.getWidgetName(), widget.getWidgetAction());

		ProgressBar progressBar;
		if(container != null) {
			progressBar = (ProgressBar) container.findViewById(progressBarId);
		} else {
			progressBar = (ProgressBar) activity.findViewById(progressBarId);
		}

		progressBar.setVisibility(View.GONE);
	}

	public static boolean isB2CUser(Context context) {
		return LearningUtil.getUser(context).getUserDetails().isB2c();
	}

	/**
	 * Masks, loads the video details and opens VideoPlayerActivity with the VideoModel extra. Both
	 * paths unmask. An empty success body leaves the screen unchanged.
	 */
	public static void getVideoNLoadActivity(Context context, String videoURL) {
		broadCastMaskAction((Activity) context);
		new Get().with(context).withAuthHeader()
				.withHttpClient(LearningHttpClient.getVideosHttpClient())
				.url(videoURL)
				.onSuccess(new Get.SuccessCallback() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, final byte[] result) {

						((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {

								broadCastUnMaskAction((Activity) context);
								if(result != null && result.length > 0) {
									VideoModel videoModel = JsonUtils.fromJson(new String(result),
											new TypeToken<VideoModel>(){}.getType());
									Intent intent = new Intent(context, VideoPlayerActivity.class);
									intent.putExtra("video", videoModel);
									context.startActivity(intent);
								}
							}
						});

					}
				})
				.onFailure(new Get.FailureCallback() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] result, Throwable error) {
						broadCastUnMaskAction((Activity) context);
					}
				}).call();
	}

	/**
	 * Reads the subject id from extra key s and the chapter id from chId, both as numeric strings.
	 * The names come from the subjects holder.
	 */
	public static BaseFragment getChapterFragment(NotificationModel notificationModel) {
		BaseFragment baseFragment;

		baseFragment = new ChapterFragment();
		int subId = Integer.parseInt((String) notificationModel.getExtraInfo().get("s"));
		int chId = Integer.parseInt((String) notificationModel.getExtraInfo().get("chId"));
		ClassSubject classSubject = AssessmentSubjectsHolder.getInstance().getClassSubject(subId);
		ChapterModel chapterModel = AssessmentSubjectsHolder.getInstance().getChapter(chId);
		((ChapterFragment)baseFragment).setNotificationModel(notificationModel);
		((ChapterFragment)baseFragment).setSubjectId(subId);
		((ChapterFragment)baseFragment).setChapterId(chId);
		((ChapterFragment)baseFragment).setSubjectName(classSubject.getSubject().getName());
		((ChapterFragment)baseFragment).setChapterName(chapterModel.getName());

		return baseFragment;
	}

	/**
	 * An empty response or the literal text null shows a not-found message instead.
	 */
	public static void renderQuestionSolution(Context context, String solutionJson, QuestionMathView qSolutionWV) {

		if(!isEmpty(solutionJson) && !isNull(solutionJson)) {
			Page page = JsonUtils.fromJson(solutionJson, new TypeToken<Page>() {
			}.getType());

			String javaScript = getSolutionHtml(context, page);

			// quote turns the HTML into a valid JavaScript string literal, escaping quotes and
			// newlines, so it can be passed to updateSolution.
			javaScript = JSONObject.quote(javaScript);

			String excShowHintString = "javascript:updateSolution(" + javaScript + ")";
			qSolutionWV.loadUrl(excShowHintString);
		} else {
			LearningUtil.showMessageDialog(context, context.getString(R.string.question_solution_not_exist_msg));
		}
	}

	/**
	 * All question state is set before MathJax and CSS are set, and render runs last, so it sees
	 * the complete setup.
	 */
	public static void renderQuestionMathView(Context context, QuestionMathView qMathView,
									   Question question, boolean isReadOnly,
									   boolean showAnswers, SparseArray<UserTestAnswer> userAnswersMap) {

		qMathView.setQuestion(question);
		qMathView.setReadOnly(isReadOnly);
		qMathView.setShowAnswers(showAnswers);
		qMathView.setUserAnswerMap(userAnswersMap);
		qMathView.config("MathJax.Hub.Config({ jax: [\"input/TeX\",\"output/HTML-CSS\"],tex2jax: { inlineMath: [['$','$']],preview: 'none'}, SVG: {\n" +
				"   preferredFont:\"TeX\"  }, \"HTML-CSS\" : {   preferredFont:\"TeX\", fonts: [\"TeX\"], imageFont:null },showMathMenu : false, })\n" +
				"MathJax.Hub.processSectionDelay = 0\n" +
				"MathJax.Hub.processUpdateTime = 0\n" +
				"MathJax.Hub.processUpdateDelay = 0");
		qMathView.setTextCssClass(getCssClassForText(context));
		// Render the question content
		qMathView.render();
	}

	/**
	 * Groups division ids by class and prints each class name with its divisions, separated by two
	 * spaces. A first division of -1 prints ALL. Example: (5,1),(5,2),(6,-1) gives "C5: D1 | D2
	 * C6: ALL  ". Class order follows the HashMap.
	 */
	public static String getClassAndDivisionNames(List<TestClassDivisionModel> testCDMs, Context context) {

		Map<Integer, List<Integer>> classDivMap = new HashMap<>();
		for(TestClassDivisionModel testCDM: testCDMs) {
			List<Integer> divisionIds = classDivMap.get(testCDM.getClassId());
			if(divisionIds == null) {
				divisionIds = new ArrayList<>();
				classDivMap.put(testCDM.getClassId(), divisionIds);
			}

			divisionIds.add(testCDM.getDivisionId());
		}

		StringBuilder classAndDivsStringBuilder = new StringBuilder();
		for(Integer classId : classDivMap.keySet()) {
			classAndDivsStringBuilder.append(LearningUtil.getClassName(classId));
			classAndDivsStringBuilder.append(": ");

			List<Integer> divisionIds = classDivMap.get(classId);
			if(divisionIds != null) {
				if(divisionIds.get(0) == -1)
					classAndDivsStringBuilder.append("ALL");
				else
					classAndDivsStringBuilder.append(getDivisionNames(divisionIds, context));
			}
			classAndDivsStringBuilder.append("  ");
		}

		return classAndDivsStringBuilder.toString();
	}

	/**
	 * Unknown class ids give "".
	 */
	public static String getClassName(int classId) {
		ClassModel classModel = (ClassModel) AssessmentSubjectsHolder.getInstance().getClassesMap().get(classId);
		if(classModel != null)
			return classModel.getName();

		return "";
	}

	/**
	 * Division ids missing from the stored divisions are skipped, and the rest are joined with " |
	 * ".
	 */
	public static String getDivisionNames(List<Integer> divisionIds, Context context) {
		List<DivisionModel> orgDivisionList = LearningUtil.getOrgDivisions(context);
		SparseArray<DivisionModel> divisionModelMap = LearningUtil.convertToDivisionsMap(orgDivisionList);

		StringBuilder divNamesBuilder = new StringBuilder();

		if(divisionIds != null) {
			int divAppendedCnt = 0;
			for(int i = 0; i < divisionIds.size(); i++) {
				DivisionModel divisionModel = divisionModelMap.get(divisionIds.get(i));
				if(divisionModel != null) {
					if(divAppendedCnt == 0) {
						divNamesBuilder.append(divisionModel.getName());
					} else {
						divNamesBuilder.append(" | ");
						divNamesBuilder.append(divisionModel.getName());
					}
					divAppendedCnt++;
				}
			}
		}

		return divNamesBuilder.toString();
	}

	/**
	 * Masks, then fetches the category into the GET_TEST_CATEGORY callback.
	 */
	public static void fetchTestCategory(Context context, Integer testCategoryId) {
		broadCastMaskAction(context);
		AssessmentClient client = new AssessmentClient(context);
		DefaultCallback defaultCallback = new DefaultCallback(context, CallbackAction.GET_TEST_CATEGORY);
		client.fetchTestCategory(testCategoryId, defaultCallback);
	}

	/**
	 * Measures with width at most the screen width and unbounded height, then returns the measured
	 * height. The view is not laid out.
	 */
	public static int getHeightOfView(View view) {
		WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		final int screenWidth = point.x;

		final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
		final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0 /* any */,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(widthMeasureSpec, heightMeasureSpec);

		return view.getMeasuredHeight();
	}

	/**
	 * Day-month-year with two-digit day and month, taken in a fixed time zone rather than the
	 * device one.
	 */
	public static String today() {
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * The game widget setting defaults to true. It is still hidden when the last contest answer
	 * was wrong and the count is 2 or more.
	 */
	public static boolean showGame(Context context) {
		Settings settings = Settings.getInstance();
		boolean showGameWidget = settings.getBoolean("show.game.widget", true);

		if(showGameWidget) {
			ContestLastAnsweredModel lastAnsweredModel = getContestLastAnswered(context);
			if(lastAnsweredModel != null) {
				if(! lastAnsweredModel.isAnswdCorrect() && lastAnsweredModel.getCount() >= 2) {
					return false;
				}
			}
		}

		return showGameWidget;
	}

	/**
	 * Looks up the last contest answer by the stored user's id, so a user must be stored.
	 */
	public static ContestLastAnsweredModel getContestLastAnswered(Context context) {
		User user = getUser(context);
		SQLContestLastAnsweredDAO contestLastAnsweredDAO = new SQLContestLastAnsweredDAO(context);
		return contestLastAnsweredDAO.get(user.getId());
	}

	/**
	 * Same rule as the single-argument getImageUrl. The context is not used.
	 */
	public static String getImageUrl(Context context, String path) {
   		if(path.startsWith("file://")) {
   			return path;
		}

		return Config.getProperty("learning.app.url") + path;
	}

	/**
	 * Clears the token and the cached user, subjects, profile picture and selected subject.
	 */
	public static void removePreferenceValues(Context activity) {
		removeToken(activity);
		removePreference(activity, "com.learning.calsara.UserPrefrences", "user_details");
		removePreference(activity, "com.learning.calsara.UserPrefrences", "usr_subs");
		removePreference(activity, "com.learning.calsara.UserPrefrences", "prof_pic");
		removePreference(activity, "com.learning.calsara.UserPrefrences", "QQ_SEL_SUB_ID");
	}

	/**
	 * Horizontal list of sub-test scores in a dialog. Touching outside dismisses it.
	 */
	public static void openSubTests(Context context, List<UserScoresModel> scoresModels) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View fragmentView = layoutInflater.inflate(R.layout.dialog_display_sub_test, null);
		RecyclerView subTestsRV = (RecyclerView) fragmentView.findViewById(R.id.groupSubTestsRV);
		UserScoresRVAdapter scoresRVAdapter = new UserScoresRVAdapter<UserScoresModel>(context, scoresModels);
		LearningUtil.setHorizontalLayoutManagerToRV(context, subTestsRV);
		subTestsRV.setAdapter(scoresRVAdapter);

		AlertDialog.Builder userScoresDialogBuilder = new AlertDialog.Builder(context);
		userScoresDialogBuilder.setView(fragmentView);

		AlertDialog userScoresDialog = userScoresDialogBuilder.create();

		userScoresDialog.setCancelable(false);
		userScoresDialog.setCanceledOnTouchOutside(true);

		userScoresDialog.show();
	}

	/**
	 * Fetches the renewal text and shows the raw body as a message dialog on the UI thread. No
	 * failure handler is set.
	 */
	public static void showRenewMessage(Context context) {
		new Get().withHttpClient(LearningHttpClient.getLearningHttpClient())
				.url("/learning/api/accounts/renew_account")
				.with(context)
				.onSuccess((statusCode, headers, result) -> {
					LearningUtil.broadCastUnMaskAction(context);

					((Activity) context).runOnUiThread(() -> {
						try {
							String message = new String(result);
							LearningUtil.showMessageDialog(context, message);
						} catch (Exception e) {
						}
					});
				}).call();
	}

    /**
     * Masks, then reports notification activity through the UPDATE_USER_NOTIFICATION_ACTIVITY
     * callback.
     */
    public static void updateUserNotificationActivity(Context context) {
		LearningUtil.broadCastMaskAction(context);

		NotificationClient notificationClient = new NotificationClient(context);
		DefaultCallback defaultCallback = new DefaultCallback(context, CallbackAction.UPDATE_USER_NOTIFICATION_ACTIVITY);
		notificationClient.updateNotificationActivity(defaultCallback);
	}

	/**
	 * A null chapter does nothing. Otherwise a single-chapter warm-up request is created and
	 * logged as NEW_WARMUP with the chapter's class subject.
	 */
	public static void createWarmUpTest(Context context, Chapter chapter) {
		if (chapter == null) {
			return;
		}
		int chapterId = chapter.getId();
		List<Integer> chapterIds = new ArrayList<>(1);
		chapterIds.add(chapterId);
		TestRequest request = new TestRequest();
		request.setChapterIds(chapterIds);
		request.setTypeId(TestType.WARMUP.getType());
		request.setDisplayAnswers(1);
		request.setIsPublish(1);

		LearningUtil.createUserTest(context, request);

		Action action = Action.NEW_WARMUP;
		UserActivityLogger.log(context, action, chapter.getClassSubjectId(), chapterIds);
	}

	/**
	 * Numerical answers compare as decimals to 4 places. Choice answers compare as sets. With no
	 * user options the answer is wrong.
	 */
	public static boolean isAnsweredCorrect(Question question, UserTestAnswer userTestAnswer) {
		boolean right = false;
		if(question.isNumerical()) {
			String correctAnswer = LearningUtil.getCorrectOption(question).getDescription();
			String userAnswer = userTestAnswer.getAnswer();
			BigDecimal ansBigDecimal = new BigDecimal(correctAnswer);
			BigDecimal userBigDecimal = new BigDecimal(userAnswer);

			// Rounding mode 1 is ROUND_DOWN, which truncates. Example: "2.50009" and "2.5" both
			// become 2.5000 and match, while "2.5001" does not.
			right = ansBigDecimal.setScale(4, 1).equals(userBigDecimal.setScale(4, 1));
		} else {
			List<Integer> userAnswers = userTestAnswer.getOptions();
			List<Integer> correctOptionIds = LearningUtil.getRightOptions(question);

			if(userAnswers != null) {
				HashSet<Integer> correctOptionsSet = new HashSet<>(correctOptionIds);
				HashSet<Integer> userAnsSet = new HashSet<>(userAnswers);
				// Order and duplicates do not matter. Example: correct {4,7} and user [7,4,4]
				// match, but user [4] does not.
				right = correctOptionsSet.equals(userAnsSet);
			}
		}

		return right;
	}

    /**
     * Sets the refresh flag every time. Only a successful return from the live-class request (code
     * 1) also recreates the fragment's view.
     */
    public static void refreshFragmentOnBackLive(int requestCode, int resultCode, BaseFragment fragment) {

    	fragment.setRefreshFlag();

		FragmentTransaction ft = null;
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

			ft = fragment.getFragmentManager().beginTransaction();
		}
		if (ft != null)
			ft.detach(fragment).attach(fragment).commit();
	}

	/**
	 * Shows a custom header and text layout inside a transparent Snackbar positioned by gravity.
	 * The layout-params cast assumes the Snackbar sits in a FrameLayout.
	 */
	public static void showSnakbar(Activity activity, String header_text, String text, int gravity) {

  		Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.main_content), "",
				Snackbar.LENGTH_LONG);
		// Get the Snackbar's layout view
		View layout = (View) activity.getLayoutInflater().inflate(R.layout.snakbar_alert, null);

		Snackbar.SnackbarLayout snakalayout = (Snackbar.SnackbarLayout) snackbar.getView();

		TextView header = (TextView) layout.findViewById(R.id.header_text);
		TextView descrip = (TextView) layout.findViewById(R.id.description);
		header.setText(header_text);
		descrip.setText(text);

		snakalayout.setBackgroundColor(Color.TRANSPARENT);
		snakalayout.addView(layout, 0); // add the custom layout to the snackbar layout

		// get the Layout params of the Snackbar
		FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) snakalayout.getLayoutParams();
		params1.gravity = gravity;

		TypedValue tv = new TypedValue();
		int height = 0;
		// The top margin equals the theme's action bar height, so a top-gravity bar sits below it.
		// Without the attribute the margin is 0.
		if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
			height = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
		}

		params1.setMargins(0, height, 0, 0);
		// replace old params with the LayoutParams of the customized Snackbar
		snakalayout.setLayoutParams(params1);
		snackbar.show();
	}

	/**
	 * Runs on the UI thread, so callers on other threads can use it. The embed URL loads in a
	 * dialog and a VIDEO_VIEW event with the video id is logged.
	 */
	public static void openVideoDialog(Activity activity, String videoId) {

		activity.runOnUiThread(() -> {
			LayoutInflater layoutInflater = LayoutInflater.from(activity);
			View fragmentView = layoutInflater.inflate(R.layout.fragment_video_dialog, new LinearLayout(activity), false);

			WebView videoWV = (WebView) fragmentView.findViewById(R.id.videoWV);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			alertDialogBuilder.setView(fragmentView);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();

			View closeView = fragmentView.findViewById(R.id.btnClose);

			// The WebView is destroyed before dismissing, so playback stops with the dialog.
			closeView.setOnClickListener((v) -> {
				videoWV.destroy();
				alertDialog.dismiss();
			});

			WebViewUtils.startLiveWebview(activity, getYoutubeURL(videoId), videoWV, null);

			Map<String, String> data = new HashMap<>();
			data.put("videoId", videoId);
			UserActivityLogger.log(activity, Action.VIDEO_VIEW, -1, null, data);
		});
	}

	/**
	 * At most one assignment: when one already exists, a toast is shown and null returned.
	 */
	public static Intent openFileExplore(Context context, EventsModel eventModel) {

		if(eventModel.getUserAssignment() != null) {
			Toast.makeText(context, context.getString(R.string.toast_notes_upload_limit, 1), Toast.LENGTH_LONG).show();
			return null;
		}

		return getFileExploreIntent(context, 1);
	}

	/**
	 * Picker limited to PDF files, skipping zero-size ones, with up to maxSelection picks.
	 */
	public static Intent getFileExploreIntent(Context context, int maxSelection) {
		Intent intent = new Intent(context, FilePickerActivity.class);
		intent.putExtra(FilePickerActivity.CONFIGS, new Configurations.Builder()
				.setCheckPermission(true)
				.setShowImages(false)
				.setShowVideos(false)
				.setShowFiles(true)
				.setSuffixes(getSupportedDocs())
				.setMaxSelection(maxSelection)
				.setSkipZeroSizeFiles(true)
				.build());
		return intent;
	}

	public static String[] getSupportedDocs() {
		return new String[]{"pdf"};
	}

	/**
	 * Files without a direct path are copied into internal docs first. Their total size is checked
	 * against the limit and the upload runs after 500 ms. Any failure, including null data, shows
	 * "Failed to add notes".
	 */
	public static void addNotes(Context context, String eId, @Nullable Intent data) {
		try {
			final ArrayList<MediaFile> files = data.getParcelableArrayListExtra(FilePickerActivity.MEDIA_FILES);
			if (files.size() > 0) {
				File[] fileUploaded = new File[files.size()];
				long size = 0;
				for (int i = 0; i < files.size(); i++) {

					String file = files.get(i).getPath();
					if(file == null) {
						file = LearningUtil.copyFileToInternalStorage(files.get(i).getUri(), "docs", context);
					}

					fileUploaded[i] = new File(file);
					size += files.get(i).getSize();
				}
				Integer maxSize = Settings.getInstance().getInt("upload.max.file.size");

				// The limit is in megabytes. Example: 5 allows just under 5 242 880 bytes. Without
				// the setting it is 1 MB.
				if (size >= (maxSize != null ? maxSize * 1024 * 1024 : 1024 * 1024)) {
					LearningUtil.showErrorDialog(context, context.getString(R.string.err_max_upload_size, maxSize));
				} else {

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

							try {
								uploadFile(context, eId, fileUploaded);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}

						}
					}, 500);
				}
			}
		} catch (Exception e) {
			LearningUtil.showErrorDialog(context, "Failed to add notes");
			e.printStackTrace();
		}
	}

	/**
	 * Copies the content URI into the files dir, or into a subdirectory created on demand, under
	 * its display name stripped of path parts. It returns the new path, or null if the copy fails.
	 */
	public static String copyFileToInternalStorage(Uri uri, String newDirName, Context context) {
		Uri returnUri = uri;

		Cursor returnCursor = context.getContentResolver().query(returnUri, new String[]{
				OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
		}, null, null, null);


		int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
		returnCursor.moveToFirst();
		String name = (returnCursor.getString(nameIndex));
		if (name != null) {
			// File.getName keeps only the last segment, so a display name cannot point outside the
			// target folder.
			name = new File(name).getName();
		}
		String size = (Long.toString(returnCursor.getLong(sizeIndex)));
		returnCursor.close();


		File output;
		if (newDirName != null) {
			File dir = new File(context.getFilesDir() + File.separator + newDirName);
			if (!dir.exists()) {
				dir.mkdir();
			}
			output = new File(context.getFilesDir() + File.separator + newDirName + File.separator + name);
		} else {
			output = new File(context.getFilesDir() + File.separator + name);
		}

		InputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		try {
			inputStream = context.getContentResolver().openInputStream(uri);
			outputStream = new BufferedOutputStream(new FileOutputStream(output));


			byte[] buffer = new byte[4192];

			int read;

			while ((read = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, read);
			}
		} catch (Exception e) {
			Log.e("Exception", "Failed to copy file", e);
			return null;
		} finally {
			try {
				if (inputStream != null) inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (outputStream != null) outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return output.getPath();
	}

	/**
	 * Masks, then uploads all files for event eId through the FILE_UPLOAD callback.
	 */
	public static void uploadFile(Context context, String eId, File[] fileUploaded) throws FileNotFoundException {

		LearningUtil.broadCastMaskAction(context);
		LiveClient liveClient = new LiveClient(context);
		liveClient.uploadNotes(eId, fileUploaded, new DefaultCallback(context, CallbackAction.FILE_UPLOAD));
	}

	/**
	 * Hides viewToHide when no held subject has the course id, and returns whether one was found.
	 */
	public static boolean findAndHideViewByCourseAvailability(int courseId, View viewToHide) {
		boolean courseDetailsExists = false;
		for(SubjectModel subjectModel: AssessmentUserSubjectsHolder.getInstance().getSubjects()) {
			if(subjectModel.getCourseId() == courseId) {
				courseDetailsExists = true;
				break;
			}
		}

		if(! courseDetailsExists && viewToHide != null)
			LearningUtil.hideViews(viewToHide);

		return  courseDetailsExists;
	}

	/**
	 * Class id 2 maps to "1,2"; any other id maps to "1".
	 */
	public static String getClassIdParam(int classId) {
		switch (classId) {
			case 2:
				return  "1,2";
			default:
				return "1";
		}
	}
}
