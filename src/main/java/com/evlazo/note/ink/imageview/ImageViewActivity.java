/*
 * Full-screen image viewer started with a file path extra: onCreate reads the path, binds the
 * toolbar views and starts ImageLoadThread, whose result reaches ImageMessageHandler and sets
 * isLoaded. Rotate, zoom and save clicks do nothing until isLoaded is true, and save writes the
 * static tempBitmap back to the same path. The back key and the return button both finish with the
 * same transition animation.
 */
package com.evlazo.note.ink.imageview;

import android.app.Activity;
import com.evlazo.note.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evlazo.ink.util.FileHelper;
import com.evlazo.note.ink.files.FileManager;

public class ImageViewActivity extends Activity implements OnClickListener {

	/**
	 * Shared across instances, it holds the last decoded bitmap, which the next load thread
	 * recycles before replacing it, and is what save writes.
	 */
	static Bitmap tempBitmap = null;
	public static String BITMAP_EXTRA = "bitmap";
	public static String PATH_EXTRA = "url";
	public static String getTempFilePath(){
		return FileManager.getTempImageFilePath();
	}

	/**
	 * Shows the picture at path full screen.
	 */
	public static void showPic(Context context, String path) {
		Intent intent = new Intent(context, ImageViewActivity.class);
		intent.putExtra(PATH_EXTRA, path);
		context.startActivity(intent);
	}

	ProgressBar progressBar_PB;
	MultiTouchImageView imageview_MTIV;
	private LinearLayout return_LL;
	private LinearLayout save_LL;
	private ImageView rotateLeft_IV;
	private ImageView rotateRight_IV;
	private ImageView zoomIn_IV;
	private ImageView zoomOut_IV;
	Animation animation;

	/**
	 * Replaced in onCreate by the intent extra, which is null when the extra is absent;
	 * initImageData checks for both null and empty.
	 */
	String imageURL = "";
	boolean isLoaded = false;

	/**
	 * Created along with the activity, so it is bound to the main thread's looper and the load
	 * thread can post to it.
	 */
	Handler handler = new ImageMessageHandler(this);

	private void bindEvent() {
		save_LL.setOnClickListener(this);
		return_LL.setOnClickListener(this);
		rotateLeft_IV.setOnClickListener(this);
		rotateRight_IV.setOnClickListener(this);
		zoomIn_IV.setOnClickListener(this);
		zoomOut_IV.setOnClickListener(this);
		imageview_MTIV.setOnClickListener(this);
	}

	private void initComponent() {
		progressBar_PB = (ProgressBar) findViewById(R.id.imageview_PB);
		imageview_MTIV = (MultiTouchImageView) findViewById(R.id.imageview_MTIV);
		return_LL = (LinearLayout) findViewById(R.id.return_LL);
		save_LL = (LinearLayout) findViewById(R.id.save_LL);
		rotateLeft_IV = (ImageView) findViewById(R.id.rotate_left_IV);
		rotateRight_IV = (ImageView) findViewById(R.id.rotate_right_IV);
		zoomIn_IV = (ImageView) findViewById(R.id.zoomin_IV);
		zoomOut_IV = (ImageView) findViewById(R.id.zoomout_IV);

		animation = AnimationUtils.loadAnimation(this,
				R.anim.imageview_single_show);

	}

	private void initImageData() {
		// With no path nothing loads: the progress bar stays visible and isLoaded stays false, so
		// only the return button has an effect.
		if (imageURL != null && !imageURL.equals("")) {
			new ImageLoadThread(this).start();
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rotate_left_IV:
			if (imageview_MTIV != null && isLoaded)
				imageview_MTIV.rotate(-90);

			break;
		case R.id.rotate_right_IV:
			if (imageview_MTIV != null && isLoaded)
				imageview_MTIV.rotate(90);

			break;
		case R.id.return_LL:
			finish();
			this.overridePendingTransition(R.anim.main_finish,R.anim.main_enter);
			break;
		case R.id.zoomin_IV:
			if (imageview_MTIV != null && isLoaded)
				imageview_MTIV.zoomIn();
			break;
		case R.id.zoomout_IV:
			if (imageview_MTIV != null && isLoaded)
				imageview_MTIV.zoomOut();
			break;
		case R.id.save_LL:
			// Once loaded, writes the shared bitmap back to the path it was loaded from.
			if (!isLoaded)
				break;
			// tempBitmap is static, so this saves whichever bitmap was decoded last, whatever
			// instance loaded it.
			boolean saveSuccess = FileHelper.getInstance().saveBitmap(
					imageURL, tempBitmap);
			if (saveSuccess) {
				Toast.makeText(this, "save file in:" + imageURL,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "error!! " + imageURL, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview_activity);
		imageURL = getIntent().getStringExtra(PATH_EXTRA);
		initComponent();
		// Shown before loading starts; the handler hides it once a result arrives.
		progressBar_PB.setVisibility(View.VISIBLE);
		bindEvent();
		
		initImageData();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			this.overridePendingTransition(R.anim.main_finish,R.anim.main_enter);
		}
		// Returning false for every key, including back after finish, lets the system's default
		// key handling continue.
		return false;
	}
}
