/*
 * Reads and writes a binary little-endian ink format and fits loaded documents to the current
 * screen. readInk reads a header, a pen record from readPen, the page style and a page count, then
 * calls readPage for each page, and readPage calls readSegment for each stroke. saveInk writes the
 * same fields in the same order through writeParams, so a field added on one side must be added on
 * the other at the same position. loadScaledInk wraps readInk and rescales the result against
 * AppConfig's current pen, style and device values. Thumbnail bitmaps come separately, from raw
 * 40x40 pixel assets.
 */
package com.evlazo.ink.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.evlazo.ink.config.AppConfig;
import com.evlazo.ink.model.DeviceInfo;
import com.evlazo.ink.model.InkDocument;
import com.evlazo.ink.model.InkPage;
import com.evlazo.ink.model.InkParams;
import com.evlazo.ink.model.InkStyle;
import com.evlazo.ink.model.Stroke;
import com.evlazo.ink.model.StrokePoint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 笔刷资源管理——读取、保存ink文件，完成参数调整。
 * @see StrokePoint
 * @see Stroke
 * @see InkStyle
 * @see InkPage
 * @see InkParams
 */
public final class BrushManager {
	/**默认字节序：低字节序*/
	private static ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
	
	/**
	 * Created on the first getInstance call and held for the life of the process.
	 */
	private static BrushManager instance = null;
	private FileHelper store;
	
	/**
	 * 获取管理器的单例引用
	 * @return 管理器引用
	 */
	public static BrushManager getInstance() {
		// store is bound at the same moment the instance is created, so readInk and saveInk depend
		// on getInstance having run first.
		if (instance == null) {
			instance = new BrushManager();
			instance.store = FileHelper.getInstance();
		}
		return instance;
	}
	
	/**
	 * 锁定一段连续的内存空间（在连续写入数据时，便于公用缓冲区）
	 * @param size 申请的内存空间大小（字节）
	 * @return 分配的缓冲区
	 */
	private static ByteBuffer allocateBuffer(final int size) {
		// Every read and write goes through this method, so both sides share the byte order in
		// byteOrder.
		ByteBuffer buff = ByteBuffer.allocate(size);
		buff.order(byteOrder);
		return buff;
	}
	
	/**
	 * Falls back to decoding the drawable resource defIconId whenever loadBitmap returns null,
	 * which covers any failure and not only a missing asset.
	 */
	public static Bitmap loadBitmapOrDefault(final Context context, final String bmpResName, final int defIconId) {
		Bitmap brushPreview = loadBitmap(context, bmpResName);
		if (brushPreview == null) {
			brushPreview = BitmapFactory.decodeResource(context.getResources(), defIconId);
		}
		return brushPreview;
	}
	/**
	 * 从文件中读取缩略位图
	 * <p/>此类文件固定尺寸为40x40，格式为ARGB_8888。
	 * @param context 应用程序上下文（用于创建bitmap）
	 * @param bmpResName 资源文件名
	 * @return 缩略位图，失败返回空值
	 */
	private static Bitmap loadBitmap(final Context context, final String bmpResName) {
		try {
			// Any failure ends in the catch and yields null; for example, an asset shorter than
			// 40*40*4 = 6400 bytes makes getInt throw.
			byte[] bytes = FileHelper.getInstance().readAsset(bmpResName, context);
			if (bytes != null) {
				ByteBuffer buff = allocateBuffer(bytes.length);
				buff.put(bytes);
				buff.flip();
				int[] colors = new int[40 * 40];
				for (int i = 0; i < colors.length; i++) {
					// Each pixel is one int in buffer order, taken as an ARGB_8888 color, filled
					// row by row.
					colors[i] = buff.getInt();
				}
				Bitmap temp = Bitmap.createBitmap(colors, 40, 40, Config.ARGB_8888);
				// Copying gives a mutable bitmap; the temporary one is recycled straight after.
				Bitmap result = temp.copy(Config.ARGB_8888, true);
				AppConfig.recycleBitmap(temp);
				return result;
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 从外部文件中读取笔刷原始信息
	 * @param fileName 文件名
	 * @return ink文档
	 */
	private InkDocument readInk(final String fileName) {
		// Stays null unless the whole file parses.
		InkDocument doc = null;
		try {
			byte[] bytes = store.readBytes(fileName);
			if (bytes != null) {
				ByteBuffer buff = allocateBuffer(bytes.length);
				buff.put(bytes);
				buff.flip();
				// Only version 10 and above is parsed, and saveInk writes 10; lower versions give
				// null.
				int version = buff.get();
				if (version >= 10) {
					DeviceInfo deviceInfo = new DeviceInfo();
					// The title is a fixed 64-byte field: saveInk zero-pads it, and the NUL
					// characters are stripped again below.
					byte[] title = new byte[256 / 4];
					buff.get(title);
					deviceInfo.screenWidth = buff.getShort();
					deviceInfo.screenHeight = buff.getShort();
					// 当前毛笔的参数
					InkParams brushConfig = readPen(buff);
					// The device's dp scale is taken from the file pen's scale.
					deviceInfo.dpScale = brushConfig.scale;
					InkStyle style = new InkStyle(brushConfig.scale);
					// 版式设置
					style.paddingRect.left = 0;
					// Only widths and heights are stored, and left and top are set to 0, so right
					// and bottom equal the width() and height() values that saveInk wrote.
					style.paddingRect.right = buff.getShort();
					style.paddingRect.top = 0;
					style.paddingRect.bottom = buff.getShort();
					style.bounds.left = 0;
					style.bounds.right = buff.getShort();
					style.bounds.top = 0;
					style.bounds.bottom = buff.getShort();
					style.marginLeft = buff.get();
					style.marginTop = buff.get();
					style.marginRight = buff.get();
					style.marginBottom = buff.get();
					style.lineHeight = buff.getShort();
					style.textOri = buff.get();
					style.pageMode = buff.get();
					style.bgType = buff.get();
					// Each flag is one byte, and any positive value reads as true.
					style.bgLineVisible = buff.get() > 0;
					style.isFixWidth = buff.get() > 0;
					style.backColor = buff.getInt();
					style.backResId = buff.getInt();
					InkDocument parsed = new InkDocument(brushConfig, style, deviceInfo);
					parsed.setTitle(new String(title).replace("\0", ""));
					int pageCount = buff.getShort();
					for (int i = 0; i < pageCount; i++) {
						InkPage page = readPage(buff, brushConfig, style.pageMode);
						// A page that fails to parse, because of an unknown flag or page mode,
						// discards the whole document, since every later field would be read from
						// the wrong offset.
						if (page == null) {
							return null;
						}
						parsed.addPage(page);
					}
					doc = parsed;
				}
			}
		} catch (Exception e) {
		}
		return doc;
	}
	/**
	 * 从文件中读取笔刷，并根据当前屏幕进行缩放
	 * @param fileName 文件名
	 * @return ink文档，失败返回空值
	 */
	public InkDocument loadScaledInk(final String fileName) {
		// Names not ending in .ink are rejected before any file is read.
		if(!fileName.endsWith(".ink")){
			return null;
		}
		InkDocument inkDoc = readInk(fileName);
		InkParams brushConfig = AppConfig.brushConfig;
		InkStyle style = AppConfig.pageStyle;
		DeviceInfo deviceInfo = AppConfig.deviceConfig;
		// A failed read, or a document with no pages, is returned unchanged, which may be null.
		if (inkDoc != null && inkDoc.getPages().size() > 0) {
			// Rescaling runs when the pen scales differ by 0.03 or more or when either screen
			// dimension differs. For example, a file scale of 3.0 against a current scale of 2.0
			// triggers it.
			if (!(Math.abs(brushConfig.scale - inkDoc.getParams().scale) < 0.03)
					|| deviceInfo.screenWidth !=inkDoc.getDeviceInfo().screenWidth 
					|| deviceInfo.screenHeight != inkDoc.getDeviceInfo().screenHeight) {
				InkParams fileBrushConfig = inkDoc.getParams();
				InkStyle fileStyle = inkDoc.getSettings();
				DeviceInfo fileDeviceInfo = inkDoc.getDeviceInfo();
				float scale = (float)deviceInfo.screenWidth / fileDeviceInfo.screenWidth;
				float heightRatio = (float)deviceInfo.screenHeight / fileDeviceInfo.screenHeight;
				// Points use the smaller of the two screen ratios, so strokes fit both dimensions.
				// For example, a 1080x1920 file on a 720x1440 screen gives min(0.667, 0.75) =
				// 0.667.
				scale = scale < heightRatio ? scale : heightRatio;
				// For example, a file scale of 2.0 on a 3.0 device gives 1.5, so a max width of 30
				// becomes 20 before clampPenWidth bounds it. The view rects below are divided by
				// the same ratio.
				float densityRatio = brushConfig.scale / fileBrushConfig.scale;
				fileBrushConfig.maxPenWidth /= densityRatio;
				fileBrushConfig.minPenWidth /= densityRatio;
				fileBrushConfig.clampPenWidth();
				for (int pi = 0; pi < inkDoc.getPages().size(); pi++) {
					InkPage page = inkDoc.getPages().get(pi);
					if (page == null || page.getStrokeItems().size() <= 0) {
						continue;
					}
					for (int i = 0; i < page.getStrokeItems().size(); i++) {
						for (int j = 0; j < page.getStrokeItems().get(i).getPoints().size(); j++) {
							StrokePoint pt = page.getStrokeItems().get(i).getPoints().get(j);
							// Points are changed in place, so the document's own objects are
							// rescaled.
							pt.x *= scale;
							pt.y *= scale;
							pt.radius *= scale;
							pt.controlX *= scale;
							pt.controlY *= scale;
							pt.controlZ *= scale;
						}
					}
					// Bounds must be recomputed because they derive from the points just moved.
					page.computeBounds();
					page.setViewRect(new Rect((int)(page.getViewRect().left / densityRatio), (int)(page.getViewRect().top / densityRatio), 
							(int)(page.getViewRect().right / densityRatio), (int)(page.getViewRect().bottom / densityRatio)));
				}
				fileStyle.scale(densityRatio);
				// These assign the current style's own Rect objects, so the document and
				// AppConfig.pageStyle share them.
				fileStyle.bounds = style.bounds;
				fileStyle.paddingRect = style.paddingRect;
			}
		}
		return inkDoc;
	}
	
	/**
	 * 读取一段笔迹数据
	 * @param buff 缓冲区
	 * @return 段对象
	 */
	private static Stroke readSegment(ByteBuffer buff) {
		Stroke stroke = new Stroke();
		// Each point then takes six bytes: two shorts and two offset bytes.
		int ptCount = buff.getShort();
		float pressureSum = 0;
		for (int j = 0; j < ptCount; j++) {
			StrokePoint pt = new StrokePoint();
			pt.x = buff.getShort();
			pt.y = buff.getShort();
			// Pressure and radius are stored minus 127 in a signed byte, so they read back in the
			// range 0..254.
			pt.pressure = 127 + buff.get();
			pt.radius = 127 + buff.get();
			// pressureSum is a running total; for example, pressures 130 and then 140 give sums of
			// 130 and 270.
			pt.pressureSum = pressureSum + pt.pressure;
			stroke.addPoint(pt);
			pressureSum = pt.pressureSum;
		}
		return stroke;
	}
	
	/**
	 * 从字节缓冲区中读取一页笔迹数据<p/>
	 * 注意，由于笔画顶点需要具备坐标范围的相关信息，所以读取笔迹信息之后需要计算顶点范围
	 * @param buff 缓冲区
	 * @param currentPen 当前笔
	 * @param pageMode 页模式
	 * @return 页对象
	 */
	private static InkPage readPage(ByteBuffer buff, InkParams currentPen, int pageMode) {
		InkPage pageData = null;
		// Flag 0 reuses the document pen and flag 1 means a page-specific pen record follows; any
		// other value makes the method return null.
		byte paramFlag = buff.get();
		if (paramFlag == 0 || paramFlag == 1) {
			if (paramFlag == 1) {
				pageData = new InkPage(readPen(buff));
			} else {
				pageData = new InkPage(currentPen);
			}
			pageData.setMode(buff.get());
			boolean success = true;
			// 处理笔迹显示范围
			switch (pageMode) {
			case 1:
				break;
			case 0:
				pageData.setAngle(buff.getInt());
				// Scales are stored as a percent in a signed byte; for example, a stored 80 reads
				// back as 0.8.
				pageData.setScale(buff.get() / 100f);
				pageData.setScaleY(buff.get() / 100f);
				pageData.setViewRect(new Rect(buff.getShort(), buff.getShort(), buff.getShort(), buff.getShort()));
				break;
			default:
				success = false;
				break;
			}
			// 处理段数据
			if (success) {
				int count = buff.getShort();
				for (int i = 0; i < count; i++) {
					Stroke stroke = readSegment(buff);
					pageData.addStroke(stroke);
				}
				pageData.computeBounds();
			} else {
				pageData = null;
			}
		}
		return pageData;
	}
	
	/**
	 * 从缓冲区中读取笔迹参数
	 * @param buff 缓冲区
	 * @return 笔迹参数
	 */
	private static InkParams readPen(ByteBuffer buff) {
		// The scale of 1 is overwritten below from the record.
		InkParams pen = new InkParams(1f);
		pen.color = buff.getInt();
		pen.penType = buff.get();
		// The max width uses the 127 offset, giving 0..254, while the min width is a plain signed
		// byte.
		pen.maxPenWidth = 127 + buff.get();
		pen.minPenWidth = buff.get();
		// The scale is stored times 20: a stored 60 gives 3.0, and saving 2.625 writes 52, which
		// reads back as 2.6.
		pen.scale = buff.get() / 20f;
		pen.alpha = buff.get();
		// A signed byte reads values above 127 as negative; those are shifted up by 256, so a
		// stored 255 reads as 255.
		if (pen.alpha < 0) {
			pen.alpha += 256;
		}
		pen.curveParam1 = buff.get();
		pen.curveParam2 = buff.get();
		pen.curveParam3 = buff.get();
		pen.curveParam4 = buff.get();
		pen.curveParam5 = buff.get();
		pen.curveParam6 = buff.get();
		pen.curveParam7 = buff.get();
		pen.curveParam8 = buff.get();
		return pen;
	}

	/**
	 * Writes the same 17-byte pen record that readPen reads: the color int, then one byte each for
	 * type, max width, min width, scale and alpha, then eight curve bytes.
	 */
	private static void writeParams(ByteBuffer buff, InkParams pen) {
		buff.putInt(pen.color);
		buff.put((byte) pen.penType);
		// Caps the width at 254, the most the 127 offset leaves in a signed byte.
		pen.maxPenWidth = pen.maxPenWidth < 254 ? pen.maxPenWidth : 254; //防止越界
		// The cap above is assigned back into pen, so the caller's object changes as well.
		buff.put((byte) (pen.maxPenWidth - 127));
		buff.put((byte) pen.minPenWidth);
		buff.put((byte) (pen.scale * 20));
		buff.put((byte) pen.alpha);
		buff.put((byte) pen.curveParam1);
		buff.put((byte) pen.curveParam2);
		buff.put((byte) pen.curveParam3);
		buff.put((byte) pen.curveParam4);
		buff.put((byte) pen.curveParam5);
		buff.put((byte) pen.curveParam6);
		buff.put((byte) pen.curveParam7);
		buff.put((byte) pen.curveParam8);
	}
	
	/**
	 * 保存ink文件<p/>
	 * 注意：<br/>
	 * 1、由于没有灵活的缓冲区（字节数组类没有提供辅助方法），目前的这部分只能采用预估的方式；<br/>
	 * 2、文档至少需要包含一页。<br/>
	 * @param doc 待保存的ink文档
	 * @param fileName 保存名
	 * @return 是否保存成功
	 */
	public boolean saveInk(final InkDocument doc, final String fileName) {
		boolean success = false;
		try {
			// The buffer has a fixed size of 500000 bytes; a larger document overflows it, and the
			// exception is caught, giving false.
			ByteBuffer buff = allocateBuffer(500000);
			// If any check fails nothing is written, and the empty buffer leads to false below.
			if (doc.getParams() != null && doc.getSettings() != null && doc.getDeviceInfo() != null
					&& doc.getPages().size() > 0) {
				InkParams pen = doc.getParams();
				InkStyle style = doc.getSettings();
				DeviceInfo deviceInfo = doc.getDeviceInfo();
				buff.put((byte) 10);
				String sTitle = doc.getTitle();
				byte[] title = new byte[256 / 4];
				// getBytes uses the platform default charset, matching new String in readInk;
				// titles longer than 64 bytes are cut at 64.
				byte[] btitle = sTitle.getBytes();
				int len = title.length < btitle.length ? title.length : btitle.length;
				for (int i = 0; i < len; i++) {
					title[i] = btitle[i];
				}
				buff.put(title);
				buff.putShort((short) deviceInfo.screenWidth);
				buff.putShort((short) deviceInfo.screenHeight);
				writeParams(buff, pen);
				//PenSettings
				buff.putShort((short) (style.paddingRect.width()));
				buff.putShort((short) (style.paddingRect.height()));
				buff.putShort((short) (style.bounds.width()));
				buff.putShort((short) (style.bounds.height()));
				buff.put((byte) style.marginLeft);
				buff.put((byte) style.marginTop);
				buff.put((byte) style.marginRight);
				buff.put((byte) style.marginBottom);
				buff.putShort((short) style.lineHeight);
				buff.put((byte) style.textOri);
				buff.put((byte) style.pageMode);
				buff.put((byte) style.bgType);
				buff.put((byte) (style.bgLineVisible?1:0));
				buff.put((byte) (style.isFixWidth?1:0));
				buff.putInt(style.backColor);
				buff.putInt(style.backResId);
				//PageData
				buff.putShort((short) doc.getPages().size());
				for (int pi = 0; pi < doc.getPages().size(); pi++) {
					InkPage page = doc.getPages().get(pi);
					InkParams currentParams = doc.getParams();
					int pageMode = doc.getSettings().pageMode;
					// Relies on InkParams.equals: pages equal to the document pen write flag 0 and
					// no pen record.
					if (currentParams.equals(page.getParams())) {
						buff.put((byte) 0);
					} else {
						buff.put((byte) 1);
						writeParams(buff, page.getParams());
					}
					buff.put((byte) page.getMode());
					boolean pageModeKnown = true;
					switch (pageMode) {
					case 1:
						break;
					case 0:
						buff.putInt(page.getAngle());
						// A scale of 1.0 is written as 100.
						buff.put((byte) (page.getScale() * 100));
						buff.put((byte) (page.getScaleY() * 100));
						buff.putShort((short) page.getViewRect().left);
						buff.putShort((short) page.getViewRect().top);
						buff.putShort((short) page.getViewRect().right);
						buff.putShort((short) page.getViewRect().bottom);
						break;
					default:
						pageModeKnown = false;
						break;
					}
					if (pageModeKnown) {
						buff.putShort((short) page.getStrokes().size());
						for (int i = 0; i < page.getStrokes().size(); i++) {
							Stroke stroke = page.getStrokes().get(i);
							buff.putShort((short) stroke.getPoints().size());
							for (int j = 0; j < stroke.getPoints().size(); j++) {
								StrokePoint pt = stroke.getPoints().get(j);
								buff.putShort((short) pt.x);
								buff.putShort((short) pt.y);
								// Caps pressure and radius at 254, the most the 127 offset
								// leaves in a signed byte.
								pt.pressure = pt.pressure < 254 ? pt.pressure : 254;
								pt.radius = pt.radius < 254 ? pt.radius : 254;
								buff.put((byte) (pt.pressure - 127));
								buff.put((byte) (pt.radius - 127));
							}
						}
					} else {
						// An unknown page mode stops writing at this page, after its flag, pen and
						// mode bytes.
						break;
					}
				}
			}
			buff.flip();
			// After flip the limit equals the bytes written, so only those are saved. A document
			// that wrote nothing leaves the file alone and reports failure.
			byte[] bytes = new byte[buff.limit()];
			buff.get(bytes);
			success = bytes.length > 0 && store.writeBytes(fileName, bytes);
		} catch (Exception e) {
		}
		return success;
	}
}
