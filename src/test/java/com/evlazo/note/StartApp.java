package com.evlazo.note;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evlazo.note.ink.util.GlobalContext;
import com.evlazo.note.ink.util.MyAsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import noteserver.NoteServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a person would, with Robolectric as its host: the launcher activity the
 * manifest names, then the service it starts, and writes what the main screen shows to
 * target/main-screen.png. Run with {@code mvn -B test -Dtest=StartApp}; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The app's sync server is the stand-in from stubs/, on loopback.
        NoteServer server = new NoteServer(new File("target/start-app-server")).start(0);
        GlobalContext.SERVER_ROOT = server.getRoot();

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> main = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = main.get();

        // A screen the launcher opened over itself (the guide on the first start) covers it
        // until the person is through it.
        boolean covered = shadowOf(activity).peekNextStartedActivity() != null;
        if (covered) {
            main.pause().stop();
        }
        // The services it started run as the system would run them.
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Service.class), started).create().startCommand(0, 1);
        }
        settle();
        if (covered) {
            main.restart().resume();
            settle();
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        server.stop();
        System.out.println("Started " + launcher.getName() + "; main screen written to " + png.getAbsolutePath());
    }

    /** Lets the app's background tasks and the main thread's messages run out. */
    private static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) MyAsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
