/*
 * Checks MainActivity.setTextField's formatting in each unit mode and the contracts of SettingsDB
 * and SavedItemsDB, calling them directly rather than through the screens. Each test still
 * launches the activity first, so the text views and the database already exist.
 */
package com.dorveren.maps.area.calculator.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;

/** The rules the app rests on: unit conversions and their threshold, and the two tables' contracts. */
public class RulesTest extends AppHarness {

    @Test
    public void setTextFieldConvertsIntoEachOfTheEightUnits() {
        launch();
        // The input, 3 × 1609.344 m, is exactly three miles, and 20,000 m² is 2 ha or 215,278 ft²
        // at about 10.764 ft² per m². The lengths are shown in metres for modes 0 and 2, in yards
        // for modes 5 and 6, and in km, mi, ft or rod in the other modes.
        String[] distances = {"4,828.03 m", "4.83 km", "4,828.03 m", "3 mi", "15,840 ft", "5,280 yd", "5,280 yd", "960.04 rod"};
        String[] areas = {"20,000 m\u00B2", "0.02 km\u00B2", "2 ha", "0.01 mi\u00B2", "215,278 ft\u00B2", "23,919.8 yd\u00B2", "4.94 ac",
                "790.8 rod\u00B2"};
        for (int mode = 0; mode < 8; mode++) {
            MainActivity.unitsMode = mode;
            MainActivity.setTextField(3 * 1609.344, 20000, true);
            assertEquals(distances[mode], text(MainActivity.distanceText));
            assertEquals(areas[mode], text(MainActivity.areaText));
        }
    }

    @Test
    public void setTextFieldDropsDecimalsAboveOneHundredThousandAndKeepsTextsForZero() {
        launch();
        // 100,000.25 is above 100,000 and loses its decimals, while 99,999.25 is below and keeps
        // them.
        MainActivity.setTextField(100000.25, 99999.25, true);
        assertEquals("100,000 m", text(MainActivity.distanceText));
        assertEquals("99,999.25 m\u00B2", text(MainActivity.areaText));

        // Zero distance and zero area leave both previous texts in place.
        MainActivity.setTextField(0, 0, true);
        assertEquals("100,000 m", text(MainActivity.distanceText));
        assertEquals("99,999.25 m\u00B2", text(MainActivity.areaText));

        // With the valid flag false the area row shows the invalid text whatever area is passed,
        // while the distance is still written.
        MainActivity.setTextField(12, 0, false);
        assertEquals(activity.getString(R.string.invalid_area), text(MainActivity.areaText));
        assertEquals("12 m", text(MainActivity.distanceText));
    }

    @Test
    public void settingsTableUpdatesOnlyRowZero() {
        launch();
        SettingsDB settings = new SettingsDB(activity).open();
        // Launch has already stored the row with id 0, so the unique id makes this insert fail and
        // return -1.
        assertEquals(-1, settings.addSettings(0, 3, 3));
        // Updates target the id 0 row and return the number of rows changed; fetchSettings returns
        // map_mode then units_mode.
        assertEquals(1, settings.updateMapMode(2));
        assertEquals(1, settings.updateUnitsMode(6));
        Cursor row = settings.fetchSettings();
        assertEquals(2, row.getInt(0));
        assertEquals(6, row.getInt(1));

        // After dropTable the fetches return null rather than empty cursors, and updates change
        // zero rows.
        settings.dropTable();
        assertNull(settings.fetchSettings());
        assertNull(settings.fetchAll());
        assertNull(settings.fetchLastRow());
        assertEquals(0, settings.updateMapMode(1));
        // fetchSettings reads only id 0, so the row with id 5 is not found, while fetchLastRow
        // returns the newest row, here the one with units 4.
        settings.addSettings(5, 1, 1);
        assertNull(settings.fetchSettings());
        settings.addSettings(7, 3, 4);
        assertEquals(4, settings.fetchLastRow().getInt(1));
    }

    @Test
    public void savedItemsKeepTheNewestHundredAndDeleteByRow() {
        launch();
        SavedItemsDB items = new SavedItemsDB(activity).open();
        for (int i = 1; i <= 130; i++) {
            // addSavedItem returns the new row id, 1 through 130 in order, because the table
            // starts empty in a fresh test.
            assertEquals(i, items.addSavedItem("s" + i, null, "0", "d", "[]", "0", "0", "1", "0", "0"));
        }
        // deleteOldRows keeps the newest hundred by id, so rows 1 to 30 go; fetchAll lists the
        // newest first, s130 down to s31.
        items.deleteOldRows();
        Cursor all = items.fetchAll();
        assertEquals(100, all.getCount());
        all.moveToFirst();
        assertEquals("s130", all.getString(1));
        all.moveToLast();
        assertEquals("s31", all.getString(1));

        // deleteRow reports whether a row was removed, so deleting row 31 a second time returns
        // false.
        assertTrue(items.deleteRow(31));
        assertFalse(items.deleteRow(31));
        assertEquals(0, items.fetchRow(31).getCount());
        assertEquals("s32", items.fetchRow(32).getString(1));
    }
}
