/*
 * Lets the user trace a path on a map by tapping pins, dropping dot markers at the screen centre,
 * or drawing with a finger, then shows the path length and the enclosed area. Each input mode
 * appends vertices to pathLatLngs and pointDistances, or whole strokes to strokeDistances, adds to
 * a running currentDistance, and passes it to setTextField, which converts and displays it.
 * Tapping the area icon draws a filled polygon, takes a map snapshot and samples pixels to decide
 * whether the shape is valid before the area is shown. The activity also geocodes search text into
 * a suggestion list, handles location permission and location-settings resolution, and starts
 * three background HTTP checks that may show update or rate dialogs. onCreate must run first: it
 * sets the static views, lists and currentActivity that onMapReady's listeners and the static
 * helpers read.
 */
package com.dorveren.maps.area.calculator.premium;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.maps.android.SphericalUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements OnMapReadyCallback, so each getMapAsync call in onCreate, onResume and
 * onActivityResult ends in onMapReady, which stores the map and installs every map-dependent
 * listener.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * onBackPressed shows the rate dialog only while both rateDismissed and rateSeen are false;
     * rateSeen is loaded from the "rrrrr" preference in onCreate.
     */
    public static boolean rateDismissed = false;
    public static boolean rateSeen = false;
    public static RelativeLayout hamburgerButton;
    /**
     * Holds the area passed to the most recent setTextField call, including 0 when only the
     * distance changed.
     */
    public static double totalArea;
    /**
     * These converted totals are recomputed only when setTextField receives a non-zero value, so
     * each keeps its previous value otherwise.
     */
    public static double totalDistance;
    public static double totalAreaSqMeters;
    public static double areaSqKm;
    public static double areaSqMi;
    public static double areaSqFt;
    public static double areaHa;
    public static double areaAcres;
    public static double areaSqYd;
    public static double areaSqRod;
    public static double areaSqM;
    public static double distanceMeters;
    public static double distanceKm;
    public static double distanceMi;
    public static double distanceFt;
    public static double distanceYd;
    public static double distanceRod;
    /**
     * Filled by RateApp.onPostExecute with the trimmed rate text when the server reports a newer
     * version.
     */
    public static String latestRateText;
    /**
     * Set at the start of onCreate's view setup; checkPermissions, requestPermissions and
     * setTextField all go through it, so they must not run before onCreate.
     */
    public static Activity currentActivity;
    public static SharedPreferences preferences;
    public static Bitmap dotMarkerBitmap;
    /**
     * True after the user cancels the location-settings dialog in onActivityResult; it keeps the
     * my-location layer off in onMapReady and lets noLocationButton retry startLocationUpdates.
     */
    public static boolean locationPermissionDenied = false;
    /**
     * Request code handed to PermissionUtils.requestPermission; onRequestPermissionsResult ignores
     * results carrying any other code.
     */
    static final int LOCATION_PERMISSION_REQUEST_CODE = 5464;
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final String DIALOG_ERROR = "dialog_error";
    public SettingsDB settingsDb;
    /**
     * Selects one of eight display units (0 to 7) in setTextField; onMapReady loads it from the
     * stored settings row.
     */
    public static int unitsMode;
    /**
     * Running path length in metres, kept as a float and added to on every new vertex or finger
     * move.
     */
    public static float currentDistance;
    public Drawable pinDrawable;
    public static TextView areaText;
    public static TextView distanceText;
    public static Bitmap pinBitmap;
    /**
     * The three mode flags are set together by the mode buttons so that exactly one is true at a
     * time; discrete mode is the start state.
     */
    public static boolean discreteMode;
    public static boolean fingerMode;
    public static boolean markerMode;
    private boolean mResolvingError = false;
    private static final String STATE_RESOLVING_ERROR = "resolving_error";
    /**
     * Vertices in drawing order; the area check builds its polygon from this list and needs at
     * least three entries.
     */
    public static ArrayList<LatLng> pathLatLngs;
    /**
     * One entry per tapped pin, centre marker or finger lift; the last entry supplies the previous
     * point when the next segment length is measured.
     */
    public List<LatLngDistance> pointDistances;
    /**
     * One entry per finger stroke, holding the stroke's points and the running total when it
     * ended; finger-mode undo rebuilds the path from these.
     */
    public List<ArrayLatLngDistance> strokeDistances;
    public PolylineOptions touchPolyline;
    public PolylineOptions clickPolyline;
    public LinearLayout fingerButton;
    public LinearLayout discreteButton;
    public static GoogleMap googleMap;
    public LinearLayout backLayout;
    public ListView suggestList;
    public SearchView searchView;
    public ArrayList<AddressAndAddress> addresses;
    public AddressAdapter addressAdapter;
    public LinearLayout searchContainer;
    public Marker searchMarker;
    /**
     * dailyCount and the saved day, month and year track today's address searches; they are stored
     * under the four keys below.
     */
    public int dailyCount;
    public int savedDay;
    public int savedMonth;
    public int savedYear;
    public String dayKey = "searcheddaykey";
    public String countKey = "searchedtimekey";
    public String monthKey = "searhedmonthkey";
    public String yearKey = "searchedyearkey";
    public LinearLayout markerButton;
    public static LinearLayout infoContainer;
    public LinearLayout lockMapButton;
    public LinearLayout mapWrapper;
    public ImageView areaIcon;
    /**
     * While true the transparent mapWrapper overlay is visible and takes every touch, so finger
     * strokes draw instead of panning the map.
     */
    public static boolean mapLocked;
    public LinearLayout progressContainer;
    /**
     * Camera position captured when the first point of the current path is placed; the area check
     * moves back to it when the first vertex is off screen.
     */
    public CameraPosition initialCamera;
    /**
     * Set only by the snapshot check in the area handler and cleared by clear, so
     * onSaveButtonPressed opens the save dialog only after a successful check.
     */
    public boolean areaValid;
    public LinearLayout arrowUpButton;
    public LinearLayout arrowDownButton;
    public CameraPosition currentCamera;
    public ImageView areaImage;
    public LinearLayout markerPointer;
    public int unitsModeSaved;
    public int markerHintCount;
    public LinearLayout noLocationButton;
    /**
     * restoreCamera holds the view the user had before the area check moved the camera;
     * restoreCameraPending tells the snapshot callback to move back.
     */
    public CameraPosition restoreCamera;
    public boolean restoreCameraPending;
    public TextView markerText;
    /**
     * Enabled only on the first two onCreate runs, counted through the "kk1" preference, and
     * allows the centre-marker hint to appear.
     */
    public boolean markerHintEnabled;
    /**
     * Set by RateApp when the server returns a newer version and a rate text of at least two
     * characters.
     */
    public boolean rateAvailable;
    public boolean tutorialDone;
    public String counterKey;
    public LocationRequest locationRequest;
    private FusedLocationProviderClient mFusedLocationClient;
    public SettingsClient mSettingsClient;
    private LocationCallback mLocationCallback;
    private LocationSettingsRequest mLocationSettingsRequest;
    private Toolbar mToolbar;
    private Boolean mRequestingLocationUpdates;
    private GoogleApiClient mGoogleApiClient;
    public static ActionBar actionBar;

    /**
     * Requests the map again and hides the progress overlay for every result; requestCode 5115 is
     * the code startLocationUpdates passes to startResolutionForResult, so that branch handles the
     * location-settings dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((SupportMapFragment) this.getSupportFragmentManager().
                findFragmentById(R.id.map)).getMapAsync(this);
        progressContainer.setVisibility(View.GONE);

        if (requestCode == 5115) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Accepting the settings change turns the my-location layer back on and hides
                    // noLocationButton, provided the map exists and fine location is still
                    // granted.
                    locationPermissionDenied = false;
                    mRequestingLocationUpdates = true;
                    if (googleMap != null && checkPermissions()) {
                        googleMap.setMyLocationEnabled(true);
                        noLocationButton.setVisibility(View.GONE);
                    }
                    break;

                case Activity.RESULT_CANCELED:
                    // Cancelling leaves the permission granted but settings unresolved; the flag
                    // stays true so a noLocationButton tap calls startLocationUpdates and shows
                    // the dialog again.
                    locationPermissionDenied = true;
                    mRequestingLocationUpdates = false;
                    if (googleMap != null && checkPermissions()) {
                        noLocationButton.setVisibility(View.VISIBLE);
                        googleMap.setMyLocationEnabled(false);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Wraps locationRequest in a settings request for startLocationUpdates; it reads
     * locationRequest, so createLocationRequest must run before it, as onCreate does.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Static so the listeners and callbacks can call it without an instance; it reads
     * currentActivity and checks only fine location.
     */
    public static boolean checkPermissions() {
        int permissionState = ContextCompat.checkSelfPermission(currentActivity,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The callback passes each result only to the base class, so location results change no field
     * here; it exists so requestLocationUpdates and removeLocationUpdates have a callback to
     * register and remove.
     */
    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
            }
        };
    }

    /**
     * Intervals are in milliseconds, so this asks for updates as often as the provider can deliver
     * them, at high accuracy.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(2);
        locationRequest.setFastestInterval(0);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    /**
     * Converts metres and square metres into the unit selected by unitsMode and writes them to the
     * two static text views. A distance of 0 leaves the distance text unchanged. An area of 0
     * leaves the area text unchanged, so the invalid-area message set when areaIsValid is false is
     * not overwritten. Needs currentActivity and both text views, which onCreate sets.
     */
    public static void setTextField(double distanceInMeters, double areaInSqMeters, boolean areaIsValid) {

        // Stored before the validity check, so an invalid shape still records the 0 area that the
        // caller passes.
        totalArea = areaInSqMeters;
        if (areaIsValid == false) {
            areaText.setText(R.string.invalid_area);

        }
        // Example: 2500 m in mode 1 gives distanceKm 2.5, which is not above 100000, so nF2
        // formats it and the text reads "2.5 km".
        if (distanceInMeters != 0) {
            totalDistance = distanceInMeters;
            distanceMeters = distanceInMeters;
            distanceKm = distanceMeters / 1000;
            distanceMi = distanceMeters / 1609.344;
            distanceFt = distanceMeters / 0.3048;
            distanceYd = distanceMeters / 0.9144;
            distanceRod = distanceMeters / 5.029;

            Resources res = currentActivity.getResources();
            NumberFormat nF = NumberFormat.getInstance(Locale.getDefault());
            NumberFormat nF2 = NumberFormat.getInstance(Locale.getDefault());
            // nF drops the fraction and is used only when the shown value exceeds 100000; nF2
            // keeps at most two decimals, so 1234.567 m in mode 0 shows as 1,234.57 m with an
            // English default locale.
            nF.setMaximumFractionDigits(0);
            nF.setRoundingMode(RoundingMode.HALF_DOWN);
            nF2.setMaximumFractionDigits(2);
            nF2.setRoundingMode(RoundingMode.HALF_DOWN);

            // Each mode picks one converted value and its unit label; modes 2 and 6 show distance
            // in metres and yards while their area branch below shows hectares and acres.
            if (unitsMode == 0) {
                if (distanceMeters > 100000) {
                    distanceText.setText(nF.format(distanceMeters) + " " + res.getString(R.string.m));
                } else {
                    distanceText.setText(nF2.format(distanceMeters) + " " + res.getString(R.string.m));
                }
            } else if (unitsMode == 1) {
                if (distanceKm > 100000) {
                    distanceText.setText(nF.format(distanceKm) + " " + res.getString(R.string.km));
                } else {
                    distanceText.setText(nF2.format(distanceKm) + " " + res.getString(R.string.km));
                }
            } else if (unitsMode == 2) {
                if (distanceMeters > 100000) {
                    distanceText.setText(nF.format(distanceMeters) + " " + res.getString(R.string.m));

                } else {
                    distanceText.setText(nF2.format(distanceMeters) + " " + res.getString(R.string.m));
                }
            } else if (unitsMode == 3) {
                if (distanceMi > 100000) {
                    distanceText.setText(nF.format(distanceMi) + " " + res.getString(R.string.mi));
                } else {
                    distanceText.setText(nF2.format(distanceMi) + " " + res.getString(R.string.mi));

                }
            } else if (unitsMode == 4) {
                if (distanceFt > 100000) {
                    distanceText.setText(nF.format(distanceFt) + " " + res.getString(R.string.ft));
                } else {
                    distanceText.setText(nF2.format(distanceFt) + " " + res.getString(R.string.ft));

                }
            } else if (unitsMode == 5) {
                if (distanceYd > 100000) {
                    distanceText.setText(nF.format(distanceYd) + " " + res.getString(R.string.yd));
                } else {
                    distanceText.setText(nF2.format(distanceYd) + " " + res.getString(R.string.yd));

                }
            } else if (unitsMode == 6) {
                if (distanceYd > 100000) {
                    distanceText.setText(nF.format(distanceYd) + " " + res.getString(R.string.yd));
                } else {
                    distanceText.setText(nF2.format(distanceYd) + " " + res.getString(R.string.yd));

                }
            } else if (unitsMode == 7) {

                if (distanceRod > 100000) {
                    distanceText.setText(nF.format(distanceRod) + " " + res.getString(R.string.rod));
                } else {
                    distanceText.setText(nF2.format(distanceRod) + " " + res.getString(R.string.rod));

                }
            }
        }

        // Example: 20000 m² gives areaHa 2, shown as "2 ha" in mode 2, and areaAcres 20000 /
        // 4046.8564224 ≈ 4.94, shown as "4.94 ac" in mode 6.
        if (totalArea != 0) {
            totalAreaSqMeters = totalArea;
            areaSqM = totalArea;
            areaSqKm = totalArea / (Math.pow(1000, 2));
            areaSqMi = totalAreaSqMeters / (Math.pow(1609.344, 2));
            areaSqFt = totalAreaSqMeters / (Math.pow(0.3048, 2));
            areaHa = totalAreaSqMeters / (Math.pow(100, 2));
            // An international acre is 4046.8564224 m², and the rod length used for areaSqRod is
            // 5.029 m, matching the distance branch.
            areaAcres = totalAreaSqMeters / 4046.8564224;
            areaSqYd = totalAreaSqMeters / Math.pow(0.9144, 2);
            areaSqRod = totalAreaSqMeters / Math.pow(5.029, 2);

            Resources res = currentActivity.getResources();
            NumberFormat nF = NumberFormat.getInstance(Locale.getDefault());
            NumberFormat nF2 = NumberFormat.getInstance(Locale.getDefault());
            nF.setMaximumFractionDigits(0);
            nF.setRoundingMode(RoundingMode.HALF_DOWN);
            nF2.setMaximumFractionDigits(2);
            nF2.setRoundingMode(RoundingMode.HALF_DOWN);

            // Square units append the superscript-two character to the unit label; hectares and
            // acres are already area units and take no suffix.
            if (unitsMode == 0) {
                if (areaSqM > 100000) {
                    areaText.setText(nF.format(areaSqM) + " " + res.getString(R.string.m) + "\u00B2");
                } else {
                    areaText.setText(nF2.format(areaSqM) + " " + res.getString(R.string.m) + "\u00B2");
                }
            } else if (unitsMode == 1) {
                if (areaSqKm > 100000) {
                    areaText.setText(nF.format(areaSqKm) + " " + res.getString(R.string.km) + "\u00B2");
                } else {
                    areaText.setText(nF2.format(areaSqKm) + " " + res.getString(R.string.km) + "\u00B2");
                }
            } else if (unitsMode == 2) {
                if (areaHa > 100000) {
                    areaText.setText(nF.format(areaHa) + " " + res.getString(R.string.ha));
                } else {
                    areaText.setText(nF2.format(areaHa) + " " + res.getString(R.string.ha));
                }
            } else if (unitsMode == 3) {
                if (areaSqMi > 100000) {
                    areaText.setText(nF.format(areaSqMi) + " " + res.getString(R.string.mi) + "\u00B2");
                } else {
                    areaText.setText(nF2.format(areaSqMi) + " " + res.getString(R.string.mi) + "\u00B2");
                }
            } else if (unitsMode == 4) {
                if (areaSqFt > 100000) {
                    areaText.setText(nF.format(areaSqFt) + " " + res.getString(R.string.ft) + "\u00B2");

                } else {
                    areaText.setText(nF2.format(areaSqFt) + " " + res.getString(R.string.ft) + "\u00B2");

                }
            } else if (unitsMode == 5) {
                if (areaSqYd > 100000) {
                    areaText.setText(nF.format(areaSqYd) + " " + res.getString(R.string.yd) + "\u00B2");
                } else {
                    areaText.setText(nF2.format(areaSqYd) + " " + res.getString(R.string.yd) + "\u00B2");
                }
            } else if (unitsMode == 6) {
                if (areaAcres > 100000) {
                    areaText.setText(nF.format(areaAcres) + " " + res.getString(R.string.ac));
                } else {
                    areaText.setText(nF2.format(areaAcres) + " " + res.getString(R.string.ac));
                }
            } else if (unitsMode == 7) {
                if (areaSqRod > 100000) {
                    areaText.setText(nF.format(areaSqRod) + " " + res.getString(R.string.rod) + "\u00B2");
                } else {
                    areaText.setText(nF2.format(areaSqRod) + " " + res.getString(R.string.rod) + "\u00B2");

                }
            }
        }
    }

    /**
     * Builds the whole screen before the map exists: toolbar, preference-backed counters,
     * background checks, lists, views, marker bitmaps and the location clients; the map-dependent
     * listeners wait for onMapReady.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // getPreferences returns a file private to this activity, so these keys are independent of
        // the default shared preferences used as a fallback in the suggestion click handler.
        preferences = getPreferences(Context.MODE_PRIVATE);
        tutorialDone = preferences.getBoolean("tutorialkey", false);

        // The tutorial dialog appears on every launch while the "tutorialkey" flag is still false.
        if (tutorialDone == false) {
            DialogFragment tutorialDialog = new TutorialDialogFragment();
            tutorialDialog.show(getSupportFragmentManager(), "noneProviderDialog");
        }
        rateSeen = preferences.getBoolean("rrrrr", false);

        counterKey = "kk1";
        // Counter example: first launch reads 0 and stores 1, second reads 1 and stores 2, third
        // reads 2 and skips, so the marker hint is enabled on two launches only.
        int counter = preferences.getInt(counterKey, 0);

        if (counter < 2) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(counterKey, counter + 1);
            editor.commit();
            markerHintEnabled = true;
        }


        savedDay = preferences.getInt(dayKey, 0);
        dailyCount = preferences.getInt(countKey, 0);
        savedMonth = preferences.getInt(monthKey, 0);
        savedYear = preferences.getInt(yearKey, 0);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Month comes from Calendar.MONTH, which is zero-based, and is stored the same way in the
        // suggestion handler, so the comparison is consistent; any difference in day, month or
        // year resets only the in-memory count.
        if (currentDay != savedDay || currentMonth != savedMonth || currentYear != savedYear) {
            dailyCount = 0;
        }

        View barShadow = findViewById(R.id.bar_shadow);
        int mySDKAPI = Build.VERSION.SDK_INT;
        // && binds tighter than ||, so the shadow shows on any release before Lollipop, or on
        // Lollipop MR1 while the tutorial is not done.
        if (mySDKAPI < Build.VERSION_CODES.LOLLIPOP || tutorialDone == false && mySDKAPI == Build.VERSION_CODES.LOLLIPOP_MR1) {
            barShadow.setVisibility(View.VISIBLE);
        }

        // Must precede every call that reaches checkPermissions, requestPermissions or
        // setTextField, since those use this static reference.
        currentActivity = this;
        searchContainer = this.findViewById(R.id.lin_search_cont);
        // The three tasks all compare against version number 116 and report back on the main
        // thread in their onPostExecute methods; the activity continues without waiting for them.
        new CheckVers("1.16", 116).execute(new URL[0]);
        new CheckPack("1.16", 116).execute(new URL[0]);
        new RateApp("1.16", 116).execute(new URL[0]);
        // Opened here and again in every onResume; onMapReady reads the settings row through it.
        settingsDb = new SettingsDB(this);
        settingsDb.open();
        // Discrete mode is the start state, matching the yellow highlight onMapReady gives the
        // discrete button.
        discreteMode = true;
        fingerMode = false;
        markerMode = false;
        currentDistance = 0;
        areaValid = false;
        restoreCameraPending = false;
        pointDistances = new ArrayList<LatLngDistance>();
        pathLatLngs = new ArrayList<LatLng>();
        strokeDistances = new ArrayList<ArrayLatLngDistance>();
        hamburgerButton = findViewById(R.id.rel_ham_button);
        // The settings fragment is added on top of global_layout and placed on the back stack, so
        // back or the home arrow removes it.
        hamburgerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.add(R.id.global_layout, new SettingsFragment());
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        addresses = new ArrayList<AddressAndAddress>();
        suggestList = findViewById(R.id.list_suggest);
        addressAdapter = new AddressAdapter(this, R.layout.row, addresses);
        suggestList.setAdapter(addressAdapter);
        addressAdapter.notifyDataSetChanged();


        suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {

                // A suggestion tap centres the map at zoom 15 on the chosen address and drops a
                // flat, centred marker there; without a map the tap only closes the search.
                if (googleMap != null) {
                    googleMap.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(
                                            addressAdapter.getItem(position).getAddress().getLatitude(),
                                            addressAdapter.getItem(position).getAddress().getLongitude()),
                                    15
                            )
                    );
                    LatLng latLng = new LatLng(addressAdapter.getItem(position).getAddress().getLatitude(),
                            addressAdapter.getItem(position).getAddress().getLongitude());
                    searchMarker = googleMap.addMarker(new MarkerOptions().position(latLng).flat(true).anchor(0.5f, 0.5f));
                    // Each chosen suggestion counts as one search for today; the count and today's
                    // date are committed together so onCreate's reset check and both search limits
                    // see them.
                    dailyCount++;
                    savedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    savedMonth = Calendar.getInstance().get(Calendar.MONTH);
                    savedYear = Calendar.getInstance().get(Calendar.YEAR);

                    // Falls back to the default shared preferences only when the static field is
                    // null, which writes to a different file than getPreferences in onCreate.
                    if (preferences == null) {
                        preferences = PreferenceManager.getDefaultSharedPreferences(
                                MainActivity.this);
                    }
                    SharedPreferences.Editor editor = preferences.edit();

                    editor.putInt(monthKey, savedMonth);
                    editor.putInt(yearKey, savedYear);
                    editor.putInt(dayKey, savedDay);
                    editor.putInt(countKey, dailyCount);
                    editor.commit();

                }
                hideSearch();

            }
        });

        searchView = findViewById(R.id.searchView);
        // Both submitting and every keystroke start a new GeocodeTask; each task clears and
        // refills addressAdapter when it finishes, and returning false leaves the SearchView's own
        // handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                new GeocodeTask().execute(new String[]{s});
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                new GeocodeTask().execute(new String[]{s});
                Log.w("erere", "" + suggestList.getAdapter().getCount());
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                hideSearch();
                return false;
            }
        });

        // The back arrow closes the search panel and empties the list and query, but unlike
        // hideSearch it does not call actionBar.show.
        backLayout = this.findViewById(R.id.lin_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchContainer.setVisibility(View.GONE);
                addressAdapter.clear();
                searchView.setQuery("", false);
                searchView.clearFocus();
            }
        });

        discreteButton = this.findViewById(R.id.lin_discrete_path);
        fingerButton = this.findViewById(R.id.lin_finger_path);
        markerButton = this.findViewById(R.id.lin_marker_path);
        noLocationButton = this.findViewById(R.id.no_loc_button);
        areaIcon = this.findViewById(R.id.area_icon);
        areaText = this.findViewById(R.id.tv_area_text);
        distanceText = this.findViewById(R.id.tv_distance_text);
        lockMapButton = this.findViewById(R.id.lock_map);
        mapWrapper = this.findViewById(R.id.map_wrapper);
        infoContainer = this.findViewById(R.id.lin_info_container);
        progressContainer = this.findViewById(R.id.lin_progressbar_container);
        arrowUpButton = this.findViewById(R.id.arrow_up);
        arrowDownButton = this.findViewById(R.id.arrow_down);
        areaImage = this.findViewById(R.id.img_area_text);
        markerPointer = this.findViewById(R.id.map_marker_pointer);
        markerText = this.findViewById(R.id.t_marker_text);

        // The dot marker is a square bitmap of map_dot_marker_size, filled by drawing the pin
        // drawable into it further down; centre-marker mode uses it for its points.
        int dotWidth = getResources().
                getDimensionPixelSize(R.dimen.map_dot_marker_size);
        int dotHeight = getResources().
                getDimensionPixelSize(R.dimen.map_dot_marker_size);
        dotMarkerBitmap = Bitmap.createBitmap(dotWidth, dotHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dotMarkerBitmap);
        // Releases up to Lollipop use the one-argument getDrawable; later ones pass a null theme
        // to the two-argument form.
        if (mySDKAPI <= Build.VERSION_CODES.LOLLIPOP) {
            pinDrawable = currentActivity.getResources().
                    getDrawable(R.drawable.marker_map_pin);
        } else {
            pinDrawable = currentActivity.getResources().
                    getDrawable(R.drawable.marker_map_pin, null);
        }

        // The no-location button is visible whenever fine location is not yet granted, giving the
        // user a way to request it.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            noLocationButton.setVisibility(View.VISIBLE);
        } else {
            noLocationButton.setVisibility(View.GONE);
        }

        // The bounds must match the bitmap so the drawable scales to fill the whole dot before it
        // is drawn onto the canvas.
        pinDrawable.setBounds(0, 0, dotMarkerBitmap.getWidth(), dotMarkerBitmap.getHeight());
        pinDrawable.draw(canvas);

        //create map marker
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate the marker layout into a view and lay it out at its natural size
        View view = inflater.inflate(R.layout.map_marker_layout, null);
        // Measuring with UNSPECIFIED and laying out at the measured size gives the inflated marker
        // view a real size, which the drawing cache needs before it can produce a bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Get a bitmap from the view
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        // The cache bitmap is copied before the cache is disabled, so pinBitmap stays usable
        // afterwards; discrete-mode pins use it.
        pinBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);


        // Order matters: createLocationRequest fills locationRequest, which
        // buildLocationSettingsRequest then reads; the callback must exist before
        // startLocationUpdates or onPause use it.
        mRequestingLocationUpdates = true;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mSettingsClient = LocationServices.getSettingsClient(this);
        createLocationRequest();
        createLocationCallback();
        buildLocationSettingsRequest();

    }

    /**
     * Inflates the main menu and, from Lollipop on, tints its four icons with material_blue_gray8,
     * reading the color with a theme argument on Marshmallow and later.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable undoIcon = currentActivity.getResources().getDrawable(R.drawable.ic_undo_black_24dp, null);
            Drawable deleteIcon = currentActivity.getResources().getDrawable(R.drawable.ic_delete_black_24dp, null);
            Drawable saveIcon = currentActivity.getResources().getDrawable(R.drawable.ic_save_black_24dp, null);
            Drawable searchIcon = currentActivity.getResources().getDrawable(R.drawable.ic_search_black_24dp, null);
            int tintColor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tintColor = getResources().getColor(R.color.material_blue_gray8, null);
            } else {
                tintColor = getResources().getColor(R.color.material_blue_gray8);
            }
            undoIcon.setTint(tintColor);
            deleteIcon.setTint(tintColor);
            saveIcon.setTint(tintColor);
            searchIcon.setTint(tintColor);
            // Icons are assigned by position 0 to 3, so reordering items in the menu resource
            // changes which item receives which icon.
            menu.getItem(0).setIcon(undoIcon);
            menu.getItem(1).setIcon(deleteIcon);
            menu.getItem(2).setIcon(saveIcon);
            menu.getItem(3).setIcon(searchIcon);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home arrow pops a fragment only when the back stack holds one; otherwise it does
        // nothing beyond the base class call at the end.
        if (itemId == android.R.id.home) {
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                super.onBackPressed();
            }
        } else {
            switch (itemId) {
                case R.id.menu_back:
                    onUndoButtonPressed();
                    break;
                case R.id.menu_clear:
                    onClearButtonPressed();
                    break;
                case R.id.menu_note:
                    onSaveButtonPressed();
                    break;
                case R.id.menu_overflow:
                    // Only the day of month is compared here. Example: savedDay 14, dailyCount 2
                    // and today the 14th shows the GetPro dialog; any other day, or fewer than two
                    // searches, opens the search panel.
                    int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    if (currentDay == savedDay && dailyCount >= 2) {
                        DialogFragment newFragment = new GetProDialogFragment();
                        newFragment.show(getSupportFragmentManager(), "dialog");
                    } else {
                        // An earlier search result marker is removed before a new search, so at
                        // most one search marker stays on the map.
                        if (searchMarker != null) {
                            searchMarker.remove();
                            searchMarker = null;
                        }
                        searchContainer.setVisibility(View.VISIBLE);
                        searchView.setIconified(false);
                    }
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        // Handled items still fall through to the base class, and its result is what the method
        // returns.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static accessors that take the activity explicitly; the location listeners call these to
     * reach private fields.
     */
    public static Boolean setRequestingLocationUpdates(MainActivity mainActivity, Boolean aBoolean) {
        mainActivity.mRequestingLocationUpdates = aBoolean;
        return aBoolean;
    }

    public static LocationCallback getLocationCallback(MainActivity mainActivity) {
        return mainActivity.mLocationCallback;
    }

    public static FusedLocationProviderClient getFusedLocationClient(MainActivity mainActivity) {
        return mainActivity.mFusedLocationClient;
    }

    public static void startLocationUpdatesFor(MainActivity mainActivity) {
        mainActivity.startLocationUpdates();
    }


    /**
     * Static permission request that goes through currentActivity, so it works from listeners that
     * hold no activity reference; the result arrives in onRequestPermissionsResult.
     */
    public static void requestPermissions() {
        PermissionUtils.requestPermission((AppCompatActivity) currentActivity, LOCATION_PERMISSION_REQUEST_CODE,
                Manifest.permission.ACCESS_FINE_LOCATION, false);
    }

    /**
     * Passes the error code through fragment arguments, so ErrorDialogFragment can rebuild the
     * dialog after recreation.
     */
    private void showErrorDialog(int errorCode) {
        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }

    /* Called from ErrorDialogFragment when the dialog is dismissed. */
    public void onDialogDismissed() {
        mResolvingError = false;
    }

    /* A fragment to display an error dialog */
    public static class ErrorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            return GoogleApiAvailability.getInstance().getErrorDialog(
                    this.getActivity(), errorCode, REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            ((MainActivity) getActivity()).onDialogDismissed();
        }
    }


    /**
     * Stores the map in the static field and wires every map-dependent listener; all listeners
     * below use googleMap and the lists created in onCreate.
     */
    @Override
    public void onMapReady(GoogleMap map) {

        googleMap = map;
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setCompassEnabled(false);
        // The my-location layer is enabled only when fine location is granted and the user has not
        // cancelled the location-settings dialog.
        if (checkLocationPermission()) {
            if (!locationPermissionDenied) {
                googleMap.setMyLocationEnabled(true);
            }
        }

        googleMap.setOnMapLoadedCallback(
                new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {

                    }
                }
        );

        // Centre-marker mode: the vertex is the camera target, the point under the on-screen
        // pointer. Example: a previous vertex 100 m away raises currentDistance from 0 to 100 and
        // setTextField shows "100 m" in mode 0.
        markerPointer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LatLng markedLatLng = googleMap.getCameraPosition().target;

                // The colour string is half-transparent red; each tap draws one new polyline
                // holding just the segment from the previous vertex to the new one.
                int lineColor = Color.parseColor("#80FF0000");
                PolylineOptions line = new PolylineOptions().width(7).color(lineColor).geodesic(true);

                if (pointDistances.size() > 0) {
                    Location lastLocation = new Location("lasLoc");
                    double lastLocLat = pointDistances.get(pointDistances.size() - 1).point.latitude;
                    double lastLocLong = pointDistances.get(pointDistances.size() - 1).point.longitude;
                    lastLocation.setLatitude(lastLocLat);
                    lastLocation.setLongitude(lastLocLong);
                    Location currentLocation = new Location("currentLoc");
                    currentLocation.setLatitude(markedLatLng.latitude);
                    currentLocation.setLongitude(markedLatLng.longitude);

                    float locationDistance = currentLocation.distanceTo(lastLocation);
                    currentDistance += locationDistance;
                    LatLng initLatLng = new LatLng(lastLocLat,
                            lastLocLong);
                    line.add(initLatLng);
                    distanceText.setVisibility(View.VISIBLE);
                    areaText.setVisibility(View.VISIBLE);

                } else {
                    // The first vertex of a path has no segment to draw; only the camera is
                    // captured for the later area check.
                    initialCamera = googleMap.getCameraPosition();
                }


                googleMap.addMarker(new MarkerOptions().position(markedLatLng).icon(BitmapDescriptorFactory.fromBitmap
                        (dotMarkerBitmap)).anchor(0.5f, 0.5f));
                pointDistances.add(new LatLngDistance(markedLatLng, currentDistance));
                pathLatLngs.add(markedLatLng);
                line.add(markedLatLng);
                googleMap.addPolyline(line);
                setTextField(currentDistance, 0, true);


            }
        });

        // A null cursor means no settings row yet, so defaults are inserted and unitsMode keeps
        // its current value; otherwise units and map type are read from the row.
        Cursor cursor = settingsDb.fetchSettings();
        if (cursor == null) {
            settingsDb.addSettings(0, 0, 0);


        }
        if (cursor != null) {
            int mapModeSaved = cursor.getInt(cursor.getColumnIndexOrThrow("map_mode"));
            unitsModeSaved = cursor.getInt(cursor.getColumnIndexOrThrow("units_mode"));
            unitsMode = unitsModeSaved;
            // Stored map modes: 0 normal, 1 satellite, 2 terrain; any other value gives hybrid.
            if (mapModeSaved == 0) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else if (mapModeSaved == 1) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else if (mapModeSaved == 2) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            } else
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            cursor.close();
        }


        // Requests fine location when it is missing; when it is granted but the settings dialog
        // was cancelled, runs the settings check again.
        noLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!checkPermissions()) {
                    requestPermissions();

                } else if (locationPermissionDenied == true) {
                    startLocationUpdatesFor(MainActivity.this);

                }
            }
        });


        final ImageView discreteImage = this.findViewById(R.id.img_discrete_path);
        final ImageView fingerImage = this.findViewById(R.id.img_finger_path);
        final ImageView markerImage = this.findViewById(R.id.img_marker_path);
        final ImageView lockImage = this.findViewById(R.id.img_lock_map);

        // Highlights the discrete button to match the start mode set in onCreate.
        discreteImage.setBackgroundResource(R.drawable.overlay_yellow_background);

        // Switching modes always clears the current path; discrete mode hides the touch overlay so
        // map taps reach onMapClick.
        discreteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discreteMode = true;
                fingerMode = false;
                markerMode = false;
                mapWrapper.setVisibility(View.INVISIBLE);
                fingerImage.setBackgroundResource(R.drawable.overlay_button_custom_yellow_background);
                discreteImage.setBackgroundResource(R.drawable.overlay_yellow_background);
                markerImage.setBackgroundResource(R.drawable.overlay_button_custom_yellow_background);
                onClearButtonPressed();
                lockMapButton.setVisibility(View.GONE);
                markerPointer.setVisibility(View.GONE);
                markerText.setVisibility(View.GONE);
            }
        });

        // Finger mode starts locked, with the transparent overlay visible to capture strokes and
        // the lock button shown so the user can unlock and pan.
        fingerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discreteMode = false;
                fingerMode = true;
                markerMode = false;
                fingerImage.setBackgroundResource(R.drawable.overlay_yellow_background);
                discreteImage.setBackgroundResource(R.drawable.overlay_button_custom_yellow_background);
                markerImage.setBackgroundResource(R.drawable.overlay_button_custom_yellow_background);
                onClearButtonPressed();
                mapLocked = true;
                mapWrapper.setVisibility(View.VISIBLE);
                lockMapButton.setVisibility(View.VISIBLE);
                mapWrapper.setVisibility(View.VISIBLE);
                markerPointer.setVisibility(View.GONE);
                markerText.setVisibility(View.GONE);

            }
        });

        markerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discreteMode = false;
                fingerMode = false;
                markerMode = true;
                fingerImage.setBackgroundResource(R.drawable.overlay_button_custom_yellow_background);
                discreteImage.setBackgroundResource(R.drawable.overlay_button_custom_yellow_background);
                markerImage.setBackgroundResource(R.drawable.overlay_yellow_background);
                onClearButtonPressed();
                lockMapButton.setVisibility(View.GONE);
                mapWrapper.setVisibility(View.GONE);
                markerPointer.setVisibility(View.VISIBLE);
                // The hint shows for two seconds, and only on the first two marker-mode selections
                // of this activity instance, and only if markerHintEnabled was set in onCreate.
                if (markerHintEnabled) {
                    markerHintCount++;
                    if (markerHintCount <= 2) {
                        markerText.setVisibility(View.VISIBLE);
                        markerText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                markerText.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                }
            }
        });

        // Toggles between drawing and panning: unlocked hides the overlay so gestures reach the
        // map, and locked shows it again so touches draw strokes.
        lockMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mapLocked) {
                    lockImage.setBackgroundResource(R.drawable.overlay_ring_yellow);
                    lockImage.setImageResource(R.drawable.unlocked);
                    mapLocked = false;
                    mapWrapper.setVisibility(View.GONE);
                } else {
                    lockImage.setBackgroundResource(R.drawable.overlay_ring);
                    lockImage.setImageResource(R.drawable.locked);
                    mapLocked = true;
                    mapWrapper.setVisibility(View.VISIBLE);
                }
            }
        });
        // Converts each touch position to a map coordinate through the current projection; oldLoc
        // links consecutive moves within a stroke and touchPoints collects the stroke's points.
        mapWrapper.setOnTouchListener(new View.OnTouchListener() {
            private Location oldLoc;
            public ArrayList<LatLng> touchPoints;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Each down event starts a new stroke polyline; addPolyline is called again on
                    // every move, so the map holds one polyline per event, each with all points so
                    // far.
                    touchPolyline = new PolylineOptions().
                            geodesic(true).
                            width(7).color(Color.RED);

                    int x = (int) motionEvent.getX();
                    int y = (int) motionEvent.getY();
                    Point point = new Point(x, y);
                    LatLng latLng = googleMap.getProjection()
                            .fromScreenLocation(point);

                    touchPolyline.add(latLng);
                    googleMap.addPolyline(touchPolyline);
                    touchPoints = new ArrayList<LatLng>();
                    touchPoints.add(latLng);
                    // As in the other modes, the camera at the first point is kept for the area
                    // check.
                    if (strokeDistances.isEmpty()) {
                        initialCamera = googleMap.getCameraPosition();
                    }
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    int x = (int) motionEvent.getX();
                    int y = (int) motionEvent.getY();
                    Point point = new Point(x, y);
                    LatLng latLng = googleMap.getProjection()
                            .fromScreenLocation(point);
                    touchPolyline.add(latLng);
                    googleMap.addPolyline(touchPolyline);


                    // The distance between consecutive move points is added to currentDistance;
                    // the first move of a stroke only records its location because oldLoc is null.
                    Location location = new Location("l");
                    location.setLatitude(latLng.latitude);
                    location.setLongitude(latLng.longitude);
                    if (this.oldLoc != null) {
                        float locationDistance = location.distanceTo(this.oldLoc);
                        currentDistance += locationDistance;
                    }
                    touchPoints.add(latLng);
                    this.setOldLocation(location);

                    return true;


                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Clearing oldLoc keeps the gap between strokes out of the distance. The lift
                    // point goes into pointDistances, while the stroke's points and current total
                    // are saved as one strokeDistances entry.
                    this.oldLoc = null;
                    int x = (int) motionEvent.getX();
                    int y = (int) motionEvent.getY();
                    Point point = new Point(x, y);
                    LatLng latLng = googleMap.getProjection()
                            .fromScreenLocation(point);
                    pointDistances.add(new LatLngDistance(latLng, currentDistance));
                    strokeDistances.add(new ArrayLatLngDistance(touchPoints, currentDistance));
                    pathLatLngs.addAll(touchPoints);

                    return true;
                } else {
                    // Returning false for other actions, such as cancel, leaves them unconsumed.
                    return false;
                }
            }

            public void setOldLocation(Location location) {
                this.oldLoc = location;
            }
        });


        // Map taps add vertices only in discrete mode; the other modes draw through the overlay or
        // the centre pointer.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                if (discreteMode) {
                    int lineColor = Color.parseColor("#80FF0000");
                    clickPolyline = new PolylineOptions().width(7).color(lineColor).geodesic(true);


                    // A search marker is removed on the first tap, so it is not confused with path
                    // pins.
                    if (searchMarker != null) {
                        searchMarker.remove();
                        searchMarker = null;
                    }

                    if (pointDistances.size() > 0) {


                        Location lastLocation = new Location("lasLoc");
                        double lastLocLat = pointDistances.get(pointDistances.size() - 1).point.latitude;
                        double lastLocLong = pointDistances.get(pointDistances.size() - 1).point.longitude;
                        lastLocation.setLatitude(lastLocLat);
                        lastLocation.setLongitude(lastLocLong);
                        Location currentLocation = new Location("currentLoc");
                        currentLocation.setLatitude(latLng.latitude);
                        currentLocation.setLongitude(latLng.longitude);

                        // Location.distanceTo returns metres along the earth's surface between the
                        // previous vertex and the tapped point; that amount is added to the
                        // running total.
                        float locationDistance = currentLocation.distanceTo(lastLocation);
                        currentDistance += locationDistance;
                        LatLng initLatLng = new LatLng(lastLocLat,
                                lastLocLong);
                        clickPolyline.add(initLatLng);
                        distanceText.setVisibility(View.VISIBLE);
                        areaText.setVisibility(View.VISIBLE);

                    } else {
                        initialCamera = googleMap.getCameraPosition();

                    }

                    // Discrete vertices use the pin bitmap, carry the pin title and are draggable.
                    googleMap.addMarker(new MarkerOptions().position(latLng).
                            icon(BitmapDescriptorFactory.fromBitmap
                                    (pinBitmap)).title(getResources().getString(R.string.pin)).draggable(true));

                    pointDistances.add(new LatLngDistance(latLng, currentDistance));
                    pathLatLngs.add(latLng);
                    clickPolyline.add(latLng);
                    googleMap.addPolyline(clickPolyline);

                    setTextField(currentDistance, 0, true);


                }
            }
        });

        // Tilts in steps of 10 degrees. Example: tilt 35 becomes 25; below 10 the up button does
        // nothing.
        arrowUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentCamera = googleMap.getCameraPosition();
                if (currentCamera.tilt < 10) {
                } else
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(currentCamera.target, currentCamera.zoom, currentCamera.tilt - 10, currentCamera.bearing)
                    ));
            }
        });

        arrowDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                currentCamera = googleMap.getCameraPosition();
                // Example: tilt 75 becomes 85; above 80 the down button does nothing.
                if (currentCamera.tilt > 80) {
                } else
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(currentCamera.target, currentCamera.zoom, currentCamera.tilt + 10, currentCamera.bearing)
                    ));

            }
        });


        // Area check: needs at least three vertices, redraws the path as a red polygon, computes
        // area and perimeter, then decides validity from a snapshot before showing the results.
        areaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (pathLatLngs.size() >= 3) {
                    // The map is cleared so only the polygon and the mode's markers remain; finger
                    // mode redraws no markers, only the polygon.
                    googleMap.clear();
                    areaValid = false;
                    areaText.setText("");
                    distanceText.setText("");
                    if (discreteMode) {
                        for (int i = 0; i < pathLatLngs.size(); i++) {
                            googleMap.addMarker(new MarkerOptions().position(pathLatLngs.get(i)).
                                    icon(BitmapDescriptorFactory.fromBitmap
                                            (pinBitmap)).title(getResources().getString(R.string.pin)).draggable(true));
                        }
                    }

                    if (markerMode) {
                        for (int i = 0; i < pathLatLngs.size(); i++) {
                            googleMap.addMarker(new MarkerOptions().
                                    position(pathLatLngs.get(i)).icon(BitmapDescriptorFactory.fromBitmap(dotMarkerBitmap)));
                        }
                    }

                    // The fill is opaque Color.RED with a high zIndex, which is the colour the
                    // snapshot check below looks for.
                    PolygonOptions rectOptions = new PolygonOptions()
                            .addAll(pathLatLngs)
                            .strokeColor(Color.RED)
                            .fillColor(Color.RED)
                            .zIndex(1000)
                            .geodesic(true);

                    // The original map type is saved so the loaded callback can set it back just
                    // before the snapshot is taken.
                    final int currentMapMode = googleMap.getMapType();

                    if (currentMapMode != GoogleMap.MAP_TYPE_NORMAL) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                    googleMap.addPolygon(rectOptions);
                    // computeArea returns square metres for the ring. The first vertex is appended
                    // so computeLength includes the closing edge, then removed to restore the
                    // list. Example: a square of 100 m sides gives about 10000 m² and 400 m.
                    final double areaInSqMeters = SphericalUtil.computeArea(pathLatLngs);
                    pathLatLngs.add(pathLatLngs.get(0));
                    final double distanceInMeters = SphericalUtil.computeLength(pathLatLngs);
                    pathLatLngs.remove(pathLatLngs.size() - 1);

                    GoogleMap.SnapshotReadyCallback snapshotListener = new GoogleMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap snapshot) {
                            // Three vertices are accepted without sampling, since a triangle
                            // cannot cross itself.
                            if (pathLatLngs.size() == 3) {
                                areaValid = true;
                            } else {
                                // The polygon is valid if a point just inside it from the first vertex is painted red
                                Projection projection = googleMap.getProjection();
                                Point nextPoint;
                                long startTime = System.currentTimeMillis();

                                try {
                                    // For each other vertex, a point 5% of the way from vertex 0
                                    // toward it is projected to the screen; hitting fill colour
                                    // there marks the shape valid and stops the loop.
                                    for (int i = 1; i < pathLatLngs.size(); i++) {
                                        // Once 3000 ms have passed since sampling began, the
                                        // remaining vertices are skipped without sampling.
                                        if ((System.currentTimeMillis() - startTime) < 3000) {
                                            nextPoint = projection.toScreenLocation(SphericalUtil.interpolate(
                                                    pathLatLngs.get(0), pathLatLngs.get(i), 0.05));
                                            // Only points with positive screen coordinates are
                                            // sampled; the sampled pixel is then overwritten with
                                            // black in the snapshot.
                                            if (nextPoint.x > 0 && nextPoint.y > 0) {
                                                int nextColor = snapshot.getPixel(nextPoint.x, nextPoint.y);
                                                snapshot.setPixel(nextPoint.x, nextPoint.y, Color.BLACK);
                                                // Color.RED is the fill given to the polygon. A
                                                // sample matching either listed colour marks the
                                                // shape valid.
                                                if (nextColor == Color.RED || nextColor == -1562576) {
                                                    areaValid = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception E) {
                                }
                            }


                            // Valid shapes show the area icon with area and perimeter; invalid
                            // ones show the warning icon, the invalid-area text and the perimeter
                            // only.
                            if (areaValid) {
                                areaImage.setImageResource(R.drawable.area2);
                                setTextField(distanceInMeters, areaInSqMeters, true);

                            } else {
                                areaImage.setImageResource(R.drawable.warning);
                                setTextField(distanceInMeters, 0, false);
                            }

                            // Moves back to the view the user had before the check moved the
                            // camera to initialCamera.
                            if (restoreCameraPending) {
                                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                                        new CameraPosition(restoreCamera.target, restoreCamera.zoom, restoreCamera.tilt, restoreCamera.bearing)
                                ));
                                restoreCameraPending = false;

                            }

                            // Hides the spinner and shows the results panel, undoing the swap made
                            // before the check started.
                            progressContainer.setVisibility(View.INVISIBLE);
                            infoContainer.setVisibility(View.VISIBLE);


                        }
                    };
                    // The snapshot is taken only after the map reports it has loaded, so tiles and
                    // the polygon are drawn for the final camera.
                    GoogleMap.OnMapLoadedCallback mapCallback = new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {

                            googleMap.setMapType(currentMapMode);

                            googleMap.snapshot(snapshotListener);

                        }
                    };
                    // The spinner replaces the results panel for the duration of the check.
                    progressContainer.setVisibility(View.VISIBLE);
                    infoContainer.setVisibility(View.INVISIBLE);

                    // When the first vertex projects to a negative screen coordinate, the camera
                    // moves to initialCamera, the view captured when the path began, and the
                    // current view is saved for restoring.
                    Point screenCoordsp0 = googleMap.getProjection().toScreenLocation(pathLatLngs.get(0));


                    if (screenCoordsp0.x < 0 || screenCoordsp0.y < 0) {
                        restoreCameraPending = true;
                        restoreCamera = googleMap.getCameraPosition();
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                                new CameraPosition(initialCamera.target, initialCamera.zoom, initialCamera.tilt, initialCamera.bearing)
                        ));
                    }
                    // Registering this callback replaces the empty one set at the top of
                    // onMapReady, so loading now triggers the snapshot.
                    googleMap.setOnMapLoadedCallback(mapCallback);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Resets every piece of path state, the map overlays and both texts; the mode buttons call it
     * too, so googleMap must already exist.
     */
    public void onClearButtonPressed() {
        pointDistances.clear();
        pathLatLngs.clear();
        areaValid = false;
        strokeDistances.clear();
        currentDistance = 0;
        googleMap.clear();

        areaText.setText("");
        distanceText.setText("");
        infoContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Removes the last vertex or stroke in the current mode and redraws what remains; an empty
     * path falls back to a full clear.
     */
    public void onUndoButtonPressed() {
        if (discreteMode) {
            if (pathLatLngs.size() > 0) {
                int lineColor = Color.parseColor("#80FF0000");
                final PolylineOptions lineSec = new PolylineOptions().width(7).color(lineColor).geodesic(true);
                googleMap.clear();
                if (pointDistances != null) {
                    // In discrete mode, the last distance entry is removed only when the two lists
                    // have the same length, keeping one entry per remaining pin.
                    if (pointDistances.size() == pathLatLngs.size()) {
                        pointDistances.remove(pointDistances.size() - 1);
                    }
                }
                pathLatLngs.remove(pathLatLngs.size() - 1);
                // Redraws every remaining pin and a single polyline through them in order.
                // Example: four pins become three pins joined by two segments.
                for (int i = 0; i < pathLatLngs.size(); i++) {
                    googleMap.addMarker(new MarkerOptions().position(pathLatLngs.get(i)).
                            icon(BitmapDescriptorFactory.fromBitmap
                                    (pinBitmap)).title(getResources().getString(R.string.pin)).draggable(true));
                    lineSec.add(pathLatLngs.get(i));
                }
                googleMap.addPolyline(lineSec);
                if (pointDistances.size() == 1) {
                    infoContainer.setVisibility(View.INVISIBLE);
                }
                infoContainer.setVisibility(View.INVISIBLE);
            } else {
                onClearButtonPressed();
            }
        } else if (fingerMode) {
            // Finger undo redraws every stroke except the last and rebuilds pathLatLngs from those
            // strokes alone.
            if (strokeDistances.size() > 0) {
                googleMap.clear();
                pathLatLngs.clear();
                for (int i = 0; i < strokeDistances.size() - 1; i++) {
                    int lineColor = Color.parseColor("#80FF0000");
                    PolylineOptions lineSec = new PolylineOptions().
                            geodesic(true).width(7).color(lineColor);
                    lineSec.addAll(strokeDistances.get(i).points);
                    googleMap.addPolyline(lineSec);
                    pathLatLngs.addAll(strokeDistances.get(i).points);
                }
                // The distance goes back to the total saved at the end of the previous stroke.
                // Example: stroke totals 120 and 300 become 120 after undo; with one stroke it
                // becomes 0 and the path is cleared.
                if (strokeDistances.size() < 2) {
                    currentDistance = 0;
                } else {
                    currentDistance = strokeDistances.get(strokeDistances.size() - 2).distance;
                }
                setTextField(currentDistance, 0, false);

                strokeDistances.remove(strokeDistances.size() - 1);
                if (currentDistance == 0) {
                    onClearButtonPressed();

                }
            } else {
                onClearButtonPressed();
            }

        } else if (markerMode) {

            // Centre-marker undo mirrors discrete undo but redraws centred dot markers and always
            // drops the last distance entry.
            if (pathLatLngs.size() > 0) {
                int lineColor = Color.parseColor("#80FF0000");
                final PolylineOptions lineSec = new PolylineOptions().width(7).color(lineColor).geodesic(true);
                googleMap.clear();
                pointDistances.remove(pointDistances.size() - 1);
                pathLatLngs.remove(pathLatLngs.size() - 1);
                for (int i = 0; i < pathLatLngs.size(); i++) {
                    googleMap.addMarker(new MarkerOptions().position(pathLatLngs.get(i)).
                            icon(BitmapDescriptorFactory.fromBitmap
                                    (dotMarkerBitmap)).anchor(0.5f, 0.5f));
                    lineSec.add(pathLatLngs.get(i));
                }
                googleMap.addPolyline(lineSec);
                if (pointDistances.size() == 1) {
                    infoContainer.setVisibility(View.INVISIBLE);
                }
                infoContainer.setVisibility(View.INVISIBLE);
            } else {
                onClearButtonPressed();
            }
        }
    }

    /**
     * Saving requires areaValid, which only the snapshot check sets; otherwise a toast is shown
     * instead.
     */
    public void onSaveButtonPressed() {
        if (areaValid) {
            DialogFragment saveDialog = new SaveDialogFragment();
            saveDialog.show(getSupportFragmentManager(), "saveDialog");

        } else {
            Toast toast = Toast.makeText(this, R.string.area_computed, Toast.LENGTH_LONG);
            toast.show();
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the resolving-error flag across recreation; it is cleared again when the error
        // dialog is dismissed.
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
    }

    /**
     * Reopens the settings database and requests the map again if it was never delivered; location
     * updates restart only while still wanted and permitted.
     */
    @Override
    public void onResume() {
        settingsDb.open();

        super.onResume();
        if (googleMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) this.getSupportFragmentManager().
                    findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

        }

        if (mRequestingLocationUpdates && checkPermissions()) {
            startLocationUpdates();
        } else {
            checkPermissions();
        }

        // On return, a granted permission turns on the my-location layer and hides the no-location
        // button.
        if (googleMap != null) {
            if (checkPermissions()) {
                googleMap.setMyLocationEnabled(true);
                noLocationButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Closes the search panel, shows the action bar again, and empties the suggestions and the
     * query.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void hideSearch() {
        searchContainer.setVisibility(View.GONE);
        actionBar.show();
        addressAdapter.clear();
        searchView.setQuery("", false);
        searchView.clearFocus();
    }

    /**
     * Popup with search and premium items; search is allowed on a different day or with fewer than
     * ten searches today. Example: dailyCount 9 opens the panel, 10 shows the GetPro dialog.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_actionbar, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.menuSearch:
                        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                        if (currentDay != savedDay || dailyCount < 10) {
                            if (searchMarker != null) {
                                searchMarker.remove();
                                searchMarker = null;
                            }
                            searchContainer.setVisibility(View.VISIBLE);
                            searchView.setIconified(false);


                        } else {

                            DialogFragment newFragment = new GetProDialogFragment();
                            newFragment.show(getSupportFragmentManager(), "dialog");

                        }

                        return true;
                    case R.id.menuPremium:
                        DialogFragment preProDialog = new GetPreProDialogFragment();
                        preProDialog.show(getSupportFragmentManager(), "dialog");

                        return true;

                    default:
                        return false;
                }
            }
        });

        popup.show();
    }

    /**
     * The rate dialog replaces leaving only when this is the task root with no fragments stacked,
     * RateApp reported rate text, the tutorial is done, and the dialog was neither dismissed nor
     * seen.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot() == true) {
            int stackCount = getSupportFragmentManager().getBackStackEntryCount();
            if (stackCount <= 0) {

                if (rateAvailable && tutorialDone && !rateDismissed && !rateSeen) {
                    DialogFragment rateDialog = new RateDialogFragment();
                    rateDialog.show(getSupportFragmentManager(), "calceloldparking");
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Blocking geocoder lookup for up to five matches, called from GeocodeTask's background
     * thread; an IO or argument error leaves the result empty.
     */
    public ArrayList<AddressAndAddress> getAddresses(String query) {
        Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
        ArrayList<AddressAndAddress> addressesLocal = new ArrayList<AddressAndAddress>();
        List<Address> foundAddresses = null;
        try {
            foundAddresses = geoCoder.getFromLocationName(query, 5);
        } catch (IOException e) {

        } catch (IllegalArgumentException e) {

        }

        if (foundAddresses != null) {
            if (foundAddresses.size() != 0) {

                for (int j = 0; j < foundAddresses.size(); j++) {
                    Address address = foundAddresses.get(j);
                    ArrayList<String> addressFragments = new ArrayList<String>();

                    // Address lines are indexed 0 through getMaxAddressLineIndex inclusive and
                    // joined with the system line separator, so two lines become a two-line
                    // suggestion.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        addressFragments.add(address.getAddressLine(i));
                    }

                    Log.w("addd", "" + addressFragments);
                    String addressText = TextUtils.join(System.getProperty("line.separator"), addressFragments);

                    addressesLocal.add(new AddressAndAddress(foundAddresses.get(j), addressText));

                }

            }
        }
        return addressesLocal;
    }

    /**
     * Instance form of checkPermissions that uses this activity instead of currentActivity;
     * onMapReady uses it.
     */
    public boolean checkLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks location settings first; on success updates are requested on the calling thread's
     * looper, otherwise the failure code decides between a resolution dialog and giving up.
     */
    private void startLocationUpdates() {
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                        getFusedLocationClient(MainActivity.this).requestLocationUpdates(locationRequest,
                                getLocationCallback(MainActivity.this), Looper.myLooper());

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            // Resolvable failures open the system dialog with code 5115, whose
                            // answer onActivityResult handles; a failure to start the dialog is
                            // ignored.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                                try {
                                    // Show the dialog by calling startResolutionForResult(), and check the
                                    // result in onActivityResult().
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(MainActivity.this, 5115);
                                } catch (IntentSender.SendIntentException sie) {
                                }
                                break;
                            // When settings cannot be changed, updates are no longer wanted, so
                            // onResume will not retry them.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                setRequestingLocationUpdates(MainActivity.this, false);
                        }
                    }
                });
    }

    /**
     * Does nothing when updates are not wanted; otherwise the wanted flag is cleared only after
     * removal completes.
     */
    private void stopLocationUpdates() {
        if (!mRequestingLocationUpdates) {
            return;
        }

        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        setRequestingLocationUpdates(MainActivity.this, false);
                    }
                });
    }

    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog dialogFragment = PermissionUtils.PermissionDeniedDialog.newInstance(false);
        dialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Grant hides the no-location button and starts the settings check; denial shows the button,
     * plus the denied dialog when PermissionUtils reports no rationale should be shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            noLocationButton.setVisibility(View.GONE);
            startLocationUpdates();
        } else {
            noLocationButton.setVisibility(View.VISIBLE);
            if (!PermissionUtils.shouldShowRationale(this, LOCATION_PERMISSION_REQUEST_CODE, Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionUtils.PermissionDeniedDialog dialogFragment = PermissionUtils.PermissionDeniedDialog.newInstance(false);
                dialogFragment.show(getSupportFragmentManager(), "dialog");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates stop while paused; onResume starts them again while they are still wanted.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    @Override
    public void onResumeFragments() {
        // Moves attached fragments to the resumed state.
        super.onResumeFragments();
    }

    /**
     * One finger stroke: its points in order and the running total when the finger lifted, which
     * finger undo restores.
     */
    public static class ArrayLatLngDistance {
        public ArrayList<LatLng> points;
        public float distance;

        public ArrayLatLngDistance(ArrayList<LatLng> points, float distance) {
            this.points = points;
            this.distance = distance;
        }
    }

    /**
     * One placed vertex; the next tap or marker reads its point as the start of the new segment.
     */
    public static class LatLngDistance {
        public LatLng point;

        public LatLngDistance(LatLng point, float distance) {
            this.point = point;
        }
    }

    /**
     * Renders each suggestion row with a place icon and the joined address text, inflating a row
     * only when no recycled view is passed in.
     */
    public class AddressAdapter extends ArrayAdapter<AddressAndAddress> {

        private Context mContext;
        private ArrayList<AddressAndAddress> addressList;

        public AddressAdapter(Context context, int textViewResourceId, ArrayList<AddressAndAddress> list) {
            super(context, textViewResourceId, list);
            mContext = context;
            addressList = list;
        }

        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            View mView = cv;
            if (mView == null) {
                LayoutInflater vi = LayoutInflater.from(mContext);
                mView = vi.inflate(R.layout.row, parent, false);
            }
            ImageView imageChoose = mView.findViewById(R.id.imgIcon);
            imageChoose.setImageDrawable(getResources().getDrawable(R.drawable.ic_place_black_24dp));

            TextView title = mView.findViewById(R.id.txtTitle);
            title.setText(addressList.get(position).getAddressText());
            Log.w("zzzz", addressList.get(position).getAddressText());

            return mView;
        }

    }

    /**
     * Pairs a geocoder result, whose coordinates the suggestion click uses, with the joined text
     * shown in the list.
     */
    public static class AddressAndAddress {
        public String addressText;
        public Address address;

        public AddressAndAddress(Address address, String addressText) {
            this.address = address;
            this.addressText = addressText;
        }

        public Address getAddress() {
            return address;

        }

        public String getAddressText() {
            return addressText;

        }
    }

    /**
     * Runs getAddresses off the main thread for the trimmed query, then clears and refills the
     * adapter with the results on the main thread.
     */
    public class GeocodeTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            String input = ((String[]) params)[0];
            return getAddresses(input.trim());

        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            addressAdapter.clear();
            // Each result is added through the adapter, which updates the addresses list it wraps
            // before the list view is refreshed.
            for (int i = 0; i < ((ArrayList<AddressAndAddress>) result).size(); i++) {
                Log.w("arrrr", ((ArrayList<AddressAndAddress>) result).get(i).toString());
                addressAdapter.add(((ArrayList<AddressAndAddress>) result).get(i));
            }

            addressAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Fetches a plain-text version number from a fixed endpoint; if it exceeds the version passed
     * in, an update dialog is shown.
     */
    public class CheckVers extends AsyncTask {
        public int currentVersion;

        public CheckVers(String vers, int version) {

            this.currentVersion = version;
        }

        public String loadVersion() {

            URL url = null;
            String urls = "https://www.appvendor.example/upd/mac/a.php?a0=zxsa";
            try {
                url = new URL(urls);
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;
            // Reads time out after 10 seconds and connects after 15; any failure leaves
            // inputStream null and the method returns null.
            try {
                // create a connection
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                inputStream = urlConnection.getInputStream();
            } catch (Exception e1) {
                e1.printStackTrace();
            }


            if (inputStream != null) {
                StringBuilder builder = new StringBuilder();
                String line = null;
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                } catch (Exception e2) {
                }
                try {
                    // The body is read line by line and every line is followed by a newline, so
                    // the result always ends with one when non-empty.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line).append("\n");
                    }
                    reader.close();
                } catch (Exception es) {

                }
                urlConnection.disconnect();

                return builder.toString();

            }
            return null;
        }

        @Override
        public Object doInBackground(Object[] params) {

            return loadVersion();
        }

        /**
         * Example: a body of "117" plus newline trims to 117, which exceeds 116 and shows the
         * update dialog; a null or non-numeric body throws and is swallowed, so nothing shows.
         */
        @Override
        public void onPostExecute(Object result) {
            String input = (String) result;
            super.onPostExecute(input);
            try {
                if (input.length() > 0) {
                    if (currentVersion < Integer.valueOf(input.trim())) {
                        UpdateDialogFragment updateDialog = UpdateDialogFragment.newInstance(currentVersion, input);
                        updateDialog.show(getSupportFragmentManager(), "calceloldparking");
                    }
                }

            } catch (Exception e) {

            }
        }

    }

    /**
     * Fetches JSON with a "main" object holding "vers" and "pack" strings; a newer version and
     * non-empty pack text show the second update dialog.
     */
    public class CheckPack extends AsyncTask {
        public int currentVersion;

        public CheckPack(String vers, int version) {

            this.currentVersion = version;
        }

        public String[] loadPack() {

            URL url = null;
            String urls = "https://www.appvendor.example/chk/mac/a.php?a0=zxsa";
            try {
                url = new URL(urls);
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;
            try {
                // create a connection
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                inputStream = urlConnection.getInputStream();
            } catch (FileNotFoundException excep) {
                excep.printStackTrace();
            } catch (ProtocolException excep) {
                excep.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }


            if (inputStream != null) {
                StringBuilder builder = new StringBuilder();
                String line = null;
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                } catch (Exception e2) {
                }
                try {
                    while ((line = reader.readLine()) != null) {
                        builder.append(line).append("\n");
                    }
                    reader.close();
                } catch (Exception es) {

                }
                urlConnection.disconnect();

                String response = builder.toString();
                String latestVersion;
                String text;
                // Each parsing step catches its own failure, so a missing object or key leaves
                // that field null instead of ending the task; a body that was read always yields a
                // two-element array.
                JSONTokener tokener = new JSONTokener(response);
                JSONObject latestVersionObject = null;
                try {
                    latestVersionObject = new JSONObject(tokener);
                } catch (Exception ee) {
                }
                JSONObject main = null;
                try {
                    main = latestVersionObject.getJSONObject("main");
                } catch (Exception eee) {

                }
                try {
                    latestVersion = main.getString("vers");
                } catch (Exception eee) {
                    latestVersion = null;
                }
                try {
                    text = main.getString("pack");
                } catch (Exception eee) {
                    text = null;
                }

                return new String[]{latestVersion, text};

            }
            return null;
        }

        @Override
        public Object doInBackground(Object[] params) {

            return loadPack();
        }

        /**
         * Example: {"main":{"vers":"120","pack":"x"}} gives 120 above 116 and pack "x", so the
         * dialog shows; a null result or missing field throws and is ignored.
         */
        @Override
        public void onPostExecute(Object result) {
            String[] input = (String[]) result;
            super.onPostExecute(input);
            try {
                if (input[1].length() > 0) {
                    if (currentVersion < Integer.valueOf(input[0].trim())) {
                        UpdateDialogFragment2 updateDialog = UpdateDialogFragment2.newInstance(input[1], currentVersion, input[0].trim());
                        updateDialog.show(getSupportFragmentManager(), "calceloldparking");
                    }
                }

            } catch (Exception e) {

            }
        }

    }

    /**
     * Fetches JSON with a "main" object holding "vers" and "text"; a newer version with text of
     * two or more characters marks the rate dialog as available.
     */
    public class RateApp extends AsyncTask {
        public int currentVersion;

        public RateApp(String vers, int version) {

            this.currentVersion = version;
        }

        public String[] loadRate() {

            URL url = null;
            String urls = "https://www.appvendor.example/rate/mac2/a.php?a0=zxsa";

            // The default locale's three-letter ISO language code is sent as the lang parameter.
            urls = urls + "&lang=" + Locale.getDefault().getISO3Language();


            try {
                url = new URL(urls);
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;
            try {
                // create a connection
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                inputStream = urlConnection.getInputStream();
            } catch (Exception e1) {
                e1.printStackTrace();
            }


            if (inputStream != null) {
                StringBuilder builder = new StringBuilder();
                String line = null;
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                } catch (Exception e2) {
                }
                try {
                    while ((line = reader.readLine()) != null) {
                        builder.append(line).append("\n");
                    }
                    reader.close();
                } catch (Exception es) {

                }
                urlConnection.disconnect();

                String response = builder.toString();
                String latestVersion;
                String text;
                JSONTokener tokener = new JSONTokener(response);
                JSONObject latestVersionObject = null;
                try {
                    latestVersionObject = new JSONObject(tokener);
                } catch (Exception ee) {
                }
                JSONObject main = null;
                try {
                    main = latestVersionObject.getJSONObject("main");
                } catch (Exception eee) {

                }
                try {
                    latestVersion = main.getString("vers");
                } catch (Exception eee) {
                    latestVersion = null;
                }
                try {
                    text = main.getString("text");
                } catch (Exception eee) {
                    text = null;
                }
                return new String[]{latestVersion, text};

            }
            return null;
        }

        @Override
        public Object doInBackground(Object[] params) {

            return loadRate();
        }

        /**
         * Example: vers "117" and text "Rate us" set latestRateText and rateAvailable; vers "116"
         * changes nothing, and a missing text throws on trim and is swallowed.
         */
        @Override
        public void onPostExecute(Object result) {
            String[] input = (String[]) result;
            super.onPostExecute(input);
            try {
                if (input != null) {
                    if (input[0] != null) {
                        if (input[0].length() > 0) {
                            if (currentVersion < Integer.valueOf(input[0].trim())) {
                                latestRateText = input[1].trim();

                                if (latestRateText != null) {
                                    if (latestRateText.length() >= 2) {
                                        rateAvailable = true;
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {

            }
        }

    }

}
