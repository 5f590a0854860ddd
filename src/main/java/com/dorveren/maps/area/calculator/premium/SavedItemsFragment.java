/*
 * Lists saved drawings from SavedItemsDB and restores one onto the shared MainActivity map when
 * tapped. LoaderCur builds a CursorLoader that runs fetchAll and passes the cursor to the static
 * adapter, and reloadHistory restarts that loader after a change. For each row, getView fetches
 * the full record by _id, shows the decoded thumbnail and wires delete and restore actions;
 * restoring parses the stored points, recomputes area and perimeter, draws markers and a polygon,
 * moves the camera and pops the back stack. The static loaderManager, mAdapter, activity and db
 * are shared with LoaderCur, so onCreateView must run before reloadHistory has any effect.
 */
package com.dorveren.maps.area.calculator.premium;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedItemsFragment extends Fragment {

	/**
	 * Set in onCreateView; while it is null, reloadHistory does nothing.
	 */
	public static LoaderManager loaderManager;

	/**
	 * Static so LoaderCur, which holds no reference to the fragment, can feed it cursors through
	 * getAdapter.
	 */
	private static SimpleCursorAdapter mAdapter;
 
	public static SimpleCursorAdapter getAdapter() {
		return mAdapter;
	}

	public static class LoaderCur implements
			LoaderManager.LoaderCallbacks<Cursor> {
		public int id;
		public Context mContext;

		/**
		 * Opens the shared db only if it is not yet set, using the static activity rather than the
		 * context passed in, so activity must already be assigned.
		 */
		public LoaderCur(Context context, int i) {
			mContext = context;
			id = i;
			if (db == null) {
				db = new SavedItemsDB(activity);
				db.open();
			}
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle bargs) {
			// loadInBackground is overridden to query the database directly, so the loader needs
			// no content URI.
			return new CursorLoader(mContext) {
				@Override
				public Cursor loadInBackground() {
					// Load all saved items from the database
					return db.fetchAll();
				}
			};
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// swapCursor hands back the previous cursor without closing it; the list now shows the
			// newly loaded rows.
			getAdapter().swapCursor(data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

			// Detaches the adapter from the cursor the loader is releasing.
			getAdapter().swapCursor(null);
		}
	}

	public static Activity activity;
	public ListView listView;
	public static SavedItemsDB db;

	/**
	 * restartLoader discards any earlier result for id 0 and queries again, which is how the list
	 * refreshes after a delete.
	 */
	public static void reloadHistory() {
		if (loaderManager != null) {
			loaderManager.restartLoader(0, null, new LoaderCur(activity, 0));
		}
	}

	public SavedItemsFragment() {

	}

	/**
	 * Returns null instead of throwing when the bytes cannot be read back into an object.
	 */
	public static Object deserializeObject(byte[] b) {
		try {
			ObjectInputStream in = new ObjectInputStream(
					new ByteArrayInputStream(b));
			Object object = in.readObject();
			in.close();

			return object;
		}

		catch (ClassNotFoundException cnfe) {
			Log.e("deserializeObject", "class not found error", cnfe);

			return null;
		}

		catch (IOException ioe) {
			Log.e("deserializeObject", "io error", ioe);

			return null;
		}
	}

	/**
	 * Rebuilds the drawing by reading each point's latitude and longitude fields by name; unlike
	 * the restore handler in getView, it also refills MainActivity.pathLatLngs.
	 */
	public void computeAreaBeforeMinifyEnabled(
			String gson_string,String  path_type,String lat,String lng,String zoom,String tilt,String bearing) {

		// The shared point list and every map overlay are cleared first, so the stored drawing
		// replaces whatever was shown.
		MainActivity.pathLatLngs.clear();
		MainActivity.googleMap.clear();
		MainActivity.infoContainer.setVisibility(View.INVISIBLE);
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(gson_string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Each element must be an object whose latitude and longitude values are read as
			// strings and then parsed to doubles.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = null;
				try {
					jsonObject = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LatLng lat_lng = null;
				try {
					lat_lng = new LatLng(
							Double.valueOf(jsonObject.getString("latitude")),
							Double.valueOf(jsonObject.getString("longitude")));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				MainActivity.pathLatLngs.add(lat_lng);
			}

			 
			double area = SphericalUtil.computeArea(MainActivity.pathLatLngs); 
			// The first point is appended only for the length: with four corners, five points give
			// four sides including the closing edge, and the copy is removed right after so each
			// corner appears once.
			MainActivity.pathLatLngs.add(MainActivity.pathLatLngs.get(0)); // close
																	// polygon
			 
			double perimeter = SphericalUtil
					.computeLength(MainActivity.pathLatLngs);

			MainActivity.pathLatLngs
					.remove(MainActivity.pathLatLngs.size() - 1);
			MainActivity.infoContainer.setVisibility(View.VISIBLE);
			
			MainActivity.setTextField(perimeter, area, true);
			// Path type 0 gets titled pins, 2 gets dot markers, and any other code, such as 1,
			// gets only the polygon.
			if(path_type.equalsIgnoreCase("0")){
			for (int i = 0; i < MainActivity.pathLatLngs.size(); i++) {
				MainActivity.googleMap.addMarker(new MarkerOptions()
						.position(MainActivity.pathLatLngs.get(i))
						.icon(BitmapDescriptorFactory
								.fromBitmap(MainActivity.pinBitmap))
						.title(getResources().getString(R.string.pin))
						.draggable(false));
			}
			}
			else if(path_type.equalsIgnoreCase("2")){
				for (int i = 0; i < MainActivity.pathLatLngs.size(); i++) {
					 
					MainActivity.googleMap.addMarker(new MarkerOptions()
							.position(MainActivity.pathLatLngs.get(i))
							.icon(BitmapDescriptorFactory
									.fromBitmap(MainActivity.dotMarkerBitmap)));
				}
				}
			PolygonOptions polygonOptions = new PolygonOptions()
					.addAll(MainActivity.pathLatLngs)
					.strokeColor(Color.RED)
					.fillColor(Color.RED).geodesic(true);
			MainActivity.googleMap.addPolygon(polygonOptions);

			 
			// The stored camera strings are parsed back into numbers; a value that is not numeric
			// throws NumberFormatException here.
			MainActivity.googleMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(new LatLng(
							Double.valueOf(lat),
							Double.valueOf(lng)), Float
							.valueOf(zoom),
							Float.valueOf(tilt), Float
									.valueOf(bearing))));

		 
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Hides every item already in the menu, including any the activity added, while the list
		// is showing.
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		this.setHasOptionsMenu(true);
		activity = getActivity();

		// Any db left from an earlier view is closed and replaced so the shared handle belongs to
		// this activity; LoaderCur then finds db set and does not open another.
		if (db != null) {
			db.close();
		}
		db = new SavedItemsDB(getActivity());
		db.open();
		View rootView = inflater.inflate(R.layout.saved_items_list, container,
				false);

		listView = rootView.findViewById(R.id.list);

		listView.setEmptyView(rootView.findViewById(R.id.empty_text));

		listView.setClickable(true);

		// name fills t_header and date_string fills t_adress in each saved_item row.
		String[] columns = new String[] { "name", "date_string",

		};
		int[] to = new int[] { R.id.t_header, R.id.t_adress

		};
		// Created with no cursor; rows appear once the loader delivers one.
		mAdapter = new SimpleCursorAdapter(activity, R.layout.saved_item,
				null, columns, to, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
                       // fetchAll lacks the camera columns, so each row view runs a second query
                       // for its full record; getItemId gives the _id of the row at position.
                       Cursor cursor = db.fetchRow(getItemId(position));

          String path_type = cursor.getString(cursor
                                   .getColumnIndexOrThrow("path_type"));
String gson_string = cursor.getString(cursor
						.getColumnIndexOrThrow("gson_string"));
				String img_string = cursor.getString(cursor
						.getColumnIndexOrThrow("img_string")); 
				String lat = cursor.getString(cursor
						.getColumnIndexOrThrow("lat"));
				String lng = cursor.getString(cursor
						.getColumnIndexOrThrow("lng"));
				String zoom = cursor.getString(cursor
						.getColumnIndexOrThrow("zoom"));
String tilt = cursor.getString(cursor
						.getColumnIndexOrThrow("tilt"));
				String bearing = cursor.getString(cursor
						.getColumnIndexOrThrow("bearing"));
				cursor.close();

		

				View v = super.getView(position, convertView, parent);

				ImageView thumbnail = v
						.findViewById(R.id.i_favourites_single);

				if (img_string != null) {
					// Turns the Base64 PNG thumbnail written by SaveDialogFragment back into a
					// bitmap.
					byte[] bytes = Base64.decode(img_string,
							Base64.NO_WRAP);

					thumbnail.setImageBitmap(BitmapFactory.decodeByteArray(
							bytes, 0, bytes.length));
				}

				LinearLayout left = v
						.findViewById(R.id.lin_left);

				
				LinearLayout linDel = v
						.findViewById(R.id.lin_del);
				linDel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Deletes by the row's _id, then restarts the loader so the list
						// requeries.
						db.deleteRow(getItemId(position));
						reloadHistory();

					}
				});

				left.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						MainActivity.googleMap.clear();
						// The anonymous TypeToken subclass keeps the List<LatLng> element type
						// that erasure would drop, so Gson builds LatLng objects.
						java.lang.reflect.Type type = new TypeToken<List<LatLng>>() {
							// Helps preserve generic type
						}.getType();
						List<LatLng> pathLatLngs = new Gson().fromJson(
								gson_string, type);
						Log.w("lll", pathLatLngs.size() + "-"
								+ pathLatLngs.toString());
						Log.w("lll", gson_string);

						double area = SphericalUtil
								.computeArea(pathLatLngs);
						// Same closing step as in computeAreaBeforeMinifyEnabled; this list is
						// local, so MainActivity.pathLatLngs is left as it was.
						pathLatLngs.add(pathLatLngs.get(0)); // close
																				// polygon
						double perimeter = SphericalUtil
								.computeLength(pathLatLngs);

						pathLatLngs.remove(pathLatLngs.size() - 1);
						MainActivity.infoContainer.setVisibility(View.VISIBLE);
						
						MainActivity.setTextField(perimeter, area, true);
						if(path_type.equalsIgnoreCase("0")){
						for (int i = 0; i < pathLatLngs.size(); i++) {
							MainActivity.googleMap.addMarker(new MarkerOptions()
									.position(
											pathLatLngs.get(i))
									.icon(BitmapDescriptorFactory
											.fromBitmap(MainActivity.pinBitmap))
									.title(getResources().getString(R.string.pin))
									.draggable(false));
						}
						}
						else if(path_type.equalsIgnoreCase("2")){
							for (int i = 0; i < pathLatLngs.size(); i++) {
								 
								MainActivity.googleMap.addMarker(new MarkerOptions()
										.position(
												pathLatLngs.get(i))
										.icon(BitmapDescriptorFactory
												.fromBitmap(MainActivity.dotMarkerBitmap)));
							}
							}
						PolygonOptions polygonOptions = new PolygonOptions()
								.addAll(pathLatLngs)
								.strokeColor(Color.RED)
								.fillColor(Color.RED).geodesic(true);
						MainActivity.googleMap.addPolygon(polygonOptions);

					 
						MainActivity.googleMap.moveCamera(CameraUpdateFactory
								.newCameraPosition(new CameraPosition(new LatLng(
										Double.valueOf(lat),
										Double.valueOf(lng)), Float
										.valueOf(zoom),
										Float.valueOf(tilt), Float
												.valueOf(bearing))));
						FragmentManager manager = getActivity().getSupportFragmentManager();
						// popBackStack only queues a pop, so the count read by the loop stays
						// fixed and one pop is queued per entry, two pops for two entries.
						for(int c=0;c<manager.getBackStackEntryCount();c++)
						        	manager.popBackStack();
	
                           // zero latitudes mean Gson could not read the stored points; parse the JSON by field name instead
                           if(pathLatLngs.size()>2 && pathLatLngs.get(0).latitude==0 && pathLatLngs.get(1).latitude==0){
								// This call clears the map and redraws from the by-name parse, so
								// the drawing made above is replaced.
								computeAreaBeforeMinifyEnabled(
										gson_string,path_type,lat,lng,zoom,tilt,bearing);
                           }

					}
				});

				return v;
			}
		};

		loaderManager = getLoaderManager();
		listView.setAdapter(mAdapter);

		loaderManager.initLoader(0, null, new LoaderCur(activity, 0));

		// initLoader reuses data an existing id 0 loader already holds; the restart right after
		// forces a fresh query.
		reloadHistory();

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up pops one back stack entry, and the event still goes on to the superclass.
			FragmentManager manager = getActivity().getSupportFragmentManager();
			manager.popBackStack();
 
		}
		return super.onOptionsItemSelected(item);
	}
	 @Override
		public void onPause(){
		 super.onPause(); 
		  MainActivity.hamburgerButton.setVisibility(View.VISIBLE);
		 
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
				"");
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setDisplayShowTitleEnabled(false);
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setHomeButtonEnabled(false);
		 ((AppCompatActivity) getActivity())
				.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		 ((AppCompatActivity) getActivity())
		 		.getSupportActionBar().setDisplayUseLogoEnabled(true);
	 }
	 @Override
		public void onResume(){
			super.onResume(); 
			  MainActivity.hamburgerButton.setVisibility(View.GONE);
 
				((AppCompatActivity) getActivity())
						.getSupportActionBar().setDisplayShowTitleEnabled(true);
		 
			((AppCompatActivity) getActivity())
		 			.getSupportActionBar().setTitle(R.string.saved_list);
		 
		 			((AppCompatActivity) getActivity())
					.getSupportActionBar()
					.setHomeButtonEnabled(true);
			 ((AppCompatActivity) getActivity())
					.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			 ((AppCompatActivity) getActivity())
			 		.getSupportActionBar().setDisplayUseLogoEnabled(false);
		 }

}
