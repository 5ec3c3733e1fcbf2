/*
 * Before each test the server is brought up and reset, and pm points at the app's settings; after
 * each test all activities are ended. JUnit makes a new instance for every test, so each test gets
 * a fresh AppHost. Helpers store a login, walk to the video list, bring the server back, and check
 * that list paging retries a failed page.
 */
package com.ixvonia;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvonia.helper.HttpManager;
import com.ixvonia.helper.PreferencesManager;

import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;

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
		// serverUp runs first, so a server stopped by an earlier test is up again before reset.
		serverUp();
		server.reset();
		pm = new PreferencesManager(host.app());
	}

	@After
	public void leave() {
		host.finishAll();
	}

	/** A member login stored by an earlier run, with the notice already seen. */
	protected void storeLogin(String id, String pw) {
		// Only preferences are written; nothing reaches the server until the app logs in.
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
		// The button is waited for because the screen fills in only after login.
		host.runUntil(() -> ultra.findViewById(R.id.videolist) != null);
		click(ultra, R.id.videolist);
		// The list shows a conversion notice first, and it must be confirmed before rows load.
		host.awaitDialog(ultra.getString(R.string.err_convert_in_progress));
		host.confirm();
		// Returns once at least one row exists.
		host.runUntil(() -> ((ViewGroup) ultra.findViewById(R.id.list)).getChildCount() > 0);
		return ultra;
	}

	/** Starts the stand-in server, or starts it again after a test stopped it. */
	protected static void serverUp() {
		server = StandInServer.start(AppHost.PORT, Paths.get("stubs/server/data"));
	}

	/** Starts the stand-in server again after a test stopped it, and logs the member in for a new session. */
	protected void serverBack(String id, String pw) {
		serverUp();
		new HttpManager(host.app()).login(id, pw, "0");
	}

	/**
	 * Rule (list paging): "more" with the server down shows network_err; once the server is back,
	 * "more" asks the same page again, and the rows change only on the UI thread, where the list reads
	 * them.
	 */
	protected void moreAsksAFailedPageAgain(Activity ultra, String listCall) throws Exception {
		ListView list = ultra.findViewById(R.id.list);
		// The last adapter row is the footer holding the more button; getView with a null
		// convertView builds it fresh with the adapter's click handler.
		View more = list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.more);
		// Stopped before the click so the page call fails.
		server.stop();
		more.performClick();
		host.awaitDialog(ultra.getString(R.string.network_err));
		host.confirm();
		// Logs the same member in on the restarted server before the retry.
		serverBack("mom@example.com", "mom1234");
		// Row count before the retry, to compare against later.
		int rows = list.getAdapter().getCount();
		more.performClick();
		// Waits in real time without idling the looper, so the page can arrive but nothing posted
		// to the UI thread runs; the row count must still be the old one.
		for (long end = System.currentTimeMillis() + 10000; server.lastParams(listCall) == null && System.currentTimeMillis() < end; ) Thread.sleep(10);
		// An extra 300 ms, so any row change made off the UI thread would have happened before the
		// check.
		Thread.sleep(300);
		assertEquals(rows, list.getAdapter().getCount());
		// Idling now lets the UI thread apply the page; the wait ends when the footer is removed.
		host.runUntil(() -> list.getFooterViewsCount() == 0);
		// Page "2" shows the failed page was asked for again rather than skipped.
		assertEquals("2", server.lastParams(listCall).get("page"));
	}

	/** The name of the file that ImageDownloader keeps the image of a stand-in media file in. */
	protected static String cached(String file) {
		return Integer.toHexString(("http://localhost:" + AppHost.PORT + "/media/" + file).hashCode()) + "_" + file;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// Throws NullPointerException when the id is not in the current layout.
		v.performClick();
	}
}
