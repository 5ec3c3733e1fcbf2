/*
 * Shows a swipeable full-screen photo viewer inside a given LinearLayout, fed by a list of Ultra
 * items and a starting index. The constructor inflates the layout, routes touches to onTouch and
 * loads the first image into a ViewFlipper. goNext and goPrevious add the neighbouring image,
 * animate to it and drop the old child, so the flipper holds one view at rest. When next runs past
 * the loaded list and more pages exist, getPhotoList fetches the next page on a worker thread and
 * posts to handler, which appends it and calls goNext again. The share button logs in through the
 * Facebook SDK, then a dialog collects a message and write() uploads the current thumbnail off the
 * UI thread, reporting to mHandler.
 */
package com.ixvonia.widget.ultra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ixvonia.R;
import com.ixvonia.dto.PhotoList;
import com.ixvonia.dto.Ultra;
import com.ixvonia.helper.FileManager;
import com.ixvonia.helper.HttpManager;
import com.ixvonia.view.DialogGroup;
import com.ixvonia.widget.ultra.util.ImageDownloader;
import com.ixvonia.widget.ultra.util.PhotoViewFinishListner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * One listener serves the flipper, the three buttons and every image view; onTouch tells them
 * apart by view identity.
 */
public class PhotoView implements View.OnTouchListener {

	private Context mContext;
	private LinearLayout mMain;
	private View widget;
	private ViewFlipper viewFlipper;
	
	private LinearLayout ctrlBar;
	private Button ctrlBtnL,ctrlBtnR, ctrlBtnDone;
	private TextView textArea,thisPosition;
	
	/**
	 * mPosition is the zero-based index into mPhotoList; mPage is the last page loaded; mTotalPage
	 * is the paging limit; mTotal is only shown as the count after the slash.
	 */
	private int mPosition,mPage,mTotal,mTotalPage; 
	private String mNum;
	private ArrayList<Ultra> mPhotoList;
	private ProgressDialog dialog;
	/**
	 * Holds the last return value of setPannel, so each tap passes the previous result back in.
	 */
	private boolean ctrlFlag;
	private int pointerCnt;
	/**
	 * X coordinates of the down and up events of one gesture on the flipper, compared on up to
	 * tell a tap from a swipe.
	 */
	private float axisXD; 
	private float axisXU; 
	
	/**
	 * These statics are assigned in AuthorizeListener.onComplete and read by its click listeners
	 * and by mHandler; each successful login replaces them.
	 */
	public static Dialog faceDialog;
	
	public static Button fWrite;
	public static Button fDismiss;
	public static TextView fTextView;
	public static EditText fEditText;
	public static ImageView fimgview;
	public static String fMsg;
	
    private String APP_ID = "YOUR_FACEBOOK_APP_ID"; // Replace your App ID here
    // Instance of Facebook Class
    private Facebook mFacebook =  new Facebook(APP_ID);
    private ProgressDialog mLoagindDialog;
    private ImageButton faceBookBtn;
    
    
	/**
	 * Stops a second alert being stacked on one that is already open. The flag is reset in the OK
	 * handler, and when the alert is cancelled with back or a tap outside.
	 */
	private boolean showingAlert=false;
	
    
	protected boolean isShowingAlert() {
        return showingAlert;
    } //protected boolean isShowingAlert() 

    
    /**
     * The flag is set before the dialog is built, so callers that check isShowingAlert skip any
     * alert requested while this one is open.
     */
    protected void showAlert(String title, String text) {
        showingAlert=true;
        
        AlertDialog.Builder ad;
        ad = new AlertDialog.Builder(mContext);
        ad.setTitle(title);
        ad.setMessage(text);
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                showingAlert=false;
            } //public void onClick(DialogInterface dialog, int which)
        } ); //ad.setPositiveButton
        ad.setOnCancelListener(new DialogInterface.OnCancelListener(){
            public void onCancel(DialogInterface dialog){
                showingAlert=false;
            }
        });

        ad.create();
        ad.show();
    } //protected void showAlert(final String title, final String text)
	
    
//    UI component 정의 함수 & 초기화
    public PhotoView(Context aContext, ArrayList<Ultra> aPhotoList, String aPosition, String aPage, String aTotal, String aTotalPage, String aNum, LinearLayout main) {
    	mContext = aContext;
    	mMain = main;
    	
    	mPhotoList = aPhotoList;
    	// Integer.parseInt throws NumberFormatException if any of these strings is not a plain
    	// integer.
    	mPosition = Integer.parseInt(aPosition);
    	mPage=Integer.parseInt(aPage);
    	mTotal=Integer.parseInt(aTotal);
    	mTotalPage=Integer.parseInt(aTotalPage);
    	mNum = aNum;
    	
    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Inflated without a parent; the view is attached at the end of the constructor through
    	// mMain.addView.
    	widget = inflater.inflate(R.layout.ultra_photo, null);
    	
    	viewFlipper = (ViewFlipper) widget.findViewById(R.id.viewFlipper);
    	
    	ctrlBar=(LinearLayout) widget.findViewById(R.id.pvc_ctrl_bar);
    	ctrlBtnDone = (Button) widget.findViewById(R.id.pvc_ctrl_btnDone);
    	ctrlBtnL = (Button) widget.findViewById(R.id.pvc_ctrl_btnL);
    	ctrlBtnR = (Button) widget.findViewById(R.id.pvc_ctrl_btnR);
    	textArea=(TextView)widget.findViewById(R.id.text_area);
    	thisPosition = (TextView) widget.findViewById(R.id.this_position);
    	
    	viewFlipper.setOnTouchListener(this);
    	ctrlBtnDone.setOnTouchListener(this);
    	ctrlBtnL.setOnTouchListener(this);
    	ctrlBtnR.setOnTouchListener(this);
    	
    	// Adds the first image, so the flipper starts with exactly one child showing mPosition.
    	setImageDown(mPosition); 
    	faceBookBtn = (ImageButton) widget.findViewById(R.id.write_facebook);
    	
    	 faceBookBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					login();
				}
			});
    	 
    	 
    	// The date string must split into at least four newline-separated parts, which are joined
    	// with spaces; for example "a\nb\nc\nd" is shown as "a b c d".
    	String date[] = mPhotoList.get(mPosition).getDate().split("\n");
    	textArea.setText(date[0]+" "+date[1]+" "+date[2]+" "+date[3]);
    	// For example, mPosition 0 and mTotal 30 show "1/30".
    	thisPosition.setText(Integer.toString(mPosition+1)+"/"+mTotal);
    	    	
    	// Whatever mMain held before is removed, so the viewer replaces that content.
    	mMain.removeAllViews();
        mMain.addView(widget);
}
    
    /**
     * Creates a new ImageView for the given index and lets the downloader fill it from the
     * thumbnail URL, using the photos directory as its file location. The view is appended as the
     * last flipper child. Its touches fall through onTouch unconsumed, so they reach the flipper.
     */
    private void setImageDown(int position){
    	ImageView iv = new ImageView(mContext);
    	
    	ImageDownloader imageDownloader = ImageDownloader.getInstance();
    	imageDownloader.download(mPhotoList.get(position).getThumbnailUrl(),iv, FileManager.getPhotosDir(mContext).toString());
    	iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,  FrameLayout.LayoutParams.FILL_PARENT)); 
    	iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	iv.setOnTouchListener(this);
    	viewFlipper.addView(iv);
    }
    
    
    public void goNext(){
	 	// Input is ignored while the page-loading progress dialog is up, so repeated swipes cannot
	 	// start a second fetch.
	 	if(dialog==null||!dialog.isShowing()){
	    	// For example, with 20 loaded items, index 19 takes the else branch and either loads
	    	// the next page or shows the end-of-list alert.
	    	if(mPosition<mPhotoList.size()-1){
	    		setImageDown(++mPosition);
	    		
	    		viewFlipper.setInAnimation(mContext, R.anim.left_in);
	    	    viewFlipper.setOutAnimation(mContext, R.anim.left_out);
	    	    // showNext moves from the old child at index 0 to the new one at index 1. Removing
	    	    // index 0 afterwards leaves the shown image as the only child.
	    	    viewFlipper.showNext();
	    	    String date[] = mPhotoList.get(mPosition).getDate().split("\n");
	        	textArea.setText(date[0]+" "+date[1]+" "+date[2]+" "+date[3]);
	        	thisPosition.setText(Integer.toString(mPosition+1)+"/"+mTotal);
	    	    viewFlipper.removeViewAt(0);
	    	    
	    	}else{
	    		if(mPage<mTotalPage){
	    			
	    			// mPage is advanced before the request; handler steps it back if the request
	    			// fails.
	    			getPhotoList(mNum,++mPage);
	    		}else{
	    			if(!isShowingAlert()){
	    				showAlert("",mContext.getResources().getString(R.string.message_no_more_photo));
	    			}
	    		}
	    			
	    	}
		}
  
    }
    /**
     * Backward navigation never loads pages; at index 0 it only shows the alert. showPrevious from
     * child 0 wraps to the newly appended last child, and the old child 0 is then removed.
     */
    public void goPrevious(){
    	
    	if(mPosition>0){
    		setImageDown(--mPosition);
    		viewFlipper.setInAnimation(mContext, R.anim.right_in);
    		viewFlipper.setOutAnimation(mContext, R.anim.right_out);
    		viewFlipper.showPrevious();
    		String date[] = mPhotoList.get(mPosition).getDate().split("\n");
        	textArea.setText(date[0]+" "+date[1]+" "+date[2]+" "+date[3]);
        	thisPosition.setText(Integer.toString(mPosition+1)+"/"+mTotal);
    	    viewFlipper.removeViewAt(0);
    	    
    	}else{
    		if(!isShowingAlert()){
				showAlert("",mContext.getResources().getString(R.string.message_no_more_photo));
			}
    	}
    }
	
	/**
	 * Bound to the looper of the thread that creates PhotoView. It always dismisses the progress
	 * dialog first. Message 1 reruns goNext, which now finds items past mPosition because the new
	 * page was appended. Any other code except 5 only dismisses the dialog.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			dialog.dismiss();
				switch (message.what) {
					case 1:
						goNext();
						break;
					case 5: // network error
						mPage--; // the failed page is asked again on the next "next"
						DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.network_err));
						break;
				}
		}
	};
	/**
	 * Shows a progress dialog, then calls HttpManager on a new thread. The new page's items are
	 * appended to mPhotoList on that worker thread before message 1 is posted. A null result posts
	 * 5.
	 */
	private void getPhotoList(final String aMNum, final int aCurrentPage ){
	 	dialog = ProgressDialog.show(mContext, "", "loading...", true);
        
        new Thread(){
			public void run(){
				HttpManager http = new HttpManager(mContext);
				PhotoList lPhotoList = http.photoList(aMNum, aCurrentPage);
				
				if(lPhotoList!=null){
					for (Ultra ul : lPhotoList.getUltras()){
						mPhotoList.add(ul);
					}
					
					if (mPhotoList != null && mPhotoList.size() > 0) {
						handler.sendEmptyMessage(1);
						
					}else{
						handler.sendEmptyMessage(10);
					}
				}else{
					handler.sendEmptyMessage(5);
				}
				
			}
        }.start();
    }
	
	
    /**
     * The context must implement PhotoViewFinishListner, or the cast throws ClassCastException.
     * The list, position and page go back as strings so the caller can resume where the viewer
     * stopped.
     */
    public void onBackPressed() {
    	((PhotoViewFinishListner) mContext).PhotoViewFinish(mPhotoList, Integer.toString(mPosition), Integer.toString(mPage)) ;
    }
    
    
    
    /**
     * Passing false shows the bar and returns true; passing true hides it and returns false. With
     * ctrlFlag starting false, the first tap shows the bar and the second hides it.
     */
    boolean setPannel(boolean vis) {
        boolean changed=false;
        
        if (!vis) {
            ctrlBar.setVisibility(View.VISIBLE);
            changed=true;
        }
        else {
            ctrlBar.setVisibility(View.INVISIBLE);
        }

        return changed;
    }
    
	/**
	 * Button presses act only on ACTION_UP and return false; only flipper events are consumed. The
	 * Done branch casts the context to Activity and finishes it.
	 */
	public boolean onTouch(View v, MotionEvent event)  {
    	boolean consumed=false;

    	if (v == ctrlBtnDone) {
        	if (event.getAction() == MotionEvent.ACTION_UP) {
            	((Activity)mContext).finish();
        	}
        } 
        else if (v == ctrlBtnL) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                goPrevious();
            }
        } 
        else if (v == ctrlBtnR) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                goNext();
            }
        } 
    	else if (v == viewFlipper) {
				// Returning true for the flipper is what lets it receive the ACTION_UP that
				// follows its ACTION_DOWN.
				consumed=true;
			
				pointerCnt=event.getPointerCount();
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					axisXD=event.getX();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					axisXU=event.getX();

					if ( pointerCnt>=1) {
						// Horizontal travel under 5 pixels counts as a tap. For example, down at
						// 100 and up at 103 toggles the bar, up at 40 goes next, and up at 180
						// goes back.
						if (Math.abs(axisXU-axisXD)<5) {
							ctrlFlag=setPannel(ctrlFlag);	
						}
						else if (axisXU<axisXD) {  // next
							goNext();
						}
						else if(axisXU>axisXD) {	// previous
							goPrevious();
						}
					}
				}
			}
	    	
	    	return consumed;
    	}  	
        
    public View getWidget() {
    	return widget; 
    }    	

    /**
     * The hosting activity must forward its results here so the SDK can finish authorization; both
     * result branches pass the same request code on, and other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (resultCode == Activity.RESULT_CANCELED) {
    		if (requestCode == 32665) {
    			mFacebook.authorizeCallback(requestCode, resultCode, data);
    		}
    		}else if (requestCode == 32665) {
			// After performing the Login proccess, result updated in mFacebook
    			// object
    		mFacebook.authorizeCallback(requestCode, resultCode, data);
    	}
    }
    
    /**
     * On successful login, builds the share dialog for the photo at mPosition at that moment. The
     * error and cancel callbacks do nothing, so no dialog appears in those cases.
     */
    public class AuthorizeListener implements Facebook.DialogListener {
	        public void onComplete(Bundle values) {
	        	
	        	//페이스북 연동 다이얼로그
	        	      	
	        	faceDialog = new Dialog(mContext);
	        	faceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        	faceDialog.setContentView(R.layout.face_dialog);
	        	faceDialog.setTitle("Custom Dialog");
	        	
	        	fimgview = (ImageView) faceDialog.findViewById(R.id.fimgview);
	        	fEditText = (EditText) faceDialog.findViewById(R.id.dialogedittext);
	        	fTextView = (TextView) faceDialog.findViewById(R.id.dialogtextview);
	        	// Date and place are joined with no separator between them.
	        	fTextView.setText(mPhotoList.get(mPosition).getDate() + mPhotoList.get(mPosition).getPlace());
	        	fWrite = (Button) faceDialog.findViewById(R.id.dialogwrite);
	        	fDismiss = (Button) faceDialog.findViewById(R.id.dialogdismiss);
	        	
	        	ImageDownloader imageDownloader = ImageDownloader.getInstance();
	        	 
	        	 // Shows the thumbnail from the downloader's cache, or loads it again from its file or
	        	 // the server when the cache no longer holds it.
	        	 imageDownloader.download(mPhotoList.get(mPosition).getThumbnailUrl(), fimgview, FileManager.getPhotosDir(mContext).toString());
	        
	        	// A non-empty message is stored in fMsg, which write() reads on the worker thread;
	        	// an empty one only shows a toast.
	        	fWrite.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View view) {
						if (fEditText.getText().toString().length() > 0){
							fMsg = fEditText.getText().toString();
							
	    					feed();
							
						}else{
							Toast.makeText(mContext, mContext.getString(R.string.facebook_no_message), Toast.LENGTH_LONG).show();

						}
					}
	        		
	        	});
	        	fDismiss.setOnClickListener(new View.OnClickListener(){

	        		@Override
	        		public void onClick(View view) {
	        			faceDialog.dismiss();
	        		}
	        	});			
	        	
	        	faceDialog.show();
	        	
	        	
	        }

	        public void onFacebookError(FacebookError error) {
	        }

	        public void onError(DialogError e) {
	        }

	        public void onCancel() {
	        }

		}
    
  
    /**
     * Starts SDK authorization from the hosting Activity, so mContext must be an Activity; the
     * result comes back through onActivityResult and AuthorizeListener.
     */
    private void login() {
		// Login Function
    	mFacebook.authorize2((Activity) mContext,
				new String[] { "publish_stream, user_photos, email" }, new AuthorizeListener());
	}
    
    /**
     * The progress dialog is not cancelable, and write() runs on a new thread so the network
     * request does not block the UI thread.
     */
    private void feed() {
    	mLoagindDialog = ProgressDialog.show(mContext, null,
    			mContext.getString(R.string.facebook_writing), true, false);
    	
    	Thread mixRun;
    	mixRun = new Thread(new Runnable() {
    		public void run() {
    			write();
    		}
    	});
    	mixRun.start();
	}
    
    /**
     * Builds the post parameters, encodes the current thumbnail as PNG and posts it to me/photos.
     * Any exception thrown while building or sending posts -100 instead of 100.
     */
    private void write() {
		try {
			Bundle params = new Bundle();
			params.putString("message", fMsg + "\nUltrasound sharing powered by www.ultrasound-share.example");
			params.putString("description", mPhotoList.get(mPosition).getDate() + mPhotoList.get(mPosition).getPlace() );
			params.putString("source", mPhotoList.get(mPosition).getDate() + mPhotoList.get(mPosition).getPlace() );
			
			 ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			 
			 ImageDownloader imageDownloader = ImageDownloader.getInstance();
			 
			 // The bitmap is read from the downloader's cache, which the share dialog's download
			 // call refreshed when the dialog opened.
			 Bitmap bitmap = imageDownloader.getBitmapFromCache(mPhotoList.get(mPosition).getThumbnailUrl()).getBitmap();
			 
			 // PNG is lossless, so the quality value of 100 has no effect on the bytes.
			 bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArray);
			 
			 byte[] data = byteArray.toByteArray();
			 params.putByteArray("picture", data);
			
			mFacebook.request("me/photos", params, "POST");
			mHandler.sendEmptyMessage(100);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(-100);
		}
	}

    /**
     * Both outcomes close the progress and share dialogs and differ only in the toast text.
     */
    Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				mLoagindDialog.dismiss();
				faceDialog.dismiss();
				Toast.makeText(mContext, mContext.getString(R.string.facebook_writing_success), Toast.LENGTH_LONG).show();
			} else if (msg.what == -100) {
				mLoagindDialog.dismiss();
				faceDialog.dismiss();
				Toast.makeText(mContext, mContext.getString(R.string.facebook_writing_fail), Toast.LENGTH_LONG).show();
			}
		}
    };

}
