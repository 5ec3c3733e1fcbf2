/*
 * Tests the member menu's photo and video buttons: what they load, the guards that stop them
 * before any request, and the alerts for empty lists and a down server. menu() stores a login,
 * launches, and waits for the photolist button, which appears once the menu is shown. alerts()
 * clicks a button, waits for the given dialog text and confirms it. That leaves no dialog open for
 * the next click.
 */
package com.ixvonia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Environment;
import android.view.View;


import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** A member's menu (UltraMenu) in Ultra. */
public class UltraMenuTest extends AppTest {

	/** The photo and video buttons open the member's lists; back returns to the menu. */
	@Test
	public void buttonsOpenThePhotoAndVideoLists() {
		Activity ultra = menu("mom@example.com", "mom1234");
		click(ultra, R.id.photolist);
		host.runUntil(() -> ultra.findViewById(R.id.list) != null);
		assertEquals(ultra.getString(R.string.ultra_my_images), text(ultra, R.id.title_bar));
		// The photo list starts at page 1. The video list is then asked for mnum 0, the member's
		// own.
		assertEquals("1", server.lastParams("smart_photo_list_xml.asp").get("page"));
		ultra.onBackPressed();
		click(ultra, R.id.videolist);
		host.runUntil(() -> ultra.findViewById(R.id.list) != null);
		assertEquals(ultra.getString(R.string.ultra_my_videos), text(ultra, R.id.title_bar));
		assertEquals("0", server.lastParams("smart_video_list_xml.asp").get("mnum"));
	}

	/** Without a card both buttons alert err_no_sdcard and ask the server nothing. */
	@Test
	public void noCardAlertsInsteadOfLoading() {
		Activity ultra = menu("mom@example.com", "mom1234");
		// The card is removed only after the menu is shown, so just the button handlers see it
		// missing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		alerts(ultra, R.id.photolist, R.string.err_no_sdcard);
		alerts(ultra, R.id.videolist, R.string.err_no_sdcard);
		// The pattern matches any request containing photo_list or video_list, showing the guards
		// act before anything is loaded.
		assertFalse(server.requests().stream().anyMatch(r -> r.matches(".*(photo|video)_list.*")));
	}

	/** Stored barcode_reg N alerts err_unregistered_barcode; the cd area shows only for cdtype Y. */
	@Test
	public void storedMemberFlagsShapeTheMenu() {
		Activity ultra = menu("card@example.com", "card1234");
		// This account's stored flags hide cd_area and mark its barcode unregistered.
		assertEquals(View.GONE, ultra.findViewById(R.id.cd_area).getVisibility());
		alerts(ultra, R.id.photolist, R.string.err_unregistered_barcode);
		alerts(ultra, R.id.videolist, R.string.err_unregistered_barcode);
		assertFalse(server.requests().stream().anyMatch(r -> r.matches(".*(photo|video)_list.*")));

		ultra = menu("coupler@example.com", "coupler1234");
		assertEquals(View.VISIBLE, ultra.findViewById(R.id.cd_area).getVisibility());
	}

	/** Empty lists alert err_no_ultra_picture, err_no_ultra_movie, or err_convert_in_progress while all convert. */
	@Test
	public void emptyListsAlertWhatIsMissing() {
		storeLogin("empty@example.com", "empty1234");
		host.launch();
		Activity ultra = host.next();
		// This member has invites, so the own menu is reached through menu01 once that button is
		// visible.
		host.runUntil(() -> ultra.findViewById(R.id.menu01).getVisibility() == View.VISIBLE);
		click(ultra, R.id.menu01);
		alerts(ultra, R.id.photolist, R.string.err_no_ultra_picture);
		alerts(ultra, R.id.videolist, R.string.err_no_ultra_movie);
		// Every video of this account is still converting, so its video list alerts instead of
		// listing.
		alerts(menu("wait@example.com", "wait1234"), R.id.videolist, R.string.err_convert_in_progress);
	}

	/** With the server down both buttons alert network_err. */
	@Test
	public void noServerAlertsNetworkError() throws Exception {
		Activity ultra = menu("mom@example.com", "mom1234");
		// The server stops after the menu is shown, so only the list requests fail.
		server.stop();
		alerts(ultra, R.id.photolist, R.string.network_err);
		alerts(ultra, R.id.videolist, R.string.network_err);
	}

	private Activity menu(String id, String pw) {
		storeLogin(id, pw);
		host.launch();
		Activity ultra = host.next();
		host.runUntil(() -> ultra.findViewById(R.id.photolist) != null);
		return ultra;
	}

	private void alerts(Activity ultra, int button, int message) {
		click(ultra, button);
		host.awaitDialog(ultra.getString(message));
		host.confirm();
	}
}
