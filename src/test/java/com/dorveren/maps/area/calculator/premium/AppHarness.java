/*
 * Base class for Robolectric tests of MainActivity. Before each test it resets the activity's
 * static fields, because statics outlive the activity between tests in one JVM. It then starts the
 * activity through an ActivityController, moves the shared map's camera and feeds it clicks, menu
 * selections and raw touches. After each action the main looper is drained so posted work has run
 * before the assertions; background work is awaited through the serial executor or by polling.
 */
package com.dorveren.maps.area.calculator.premium;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launches MainActivity as the phone does and drives its views. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void resetSharedState() {
        // Without this reset, a previous test's units mode, rate choice or map object would carry
        // into the next test.
        MainActivity.unitsMode = 0;
        MainActivity.rateDismissed = false;
        MainActivity.rateSeen = false;
        MainActivity.locationPermissionDenied = false;
        MainActivity.googleMap = null;
    }

    protected SharedPreferences preferences() {
        // The file whose keys MainActivity reads and writes, as the tests' reads after its actions
        // show; values written here shape the next launch.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    /** A later launch: the tutorial was seen. */
    protected MainActivity launch() {
        // commit writes synchronously, so the key is stored before the activity is created and
        // reads it.
        preferences().edit().putBoolean("tutorialkey", true).commit();
        return launchFirst();
    }

    protected MainActivity launchFirst() {
        // setup drives the activity through create, start, postCreate, resume and visible, in that
        // order.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Puts the camera over a place at street zoom, as a user's pan and zoom would. */
    protected void moveCamera() {
        // Tests that turn pixels into coordinates rely on this fixed target and zoom, so the same
        // taps always give the same points.
        MainActivity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45, 10), 17));
    }

    protected static void idle() {
        // Runs only tasks that are already due; delayed posts need idleFor, as
        // pointerModeAddsDotsAtTheMapCentre uses.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the start-up checks, which run one after another on AsyncTask's serial executor. */
    protected static void checked() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs one task at a time in order, so this countdown runs only after
        // every check queued before it has finished its background part; idle then delivers the
        // results they posted to the main thread.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        idle();
    }

    /** For work on background threads (geocoder, loaders) that reports on the main thread. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, draining the looper each round so
        // posted results arrive; on timeout the final assert fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected void menu(int id) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
        // Calls the activity's handler directly instead of tapping the toolbar, so the item must
        // exist in the inflated menu or a null item is passed.
        activity.onOptionsItemSelected(item);
        idle();
    }

    protected static void touch(View view, int action, int x, int y) {
        // Down time, event time and meta state are all 0; x and y are in the receiving view's own
        // pixels.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected void tapMap(int x, int y) {
        // A down and an up at one spot make one tap on the map view.
        touch(MainActivity.googleMap.view, MotionEvent.ACTION_DOWN, x, y);
        touch(MainActivity.googleMap.view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Four taps at the corners of a 200-pixel square, then the area button. */
    protected void measureSquare() {
        // The corners (60,60), (260,60), (260,260) and (60,260), tapped in this order, go round
        // the square once, so the area button closes a simple ring.
        moveCamera();
        tapMap(60, 60);
        tapMap(260, 60);
        tapMap(260, 260);
        tapMap(60, 260);
        click(R.id.area_icon);
    }

    protected Fragment shown(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected static AlertDialog dialog() {
        // The most recently created alert in this test, whichever fragment built it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void press(AlertDialog dialog, int which) {
        // The buttons exist only once the dialog has been created, which showing it does.
        dialog.getButton(which).performClick();
        idle();
    }

    protected static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }
}
