/*
 * Full-screen photo viewer activity. On each resume it reads the photo list and paging strings
 * from its launch intent and builds a PhotoView inside the layout. It forwards back presses and
 * activity results to that view. When the view reports it is finished, the activity returns the
 * list with the last position and page to its caller and closes without animation.
 */
package com.ixvonia.ultra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.ixvonia.R;
import com.ixvonia.widget.ultra.PhotoView;
import com.ixvonia.widget.ultra.util.PhotoViewFinishListner;

import java.util.ArrayList;

public class PhotoPlayer extends Activity implements PhotoViewFinishListner {

	private LinearLayout photoMain;
	private PhotoView widget;

	private String mPosition;
	private String mPage;
	private String mTotal;
	private String mTotalPage;
	private String mNum;
	private ArrayList<com.ixvonia.dto.Ultra> mPhotos;

	private ViewFlipper viewFlipper;
	private ProgressDialog dialog;

	/**
	 * The extra keys match those put by Ultra.goToPhotoPlay.
	 */
	private void handleIntent() {
		Intent intent = getIntent();
		mPhotos = intent.getParcelableArrayListExtra("array");
		mPosition = intent.getExtras().getString("position");
		mPage = intent.getExtras().getString("page");
		mTotal = intent.getExtras().getString("total");
		mTotalPage = intent.getExtras().getString("totalpage");
		mNum = intent.getExtras().getString("num");
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_layout);

	}

	@Override
	protected void onResume() {
		super.onResume();

		handleIntent();

		photoMain = (LinearLayout) findViewById(R.id.full_add);
		// A new PhotoView is built on every resume, not only once in onCreate.
		widget = new PhotoView(this, mPhotos, mPosition, mPage, mTotal,
				mTotalPage, mNum, photoMain);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		widget.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		widget.onBackPressed();
	}

	@Override
	public void PhotoViewFinish(ArrayList<com.ixvonia.dto.Ultra> aPhotoList, String aPosition,
			String aPage) {
		Intent i = new Intent();
		i.putExtra("array", aPhotoList);
		i.putExtra("lastposition", aPosition);
		i.putExtra("lastpage", aPage);
		// Result code 1 is the value Ultra.onActivityResult checks before reading these extras.
		setResult(1, i);
		finish();
		overridePendingTransition(0, 0);
	}
}
