/*
 * Checks that building the background table takes a background's id from its file name and adds
 * each file only once. A bundled JPEG asset is written into the background directory as 1234.jpg,
 * then buildBgTable runs twice over the same directory.
 */
package com.evlazo.note.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlazo.ink.util.FileHelper;
import com.evlazo.note.ink.bean.BgBean;
import com.evlazo.note.ink.files.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BgDBTaskTest {

	@Before
	public void reset() throws Exception {
		SettingsTestSupport.resetStatics();
	}

	@Test
	public void backgroundIdComesFromTheFileNameAndIsAddedOnce() {
		byte[] jpg = FileHelper.readAsset("1000.jpg", RuntimeEnvironment.getApplication());
		String path = FileManager.getInkPicBgDirPath() + "1234.jpg";
		FileHelper.getInstance().writeBytes(path, jpg);

		// The return value is read as the number of rows added: 1 on the first build, then 0 on
		// the second, with still only one background listed.
		assertEquals(1, BgDBTask.buildBgTable());
		BgBean bean = BgDBTask.getBg(1234);
		assertEquals(path, bean.path);
		assertTrue(new File(bean.ThumbPath).exists());

		assertEquals(0, BgDBTask.buildBgTable());
		assertEquals(1, BgDBTask.getBgList(10).size());
	}
}
