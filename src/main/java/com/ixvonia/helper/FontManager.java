/*
 * Applies one of two bundled asset fonts to a text view, a button or an edit text, with the same
 * font choice in all three methods.
 */
package com.ixvonia.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class FontManager {

	/**
	 * Asset-relative paths, which Typeface.createFromAsset resolves against the context's assets.
	 */
	static String fontname1 = "fonts/Museo_Slab_500.otf";
	static String fontname2 = "fonts/Lucida_Grande.ttf";
	/**
	 * When this is false, all three methods leave the view untouched.
	 */
	static boolean use_font = true;

	/**
	 * Code "1" selects fontname1 and code "2" selects fontname2. Each call loads the typeface from
	 * assets again, because nothing is cached.
	 */
	public static void setFontTextView(Context mContext, TextView v , String fonts){
		String fontname = null;
		if("1".equals(fonts)){
			fontname = fontname1;
		}else if("2".equals(fonts)){
			fontname = fontname2;
		}
		if(use_font){
		Typeface face = Typeface.createFromAsset(mContext.getAssets(), fontname);
		v.setTypeface(face);
		}
	}

	public static void setFontButton(Context mContext, Button b, String fonts){
		String fontname = null;
		if("1".equals(fonts)){
			fontname = fontname1;
		}else if("2".equals(fonts)){
			fontname = fontname2;
		}
		if(use_font){
		Typeface face = Typeface.createFromAsset(mContext.getAssets(), fontname);
		b.setTypeface(face);
		}
	}
	
	public static void setFontEditText(Context mContext, EditText e, String fonts){
		String fontname = null;
		if("1".equals(fonts)){
			fontname = fontname1;
		}else if("2".equals(fonts)){
			fontname = fontname2;
		}
		if(use_font){
		Typeface face = Typeface.createFromAsset(mContext.getAssets(), fontname);
		e.setTypeface(face);
		}
	}
}
