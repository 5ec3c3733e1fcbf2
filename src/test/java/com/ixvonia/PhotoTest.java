/*
 * Exercises the photo list in Ultra, the PhotoPlayer viewer opened from a row, the share dialog,
 * and the ImageDownloader singleton that fills their image views into the Photos folder. photos
 * resets the downloader, logs in, launches and opens the list, waiting until rows exist; open
 * clicks a row and builds the viewer that click starts. The downloader and the server's request
 * log both outlive single calls, so tests compare request counts and saved files to tell a file
 * hit from a new download. touch and swipe feed raw motion events, because the viewer reacts to
 * touches rather than clicks.
 */
package com.ixvonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvonia.helper.FileManager;
import com.ixvonia.ultra.PhotoPlayer;
import com.ixvonia.widget.ultra.util.ImageDownloader;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo list, the photo viewer and sharing a photo. */
public class PhotoTest extends AppTest {

	/** Dated rows, thumbnails saved in Photos; "more" loads page 2 and the footer goes. */
	@Test
	public void photoListShowsRowsThumbnailsAndMorePages() {
		Activity ultra = photos();
		ListView list = ultra.findViewById(R.id.list);
		// The first row's texts are its photo's date and its time, in that order.
		assertEquals(List.of("2012 05 25", "13:24"), AppHost.texts(list.getChildAt(0)));
		shown((ImageView) list.getChildAt(0).findViewById(R.id.image));
		// The thumbnail is also saved as a file in the Photos folder, under the name cached gives
		// for it.
		assertTrue(new File(FileManager.getPhotosDir(ultra), cached("m1_photo12.jpg")).isFile());
		// 11 is ten rows from page 1 plus the more footer; page 2 adds two rows and the footer
		// goes, giving 12, the total the viewer also shows.
		assertEquals(11, list.getCount());
		// The footer at position 10 is taken from the adapter rather than from the list's
		// children, and its more button is clicked directly.
		list.getAdapter().getView(10, null, list).findViewById(R.id.more).performClick();
		// Page 2 has arrived once the footer is removed.
		host.runUntil(() -> list.getFooterViewsCount() == 0);
		assertEquals("2", server.lastParams("smart_photo_list_xml.asp").get("page"));
		assertEquals(12, list.getCount());
	}

	/** Rule (photo list paging): a page that failed is asked again, and its rows are added on the UI thread. */
	@Test
	public void photoListAsksAFailedPageAgain() throws Exception {
		Activity ultra = photos();
		moreAsksAFailedPageAgain(ultra, "smart_photo_list_xml.asp");
		// The same 12 as a normal load: the failed page was neither lost nor added twice.
		assertEquals(12, ((ListView) ultra.findViewById(R.id.list)).getCount());
	}

	/** Rule (ImageDownloader file cache): the same URL again, bitmaps purged, comes from the file without a request. */
	@Test
	public void secondDownloadOfAUrlReusesItsFile() {
		Activity ultra = photos();
		shown((ImageView) ((ListView) ultra.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.image));
		// GET lines for this file before the purge; the same count afterwards means the viewer
		// read the saved file.
		long before = gets("m1_photo12.jpg");
		// Drops the bitmaps held in memory, so only the saved file can serve the second load
		// without a request.
		ImageDownloader.getInstance().clearCache();
		shown(photo(open(ultra, 0)));
		assertEquals(before, gets("m1_photo12.jpg"));
	}

	/** Rule (ImageDownloader): a URL that is no URI loads nothing, not the image of the call before it. */
	@Test
	public void urlThatIsNoUriLoadsNothing() {
		ImageDownloader downloader = ImageDownloader.getInstance();
		downloader.clearCache();
		String dir = FileManager.getPhotosDir(host.app()).toString();
		ImageView first = new ImageView(host.app()), bad = new ImageView(host.app());
		downloader.download("http://localhost:18080/media/m1_photo01.jpg", first, dir);
		shown(first);
		// The space keeps this string from being a valid URI, and bad must not get the bitmap just
		// loaded for first.
		downloader.download("http://localhost:18080/media/m1 photo02.jpg", bad, dir);
		AsyncTask<?, ?, ?> task = ImageDownloader.getBitmapDrawableDownloaderTask(bad);
		// There is no drawable to wait for here, so the wait is on the task itself reaching
		// FINISHED.
		host.runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(bad.getDrawable() instanceof BitmapDrawable);
		// No file is written for that name either.
		assertFalse(new File(dir, cached("m1 photo02.jpg")).exists());
	}

	/** Rule (ImageDownloader file cache): a URL whose last segment is another image's file name loads its own image. */
	@Test
	public void sameFileNameInAnotherUrlLoadsItsOwnImage() {
		ImageDownloader downloader = ImageDownloader.getInstance();
		downloader.clearCache();
		String dir = FileManager.getPhotosDir(host.app()).toString();
		ImageView first = new ImageView(host.app()), second = new ImageView(host.app());
		downloader.download("http://localhost:18080/media/m4_photo01.jpg", first, dir);
		shown(first);
		// The last path segment repeats the first image's name; a request for m5_photo01.jpg
		// proves the file saved for the first URL was not reused.
		downloader.download("http://localhost:18080/media/m5_photo01.jpg?copy=/m4_photo01.jpg", second, dir);
		shown(second);
		assertNotNull(server.lastParams("/media/m5_photo01.jpg"));
	}

	/** Rule (ImageDownloader): a download that failed with the server down leaves its downloader able to load the next image. */
	@Test
	public void downloaderLoadsAgainAfterAFailedDownload() throws Exception {
		ImageDownloader downloader = ImageDownloader.getInstance();
		String dir = FileManager.getPhotosDir(host.app()).toString();
		ImageView failed = new ImageView(host.app()), next = new ImageView(host.app());
		// Stopped before the call, so this first download fails.
		server.stop();
		downloader.download("http://localhost:18080/media/m3_photo01.jpg", failed, dir);
		AsyncTask<?, ?, ?> task = ImageDownloader.getBitmapDrawableDownloaderTask(failed);
		// Waiting for the failed task to finish before the server returns makes the second
		// download start only after the failure.
		host.runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		serverUp();
		downloader.download("http://localhost:18080/media/m3_photo02.png", next, dir);
		shown(next);
	}

	/** The n/total count, buttons and swipes, the next page past the loaded photos, the end alert; back returns list, position and page. */
	@Test
	public void viewerStepsThroughThePhotosAndReturnsWhereItStopped() {
		Activity ultra = photos();
		Activity player = open(ultra, 2);
		assertEquals(PhotoPlayer.class, player.getClass());
		// Row 2 opens as 3/12: the count is one-based and its total is the server's 12, not the
		// ten photos loaded so far.
		assertEquals("3/12", text(player, R.id.this_position));
		assertEquals("2012 05 21 11:10", text(player, R.id.text_area));
		// The control buttons act on ACTION_UP alone, which is all touch sends.
		touch(player, R.id.pvc_ctrl_btnR);
		assertEquals("4/12", text(player, R.id.this_position));
		touch(player, R.id.pvc_ctrl_btnL);
		assertEquals("3/12", text(player, R.id.this_position));
		// A swipe from x 200 to 100 steps forward, and from 100 to 200 steps back.
		swipe(player, 200, 100);
		assertEquals("4/12", text(player, R.id.this_position));
		swipe(player, 100, 200);
		assertEquals("3/12", text(player, R.id.this_position));
		// Eight steps from 3 reach 11, past the ten loaded photos, so the viewer first fetches
		// page 2; the wait covers that request.
		for (int i = 0; i < 8; i++) touch(player, R.id.pvc_ctrl_btnR);
		host.runUntil(() -> "11/12".equals(text(player, R.id.this_position)));
		assertEquals("2", server.lastParams("smart_photo_list_xml.asp").get("page"));
		// One step reaches 12, and the next has no photo left and raises the alert, leaving 12/12.
		touch(player, R.id.pvc_ctrl_btnR);
		touch(player, R.id.pvc_ctrl_btnR);
		host.awaitDialog(player.getString(R.string.message_no_more_photo));
		host.confirm();
		assertEquals("12/12", text(player, R.id.this_position));

		player.onBackPressed();
		// The result carries lastposition "11", the zero-based index of photo 12, and lastpage
		// "2", so the list can hold the same pages.
		assertEquals("11", shadowOf(player).getResultIntent().getStringExtra("lastposition"));
		assertEquals("2", shadowOf(player).getResultIntent().getStringExtra("lastpage"));
		// Hands the viewer's result to Ultra, which then shows both pages and no footer.
		host.returnResult(player, ultra);
		ListView list = ultra.findViewById(R.id.list);
		assertEquals(12, list.getCount());
		assertEquals(0, list.getFooterViewsCount());
	}

	/** Rule: next past the loaded photos with the server down alerts network_err; once it is back, next loads that page. */
	@Test
	public void viewerAsksAFailedPageAgain() throws Exception {
		Activity player = open(photos(), 2);
		// Seven steps from 3 reach 10, the last loaded photo, so the next step needs page 2.
		for (int i = 0; i < 7; i++) touch(player, R.id.pvc_ctrl_btnR);
		assertEquals("10/12", text(player, R.id.this_position));
		server.stop();
		touch(player, R.id.pvc_ctrl_btnR);
		host.awaitDialog(player.getString(R.string.network_err));
		host.confirm();
		// After the server is back, the next press asks for page 2 again and moves on to 11.
		serverBack("mom@example.com", "mom1234");
		touch(player, R.id.pvc_ctrl_btnR);
		host.runUntil(() -> "11/12".equals(text(player, R.id.this_position)));
	}

	/** Previous at the first photo alerts message_no_more_photo, again after the alert was cancelled; done finishes the viewer. */
	@Test
	public void viewerStopsAtTheFirstPhotoAndDoneFinishes() {
		Activity player = open(photos(), 0);
		assertEquals("1/12", text(player, R.id.this_position));
		touch(player, R.id.pvc_ctrl_btnL);
		host.awaitDialog(player.getString(R.string.message_no_more_photo));
		// Cancelled, not confirmed: the alert must still appear on the next press after a cancel.
		AppHost.dialog().cancel();
		host.runUntil(() -> AppHost.dialog() == null);
		touch(player, R.id.pvc_ctrl_btnL);
		host.awaitDialog(player.getString(R.string.message_no_more_photo));
		host.confirm();
		assertEquals("1/12", text(player, R.id.this_position));
		touch(player, R.id.pvc_ctrl_btnDone);
		assertTrue(player.isFinishing());
	}

	/** A tap on the photo shows the control bar and the next tap hides it again. */
	@Test
	public void tapTogglesTheControlBar() {
		Activity player = open(photos(), 0);
		View bar = player.findViewById(R.id.pvc_ctrl_bar);
		// Hidden at first; a down and an up at the same x counts as a tap and toggles it.
		assertNotEquals(View.VISIBLE, bar.getVisibility());
		swipe(player, 100, 100);
		assertEquals(View.VISIBLE, bar.getVisibility());
		swipe(player, 100, 100);
		assertNotEquals(View.VISIBLE, bar.getVisibility());
	}

	/** The share dialog shows the photo, its date and place; no text toasts, a text posts; a purged bitmap fails the post, and the next dialog loads the photo again. */
	@Test
	public void shareDialogPostsThePhoto() {
		Activity player = open(photos(), 0);
		// The share dialog must show this very Bitmap instance, not a second decode of the photo.
		Bitmap photo = ((BitmapDrawable) shown(photo(player)).getDrawable()).getBitmap();
		Dialog share = share(player);
		assertSame(photo, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.fimgview)).getDrawable()).getBitmap());
		assertEquals("2012\n05\n25\n13:24Seoul Women's Clinic", ((TextView) share.findViewById(R.id.dialogtextview)).getText().toString());
		// Writing with empty text only toasts facebook_no_message, and the dialog stays open for
		// the real post.
		share.findViewById(R.id.dialogwrite).performClick();
		assertEquals(player.getString(R.string.facebook_no_message), ShadowToast.getTextOfLatestToast());
		post(share, "Our baby", player.getString(R.string.facebook_writing_success));

		share = share(player);
		// The bitmaps are purged after this dialog opened, and the post then fails with
		// facebook_writing_fail.
		ImageDownloader.getInstance().clearCache();
		post(share, "Again", player.getString(R.string.facebook_writing_fail));
		// A new dialog loads the photo again instead of staying empty.
		shown((ImageView) share(player).findViewById(R.id.fimgview));
	}

	private Activity photos() {
		// Both reset the downloader singleton, which outlives each test, so state from another
		// test cannot serve a load here.
		ImageDownloader.getInstance().clearCache();
		ImageDownloader.getInstance().resetHash();
		storeLogin("mom@example.com", "mom1234");
		host.launch();
		Activity ultra = host.next();
		// Waits for the photolist button, then for the list to have at least one row.
		host.runUntil(() -> ultra.findViewById(R.id.photolist) != null);
		click(ultra, R.id.photolist);
		host.runUntil(() -> ultra.findViewById(R.id.list) != null && ((ViewGroup) ultra.findViewById(R.id.list)).getChildCount() > 0);
		return ultra;
	}

	private Activity open(Activity ultra, int row) {
		ListView list = ultra.findViewById(R.id.list);
		// The row index serves as both position and id.
		list.performItemClick(list.getChildAt(row), row, row);
		return host.next();
	}

	private static ImageView photo(Activity player) {
		// The photo on show is the flipper's first child.
		return (ImageView) ((ViewGroup) player.findViewById(R.id.viewFlipper)).getChildAt(0);
	}

	private ImageView shown(ImageView image) {
		host.runUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		return image;
	}

	private static long gets(String file) {
		// Counts requests logged exactly as a GET of this file.
		return server.requests().stream().filter(("GET /media/" + file)::equals).count();
	}

	private static void touch(Activity player, int button) {
		// A single ACTION_UP at time 0 and point 0,0, enough for the buttons.
		player.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static void swipe(Activity player, float fromX, float toX) {
		View flipper = player.findViewById(R.id.viewFlipper);
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		// Down, then up ten ms later at the same y; only x differs, so the distance between them
		// decides forward, back or a tap.
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	private static Dialog share(Activity player) {
		click(player, R.id.write_facebook);
		// The latest dialog after the click is the share dialog.
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		return share;
	}

	private void post(Dialog share, String message, String toast) {
		((EditText) share.findViewById(R.id.dialogedittext)).setText(message);
		share.findViewById(R.id.dialogwrite).performClick();
		host.runUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// Both success and failure close the dialog.
		assertFalse(share.isShowing());
	}
}
