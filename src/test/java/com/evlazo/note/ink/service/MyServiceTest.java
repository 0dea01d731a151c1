/*
 * Starts MyService under Robolectric and checks what its first launch leaves in the database, and
 * that destroying it cancels its sync timer. The first test waits on NoteDBBackup.backupTask and
 * then on at least 13 listed backgrounds. It expects notes ink-000000 to ink-000006 with data and
 * thumbnail files, the first three of TYPE_TUYA and the rest TYPE_INK. The second test reads the
 * private mTimer by reflection and tries to schedule on it.
 */
package com.evlazo.note.ink.service;

import static com.evlazo.note.database.SettingsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.evlazo.note.database.BgDBTask;
import com.evlazo.note.database.NoteDBBackup;
import com.evlazo.note.database.NoteDBTask;
import com.evlazo.note.database.SettingsTestSupport;
import com.evlazo.note.ink.bean.BgBean;
import com.evlazo.note.ink.bean.NoteBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyServiceTest {

	private MyService service;

	@Before
	public void reset() throws Exception {
		SettingsTestSupport.resetStatics();
	}

	/**
	 * Reads the private mTimer from the current service through reflection, so service must
	 * already be assigned by the test.
	 */
	private Timer timer() throws Exception {
		Field timer = MyService.class.getDeclaredField("mTimer");
		timer.setAccessible(true);
		return (Timer) timer.get(service);
	}

	/** Stops the service's sync timer, which would otherwise outlive this test. */
	@After
	public void stopTimer() throws Exception {
		timer().cancel();
	}

	@Test
	public void firstLaunchLeavesTheGuideNotesAndBackgroundsInTheDatabase() throws Exception {
		// Offline, so the start-up sync (the sync area's) stays out of this test.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
		await(NoteDBBackup.backupTask);
		await(() -> BgDBTask.getBgList(100).size() >= 13);

		for (int i = 0; i <= 6; i++) {
			NoteBean note = NoteDBTask.getNote("ink-00000" + i);
			assertTrue(new File(note.getDataPath()).length() > 0);
			assertTrue(new File(note.getThumbpicPath()).length() > 0);
			assertEquals(i <= 2 ? NoteBean.TYPE_TUYA : NoteBean.TYPE_INK, note.getType());
		}
		List<BgBean> bgs = BgDBTask.getBgList(100);
		// A TreeSet sorts the ids and drops duplicates, so the list comparison does not depend on
		// query order, and the separate size check of 13 catches duplicate rows the set would
		// hide.
		TreeSet<Integer> ids = new TreeSet<Integer>();
		for (BgBean bg : bgs) {
			ids.add(bg.id);
			assertTrue(new File(bg.path).exists());
		}
		assertEquals(Arrays.asList(1000, 1003, 1005, 1006, 1007, 1009, 1010, 1011, 1012, 1013,
				1014, 1015, 1016), Arrays.asList(ids.toArray()));
		assertEquals(13, bgs.size());
	}

	@Test
	public void destroyedServiceCancelsItsSyncTimer() throws Exception {
		service = Robolectric.buildService(MyService.class).create().destroy().get();
		try {
			// java.util.Timer.schedule throws IllegalStateException once the timer has been
			// cancelled, so reaching fail means destroy left the timer running.
			timer().schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 60000L);
			fail("the sync timer outlives the service");
		} catch (IllegalStateException cancelled) {
		}
	}
}
