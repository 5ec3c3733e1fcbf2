/*
 * Shows a member's videos as a paged list with a "more" footer and opens the video a user taps.
 * The constructor takes the first page, may warn about a conversion in progress, inflates the
 * layout and binds MovieListAdapter, which reads the shared mVideoList on every call. A "more"
 * click saves the last visible row, raises mCurrentPage and calls getVideoList, whose worker
 * thread fetches that page and posts a message to handler. On the UI thread, handler closes the
 * progress dialog, appends the items, shows or hides the footer by comparing mTotalPage with
 * mCurrentPage, binds a new adapter and scrolls back.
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
import com.ixvonia.dto.Ultra;
import com.ixvonia.dto.VideoList;
import com.ixvonia.helper.FileManager;
import com.ixvonia.helper.FontManager;
import com.ixvonia.helper.HttpManager;
import com.ixvonia.helper.PreferencesManager;
import com.ixvonia.view.DialogGroup;
import com.ixvonia.widget.ultra.util.ImageDownloader;

import java.util.Calendar;
import java.util.TimeZone;

public class VidioListView extends UltraCommon {
   private ListView mListView;
   private VideoList mVideoList;
   private MovieListAdapter mMovieListAdapter;
   private View mFooterView;
   private int mTotalPage;
   private int mCurrentPage;
   private int mCurrentPosition;
   private View widget;
   private Context mContext;
   private String mMNum;
   private String mMemberName;
   private ProgressDialog dialog;   
   private PreferencesManager pm;
   
   /**
    * Runs on the thread that built this view and dismisses the dialog opened by getVideoList
    * before anything else, so a message must never arrive unless getVideoList has run first.
    * Message 10, sent for an empty result, falls to default and only closes the dialog.
    */
   private final Handler handler = new Handler(){
      @Override
      public void handleMessage(Message msg) {   
         dialog.dismiss();                                               
         
		 switch(msg.what){
				 case 1:
                    for(Ultra ul : ((VideoList) msg.obj).getUltras()){
                       mVideoList.getUltras().add(ul);
                    }
                    // The footer stays while pages remain: with a total of 3, loading page 2 keeps
                    // it and loading page 3 removes it. The footer-count check stops it from being
                    // added twice.
                    if(mTotalPage > mCurrentPage){
                       // 스크린 하단에 "더보기" 버튼을 추가 합니다.
                       if(mListView.getFooterViewsCount()==0){
                          mListView.addFooterView(mFooterView);
                       }                         
                    }else{
                       // 스크린 하단에 "더보기" 버튼을 삭제 합니다.
                       mListView.removeFooterView(mFooterView);
                    }
                    
                    // A new adapter is bound and the list is moved to mCurrentPosition, the last
                    // visible row saved by the "more" click, so the user stays where they were
                    // instead of returning to the top.
                    mMovieListAdapter = new MovieListAdapter(mContext);               
                    mListView.setAdapter(mMovieListAdapter);
                    mListView.setSelection(mCurrentPosition);
                    break;
				case 5:
					mCurrentPage--; // the failed page is asked again on the next "more"
					DialogGroup.oneBtnDialog(mContext,mContext.getString(R.string.network_err));
					break;
				default :
					break;
		}
      }
   };
   /**
    * Loads one page on a worker thread; case 1 appends its items to mVideoList, so the list holds
    * every page fetched so far. It posts 1 when the list is non-empty, 10 when empty and 5 when
    * the fetch returns null.
    */
   private void getVideoList(final String aMNum, final int aCurrentPage){
      // Shown from the calling thread, which must be the UI thread, and kept in a field so that
      // handler can close it when the worker posts its result.
      dialog = ProgressDialog.show(mContext, "", "loading...", true);
      new Thread(){
         @Override
         public void run() {            
        	HttpManager http = new HttpManager(mContext);
         	// Runs off the UI thread; a null result, whatever its cause, is reported as message 5.
         	VideoList lVideoList = http.videoList(aMNum, aCurrentPage);
         	if(lVideoList!=null){
         		// The page's items are added on the UI thread (case 1), where the list reads them.
         		if(mVideoList!=null && mVideoList.getUltras().size() + lVideoList.getUltras().size() > 0){		
         			handler.obtainMessage(1, lVideoList).sendToTarget();
         			return;
         		}
         		handler.sendEmptyMessage(10);
         	}else{
         		handler.sendEmptyMessage(5);
         	}
         };
      }.start();
   }
  
   /**
    * aVideoList must hold the first page: its items seed the list, its total page count sets
    * mTotalPage, and mCurrentPage starts at 1. A non-numeric total page makes parseInt throw out
    * of the constructor.
    */
   public VidioListView(Context aContext, String aMemberName, final String aMNum, VideoList aVideoList) {
      mContext = aContext;
      pm = new PreferencesManager(mContext);
      mVideoList = aVideoList;      
      mMNum = aMNum;
      mMemberName = aMemberName;      
      mTotalPage = Integer.parseInt(mVideoList.getTotalpage());
      mCurrentPage = 1;      
      
      // The conversion warning is considered only when the first page has items; a missing or
      // non-numeric diff count stays 0 and shows nothing.
      if(mVideoList.getUltras().size()>0){
    	  int diffCnt = 0;
    	  try{
    		  diffCnt = Integer.parseInt(mVideoList.getDiffcount());
    	  }catch(NumberFormatException nfe){}
          if(diffCnt > 0){  
        	 Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));  
        	 long nowDate = now.getTimeInMillis();
        	 // The stored count and time come from preferences, so the rule holds across launches.
        	 // A changed count is stored with the current time and triggers a warning, and an
        	 // unchanged count keeps warning for 10 minutes after it was stored. Example: count 2
        	 // stored at minute 0 warns again at minute 5 but not at minute 11; a new count of 3
        	 // is stored and warns.
        	 int b_diffCnt = pm.getDiffCount();
        	 long b_diffCntDate = pm.getDiffCountDate() + (60000 * 10);//10분    		         	 
        	 if(b_diffCnt != diffCnt || nowDate <= b_diffCntDate){	        		  
        		  
        		 if(b_diffCnt != diffCnt){
        			 pm.setDiffCount(diffCnt);
        			 pm.setDiffCountDate(nowDate);
        		 }
        		 
        		 String msgS = mContext.getString(R.string.err_convert_in_progress);
                 DialogGroup.oneBtnDialog(mContext, msgS);
        	 }      
         }      	  
      }      
     
      LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      widget = inflater.inflate(R.layout.ultra_videolist, null);
      mListView = (ListView) widget.findViewById(R.id.list);
      mListView.setDivider(null);
     
      TextView mTitle = (TextView) widget.findViewById(R.id.title_bar);
      mTitle.setText(mContext.getResources().getString(R.string.ultra_my_videos));
      FontManager.setFontTextView(mContext, (TextView)widget.findViewById(R.id.title_bar), "1");
            
      mFooterView = inflater.inflate(R.layout.ultra_list_more, null);
      Button button = (Button) mFooterView.findViewById(R.id.more);
      FontManager.setFontButton(mContext, (Button)mFooterView.findViewById(R.id.more), "2");
      button.setTextColor(Color.WHITE);
      button.setText(mContext.getResources().getString(R.string.more));
      button.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            // The visible row is saved before the fetch so that handler can restore it. The
            // pre-increment means the new page number is the one fetched.
            mCurrentPosition = mListView.getLastVisiblePosition();
            getVideoList(mMNum, ++mCurrentPage);                   
         }
      });
      
      // Same footer rule as in handler; with one total page the footer is never added.
      if(mTotalPage > mCurrentPage){
         // 스크린 하단에 "더보기" 버튼을 추가 합니다.
         if(mListView.getFooterViewsCount()==0){
            mListView.addFooterView(mFooterView);
         }            
      }else{
         // 스크린 하단에 "더보기" 버튼을 삭제 합니다.
         mListView.removeFooterView(mFooterView);
      }      
      mMovieListAdapter = new MovieListAdapter(mContext);               
      mListView.setAdapter(mMovieListAdapter);         
      
      mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                   @Override
                   public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {                                         
                      // The position indexes mVideoList directly; rows follow the list's order and
                      // the footer sits after them.
                      Ultra movie = mVideoList.getUltras().get(position);
                      
                      gotVideoActivty(mContext, movie.getMp4Url(), movie.getDate(), movie.getPlace());
                   }
      });     
   }
   
   /**
    * Adapter over the shared mVideoList; items appended later appear once handler binds a new
    * instance.
    */
   class MovieListAdapter extends BaseAdapter {
      private LayoutInflater mInflater;
         
      public int getCount() {
         return mVideoList.getUltras().size();
      }
      public MovieListAdapter(Context aContext) {
         this.mInflater = LayoutInflater.from(aContext);
      }
      /**
       * Returns the position itself, not the Ultra; the click listener reads mVideoList instead.
       */
      public Object getItem(int i) {
         return i;
      }
      public long getItemId(int i) {
         return i;
      }
      
      public View getView(int position, View convertView, ViewGroup parent) {         
         MovieCell movieCell;
         Ultra movie = mVideoList.getUltras().get(position); 
         // Rows are recycled: a row is inflated only when none can be reused, and its MovieCell is
         // kept in the view tag so the child lookups run once per row.
         if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ultra_list_row, null);
            movieCell = new MovieCell(convertView);
            convertView.setTag(movieCell);
         } else {
            movieCell = (MovieCell) convertView.getTag();
         }         
         // The background is set on every call because a recycled row keeps its old one. A single
         // item gets menu_all; otherwise the first row is top, the last is bottom and the rest are
         // middle. With 3 items the rows are top, middle, bottom.
         if(mVideoList.getUltras().size() == 1){
            movieCell.cellBackground.setBackgroundResource(R.drawable.menu_all);   
         }else{
            movieCell.cellBackground.setBackgroundResource(R.drawable.menu_middle);
            if(position == 0){
               movieCell.cellBackground.setBackgroundResource(R.drawable.menu_top);
            }else{
               if(position == mVideoList.getUltras().size()-1){
                  movieCell.cellBackground.setBackgroundResource(R.drawable.menu_bottom);
               }
            }            
         }
         
         
         // getDate must give at least four newline-separated parts, or indexing throws. The first
         // three form the title line, joined with spaces, and the fourth goes to the date line.
         String[] date = movie.getDate().split("\n");
         movieCell.titleView.setText(date[0] + " " +date[1]+" "+date[2]);
         movieCell.date1View.setText(date[3]);
                
         ImageDownloader imageDownloader = ImageDownloader.getInstance();
         imageDownloader.download(movie.getThumbnailUrl(), movieCell.imageView, FileManager.getTempDir(mContext).toString());        
         return convertView;
      }
      
      /**
       * Holds a row's child views, found once when the row is inflated, and sets the font on both
       * text views.
       */
      class MovieCell {
         ImageView imageView;
         TextView  titleView;
         TextView  date1View;
         LinearLayout cellBackground;
         
         public MovieCell(View aConvertView) {
            imageView = (ImageView) aConvertView.findViewById(R.id.image);
            titleView = (TextView) aConvertView.findViewById(R.id.where);
            date1View = (TextView) aConvertView.findViewById(R.id.date); 
            FontManager.setFontTextView(mContext, titleView, "2");
            FontManager.setFontTextView(mContext, date1View, "2");
            cellBackground = (LinearLayout) aConvertView.findViewById(R.id.linear);
         }
      }
   }

   /**
    * Returns the inflated root; nothing in this class attaches it to a layout.
    */
   public View getWidget() {
      return  widget;
   }
}
