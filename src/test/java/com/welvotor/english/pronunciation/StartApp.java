package com.welvotor.english.pronunciation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubservers.StubServers;

import static com.welvotor.english.pronunciation.TestSupport.waitUntil;

/**
 * The README's start command (mvn test -Dtest=StartApp): Robolectric creates App from the manifest and
 * launches MainActivity as Android would, with the server replacements up; after the start-up syncs it
 * prints the rows MainActivity shows and writes a picture of the screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServers.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start-up syncs show a progress dialog; the screen is read only once no dialog is
        // showing, waiting 15 s at most.
        waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        ListView list = activity.findViewById(R.id.listCats);
        System.out.println("MainActivity \"" + activity.getTitle() + "\" shows:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + AppStartTest.row(list, i));
        }

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on setup() having laid out
        // the decor view.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Resolved against the working directory; if target is missing, FileOutputStream throws
        // FileNotFoundException.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
