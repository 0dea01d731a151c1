/*
 * Backs up one note with count 5, changes its count to 9, then restores the backup, expecting the
 * restore to keep the newer row rather than overwrite it or add a second one. Backup and restore
 * each run as NoteDBBackup.backupTask, so the test waits for that task through
 * SettingsTestSupport.await before reading the database.
 */
package com.evlazo.note.database;

import static com.evlazo.note.database.SettingsTestSupport.await;
import static org.junit.Assert.assertEquals;

import com.evlazo.note.ink.bean.NoteBean;
import com.evlazo.note.ink.files.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NoteDBBackupTest {

	@Before
	public void reset() throws Exception {
		SettingsTestSupport.resetStatics();
	}

	@Test
	public void restoreSkipsNotesAlreadyPresent() throws Exception {
		NoteBean note = new NoteBean(0);
		note.setNote_id("note-1");
		note.setCount(5);
		NoteDBTask.addOrUpdateNote(note);
		String backup = FileManager.getSystemDir() + "old.inkdb";
		NoteDBBackup.backUpNotes(backup, null);
		await(NoteDBBackup.backupTask);

		note.setCount(9);
		NoteDBTask.updateNote(note);
		NoteDBBackup.recoverNotes(Collections.singletonList(backup));
		await(NoteDBBackup.backupTask);

		assertEquals(9, NoteDBTask.getNote("note-1").getCount());
		assertEquals(1, NoteDBTask.getNoteCount());
	}
}
