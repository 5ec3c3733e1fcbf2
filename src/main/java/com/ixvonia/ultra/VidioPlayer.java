/*
 * Passes the intent extras and the full_add layout to a VidioView that does the playing, and
 * forwards back presses and onStop to it.
 */
package com.ixvonia.ultra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.ixvonia.R;
import com.ixvonia.widget.ultra.VidioView;

/**
 * Plays one mp4 video from the extras url, date and title. Title "none" streams without saving a
 * copy.
 */
public class VidioPlayer extends Activity {

	private VidioView widget;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_layout);

		Intent intent = getIntent();
		// A missing extra arrives as null rather than failing here.
		widget = new VidioView(this, intent.getStringExtra("url"), intent.getStringExtra("date"),
				intent.getStringExtra("title"), (LinearLayout) findViewById(R.id.full_add));
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so leaving the screen is up to the widget.
		widget.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// widget is set in onCreate, which always runs before onStop.
		widget.onStop();
	}
}
