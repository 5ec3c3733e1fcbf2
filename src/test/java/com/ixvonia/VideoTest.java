/*
 * Tests the video list and VidioPlayer against the fake server. Before each list, videos() clears
 * the ImageDownloader's cache and hash so thumbnails are fetched again and the files in Temps come
 * from this test. Rows open VidioPlayer with url, title and date extras. The player streams the
 * URL while saving a copy in Videos, then plays that copy on later opens. The diffcount and the
 * time it changed are kept in the stored preferences and decide when the conversion notice shows.
 */
package com.ixvonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.ixvonia.helper.FileManager;
import com.ixvonia.ultra.VidioPlayer;
import com.ixvonia.widget.ultra.util.ImageDownloader;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

/** The video list and the video player. */
public class VideoTest extends AppTest {

	/** The conversion notice, dated rows with thumbnails in Temps, a row opening VidioPlayer, and "more" paging. */
	@Test
	public void videoListShowsRowsThumbnailsAndMorePages() {
		Activity ultra = videos();
		// The list reply stores diffcount 1, and with it the time of that change.
		assertEquals(1, pm.getDiffCount());
		ListView list = ultra.findViewById(R.id.list);
		assertEquals(List.of("2012 05 24", "14:01"), AppHost.texts(list.getChildAt(0)));
		host.runUntil(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		assertTrue(new File(FileManager.getTempDir(ultra), cached("m1_video11.jpg")).isFile());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent play = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(VidioPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals("http://localhost:18080/media/m1_video11.mp4", play.getStringExtra("url"));
		assertEquals("Gangnam Mother Hospital", play.getStringExtra("title"));
		// The date extra puts year, month, day and time on separate lines.
		assertEquals("2012\n05\n24\n14:01", play.getStringExtra("date"));

		// 11 rows means ten items plus the more row.
		assertEquals(11, list.getCount());
		// The more row is built through the adapter at position 10 because it need not be among
		// the laid-out children.
		list.getAdapter().getView(10, null, list).findViewById(R.id.more).performClick();
		// Once page 2 arrives the footer is removed, and the count stays 11.
		host.runUntil(() -> list.getFooterViewsCount() == 0);
		assertEquals("2", server.lastParams("smart_video_list_xml.asp").get("page"));
		assertEquals(11, list.getCount());
	}

	/** Rule (video list paging): a page that failed is asked again, and its items are added on the UI thread. */
	@Test
	public void videoListAsksAFailedPageAgain() throws Exception {
		Activity ultra = videos();
		moreAsksAFailedPageAgain(ultra, "smart_video_list_xml.asp");
		assertEquals(11, ((ListView) ultra.findViewById(R.id.list)).getCount());
	}

	/** Rule (conversion notice): shown for a new diffcount and again within 10 minutes of that change, not later. */
	@Test
	public void conversionNoticeShowsForTenMinutesAfterAChange() {
		Activity ultra = videos();
		// A change time above zero shows the first list stored when diffcount changed.
		long changed = pm.getDiffCountDate();
		assertTrue(changed > 0);
		reopen(ultra);
		host.awaitDialog(ultra.getString(R.string.err_convert_in_progress));
		host.confirm();
		// A repeat within ten minutes shows the notice but keeps the original change time.
		assertEquals(changed, pm.getDiffCountDate());

		// Moving the change time back 11 minutes puts it outside the ten-minute window, so
		// reopening shows nothing.
		pm.setDiffCountDate(changed - 11 * 60 * 1000);
		reopen(ultra);
		assertNull(AppHost.dialog());

		// A stored count of 2 differs from the server's 1, so it counts as a change: the notice
		// shows, the count returns to 1 and the change time is renewed.
		pm.setDiffCount(2);
		reopen(ultra);
		host.awaitDialog(ultra.getString(R.string.err_convert_in_progress));
		assertEquals(1, pm.getDiffCount());
		assertTrue(pm.getDiffCountDate() >= changed);
	}

	/** VidioPlayer plays the URL and saves a copy named from place and date in Videos; that copy plays next time; done finishes. */
	@Test
	public void playerSavesACopyAndPlaysItNextTime() {
		Activity ultra = videos();
		Activity player = play(ultra);
		String url = player.getIntent().getStringExtra("url");
		assertEquals(url, uri(player));
		assertEquals(ShadowVideoView.START, shadowOf((VideoView) player.findViewById(R.id.video_player)).getCurrentVideoState());
		File videos = FileManager.getVideosDir(player);
		// The copy is named title, underscore, then the date extra with its line breaks, plus
		// .mp4.
		File copy = new File(videos, player.getIntent().getStringExtra("title") + "_" + player.getIntent().getStringExtra("date") + ".mp4");
		host.runUntil(copy::isFile);
		assertEquals(2048, copy.length());
		// Videos must hold only the finished copy and no partial file.
		assertArrayEquals(new String[] {copy.getName()}, videos.list());
		click(player, R.id.vvc_ctrl_btn_done);
		assertTrue(player.isFinishing());

		host.returnResult(player, ultra);
		// The next player is given the local path instead of the URL.
		assertEquals(copy.toString(), uri(play(ultra)));
	}

	/** Stopping the player before the copy is complete ends it and leaves no file. */
	@Test
	public void stoppingThePlayerEndsTheCopy() {
		Activity ultra = videos();
		host.runUntil(() -> ((ImageView) ((ListView) ultra.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		Activity player;
		// The player is opened, stopped and returned while this thread holds the server object's
		// lock.
		synchronized (server) {
			player = play(ultra);
			click(player, R.id.vvc_ctrl_btn_done);
			host.returnResult(player, ultra);
		}
		File videos = FileManager.getVideosDir(player);
		// The wait ends when the media request has been seen and Videos is empty, or as soon as
		// any .mp4 appears, in which case the next assertion fails.
		host.runUntil(() -> server.requests().contains("GET /media/m1_video11.mp4") && videos.list().length == 0
				|| List.of(videos.list()).stream().anyMatch(f -> f.endsWith(".mp4")));
		assertArrayEquals(new String[0], videos.list());
	}

	/** A web page's video link (title none) streams the URL without saving or downloading. */
	@Test
	public void webVideoLinkStreamsWithoutSaving() {
		host.launch();
		click(host.next(), R.id.join_button);
		WebView page = host.next().findViewById(R.id.webview);
		String url = "http://localhost:18080/media/m1_video01.mp4";
		// Calling the WebViewClient directly simulates the page following a link to an mp4.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
		Activity player = host.next();
		assertEquals("none", player.getIntent().getStringExtra("title"));
		assertEquals(url, uri(player));
		assertArrayEquals(new String[0], FileManager.getVideosDir(player).list());
		// The server never saw a request for the file, so the player did not fetch a copy.
		assertFalse(server.requests().contains("GET /media/m1_video01.mp4"));
	}

	private Activity videos() {
		ImageDownloader.getInstance().clearCache();
		ImageDownloader.getInstance().resetHash();
		return videoList("mom@example.com", "mom1234");
	}

	private void reopen(Activity ultra) {
		ultra.onBackPressed();
		click(ultra, R.id.videolist);
		host.runUntil(() -> ultra.findViewById(R.id.list) != null);
	}

	private Activity play(Activity ultra) {
		ListView list = ultra.findViewById(R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		return host.next();
	}

	private static String uri(Activity player) {
		// The shadow records the URI the VideoView was given: a URL or a file path.
		return shadowOf((VideoView) player.findViewById(R.id.video_player)).getVideoURIString();
	}
}
