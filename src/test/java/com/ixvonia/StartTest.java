/*
 * Checks where a launch of Intro leads for each stored login state in pm. The states are nothing
 * stored, a member login the server accepts, refuses or errs on, and an invite login by phone.
 * launch returns Intro and next builds the activity it started. Each test reads the outcome from
 * that activity's class or invite extra, from dialogs and toasts, from pm afterwards and from the
 * parameters the server recorded.
 */
package com.ixvonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ixvonia.ultra.Ultra;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start from the launcher activity Intro. */
public class StartTest extends AppTest {

	@Test
	public void loggedOutStartOpensTheLoginPage() {
		Activity intro = host.launch();
		// Intro shows the app name before it hands over.
		assertTrue(AppHost.texts(intro.findViewById(android.R.id.content)).contains(intro.getString(R.string.app_name)));
		Activity setting = host.next();
		assertEquals(Setting.class, setting.getClass());
		// The invite extra "setLogin" asks Setting for the login page, where the menu uses
		// "setMain".
		assertEquals("setLogin", setting.getIntent().getStringExtra("invite"));
		assertTrue(intro.isFinishing());
		assertNotNull(setting.findViewById(R.id.login));
	}

	@Test
	public void memberLoginShowsTheNewNoticeThenOpensUltra() {
		storeLogin("mom@example.com", "mom1234");
		// A stored notice id of "1" is older than the server's notice, so it shows; confirming
		// stores "3".
		pm.setNoticeId("1");
		host.launch();
		host.awaitDialog("Welcome to the stand-in server. This is a test notice.");
		host.confirm();
		assertEquals(Ultra.class, host.next().getClass());
		assertTrue(pm.getIsLogin());
		assertEquals("3", pm.getNoticeId());
	}

	@Test
	public void refusedLoginClearsItAndOpensTheLoginPage() {
		storeLogin("mom@example.com", "wrong");
		host.launch();
		Activity setting = host.next();
		assertEquals(Setting.class, setting.getClass());
		assertEquals(host.app().getString(R.string.login_no), ShadowToast.getTextOfLatestToast());
		// A refused login clears the stored id, so the next start does not try it again.
		assertNull(pm.getID());
	}

	@Test
	public void serverErrorAndNoServerEndTheAppWithADialog() throws Exception {
		// A password of one space draws result_err, and the app ends after that dialog.
		storeLogin("mom@example.com", " ");
		Activity intro = host.launch();
		host.awaitDialog(intro.getString(R.string.result_err));
		host.confirm();
		assertTrue(intro.isFinishing());

		// A failed connection gives the same dialog-then-finish on a fresh launch.
		server.stop();
		intro = host.launch();
		host.awaitDialog(intro.getString(R.string.network_err));
		host.confirm();
		assertTrue(intro.isFinishing());
	}

	@Test
	public void invitedFamilyLogsInWithThePhone() {
		pm.setLoginType("invite");
		pm.setPhoneNumber("01099990000");
		pm.setNoticeId("3");
		host.launch();
		assertEquals(Ultra.class, host.next().getClass());
		// The invite login sends the stored phone as hp and keeps its login type.
		assertEquals("01099990000", server.lastParams("smart_login_xml.asp").get("hp"));
		assertEquals("invite", pm.getLoginType());
		assertTrue(pm.getIsLogin());
	}

	@Test
	public void refusedPhoneLoginOpensTheLoginPage() {
		pm.setLoginType("invite");
		pm.setPhoneNumber("01000000000");
		host.launch();
		// A refused phone login lands on the login page with nothing marked logged in.
		assertEquals("setLogin", host.next().getIntent().getStringExtra("invite"));
		assertFalse(pm.getIsLogin());
	}
}
