/*
 * Runs a picture editor that loads one source image and lets the user apply either a colour filter
 * or a frame through ten shared buttons whose meaning depends on the selected tab. The original,
 * the latest filter result and the latest frame result are kept as three separate bitmaps. Filters
 * always start from the original, while frames are drawn over the filter result when one exists.
 * Some filters run on the UI thread and others in a background ProcessImageTask that publishes its
 * result when done. Saving writes the newest bitmap plus a 160x160 thumbnail to the paths passed
 * in the Intent, then finishes with a result.
 */
package com.evlazo.note.ink.imageview;

import android.app.Activity;
import com.evlazo.note.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import java.io.InputStream;

import com.evlazo.ink.util.FileHelper;
import com.evlazo.note.ink.files.FileManager;
import com.evlazo.note.ink.files.NoteFileHelper;
import com.evlazo.note.ink.imageTool.ImageTool;
import com.evlazo.note.ink.imageTool.PhotoUtil;
import com.evlazo.note.ink.imagefilter.BlackWhiteFilter;
import com.evlazo.note.ink.imagefilter.ColorToneFilter;
import com.evlazo.note.ink.imagefilter.EdgeFilter;
import com.evlazo.note.ink.imagefilter.FilmFilter;
import com.evlazo.note.ink.imagefilter.GammaFilter;
import com.evlazo.note.ink.imagefilter.IImageFilter;
import com.evlazo.note.ink.imagefilter.Image;
import com.evlazo.note.ink.imagefilter.SaturationModifyFilter;
import com.evlazo.note.ink.imagefilter.SepiaFilter;
import com.evlazo.note.ink.imagefilter.ZoomBlurFilter;
import com.evlazo.note.ink.setting.SettingUtility;
import com.evlazo.note.ink.ui.lib.LoadingDailog;
import com.evlazo.note.ink.util.GlobalContext;
import com.evlazo.note.ink.util.MyAsyncTask;
import com.evlazo.note.share.ShareInk;

/**
 * 图片编辑Activity类
 */
public class ImageFilterEffectActivity extends Activity {

	// 编辑模式
	private static final int MODE_FILTER = 0;
	/**
	 * Mode values double as the stored setting read by initFilterMode and written by showFunViews,
	 * so they must stay 0 and 1.
	 */
	private static final int MODE_FRAME = 1;
	/**
	 * True only when a non-empty largePicPath arrived in the Intent; savepic writes nothing
	 * otherwise.
	 */
	private boolean is_save_note = false; // 是否保存到笔记
	private String largePicPath = null; // 大图路径
	private String thumbpicPath = null; // 缩略图路径
	/**
	 * Indexed by the argument of startProcessing, not by the button number; processFliter
	 * translates one to the other, for example button type 0 maps to index 8, "Original".
	 */
	public static final String[] filters = { "Edge", "Film", "SepiaFilter",
			"BlackWhite", "ColorTone", "ZoomBlur", "Gamma",
			"SaturationModify", "Original" }; // 特效播放名称
	/**
	 * Entries at 4, 5, 7 and 8 are asset paths decoded and passed to addBigFrame; the others are
	 * handed as plain names to combinateFrame.
	 */
	public static final String[] frames = { "frame1", "frame2", "frame3",
			"frame4", "frames/frame5/mist.png", "frames/frame6/love.png", // 边框名称
			"frame7", "frames/frame8/transparent.png",
			"frames/frame9/black.png", "frame10" }; // 边框播放名称

	/**
	 * Static and refilled with ten localized labels by init_name on every onCreate; showFunText
	 * needs at least ten entries.
	 */
	public static String[] filter_names = null;
	public static String[] frame_names = null;

	private IImageFilter filter; // 滤镜

	private String path; // 原图路径
	private int filter_type = 0; // 特效模式编号
	private int frame_type = 0; // 边框样式编号
	/**
	 * Snapshot of the types at launch or at the last save; isModify compares against it.
	 */
	private int ori_filter_type = 0;
	private int ori_frame_type = 0;

	/**
	 * Only the most recently started task is kept, so stopProcess can cancel just that one.
	 */
	private ProcessImageTask filterTask = null;
	private Bitmap mOldBitmap = null; // 初始Bitmap
	Bitmap mNewFilterBitmap = null;
	Bitmap mNewFrameBitmap = null;
	/**
	 * cur_mode decides which button set is showing and what a button click does; newest_mode
	 * records whether a filter or a frame was applied last, which getNewlyBitmap uses to pick the
	 * bitmap to save.
	 */
	int cur_mode = MODE_FILTER;
	private int newest_mode = MODE_FILTER;

	boolean test = false;

	private ImageButton mEffect_1;
	private ImageButton mEffect_2;
	private ImageButton mEffect_3;
	private ImageButton mEffect_4;
	private ImageButton mEffect_5;
	private ImageButton mEffect_6;
	private ImageButton mEffect_7;
	private ImageButton mEffect_8;
	private ImageButton mEffect_9;
	private ImageButton mEffect_10;
	private TextView textview_1;
	private TextView textview_2;
	private TextView textview_3;
	private TextView textview_4;
	private TextView textview_5;
	private TextView textview_6;
	private TextView textview_7;
	private TextView textview_8;
	private TextView textview_9;
	private TextView textview_10;

	private Button saveBtn;
	private Button shareBtn;
	private RadioButton title_filter_rd;// 特效
	private RadioButton title_frame_rd;// 边框
	ImageView mDisplay;
	LoadingDailog loadingDailog;

	private long starttime = 0L;
	/**
	 * Two taps on the image closer than this many milliseconds count as a double click.
	 */
	private long clickInvattime = 800;

	/**
	 * Every call resets the timer, so taps at 1000 ms and 1500 ms report true (500 < 800), and a
	 * third at 2400 ms reports false (900 >= 800).
	 */
	final boolean detectDoubleClick() {
		long curtime = System.currentTimeMillis();
		boolean ret = (curtime - starttime) < clickInvattime;
		starttime = System.currentTimeMillis();
		return ret;
	}

	/**
	 * 绑定控件
	 */
	private void findViewById() {
		// Every control shares btnListener, which dispatches on the view id.
		saveBtn = (Button) findViewById(R.id.save);
		shareBtn = (Button) findViewById(R.id.share);
		title_filter_rd = (RadioButton) findViewById(R.id.title_filter);
		title_frame_rd = (RadioButton) findViewById(R.id.title_frame);
		mDisplay = (ImageView) findViewById(R.id.imageview);
		mEffect_1 = (ImageButton) findViewById(R.id.effect_1);
		mEffect_2 = (ImageButton) findViewById(R.id.effect_2);
		mEffect_3 = (ImageButton) findViewById(R.id.effect_3);
		mEffect_4 = (ImageButton) findViewById(R.id.effect_4);
		mEffect_5 = (ImageButton) findViewById(R.id.effect_5);
		mEffect_6 = (ImageButton) findViewById(R.id.effect_6);
		mEffect_7 = (ImageButton) findViewById(R.id.effect_7);
		mEffect_8 = (ImageButton) findViewById(R.id.effect_8);
		mEffect_9 = (ImageButton) findViewById(R.id.effect_9);
		mEffect_10 = (ImageButton) findViewById(R.id.effect_10);
		saveBtn.setOnClickListener(btnListener);
		shareBtn.setOnClickListener(btnListener);
		title_filter_rd.setOnClickListener(btnListener);
		title_frame_rd.setOnClickListener(btnListener);
		mDisplay.setOnClickListener(btnListener);
		mEffect_1.setOnClickListener(btnListener);
		mEffect_2.setOnClickListener(btnListener);
		mEffect_3.setOnClickListener(btnListener);
		mEffect_4.setOnClickListener(btnListener);
		mEffect_5.setOnClickListener(btnListener);
		mEffect_6.setOnClickListener(btnListener);
		mEffect_7.setOnClickListener(btnListener);
		mEffect_8.setOnClickListener(btnListener);
		mEffect_9.setOnClickListener(btnListener);
		mEffect_10.setOnClickListener(btnListener);
		textview_1 = (TextView) findViewById(R.id.textview_1);
		textview_2 = (TextView) findViewById(R.id.textview_2);
		textview_3 = (TextView) findViewById(R.id.textview_3);
		textview_4 = (TextView) findViewById(R.id.textview_4);
		textview_5 = (TextView) findViewById(R.id.textview_5);
		textview_6 = (TextView) findViewById(R.id.textview_6);
		textview_7 = (TextView) findViewById(R.id.textview_7);
		textview_8 = (TextView) findViewById(R.id.textview_8);
		textview_9 = (TextView) findViewById(R.id.textview_9);
		textview_10 = (TextView) findViewById(R.id.textview_10);
	}

	/**
	 * 获取特效原始Bitmap
	 * @return
	 */
	private Bitmap getFliterOldBitmap() {
		return mNewFilterBitmap;
	}

	/**
	 * 获取边框原始Bitmap
	 * @return
	 */
	private Bitmap getFrameOldBitmap() {
		// Frames are layered over the filter result when a live one exists, otherwise over the
		// untouched original.
		if (mNewFilterBitmap != null && !mNewFilterBitmap.isRecycled()) {
			return mNewFilterBitmap;
		} else
			return mOldBitmap;
	}

	/**
	 * 获取Intent参数值
	 */
	private void getIntentParam() {
		// Keys must match those written by startProcessActivity; missing int extras default to
		// type 0.
		path = getIntent().getStringExtra("path");//原图路径
		largePicPath = getIntent().getStringExtra("largePicPath");//大图路径
		thumbpicPath = getIntent().getStringExtra("thumbpicPath");
		filter_type = getIntent().getIntExtra("filter_type", 0);
		frame_type = getIntent().getIntExtra("frame_type", 0);
		if (largePicPath != null && !largePicPath.equals("")) {
			is_save_note = true;
		} else {
			is_save_note = false;
		}
		ori_filter_type = filter_type;
		ori_frame_type = frame_type;
	}

	/**
	 * 获取当前状态Bitmap
	 * @return
	 */
	final Bitmap getNewlyBitmap() {
		// Example: apply a filter, then a frame, and the frame bitmap is returned, which already
		// contains the filter. Apply a frame, then a filter, and the filter bitmap is returned
		// without the frame. A missing or recycled result falls back to the original.
		if (newest_mode == MODE_FILTER) {
			if (mNewFilterBitmap != null && !mNewFilterBitmap.isRecycled())
				return mNewFilterBitmap;
			else
				return mOldBitmap;
		} else {
			if (mNewFrameBitmap != null && !mNewFrameBitmap.isRecycled())
				return mNewFrameBitmap;
			else {
				return mOldBitmap;
			}
		}
	}

	/**
	 * 初始化编辑模式
	 */
	private void initFilterMode() {
		// The mode stored by the last showFunViews call is restored, so the tab chosen in one
		// session reopens in the next.
		cur_mode = SettingUtility.getImageFilterMode();
		if (SettingUtility.getImageFilterMode() == MODE_FILTER) {
			title_filter_rd.setChecked(true);
			title_frame_rd.setChecked(false);
			showFunText(filter_names);
			showFunBtnView(MODE_FILTER);
		} else {
			title_frame_rd.setChecked(true);
			title_filter_rd.setChecked(false);
			showFunText(frame_names);
			showFunBtnView(MODE_FRAME);
		}
	}

	/**
	 * 初始化语言
	 */
	private void init_name() {
		// Both arrays have ten slots to match the ten buttons, although the filters array has nine
		// entries.
		filter_names = new String[10];
		frame_names = new String[10];
		filter_names[0] = getString(R.string.filter_name1);
		filter_names[1] = getString(R.string.filter_name2);
		filter_names[2] = getString(R.string.filter_name3);
		filter_names[3] = getString(R.string.filter_name4);
		filter_names[4] = getString(R.string.filter_name5);
		filter_names[5] = getString(R.string.filter_name6);
		filter_names[6] = getString(R.string.filter_name7);
		filter_names[7] = getString(R.string.filter_name8);
		filter_names[8] = getString(R.string.filter_name9);
		filter_names[9] = getString(R.string.filter_name10);

		frame_names[0] = getString(R.string.frame_name1);
		frame_names[1] = getString(R.string.frame_name2);
		frame_names[2] = getString(R.string.frame_name3);
		frame_names[3] = getString(R.string.frame_name4);
		frame_names[4] = getString(R.string.frame_name5);
		frame_names[5] = getString(R.string.frame_name6);
		frame_names[6] = getString(R.string.frame_name7);
		frame_names[7] = getString(R.string.frame_name8);
		frame_names[8] = getString(R.string.frame_name9);
		frame_names[9] = getString(R.string.frame_name10);
	}

	private boolean isModify() {

		// True when either type changed since launch or since the last savepic.
		return (ori_filter_type != filter_type) || (ori_frame_type != frame_type);

	}

	/**
	 * Sets the activity's filter field as well as returning it. A name not listed, or a level
	 * other than 1 to 3 for Film, Gamma, ZoomBlur and ColorTone, returns null, the same as
	 * "Original". startProcessing always passes level 2, giving Film 75, Gamma 40, ZoomBlur 15 and
	 * ColorTone with 100.
	 */
	private IImageFilter loadMyFilter(String name, int level) {

		IImageFilter filter = null;

		if (name.equals("SepiaFilter")) {
			this.filter = new SepiaFilter();
			filter = this.filter;
		} else if (name.equals("BlackWhite")) {
			this.filter = new BlackWhiteFilter();
			filter = this.filter;
		} else if (name.equals("Film")) {
			if (level == 1) {
				this.filter = new FilmFilter(40f);
				filter = this.filter;
			} else if (level == 2) {
				this.filter = new FilmFilter(75f);
				filter = this.filter;
			} else if (level == 3) {
				this.filter = new FilmFilter(100f);
				filter = this.filter;
			}
		} else if (name.equals("Gamma")) {
			if (level == 1) {
				this.filter = new GammaFilter(50);
				filter = this.filter;
			} else if (level == 2) {
				this.filter = new GammaFilter(40);
				filter = this.filter;
			} else if (level == 3) {
				this.filter = new GammaFilter(32);
				filter = this.filter;
			}
		} else if (name.equals("SaturationModify")) {
			this.filter = new SaturationModifyFilter();
			filter = this.filter;
		} else if (name.equals("ZoomBlur")) {
			if (level == 1) {
				this.filter = new ZoomBlurFilter(10);
				filter = this.filter;
			} else if (level == 2) {
				this.filter = new ZoomBlurFilter(15);
				filter = this.filter;
			} else if (level == 3) {
				this.filter = new ZoomBlurFilter(20);
				filter = this.filter;
			}
		} else if (name.equals("Edge")) {
			this.filter = new EdgeFilter();
			filter = this.filter;
		} else if (name.equals("ColorTone")) {
			if (level == 1) {
				this.filter = new ColorToneFilter(65535, 75);
				filter = this.filter;
			} else if (level == 2) {
				this.filter = new ColorToneFilter(65535, 100);
				filter = this.filter;
			} else if (level == 3) {
				this.filter = new ColorToneFilter(65535, 125);
				filter = this.filter;
			}
		} else if (name.equals("Original")) {
			this.filter = null;
			filter = this.filter;
		}
		return filter;
	}

	/**
	 * Button types 0 to 5 and 9 start a background task on filters[8, 0, 1, 2, 3, 4, 7], so
	 * mNewFilterBitmap changes only when that task finishes. Types 6 to 8 replace it right away.
	 * Every path starts from mOldBitmap, so filters never stack.
	 */
	final void processFliter(int type) {
		newest_mode = MODE_FILTER;

		filter_type = type;
		switch (type) {
		case 0:
			startProcessing(8);
			filter_type = 0;
			break;
		case 1:
			startProcessing(0);
			filter_type = 1;
			break;
		case 2:
			startProcessing(1);
			filter_type = 2;
			break;
		case 3:
			startProcessing(2);
			filter_type = 3;
			break;
		case 4:
			startProcessing(3);
			filter_type = 4;
			break;
		case 5:
			startProcessing(4);
			filter_type = 5;
			break;
		case 6:
			// The warmth centre is the image midpoint; a 640x960 original gives (320, 480).
			mNewFilterBitmap = PhotoUtil.warmthFilter(mOldBitmap,
					mOldBitmap.getWidth() / 2, mOldBitmap.getHeight() / 2);
			filter_type = 6;
			break;
		case 7:
			mNewFilterBitmap = PhotoUtil.lomoFilter(mOldBitmap);
			filter_type = 7;
			break;
		case 8:
			mNewFilterBitmap = PhotoUtil.oldTimeFilter(mOldBitmap);
			filter_type = 8;
			newest_mode = MODE_FILTER;
			break;
		case 9:
			startProcessing(7);
			filter_type = 9;
			break;
		}
	}

	/**
	 * Each type composes over getFrameOldBitmap, so choosing a second frame replaces the first
	 * rather than adding to it. A type outside 0 to 9 leaves mNewFrameBitmap unchanged while still
	 * marking the frame as the newest result.
	 */
	final void processFrame(int type) {
		newest_mode = MODE_FRAME;
		frame_type = type;
		switch (type) {
		case 0:
			mNewFrameBitmap = PhotoUtil.combinateFrame(this,
					getFrameOldBitmap(), frames[0]);
			break;
		case 1:
			mNewFrameBitmap = PhotoUtil.combinateFrame(this,
					getFrameOldBitmap(), frames[1]);
			break;
		case 2:
			mNewFrameBitmap = PhotoUtil.combinateFrame(this,
					getFrameOldBitmap(), frames[2]);
			break;
		case 3:
			mNewFrameBitmap = PhotoUtil.combinateFrame(this,
					getFrameOldBitmap(), frames[3]);
			break;
		case 4:
			// A failure while opening or decoding the asset is swallowed, leaving the previous
			// frame bitmap in place.
			try (InputStream frame = this.getAssets().open(frames[4])) {
				mNewFrameBitmap = PhotoUtil.addBigFrame(getFrameOldBitmap(),
						BitmapFactory.decodeStream(frame));
			} catch (Exception e) {
			}
			break;
		case 5:
			try (InputStream frame = this.getAssets().open(frames[5])) {
				mNewFrameBitmap = PhotoUtil.addBigFrame(getFrameOldBitmap(),
						BitmapFactory.decodeStream(frame));
			} catch (Exception e) {
			}
			break;
		case 6:
			mNewFrameBitmap = PhotoUtil.combinateFrame(this,
					getFrameOldBitmap(), frames[6]);
			break;
		case 7:
			try (InputStream frame = this.getAssets().open(frames[7])) {
				mNewFrameBitmap = PhotoUtil.addBigFrame(getFrameOldBitmap(),
						BitmapFactory.decodeStream(frame));
			} catch (Exception e) {
			}
			break;
		case 8:
			try (InputStream frame = this.getAssets().open(frames[8])) {
				mNewFrameBitmap = PhotoUtil.addBigFrame(getFrameOldBitmap(),
						BitmapFactory.decodeStream(frame));
			} catch (Exception e) {
			}
			break;
		case 9:
			mNewFrameBitmap = PhotoUtil.combinateFrame(this,
					getFrameOldBitmap(), frames[9]);
			break;
		}
	}

	/**
	 * Adds the modification flag as a result extra together with an empty Bundle, then closes the
	 * screen.
	 */
	final void quikActivity(boolean isModify) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		intent.putExtra("com.evlazo.ink.IS_MODIFY", isModify);
		intent.putExtras(b);

		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns only the outcome of writing the large picture; the thumbnail write result is not
	 * checked. After saving, the snapshot types are moved forward so isModify reports false until
	 * the next change.
	 */
	final boolean savepic() {

		boolean isSaveSucess = false;

		if (is_save_note) {
			isSaveSucess = NoteFileHelper.GetInstance().SavePictoSdCard(
					largePicPath, getNewlyBitmap());

			// The thumbnail is a temporary bitmap owned here and recycled once written.
			Bitmap thumbBitmap = ImageTool.getZoomBitmap(getNewlyBitmap(), 160, 160);
			NoteFileHelper.GetInstance().SavePngtoSdCard(thumbpicPath,
					thumbBitmap);

			FileManager.saveToPicDir(largePicPath);
			GlobalContext.recycleBitmap(thumbBitmap);
			System.gc();

			ori_filter_type = filter_type;
			ori_frame_type = frame_type;
		}

		return isSaveSucess;
	}

	/**
	 * Saves first so the note's large picture is current. When that file exists it is shared
	 * directly; otherwise the newest bitmap is written to the general share path and that file is
	 * shared.
	 */
	final void sharepic() {
		String sharePath = FileManager.getShareFilePath();
		savepic();
		if (FileHelper.getInstance().fileExists(this.largePicPath)) {
			sharePath = this.largePicPath;
		} else {
			NoteFileHelper.GetInstance().SavePictoSdCard(sharePath,
					getNewlyBitmap());
		}
		ShareInk.shareInkPic(this, sharePath);
	}

	/**
	 * The drawables are not in button order; in filter mode the fourth button gets effect_5_bg and
	 * the tenth gets effect_4_bg, matching processFliter's type order.
	 */
	private void showFunBtnView(int mode) {

		if (mode == MODE_FILTER) {
			mEffect_1.setImageResource(R.drawable.effect_1_bg);
			mEffect_2.setImageResource(R.drawable.effect_2_bg);
			mEffect_3.setImageResource(R.drawable.effect_3_bg);

			mEffect_4.setImageResource(R.drawable.effect_5_bg);
			mEffect_5.setImageResource(R.drawable.effect_6_bg);
			mEffect_6.setImageResource(R.drawable.effect_7_bg);
			mEffect_7.setImageResource(R.drawable.effect_8_bg);
			mEffect_8.setImageResource(R.drawable.effect_9_bg);
			mEffect_9.setImageResource(R.drawable.effect_10_bg);
			mEffect_10.setImageResource(R.drawable.effect_4_bg);

		} else {
			mEffect_1.setImageResource(R.drawable.frame_1_bg);
			mEffect_2.setImageResource(R.drawable.frame_2_bg);
			mEffect_3.setImageResource(R.drawable.frame_3_bg);

			mEffect_4.setImageResource(R.drawable.frame_4_bg);
			mEffect_5.setImageResource(R.drawable.frame_5_bg);
			mEffect_6.setImageResource(R.drawable.frame_6_bg);
			mEffect_7.setImageResource(R.drawable.frame_7_bg);
			mEffect_8.setImageResource(R.drawable.frame_8_bg);
			mEffect_9.setImageResource(R.drawable.frame_9_bg);
			mEffect_10.setImageResource(R.drawable.frame_10_bg);

		}
	}

	/**
	 * Returns false and leaves all labels untouched when fewer than ten names are given.
	 */
	private boolean showFunText(String[] name) {
		if (name.length >= 10) {
			textview_1.setText(name[0]);
			textview_2.setText(name[1]);
			textview_3.setText(name[2]);
			textview_4.setText(name[3]);
			textview_5.setText(name[4]);
			textview_6.setText(name[5]);
			textview_7.setText(name[6]);
			textview_8.setText(name[7]);
			textview_9.setText(name[8]);
			textview_10.setText(name[9]);
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Stores the mode before redrawing so initFilterMode restores it on the next launch.
	 */
	final void showFunViews(int mode) {
		cur_mode = mode;
		if (mode == MODE_FILTER) {
			SettingUtility.setImagefilterMode(mode);
			showFunText(ImageFilterEffectActivity.filter_names);
			showFunBtnView(MODE_FILTER);
		} else {
			SettingUtility.setImagefilterMode(mode);
			showFunText(ImageFilterEffectActivity.frame_names);
			showFunBtnView(MODE_FRAME);
		}
	}

	private void showOriPic() {
		// The original is loaded through getFixPic with bounds 640 and 960 and becomes the base
		// for every filter and frame.
		mOldBitmap = ImageTool.getFixPic(path, 640, 960);
		mDisplay.setImageBitmap(mOldBitmap);
	}

	View.OnClickListener btnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.save:
				// Any running filter task is cancelled and its dialog dismissed before saving, so
				// the saved bitmap is the last finished result.
				stopProcess();
				// 保存到笔记
				savepic();
				quikActivity(true);
				break;
			case R.id.share:
				stopProcess();
				// 分享
				sharepic();
				break;
			case R.id.title_filter:
				showFunViews(MODE_FILTER);
				break;
			case R.id.imageview:
				// 双击图片打开分享的图片
				if (detectDoubleClick()) {
					// The current result is written to the share path first because
					// ImageViewActivity opens a file, not a bitmap.
					String shareFilePath = FileManager.getShareFilePath();
					NoteFileHelper.GetInstance().SavePictoSdCard(shareFilePath,
							getNewlyBitmap());
					ImageViewActivity.showPic(ImageFilterEffectActivity.this, shareFilePath);
				}
				break;
			case R.id.title_frame:
				showFunViews(MODE_FRAME);
				break;
			case R.id.effect_1:
				if (cur_mode == MODE_FILTER) {
					processFliter(0);
				} else {
					// Frames are composed synchronously, so the result can be shown as soon as
					// processFrame returns.
					processFrame(0);
					if (mNewFrameBitmap != null
							&& !mNewFrameBitmap.isRecycled()) {
						mDisplay.setImageBitmap(mNewFrameBitmap);
					}
				}
				break;
			case R.id.effect_2:
				if (cur_mode == MODE_FILTER) {
					// This filter runs in the background, and ProcessImageTask.onPostExecute
					// updates the display.
					processFliter(1);
				} else {
					processFrame(1);
					if (mNewFrameBitmap != null
							&& !mNewFrameBitmap.isRecycled()) {
						mDisplay.setImageBitmap(mNewFrameBitmap);
					}
				}
				break;
			case R.id.effect_3:
				if (cur_mode == MODE_FILTER) {
					processFliter(2);
				} else {
					processFrame(2);
					if (mNewFrameBitmap != null
							&& !mNewFrameBitmap.isRecycled()) {
						mDisplay.setImageBitmap(mNewFrameBitmap);
					}
				}
				break;
			case R.id.effect_4:
				if (cur_mode == MODE_FILTER) {
					processFliter(3);
				} else {
					processFrame(3);
					if (mNewFrameBitmap != null
							&& !mNewFrameBitmap.isRecycled()) {
						mDisplay.setImageBitmap(mNewFrameBitmap);
					}
				}
				break;
			case R.id.effect_5:
				if (cur_mode == MODE_FILTER) {
					processFliter(4);
				} else {
					processFrame(4);
					if (mNewFrameBitmap != null
							&& !mNewFrameBitmap.isRecycled()) {
						mDisplay.setImageBitmap(mNewFrameBitmap);
					}
				}
				break;
			case R.id.effect_6:
				if (cur_mode == MODE_FILTER) {
					processFliter(5);
				} else {
					processFrame(5);
					if (mNewFrameBitmap != null
							&& !mNewFrameBitmap.isRecycled()) {
						mDisplay.setImageBitmap(mNewFrameBitmap);
					}
				}
				break;
			case R.id.effect_7:
				if (cur_mode == MODE_FILTER) {
					processFliter(6);
					if (mNewFilterBitmap != null
							&& !mNewFilterBitmap.isRecycled()) {
						mDisplay.setImageBitmap(mNewFilterBitmap);
					}
				} else {
					processFrame(6);
					if (mNewFrameBitmap != null
							&& !mNewFrameBitmap.isRecycled()) {
						mDisplay.setImageBitmap(mNewFrameBitmap);
					}
				}
				break;
			case R.id.effect_8:
				if (cur_mode == MODE_FILTER) {
					// Filter types 6 to 8 finish synchronously, so their result is shown here.
					// Asynchronous types are shown by ProcessImageTask.onPostExecute.
					processFliter(7);
					if (mNewFilterBitmap != null
							&& !mNewFilterBitmap.isRecycled()) {
						mDisplay.setImageBitmap(mNewFilterBitmap);
					}
				} else {
					processFrame(7);
					if (mNewFrameBitmap != null
							&& !mNewFrameBitmap.isRecycled()) {
						mDisplay.setImageBitmap(mNewFrameBitmap);
					}
				}
				break;
			case R.id.effect_9:
				if (cur_mode == MODE_FILTER) {
					processFliter(8);
					if (mNewFilterBitmap != null
							&& !mNewFilterBitmap.isRecycled()) {
						mDisplay.setImageBitmap(mNewFilterBitmap);
					}
				} else {
					processFrame(8);
					if (mNewFrameBitmap != null
							&& !mNewFrameBitmap.isRecycled()) {
						mDisplay.setImageBitmap(mNewFrameBitmap);
					}
				}
				break;
			case R.id.effect_10:
				if (cur_mode == MODE_FILTER) {
					processFliter(9);
				} else {
					processFrame(9);
					if (mNewFrameBitmap != null
							&& !mNewFrameBitmap.isRecycled()) {
						mDisplay.setImageBitmap(mNewFrameBitmap);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts the editor with the source path, the note's large and thumbnail targets and the
	 * initial types; an empty largePicPath disables saving.
	 */
	public static void startProcessActivity(Context context, String path,
			String largePicPath, String thumbpicPath, int filter_type, int frame_type) {
		Intent intent = new Intent(context, ImageFilterEffectActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("largePicPath", largePicPath);
		intent.putExtra("thumbpicPath", thumbpicPath);
		intent.putExtra("filter_type", filter_type);
		intent.putExtra("frame_type", frame_type);
		context.startActivity(intent);
	}

	/**
	 * filterType indexes the filters array. The task gets the original bitmap, so results do not
	 * build on earlier filters.
	 */
	private void startProcessing(int filterType) {
		IImageFilter filter = loadMyFilter(ImageFilterEffectActivity.filters[filterType], 2);
		// 耗时，开线程
		filterTask = new ProcessImageTask(mDisplay, loadingDailog, mOldBitmap, filterType, filter);
		filterTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 异步处理操作特效
	 * 
	 */
	public class ProcessImageTask extends MyAsyncTask<Bitmap, Bitmap, Bitmap> {

		/**
		 * idx is used only to name thumbnails when test is on.
		 */
		private ImageView imageView = null;
		private LoadingDailog dialog = null;
		private Bitmap oriBitmap = null;
		int idx = 0;
		private IImageFilter filter;

		public ProcessImageTask(ImageView imageview,
				LoadingDailog loadingDialog, Bitmap oriBitmap, int idx,
				IImageFilter filter) {
			super();
			this.filter = filter;
			this.imageView = imageview;
			this.dialog = loadingDialog;
			this.oriBitmap = oriBitmap;
			this.idx = idx;
		}

		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			Image image = null;
			try {
				image = new Image(oriBitmap);
				if (filter != null) {
					image = filter.process(image);
					image.copyPixelsFromBuffer();
				}
				return image.getImage();
			} catch (Exception e) {
				if (image != null && image.destImage.isRecycled()) {
					image.destImage.recycle();
					image.destImage = null;
					System.gc();
				}
				return null;
			} finally {
				if (image != null && image.image.isRecycled()) {
					image.image.recycle();
					image.image = null;
					System.gc();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result leaves mNewFilterBitmap and the display as they were.
			if (result != null) {
				super.onPostExecute(result);
				mNewFilterBitmap = result;
				imageView.setImageBitmap(mNewFilterBitmap);
				if (test) {
					saveFilterThumb(idx, mNewFilterBitmap);
				}
			}

			// Dismisses the dialog held in the activity field that onPreExecute set.
			loadingDailog.dismiss();
			// For "Original" the display is reset to the source bitmap, although mNewFilterBitmap
			// still takes the unfiltered result.
			if (filter == null) {
				imageView.setImageBitmap(oriBitmap);

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is stored in the activity field so that stopProcess can dismiss it from
			// the back or save handlers.
			loadingDailog = new LoadingDailog(ImageFilterEffectActivity.this);
			loadingDailog.show();
		}
	}

	/**
	 * Runs only when test is true, and nothing in this class sets it. It renders each background
	 * filter over effect_1_bg, whose thumbnails onPostExecute saves, and then saves the lomo and
	 * old-time results directly at indices 7 and 8.
	 */
	protected void genFilterThumb() {
		if (test) {
			mOldBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.effect_1_bg);
			startProcessing(0);
			startProcessing(1);
			startProcessing(2);
			startProcessing(3);
			startProcessing(4);
			startProcessing(5);
			startProcessing(6);
			startProcessing(7);
			mNewFilterBitmap = PhotoUtil.lomoFilter(mOldBitmap);
			saveFilterThumb(7, mNewFilterBitmap);

			mNewFilterBitmap = PhotoUtil.oldTimeFilter(mOldBitmap);
			saveFilterThumb(8, mNewFilterBitmap);
		}
	}

	/**
	 *	监听返回键
	 */
	@Override
	public void onBackPressed() {
		// Only stops processing and does not call the base method; onKeyDown handles the back key
		// by saving and finishing with a result.
		stopProcess();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Intent values are read before the layout is set; the names, views and mode must be set
		// up in this order before showOriPic uses mDisplay.
		getIntentParam();
		setContentView(R.layout.image_filter_effect_activity);

		init_name();
		findViewById();
		initFilterMode();
		showOriPic();
	}

	@Override
	protected void onDestroy() {
		// 回收Bitmap
		GlobalContext.recycleBitmap(mOldBitmap);
		GlobalContext.recycleBitmap(mNewFilterBitmap);
		GlobalContext.recycleBitmap(mNewFrameBitmap);
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back cancels any running task, saves, then finishes with IS_MODIFY set to true
			// whether or not anything changed.
			onBackPressed();
			savepic();
			quikActivity(true);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void saveFilterThumb(int idx, Bitmap bitmap) {
		String sharedir = FileManager.getInkSharetDirPath();
		// Index 0 becomes "kx_effects1"; no file extension is appended here.
		String effectPath = sharedir + "kx_effects" + (idx + 1);
		NoteFileHelper.GetInstance().SavePngtoSdCard(effectPath, bitmap);
	}

	public void stopProcess() {
		// The task is cancelled only if it has not finished, so a completed result is never
		// discarded.
		if (filterTask != null
				&& filterTask.getStatus() != MyAsyncTask.Status.FINISHED) {
			filterTask.cancel(true);
		}

		if (loadingDailog != null) {
			// The dismiss is wrapped because it may fail if the dialog's window is already gone,
			// and stopping must not crash the back or save path.
			try {
				loadingDailog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
