/*
 * Runs the app once to capture its first screen. It starts VendorServer from the properties file,
 * builds MainActivity through setup, waits with AppHarness.checked, then draws the decor view into
 * a bitmap and saves it to target/start.png. Dialogs have their own windows and are not part of
 * the activity's decor view, so each DialogFragment that is showing is painted on top by hand,
 * centred.
 */
package com.dorveren.maps.area.calculator.premium;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vendorserver.VendorServer;

/**
 * The start, not a test (surefire's default patterns skip it): `mvn -q test -Dtest=Start` launches
 * the vendor server's stand-in on stubs/vendorserver/server.properties, launches MainActivity in
 * Robolectric, waits for the map and the three start-up checks, and writes a PNG of its window under
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // The server is started before the activity is built, so it is already up when the
        // activity's start-up runs.
        VendorServer.start(new File("stubs/vendorserver/server.properties"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.checked();
        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        window.draw(canvas);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                View shown = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
                // Saving and restoring the canvas undoes the translation, so each dialog is
                // centred from the origin again.
                canvas.save();
                // A 1080x1920 window and a 900x600 dialog put the dialog's top-left corner at (90,
                // 660).
                canvas.translate((shot.getWidth() - shown.getWidth()) / 2f, (shot.getHeight() - shown.getHeight()) / 2f);
                shown.draw(canvas);
                canvas.restore();
                System.out.println("dialog over the map: " + fragment.getClass().getSimpleName());
            }
        }
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("map ready: " + (MainActivity.googleMap != null) + ", window: " + png);
    }
}
