package com.evlazo.note.ink.imageview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evlazo.note.R;
import com.evlazo.note.ink.bean.BgBean;
import com.evlazo.note.ink.imageTool.ImageTool;
import com.evlazo.note.ink.util.GlobalContext;

/**
 * Shows a camera or album picture and asks what it is for. It makes the picture's gallery
 * thumbnail, then returns RESULT_OK with the String extra "result": "bg" for the background, "fg"
 * for the foreground, or "" to only keep it in the galleries. Back returns RESULT_CANCELED.
 */
public class CameraPicBrowserActivity extends Activity {

	public static final String PATH_EXTRA = "path";
	public static final String RESULT_EXTRA = "result";

	private Bitmap bitmap;

	public static void showPic(Activity activity, String picPath, int requestCode) {
		Intent intent = new Intent(activity, CameraPicBrowserActivity.class);
		intent.putExtra(PATH_EXTRA, picPath);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_pic_browser);
		String picPath = getIntent().getStringExtra(PATH_EXTRA);
		if (picPath != null) {
			BgBean.genaralThumbPicBitmap(picPath);
			bitmap = ImageTool.decodeBitmapFromSDCard(picPath,
					GlobalContext.screenWidth, GlobalContext.screenHeight);
			((ImageView) findViewById(R.id.pic_browser_image)).setImageBitmap(bitmap);
		}
		findViewById(R.id.pic_browser_bg).setOnClickListener(choose("bg"));
		findViewById(R.id.pic_browser_fg).setOnClickListener(choose("fg"));
		findViewById(R.id.pic_browser_keep).setOnClickListener(choose(""));
	}

	private View.OnClickListener choose(final String result) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra(RESULT_EXTRA, result);
				setResult(RESULT_OK, data);
				finish();
			}
		};
	}

	@Override
	protected void onDestroy() {
		((ImageView) findViewById(R.id.pic_browser_image)).setImageBitmap(null);
		GlobalContext.recycleBitmap(bitmap);
		super.onDestroy();
	}
}
