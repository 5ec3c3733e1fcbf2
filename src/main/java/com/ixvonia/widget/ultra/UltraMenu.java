/*
 * Builds the menu screen for one member, named by the name and number given to the constructor,
 * with two buttons that load that member's photo list or video list. Each button requires mounted
 * external storage and a stored barcode registration other than "N", then starts a background
 * fetch through HttpManager under a progress dialog. The fetch thread turns its result into a
 * message code, and the handler on the looper thread dismisses the dialog and either opens the
 * list through setPhotoListView or setVideoListView or shows a one-button error dialog. The dialog
 * field doubles as a busy flag, so only one fetch runs at a time.
 */
package com.ixvonia.widget.ultra;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvonia.R;
import com.ixvonia.dto.PhotoList;
import com.ixvonia.dto.VideoList;
import com.ixvonia.helper.AppData;
import com.ixvonia.helper.FontManager;
import com.ixvonia.helper.HttpManager;
import com.ixvonia.helper.PreferencesManager;
import com.ixvonia.view.DialogGroup;

public class UltraMenu extends UltraCommon {
	private Context mContext;
	/**
	 * Non-null exactly while a fetch runs; both show methods skip their work when it is set, and
	 * the handler clears it.
	 */
	private ProgressDialog dialog;

	private View widget;
	private TextView mTitle_bar;
	private String mName = "";
	/**
	 * Member number sent with each photo and video request and passed on to the list views.
	 */
	public String mMNum = "";

	/**
	 * Written by the fetch threads and read by the handler when it builds the list views.
	 */
	private PhotoList mPhotoList;
	private VideoList mVideoList;
	private PreferencesManager pm;

	public UltraMenu(Context aContext, String aMemberName, String aMNum) {
		pm = new PreferencesManager(aContext);
		mContext = aContext;
		mName = aMemberName;
		mMNum = aMNum;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		widget = inflater.inflate(R.layout.ultra_menu, null);

		// findViewById returns null when the layout lacks a view, which is why both areas are
		// null-checked below.
		View cd_area = widget.findViewById(R.id.cd_area);
		View alert_area = widget.findViewById(R.id.alert_area);

		mTitle_bar = (TextView) widget.findViewById(R.id.title_bar);
		mTitle_bar.setText(mContext.getResources().getString(
				R.string.ultra_ultrasound));

		FontManager.setFontTextView(mContext,
				(TextView) widget.findViewById(R.id.title_bar),
				"1");

		FontManager.setFontTextView(mContext,
				(TextView) widget.findViewById(R.id.ultra_title1),
				"2");
		FontManager.setFontTextView(mContext,
				(TextView) widget.findViewById(R.id.ultra_title2),
				"2");

		LinearLayout lPhotoListBtn = (LinearLayout) widget
				.findViewById(R.id.photolist);
		lPhotoListBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String state = Environment.getExternalStorageState();
				// Storage is checked first, so without mounted storage the barcode alert never
				// appears; then only a barcode_reg of exactly "N" blocks the list, while null or
				// any other value lets it load.
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					if (pm.getBarcode_reg() == null
							|| !pm.getBarcode_reg().equals("N")) {
						showPhotoList();
					} else {
						showAlertBarcode();
					}
				} else {
					notSdcardMount();
				}
			}
		});

		LinearLayout lVideoListBtn = (LinearLayout) widget
				.findViewById(R.id.videolist);
		lVideoListBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					if (pm.getBarcode_reg() == null
							|| !pm.getBarcode_reg().equals("N")) {
						showMovieList();
					} else {
						showAlertBarcode();
					}
				} else {
					notSdcardMount();
				}
			}
		});

		if (cd_area != null) {
			// The cd area shows only when cdtype is exactly "Y"; null or any other value hides it.
			if (pm.getCdtype() != null && pm.getCdtype().equals("Y")) {
				cd_area.setVisibility(View.VISIBLE);
			} else {
				cd_area.setVisibility(View.GONE);
			}
		}
		if (alert_area != null) {
			// The alert area is visible only when AppData.isSamsung is true.
			if (AppData.isSamsung) {
				alert_area.setVisibility(View.VISIBLE);
			} else {
				alert_area.setVisibility(View.GONE);
			}
		}
	}

	public View getWidget() {
		return widget;
	}

	private void showPhotoList() {
		// A second tap during a fetch finds the dialog set and does nothing; because both lists
		// share the field, a running photo fetch also blocks a video fetch.
		if (dialog == null) {
			dialog = ProgressDialog.show(mContext, "", "loading...", true);

			new Thread() {
				public void run() {
					mPhotoList = new HttpManager(mContext).photoList(mMNum, 1);
					// Codes: 1 for a non-empty list, 10 for an empty one, 3 when the ultras list
					// is null, 5 when the whole result is null.
					if (mPhotoList != null) {
						if (mPhotoList.getUltras() != null) {
							if (mPhotoList.getUltras().size() > 0) {
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(10);
							}
						} else {
							handler.sendEmptyMessage(3);
						}
					} else {
						handler.sendEmptyMessage(5);
					}
				}
			}.start();
		}
	}

	private void showMovieList() {
		if (dialog == null) {
			dialog = ProgressDialog.show(mContext, "", "loading...", true);

			new Thread() {
				public void run() {
					mVideoList = new HttpManager(mContext).videoList(mMNum, 1);
					if (mVideoList != null) {
						if (mVideoList.getUltras() != null) {
							if (mVideoList.getUltras().size() > 0) {
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(10);
							}
						} else {
							// With no ultras, diffcount decides: null or "0" sends 2, any other
							// number sends -1; for example diffcount "3" gives -1, which the
							// handler's default branch reports as conversion in progress.
							if (mVideoList.getDiffcount() != null) {
								if (Integer.parseInt(mVideoList.getDiffcount()) == 0) {
									handler.sendEmptyMessage(2);
								} else {
									handler.sendEmptyMessage(-1);
								}
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					} else {
						handler.sendEmptyMessage(5);
					}
				}
			}.start();
		}
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Clearing the field lets the next button tap start a new fetch.
			dialog.dismiss();
			dialog = null;

			switch (msg.what) {
			case 0:
				setVideoListView(mContext, mName, mMNum, mVideoList);
				break;
			case 1:
				setPhotoListView(mContext, mName, mMNum, mPhotoList);
				break;
			case 2:
				DialogGroup.oneBtnDialog(mContext, mContext
						.getString(R.string.err_no_ultra_movie));
				break;
			case 3:
				DialogGroup.oneBtnDialog(mContext, mContext
						.getString(R.string.err_no_ultra_picture));
				break;
			case 5:
				DialogGroup.oneBtnDialog(mContext, mContext
						.getString(R.string.network_err));
				break;

			// Reached by codes 10 and -1, so an empty photo or video list and a video result with
			// a nonzero diffcount all show err_convert_in_progress.
			default:
				DialogGroup
						.oneBtnDialog(mContext, mContext
								.getString(R.string.err_convert_in_progress));
				break;
			}
		}
	};

	/**
	 * Notice with one confirm button that only closes it; shown when barcode_reg is "N".
	 */
	private void showAlertBarcode() {
		new AlertDialog.Builder(mContext)
				.setTitle(
						mContext.getResources().getString(R.string.notice))
				.setMessage(
						mContext.getResources().getString(
								R.string.err_unregistered_barcode))
				.setPositiveButton(
						mContext.getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Warning in the same one-button form, shown when external storage is not mounted.
	 */
	private void notSdcardMount() {
		new AlertDialog.Builder(mContext)
				.setTitle(
						mContext.getResources().getString(R.string.warning))
				.setMessage(
						mContext.getResources().getString(
								R.string.err_no_sdcard))
				.setPositiveButton(
						mContext.getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}
}
