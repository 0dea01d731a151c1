/*
 * Runs sync jobs under Robolectric against a NoteServer on loopback, each test with its own server
 * folder: login, note and file upload, downloads, background pictures and the service timer. setUp
 * fakes a connected Wi-Fi network so the network code goes ahead. The jobs run on background
 * threads, so tests poll the database or the server folder with await, or wait on a latch released
 * after a reply is handled.
 */
package com.evlazo.note.network.operation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.Preference;
import android.widget.EditText;

import com.evlazo.note.R;
import com.evlazo.note.database.BgDBTask;
import com.evlazo.note.database.NoteDBTask;
import com.evlazo.note.init.SystermInit;
import com.evlazo.note.ink.bean.NoteBean;
import com.evlazo.note.ink.bean.NoteListBean;
import com.evlazo.note.ink.files.FileManager;
import com.evlazo.note.ink.service.MyService;
import com.evlazo.note.ink.setting.SettingActivity;
import com.evlazo.note.ink.setting.SettingUtility;
import com.evlazo.note.ink.util.GlobalContext;
import com.evlazo.note.network.base.NetTask;
import com.evlazo.note.network.httprequest.FileDownloader;
import com.google.gson.Gson;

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
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import noteserver.NoteServer;

/**
 * Sync jobs against the stand-in note server on loopback. The note database outlives a test in
 * this JVM, so each test uses its own note ids.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Gives each test a new directory for the server's files and downloads, removed afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private NoteServer server;
    private Context app;
    private ConnectivityManager cm;
    private NetworkInfo wifi;

    @Before
    public void setUp() throws Exception {
        server = new NoteServer(tmp.newFolder("server")).start(0);
        GlobalContext.SERVER_ROOT = server.getRoot();
        app = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept in a field so the service-timer test can go offline and then come back.
        wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls every 50 ms for up to 30 s, failing with the label on timeout; it does not idle the
     * looper, so it waits on work done off the main thread.
     */
    static void await(String what, BooleanSupplier ok) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!ok.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /**
     * Returns the same UTF-8 bytes it wrote, so a test can compare them with what arrives at the
     * other end.
     */
    private static byte[] write(String path, String text) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return text.getBytes("UTF-8");
    }

    @Test
    public void nameDialogLoginVerifiesUser() throws Exception {
        NoteBean note = new NoteBean(NoteBean.TYPE_INK);
        note.setTitle(SettingUtility.getPrivacyStr());
        NoteDBTask.addOrUpdateNote(note);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Shows the name dialog; pressing OK starts a login that ends with the user's verified
        // value at 3.
        SystermInit.checkLogin(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.vip_ip_addr_et)).setText("alice");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        await("verified user", () -> GlobalContext.getInstance().getUserBean().getVeritfied() == 3);
        assertEquals("alice", GlobalContext.getInstance().getUserBean().getName());
        // the note written before the name is still the user's and uploads on the next sync
        assertEquals("alice", NoteDBTask.getNote(note.getNote_id()).getUser_name());
        SystermInit.uploadNote(app);
        await("note upload", () -> new File(server.getDir(), "notes/" + note.getNote_id() + ".json").isFile());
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
        // The first upload sends only the note, setting the low bit of its sync status.
        await("note sync bit", () -> (NoteDBTask.getNote(id).getSync_satues() & 1) == 1);
        assertTrue(new File(server.getDir(), "notes/" + id + ".json").isFile());
        // the next sync sends the files of the note now on the server
        SystermInit.uploadNote(app);
        await("file sync bits", () -> NoteDBTask.getNote(id).getSync_satues() == 7);
        // The server stores the files under media/ink and media/thumb by their local file names.
        assertArrayEquals(ink, Files.readAllBytes(new File(server.getDir(),
                "media/ink/" + new File(note.getDataPath()).getName()).toPath()));
        assertArrayEquals(thumb, Files.readAllBytes(new File(server.getDir(),
                "media/thumb/" + new File(note.getThumbpicPath()).getName()).toPath()));
    }

    /** Another user's note as the server keeps it, with its ink and thumbnail files. */
    private void serverNote(String id, String title) throws Exception {
        // The data and thumbnail paths are server-side; the download test below expects them
        // rewritten into local directories.
        NoteBean other = new NoteBean(NoteBean.TYPE_INK);
        other.setUser_id("bob");
        other.setNote_id(id);
        other.setTitle(title);
        other.setCreated_date(1000);
        other.setModified_date(1000);
        other.setDataPath("/bob/ink/" + id + ".dat");
        other.setThumbpicPath("/bob/thumb/" + id + ".png");
        write(new File(server.getDir(), "notes/" + id + ".json").getPath(), new Gson().toJson(other));
        write(new File(server.getDir(), "media/ink/" + id + ".dat").getPath(), "ink of " + id);
        write(new File(server.getDir(), "media/thumb/" + id + ".png").getPath(), "thumb of " + id);
    }

    /** Whether the "hot" list (other users' notes), as the grid reads it, holds the note. */
    private static boolean inHotList(String id) {
        // Reads up to 100 notes dated before now, sorted by creation time, and scans them for the
        // id.
        NoteListBean l = NoteDBTask.getFavOldNoteList(System.currentTimeMillis(),
                NoteDBTask.SORT_MODE_CREATE_TIME, 100);
        for (int i = 0; i < l.getSize(); i++) {
            if (l.getItem(i).getNote_id().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void settingsSyncDownloadsNoteAndItsFiles() throws Exception {
        serverNote("bob_sync", "public");
        GlobalContext.getInstance().getUserBean().setVeritfied(3);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Preference sync = settings.findPreference(SettingActivity.NOTE_SYNC);

        sync.getOnPreferenceClickListener().onPreferenceClick(sync);
        await("note in the hot list", () -> inHotList("bob_sync"));
        NoteBean note = NoteDBTask.getNote("bob_sync");
        // The stored note's data path points into the local ink directory, named after the server
        // file.
        assertEquals(FileManager.getInkDataDirPath() + "bob_sync.dat", note.getDataPath());
        // the next sync fetches the files of the notes it now has
        sync.getOnPreferenceClickListener().onPreferenceClick(sync);
        await("ink and thumbnail files", () -> new File(note.getDataPath()).length() > 0
                && new File(note.getThumbpicPath()).length() > 0);
        assertEquals("ink of bob_sync", new String(Files.readAllBytes(new File(note.getDataPath()).toPath()), "UTF-8"));
        assertEquals("thumb of bob_sync", new String(Files.readAllBytes(new File(note.getThumbpicPath()).toPath()), "UTF-8"));
    }

    @Test
    public void backgroundPicturesReachTheBackgroundTable() throws Exception {
        // A picture named 2741 under media/bg becomes the background row 2741, with its file in
        // the local background directory.
        write(new File(server.getDir(), "media/bg/2741.png").getPath(), "png bytes");
        assertTrue(SystermInit.syncNote(app));
        await("background row", () -> BgDBTask.getBg(2741) != null);
        assertEquals(FileManager.getInkPicBgDirPath() + "2741.png", BgDBTask.getBg(2741).path);
        assertEquals("png bytes", new String(Files.readAllBytes(new File(BgDBTask.getBg(2741).path).toPath()), "UTF-8"));
    }

    @Test
    public void downloadCutOffLeavesNoFile() throws Exception {
        File f = new File(tmp.getRoot(), "cut.dat");
        // A one-shot raw HTTP server with backlog 1: it promises 100 bytes, sends 4, then waits up
        // to 10 s for the target file to appear.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket c = s.accept()) {
                    c.getInputStream().read(new byte[4096]);
                    c.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"
                            + "Content-Length: 100\r\n\r\npart").getBytes());
                    for (int i = 0; i < 1000 && !f.exists(); i++) Thread.sleep(10);
                    // Linger 0 makes the close a reset, so the client sees a broken stream rather
                    // than a clean end.
                    c.setSoLinger(true, 0);  // the connection is reset mid-file
                } catch (Exception e) {
                }
            }).start();
            // The download must report failure, and the partial file must be gone afterwards.
            assertFalse(FileDownloader.downloadFileFromURL("http://127.0.0.1:" + s.getLocalPort() + "/cut.dat", f.getPath()));
        }
        // else the sync's exists check would keep the cut file for good
        assertFalse(f.exists());
    }

    private static Object field(Object o, String name) throws Exception {
        // Looks only at fields declared on the object's own class, not on its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void serviceTimerSyncsWhileUploadsAreOn() throws Exception {
        // started offline, so the start's own sync does nothing
        shadowOf(cm).setActiveNetworkInfo(null);
        // Its timer is cancelled so that only the manual tick below triggers a sync.
        MyService service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
        ((Timer) field(service, "mTimer")).cancel();
        assertTrue(MyService.is_upload);

        shadowOf(cm).setActiveNetworkInfo(wifi);
        write(new File(server.getDir(), "media/bg/2742.png").getPath(), "png bytes");
        ((TimerTask) field(service, "mTask")).run();  // one tick of the timer
        await("background row", () -> BgDBTask.getBg(2742) != null);
    }

    /** A DownloadNotes that says when its reply has been handled. */
    static class WatchedDownload extends DownloadNotes {
        /**
         * Released after super handles the reply, so a waiting test sees the reply's effects
         * already in the database.
         */
        final CountDownLatch done = new CountDownLatch(1);
        WatchedDownload() { super(null); }
        @Override
        public void onReceiveData(NetTask t, byte[] data, int len) {
            super.onReceiveData(t, data, len);
            done.countDown();
        }
    }

    @Test
    public void clientListsItsNotesWithBangsAndSplitsRepliesOnAmpersands() throws Exception {
        // bob_a is also held locally with a newer modified date, 5000 against 1000, and a
        // different title.
        serverNote("bob_a", "server copy");
        serverNote("bob_b", "public");
        serverNote("bob_c", "public");
        NoteBean mine = new NoteBean(NoteBean.TYPE_INK);
        mine.setNote_id("bob_a");
        mine.setUser_id("bob");
        mine.setTitle("local copy");
        mine.setModified_date(5000);
        NoteDBTask.addOrUpdateNote(mine);

        WatchedDownload dl = new WatchedDownload();
        dl.startDownload("top", "");
        assertTrue(dl.done.await(30, TimeUnit.SECONDS));
        // bob_a was listed as held, so the server left it out and the local copy stays
        assertEquals("local copy", NoteDBTask.getNote("bob_a").getTitle());
        assertEquals("public", NoteDBTask.getNote("bob_b").getTitle());
        assertEquals("public", NoteDBTask.getNote("bob_c").getTitle());
    }

    @Test
    public void replyContainingErrorIsDropped() throws Exception {
        serverNote("bob_x", "public");
        // This title puts the word error into the reply, so the whole reply is dropped and neither
        // note is stored.
        serverNote("bob_y", "error in my sums");
        WatchedDownload dl = new WatchedDownload();
        dl.startDownload("top", "");
        assertTrue(dl.done.await(30, TimeUnit.SECONDS));
        assertNull(NoteDBTask.getNote("bob_x"));
        assertNull(NoteDBTask.getNote("bob_y"));
    }

    @Test
    public void unparsableLoginReplyLeavesUserUnverified() throws Exception {
        // a wrong root: the server answers its plain-text "not found" page
        GlobalContext.SERVER_ROOT = server.getRoot() + "nowhere/";
        // Set to 1 beforehand, so an unchanged value shows that the unparsable reply changed
        // nothing.
        GlobalContext.getInstance().getUserBean().setVeritfied(1);
        final CountDownLatch done = new CountDownLatch(1);
        // Counts down after super handles the reply, so the check that follows sees the final
        // state.
        new Login(null) {
            @Override
            public void onReceiveData(NetTask t, byte[] data, int len) {
                super.onReceiveData(t, data, len);
                done.countDown();
            }
        }.startLogin();
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(1, GlobalContext.getInstance().getUserBean().getVeritfied());
    }
}
