/*
 * Shows a paged list of photo entries from a PhotoList and appends more pages on demand. The
 * constructor builds the list and a "more" footer. Pressing the footer remembers the last visible
 * row, advances mCurrentPage and fetches that page on a background thread through HttpManager. The
 * handler then appends the rows on the UI thread, rebuilds the adapter and scrolls back. The
 * footer is shown only while mTotalPage exceeds mCurrentPage, changePhotoList replaces rows, page
 * and position in one call, and tapping a row hands the list and paging state to gotPhotoActivty.
 */
package com.ixvonia.widget.ultra;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvonia.R;
import com.ixvonia.dto.PhotoList;
import com.ixvonia.dto.Ultra;
import com.ixvonia.helper.FileManager;
import com.ixvonia.helper.FontManager;
import com.ixvonia.helper.HttpManager;
import com.ixvonia.view.DialogGroup;
import com.ixvonia.widget.ultra.util.ImageDownloader;

import java.util.ArrayList;

public class PhotoListView extends UltraCommon {
	private ListView mListView;
	private View widget, mFooterView;
	private Context mContext;
	private PhotoList mPhotoList;
	private String mMNum, mMemberName;
	private ProgressDialog dialog;
	private PhotoListAdapter mPhotoListAdapter;
	/**
	 * mCurrentPage counts from 1; mPosition is the row restored with setSelection after the
	 * adapter is rebuilt.
	 */
	private int mCurrentPage, mTotalPage, mPosition;
	
	/**
	 * Replaces the shown rows with aUltras and restores page and scroll position from string
	 * arguments, which must parse as integers or parseInt throws. mTotalPage is kept, so with 5
	 * total pages the footer stays for aCurrPage "3" and is removed for "5".
	 */
	public void changePhotoList(ArrayList<Ultra> aUltras, String aPosition, String aCurrPage){
		mPhotoList.setUltras(aUltras);
		mCurrentPage = Integer.parseInt(aCurrPage);
		mPosition = Integer.parseInt(aPosition);
		
		if(mTotalPage  > mCurrentPage){
			// The footer count check keeps the same footer from being added twice across repeated
			// refreshes.
			if(mListView.getFooterViewsCount() == 0) mListView.addFooterView(mFooterView); 
		}
		else mListView.removeFooterView(mFooterView); 
		
		// A fresh adapter is set after the footer change, rather than notifying the old one, so
		// the ListView reads the new rows and the current footer state together.
		mPhotoListAdapter = new PhotoListAdapter(mContext);
    	mListView.setAdapter(mPhotoListAdapter);
    	mListView.setSelection(mPosition);
		
	}// end changePhotoList
	
	public PhotoListView(Context aContext, String aMemberName, String aMNum, PhotoList aPhotoList){
		
		mContext = aContext;
    	mPhotoList = aPhotoList;
    	mMNum = aMNum;
    	mMemberName = aMemberName;
    	
    	// Total pages come from the server as a string and must parse as an integer; the list
    	// always starts on page 1.
    	mTotalPage = Integer.parseInt(mPhotoList.getTotalpage());
    	mCurrentPage = 1;
    	
    	LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    widget = inflater.inflate(R.layout.ultra_photolist, null);
	    mListView = (ListView)widget.findViewById(R.id.list);
	    mListView.setDivider(null);
		
		((TextView)widget.findViewById(R.id.title_bar)).setText(mContext.getResources().getString(R.string.ultra_my_images));
		FontManager.setFontTextView(mContext,(TextView)widget.findViewById(R.id.title_bar), "1") ;
		
		mFooterView = inflater.inflate(R.layout.ultra_list_more, null);
		Button button = (Button) mFooterView.findViewById(R.id.more);
		FontManager.setFontButton(mContext,(Button) mFooterView.findViewById(R.id.more), "2") ;
		button.setTextColor(Color.WHITE) ;
		button.setText(mContext.getResources().getString(R.string.more)) ;
		button.setOnClickListener(new View.OnClickListener() {  
	           public void onClick(View v) {
	        	   mPosition = mListView.getLastVisiblePosition();
	               // Pre-increment requests the page after the current one. The handler's case 5
	               // lowers the counter again when the fetch fails.
	               getPhotoList(mMNum, ++mCurrentPage);
	           }  
	       });
		
		if(mTotalPage  > mCurrentPage){
			if(mListView.getFooterViewsCount() == 0) mListView.addFooterView(mFooterView); 
		}
		else mListView.removeFooterView(mFooterView); 
		
		mPhotoListAdapter = new PhotoListAdapter(mContext);
    	mListView.setAdapter(mPhotoListAdapter);
		
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			public void onItemClick (AdapterView<?> parent , View view, int position, long id){
				// Paging state and the tapped row index are turned into strings for
				// gotPhotoActivty.
				gotPhotoActivty(mContext, mPhotoList, ""+mCurrentPage, mMNum, mTotalPage+"", mPhotoList.getTotalphoto(), ""+position);
			}
		});//end mListView.OnItemClickListener
		
	}//end PhotoListView
	
    /**
     * Shows a modal progress dialog, then fetches the page off the UI thread. Results return
     * through handler as what 1 (rows to append), 10 (neither list holds rows) or 5 (null
     * response). Each path sends exactly one message, and every message dismisses the dialog
     * first.
     */
    private void getPhotoList(final String aMNum, final int aCurrentPage) {
		
    	dialog = ProgressDialog.show(mContext, "", "loading...", true);
		
		new Thread() {public void run() {
						PhotoList lPhotoList = new HttpManager(mContext).photoList(aMNum, aCurrentPage);
						if(lPhotoList != null){
							// The page's rows are added on the UI thread (case 1), where the list reads them.
							if (mPhotoList != null && mPhotoList.getUltras().size() + lPhotoList.getUltras().size() > 0) {
								handler.obtainMessage(1, lPhotoList).sendToTarget();
							} else {
								handler.sendEmptyMessage(10); // sendEmptyMessage.  데이터가 없을때 발생
							}
						}else {
							handler.sendEmptyMessage(5); // sendEmptyMessage.  네트워크  장애로 발생
						}
					}
				}.start();
		}//ends getPhotoList.
    
    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, which
     * must be the UI thread for the list updates below.
     */
    private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss() ;
			switch (msg.what) {
			case 1:
				// Appends in place to the same list that the adapter's getCount and getView read,
				// so the list is changed only here on the UI thread.
				for(Ultra ul : ((PhotoList) msg.obj).getUltras()){
					mPhotoList.getUltras().add(ul);
				}//end for
				if(mTotalPage  > mCurrentPage){
					if(mListView.getFooterViewsCount() == 0) mListView.addFooterView(mFooterView); 
					}//endif
				else{ mListView.removeFooterView(mFooterView); }
				
				mPhotoListAdapter = new PhotoListAdapter(mContext);
		    	mListView.setAdapter(mPhotoListAdapter);
		    	// mPosition is the last row that was visible before loading, so the list reopens
		    	// where the user left off; for example, with rows 0 to 9 visible it returns to row
		    	// 9.
		    	mListView.setSelection(mPosition);
		    	
		    	break;
			case 5: // 네트워크 장애발생.
				mCurrentPage--; // the failed page is asked again on the next "more"
				DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.network_err));
			}//end switch
		}//end
	};
    
    public View getWidget(){
    	return widget;
    }
    
    /**
     * Reads mPhotoList on every call instead of keeping a copy, so any change to that list must be
     * followed by a rebuild or refresh on the UI thread.
     */
    class PhotoListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public PhotoListAdapter(Context aContext) {
			mInflater = LayoutInflater.from(aContext);
		}//ends constructor
		public int getCount() {
			return mPhotoList.getUltras().size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int aPosition) {
			return aPosition;
		}
		/**
		 * Reuses recycled rows through the PhotoCell kept in the view tag. The background depends
		 * on position: a lone row gets menu_all; otherwise the first row gets menu_top, the last
		 * gets menu_bottom and the rest get menu_middle.
		 */
		public View getView(int aPosition, View convertView, ViewGroup parent) {
			
			Ultra photo = mPhotoList.getUltras().get(aPosition);
			PhotoCell photoCell;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ultra_list_row, null);
				photoCell = new PhotoCell(convertView);
				convertView.setTag(photoCell);
			}else {
				photoCell = (PhotoCell) convertView.getTag();
			}//endif
			
			
			if(mPhotoList.getUltras().size()== 1 ){
				photoCell.cellBackground.setBackgroundResource(R.drawable.menu_all);
			}else{
				photoCell.cellBackground.setBackgroundResource(R.drawable.menu_middle);
				if(aPosition == 0)photoCell.cellBackground.setBackgroundResource(R.drawable.menu_top);
				else if(aPosition == mPhotoList.getUltras().size()-1)photoCell.cellBackground.setBackgroundResource(R.drawable.menu_bottom);
			}
			// The date string must split into at least four newline-separated parts. The first
			// three are joined with spaces into the title, and the fourth fills the date view.
			String[] date = photo.getDate().split("\n");
			photoCell.titleView.setText(date[0] + " " + date[1] + " " + date[2]);
			photoCell.date1View.setText(date[3]);
			
			ImageDownloader imageDownloader = ImageDownloader.getInstance();
			// The thumbnail goes through the shared ImageDownloader instance, along with the
			// photos directory path.
			imageDownloader.download(photo.getThumbnailUrl(), photoCell.imageView, FileManager.getPhotosDir(mContext).toString());
			return convertView;
		}//end View getView();
		
		class PhotoCell {// 한 행에 쓰이는 위젯들
			TextView titleView, date1View;
			ImageView imageView;
			LinearLayout cellBackground;
			/**
			 * Looks up the row's views and applies fonts once per inflated row, so recycled rows
			 * skip both steps.
			 */
			public PhotoCell(View aConvertView) {
				imageView = (ImageView) aConvertView.findViewById(R.id.image);
				titleView = (TextView) aConvertView.findViewById(R.id.where);
				date1View = (TextView)aConvertView.findViewById(R.id.date);
				FontManager.setFontTextView(mContext,titleView, "2") ;
				FontManager.setFontTextView(mContext,date1View, "2") ;
				cellBackground = (LinearLayout) aConvertView.findViewById(R.id.linear);
			}//ends cell constructor
		}
	}//ends PhotoListAdapter
	
}//ends view
