/*
 * Drives ImageFilterEffectActivity on a 120×180 picture whose left half is red and right half
 * blue, so that each filter or frame can be checked by reading single pixels. Each test opens the
 * screen from the intent its own startProcessActivity builds, with the picture in a temporary
 * folder and the large and thumbnail targets beside it. Filters that run on a background task are
 * awaited through the loading dialog, and the others are read at once. Save, back, share and
 * double tap are checked for the files they write and the activities they start or finish.
 */
package com.evlazo.note.ink.imageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.evlazo.note.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterEffectActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Application app;
    File pic, large, thumb;

    @Before
    public void writePicture() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // left half red, right half blue
        Bitmap b = Bitmap.createBitmap(120, 180, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        for (int y = 0; y < 180; y++) {
            for (int x = 60; x < 120; x++) {
                b.setPixel(x, y, Color.BLUE);
            }
        }
        pic = tmp.newFile("pic.png");
        FileOutputStream out = new FileOutputStream(pic);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Only named here, not created, so a test can tell whether saving wrote them.
        large = new File(tmp.getRoot(), "large.jpg");
        thumb = new File(tmp.getRoot(), "thumb.png");
    }

    /** Starts the screen from the intent its own startProcessActivity sends. */
    ActivityController<ImageFilterEffectActivity> start(String largePath) {
        // the editor is the caller; any activity will do
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ImageFilterEffectActivity.startProcessActivity(caller, pic.getPath(), largePath,
                thumb.getPath(), 0, 0);
        // Takes the intent the call recorded instead of letting it start anything, so the test
        // builds the activity itself from that same intent.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(ImageFilterEffectActivity.class, intent).setup();
    }

    static Bitmap shown(ImageFilterEffectActivity a) {
        // Reads the bitmap currently set on the display view, and throws ClassCastException if the
        // view holds any other kind of drawable.
        return ((BitmapDrawable) a.mDisplay.getDrawable()).getBitmap();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits for the filter task: its result, on the main looper, closes the loading dialog. */
    static void waitForTask(ImageFilterEffectActivity a) throws Exception {
        // Polls up to 1000 times with a 10 ms sleep, about ten seconds, running main-looper
        // messages each round because the task posts its result there.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!a.loadingDailog.isShowing()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("filter task never finished");
    }

    @Test
    public void filtersChangeTheShownPicture() throws Exception {
        ImageFilterEffectActivity a = start(large.getPath()).get();
        assertEquals(Color.RED, shown(a).getPixel(10, 10));
        // the last mode used is kept in the settings; choose filters
        click(a, R.id.title_filter);
        // button 5 is black-white, run off the main thread
        click(a, R.id.effect_5);
        waitForTask(a);
        // (110,10) is in the blue half. Grey means red, green and blue are equal, which is checked
        // in full on the left and as red equal to blue on the right.
        int left = shown(a).getPixel(10, 10), right = shown(a).getPixel(110, 10);
        assertEquals(Color.red(left), Color.green(left));
        assertEquals(Color.red(left), Color.blue(left));
        assertEquals(Color.red(right), Color.blue(right));
        assertTrue(Color.red(left) > Color.red(right)); // red is a lighter grey than blue
        // button 1 is the original picture again
        click(a, R.id.effect_1);
        waitForTask(a);
        assertEquals(Color.RED, shown(a).getPixel(10, 10));
        // button 7, warmth, runs at once and its picture is shown: the centre gets warmer
        click(a, R.id.effect_7);
        // (61,90) is the centre of the 120×180 picture, just inside the blue half, so red and
        // green both rising above zero there shows the added warmth.
        int c = shown(a).getPixel(61, 90);
        assertTrue(Color.red(c) > 0 && Color.green(c) > 0);
        assertEquals(Color.BLUE, shown(a).getPixel(119, 0)); // outside the light
    }

    @Test
    public void framesAreDrawnOverTheBorder() throws Exception {
        ImageFilterEffectActivity a = start(large.getPath()).get();
        click(a, R.id.title_frame);
        // frame 1: brown corners and edges from frames/frame1
        click(a, R.id.effect_1);
        Bitmap framed = shown(a);
        // The frame is drawn onto the picture, not around it: the width stays 120, the corner
        // (1,1) and the top edge (60,2) take the frame's colours, and (40,90) in the middle stays
        // red.
        assertEquals(120, framed.getWidth());
        assertEquals(Color.rgb(0x8b, 0x45, 0x13), framed.getPixel(1, 1));
        assertEquals(Color.rgb(0xa0, 0x52, 0x2d), framed.getPixel(60, 2));
        assertEquals(Color.RED, framed.getPixel(40, 90));
        // frame 9: the black picture frame stretched over the picture
        click(a, R.id.effect_9);
        // The left edge (0,90) is covered by the frame, while (80,90), further in, keeps the
        // picture's blue.
        assertEquals(Color.BLACK, shown(a).getPixel(0, 90));
        assertEquals(Color.BLUE, shown(a).getPixel(80, 90));
    }

    @Test
    public void saveWritesLargePictureAndThumbnail() throws Exception {
        ImageFilterEffectActivity a = start(large.getPath()).get();
        click(a, R.id.title_filter);
        click(a, R.id.effect_4); // sepia
        waitForTask(a);
        click(a, R.id.save);
        // The saved picture keeps the source's 120×180 size while the thumbnail is 160×160, and
        // the public copy is checked only by its length against the large file.
        Bitmap saved = BitmapFactory.decodeFile(large.getPath());
        assertEquals(120, saved.getWidth());
        assertEquals(180, saved.getHeight());
        int p = saved.getPixel(10, 10);
        assertTrue(Color.red(p) > Color.blue(p) && Color.green(p) > Color.blue(p)); // sepia red
        Bitmap t = BitmapFactory.decodeFile(thumb.getPath());
        assertEquals(160, t.getWidth());
        assertEquals(160, t.getHeight());
        File copy = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "large.jpg");
        assertEquals(large.length(), copy.length());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("com.evlazo.ink.IS_MODIFY", false));
    }

    @Test
    public void backDuringAFilterCancelsItAndSavesThePictureAsShown() throws Exception {
        ImageFilterEffectActivity a = start(large.getPath()).get();
        click(a, R.id.title_filter);
        click(a, R.id.effect_2); // edge, still running
        // Back goes straight to onKeyDown while the edge task is still running. The sleep and the
        // looper idle let anything the cancelled task posts arrive before the checks.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, shown(a).getPixel(10, 10));
        // The saved file is read back and checked within a range, strong red and little blue,
        // which still tells the unfiltered picture from an edge result.
        int p = BitmapFactory.decodeFile(large.getPath()).getPixel(10, 10);
        assertTrue(Color.red(p) > 200 && Color.blue(p) < 50);
        assertTrue(a.isFinishing());
    }

    @Test
    public void saveWithoutNotePathWritesNothing() throws Exception {
        // With an empty large path, save is expected to write no thumbnail and still finish the
        // screen.
        ImageFilterEffectActivity a = start("").get();
        click(a, R.id.save);
        assertFalse(thumb.exists());
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareSendsThePictureThroughAChooser() throws Exception {
        ImageFilterEffectActivity a = start(large.getPath()).get();
        // no app takes the picture: nothing opens
        click(a, R.id.share);
        assertNull(shadowOf(a).getNextStartedActivity());

        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.share";
        ri.activityInfo.name = "ShareActivity";
        // Registers one activity for an image/jpeg ACTION_SEND in the shadow package manager, so
        // that the share button now finds a receiver and opens a chooser whose EXTRA_INTENT
        // carries the send.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, ri);
        click(a, R.id.share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        // the note's picture was saved first and is the one shared
        assertEquals(Uri.fromFile(large), inner.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(large.exists());
    }

    @Test
    public void doubleTapOpensTheViewer() throws Exception {
        ImageFilterEffectActivity a = start(large.getPath()).get();
        // Moves the clock two seconds on so that the first click cannot pair with any earlier tap.
        // The first click alone opens nothing, and the second, right after it, counts as a double
        // tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        click(a, R.id.imageview);
        assertNull(shadowOf(a).getNextStartedActivity());
        click(a, R.id.imageview);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        File shown = new File(viewer.getStringExtra(ImageViewActivity.PATH_EXTRA));
        assertEquals(120, BitmapFactory.decodeFile(shown.getPath()).getWidth());
    }
}
