/*
 * Exercises the note database across a schema upgrade and through the login reply. The first test
 * lowers the stored version of each helper of note_db and reopens it, expecting the rows to
 * survive. The second adds 201 notes, feeds Login a success reply, and expects the user name on
 * the notes and clearAllMyNotes(201) to empty the table. resetStatics runs before each test so
 * that the helper singleton is built again for this test's application.
 */
package com.evlazo.note.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;

import com.evlazo.note.ink.bean.NoteBean;
import com.evlazo.note.ink.util.GlobalContext;
import com.evlazo.note.network.operation.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class NoteDBTaskTest {

	@Before
	public void reset() throws Exception {
		SettingsTestSupport.resetStatics();
	}

	/**
	 * Writes the version straight into the open file and closes the helper, so the next helper
	 * opened on that file sees the lower version, which SQLiteOpenHelper treats as an upgrade when
	 * its own version is higher.
	 */
	private static void setVersion(SQLiteOpenHelper helper, int version) {
		helper.getWritableDatabase().setVersion(version);
		helper.close();
	}

	@Test
	public void notesSurviveADatabaseUpgrade() throws Exception {
		NoteBean note = new NoteBean(0);
		NoteDBTask.addOrUpdateNote(note);
		// as if the note had been saved by the previous release
		setVersion(NoteDatabaseHelper.getInstance(), 21);
		// Drops the cached helper so that the next call opens a new one, which then finds version
		// 21 on disk.
		SettingsTestSupport.resetStatics();
		assertNotNull(NoteDBTask.getNote(note.getNote_id()));

		// the network package's helper of note_db, whose constructor is package-private
		Constructor<?> c = Class.forName("com.evlazo.note.network.base.DatabaseHelper")
				.getDeclaredConstructor(Context.class);
		c.setAccessible(true);
		SQLiteOpenHelper helper = (SQLiteOpenHelper) c.newInstance(GlobalContext.getInstance());
		helper.getWritableDatabase().execSQL("insert into note_info (nid) values ('n1')");
		setVersion(helper, 1);
		helper = (SQLiteOpenHelper) c.newInstance(GlobalContext.getInstance());
		assertEquals(1, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "note_info"));
	}

	@Test
	public void loginNamesEveryNoteAndClearTakesItsLimit() {
		for (int i = 0; i < 201; i++) {
			NoteBean note = new NoteBean(0);
			note.setNote_id("n" + i);
			note.setModified_date(i + 1);
			NoteDBTask.addNote(note);
		}
		GlobalContext.getInstance().getUserBean().setName("alice");
		byte[] reply = "{\"statues\":\"sucess\",\"method\":\"login\",\"value\":\"alice\"}".getBytes();
		new Login(null).onReceiveData(null, reply, reply.length);
		assertEquals("alice", NoteDBTask.getNote("n0").getUser_name());

		NoteDBTask.clearAllMyNotes(201);
		assertEquals(0, NoteDBTask.getNoteCount());
	}
}
