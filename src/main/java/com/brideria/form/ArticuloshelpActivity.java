/*
 * Shows a fixed help layout with no title bar and closes when its exit button is tapped. Both
 * onCreate and onStart store this screen in Global.xActivity, so the value points here again each
 * time the screen returns to the front, not only when it is built.
 */
package com.brideria.form;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import com.brideria.global.Global;
import com.brideria.newges.R;

/**
 * Legend of the icons and buttons of the screen that opens it.
 */
public class ArticuloshelpActivity extends Activity {

	@Override
	public void onStart() {
		super.onStart();
		Global.xActivity = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView; called after it, the call
		// throws instead of hiding the title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.articuloshelp);
		Global.xActivity = this;

		ImageButton BtnEXI = (ImageButton) findViewById(R.id.ArticuloshelpBtnEXI);
		BtnEXI.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// finish() returns to whichever screen started this one.
				finish();
			}
		});
	}
}
