/*
 * Every ActivityController built here is kept in one list in build order, and front() reads the
 * newest live entry. build, returnResult and finishAll drive the lifecycles the way Android would:
 * the old front pauses, the new one comes up, and the old one stops. Tests call launch first, then
 * next to build whatever the app started, runUntil to let background threads and the main looper
 * progress, and the dialog helpers to read and press buttons. finishAll must run after each test
 * to destroy what is still alive.
 */
package com.ixvonia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.Socket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * The host's part, what Android does around the app: a phone with a card, the launcher intent,
 * the main looper, and each activity the app starts built from its intent. The start command and
 * the tests use it.
 */
public class AppHost {
	/**
	 * Port of the server; AppTest starts its own server on this port as well.
	 */
	public static final int PORT = 18080;

	/**
	 * Controllers in build order, newest last. An entry stays after its activity finishes until
	 * finishAll clears the list; build moves a reused one to the end.
	 */
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

	/** Starts the stand-in server in this JVM, unless one answers on the port already. */
	public static void startServer() {
		// A successful connect means something already listens, so nothing is started;
		// try-with-resources closes the probe socket.
		try (Socket probe = new Socket("localhost", PORT)) {
			return;
		} catch (Exception notRunning) {
			// Any connect failure, not only a refused connection, leads to a start.
			StandInServer.start(PORT, Paths.get("stubs/server/data"));
		}
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Builds the launcher activity from the launcher intent, on a phone with a card and Wi-Fi. */
	public Activity launch() {
		// Mounted so the app sees a card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(ConnectivityManager.TYPE_WIFI, "WIFI");
		return build(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/** Makes a connected network of that type and name the active one, as a phone reports it. */
	public void network(int type, String name) {
		// newInstance takes no type name, so the name is written into the field directly.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", name);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The same info serves both as the one for that type and as the active network.
		shadowOf(cm).setNetworkInfo(type, info);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/**
	 * Builds the activity an intent names, as Android would, and brings it to the front; with
	 * REORDER_TO_FRONT a live one of that class comes to the front instead.
	 */
	public Activity build(Intent intent) {
		try {
			// The class comes from the intent's explicit component; an intent without one throws
			// NullPointerException here.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity front = front();
			// The old front pauses before the new activity is built, the order Android uses.
			if (front != null) controllerOf(front).pause();
			ActivityController<? extends Activity> controller = null;
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
				for (ActivityController<? extends Activity> c : activities) {
					// The loop keeps the last match, which is the newest live instance of that
					// class.
					if (c.get().getClass() == type && !c.get().isFinishing() && !c.get().isDestroyed()) controller = c;
				}
			}
			if (controller == null) {
				// setup runs create, start, postCreate, resume and visible.
				controller = Robolectric.buildActivity(type, intent).setup();
			} else {
				// Removed here and added again below, so the reused activity becomes the newest
				// entry and front() returns it.
				activities.remove(controller);
				controller.newIntent(intent);
				// Restarted only when it was stopped behind another front; when it is the front
				// itself it was only paused above, so resume is enough.
				if (controller.get() != front) controller.restart();
				controller.resume();
			}
			// The old front is stopped only if something else replaced it and it is not finishing.
			if (front != null && front != controller.get() && !front.isFinishing()) controllerOf(front).stop();
			activities.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			// A component naming an unknown class fails the test.
			throw new AssertionError(e);
		}
	}

	/** Waits for the next activity the app starts and builds it. */
	public Activity next() {
		// Peeks first, so the intent leaves the queue only once it exists.
		runUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return build(shadowOf(app()).getNextStartedActivity());
	}

	/** The newest built activity that is not finishing. */
	public Activity front() {
		// Walks from newest to oldest.
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) return a;
		}
		return null;
	}

	private ActivityController<? extends Activity> controllerOf(Activity activity) {
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get() == activity) return c;
		}
		// An activity that build did not create has no controller here.
		throw new AssertionError("not built here: " + activity);
	}

	/** Hands a finished activity's result to the activity that started it, and resumes that one. */
	public Activity returnResult(Activity finished, Activity caller) {
		// Takes the caller's recorded startActivityForResult intent when there is one, so
		// receiveResult can match the request code; otherwise the finished activity's own intent
		// is used.
		Intent request = shadowOf(caller).peekNextStartedActivityForResult() != null
				? shadowOf(caller).getNextStartedActivityForResult().intent : finished.getIntent();
		// The finished activity is destroyed before its result is delivered, as Android does.
		controllerOf(finished).pause().stop().destroy();
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		// Restart then resume, because build stopped the caller when the finished one came to the
		// front.
		controllerOf(caller).restart().resume();
		return caller;
	}

	/** Runs the main looper and lets the app's threads work until cond holds (10 s at most). */
	public void runUntil(BooleanSupplier cond) {
		// Deadline 10 s from now. Each round idles the looper for 50 ms of virtual time, then
		// sleeps 10 ms of real time so other threads can run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			// Checked after idling, so the first round can already succeed.
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The message dialog in front, or null. Progress dialogs don't count. */
	public static AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Newest dialog first.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			// ProgressDialog extends AlertDialog, so it has to be excluded explicitly.
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
		}
		return null;
	}

	public static String dialogText() {
		AlertDialog d = dialog();
		// String.valueOf turns a dialog without a message into the text "null".
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Waits for a message dialog with that text. */
	public void awaitDialog(String text) {
		runUntil(() -> text.equals(dialogText()));
	}

	public void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idles so the work the click posts, such as dismissing, runs before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void confirm() {
		// Throws NullPointerException when no message dialog is showing.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
	}

	/** The texts shown on a view and its children. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		// An INVISIBLE or GONE view contributes nothing, and neither does its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return out;
		// Empty texts are skipped; buttons count because they are TextViews.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	/** Ends every activity still alive, as leaving the app would. */
	public void finishAll() {
		// Newest first; an activity already destroyed, for example through returnResult, is left
		// alone.
		for (int i = activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = activities.get(i);
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		}
		activities.clear();
	}
}
