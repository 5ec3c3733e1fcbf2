/*
 * Checks which of the two bottom tabs is checked on the login, join, Ultra and menu screens,
 * stepping through started activities with the shared host. The result depends on the screen and
 * on whether a login was stored before launch.
 */
package com.ixvonia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.RadioButton;

import com.ixvonia.ultra.Ultra;

import org.junit.Test;

/** The two tabs that TabRegister wires on every screen with base_layout. */
public class TabTest extends AppTest {

	/** Logged out, tab 1 asks to log in and its confirm brings Setting back; web screens check no tab. */
	@Test
	public void loggedOutTab1AsksToLogIn() {
		host.launch();
		Activity login = host.next();
		// Without a stored login, launch lands on the login screen, where tab 2 is checked.
		assertTabs(login, false, true);
		click(login, R.id.join_button);
		Activity join = host.next();
		// The join web screen checks neither tab.
		assertTabs(join, false, false);
		click(join, R.id.tab_1);
		assertEquals(join.getString(R.string.err_login_to_use), AppHost.dialogText());
		host.confirm();
		// Confirming the dialog brings back the same login activity instance, not a new one.
		assertSame(login, host.next());
	}

	/** Logged in, Ultra checks tab 1, tab 2 opens the menu and tab 1 there brings Ultra back with only tab 1 checked. */
	@Test
	public void loggedInTab1OpensUltra() {
		storeLogin("mom@example.com", "mom1234");
		host.launch();
		Activity ultra = host.next();
		assertTabs(ultra, true, false);
		click(ultra, R.id.tab_2);
		Activity menu = host.next();
		assertNotNull(menu.findViewById(R.id.logout_btn));
		assertTabs(menu, false, true);
		click(menu, R.id.tab_1);
		assertNull(AppHost.dialog());
		// Tab 1 on the menu returns to the existing Ultra instance without a dialog.
		assertSame(ultra, host.next());
		assertTabs(ultra, true, false);
	}

	private static void assertTabs(Activity a, boolean tab1, boolean tab2) {
		assertEquals(tab1, ((RadioButton) a.findViewById(R.id.tab_1)).isChecked());
		assertEquals(tab2, ((RadioButton) a.findViewById(R.id.tab_2)).isChecked());
	}
}
