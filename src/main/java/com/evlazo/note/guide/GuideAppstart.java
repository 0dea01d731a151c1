/*
 * Shows the guide_start layout full screen, then after 300 ms starts GuideViewpager and finishes
 * itself, so Back does not return here.
 */
package com.evlazo.note.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.evlazo.note.R;

public class GuideAppstart extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_start);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// new Handler() binds to the looper of the thread running onCreate, so run() executes on
		// the main thread.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				Intent intent = new Intent(GuideAppstart.this, GuideViewpager.class);
			    startActivity(intent);
				finish();	
			}
		}, 300);
	}

}
