/*
 * Checks how NoteListBean merges a page of notes by note id. The list helper builds ink notes with
 * the given ids and total, and ids joins the ids in order, so "bax" means b, then a, then x. A
 * null or empty page is expected to change nothing, the total included. Otherwise the total is
 * taken from the incoming page, even when it is smaller.
 */
package com.evlazo.note.ink.bean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** How the grid's list merges a page of newer or older notes. */
@RunWith(RobolectricTestRunner.class)
public class NoteListBeanTest {

    private static NoteListBean list(int total, String... ids) {
        NoteListBean list = new NoteListBean();
        for (String id : ids) {
            NoteBean note = new NoteBean(NoteBean.TYPE_INK);
            note.setNote_id(id);
            list.getNoteList().add(note);
        }
        list.setTotal_number(total);
        return list;
    }

    private static String ids(NoteListBean list) {
        StringBuilder ids = new StringBuilder();
        for (NoteBean n : list.getNoteList()) {
            ids.append(n.getNote_id());
        }
        return ids.toString();
    }

    @Test
    public void newerPageGoesInFrontOneByOneWithoutKnownIds() {
        NoteListBean shown = list(1, "x");
        shown.addNewData((NoteListBean) null);
        shown.addNewData(list(4));
        assertEquals("x", ids(shown));
        assertEquals(1, shown.getTotal_number());

        // Traced: x is already shown and the second a repeats, so only a and b are added, each one
        // put in front, which leaves b first: "bax".
        shown.addNewData(list(9, "a", "b", "x", "a"));
        assertEquals("bax", ids(shown));
        assertEquals(9, shown.getTotal_number());
    }

    @Test
    public void olderPageIsAppendedWithoutKnownIds() {
        NoteListBean shown = list(1, "x");
        shown.addOldData(list(4));
        assertEquals(1, shown.getTotal_number());
        shown.addOldData(list(7, "c"));
        assertEquals("xc", ids(shown));
        assertEquals(7, shown.getTotal_number());

        // c and x are already shown and the last c repeats the first, so only d is appended, and
        // the total drops to the page's 5.
        shown.addOldData(list(5, "c", "x", "d", "c"));
        assertEquals("xcd", ids(shown));
        assertEquals(5, shown.getTotal_number());
    }

    @Test
    public void removeRepeNoteDropsOnlyARepeatedId() {
        NoteListBean shown = list(2, "a", "b");
        assertFalse(shown.removeRepeNote());
        assertEquals("ab", ids(shown));
        shown = list(3, "a", "b", "a");
        assertTrue(shown.removeRepeNote());
        assertEquals("ab", ids(shown));
        assertEquals(2, shown.getTotal_number());
    }
}
