/*
 * Tests the streaming player that opens from the wmv list, using the shared test host and fake
 * server from AppTest. Each test opens the list, clicks the first row, and waits until the player
 * either has a movie URL on its surface view or is finishing. It then checks state through
 * reflection or Robolectric shadows. The player's callbacks are static methods on
 * UltraMovieViewStreaming, so tests call them directly to simulate duration, progress, seek
 * completion and end. Each reopen rereads the size and the local file, so the download test
 * depends on the order back, return result, reopen.
 */
package com.ixvonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.sun.net.httpserver.HttpServer;
import com.zentaria.hellobaby.media.streaming.UltraMovieViewStreaming;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The streaming player (UltraMovieViewStreaming) that the stored wmv policy 1 opens. */
public class StreamingTest extends AppTest {

	/** Reads the size, downloads into zentaria while the URL plays, then plays only a complete copy. */
	@Test
	public void downloadsTheVideoAndReusesOnlyACompleteCopy() throws Exception {
		Activity ultra = wmvList();
		// The list request asks for page 1 first, and the player can only be reached through a row
		// of that list.
		assertEquals("1", server.lastParams("smart_wmv_list_xml.asp").get("page"));
		Activity player = open(ultra);
		assertEquals(UltraMovieViewStreaming.class, player.getClass());
		String url = "http://localhost:18080/media/m5_wmv02.wmv";
		assertEquals(url, movieUrl(player));
		// mStarted being true shows playback began on the URL while the copy is still downloading.
		assertTrue(ReflectionHelpers.<Boolean>getField(player, "mStarted"));
		File copy = new File(Environment.getExternalStorageDirectory(), "zentaria/Gwangju_WMV_Clinic_2012-08-22-10-40-.wmv");
		// 2048 bytes is the full size the fake server gives this video, so the wait ends only when
		// the copy is complete.
		host.runUntil(() -> copy.length() == 2048);

		player.onBackPressed();
		// returnResult hands the finished player's result back to the list, so the next row click
		// builds a fresh player.
		host.returnResult(player, ultra);
		// With a complete copy on disk, the second player is given the local file path instead of
		// the URL.
		assertEquals(copy.toString(), movieUrl(player = open(ultra)));

		try (RandomAccessFile cut = new RandomAccessFile(copy, "rw")) {
			// At 100 bytes the copy is shorter than the server's size, so the next open must
			// stream the URL again and download the copy back up to 2048.
			cut.setLength(100);
		}
		player.onBackPressed();
		host.returnResult(player, ultra);
		assertEquals(url, movieUrl(open(ultra)));
		host.runUntil(() -> copy.length() == 2048);
	}

	/** Play/pause and its icon, the player's callbacks (duration, progress, end), and seeks that hold progress until seeking ends. */
	@Test
	public void controlsFollowThePlayerCallbacks() {
		Activity player = open(wmvList());
		ImageView play = player.findViewById(R.id.MoviePlayBtn);
		SeekBar bar = player.findViewById(R.id.movieProgressBar);
		assertEquals(R.drawable.ultra_movie_play, icon(play));
		// 3725.4 seconds becomes a bar max of 3725 and is shown as 01:02:05 (1 h, 2 min, 5 s). A
		// known duration also switches the icon to pause.
		UltraMovieViewStreaming.setMovieDuration(3725.4);
		host.runUntil(() -> "01:02:05".equals(text(player, R.id.totalPlayTimeText)));
		assertEquals(3725, bar.getMax());
		assertEquals(R.drawable.ultra_movie_pause, icon(play));
		progress(player, 65, "00:01:05");
		assertEquals(65, bar.getProgress());
		click(player, R.id.MoviePlayBtn);
		assertEquals(R.drawable.ultra_movie_play, icon(play));
		click(player, R.id.MoviePlayBtn);
		assertEquals(R.drawable.ultra_movie_pause, icon(play));

		// After each seek the test reports a new position, and the shown time must stay put until
		// seekingEnd arrives.
		click(player, R.id.MovieNextBtn);
		heldUntilSeekingEnds(player, 70);
		click(player, R.id.MoviePrevBtn);
		heldUntilSeekingEnds(player, 66);
		// The shadow exposes the bar's listener, so a drag can be simulated as start, change to
		// 1200, then stop.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		drag.onProgressChanged(bar, 1200, true);
		drag.onStopTrackingTouch(bar);
		heldUntilSeekingEnds(player, 1201);

		// movieEnd turns the icon back to play. The change is waited for rather than asserted at
		// once.
		UltraMovieViewStreaming.movieEnd();
		host.runUntil(() -> icon(play) == R.drawable.ultra_movie_play);
	}

	/** When the video's size can't be read, a network toast and the player finishes. */
	@Test
	public void noSizeToastsAndFinishes() throws Exception {
		Activity ultra = wmvList();
		// Stopping the server before the row is clicked makes the size request fail, so the player
		// toasts the network error and finishes without playing.
		server.stop();
		Activity player = open(ultra);
		assertEquals("네트워크 오류입니다. 잠시후 재시도해주세요.", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	/** Rule: a reply without Content-Length (chunked) gives no size: the network toast, and the player finishes. */
	@Test
	public void chunkedReplyGivesNoSize() throws Exception {
		// Port 0 lets the OS choose a free port.
		HttpServer chunked = HttpServer.create(new InetSocketAddress(0), 0);
		chunked.createContext("/", exchange -> {
			// A response length of 0 makes the JDK server use chunked encoding, so no
			// Content-Length header is sent even though 2048 bytes follow.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[2048]);
			exchange.close();
		});
		chunked.start();
		try {
			// The intent carries the url, date and title extras directly, bypassing the list,
			// because the URL points at this local server.
			Intent intent = new Intent(host.app(), UltraMovieViewStreaming.class)
					.putExtra("url", "http://localhost:" + chunked.getAddress().getPort() + "/v.wmv").putExtra("date", "2012 08 22").putExtra("title", "Clinic");
			Activity player = host.build(intent);
			// The size is read off the UI thread, so the test waits for finishing instead of
			// asserting at once.
			host.runUntil(player::isFinishing);
			assertEquals("네트워크 오류입니다. 잠시후 재시도해주세요.", ShadowToast.getTextOfLatestToast());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			chunked.stop(0);
		}
	}

	private Activity wmvList() {
		return videoList("wmv@example.com", "wmv1234");
	}

	/** Opens the first video; the player reads its size off the UI thread, then plays or finishes. */
	private Activity open(Activity ultra) {
		ListView list = ultra.findViewById(R.id.list);
		// Clicks position 0, the first row, which the fake server's list reply supplies.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity player = host.next();
		// The helper waits for either outcome, so it serves both the playing and the failing
		// tests.
		host.runUntil(() -> movieUrl(player) != null || player.isFinishing());
		return player;
	}

	private static String movieUrl(Activity player) {
		// mMovieUrl holds whatever the player was told to play, either the URL or the copy's path.
		// It stays null until the size has been read.
		return ReflectionHelpers.getField(player.findViewById(R.id.sdlsurface), "mMovieUrl");
	}

	private static int icon(ImageView view) {
		// Icons are compared by the resource id that Robolectric records when a drawable is
		// created from a resource.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private void progress(Activity player, double seconds, String shown) {
		UltraMovieViewStreaming.setMovieProgress(seconds);
		host.runUntil(() -> shown.equals(text(player, R.id.currentPlayTimeText)));
	}

	private void heldUntilSeekingEnds(Activity player, int seconds) {
		String before = text(player, R.id.currentPlayTimeText);
		UltraMovieViewStreaming.setMovieProgress(seconds);
		// A condition that is always true just runs the work already posted, so the check below
		// sees any update the progress caused.
		host.runUntil(() -> true);
		assertEquals(before, text(player, R.id.currentPlayTimeText));
		UltraMovieViewStreaming.seekingEnd();
		host.runUntil(() -> true);
		// The expected text is built from the seconds, e.g. 1201 gives 20 min 1 s, shown as
		// 00:20:01. The hours are fixed at 00, so only positions under an hour fit this helper.
		progress(player, seconds, String.format("00:%02d:%02d", seconds / 60, seconds % 60));
	}
}
