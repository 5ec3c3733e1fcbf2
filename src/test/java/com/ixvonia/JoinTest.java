/*
 * Drives the sign-up form end to end through the shared host, pm and test server. joinForm logs in
 * with the account that the server answers with the visit-record dialog. It confirms that dialog
 * and the first-time notice, then hands back the activity now showing the form. fill and submit
 * type the four fields and press the join button, waiting for and confirming the dialog the press
 * raises, so one form can be walked through several refusals in a row. Each test reads what was
 * sent from the server's recorded parameters and what is shown from the views.
 */
package com.ixvonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.ixvonia.widget.setting.SettingJoin;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The sign-up form (SettingJoin) reached from the visit-record dialog, its terms, and back from them. */
public class JoinTest extends AppTest {
	/**
	 * Stored as the phone before launch; the valid join checks it twice, once as the form's phone
	 * view and once as the hp parameter the request carries.
	 */
	private static final String PHONE = "01055556666";

	private Activity joinForm() {
		// Sets the static isFirstIn back to false, since a static field keeps its value between
		// tests run in one JVM; the first_join dialog asserted below depends on it.
		ReflectionHelpers.setStaticField(SettingJoin.class, "isFirstIn", false);
		pm.setPhoneNumber(PHONE);
		host.launch();
		// With no login stored, the activity Intro starts is the login page, as StartTest shows.
		Activity s = host.next();
		type(s, R.id.id, "visit@example.com");
		type(s, R.id.pw, "visit");
		click(s, R.id.login);
		// This account's login answer is login_zentaria_yes, whose confirm leads on to the
		// first_join notice and then to the form.
		host.awaitDialog(s.getString(R.string.login_zentaria_yes));
		host.confirm();
		// The notice is already up right after the confirm, so its text is read directly instead
		// of awaited.
		assertEquals(s.getString(R.string.first_join), AppHost.dialogText());
		host.confirm();
		return s;
	}

	/**
	 * All four fields are overwritten on every call, so a later fill fully replaces the values of
	 * a refused attempt.
	 */
	private static void fill(Activity s, String name, String n1, String n2, String email) {
		type(s, R.id.name, name);
		type(s, R.id.number1, n1);
		type(s, R.id.number2, n2);
		type(s, R.id.email, email);
	}

	/**
	 * Only for presses that end in a dialog; the successful join ends in a toast and is waited for
	 * separately.
	 */
	private void submit(Activity s, int text) {
		click(s, R.id.join_btn);
		host.awaitDialog(s.getString(text));
		host.confirm();
	}

	/** The first-time notice, then a valid form joins: toast join_ok and the login page; the request carries the form. */
	@Test
	public void validFormJoinsAndShowsTheLoginPage() {
		Activity s = joinForm();
		assertEquals(PHONE, text(s, R.id.phone));
		fill(s, "Da", "900101", "2345678", "dana@example.com");
		// Only the two required terms are ticked, which the request shows as agree1 and agree2 of
		// 1 and agree3 of 0.
		click(s, R.id.join_info1);
		click(s, R.id.join_info2);
		click(s, R.id.join_btn);
		// Success shows no dialog, so the wait polls the latest toast until it reads join_ok.
		host.runUntil(() -> s.getString(R.string.join_ok).equals(ShadowToast.getTextOfLatestToast()));
		// The login page is back when its pw field exists and the join button is gone.
		assertNotNull(s.findViewById(R.id.pw));
		assertNull(s.findViewById(R.id.join_btn));
		Map<String, String> p = server.lastParams("smart_regist_xml.asp");
		assertEquals(PHONE, p.get("hp"));
		assertEquals("Da", p.get("name"));
		assertEquals("900101", p.get("jumin1"));
		assertEquals("2345678", p.get("jumin2"));
		assertEquals("dana@example.com", p.get("email"));
		assertEquals("1", p.get("agree1"));
		assertEquals("1", p.get("agree2"));
		assertEquals("0", p.get("agree3"));
	}

	/** Field checks: short name or numbers, a required term unchecked give join_check; a bad e-mail join_email_check; nothing is sent. */
	@Test
	public void formChecksRefuseBeforeSending() {
		Activity s = joinForm();
		// Both terms are ticked first so each fill that follows breaks one field only: a
		// one-letter name, a five-digit number1, a five-digit number2, then an e-mail with no dot
		// after the @.
		click(s, R.id.join_info1);
		click(s, R.id.join_info2);
		fill(s, "D", "900101", "2345678", "dana@example.com");
		submit(s, R.string.join_check);
		fill(s, "Da", "90010", "2345678", "dana@example.com");
		submit(s, R.string.join_check);
		fill(s, "Da", "900101", "23456", "dana@example.com");
		submit(s, R.string.join_check);
		fill(s, "Da", "900101", "2345678", "dana@example");
		submit(s, R.string.join_email_check);
		fill(s, "Da", "900101", "2345678", "dana@example.com");
		// Clicking a ticked term unticks it, so with every field valid, dropping join_info1 alone
		// still gives join_check.
		click(s, R.id.join_info1);
		submit(s, R.string.join_check);
		// Ticks join_info1 again and unticks join_info2, leaving the other required term missing
		// on its own.
		click(s, R.id.join_info1);
		click(s, R.id.join_info2);
		submit(s, R.string.join_check);
		// Every refusal above came from the form itself: the server log holds no request to the
		// sign-up page at all.
		assertTrue(server.requests().stream().noneMatch(r -> r.contains("smart_regist_xml.asp")));
	}

	/** Server answers: NO2 (already a member), NO3 (bad number), ERR (blank name), no server. */
	@Test
	public void serverAnswersShowTheirDialogs() throws Exception {
		Activity s = joinForm();
		click(s, R.id.join_info1);
		click(s, R.id.join_info2);
		// These inputs all pass the form's checks, so each refusal comes from the server's reply.
		// The member's e-mail gives join_no2 and a six-digit number2 gives join_no3. A name of two
		// spaces passes the length check as "Da" does and "D" does not, and gets result_err.
		fill(s, "Da", "900101", "2345678", "mom@example.com");
		submit(s, R.string.join_no2);
		fill(s, "Da", "900101", "234567", "dana@example.com");
		submit(s, R.string.join_no3);
		fill(s, "  ", "900101", "2345678", "dana@example.com");
		submit(s, R.string.result_err);
		// With the server stopped the request fails with network_err, and the form stays with its
		// join button.
		server.stop();
		fill(s, "Da", "900101", "2345678", "dana@example.com");
		submit(s, R.string.network_err);
		assertNotNull(s.findViewById(R.id.join_btn));
	}

	/** Terms pages (title and URL in a WebView), a button shows its own terms even while other terms are cached; back from terms returns to the filled form, back from the form to the login page. */
	@Test
	public void termsPagesAndBack() {
		Activity s = joinForm();
		type(s, R.id.name, "Da");
		// Looked up while the form is showing, so it can still be pressed after the first terms
		// page has replaced the content.
		View second = s.findViewById(R.id.join_info2_btn);
		click(s, R.id.join_info1_btn);
		second.performClick(); // the form's next terms button, tapped before the first terms page was left
		// The title must be the second terms' own, not that of the first terms page opened just
		// before.
		assertEquals(s.getString(R.string.join_info2_title), text(s, R.id.title_bar));
		s.onBackPressed();
		// Parallel arrays: button i opens the terms whose title is titles[i] and whose WebView URL
		// ends with pages[i] under /mobile/app/.
		int[] buttons = {R.id.join_info1_btn, R.id.join_info2_btn, R.id.join_info3_btn};
		int[] titles = {R.string.join_info1_title, R.string.join_info2_title, R.string.join_info3_title};
		String[] pages = {"smart_regist_terms_xml.asp", "smart_privacy_terms_xml.asp", "smart_third_terms_xml.asp"};
		for (int i = 0; i < 3; i++) {
			click(s, buttons[i]);
			assertEquals(s.getString(titles[i]), text(s, R.id.title_bar));
			// Robolectric's WebView shadow records the last URL asked for instead of loading it.
			String url = shadowOf((WebView) s.findViewById(R.id.webview)).getLastLoadedUrl();
			assertTrue(url, url.endsWith("/mobile/app/" + pages[i]));
			s.onBackPressed();
			// Back from each terms page restores the form with the typed name kept.
			assertEquals("Da", text(s, R.id.name));
		}
		// Back from the form itself returns to the login page.
		s.onBackPressed();
		assertNotNull(s.findViewById(R.id.pw));
		assertNull(s.findViewById(R.id.join_btn));
	}
}
