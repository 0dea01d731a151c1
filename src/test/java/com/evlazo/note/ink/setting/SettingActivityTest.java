/*
 * Robolectric tests for the settings screen. Each test resets shared static state and builds a
 * resumed SettingActivity, then taps preference rows the way a finger would. For rows that start
 * background work, the test then waits on the static task field that work publishes. Only after
 * that does it check the note database, the files on disk, stored settings, toasts, dialogs or the
 * next started activity. Backup and restore both publish into NoteDBBackup.backupTask, so each
 * click must be followed by its own await before the next step reads the result.
 */
package com.evlazo.note.ink.setting;

import static com.evlazo.note.database.SettingsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evlazo.ink.model.DeviceInfo;
import com.evlazo.ink.model.InkParams;
import com.evlazo.ink.util.FileHelper;
import com.evlazo.note.database.NoteDBBackup;
import com.evlazo.note.database.NoteDBTask;
import com.evlazo.note.database.SettingsTestSupport;
import com.evlazo.note.guide.GuideAppstart;
import com.evlazo.note.ink.bean.NoteBean;
import com.evlazo.note.ink.files.FileManager;
import com.evlazo.note.task.ClearCacheTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * The activity under test, rebuilt for every test after the statics are reset.
	 */
	private SettingActivity settings;

	@Before
	public void openSettings() throws Exception {
		SettingsTestSupport.resetStatics();
		// setup() takes the activity through create, start and resume. The idle then runs whatever
		// those callbacks posted to the main looper, so the preference list is populated before
		// any click.
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the row of the preference with this key, as a tap on the list does. */
	private void click(String key) {
		// The preference is matched to its row by object identity against the adapter's items,
		// because list positions shift with headers and categories.
		Preference pref = settings.findPreference(key);
		ListView list = settings.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == pref) {
				// The row's own item id is passed along, as a real tap would report it; no child
				// view is needed for the click listener to fire.
				list.performItemClick(null, i, rows.getItemId(i));
				// Click handlers may post further work, so the looper is drained before the caller
				// checks anything.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no adapter row holds this exact preference object.
		fail("no row " + key);
	}

	/**
	 * Stores a note with the given id at once, so it is in the database before any backup or
	 * cleanup runs.
	 */
	private static NoteBean note(String id) {
		NoteBean note = new NoteBean(0);
		note.setNote_id(id);
		NoteDBTask.addOrUpdateNote(note);
		return note;
	}

	@Test
	public void backupThenRestoreBringsDeletedNotesBack() throws Exception {
		NoteBean kept = note("note-kept");
		NoteBean lost = note("note-lost");

		click(SettingActivity.NOTE_BACKUP);
		// Blocks until the backup task finishes; without this the file-length check could run
		// against a file still being written.
		await(NoteDBBackup.backupTask);
		assertTrue(new File(FileManager.getBackupFilePath()).length() > 0);

		// The note is deleted after the backup, so only the restore can bring it back.
		NoteDBTask.deleteNote(lost);
		assertNull(NoteDBTask.getNote("note-lost"));

		click(SettingActivity.NOTE_LOAD_BACKUP);
		// The restore publishes into the same static task field as the backup, so waiting on it
		// again covers the restore.
		await(NoteDBBackup.backupTask);
		assertEquals(lost.getDataPath(), NoteDBTask.getNote("note-lost").getDataPath());
		assertNotNull(NoteDBTask.getNote(kept.getNote_id()));
		// A count of exactly 2 shows the restore brought back the lost note without duplicating
		// the kept one.
		assertEquals(2, NoteDBTask.getNoteCount());
	}

	@Test
	public void clearCacheRemovesUnusedFilesAndKeepsTheNotesFiles() throws Exception {
		NoteBean note = note("note-with-files");
		byte[] data = { 1, 2, 3 };
		// Files for a note that is still in the database; these must survive the cleanup.
		FileHelper.getInstance().writeBytes(note.getDataPath(), data);
		FileHelper.getInstance().writeBytes(note.getThumbpicPath(), data);
		String unusedInk = FileManager.getInkDataDirPath() + "unused.ink";
		String unusedPic = FileManager.getInkPicLargeDirPath() + "unused.jpg";
		String shared = FileManager.getShareFilePath();
		// Two files that no note refers to, plus the shared-picture file.
		FileHelper.getInstance().writeBytes(unusedInk, data);
		FileHelper.getInstance().writeBytes(unusedPic, data);
		FileHelper.getInstance().writeBytes(shared, data);

		click(SettingActivity.NOTE_CLEAR_CACHE);
		await(ClearCacheTask.clearCacheTask);

		assertFalse(new File(unusedInk).exists());
		assertFalse(new File(unusedPic).exists());
		assertFalse(new File(shared).exists());
		assertTrue(new File(note.getDataPath()).exists());
		assertTrue(new File(note.getThumbpicPath()).exists());
		// Three files vanish but the toast reports 2, so the shared-picture file is removed
		// without being counted as an unused file.
		assertEquals("2 unused files deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteNoteCacheRemovesTheSharedPictures() throws Exception {
		String shared = FileManager.getShareFilePath();
		FileHelper.getInstance().writeBytes(shared, new byte[] { 1 });
		// Called directly rather than through a preference row.
		FileManager.deleteNoteCache();
		assertFalse(new File(shared).exists());
	}

	@Test
	public void defaultSettingsResetThePenAndTheTwoPreferences() throws Exception {
		// The same dp scale is used for every InkParams here, so the freshly built defaults
		// compare equal to the stored ones.
		float scale = DeviceInfo.getInstance(settings).dpScale;
		InkParams pen = new InkParams(scale);
		pen.color = Color.RED;
		pen.maxPenWidth = 90;
		// Saved for both modes 0 and 1, so the loop below proves the reset covers each mode.
		pen.save(settings, 0);
		pen.save(settings, 1);
		SettingUtility.setShowUnderline(false);
		SettingUtility.setFixCharWidth(true);

		click(SettingActivity.NOTE_DEFAULT_SETTING);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The reset happens only after confirming the dialog, and its work is posted, hence the
		// idle that follows.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// A newly built InkParams gives the default values that both stored modes must match
		// again.
		InkParams fresh = new InkParams(scale);
		for (int mode = 0; mode <= 1; mode++) {
			InkParams stored = new InkParams(scale);
			stored.load(settings, mode);
			assertEquals(fresh.color, stored.color);
			assertEquals(fresh.maxPenWidth, stored.maxPenWidth);
		}
		assertTrue(SettingUtility.getShowUnderline());
		assertFalse(SettingUtility.getFixCharWidth());
		assertEquals("set default setting finish", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkboxesChangeWhatTheEditorAndTheUploadsRead() throws Exception {
		// Starting values after the statics reset; each click below toggles one checkbox exactly
		// once.
		assertEquals("public", SettingUtility.getPrivacyStr());
		assertFalse(SettingUtility.getFixCharWidth());

		click(SettingActivity.EN_PRIVACY_KY);
		click(SettingActivity.FIX_CHAR_WIDTH_KY);
		click(SettingActivity.SHOW_UNDERLINE_KY);

		assertEquals("private", SettingUtility.getPrivacyStr());
		assertTrue(SettingUtility.getFixCharWidth());
		// Show-underline starts out true (the defaults test expects true after a reset), so a
		// single click turns it off.
		assertFalse(SettingUtility.getShowUnderline());
	}

	@Test
	public void helpOpensTheGuide() throws Exception {
		click(SettingActivity.NOTE_HELP);
		// Robolectric records the started intent instead of launching it, so the target class is
		// read back from that intent.
		assertEquals(GuideAppstart.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void syncAsksANewUserToLogInFirst() throws Exception {
		// With no login stored after the reset, sync shows a dialog instead of starting a sync.
		click(SettingActivity.NOTE_SYNC);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
	}
}
