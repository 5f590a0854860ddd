/*
 * Drives MainActivity through the harness to check saving a measured area, the saved list and its
 * replay, the units and map type choices, the terms page and the settings screen. Every test
 * launches the activity first, then checks its work through SavedItemsDB rows, the settings cursor
 * and MainActivity's static fields rather than through views alone. The two restore tests call
 * launch a second time and expect values written during the first run to come back.
 */
package com.dorveren.maps.area.calculator.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;

import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Saving, the settings screen and what it opens. */
public class SettingsTest extends AppHarness {

    /**
     * Each call makes and opens a new SavedItemsDB on the activity, so reads see whatever the app
     * has written so far.
     */
    private SavedItemsDB savedItems() {
        return new SavedItemsDB(activity).open();
    }

    /**
     * Opens the settings screen with the hamburger button, then clicks the given entry on it.
     */
    private void openSettings(int entry) {
        click(R.id.rel_ham_button);
        click(entry);
    }

    @Test
    public void saveStoresNameThumbnailTypeDatePointsAndCamera() {
        launch();
        measureSquare();
        menu(R.id.menu_note);
        AlertDialog save = dialog();
        EditText name = save.findViewById(R.id.note_body);
        name.setText("typo");
        // The clear button is checked on the same dialog before the real name is typed in.
        save.findViewById(R.id.note_clear).performClick();
        assertEquals("", name.getText().toString());
        name.setText("North field");
        press(save, AlertDialog.BUTTON_POSITIVE);
        idle();

        Cursor all = savedItems().fetchAll();
        assertEquals(1, all.getCount());
        all.moveToFirst();
        Cursor row = savedItems().fetchRow(all.getLong(0));
        assertEquals("North field", row.getString(row.getColumnIndexOrThrow("name")));
        assertEquals("0", row.getString(row.getColumnIndexOrThrow("path_type")));
        // A date such as 2026 Dec 02 Wed, 11:00: four-digit year, short month, two-digit day,
        // short weekday, then hours and minutes.
        assertTrue(row.getString(row.getColumnIndexOrThrow("date_string")).matches("\\d{4} \\w{3} \\d{2} \\w{3}, \\d{2}:\\d{2}"));
        // The thumbnail is PNG bytes kept as Base64 without line breaks, and it must decode to a
        // bitmap 100 pixels high.
        byte[] png = Base64.decode(row.getString(row.getColumnIndexOrThrow("img_string")), Base64.NO_WRAP);
        assertEquals(100, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
        // Points are kept as a Gson JSON list of LatLng, and the third one must match the third
        // point of MainActivity.pathLatLngs.
        List<LatLng> points = new Gson().fromJson(row.getString(row.getColumnIndexOrThrow("gson_string")), new TypeToken<List<LatLng>>() {
        }.getType());
        assertEquals(MainActivity.pathLatLngs.get(2).longitude, points.get(2).longitude, 0);
        // The camera is kept as text, and these values expect the position that measureSquare
        // leaves the map at.
        assertEquals("45.0", row.getString(row.getColumnIndexOrThrow("lat")));
        assertEquals("17.0", row.getString(row.getColumnIndexOrThrow("zoom")));
    }

    @Test
    public void saveNeedsAValidAreaAndRoomUnderTheLimit() {
        launch();
        menu(R.id.menu_note);
        // With nothing measured, saving only shows the area_computed toast and opens no dialog.
        assertEquals(activity.getString(R.string.area_computed), ShadowToast.getTextOfLatestToast());

        SavedItemsDB db = savedItems();
        // 101 rows are written straight into the table, so the next save is refused.
        for (int i = 0; i < 101; i++) {
            db.addSavedItem("s" + i, null, "0", "d", "[]", "0", "0", "1", "0", "0");
        }
        measureSquare();
        menu(R.id.menu_note);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The refused save shows GetProDialogFragment under the tag settingsDiallog and adds no
        // row, so the count stays at 101.
        assertTrue(shown("settingsDiallog") instanceof GetProDialogFragment);
        assertEquals(101, db.fetchAll().getCount());
    }

    @Test
    public void savedListShowsNewestFirstDeletesAndReplaysOnTheMap() throws Exception {
        launch();
        // A square about 0.001 degrees on a side at latitude 45; the replay must show its
        // spherical area.
        List<LatLng> square = new ArrayList<>();
        square.add(new LatLng(45, 10));
        square.add(new LatLng(45, 10.001));
        square.add(new LatLng(45.001, 10.001));
        square.add(new LatLng(45.001, 10));
        String points = new Gson().toJson(square);
        // A 50x100 PNG thumbnail goes to the newer row only, and the older row is stored with
        // none.
        ByteArrayOutputStream thumbnail = new ByteArrayOutputStream();
        Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, thumbnail);
        SavedItemsDB db = savedItems();
        // Dates are given as text in the saved format; the newer row's zoom of 18 is what the
        // replay must move the camera to.
        db.addSavedItem("Older", null, "0", "2026 Dec 01 Tue, 10:00", points, "45.0", "10.0", "16.0", "0.0", "0.0");
        db.addSavedItem("Newer", Base64.encodeToString(thumbnail.toByteArray(), Base64.NO_WRAP), "2",
                "2026 Dec 02 Wed, 11:00", points, "45.0005", "10.0005", "18.0", "0.0", "0.0");

        openSettings(R.id.settings_saved);
        SavedItemsFragment list = (SavedItemsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.global_layout);
        SimpleCursorAdapter adapter = SavedItemsFragment.getAdapter();
        // The list fills after the fragment opens, so the test waits until both rows are counted.
        waitFor(() -> adapter.getCount() == 2);
        List<Cursor> boundRows = new ArrayList<>();
        // Swaps in a db that records every Cursor fetchRow returns, so the test can check that
        // binding a row closes it.
        SavedItemsFragment.db = new SavedItemsDB(activity) {
            @Override
            public Cursor fetchRow(long i) {
                Cursor row = super.fetchRow(i);
                boundRows.add(row);
                return row;
            }
        }.open();
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(activity.getString(R.string.saved_list), bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Position 0 holds the newer row, which shows the list is ordered newest first.
        View newest = adapter.getView(0, null, list.listView);
        assertEquals("Newer", text(newest.findViewById(R.id.t_header)));
        assertEquals("2026 Dec 02 Wed, 11:00", text(newest.findViewById(R.id.t_adress)));
        assertNotNull(((ImageView) newest.findViewById(R.id.i_favourites_single)).getDrawable());
        assertTrue(boundRows.get(0).isClosed());

        // Deleting position 1 removes the older row.
        adapter.getView(1, null, list.listView).findViewById(R.id.lin_del).performClick();
        waitFor(() -> adapter.getCount() == 1);

        // Tapping the remaining row must leave the back stack empty and redraw its square: one
        // polygon, four markers, zoom 18 and the area text.
        adapter.getView(0, null, list.listView).findViewById(R.id.lin_left).performClick();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        GoogleMap map = MainActivity.googleMap;
        assertEquals(1, map.polygons.size());
        assertEquals(4, map.markers.size());
        assertEquals(18, map.getCameraPosition().zoom, 0);
        // The shown area is parsed with the default locale's NumberFormat, so the text must use
        // that locale's marks; the allowed difference is 0.01.
        assertEquals(SphericalUtil.computeArea(square), NumberFormat.getInstance().parse(text(MainActivity.areaText)).doubleValue(), 0.01);
    }

    @Test
    public void unitsReformatTheShownAreaAndAreRestoredOnTheNextStart() throws Exception {
        launch();
        measureSquare();
        double area = MainActivity.areaSqM;
        openSettings(R.id.settings_units);
        // Item 2 of the units list gives hectares, as the ha suffix below shows.
        shadowOf(dialog()).clickOnItem(2);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        String shown = text(MainActivity.areaText);
        assertTrue(shown, shown.endsWith("ha"));
        // Hectares are the area divided by 10000, so an area of 12,345 shows as about 1.23 ha.
        assertEquals(area / 10000, NumberFormat.getInstance().parse(shown).doubleValue(), 0.01);

        // The static mode is reset first, so the next launch can only get 2 back from storage.
        MainActivity.unitsMode = 0;
        launch();
        assertEquals(2, MainActivity.unitsMode);
    }

    @Test
    public void mapTypeIsSetStoredAndRestoredOnTheNextStart() {
        launch();
        openSettings(R.id.settings_map_type);
        // Item 1 is satellite; it is stored as map_mode 1 while MAP_TYPE_SATELLITE is 2, so the
        // stored value is the list index, not the constant.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, MainActivity.googleMap.getMapType());
        Cursor settings = activity.settingsDb.fetchSettings();
        assertEquals(1, settings.getInt(settings.getColumnIndexOrThrow("map_mode")));

        // The second launch must read map_mode back and set the map type again.
        launch();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, MainActivity.googleMap.getMapType());
    }

    @Test
    public void termsLoadThePageOfTheDeviceLanguage() {
        launch();
        // The default locale is global to the JVM, so the finally block puts it back for later
        // tests.
        Locale before = Locale.getDefault();
        try {
            openSettings(R.id.settings_terms);
            WebView page = dialog().findViewById(R.id.myWebView);
            assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/tos-en.html"));
            // Under a Spanish locale, a newly shown terms dialog must load tos-es.html instead of
            // tos-en.html.
            Locale.setDefault(new Locale("es", "ES"));
            new TermsConditionsDialogFragment().show(activity.getSupportFragmentManager(), "terms");
            idle();
            assertTrue(shadowOf((WebView) dialog().findViewById(R.id.myWebView)).getLastLoadedUrl().endsWith("/tos-es.html"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void settingsScreenOpensOverTheMapAndBackOrUpCloseIt() {
        launch();
        click(R.id.rel_ham_button);
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.global_layout).getView();
        // A clickable screen with a background consumes taps, so they don't reach the map
        // underneath.
        assertTrue(screen.isClickable());
        assertNotNull(screen.getBackground());
        for (int id : new int[]{R.id.settings_saved, R.id.settings_units, R.id.settings_map_type, R.id.settings_terms}) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
        // Both the back key and the action bar's home item must take the fragment out of
        // global_layout.
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.global_layout));

        click(R.id.rel_ham_button);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.global_layout));
    }
}
