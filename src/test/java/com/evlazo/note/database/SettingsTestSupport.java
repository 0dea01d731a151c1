package com.evlazo.note.database;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlazo.note.ink.util.MyAsyncTask;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * For the settings tests: drops the static caches the app keeps for its one process (database
 * helper, preferences, last tasks), which would otherwise reach into an earlier test's
 * application, and waits for the app's background work.
 */
public final class SettingsTestSupport {

	private SettingsTestSupport() {
	}

	public static void resetStatics() throws Exception {
		clear(NoteDatabaseHelper.class, "singleton");
		Class<?> helper = Class.forName("com.evlazo.note.ink.setting.SettingHelper");
		clear(helper, "editor");
		clear(helper, "sharedPreferences");
		NoteDBBackup.backupTask = null;
		com.evlazo.note.task.ClearCacheTask.clearCacheTask = null;
	}

	private static void clear(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until done holds (background threads post their results there). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	public static void await(final MyAsyncTask<?, ?, ?> task) throws InterruptedException {
		await(() -> task.getStatus() == MyAsyncTask.Status.FINISHED);
	}
}
