package com.ixvonia;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvonia.helper.PreferencesManager;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Base of the job tests: the stand-in server in this JVM, reset before each test, and the host
 * that builds the activities the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The stand-in server; a test may stop() it to be a server that is down. */
	protected static StandInServer server;

	protected final AppHost host = new AppHost();
	protected PreferencesManager pm;

	@Before
	public void resetServer() {
		server = StandInServer.start(AppHost.PORT, Paths.get("stubs/server/data"));
		server.reset();
		pm = new PreferencesManager(host.app());
	}

	@After
	public void leave() {
		host.finishAll();
	}

	/** A member login stored by an earlier run, with the notice already seen. */
	protected void storeLogin(String id, String pw) {
		pm.setLoginType("zentaria");
		pm.setID(id);
		pm.setPW(pw);
		pm.setNoticeId("3");
	}

	/** Starts logged in and opens the member's video list, past its conversion notice. */
	protected Activity videoList(String id, String pw) {
		storeLogin(id, pw);
		host.launch();
		Activity ultra = host.next();
		host.runUntil(() -> ultra.findViewById(R.id.videolist) != null);
		click(ultra, R.id.videolist);
		host.awaitDialog(ultra.getString(R.string.err_convert_in_progress));
		host.confirm();
		host.runUntil(() -> ((ViewGroup) ultra.findViewById(R.id.list)).getChildCount() > 0);
		return ultra;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}
}
