/*
 * Base screen that sets the shared base layout and exposes its addview container as mainview.
 * Subclasses fill mainview after calling super.onCreate. Clicks do nothing unless a subclass
 * overrides onClick.
 */
package com.ixvonia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class CommonActivity extends Activity implements View.OnClickListener {

	protected LinearLayout mainview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.base_layout);
		this.mainview = (LinearLayout) findViewById(R.id.addview);
	}

	public void onClick(View v) {

	}
}
