/*
 * Exercises the parts of MainActivity that reach beyond the map: geocoder search with its daily
 * limits, the toolbar popup, version and rating checks answered by VendorServer, and the location
 * permission and fused-location lifecycle. A Robolectric shadow answers Geocoder lookups with
 * generated places, and serve rewrites VendorServer's data before a launch so the start-up checks
 * see chosen answers. After each test the shipped data is restored only once the queued checks
 * have finished, so one test's answers never reach the next.
 */
package com.dorveren.maps.area.calculator.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPopupMenu;

import vendorserver.VendorServer;

/**
 * Search, the popup menu, update checks and rating (through the vendor
 * server's stand-in in stubs/vendorserver), and location.
 */
@Config(shadows = ServicesTest.PlacesGeocoder.class)
public class ServicesTest extends AppHarness {

    /** A geocoder that knows eight places for any name and honours the maximum asked for. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (int i = 0; i < 8 && i < maxResults && !name.isEmpty(); i++) {
                Address place = new Address(Locale.US);
                place.setAddressLine(0, name + " " + i);
                place.setLatitude(40 + i);
                place.setLongitude(-3);
                found.add(place);
            }
            return found;
        }
    }

    private void searchesToday(int count) {
        // Stores today's day, month and year with a count, so the app counts that many searches as
        // already made today; the keys are spelled exactly as the app reads them.
        Calendar now = Calendar.getInstance();
        preferences().edit().putInt("searcheddaykey", now.get(Calendar.DAY_OF_MONTH))
                .putInt("searhedmonthkey", now.get(Calendar.MONTH)).putInt("searchedyearkey", now.get(Calendar.YEAR))
                .putInt("searchedtimekey", count).commit();
    }

    private int searchBox() {
        return activity.findViewById(R.id.lin_search_cont).getVisibility();
    }

    private PopupMenu openPopup() {
        ArrayList<View> found = new ArrayList<>();
        // The overflow opener is found by its visible text; clicking it shows the popup, and
        // ShadowPopupMenu returns the latest one.
        activity.findViewById(R.id.toolbar).findViewsWithText(found, activity.getString(R.string.more), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu popup, int id) {
        // Calls the popup's listener directly with the item, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        idle();
    }

    @Test
    public void searchSuggestsPlacesAndTheChosenOneMovesTheCamera() throws Exception {
        launch();
        menu(R.id.menu_overflow);
        assertEquals(View.VISIBLE, searchBox());
        activity.searchView.setQuery("Lake", false);
        // Only five of the eight places appear; the lookup runs off the main thread, hence the
        // polling wait.
        waitFor(() -> activity.addressAdapter.getCount() == 5);
        assertEquals("Lake 1", activity.addressAdapter.getItem(1).getAddressText());

        // Picking the second suggestion, Lake 1 at latitude 41, centres the camera there at zoom
        // 15 with one pin and counts one search for today.
        activity.suggestList.performItemClick(null, 1, 1);
        idle();
        assertEquals(41, MainActivity.googleMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(15, MainActivity.googleMap.getCameraPosition().zoom, 0);
        assertEquals(1, MainActivity.googleMap.markers.size());
        assertEquals(1, preferences().getInt("searchedtimekey", 0));
        assertEquals(View.GONE, searchBox());

        // Opening search again removes the previous result's pin.
        menu(R.id.menu_overflow);
        assertEquals(0, MainActivity.googleMap.markers.size());
        click(R.id.lin_back);
        assertEquals(View.GONE, searchBox());
    }

    @Test
    public void dailySearchLimitsAreTwoFromTheToolbarAndTenFromThePopup() {
        // Two searches today already reach the toolbar's limit, yet the popup's Search still
        // opens; at ten both paths show GetProDialogFragment.
        searchesToday(2);
        launch();
        menu(R.id.menu_overflow);
        assertTrue(shown("dialog") instanceof GetProDialogFragment);
        assertEquals(View.GONE, searchBox());
        choose(openPopup(), R.id.menuSearch);
        assertEquals(View.VISIBLE, searchBox());

        searchesToday(10);
        launch();
        choose(openPopup(), R.id.menuSearch);
        assertTrue(shown("dialog") instanceof GetProDialogFragment);
        assertEquals(View.GONE, searchBox());

        // A stored year other than the current one makes the count stale, so search opens again.
        preferences().edit().putInt("searchedyearkey", 2000).commit();
        launch();
        menu(R.id.menu_overflow);
        assertEquals(View.VISIBLE, searchBox());
    }

    @Test
    public void popupMenuOffersSearchAndPremium() {
        launch();
        PopupMenu popup = openPopup();
        Menu items = popup.getMenu();
        assertEquals(2, items.size());
        choose(popup, R.id.menuPremium);
        assertTrue(shown("dialog") instanceof GetPreProDialogFragment);
        choose(popup, R.id.menuSearch);
        assertEquals(View.VISIBLE, searchBox());
    }

    /** From now on the vendor server's stand-in answers from these data lines. */
    private static void serve(String data) throws Exception {
        File file = new File("target/vendor-test.properties");
        Files.writeString(file.toPath(), data);
        VendorServer.start(file);
    }

    @After
    public void serveTheShippedData() throws Exception {
        // Waits for checks still queued by the test before restoring the data, so no check reads
        // the wrong data.
        checked();
        VendorServer.start(new File("stubs/vendorserver/server.properties"));
    }

    @Test
    public void newerBuildOnTheVendorServerShowsBothUpdateDialogsThatOutliveARotation() throws Exception {
        // The app's own build is 116, as the direct check calls below pass, so 118 is newer and
        // brings an update dialog and a package dialog, tagged calceloldparking, that carries the
        // new package id.
        serve("build=118\npack=com.example.newpack\n");
        launch();
        checked();
        assertEquals("com.example.newpack", ((UpdateDialogFragment2) shown("calceloldparking")).appId);
        serve("build=116\n");
        MainActivity rotated = activity;
        // The data is set back to 116 before recreating, so the rerun checks find nothing new; the
        // dialogs present afterwards must have survived the rotation.
        controller.recreate();
        activity = controller.get();
        assertFalse(rotated.isFinishing());
        checked();
        // Positive on the package dialog opens the store page for the new package and leaves that
        // dialog showing.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://play.google.com/store/apps/details?id=com.example.newpack",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(shown("calceloldparking") instanceof UpdateDialogFragment2);

        UpdateDialogFragment build = (UpdateDialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(UpdateDialogFragment.class::isInstance).findFirst().get();
        // Positive on the build update dialog starts a view intent and finishes the activity.
        press((AlertDialog) build.getDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameBuildFailedOrUnreadableAnswersChangeNothing() throws Exception {
        // The same build as the app's, so none of the start-up checks should show anything.
        serve("build=116\npack=p\ntext.eng=Rate us\n");
        launch();
        checked();
        // Calls onPostExecute directly with non-numeric, empty and null bodies; none of them shows
        // a dialog.
        for (String body : new String[]{"abc\n", "", null}) {
            activity.new CheckVers("1.16", 116).onPostExecute(body);
        }
        // Each answer pairs a build with a package; a non-numeric build, a missing or empty
        // package or a null answer is ignored.
        for (String[] answer : new String[][]{{"abc", "p"}, {"117", null}, {"117", ""}, null}) {
            activity.new CheckPack("1.16", 116).onPostExecute(answer);
        }
        // Rating answers pair a build with a text; none of these, the short text " a " included,
        // makes rating available.
        for (String[] answer : new String[][]{{"abc", "Rate us"}, {"117", " a "}, {"117", null}, {null, "Rate us"}, null}) {
            activity.new RateApp("1.16", 116).onPostExecute(answer);
        }
        idle();
        assertNull(shown("calceloldparking"));
        assertFalse(activity.rateAvailable);
    }

    @Test
    public void ratingTextForTheDeviceLanguageMakesBackShowTheRateDialogOnce() throws Exception {
        // The text is picked by the device language's three-letter key, here eng rather than deu,
        // and trailing spaces are trimmed from the shown message.
        serve("build=117\ntext.deu=Bewerten Sie uns\ntext.eng=Enjoying it? Rate us \n");
        launch();
        checked();
        // With rating available, the first Back shows the rate dialog instead of leaving.
        activity.onBackPressed();
        idle();
        assertTrue(shown("calceloldparking") instanceof RateDialogFragment);
        assertEquals("Enjoying it? Rate us", shadowOf(dialog()).getMessage().toString());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(preferences().getBoolean("rrrrr", false));
        // Once rated, Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Clearing both the static and the stored flag makes the next launch ask again; Later sets
        // only rateDismissed, and the next Back finishes.
        MainActivity.rateSeen = false;
        preferences().edit().putBoolean("rrrrr", false).commit();
        launch();
        checked();
        activity.onBackPressed();
        idle();
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(MainActivity.rateDismissed);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationButtonAsksGrantHidesItAndSettingsAnswerTogglesTheLayer() {
        launch();
        View button = activity.findViewById(R.id.no_loc_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The button requests fine location with code 5464; a grant answered under that code hides
        // it.
        button.performClick();
        assertEquals(5464, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(5464, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(View.GONE, button.getVisibility());

        // The answer under 5115 toggles the layer: cancel turns my-location off and shows the
        // button, OK turns it on and hides it.
        activity.onActivityResult(5115, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(MainActivity.googleMap.isMyLocationEnabled());
        assertEquals(View.VISIBLE, button.getVisibility());
        activity.onActivityResult(5115, Activity.RESULT_OK, null);
        idle();
        assertTrue(MainActivity.googleMap.isMyLocationEnabled());
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void locationUpdatesStopWhilePausedAndStartAgainOnResume() throws Exception {
        launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> calls = new ArrayList<>();
        // Every call on the proxies is recorded by name and answered with a completed task, so the
        // activity's listeners run once the looper is drained.
        InvocationHandler recorded = (client, method, args) -> {
            calls.add(method.getName());
            return Tasks.forResult(null);
        };
        // The private clients are swapped in by reflection after launch, so the activity's own
        // setup cannot overwrite them; the field names must match MainActivity's.
        for (String name : new String[]{"mFusedLocationClient", "mSettingsClient"}) {
            Field field = MainActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(activity, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{field.getType()}, recorded));
        }
        controller.pause();
        idle();
        // Pausing only removes updates; resuming checks the location settings before requesting
        // updates again.
        assertEquals(List.of("removeLocationUpdates"), calls);
        controller.resume();
        idle();
        assertEquals(List.of("removeLocationUpdates", "checkLocationSettings", "requestLocationUpdates"), calls);
    }

    @Test
    public void deniedLocationShowsThePermissionDeniedDialog() {
        launch();
        // A denial shows PermissionDeniedDialog under the tag "dialog" and keeps the location
        // button visible, so the user can ask again from it.
        activity.onRequestPermissionsResult(5464, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(shown("dialog") instanceof PermissionUtils.PermissionDeniedDialog);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_loc_button).getVisibility());
        assertEquals(activity.getString(R.string.permission_denied), shadowOf(dialog()).getMessage().toString());
    }
}
