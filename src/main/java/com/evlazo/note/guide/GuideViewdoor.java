/*
 * Plays a door-opening effect. Two images slide out sideways by their own width, one left over
 * 2000 ms and one right over 1500 ms, and each stays where it ends. The activity finishes after
 * 1500 ms.
 */
package com.evlazo.note.guide;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.evlazo.note.R;

public class GuideViewdoor extends Activity {

	private ImageView mLeft;
	private ImageView mRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewdoor);
		// mLeft holds the view whose id is img_guide_right, so that view is the one that slides
		// left.
		mLeft = (ImageView) findViewById(R.id.img_guide_right);
		mRight = (ImageView) findViewById(R.id.img_guide_left);

		AnimationSet animate = new AnimationSet(true);

			// RELATIVE_TO_SELF with -1.0 moves by the view's full width, so a 300 px wide image
			// ends 300 px left of its start.
			TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
			        Animation.RELATIVE_TO_SELF,-1.0f,
			        Animation.RELATIVE_TO_SELF,0.0f,
			        Animation.RELATIVE_TO_SELF,0.0f);
			anim.setDuration(2000);
			animate.addAnimation(anim);
			// Without fill-after each image would jump back to its start once its slide ends.
			animate.setFillAfter(true);
			mLeft.startAnimation(animate);
			
			AnimationSet animate2 = new AnimationSet(true);

			TranslateAnimation anim2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
			        Animation.RELATIVE_TO_SELF,1.0f,
			        Animation.RELATIVE_TO_SELF,0.0f,
			        Animation.RELATIVE_TO_SELF,0.0f);
			anim2.setDuration(1500);
			animate2.addAnimation(anim2);
			animate2.setFillAfter(true);
			mRight.startAnimation(animate2);
			
			// The delay matches the right-hand slide, so the activity closes while the 2000 ms
			// left slide still has 500 ms to run.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
					
				}
			}, 1500);

	}

}
