package com.evlazo.note.network.operation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.evlazo.note.R;
import com.evlazo.note.database.NoteDBTask;
import com.evlazo.note.init.SystermInit;
import com.evlazo.note.ink.bean.NoteBean;
import com.evlazo.note.ink.setting.SettingUtility;
import com.evlazo.note.ink.util.GlobalContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import noteserver.NoteServer;

/** Sync jobs against the stand-in note server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private NoteServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = new NoteServer(tmp.newFolder("server")).start(0);
        GlobalContext.SERVER_ROOT = server.getRoot();
        app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void await(String what, BooleanSupplier ok) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!ok.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private static byte[] write(String path, String text) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return text.getBytes("UTF-8");
    }

    @Test
    public void nameDialogLoginVerifiesUser() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SystermInit.checkLogin(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.vip_ip_addr_et)).setText("alice");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        await("verified user", () -> GlobalContext.getInstance().getUserBean().getVeritfied() == 3);
        assertEquals("alice", GlobalContext.getInstance().getUserBean().getName());
    }

    @Test
    public void uploadSendsNoteThenItsFiles() throws Exception {
        NoteBean note = new NoteBean(NoteBean.TYPE_INK);
        note.setTitle(SettingUtility.getPrivacyStr());
        byte[] ink = write(note.getDataPath(), "ink strokes");
        byte[] thumb = write(note.getThumbpicPath(), "thumb png");
        NoteDBTask.addOrUpdateNote(note);
        String id = note.getNote_id();

        assertTrue(SystermInit.uploadNote(app));
        await("note sync bit", () -> NoteDBTask.getNote(id).getSync_satues() == 1);
        assertTrue(new File(server.getDir(), "notes/" + id + ".json").isFile());
        // the next sync sends the files of the note now on the server
        SystermInit.uploadNote(app);
        await("file sync bits", () -> NoteDBTask.getNote(id).getSync_satues() == 7);
        assertArrayEquals(ink, Files.readAllBytes(new File(server.getDir(),
                "media/ink/" + new File(note.getDataPath()).getName()).toPath()));
        assertArrayEquals(thumb, Files.readAllBytes(new File(server.getDir(),
                "media/thumb/" + new File(note.getThumbpicPath()).getName()).toPath()));
    }
}
