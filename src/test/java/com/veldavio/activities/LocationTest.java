/*
 * Tests how a record gets a location and keeps it, on the expense screen and the unit price detail
 * screen. GPS fixes are fed through the shadow LocationManager, address lookups are answered from
 * a static list installed as the Geocoder shadow, and the two map picker activities return lat and
 * lon extras. Before each test setUpLocation enables GPS only and empties the lookup results. Each
 * saving test then reads the newest expense row straight from the vault.a database file, so
 * coordinates and address are checked as stored. A record whose location was cleared is stored
 * with 182 in both coordinates.
 */
package com.veldavio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import com.google.android.maps.GeoPoint;
import com.veldavio.AppTestBase;
import com.veldavio.R;
import com.veldavio.data.DateTime;
import com.veldavio.data.ExpenseTrans;
import com.veldavio.data.ListItem;
import com.veldavio.icons.CoordinateTransform;
import com.veldavio.widget.DigitInputBox;
import com.veldavio.widget.TransactionType;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the location of an expense, its dialog, the two map pickers, unit prices and templates. */
@Config(shadows = LocationTest.ShadowGeocoderResults.class)
public class LocationTest extends AppTestBase {
    /** Shanghai: inside the area where GCJ-02 differs from WGS-84. */
    private static final double LAT = 31.2304;
    /**
     * The screens print coordinates to five decimals, so LAT shows as 31.23040 and LON as
     * 121.47370 in the label assertions.
     */
    private static final double LON = 121.4737;

    /** Robolectric's own shadow keeps results per Geocoder, and the app makes a new one per lookup. */
    @Implements(Geocoder.class)
    public static class ShadowGeocoderResults {
        /**
         * Static so that every Geocoder the app creates sees the same list; setUpLocation clears
         * it so results never carry over between tests.
         */
        static final List<Address> results = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Reporting the geocoder as present lets the app go on to call getFromLocation instead
            // of skipping the lookup.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // Returns a fresh list of at most max leading entries, so changes the app makes to it
            // cannot alter the shared list; asking for 5 with one entry stored returns that one,
            // and an empty list drives the failed-lookup path.
            return new ArrayList<>(results.subList(0, Math.min(max, results.size())));
        }
    }

    private LocationManager lm;

    @Before
    public void setUpLocation() {
        ShadowGeocoderResults.results.clear();
        lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    private void deliverFix(double lat, double lon) {
        // The simulated fix goes to whatever listeners the app registered; idling runs their
        // callbacks before the caller asserts.
        shadowOf(lm).simulateLocation(fix(lat, lon));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static Address address(String feature, double lat, double lon, String... lines) {
        Address a = new Address(Locale.US);
        a.setFeatureName(feature);
        for (int i = 0; i < lines.length; i++) {
            a.setAddressLine(i, lines[i]);
        }
        a.setLatitude(lat);
        a.setLongitude(lon);
        return a;
    }

    /** The expense screen, opened as the main screen's add button or record list opens it. */
    private static RecordControllerActivity openExpense(RecordEditMode mode, long recordId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordControllerActivity.class);
        intent.putExtra("open-mode", mode);
        intent.putExtra("target-id", 0);
        // Edit mode carries the record id to load, while add mode sets multi-add instead.
        if (mode == RecordEditMode.EDIT_REC) {
            intent.putExtra("com.veldavio.record_id", recordId);
        } else {
            intent.putExtra("multi-add", true);
        }
        return Robolectric.buildActivity(RecordControllerActivity.class, intent).setup().get();
    }

    private static AlertDialog openDialog(Activity a) {
        // The same button later shows the chosen location as its label, which the tests read
        // through text().
        a.findViewById(R.id.btn_location).performClick();
        return latestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void saveExpenseScreen(Activity a, long cents) {
        ((DigitInputBox) a.findViewById(R.id.dib_amount)).setValue(cents);
        a.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen finishing confirms the save was accepted rather than refused.
        assertTrue(a.isFinishing());
    }

    /** The newest expense row of the user as "_id|amount|loc_lat|loc_long|loc_address". */
    private static String lastExpense() {
        Context app = RuntimeEnvironment.getApplication();
        // Opens the app's database file read-only, apart from the app's helper; ordering by _id
        // descending with LIMIT 1 picks the newest row.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getFileStreamPath("vault.a").getAbsolutePath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT _id, amount, loc_lat, loc_long, loc_address FROM EXPENSES_RECORD"
                + " WHERE user_id=1 ORDER BY _id DESC LIMIT 1", null)) {
            c.moveToFirst();
            // Doubles print through concatenation, so 31.2304 stays "31.2304" and 182 becomes
            // "182.0"; a null address would print as "null", so an ending of "|" proves an empty
            // string was stored.
            return c.getLong(0) + "|" + c.getLong(1) + "|" + c.getDouble(2) + "|" + c.getDouble(3) + "|"
                    + c.getString(4);
        } finally {
            db.close();
        }
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now with no modifier keys; idling runs any handlers
        // the map posts in response.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogSavesMyLocationAndNearbyPlaceIntoExpense() throws Exception {
        engine();
        RecordControllerActivity a = openExpense(RecordEditMode.ADD_REC, -1);
        AlertDialog dlg = openDialog(a);
        dlg.findViewById(R.id.btn_my_location).performClick();
        deliverFix(LAT, LON);
        // The dialog shows the fix as soon as it arrives.
        assertEquals("Lat 31.23040, lon 121.47370", text(dlg, R.id.tv_lat_lon));

        ShadowGeocoderResults.results.add(address("People's Square", 31.231, 121.474, "1 Main St"));
        dlg.findViewById(R.id.btn_get_addr).performClick();
        // A progress dialog covers the lookup; the wait ends once the newest dialog is the result
        // list instead.
        idleUntil("address list", () -> !(latestDialog() instanceof ProgressDialog));
        AlertDialog list = latestDialog();
        assertEquals("People's Square", shadowOf(list).getItems()[0].toString());
        shadowOf(list).clickOnItem(0);
        // Choosing a result fills the address field with its feature name.
        assertEquals("People's Square", text(dlg, R.id.edt_address));

        click(dlg, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dlg.isShowing());
        assertEquals("People's Square", text(a, R.id.btn_location));
        saveExpenseScreen(a, 1234);
        // The saved point is the fix itself, not the address's own 31.231, 121.474; only the name
        // is taken from the lookup.
        assertTrue(lastExpense().endsWith("|1234|31.2304|121.4737|People's Square"));
    }

    @Test
    public void newExpenseTakesFixOnResumeAndDeleteClearsIt() throws Exception {
        engine();
        RecordControllerActivity a = openExpense(RecordEditMode.ADD_REC, -1);
        deliverFix(LAT, LON);
        // A new expense takes a fix on its own, without the dialog being opened, and with no
        // address the button shows the bare coordinate pair.
        assertEquals("31.23040, 121.47370", text(a, R.id.btn_location));
        saveExpenseScreen(a, 500);
        String row = lastExpense();
        assertTrue(row, row.endsWith("|500|31.2304|121.4737|"));

        RecordControllerActivity edit = openExpense(RecordEditMode.EDIT_REC, Long.parseLong(row.split("\\|")[0]));
        AlertDialog dlg = openDialog(edit);
        assertEquals("Lat 31.23040, lon 121.47370", text(dlg, R.id.tv_lat_lon));
        ((EditText) dlg.findViewById(R.id.edt_address)).setText("Elsewhere");
        // Cancel discards the typed address, leaving the label as it was.
        click(dlg, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("31.23040, 121.47370", text(edit, R.id.btn_location));

        dlg = openDialog(edit);
        // The neutral button clears the location, and the save below stores 182 in both
        // coordinates with an empty address.
        click(dlg, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("", text(edit, R.id.btn_location));
        edit.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastExpense().endsWith("|500|182.0|182.0|"));
    }

    @Test
    public void dialogRefusesSaveWithoutPointAndReportsFailedLookups() throws Exception {
        engine();
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        RecordControllerActivity a = openExpense(RecordEditMode.ADD_REC, -1);
        AlertDialog dlg = openDialog(a);
        // With no point set, address lookup is disabled.
        assertFalse(dlg.findViewById(R.id.btn_get_addr).isEnabled());
        // OK with no point is refused with a toast and the dialog stays open.
        click(dlg, DialogInterface.BUTTON_POSITIVE);
        assertTrue(dlg.isShowing());
        assertEquals(a.getString(R.string.err_set_valid_location), toast());
        ShadowToast.reset();

        dlg.findViewById(R.id.btn_my_location).performClick();
        // With no provider enabled the request fails at once.
        assertEquals(a.getString(R.string.err_get_location_failed), toast());
        ShadowToast.reset();

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        dlg.findViewById(R.id.btn_my_location).performClick();
        // With GPS on but no fix delivered, 30 seconds of looper time are enough for the request
        // to give up, and no point is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(a.getString(R.string.err_get_location_failed), toast());
        assertEquals("", text(dlg, R.id.tv_lat_lon));

        dlg.findViewById(R.id.btn_my_location).performClick();
        deliverFix(LAT, LON);
        assertTrue(dlg.findViewById(R.id.btn_get_addr).isEnabled());

        // Farther than the 2 km the map SDK's search keeps: the platform geocoder's lines are offered.
        ShadowGeocoderResults.results.add(address("Far Mall", 31.4, 121.6, "9 Far Rd", "Suburb"));
        dlg.findViewById(R.id.btn_get_addr).performClick();
        idleUntil("address list", () -> !(latestDialog() instanceof ProgressDialog));
        // For the far result the label is the address lines joined with ", " rather than the
        // feature name.
        assertEquals("9 Far Rd, Suburb", shadowOf(latestDialog()).getItems()[0].toString());
        shadowOf(latestDialog()).clickOnItem(0);

        ShadowGeocoderResults.results.clear();
        ShadowToast.reset();
        dlg.findViewById(R.id.btn_get_addr).performClick();
        idleUntil("lookup", () -> !latestDialog().isShowing());
        assertEquals(a.getString(R.string.err_get_nearby_addr_failed), toast());
        // A lookup that finds nothing leaves the address picked earlier in place.
        assertEquals("9 Far Rd, Suburb", text(dlg, R.id.edt_address));
    }

    @Test
    public void amapPickerReturnsPressedPointInWgs84ToExpense() throws Exception {
        engine();
        // Only a last known location is set; no fix is delivered before the dialog opens.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LAT, LON));
        RecordControllerActivity a = openExpense(RecordEditMode.ADD_REC, -1);
        AlertDialog dlg = openDialog(a);
        dlg.findViewById(R.id.btn_show_amap).performClick();
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AMapExpLocationActivity.class.getName(), started.intent.getComponent().getClassName());
        // Unlike the other picker, this one is started without a lat extra.
        assertFalse(started.intent.hasExtra("lat"));

        AMapExpLocationActivity picker = Robolectric.buildActivity(AMapExpLocationActivity.class, started.intent)
                .setup().get();
        View map = picker.findViewById(R.id.mapView);
        touch(map, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f);
        // Holding the press for one second without moving opens a confirmation dialog distinct
        // from the location dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog confirm = latestDialog();
        assertNotSame(dlg, confirm);
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        // Leaving the confirmed picker with back returns RESULT_OK, and the returned point matches
        // the last known WGS-84 fix within 1e-6.
        picker.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(LAT, result.getDoubleExtra("lat", 0), 1e-6);
        assertEquals(LON, result.getDoubleExtra("lon", 0), 1e-6);

        // Feeding that result back to the expense screen updates the open dialog, and the saved
        // row keeps the point with an empty address.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lat 31.23040, lon 121.47370", text(dlg, R.id.tv_lat_lon));
        click(dlg, DialogInterface.BUTTON_POSITIVE);
        saveExpenseScreen(a, 990);
        String[] row = lastExpense().split("\\|", -1);
        assertEquals(LAT, Double.parseDouble(row[2]), 1e-6);
        assertEquals(LON, Double.parseDouble(row[3]), 1e-6);
        assertEquals("", row[4]);
    }

    @Test
    public void googlePickerShowsGcj02AndTakesOnlyAHeldConfirmedPress() throws Exception {
        engine();
        RecordControllerActivity a = openExpense(RecordEditMode.ADD_REC, -1);
        deliverFix(LAT, LON);
        AlertDialog dlg = openDialog(a);
        // Here a fix was delivered before the dialog opened, and the Google map button is visible.
        assertEquals(View.VISIBLE, dlg.findViewById(R.id.btn_show_gmap).getVisibility());
        dlg.findViewById(R.id.btn_show_gmap).performClick();
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The picker receives the WGS-84 latitude unchanged as its lat extra.
        assertEquals(LAT, started.intent.getDoubleExtra("lat", 0), 0);

        MapExpLocationActivity picker = Robolectric.buildActivity(MapExpLocationActivity.class, started.intent)
                .setup().get();
        com.google.android.maps.MapView map = picker.findViewById(R.id.mapView);
        float cx = map.getWidth() / 2f;
        float cy = map.getHeight() / 2f;
        GeoPoint centre = map.getProjection().fromPixels((int) cx, (int) cy);
        // toGcj02 takes longitude then latitude and returns them in the same order, as the indices
        // below show.
        double[] gcj = CoordinateTransform.toGcj02(LON, LAT);
        // The map centre shows the GCJ-02 form of the fix; the 2e-6 tolerance allows for
        // GeoPoint's whole-microdegree (E6) rounding.
        assertEquals(gcj[1], centre.getLatitudeE6() / 1e6, 2e-6);
        assertEquals(gcj[0], centre.getLongitudeE6() / 1e6, 2e-6);

        touch(map, MotionEvent.ACTION_DOWN, cx, cy);
        touch(map, MotionEvent.ACTION_MOVE, cx + 5, cy);
        // Moving 5 pixels during the press cancels it, so even after 600 ms no confirmation
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertSame(dlg, latestDialog());
        touch(map, MotionEvent.ACTION_UP, cx + 5, cy);

        touch(map, MotionEvent.ACTION_DOWN, cx, cy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A held press that is declined picks nothing; only the second, confirmed press sets the
        // point.
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        touch(map, MotionEvent.ACTION_UP, cx, cy);
        touch(map, MotionEvent.ACTION_DOWN, cx, cy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        picker.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker converts the point back, so the result matches the WGS-84 fix within the same
        // rounding tolerance.
        assertEquals(LAT, result.getDoubleExtra("lat", 0), 2e-6);
        assertEquals(LON, result.getDoubleExtra("lon", 0), 2e-6);

        MapExpLocationActivity unconfirmed = Robolectric.buildActivity(MapExpLocationActivity.class,
                started.intent).setup().get();
        unconfirmed.onBackPressed();
        // A picker left without any confirmed press reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unconfirmed).getResultCode());
    }

    @Test
    public void unitPriceItemKeepsLocationFromMapPicker() throws Exception {
        engine();
        UnitPriceCompareActivity compare = Robolectric.buildActivity(UnitPriceCompareActivity.class).setup().get();
        Intent intent = new Intent(compare, UnitPriceDetailActivity.class);
        // Passes set 0 and item -1 to the detail screen; after saving, set 0 holds the new item at
        // index 0.
        intent.putExtra("cmp set & item index", new int[] { 0, -1 });
        UnitPriceDetailActivity detail = Robolectric.buildActivity(UnitPriceDetailActivity.class, intent).setup().get();
        ((DigitInputBox) detail.findViewById(R.id.dib_price)).setValue(500L);
        ((EditText) detail.findViewById(R.id.edt_quantity)).setText("2");

        AlertDialog dlg = openDialog(detail);
        dlg.findViewById(R.id.btn_show_amap).performClick();
        IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(65280, started.requestCode);
        // The result is built by hand, so only the picker's contract of lat and lon extras is
        // relied on here.
        Intent picked = new Intent().putExtra("lat", LAT).putExtra("lon", LON);
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dlg.findViewById(R.id.edt_address)).setText("Market");
        click(dlg, DialogInterface.BUTTON_POSITIVE);
        // When an address name is given, the button shows the name instead of the coordinates.
        assertEquals("Market", text(detail, R.id.btn_location));

        detail.findViewById(R.id.actionbar_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        UnitPriceItem item = (UnitPriceItem) ((UnitPriceSet) UnitPriceCompareActivity.getUnitPriceSets().get(0))
                .items.get(0);
        // Formatting the stored coordinates with an empty name gives the plain pair, so the item
        // kept the picked point as well as the name.
        assertEquals("31.23040, 121.47370",
                com.veldavio.widget.LocationButton.formatLabel(detail, item.latitude, item.longitude, ""));
        assertEquals("Market", item.locationName);
    }

    @Test
    public void recordFromTemplateTakesFixAskedForWhileAmountIsEntered() throws Exception {
        ExpenseTrans t = new ExpenseTrans();
        t.id = -1;
        t.subCategoryId = 20;
        t.date = new DateTime(2024, 5, 1, 12, 0);
        t.note = "";
        t.address = "";
        // 182 in both coordinates marks the template as having no location of its own.
        t.latitude = t.longitude = 182;
        t.tagIds = new ArrayList();
        ListItem template = new ListItem();
        template.id = -1;
        template.label = "Lunch";
        template.kind = TransactionType.EXPENSE;
        template.transaction = t;
        assertTrue(engine().getBackupManager().saveTemplate(template));

        RecordControllerActivity a = openExpense(RecordEditMode.ADD_REC, -1);
        // This first fix arrives before the template is chosen, and the save below shows it is not
        // the one stored.
        deliverFix(10, 20);
        a.findViewById(R.id.actionbar_right).performClick();
        // Item 3 of the action bar menu opens the template grid, and its first cell is the
        // template saved above.
        shadowOf(latestDialog()).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = a.findViewById(R.id.gv_list);
        shadowOf(grid).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // This fix arrives while the amount pad is still open.
        deliverFix(LAT, LON);
        Dialog pad = ShadowDialog.getLatestDialog();
        pad.findViewById(R.id.num_4).performClick();
        pad.findViewById(R.id.num_2).performClick();
        pad.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing 4 then 2 stores an amount of 4200, and the record takes the fix that arrived
        // while the amount was being entered, not the template's 182 or the earlier 10, 20.
        assertTrue(lastExpense().endsWith("|4200|31.2304|121.4737|"));
    }
}
