/*
 * Drives MainActivity's map screen end to end through AppHarness. Each test launches, fixes the
 * camera, then taps the map, presses the centre pointer or strokes the drawing overlay, and checks
 * the resulting points, pins, lines and texts. Expected values come from the map's own projection
 * and SphericalUtil's spherical measures. Displayed numbers are read back with the default
 * locale's format, with tolerances that absorb their rounding.
 */
package com.dorveren.maps.area.calculator.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The start, the three ways of marking a shape, area, undo, clear and tilt. */
public class MapTest extends AppHarness {

    /**
     * NumberFormat.parse reads from the start and stops at the first character it cannot use, so
     * "4,828.03 m" gives 4828.03 and the unit suffix is ignored.
     */
    private static double number(String text) throws Exception {
        return NumberFormat.getInstance().parse(text).doubleValue();
    }

    @Test
    public void firstStartShowsScreenTutorialAndAsksForLocation() {
        // launchFirst leaves tutorialkey unset, so the first-start flow runs.
        launchFirst();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(4, menu.size());
        assertEquals(R.id.menu_overflow, menu.getItem(3).getItemId());
        // Every map-screen control is visible on the first frame, before any choice is made, and
        // tap mode is already selected.
        for (int id : new int[]{R.id.map, R.id.lin_discrete_path, R.id.lin_finger_path, R.id.lin_marker_path,
                R.id.area_icon, R.id.arrow_up, R.id.arrow_down, R.id.rel_ham_button, R.id.no_loc_button}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertNotNull(MainActivity.googleMap);
        assertTrue(MainActivity.discreteMode);

        // The first-start dialog is tagged noneProviderDialog; only after it is confirmed are
        // tutorialkey stored and fine location requested with code 5464.
        assertNotNull(shown("noneProviderDialog"));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(preferences().getBoolean("tutorialkey", false));
        assertEquals(5464, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void tapsAddPinsLinesAndRunningLength() throws Exception {
        launch();
        moveCamera();
        tapMap(60, 60);
        tapMap(260, 60);
        GoogleMap map = MainActivity.googleMap;
        assertEquals(2, map.markers.size());
        assertEquals(2, map.polylines.size());
        assertEquals(2, MainActivity.pathLatLngs.size());
        String distance = text(MainActivity.distanceText);
        assertTrue(distance, distance.endsWith(" m"));
        // The shown length is compared with the great-circle distance between the two stored
        // points, within 0.5 percent to absorb the rounding of the displayed value.
        double metres = SphericalUtil.computeDistanceBetween(MainActivity.pathLatLngs.get(0), MainActivity.pathLatLngs.get(1));
        assertEquals(metres, number(distance), metres * 0.005);
    }

    @Test
    public void pointerModeAddsDotsAtTheMapCentre() throws Exception {
        launch();
        moveCamera();
        click(R.id.lin_marker_path);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_marker_pointer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.t_marker_text).getVisibility());
        // The hint hides after a delay; idleFor advances the paused clock two seconds so the
        // delayed post runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.findViewById(R.id.t_marker_text).getVisibility());

        click(R.id.map_marker_pointer);
        // Each press adds the camera target as a point; moving the target 0.001 degrees north
        // gives about 111 metres, since one degree of latitude is about 111 km.
        LatLng first = MainActivity.googleMap.getCameraPosition().target;
        MainActivity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.001, 10), 17));
        click(R.id.map_marker_pointer);
        assertEquals(first, MainActivity.pathLatLngs.get(0));
        assertEquals(45.001, MainActivity.pathLatLngs.get(1).latitude, 1e-9);
        assertEquals(2, MainActivity.googleMap.markers.size());
        assertEquals(111, number(text(MainActivity.distanceText)), 1);

        // After two more launches the hint stays hidden on the next switch, so its display depends
        // on a count kept across launches.
        launch();
        launch();
        click(R.id.lin_marker_path);
        assertEquals(View.GONE, activity.findViewById(R.id.t_marker_text).getVisibility());
    }

    @Test
    public void fingerStrokesDrawAndLockSwitchesToPanning() {
        launch();
        moveCamera();
        click(R.id.lin_finger_path);
        // map_wrapper is the overlay that takes finger touches over the map in finger mode.
        View overlay = activity.findViewById(R.id.map_wrapper);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lock_map).getVisibility());

        // A down and two moves at new positions give three points; the up repeats the last spot
        // and adds none.
        touch(overlay, MotionEvent.ACTION_DOWN, 60, 60);
        touch(overlay, MotionEvent.ACTION_MOVE, 160, 60);
        touch(overlay, MotionEvent.ACTION_MOVE, 260, 60);
        touch(overlay, MotionEvent.ACTION_UP, 260, 60);
        assertEquals(3, MainActivity.pathLatLngs.size());
        assertEquals(Color.RED, MainActivity.googleMap.polylines.get(0).getColor());
        double metres = SphericalUtil.computeDistanceBetween(MainActivity.pathLatLngs.get(1), MainActivity.pathLatLngs.get(2));
        assertEquals(metres, MainActivity.currentDistance, metres * 0.005);
        // The first point is the map projection of the down's pixel, so overlay coordinates are
        // treated as map screen coordinates.
        assertEquals(MainActivity.googleMap.getProjection().fromScreenLocation(new android.graphics.Point(60, 60)).latitude,
                MainActivity.pathLatLngs.get(0).latitude, 1e-9);

        // The lock toggles the overlay: gone lets the map take touches and pan, visible again
        // resumes drawing.
        click(R.id.lock_map);
        assertEquals(View.GONE, overlay.getVisibility());
        click(R.id.lock_map);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        touch(overlay, MotionEvent.ACTION_DOWN, 260, 60);
        touch(overlay, MotionEvent.ACTION_MOVE, 260, 160);
        touch(overlay, MotionEvent.ACTION_MOVE, 260, 260);
        touch(overlay, MotionEvent.ACTION_UP, 260, 260);
        click(R.id.lock_map);
        // panned south-east, so the first point lies off the top left of the screen
        MainActivity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(44.99, 10.01), 17));
        // Area still works with a point off screen and leaves the camera where it was, so
        // computing it neither needs every point visible nor moves the map.
        click(R.id.area_icon);
        assertTrue(activity.areaValid);
        assertEquals(44.99, MainActivity.googleMap.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void areaButtonShowsAreaAndPerimeterOfTheSquare() throws Exception {
        launch();
        measureSquare();
        // A copy is measured, so the app's list is untouched; computeArea closes the ring itself,
        // while computeLength needs the first point repeated to include the closing side.
        List<LatLng> ring = new ArrayList<>(MainActivity.pathLatLngs);
        double area = SphericalUtil.computeArea(ring);
        ring.add(ring.get(0));
        double perimeter = SphericalUtil.computeLength(ring);

        assertTrue(activity.areaValid);
        assertEquals(View.VISIBLE, MainActivity.infoContainer.getVisibility());
        // A valid area fills the polygon red.
        assertEquals(Color.RED, MainActivity.googleMap.polygons.get(0).getFillColor());
        String areaText = text(MainActivity.areaText);
        assertTrue(areaText, areaText.endsWith(" m\u00B2"));
        // The tight 0.01 tolerance holds because values under 100,000 keep two decimals, as
        // RulesTest shows.
        assertEquals(area, number(areaText), 0.01);
        assertEquals(perimeter, number(text(MainActivity.distanceText)), 0.01);
    }

    @Test
    public void areaHiddenUnderThePinIsInvalidAndShowsPerimeterOnly() throws Exception {
        launch();
        moveCamera();
        // every sample 5% from the first point toward the others falls on that point's own pin
        tapMap(160, 300);
        tapMap(170, 100);
        tapMap(150, 100);
        tapMap(160, 50);
        // The same taps as threePointsNeedNoPixelCheck plus a fourth point make the area invalid,
        // while the distance text still shows a length in metres.
        click(R.id.area_icon);
        assertFalse(activity.areaValid);
        assertEquals(activity.getString(R.string.invalid_area), text(MainActivity.areaText));
        assertTrue(text(MainActivity.distanceText).endsWith(" m"));
        // The icon next to the area text switches to the warning drawable; getCreatedFromResId
        // tells which resource built it.
        assertEquals(R.drawable.warning, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.img_area_text)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void threePointsNeedNoPixelCheck() {
        launch();
        moveCamera();
        tapMap(160, 300);
        tapMap(170, 100);
        tapMap(150, 100);
        // These three taps are the first three of the invalid case but give a valid area, so the
        // pin check applies only from four points on.
        click(R.id.area_icon);
        assertTrue(activity.areaValid);
    }

    @Test
    public void undoRemovesTheLastPointOrStrokeInEachMode() {
        launch();
        moveCamera();
        tapMap(60, 60);
        tapMap(260, 60);
        tapMap(260, 260);
        // In tap mode undo drops the last point together with its pin.
        menu(R.id.menu_back);
        assertEquals(2, MainActivity.pathLatLngs.size());
        assertEquals(2, MainActivity.googleMap.markers.size());

        click(R.id.lin_marker_path);
        // Switching mode starts a new shape: the two tap-mode points are gone, so two presses and
        // one undo leave one point.
        click(R.id.map_marker_pointer);
        click(R.id.map_marker_pointer);
        menu(R.id.menu_back);
        assertEquals(1, MainActivity.pathLatLngs.size());
        assertEquals(1, MainActivity.googleMap.markers.size());

        // Switching to finger mode again clears the pointer point, so the two three-point strokes
        // are the whole path.
        click(R.id.lin_finger_path);
        View overlay = activity.findViewById(R.id.map_wrapper);
        int[][] strokes = {{60, 60, 160, 60, 260, 60}, {260, 100, 260, 200, 260, 300}};
        for (int[] s : strokes) {
            touch(overlay, MotionEvent.ACTION_DOWN, s[0], s[1]);
            touch(overlay, MotionEvent.ACTION_MOVE, s[2], s[3]);
            touch(overlay, MotionEvent.ACTION_MOVE, s[4], s[5]);
            touch(overlay, MotionEvent.ACTION_UP, s[4], s[5]);
        }
        // strokeDistances keeps a running distance per stroke, so undoing the second stroke, its
        // three points at once, restores currentDistance to the value after the first.
        float afterFirst = activity.strokeDistances.get(0).distance;
        menu(R.id.menu_back);
        assertEquals(3, MainActivity.pathLatLngs.size());
        assertEquals(afterFirst, MainActivity.currentDistance, 0);
        assertEquals(activity.getString(R.string.invalid_area), text(MainActivity.areaText));
        // Undoing the first stroke empties the path and resets the distance to zero.
        menu(R.id.menu_back);
        assertEquals(0, MainActivity.pathLatLngs.size());
        assertEquals(0, MainActivity.currentDistance, 0);
    }

    @Test
    public void clearRemovesPointsLinesAndTexts() {
        launch();
        measureSquare();
        menu(R.id.menu_clear);
        assertEquals(0, MainActivity.pathLatLngs.size());
        // Clear removes pins and the filled polygon, empties the area text, hides the info box and
        // marks the area invalid.
        assertEquals(0, MainActivity.googleMap.markers.size() + MainActivity.googleMap.polygons.size());
        assertEquals("", text(MainActivity.areaText));
        assertEquals(View.INVISIBLE, MainActivity.infoContainer.getVisibility());
        assertFalse(activity.areaValid);
    }

    @Test
    public void tiltArrowsStepByTenWithinZeroToNinety() {
        launch();
        // arrow_down raises tilt by 10 and arrow_up lowers it by 10; two ups from 10 stop at 0
        // instead of reaching -10.
        click(R.id.arrow_down);
        assertEquals(10, MainActivity.googleMap.getCameraPosition().tilt, 0);
        click(R.id.arrow_up);
        click(R.id.arrow_up);
        assertEquals(0, MainActivity.googleMap.getCameraPosition().tilt, 0);
        CameraPosition c = MainActivity.googleMap.getCameraPosition();
        // At 85 another step would pass 90, so the tilt stays at 85 rather than being clamped to
        // 90.
        MainActivity.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(c.target, c.zoom, 85, 0)));
        click(R.id.arrow_down);
        assertEquals(85, MainActivity.googleMap.getCameraPosition().tilt, 0);
    }
}
