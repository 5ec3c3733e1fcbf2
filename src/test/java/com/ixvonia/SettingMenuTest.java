/*
 * Checks the Setting menu, reached from Ultra's tab_2 or by backing out of the login page, both
 * logged in and logged out. menu presses the tab, builds the activity it starts and checks it was
 * asked for the menu through its invite extra. started pops the next started intent, and toastOf
 * clears earlier toasts so it returns only its own click's toast. State is read from the views and
 * from pm alike.
 */
package com.ixvonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ToggleButton;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The Setting menu (tab 2), and back on the menu. */
public class SettingMenuTest extends AppTest {

	private Activity menu(Activity withTabs) {
		click(withTabs, R.id.tab_2);
		Activity menu = host.next();
		assertEquals("setMain", menu.getIntent().getStringExtra("invite"));
		return menu;
	}

	private Intent started() {
		return shadowOf(host.app()).getNextStartedActivity();
	}

	private String toastOf(Activity a, int id) {
		// Reset so a click that raises no toast returns null instead of an earlier toast.
		ShadowToast.reset();
		click(a, id);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logged in: app, version and member id shown; auto-login, homepage, contact, account screens, logout. */
	@Test
	public void memberMenuShowsTheUserAndItsActionsWork() {
		storeLogin("mom@example.com", "mom1234");
		host.launch();
		Activity m = menu(host.next());
		assertEquals(m.getString(R.string.app_name), text(m, R.id.name));
		assertEquals("1.0", text(m, R.id.version));
		assertEquals("mom@example.com", text(m, R.id.user));
		assertEquals(View.VISIBLE, m.findViewById(R.id.logout_btn).getVisibility());
		assertNotEquals(View.VISIBLE, m.findViewById(R.id.login_btn).getVisibility());

		ToggleButton auto = m.findViewById(R.id.auto_login);
		// Starts from whatever the toggle holds; two clicks must flip the stored flag and then
		// restore it.
		boolean was = auto.isChecked();
		auto.performClick();
		assertEquals(!was, pm.getIsAutoLogin());
		auto.performClick();
		assertEquals(was, pm.getIsAutoLogin());

		click(m, R.id.web);
		Intent web = started();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://" + m.getString(R.string.homepage_url) + "/", web.getDataString());
		click(m, R.id.email_box);
		Intent mail = started();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + m.getString(R.string.email_address), mail.getDataString());
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The mail body carries a device line, the user and the app name with its version.
		assertTrue(body, body.contains("device : ") && body.contains("mom@example.com") && body.contains(m.getString(R.string.app_name) + " v1.0"));
		click(m, R.id.modify_information_btn);
		assertEquals(ModifyAccount.class.getName(), started().getComponent().getClassName());
		click(m, R.id.modify_changepw_btn);
		assertEquals(ChangePassword.class.getName(), started().getComponent().getClassName());

		click(m, R.id.logout_btn);
		assertNull(pm.getID());
		assertNull(pm.getPW());
		// The login type is left blank, not null, since isBlank is called on it.
		assertTrue(pm.getLoginType().isBlank());
		assertFalse(pm.getIsLogin());
		assertFalse(pm.getIsAutoLogin());
		assertEquals("", text(m, R.id.user));
		assertEquals(View.VISIBLE, m.findViewById(R.id.login_btn).getVisibility());
		assertNotEquals(View.VISIBLE, m.findViewById(R.id.logout_btn).getVisibility());
	}

	/** For an invited family member: the phone is the user shown. */
	@Test
	public void invitedUserIsShownByPhone() {
		// An invite login whose notice id is "3" reaches Ultra with no notice dialog, and its menu
		// shows the phone as the user.
		pm.setLoginType("invite");
		pm.setPhoneNumber("01099990000");
		pm.setNoticeId("3");
		host.launch();
		Activity m = menu(host.next());
		assertEquals("01099990000", text(m, R.id.user));
	}

	/** Logged out (back on the login page shows the menu): member-only actions toast err_login_to_use; login button; back finishes. */
	@Test
	public void loggedOutMenuRefusesMemberActions() {
		host.launch();
		Activity m = host.next();
		// Back on the login page turns it into the menu.
		m.onBackPressed();
		String refused = m.getString(R.string.err_login_to_use);
		assertEquals("", text(m, R.id.user));
		assertEquals(View.VISIBLE, m.findViewById(R.id.login_btn).getVisibility());
		assertNotEquals(View.VISIBLE, m.findViewById(R.id.logout_btn).getVisibility());
		// The refusal also leaves the toggle unchecked and the stored flag false.
		assertEquals(refused, toastOf(m, R.id.auto_login));
		assertFalse(((ToggleButton) m.findViewById(R.id.auto_login)).isChecked());
		assertFalse(pm.getIsAutoLogin());
		assertEquals(refused, toastOf(m, R.id.modify_information_btn));
		assertEquals(refused, toastOf(m, R.id.modify_changepw_btn));
		// None of the refused buttons started an activity.
		assertNull(started());

		click(m, R.id.login_btn);
		assertNotNull(m.findViewById(R.id.pw));
		// The first back returns from the login page to the menu; the second finishes the
		// activity.
		m.onBackPressed();
		m.onBackPressed();
		assertTrue(m.isFinishing());
	}

	/** Delete cache: after the confirm the app folder on the card is gone and a toast says so. */
	@Test
	public void deleteCacheRemovesTheAppFolder() throws Exception {
		host.launch();
		Activity m = host.next();
		m.onBackPressed();
		// The folder lies on external storage under the app's name; a small file in Photos gives
		// the delete something to remove.
		File folder = new File(Environment.getExternalStorageDirectory(), m.getString(R.string.app_name));
		File photo = new File(folder, "Photos/p.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		click(m, R.id.delete_btn);
		// Delete asks first, and the folder goes only after the confirm.
		assertEquals(m.getString(R.string.confirm_delete_cache), AppHost.dialogText());
		host.confirm();
		assertFalse(folder.exists());
		assertEquals(m.getString(R.string.message_cache_deleted), ShadowToast.getTextOfLatestToast());
	}
}
