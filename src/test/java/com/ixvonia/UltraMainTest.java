/*
 * Tests the Ultrasound home through launch. start() launches the app and waits until the next
 * activity has been started. It can run a hook that resets or stops the server before that
 * activity is created, and then it returns the activity. Which screen Ultra shows depends on the
 * stored login type, the phone number and the invite list the server returns. photoListOf clicks
 * the photo list button and reads the mnum parameter of the newest list request: 0 from the own
 * menu, 1 after picking the first inviter. shown() waits for addview to gain a child, which is
 * when Ultra has chosen its screen.
 */
package com.ixvonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;

/** The Ultrasound home (UltraMain) and the main-screen hooks (MainWidget) that run in Ultra. */
public class UltraMainTest extends AppTest {

	/** A member nobody invited gets the own menu at once; back from a list returns to it, back from it leaves. */
	@Test
	public void memberWithoutInvitesGoesStraightToTheOwnMenu() {
		storeLogin("mom@example.com", "mom1234");
		Activity ultra = shown(start(null));
		assertEquals(ultra.getString(R.string.ultra_ultrasound), text(ultra, R.id.title_bar));
		assertEquals("0", photoListOf(ultra));
		host.runUntil(() -> ultra.findViewById(R.id.list) != null);
		// The first back leaves the list for the menu. With no invite list to return to, the
		// second back finishes Ultra.
		ultra.onBackPressed();
		assertNotNull(ultra.findViewById(R.id.photolist));
		ultra.onBackPressed();
		assertTrue(ultra.isFinishing());
	}

	/** A member with invites chooses from the list or the own button; back from a menu returns to the list. */
	@Test
	public void memberWithInvitesChoosesFromTheListOrTheOwnButton() {
		storeLogin("empty@example.com", "empty1234");
		Activity ultra = shown(start(null));
		ListView invites = ultra.findViewById(R.id.invite_list);
		host.runUntil(() -> invites.getChildCount() == 1);
		assertEquals(List.of("김하나's ultrasounds"), AppHost.texts(invites));
		assertEquals(View.VISIBLE, ultra.findViewById(R.id.menu01).getVisibility());
		assertEquals("Han Jisu's ultrasounds", text(ultra, R.id.myname));
		invites.performItemClick(invites.getChildAt(0), 0, 0);
		assertEquals("1", photoListOf(ultra));
		host.runUntil(() -> ultra.findViewById(R.id.list) != null);
		// Two backs go from the list to the menu, then from the menu to the invite list, so Ultra
		// stays open.
		ultra.onBackPressed();
		ultra.onBackPressed();
		assertFalse(ultra.isFinishing());
		click(ultra, R.id.menu01);
		assertEquals("0", photoListOf(ultra));
	}

	/** An invited family member with one inviter gets that menu; with two, the list without the own button. */
	@Test
	public void invitedFamilyGetsTheOnlyMenuOrTheList() {
		Activity ultra = shown(startInvite("01099990000", null));
		// With a single inviter the menu opens directly, so the request carries mnum 1.
		assertEquals("1", photoListOf(ultra));
		ultra = shown(startInvite("01077778888", null));
		ListView invites = ultra.findViewById(R.id.invite_list);
		host.runUntil(() -> invites.getChildCount() == 2);
		assertEquals(List.of("김하나's ultrasounds", "Jung Hyeri's ultrasounds"), AppHost.texts(invites));
		// For an invited user the own button menu01 is hidden.
		assertEquals(View.GONE, ultra.findViewById(R.id.menu01).getVisibility());
	}

	/** No invites for an invited user, a server error and no server each end Ultra with their dialog. */
	@Test
	public void emptyInviteListErrorAndNoServerFinishUltra() {
		finishesWith(startInvite("01088889999", null), host.app().getString(R.string.ultra_invite_zero, "Aunt"));
		// Clearing the phone number and storing a login turns the remaining two cases back into a
		// member's start.
		pm.setPhoneNumber(null);
		storeLogin("mom@example.com", "mom1234");
		// server::reset runs after launch has started the next activity but before Ultra loads, so
		// Ultra's own request gets the reset server and ends in result_err.
		finishesWith(start(server::reset), host.app().getString(R.string.result_err));
		finishesWith(start(() -> {
			try {
				// Stopping the server instead ends in network_err. The checked exception is
				// wrapped because Runnable cannot throw it.
				server.stop();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}), host.app().getString(R.string.network_err));
	}

	/** MainWidget: on mobile data a notice; Exit leaves, "don't show again" is stored and kept. */
	@Test
	public void mobileDataNoticeUntilTheUserTurnsItOff() {
		storeLogin("mom@example.com", "mom1234");
		Activity ultra = startOnMobile();
		AlertDialog notice = AppHost.dialog();
		assertEquals(ultra.getString(R.string.network_connect_info), shadowOf(notice).getTitle());
		// The negative button is Exit: it finishes Ultra and leaves the notice flag false.
		host.click(notice, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(ultra.isFinishing());
		assertFalse(pm.getNoticeAgain());

		ultra = startOnMobile();
		((CheckBox) AppHost.dialog().findViewById(R.id.isNoticeChkbox)).setChecked(true);
		host.confirm();
		assertTrue(pm.getNoticeAgain());
		assertFalse(ultra.isFinishing());

		shown(startOnMobile());
		assertNull(AppHost.dialog());
	}

	/** MainWidget: leaving Ultra keeps the login with auto-login on, drops it with auto-login off. */
	@Test
	public void leavingDropsTheSessionWithoutAutoLogin() {
		storeLogin("mom@example.com", "mom1234");
		shown(start(null));
		// finishAll ends every activity. With auto-login on, the stored login survives.
		host.finishAll();
		assertTrue(pm.getIsLogin());
		assertEquals("zentaria", pm.getLoginType());

		shown(start(null));
		pm.setIsAutoLogin(false);
		host.finishAll();
		assertFalse(pm.getIsLogin());
		// Without auto-login, the login type and name are reset to a single space, and the next
		// launch starts at Setting.
		assertEquals(" ", pm.getLoginType());
		assertEquals(" ", pm.getName());
		host.launch();
		assertEquals(Setting.class, host.next().getClass());
	}

	private Activity start(Runnable beforeUltra) {
		host.launch();
		// Waiting only until the activity is started lets the hook run before host.next() creates
		// it.
		host.runUntil(() -> shadowOf(host.app()).peekNextStartedActivity() != null);
		if (beforeUltra != null) beforeUltra.run();
		return host.next();
	}

	private Activity startInvite(String hp, Runnable beforeUltra) {
		pm.setLoginType("invite");
		pm.setPhoneNumber(hp);
		pm.setNoticeId("3");
		return start(beforeUltra);
	}

	private Activity startOnMobile() {
		host.launch();
		// The network type is set after launch and before the next activity is created, so
		// MainWidget sees mobile data.
		host.network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		return host.next();
	}

	private Activity shown(Activity ultra) {
		host.runUntil(() -> ((ViewGroup) ultra.findViewById(R.id.addview)).getChildCount() > 0);
		return ultra;
	}

	private String photoListOf(Activity ultra) {
		long before = photoRequests();
		click(ultra, R.id.photolist);
		// Comparing request counts before and after the click ensures an earlier request's
		// parameters are never read.
		host.runUntil(() -> photoRequests() > before);
		return server.lastParams("smart_photo_list_xml.asp").get("mnum");
	}

	private static long photoRequests() {
		return server.requests().stream().filter(r -> r.contains("smart_photo_list_xml.asp")).count();
	}

	private void finishesWith(Activity ultra, String text) {
		host.awaitDialog(text);
		host.confirm();
		assertTrue(ultra.isFinishing());
	}
}
