/*
 * Builds the starting screen of the ultra widget and decides where the user goes first. The
 * constructor inflates ultra_main, shows a blocking progress dialog and fetches the member list on
 * a background thread through HttpManager. When the fetch ends, the thread posts an empty message
 * and the handler, on the looper thread, dismisses the dialog and picks one outcome: finish the
 * activity with an error, open a menu directly through setMenuView, or fill the invite list
 * through InviteListAdapter and call setMainWidget. The adapter and every click listener read the
 * mMemberList field the thread wrote, and they are only attached inside the handler, after that
 * write.
 */
package com.ixvonia.widget.ultra;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvonia.R;
import com.ixvonia.dto.Invite;
import com.ixvonia.dto.MemberList;
import com.ixvonia.helper.FontManager;
import com.ixvonia.helper.HttpManager;
import com.ixvonia.helper.PreferencesManager;
import com.ixvonia.view.DialogGroup;
import com.ixvonia.widget.ultra.util.ActivityControllListner;

public class UltraMain extends UltraCommon {
	private Context mContext;

	private ProgressDialog dialog;
	/**
	 * Set to true by the handler whenever it opens a menu directly instead of showing the invite
	 * list.
	 */
	public boolean isMenuFirst = false;

	private LinearLayout mMyBtn;
	private ListView mInviteList;
	private TextView title1;
	private TextView title2;

	/**
	 * Written by the fetch thread and read by the handler and the adapter; a null value is
	 * reported by the handler as a network error.
	 */
	private MemberList mMemberList;

	private InviteListAdapter mInviteListAdapter;

	private PreferencesManager pm;

	public PhotoListView mPhotoListView;
	public UltraMenu mUltaraMenu;
	public ActivityControllListner mActivityControllListner;
	private View widget;

	public UltraMain(Context aContext, LinearLayout aMainView) {
		mContext = aContext;
		MAINVIEW = aMainView;
		pm = new PreferencesManager(aContext);
		// The context must implement ActivityControllListner, or this cast throws
		// ClassCastException.
		mActivityControllListner = (ActivityControllListner) aContext;

		main = this;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's layout_ attributes are not resolved here; the
		// caller gets the view through getWidget.
		widget = inflater.inflate(R.layout.ultra_main, null);

		((TextView) widget.findViewById(R.id.myname)).setText(String.format(
				mContext.getResources().getString(R.string.user_name),
				pm.getName()));

		// Shown before the thread starts and dismissed only by the handler, so it covers the whole
		// fetch.
		this.dialog = ProgressDialog.show(mContext, "",
				mContext.getString(R.string.wait), true);

		FontManager.setFontTextView(mContext,
				(TextView) widget.findViewById(R.id.title_bar),
				"1");

		// The handler field is already set at this point because field initializers run before the
		// constructor body, so the thread never posts to a null handler.
		new Thread(new Runnable() {
			public void run() {
				mMemberList = new HttpManager(mContext).memberList();
				handler.sendMessage(handler.obtainMessage());
			}
		}).start();

		isMenuFirst = false;

		// The own-menu button starts hidden; only the handler reveals it, and only for type
		// zentaria.
		mMyBtn = (LinearLayout) widget.findViewById(R.id.menu01);
		mMyBtn.setVisibility(View.GONE);
		mInviteList = (ListView) widget.findViewById(R.id.invite_list);
		title1 = (TextView) widget.findViewById(R.id.title1);
		title2 = (TextView) widget.findViewById(R.id.title2);
	}

	/**
	 * The handler is bound to the Looper of the thread that builds UltraMain. A null list finishes
	 * the activity with network_err, and result "ERR" finishes it with result_err. Type "zentaria"
	 * with no invites opens the user's own menu with "0". Any other type with no invites finishes
	 * the activity with ultra_invite_zero.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (mMemberList == null) {
				DialogGroup.activityFinish(mContext,
						mContext.getString(R.string.network_err));
			} else {
				if (mMemberList.getResult().equalsIgnoreCase("ERR")) {
					DialogGroup.activityFinish(mContext,
							mContext.getString(R.string.result_err));
				} else {
					if (mMemberList.getType().equalsIgnoreCase("zentaria")
							&& (mMemberList.getInvites() == null || mMemberList
									.getInvites().size() == 0)) {
						isMenuFirst = true;
						setMenuView(mContext,
								new PreferencesManager(mContext).getName(), "0");
					} else {
						// Both are hidden first so that only the zentaria branch below shows them
						// again.
						title1.setVisibility(View.GONE);
						mMyBtn.setVisibility(View.GONE);

						if (mMemberList.getType().equalsIgnoreCase("zentaria")) {
							mMyBtn.setVisibility(View.VISIBLE);
							title1.setVisibility(View.VISIBLE);
							mMyBtn.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									setMenuView(mContext,
											new PreferencesManager(mContext)
													.getName(), "0");
								}
							});
						}

						if (mMemberList.getInvites() != null
								&& mMemberList.getInvites().size() > 0) {
							// One invite opens that member's menu directly, except for "zentaria".
							// That type also has its own menu button, so it always gets the list.
							if (mMemberList.getInvites().size() == 1
									&& !mMemberList.getType()
											.equalsIgnoreCase("zentaria")) {
								isMenuFirst = true;
								setMenuView(
										mContext,
										mMemberList.getInvites().get(0)
												.getName(), mMemberList
												.getInvites().get(0).getMnum());
							} else {
								// Two or more invites, or a single invite for zentaria, land here;
								// a tap looks up the invite by its position, which lines up with
								// the rows because getView reads the same list by position.
								mInviteList.setVisibility(View.VISIBLE);
								mInviteListAdapter = new InviteListAdapter(
										mContext);
								mInviteList.setAdapter(mInviteListAdapter);
								mInviteList.setDivider(null);
								mInviteList
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											public void onItemClick(
													AdapterView<?> parent,
													View v, int position,
													long id) {
												setMenuView(
														mContext,
														mMemberList
																.getInvites()
																.get(position)
																.getName(),
														mMemberList
																.getInvites()
																.get(position)
																.getMnum());
											}
										});

								setMainWidget();
							}
						} else {
							// Zero invites for a non-zentaria type: the main widget is set up,
							// then the activity is finished with ultra_invite_zero formatted with
							// the stored user name.
							title2.setVisibility(View.GONE);
							setMainWidget();
							String msg2 = String.format(mContext
									.getResources().getString(
											R.string.ultra_invite_zero), pm
									.getName());
							DialogGroup.activityFinish(mContext, msg2);
						}
					}

				}
			}

		}

	};

	public View getWidget() {
		return widget;
	}

	/**
	 * Shows one row per invite in mMemberList; getCount reports 0 when the invite list is null.
	 */
	private class InviteListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public InviteListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mMemberList.getInvites() != null ? mMemberList.getInvites()
					.size() : 0;
		}

		/**
		 * Returns the position, not the Invite; click handling reads invites from mMemberList by
		 * position instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			InViteCel invtCell;

			Invite lInvite = mMemberList.getInvites().get(position);

			// A recycled row already carries its InViteCel in the tag, so findViewById runs only
			// when a new row is inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ultra_main_item, null);

				invtCell = new InViteCel(convertView);
				convertView.setTag(invtCell);
			} else {
				invtCell = (InViteCel) convertView.getTag();
			}

			// 메뉴버튼 설정
			if (mMemberList.getInvites().size() == 1) {
				// A lone row gets menu_all so its background has both ends.
				invtCell.cellBG.setBackgroundResource(R.drawable.menu_all);
			} else {
				// Every row gets menu_middle first, and the first and last rows override it; with
				// three invites, rows 0, 1 and 2 get menu_top, menu_middle and menu_bottom.
				invtCell.cellBG.setBackgroundResource(R.drawable.menu_middle);
				if (position == 0)
					invtCell.cellBG.setBackgroundResource(R.drawable.menu_top);
				else if (position == mMemberList.getInvites().size() - 1)
					invtCell.cellBG
							.setBackgroundResource(R.drawable.menu_bottom);
			}

			invtCell.mName.setText(String.format(mContext.getResources()
					.getString(R.string.user_name), lInvite.getName()));

			return convertView;
		}

		/**
		 * Holds a row's name text and background layout so recycled rows skip the lookups.
		 */
		class InViteCel {
			public TextView mName;
			public LinearLayout cellBG;

			public InViteCel(View aConvertView) {
				mName = (TextView) aConvertView.findViewById(R.id.name);
				cellBG = (LinearLayout) aConvertView.findViewById(R.id.menu01);
			}
		}
	}

	/**
	 * Passes the stored context to the inherited back handling.
	 */
	public void onBackPressed() {
		super.onBackPressed(mContext);
	}
}
