/*
 * Drives the Setting activity's phone certification and register pages. certificationPage leaves
 * the login screen and opens Setting without a page name; certify types a phone, requests a code,
 * reads the code the server issued for that phone and submits it; checkRulesThenCertifyLoggedOut
 * walks each refusal message in order. Setting swaps its views in place, so the tests tell pages
 * apart by which ids findViewById finds.
 */
package com.ixvonia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/** Phone certification (Setting without a page name), the member register page, and back from them. */
public class CertificationTest extends AppTest {
	/**
	 * The text of the server's notice, which the login shows when the stored notice id does not
	 * match.
	 */
	private static final String NOTICE = "Welcome to the stand-in server. This is a test notice.";

	private Activity certificationPage() {
		host.launch();
		Activity login = host.next();
		// Two back presses are needed before the login activity finishes.
		login.onBackPressed();
		login.onBackPressed();
		assertTrue(login.isFinishing());
		// Without a page name Setting opens certification, recognized by its cancel button.
		Activity s = host.build(new Intent(host.app(), Setting.class));
		assertNotNull(s.findViewById(R.id.cancel_btn));
		return s;
	}

	private void expect(Activity s, int button, String text) {
		click(s, button);
		host.awaitDialog(text);
		host.confirm();
	}

	private void certify(Activity s, String hp) {
		type(s, R.id.phone_edit, hp);
		expect(s, R.id.check_btn, s.getString(R.string.sms_send_ok));
		// lastCode returns the code the server issued for that phone.
		type(s, R.id.result_edit, server.lastCode(hp));
		click(s, R.id.ok_btn);
	}

	private static String wrong(String code) {
		// Changes only the first digit, '9' to '8' and anything else to '9'; "123456" becomes
		// "923456". The length stays the same, so the length check passes and the server refuses
		// the code as wrong.
		return (code.charAt(0) == '9' ? "8" : "9") + code.substring(1);
	}

	/** Each refusal of a request and a check, then the right code while logged out: the login page, phone stored. */
	private void checkRulesThenCertifyLoggedOut(Activity s) {
		// The phone field starts empty, which gives the first refusal.
		expect(s, R.id.check_btn, s.getString(R.string.phone_number_check));
		// The server answers NO for this number, so the app shows sms_send_no.
		type(s, R.id.phone_edit, "12345");
		expect(s, R.id.check_btn, s.getString(R.string.sms_send_no));
		// A blank number through the request button ends in result_err.
		type(s, R.id.phone_edit, " ");
		expect(s, R.id.request_btn, s.getString(R.string.result_err));
		type(s, R.id.phone_edit, "01055556666");
		expect(s, R.id.request_btn, s.getString(R.string.sms_send_ok));
		// A code that is too short is refused with certi_number_err.
		type(s, R.id.result_edit, "12345");
		expect(s, R.id.ok_btn, s.getString(R.string.certi_number_err));
		// A wrong code of the right length is refused with certi_no.
		type(s, R.id.result_edit, wrong(server.lastCode("01055556666")));
		expect(s, R.id.ok_btn, s.getString(R.string.certi_no));
		type(s, R.id.result_edit, server.lastCode("01055556666"));
		click(s, R.id.ok_btn);
		// The login page is recognized by its pw field.
		host.runUntil(() -> s.findViewById(R.id.pw) != null);
		assertEquals("01055556666", pm.getPhoneNumber());
	}

	private void phoneLogin(Activity s, String hp) {
		type(s, R.id.id, "mom@example.com");
		type(s, R.id.pw, "mom1234");
		click(s, R.id.login);
		host.runUntil(() -> s.findViewById(R.id.logout_btn) != null);
		// The phone login must send the certified phone as hp.
		assertEquals(hp, server.lastParams("smart_login_xml.asp").get("hp"));
	}

	/** Logged in: a right code stores the phone, logs in again with it and shows the menu. */
	@Test
	public void rightCodeWhileLoggedInLogsInAgainWithThePhone() {
		storeLogin("mom@example.com", "mom1234");
		host.launch();
		host.next();
		Activity s = host.build(new Intent(host.app(), Setting.class));
		certify(s, "01055556666");
		host.runUntil(() -> s.findViewById(R.id.logout_btn) != null);
		assertEquals("01055556666", pm.getPhoneNumber());
		assertEquals("01055556666", server.lastParams("smart_login_xml.asp").get("hp"));
		assertEquals("mom@example.com", text(s, R.id.user));
		assertTrue(pm.getIsLogin());
	}

	/** Rules: empty phone, NO, server error, short and wrong code; a right code logged out clears the login and shows the phone login page. */
	@Test
	public void certificationRulesAndRightCodeWhileLoggedOut() {
		// A name is stored first so the test can see it cleared.
		pm.setName("old");
		Activity s = certificationPage();
		checkRulesThenCertifyLoggedOut(s);
		assertFalse(pm.getIsLogin());
		assertTrue(pm.getName().isBlank());
		assertTrue(pm.getLoginType().isBlank());
	}

	/** Without a server: network_err; back from certification goes to the login page. */
	@Test
	public void certificationWithoutServerAndBack() throws Exception {
		Activity s = certificationPage();
		server.stop();
		type(s, R.id.phone_edit, "01055556666");
		expect(s, R.id.check_btn, s.getString(R.string.network_err));
		type(s, R.id.result_edit, "123456");
		expect(s, R.id.ok_btn, s.getString(R.string.network_err));
		s.onBackPressed();
		// Back returns to the login page inside the same activity.
		assertNotNull(s.findViewById(R.id.pw));
		assertNull(s.findViewById(R.id.phone_edit));
	}

	/** From the phone login's certi button: the same rules; a right code logged out shows the phone login page again; back from it. */
	@Test
	public void registerPageRulesAndRightCodeWhileLoggedOut() {
		// Marks the notice as seen, so the phone login later shows no notice dialog.
		pm.setNoticeId("3");
		Activity s = certificationPage();
		certify(s, "01022220000");
		host.runUntil(() -> s.findViewById(R.id.pw) != null);
		click(s, R.id.certi);
		assertNotNull(s.findViewById(R.id.phone_edit));
		// The register page has no cancel button, unlike the certification page.
		assertNull(s.findViewById(R.id.cancel_btn));
		s.onBackPressed();
		assertNotNull(s.findViewById(R.id.pw));
		click(s, R.id.certi);
		checkRulesThenCertifyLoggedOut(s);
		assertFalse(pm.getIsLogin());
		phoneLogin(s, "01055556666");
	}

	/** Logged in (the new notice closed with back after the phone login): a right code logs in again and shows the menu. */
	@Test
	public void registerPageRightCodeWhileLoggedInLogsInAgain() {
		Activity s = certificationPage();
		certify(s, "01022220000");
		host.runUntil(() -> s.findViewById(R.id.pw) != null);
		type(s, R.id.id, "mom@example.com");
		type(s, R.id.pw, "mom1234");
		click(s, R.id.login);
		host.awaitDialog(NOTICE);
		// Cancelled as a back press would, instead of confirmed.
		AppHost.dialog().cancel();
		host.runUntil(() -> AppHost.dialog() == null);
		assertTrue(pm.getIsLogin());
		click(s, R.id.certi);
		certify(s, "01055556666");
		host.runUntil(() -> s.findViewById(R.id.logout_btn) != null);
		assertEquals("01055556666", pm.getPhoneNumber());
		assertEquals("01055556666", server.lastParams("smart_login_xml.asp").get("hp"));
		assertEquals("mom@example.com", text(s, R.id.user));
	}
}
