/*
 * Checks both login pages against the test server through dialogs, toasts, started activities, pm
 * and the parameters the server recorded. loginPage is what a fresh launch reaches with nothing
 * stored. phoneLoginPage leaves that page, builds Setting again and finishes the SMS check with
 * the code the server issued, which yields the page that logs in with that phone. login fills and
 * submits either page, and expectDialog waits for a dialog and confirms it.
 */
package com.ixvonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixvonia.ultra.Ultra;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The member login page (SettingLogin) and the login with the verified phone (SettingLogin_id). */
public class LoginTest extends AppTest {
	/**
	 * The notice text the server sends; tests that set pm's notice id to "3" first do not get it.
	 */
	private static final String NOTICE = "Welcome to the stand-in server. This is a test notice.";

	private Activity loginPage() {
		host.launch();
		return host.next();
	}

	private Activity phoneLoginPage(String hp) {
		Activity login = loginPage();
		// The first back turns the login page into the menu and the second finishes the activity,
		// so a new Setting has to be built.
		login.onBackPressed();
		login.onBackPressed();
		assertTrue(login.isFinishing());
		Activity s = host.build(new Intent(host.app(), Setting.class));
		type(s, R.id.phone_edit, hp);
		click(s, R.id.check_btn);
		host.awaitDialog(s.getString(R.string.sms_send_ok));
		host.confirm();
		// The code the server issued for this phone is typed back as a user would.
		type(s, R.id.result_edit, server.lastCode(hp));
		click(s, R.id.ok_btn);
		// The verified page is ready once its pw field appears.
		host.runUntil(() -> s.findViewById(R.id.pw) != null);
		return s;
	}

	private static void login(Activity s, String id, String pw) {
		type(s, R.id.id, id);
		type(s, R.id.pw, pw);
		click(s, R.id.login);
	}

	private void expectDialog(String text) {
		host.awaitDialog(text);
		host.confirm();
	}

	private List<String> startedClasses() {
		List<String> out = new ArrayList<>();
		// Drains the queue of started activities, so each call returns only the starts since the
		// previous call.
		for (Intent i; (i = shadowOf(host.app()).getNextStartedActivity()) != null; ) out.add(i.getComponent().getClassName());
		return out;
	}

	/** Empty fields toast; a right login shows the new notice, toasts login_ok, shows the menu and opens Ultra. */
	@Test
	public void memberLoginShowsTheMenuAndOpensUltra() {
		Activity s = loginPage();
		// Pressing login with both fields empty only toasts and sends nothing.
		click(s, R.id.login);
		assertEquals(s.getString(R.string.login_idpassword_message), ShadowToast.getTextOfLatestToast());
		login(s, "mom@example.com", "mom1234");
		expectDialog(NOTICE);
		assertEquals(s.getString(R.string.login_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("mom@example.com", text(s, R.id.user));
		assertEquals(Ultra.class, host.next().getClass());
		// This page sends hp as "0"; the page reached through the phone check sends the verified
		// number.
		assertEquals("0", server.lastParams("smart_login_xml.asp").get("hp"));
		assertTrue(pm.getIsLogin());
		assertEquals("zentaria", pm.getLoginType());
		assertEquals("mom1234", pm.getPW());
	}

	/** A member who must change the password gets login_password_change, whose confirm opens ChangePassword. */
	@Test
	public void temporaryPasswordLeadsToChangePassword() {
		pm.setNoticeId("3");
		Activity s = loginPage();
		login(s, "newpw@example.com", "temp1234");
		host.awaitDialog(s.getString(R.string.login_password_change));
		// Empties the started queue so that the assertion after the confirm sees ChangePassword
		// alone.
		startedClasses();
		host.confirm();
		assertEquals(List.of(ChangePassword.class.getName()), startedClasses());
	}

	/** Error paths (refused, server error, no server) and the join and password buttons. */
	@Test
	public void memberLoginErrorsAndAccountButtons() throws Exception {
		Activity s = loginPage();
		login(s, "mom@example.com", "wrong");
		expectDialog(s.getString(R.string.login_no));
		// A password of one space passes the empty-field check and gets result_err from the
		// server's reply.
		login(s, "mom@example.com", " ");
		expectDialog(s.getString(R.string.result_err));
		server.stop();
		login(s, "mom@example.com", "mom1234");
		expectDialog(s.getString(R.string.network_err));
		// After the three failures nothing is marked logged in and the page stays.
		assertFalse(pm.getIsLogin());
		assertNotNull(s.findViewById(R.id.pw));
		click(s, R.id.join_button);
		assertEquals(List.of(CreateAccount.class.getName()), startedClasses());
		click(s, R.id.password_button);
		assertEquals(List.of(ForgotPassword.class.getName()), startedClasses());
	}

	/** The login after certification sends the verified phone and shows the menu. */
	@Test
	public void phoneLoginSendsTheVerifiedPhone() {
		pm.setNoticeId("3");
		Activity s = phoneLoginPage("01055556666");
		login(s, "mom@example.com", "mom1234");
		// Success shows the menu, known by its logout button; no notice comes first since the
		// notice id was set to "3".
		host.runUntil(() -> s.findViewById(R.id.logout_btn) != null);
		assertEquals(s.getString(R.string.login_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("mom@example.com", text(s, R.id.user));
		assertEquals("01055556666", server.lastParams("smart_login_xml.asp").get("hp"));
		assertTrue(pm.getIsLogin());
		assertEquals("zentaria", pm.getLoginType());
	}

	/** Error paths: refused, server error, visit record, no server. */
	@Test
	public void phoneLoginErrors() throws Exception {
		Activity s = phoneLoginPage("01055556666");
		login(s, "mom@example.com", "wrong");
		expectDialog(s.getString(R.string.login_no));
		login(s, "mom@example.com", " ");
		expectDialog(s.getString(R.string.result_err));
		// The visit-record account confirms into the sign-up form, and back from it returns to
		// this page for the last case.
		login(s, "visit@example.com", "x");
		host.awaitDialog(s.getString(R.string.login_zentaria_yes));
		host.confirm();
		assertNotNull(s.findViewById(R.id.join_btn));
		s.onBackPressed();
		server.stop();
		login(s, "mom@example.com", "mom1234");
		expectDialog(s.getString(R.string.network_err));
		assertFalse(pm.getIsLogin());
	}
}
