/*
 * Opens ImageViewActivity on a solid red 200×100 PNG and checks its rotate, zoom and save buttons
 * by mapping the drawable's bounds through the view's image matrix. startViewer polls until the
 * activity's isLoaded flag is set, since the picture arrives from a load thread through the main
 * looper. The second test stops before that point. Saving after the load is expected to rewrite
 * the file as a JPEG without leaving a file descriptor open, and saving before it to leave the
 * file byte for byte as it was.
 */
package com.evlazo.note.ink.imageview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;

import com.evlazo.note.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static File writePng(File f, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /** Starts the viewer from its own start intent and waits for the load thread's picture. */
    static ImageViewActivity startViewer(String path) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class);
        intent.putExtra(ImageViewActivity.PATH_EXTRA, path);
        ImageViewActivity a = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        // Up to 500 rounds of 10 ms, about five seconds, and each round idles the main looper so
        // that the posted picture can be applied.
        for (int i = 0; i < 500 && !a.isLoaded; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isLoaded);
        return a;
    }

    static RectF shownRect(MultiTouchImageView v) {
        // Starts from the drawable's own size and maps it through a copy of the image matrix,
        // giving the rectangle the picture covers in the view.
        RectF r = new RectF(0, 0, v.getDrawable().getIntrinsicWidth(), v.getDrawable().getIntrinsicHeight());
        new Matrix(v.getImageMatrix()).mapRect(r);
        return r;
    }

    @Test
    public void viewerRotatesZoomsAndSaves() throws Exception {
        File pic = writePng(tmp.newFile("pic.jpg"), 200, 100, Color.RED);
        ImageViewActivity a = startViewer(pic.getPath());
        MultiTouchImageView v = a.imageview_MTIV;
        assertEquals(200, v.getDrawable().getIntrinsicWidth());

        RectF before = shownRect(v);
        a.findViewById(R.id.rotate_right_IV).performClick();
        RectF rotated = shownRect(v);
        // a quarter turn swaps the shown width and height about the same centre
        assertEquals(before.width(), rotated.height(), 0.5f);
        assertEquals(before.height(), rotated.width(), 0.5f);
        assertEquals(before.centerX(), rotated.centerX(), 0.5f);
        a.findViewById(R.id.rotate_left_IV).performClick();
        assertEquals(before.width(), shownRect(v).width(), 0.5f);

        a.findViewById(R.id.zoomin_IV).performClick();
        // Each zoom step is expected to scale by 1.25. One zoom in gives 1.25 times the width; two
        // zoom outs after it give 1.25 / 1.25 / 1.25, which is 1/1.25 of the starting width.
        assertEquals(before.width() * 1.25f, shownRect(v).width(), 0.5f);
        a.findViewById(R.id.zoomout_IV).performClick();
        a.findViewById(R.id.zoomout_IV).performClick();
        assertEquals(before.width() / 1.25f, shownRect(v).width(), 0.5f);

        // save writes the shown picture back to its path as a JPEG, and closes the file
        int open = new File("/proc/self/fd").list().length;
        a.findViewById(R.id.save_LL).performClick();
        assertTrue(new File("/proc/self/fd").list().length <= open);
        FileInputStream in = new FileInputStream(pic);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the file first written as PNG now holds
        // a JPEG.
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
        in.close();
    }

    @Test
    public void saveBeforeTheLoadEndsLeavesTheFile() throws Exception {
        File pic = writePng(tmp.newFile("pic.jpg"), 200, 100, Color.RED);
        byte[] before = Files.readAllBytes(pic.toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class);
        intent.putExtra(ImageViewActivity.PATH_EXTRA, pic.getPath());
        // opened and resumed; the load thread's result waits on the main looper
        ImageViewActivity a = Robolectric.buildActivity(ImageViewActivity.class, intent).create().start().resume().get();
        // No looper idle has run since resume, so the loaded picture is still queued and isLoaded
        // is still false.
        assertFalse(a.isLoaded);
        a.findViewById(R.id.save_LL).performClick();
        assertArrayEquals(before, Files.readAllBytes(pic.toPath()));
    }
}
