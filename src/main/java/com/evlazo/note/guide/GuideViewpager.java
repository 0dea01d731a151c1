package com.evlazo.note.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlazo.note.R;

/**
 * The guide pages GuideAppstart opens on the first start. The last page's button opens the door
 * animation (GuideViewdoor) and closes the pages, so Back returns to the main screen.
 */
public class GuideViewpager extends Activity {

	private static final int[] IMAGES = { R.drawable.guide_page_img_1,
			R.drawable.guide_page_img_2, R.drawable.guide_page_img_3 };
	private static final int[] TEXTS = { R.string.guide_page_1,
			R.string.guide_page_2, R.string.guide_page_3 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_viewpager);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new GuidePagerAdapter());
	}

	private void enter() {
		startActivity(new Intent(this, GuideViewdoor.class));
		finish();
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return IMAGES.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(GuideViewpager.this).inflate(
					R.layout.guide_page, container, false);
			((ImageView) page.findViewById(R.id.guide_page_image))
					.setImageResource(IMAGES[position]);
			((TextView) page.findViewById(R.id.guide_page_text))
					.setText(TEXTS[position]);
			if (position == IMAGES.length - 1) {
				View enter = page.findViewById(R.id.guide_page_enter);
				enter.setVisibility(View.VISIBLE);
				enter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						enter();
					}
				});
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
