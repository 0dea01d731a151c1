/*
 * Drives the app's main screen under Robolectric against a local note server that is started fresh
 * for each test. The tests cover the guide flow, grid loading and paging, the left-menu lists,
 * editor round trips, deletion, dialogs and sorting. Each test resets the static settings, points
 * GlobalContext.SERVER_ROOT at the new server, and launches MainActivity through the package's
 * launcher intent. Background work runs on MyAsyncTask's pool, so the helpers idle the main looper
 * until that pool is quiet before any assertion. Notes are seeded straight into NoteDBTask, and
 * tearDown puts back the static grid settings that tests change.
 */
package com.evlazo.note.ink.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlazo.note.R;
import com.evlazo.note.database.NoteDBTask;
import com.evlazo.note.database.SettingsTestSupport;
import com.evlazo.note.guide.GuideAppstart;
import com.evlazo.note.guide.GuideViewdoor;
import com.evlazo.note.guide.GuideViewpager;
import com.evlazo.note.ink.bean.NoteBean;
import com.evlazo.note.ink.bean.NoteListBean;
import com.evlazo.note.ink.bean.UserBean;
import com.evlazo.note.ink.service.MyService;
import com.evlazo.note.ink.setting.SettingActivity;
import com.evlazo.note.ink.setting.SettingUtility;
import com.evlazo.note.ink.ui.fragment.NoteGridFragments;
import com.evlazo.note.ink.ui.lib.PullToRefreshView;
import com.evlazo.note.ink.util.GlobalContext;
import com.evlazo.note.ink.util.MyAsyncTask;
import com.evlazo.note.ink.util.TimeTool;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import noteserver.NoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs, each from MainActivity as the manifest's launcher intent starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MainActivityTest {
    /**
     * Robolectric's application: its cache directory holds the server's files, and its package
     * manager supplies the launcher intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fresh for each test and stopped in tearDown.
     */
    private NoteServer server;
    /**
     * Set by launch, so any helper that reads it needs a launch first.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Clears static settings left by an earlier test in this JVM, such as the start count, so
        // first-launch behaviour depends only on this test.
        SettingsTestSupport.resetStatics();
        // Port 0 lets the system pick a free port, and getRoot gives the URL root that the network
        // code builds its requests from.
        server = new NoteServer(new File(app.getCacheDir(), "server")).start(0);
        GlobalContext.SERVER_ROOT = server.getRoot();
    }

    @After
    public void tearDown() {
        server.stop();
        // NOTE_COUNTS and sortMode are static, so a value one test sets would leak into the next;
        // they are put back to 60 and 1 here.
        NoteGridFragments.NOTE_COUNTS = 60;
        NoteGridFragments.sortMode = 1;
    }

    /**
     * Asserts that the manifest's launcher is MainActivity, runs create, start and resume through
     * setup, then waits for the first background loads.
     */
    private MainActivity launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        settle();
        return main.get();
    }

    /** A later start: no guide and no name dialog. */
    private MainActivity launchAgain() throws Exception {
        // Stored through SettingUtility before launch so that the activity reads it while
        // starting.
        SettingUtility.setStartTimes(5);
        return launch();
    }

    /**
     * Idles the main looper every 20 ms while the MyAsyncTask pool has active or queued work, for
     * at most 1000 rounds (about 20 s). The i == 0 term forces one round even when the pool looks
     * idle, because looper messages may be what submits the tasks. The final sleep and idle run
     * results posted by a task that ended just after the last check.
     */
    private static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) MyAsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 1000 && (i == 0 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times at 20 ms, idling the looper between checks, then asserts the condition
     * so that a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Changes made to the returned object later reach the database only through
     * NoteDBTask.updateNote, as the tests below do.
     */
    private static NoteBean note(String id, long created, long modified, int count) {
        NoteBean note = new NoteBean(NoteBean.TYPE_INK);
        note.setNote_id(id);
        note.setCreated_date(created);
        note.setModified_date(modified);
        note.setCount(count);
        NoteDBTask.addNote(note);
        return note;
    }

    /**
     * The list held by the grid fragment in the centre frame; assertions compare against this data
     * rather than against drawn cells.
     */
    private NoteListBean shown() {
        return ((NoteGridFragments) main.get().getSupportFragmentManager()
                .findFragmentById(R.id.main_center_frame)).getList();
    }

    /**
     * Ids in list order joined by spaces, for example "n6 n5 n4 n3".
     */
    private String shownIds() {
        StringBuilder ids = new StringBuilder();
        for (NoteBean n : shown().getNoteList()) {
            ids.append(n.getNote_id()).append(' ');
        }
        return ids.toString().trim();
    }

    private GridView grid() {
        return (GridView) main.get().findViewById(R.id.staggeredGridView);
    }

    /**
     * Sends down, move, move and up at x 100, 50 ms apart. For pull(300, 50) the y values are 300,
     * 259, 50, 50, because (50 - 300) / 6 truncates to -41. The result is a short first move and
     * then the full distance. In the tests below an upward drag loads older notes and a downward
     * drag loads newer ones.
     */
    private void pull(int fromY, int toY) throws InterruptedException {
        PullToRefreshView view = (PullToRefreshView) main.get().findViewById(R.id.pull_refresh_view);
        int[] ys = {fromY, fromY + (toY - fromY) / 6, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(0, i * 50, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    /**
     * The looper idle lets the click handler's toasts and saves happen before the caller asserts.
     */
    private AlertDialog typeInto(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.vip_ip_addr_et)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void firstLaunchShowsGuideNameDialogAndGuideNotes() throws Exception {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        // On a first start the activity requests GuideAppstart and shows the name dialog with its
        // text field at once.
        Intent guide = shadow.getNextStartedActivity();
        assertEquals(GuideAppstart.class.getName(), guide.getComponent().getClassName());
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(nameDialog.isShowing());
        assertNotNull(nameDialog.findViewById(R.id.vip_ip_addr_et));

        // The guide covers the main screen while MyService writes the guide notes.
        main.pause().stop();
        // Robolectric only records started services, so MyService is built from the recorded
        // intent and its start command is run by hand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);

        GuideAppstart start = Robolectric.buildActivity(GuideAppstart.class, guide).setup().get();
        // Advances the looper 300 ms so that GuideAppstart's delayed move to the pager runs, after
        // which it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent pages = shadowOf(start).getNextStartedActivity();
        assertEquals(GuideViewpager.class.getName(), pages.getComponent().getClassName());
        assertTrue(start.isFinishing());
        GuideViewpager pager = Robolectric.buildActivity(GuideViewpager.class, pages).setup().get();
        ((android.support.v4.view.ViewPager) pager.findViewById(R.id.guide_pager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View enter = null;
        for (View v : pager.getWindow().getDecorView().getTouchables()) {
            if (v.getId() == R.id.guide_page_enter) enter = v;
        }
        enter.performClick();
        Intent door = shadowOf(pager).getNextStartedActivity();
        assertEquals(GuideViewdoor.class.getName(), door.getComponent().getClassName());
        GuideViewdoor doors = Robolectric.buildActivity(GuideViewdoor.class, door).setup().get();
        // the door half slid left (img_guide_right) stands on the left
        assertTrue(doors.findViewById(R.id.img_guide_right).getLeft() < doors.findViewById(R.id.img_guide_left).getLeft());
        // 1500 ms of looper time lets the doors finish, and the activity finishes with them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(doors.isFinishing());

        // Restarting the main screen makes it reload, and it now lists the seven notes MyService
        // wrote.
        main.restart().resume();
        settle();
        assertEquals(7, shown().getSize());
        assertEquals(7, grid().getAdapter().getCount());
        assertTrue(shownIds().contains("ink-000000"));
    }

    @Test
    public void myInkGridShowsThumbnailDateAndCount() throws Exception {
        NoteBean older = note("n-old", 1000000L, 1000000L, 3);
        NoteBean newer = note("n-new", 2000000L, 2000000L, 20);
        // A 30x20 green PNG at the newer note's thumbnail path lets the cell's image be checked by
        // colour.
        File thumb = new File(newer.getThumbpicPath());
        thumb.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        FileOutputStream out = new FileOutputStream(thumb);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        launchAgain();
        // Cells run newest modified first, so cell 0 is the note with count 20 and cell 1 the one
        // with count 3.
        assertEquals("n-new n-old", shownIds());
        View cell = grid().getChildAt(0);
        TextView time = (TextView) cell.findViewById(R.id.grid_item_time);
        TextView count = (TextView) cell.findViewById(R.id.grid_item_count);
        assertEquals(TimeTool.getListTime(2000000L), time.getText().toString());
        assertEquals("20", count.getText().toString());
        assertEquals(Color.RED, count.getCurrentTextColor());
        assertEquals("3", ((TextView) grid().getChildAt(1).findViewById(R.id.grid_item_count)).getText().toString());
        final ImageView image = (ImageView) cell.findViewById(R.id.grid_item_image);
        // The thumbnail arrives asynchronously, so the test polls until the image holds a bitmap
        // and then samples its centre pixel.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap shownThumb = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(Color.GREEN, shownThumb.getPixel(shownThumb.getWidth() / 2, shownThumb.getHeight() / 2));
    }

    @Test
    public void pullDownLoadsNewerAndPullUpLoadsOlder() throws Exception {
        // A page size of 4 means six notes need two pages, and the first page holds the four
        // newest.
        NoteGridFragments.NOTE_COUNTS = 4;
        for (int i = 1; i <= 6; i++) {
            note("n" + i, i * 1000L, i * 1000L, i);
        }
        launchAgain();
        assertEquals("n6 n5 n4 n3", shownIds());

        // An upward drag from y 300 to 50 loads the next older page, n2 and n1.
        pull(300, 50);
        assertEquals("n6 n5 n4 n3 n2 n1", shownIds());

        // n7 is dated now, newer than everything shown, so a downward drag puts it at the head.
        note("n7", System.currentTimeMillis(), System.currentTimeMillis(), 7);
        pull(50, 300);
        assertEquals("n7 n6 n5 n4 n3 n2 n1", shownIds());
        assertEquals(7, grid().getAdapter().getCount());
    }

    /**
     * Each call clicks showLeft again to open the menu, then returns its list.
     */
    private ListView leftMenu() {
        main.get().findViewById(R.id.showLeft).performClick();
        return (ListView) main.get().findViewById(R.id.left_listview);
    }

    /**
     * Passes the row as both position and id, then settles so that any list the tap loads is in
     * place.
     */
    private void tapRow(ListView list, int row) throws InterruptedException {
        list.performItemClick(list.getChildAt(row), row, row);
        settle();
    }

    /** Another user's newer note, kept on the server, then one pull down. */
    private void pullServerNote(String id, int love) throws Exception {
        NoteBean n = new NoteBean(NoteBean.TYPE_INK);
        n.setNote_id(id);
        n.setUser_id("bob");
        n.setModified_date(9000L);
        n.setLove(love);
        File f = new File(server.getDir(), "notes/" + id + ".json");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new Gson().toJson(n).getBytes("UTF-8"));
        pull(50, 300);
    }

    @Test
    public void hotAndLoveListsFromTheLeftMenu() throws Exception {
        note("mine", 1000L, 1000L, 1);
        NoteBean other = note("other", 2000L, 2000L, 2);
        other.setUser_id("someone-else");
        NoteDBTask.updateNote(other);
        NoteBean loved = note("loved", 3000L, 3000L, 3);
        loved.setLove(1);
        NoteDBTask.updateNote(loved);
        launchAgain();
        // The first list holds the current user's notes, newest first; the note given another user
        // id is left out.
        assertEquals("loved mine", shownIds());

        // Row 2 switches to the Hot list of other users' notes, row 3 to Love, and row 1 goes back
        // to the user's own notes.
        tapRow(leftMenu(), 2);
        assertEquals("Hot", ((TextView) main.get().findViewById(R.id.top_bar_title_left)).getText().toString());
        assertEquals("other", shownIds());
        // A server note with love 0 joins Hot ahead of the local note, being newer at modified
        // date 9000.
        pullServerNote("bob-hot", 0);
        assertEquals("bob-hot other", shownIds());
        tapRow(leftMenu(), 3);
        assertEquals("Love", ((TextView) main.get().findViewById(R.id.top_bar_title_left)).getText().toString());
        assertEquals("loved", shownIds());
        // With love 1, the pulled note goes to the Love list instead.
        pullServerNote("bob-love", 1);
        assertEquals("bob-love loved", shownIds());
        tapRow(leftMenu(), 1);
        assertEquals("loved mine", shownIds());
    }

    @Test
    public void leftMenuHeaderCountsTheUsersWork() throws Exception {
        UserBean user = GlobalContext.getInstance().getUserBean();
        user.setNote_count(7);
        user.setInk_num(30);
        user.setDraw_num(4);
        user.setLength(1200);
        user.setStar(2);
        user.setName("Alice");
        launchAgain();
        ListView menu = leftMenu();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.main_left_frame).getVisibility());
        assertEquals("Notes  7", ((TextView) main.get().findViewById(R.id.note_count_tv)).getText().toString());
        // The expected 34 equals ink_num plus draw_num, 30 + 4.
        assertEquals("Characters  34", ((TextView) main.get().findViewById(R.id.char_count_tv)).getText().toString());
        assertEquals("Ink length  1200", ((TextView) main.get().findViewById(R.id.ink_len_tv)).getText().toString());
        assertEquals("Stars  7", ((TextView) main.get().findViewById(R.id.star_tv)).getText().toString());
        // The menu has five rows with the user name at row 0, and row 4 opens SettingActivity.
        assertEquals("Alice", menu.getAdapter().getItem(0));
        assertEquals(5, menu.getAdapter().getCount());
        tapRow(menu, 4);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** One pen stroke in the editor, then the rest that commits it. */
    private static void write(InkEditActivity editor) throws Exception {
        // The first loads of a note play it back, and the pen is ignored until that ends.
        for (int i = 0; i < 2000 && editor.brushView.isPlaying(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Eleven events, 15 ms apart, from (40, 60) to (120, 100): down first, up last and moves
        // between. The looper then runs for the brush view's write delay plus 400 ms so that the
        // delayed commit fires.
        View v = editor.brushView;
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, i * 15, action, 40 + i * 8, 60 + i * 4, 0));
        }
        long end = System.currentTimeMillis() + com.evlazo.ink.ui.BrushView.getWriteDelay() + 400;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the editor the grid started, writes in it, presses OK and hands its result back. */
    private ShadowActivity.IntentForResult editAndReturn() throws Exception {
        // The grid's start-for-result request is read first; the editor is built from its intent
        // so that it receives the same extras.
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(InkEditActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<InkEditActivity> editor = Robolectric.buildActivity(InkEditActivity.class, request.intent).setup();
        write(editor.get());
        // Clicks the view with this id, after which the editor must be finishing.
        editor.get().findViewById(0x7f070070).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.get().isFinishing());
        // Robolectric does not carry a finished activity's result across controllers, so
        // receiveResult hands the editor's code and intent to the main screen's onActivityResult.
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(editor.get()).getResultCode(),
                shadowOf(editor.get()).getResultIntent());
        editor.pause().stop().destroy();
        settle();
        return request;
    }

    @Test
    public void newInkAndNewDrawingOpenTheEditor() throws Exception {
        launchAgain();
        main.get().findViewById(R.id.new_ink_btn).performClick();
        ShadowActivity.IntentForResult ink = editAndReturn();
        assertEquals("com.evlazo.ink.NOTE_LIST", ink.intent.getStringExtra("path"));
        // Support fragments put their own index in the upper bits of the request code, so only the
        // low 16 bits are compared.
        assertEquals(NoteGridFragments.RESULT_NEW_INK, ink.requestCode & 0xffff);
        assertEquals(1, shown().getSize());
        // After the return the grid shows one note, and that note exists in the database.
        assertTrue(NoteDBTask.isExitNote(shown().getItem(0).getNote_id()));

        main.get().findViewById(R.id.note_fragment_new_draw_btn).performClick();
        // For a drawing only the request is checked; the editor is not run.
        ShadowActivity.IntentForResult draw = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(InkEditActivity.class.getName(), draw.intent.getComponent().getClassName());
        assertEquals("com.evlazo.ink.NOTE_POSITION", draw.intent.getStringExtra("path"));
        assertEquals(NoteGridFragments.RESULT_NEW_DRAW, draw.requestCode & 0xffff);
    }

    @Test
    public void openedNoteIsEditedAndTheGridRefreshesOnReturn() throws Exception {
        // Fills the database with the guide notes, giving the seven notes shown.
        com.evlazo.note.database.NoteDBBackup.initInkGuide(app);
        launchAgain();
        NoteBean last = shown().getItem(6);
        int before = last.getCount();
        // Scrolls so that the seventh cell is laid out before the click at position 6.
        grid().setSelection(6);
        settle();
        grid().performItemClick(null, 6, 6);
        ShadowActivity.IntentForResult open = editAndReturn();
        // The editor received the tapped note as a serializable extra.
        NoteBean opened = (NoteBean) open.intent.getSerializableExtra("com.evlazo.ink.ACTION_NOTE");
        assertEquals(last.getNote_id(), opened.getNote_id());
        // Sorted by modified date, the edited note comes first, with its new count.
        assertEquals(7, shown().getSize());
        assertEquals(last.getNote_id(), shown().getItem(0).getNote_id());
        assertTrue(shown().getItem(0).getCount() != before);
    }

    @Test
    public void longPressDeletesANote() throws Exception {
        note("keep", 1000L, 1000L, 1);
        note("gone", 2000L, 2000L, 2);
        launchAgain();
        GridView grid = grid();
        // Calls the long-click listener directly on cell 0, which holds "gone", the newer note; it
        // is deleted with no confirmation step.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        settle();
        assertEquals("keep", shownIds());
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(NoteDBTask.isExitNote("gone"));
        assertTrue(NoteDBTask.isExitNote("keep"));
        // the grid's menu item "clear" deletes the listed notes
        assertTrue(shadowOf(main.get()).clickMenuItem(2));
        assertFalse(NoteDBTask.isExitNote("keep"));
    }

    @Test
    public void deletedNotesLeaveTheGridAndItsReusedCells() throws Exception {
        note("low", 1000L, 1000L, 3);
        note("high", 2000L, 2000L, 20);
        launchAgain();
        GridView grid = grid();
        // the red count's cell is reused for the low count, which shows in the plain colour
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        settle();
        TextView count = (TextView) grid.getChildAt(0).findViewById(R.id.grid_item_count);
        assertEquals("3", count.getText().toString());
        assertEquals(app.getResources().getColor(R.color.main_grid_text), count.getCurrentTextColor());
        // "clear" empties the grid as well as the database
        shadowOf(main.get()).clickMenuItem(2);
        settle();
        assertEquals(0, grid.getAdapter().getCount());
        assertFalse(NoteDBTask.isExitNote("low"));
    }

    @Test
    public void nameDialogRejectsEmptyInkAndNonAsciiAndAcceptsAName() throws Exception {
        // A plain launch, not launchAgain, so that the name dialog is up first; row 0 of the left
        // menu reopens it for each later try.
        launch();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        typeInto(first, "");
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        String[][] rejected = {{"ink", "can not name ink, please change"},
                {"Ål", "The name may hold English letters, digits and signs only"}};
        for (String[] r : rejected) {
            tapRow(leftMenu(), 0);
            typeInto(ShadowAlertDialog.getLatestAlertDialog(), r[0]);
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
        }
        // loadUser reads the stored user, so a verified value of 0 shows that no rejected name was
        // kept.
        assertEquals(0, new UserBean("x").loadUser(app).getVeritfied());

        tapRow(leftMenu(), 0);
        typeInto(ShadowAlertDialog.getLatestAlertDialog(), "Alice");
        assertEquals("Name saved, signing in", ShadowToast.getTextOfLatestToast());
        UserBean saved = new UserBean("x").loadUser(app);
        assertEquals("Alice", saved.getName());
        assertTrue(saved.getVeritfied() >= 1);
    }

    @Test
    public void savedUserKeepsEmailTypeGeoAndMoney() {
        UserBean user = GlobalContext.getInstance().getUserBean();
        user.setEmail("alice@example.org");
        user.setType(1);
        user.setGeo_enabled(0);
        user.setMoney(12);
        // saveUser followed by a fresh loadUser checks that each field survives the round trip.
        user.saveUser(app);
        UserBean saved = new UserBean("x").loadUser(app);
        assertEquals("alice@example.org", saved.getEmail());
        assertEquals(1, saved.getType());
        assertEquals(0, saved.getGeo_enabled());
        assertEquals(12, saved.getMoney());
    }

    @Test
    public void debugPasswordDialogTurnsDebugModeOn() throws Exception {
        launchAgain();
        // Menu item 1 opens a password dialog; a wrong password only raises a toast and leaves
        // debug mode off.
        shadowOf(main.get()).clickMenuItem(1);
        typeInto(ShadowAlertDialog.getLatestAlertDialog(), "debug");
        assertEquals("passwor is not correct", ShadowToast.getTextOfLatestToast());
        assertFalse(SettingUtility.getIsDebugMode());
        shadowOf(main.get()).clickMenuItem(1);
        typeInto(ShadowAlertDialog.getLatestAlertDialog(), "debug_password");
        assertTrue(SettingUtility.getIsDebugMode());
    }

    @Test
    public void gridSortsByModifiedDateOrByCreatedDateFromTheSortPanel() throws Exception {
        // Created dates rise from a to c while modified dates fall, so the two sort modes give
        // opposite orders.
        note("a", 1000L, 9000L, 1);
        note("b", 2000L, 8000L, 2);
        note("c", 3000L, 7000L, 3);
        launchAgain();
        assertEquals("a b c", shownIds());
        // Row 0 of the right panel sorts by created date and hides the panel, and row 1 sorts by
        // modified date again.
        main.get().findViewById(R.id.showRight).performClick();
        ListView sorts = (ListView) main.get().findViewById(R.id.main_right_list);
        assertEquals(View.VISIBLE, sorts.getVisibility());
        tapRow(sorts, 0);
        assertEquals("c b a", shownIds());
        assertEquals(View.GONE, sorts.getVisibility());
        main.get().findViewById(R.id.showRight).performClick();
        tapRow(sorts, 1);
        assertEquals("a b c", shownIds());
    }
}
