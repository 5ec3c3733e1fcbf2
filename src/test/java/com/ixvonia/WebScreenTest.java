/*
 * Tests the four web account screens: each loads a page of the local site with JavaScript on and
 * shows its title. page() then routes, in order, the page's alert, its tel, sms, site and video
 * links, and its JavaScript bridge. The order matters because each step consumes the next started
 * activity or intent. back() swaps the WebView's engine for a proxy so canGoBackOrForward answers
 * from the shadow's history. It then builds three history entries and presses back twice.
 */
package com.ixvonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;

import com.ixvonia.ultra.VidioPlayer;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The web account screens CreateAccount, ForgotPassword, ChangePassword and ModifyAccount. */
public class WebScreenTest extends AppTest {
	private static final String SITE = "http://localhost:18080";

	/** The login page's join button opens CreateAccount on /mobile/. */
	@Test
	public void joinButtonOpensTheSignUpPage() throws Exception {
		click(loginPage(), R.id.join_button);
		page(host.next(), R.string.join_title, "/mobile/");
	}

	/** The login page's password button opens ForgotPassword on /mobile/forgot.asp. */
	@Test
	public void passwordButtonOpensTheForgottenPasswordPage() throws Exception {
		click(loginPage(), R.id.password_button);
		page(host.next(), R.string.forget_password_title, "/mobile/forgot.asp");
	}

	/** The menu's change password button opens ChangePassword on /mobile/changepw.asp. */
	@Test
	public void changePasswordButtonOpensTheChangePasswordPage() throws Exception {
		click(menu(), R.id.modify_changepw_btn);
		page(host.next(), R.string.modify_changepw_title, "/mobile/changepw.asp");
	}

	/** The menu's modify button opens ModifyAccount on /mobile/account.asp with the session cookie set first. */
	@Test
	public void modifyButtonOpensTheAccountPageWithTheSessionCookie() throws Exception {
		Activity menu = menu();
		// Stripping spaces and semicolons turns a single stored pair such as "saybebeapp_sid=abc;
		// " into the "saybebeapp_sid=abc" form CookieManager returns.
		String sid = pm.getCookie().replace(" ", "").replace(";", "");
		click(menu, R.id.modify_information_btn);
		Activity account = host.next();
		String cookie = CookieManager.getInstance().getCookie(SITE + "/mobile/account.asp");
		assertEquals(sid, cookie);
		// Fetching the page outside the WebView with that cookie shows the server accepts it as
		// the logged-in session, since the form carries the member's name.
		URLConnection c = new URL(SITE + "/mobile/account.asp").openConnection();
		c.setRequestProperty("Cookie", cookie);
		try (InputStream in = c.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("value=\"김하나\""));
		}
		page(account, R.string.modify_information_title, "/mobile/account.asp");
	}

	/** Rule: only the stored saybebeapp* pairs become cookies of the account page. */
	@Test
	public void accountPageGetsOnlyTheSaybebeappCookies() {
		Activity menu = menu();
		// The stored string gains a foreign pair in front and a second saybebeapp pair behind, to
		// check the filter on names.
		pm.setCookie("other=1; " + pm.getCookie() + "saybebeapp_id=7; ");
		click(menu, R.id.modify_information_btn);
		host.next();
		String cookie = CookieManager.getInstance().getCookie(SITE + "/mobile/account.asp");
		assertTrue(cookie, cookie.contains("saybebeapp_sid=") && cookie.contains("saybebeapp_id=7"));
		assertFalse(cookie, cookie.contains("other"));
	}

	/** Back goes back in the page's history while two pages lie behind, else leaves, on all four screens (host WebView with Android's history). */
	@Test
	public void backGoesBackInThePageHistory() {
		// Failures from all four screens are collected, so one run reports every screen instead of
		// stopping at the first.
		List<String> wrong = new ArrayList<>();
		Activity login = loginPage();
		click(login, R.id.join_button);
		back(host.next(), wrong);
		click(login, R.id.password_button);
		back(host.next(), wrong);
		// The logged-out screens are closed before a login is stored for the menu.
		host.finishAll();
		Activity menu = menu();
		click(menu, R.id.modify_changepw_btn);
		back(host.next(), wrong);
		click(menu, R.id.modify_information_btn);
		back(host.next(), wrong);
		assertEquals(List.of(), wrong);
	}

	private Activity loginPage() {
		host.launch();
		return host.next();
	}

	private Activity menu() {
		storeLogin("mom@example.com", "mom1234");
		host.launch();
		click(host.next(), R.id.tab_2);
		return host.next();
	}

	private void page(Activity a, int title, String path) throws InterruptedException {
		WebView web = a.findViewById(R.id.webview);
		ShadowWebView sw = shadowOf(web);
		assertEquals(a.getString(title), text(a, R.id.title_bar));
		assertEquals(SITE + path, sw.getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		boolean[] confirmed = {false};
		// The JsResult callback records whether the alert was confirmed. A true return from
		// onJsAlert means the app shows its own dialog.
		assertTrue(sw.getWebChromeClient().onJsAlert(web, SITE + path, "Please fill in every field.", new JsResult(r -> confirmed[0] = r.getResult())));
		assertEquals("Please fill in every field.", AppHost.dialogText());
		host.confirm();
		assertTrue(confirmed[0]);

		WebViewClient links = sw.getWebViewClient();
		// tel and sms links are handed to the system as DIAL and SENDTO. A link on the site loads
		// in place and starts nothing.
		assertTrue(links.shouldOverrideUrlLoading(web, "tel:0215881234"));
		assertOutside(Intent.ACTION_DIAL, "tel:0215881234");
		assertTrue(links.shouldOverrideUrlLoading(web, "sms:01077778888"));
		assertOutside(Intent.ACTION_SENDTO, "sms:01077778888");
		assertTrue(links.shouldOverrideUrlLoading(web, SITE + "/mobile/index.asp"));
		assertEquals(SITE + "/mobile/index.asp", sw.getLastLoadedUrl());
		assertNull(shadowOf(host.app()).peekNextStartedActivity());

		// An mp4 link opens VidioPlayer with the title none.
		assertTrue(links.shouldOverrideUrlLoading(web, SITE + "/media/m1_video01.mp4"));
		Activity player = host.next();
		assertEquals(VidioPlayer.class, player.getClass());
		assertEquals("none", player.getIntent().getStringExtra("title"));
		assertEquals(SITE + "/media/m1_video01.mp4", player.getIntent().getStringExtra("url"));

		// The bridge method is called on a separate thread, as a page's script would call it, and
		// joined before the check.
		Thread bridge = new Thread(() -> ReflectionHelpers.callInstanceMethod(sw.getJavascriptInterface("android"), "goto_login"));
		bridge.start();
		bridge.join();
		Activity setting = host.next();
		assertEquals(Setting.class, setting.getClass());
		// REORDER_TO_FRONT brings an existing Setting forward instead of stacking a new one.
		assertNotEquals(0, setting.getIntent().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	}

	private void assertOutside(String action, String data) {
		Intent i = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(action, i.getAction());
		assertEquals(data, i.getDataString());
	}

	private void back(Activity a, List<String> wrong) {
		WebView web = a.findViewById(R.id.webview);
		ShadowWebView sw = shadowOf(web);
		engineHistory(web);
		// The first entry is the page the screen loaded. The other two are loaded through the
		// client, so the history ends with three entries and the current one last.
		String[] pages = {sw.getLastLoadedUrl(), SITE + "/mobile/forgot.asp", SITE + "/mobile/changepw.asp"};
		for (int i = 0; i < pages.length; i++) {
			if (i > 0) sw.getWebViewClient().shouldOverrideUrlLoading(web, pages[i]);
			// Pushing after each load keeps the history index on the newest page.
			sw.pushEntryToHistory(sw.getLastLoadedUrl());
		}
		String name = a.getClass().getSimpleName();
		press(a);
		// With two pages behind, back must return to forgot.asp and keep the screen open.
		if (a.isFinishing() || !pages[1].equals(web.getUrl())) wrong.add(name + ": back from " + pages[2] + " gave page " + web.getUrl());
		press(a);
		// Only one page lies behind now, and back must finish the screen.
		if (!a.isFinishing()) wrong.add(name + ": back with one page behind stayed");
	}

	private static void press(Activity a) {
		// Both down and up are sent because back may be handled on either event.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void engineHistory(WebView web) {
		WebViewProvider engine = ReflectionHelpers.getField(web, "mProvider");
		ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
				new Class<?>[] {WebViewProvider.class}, (p, m, args) -> {
					// Every call except canGoBackOrForward is passed to the real engine.
					if (!m.getName().equals("canGoBackOrForward")) return m.invoke(engine, args);
					WebBackForwardList h = web.copyBackForwardList();
					// For example, at index 2 of 3 entries, a step of -1 gives 1, which is in
					// range, so true. At index 1, a step of -2 gives -1, so false.
					int to = h.getCurrentIndex() + (Integer) args[0];
					return to >= 0 && to < h.getSize();
				}));
	}
}
