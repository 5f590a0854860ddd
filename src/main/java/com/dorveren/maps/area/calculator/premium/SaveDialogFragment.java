/*
 * Shows a dialog where the user names the current map drawing and saves it as a row in
 * SavedItemsDB. On Save, the stored rows are counted first. When there is room, the handler waits
 * for the shared MainActivity map to finish loading, reads its camera into the string fields,
 * snapshots the map for a small Base64 PNG thumbnail, serializes MainActivity.pathLatLngs with
 * Gson and inserts it all. Otherwise GetProDialogFragment is shown and nothing is stored.
 */
package com.dorveren.maps.area.calculator.premium;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveDialogFragment extends DialogFragment {

	/**
	 * Opened in onCreateDialog for the row count and closed by the Save handler before the map
	 * callbacks run; the snapshot callback reopens it for the insert.
	 */
	public SavedItemsDB database;
    private static final int WRITE_PERMISSION_REQUEST_CODE = 5648;
	/**
	 * Reads back one object written by Java serialization; a ClassNotFoundException or IOException
	 * is logged and becomes a null result, so callers must check for null.
	 */
	public static Object deserializeObject(byte[] b)
	{
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
			Object object = in.readObject();
			in.close();

			return object;
		}

		catch(ClassNotFoundException cnfe)
		{
			Log.e("deserializeObject", "class not found error", cnfe);

			return null;
		}

		catch(IOException ioe)
		{
			Log.e("deserializeObject", "io error", ioe);

			return null;
		}
	}
	 
	// serialize the given object to a byte array
	public static byte[] getSerializeObject(Object object)
	{
		// The ObjectOutputStream is closed before toByteArray so its buffered bytes reach bos; on
		// IOException the error is logged and null is returned instead of a partial array.
		ByteArrayOutputStream bos = new ByteArrayOutputStream ();
		try
		{
			ObjectOutputStream out = new ObjectOutputStream(bos);   
			out.writeObject(object);
			out.close();
			return bos.toByteArray();			
			
		}

		catch(IOException ex)
		{
			Log.e("serializeObject", "error", ex);
			return null;
		}
	}
	/**
	 * PNG is lossless, so the quality value 100 has no effect on the bytes produced.
	 */
	public  byte[] getBytesFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}
	
	public SaveDialogFragment() {
		
	}
	/**
	 * Camera values and the thumbnail are kept as strings because the saveditems columns they go
	 * to are all text; they are filled in the map callbacks just before the insert.
	 */
	public String latitude;
	public String longitude;
	public String tilt;
	public String zoom;
	public String bearing;
	public Date saveDate;
	public String imageString;
	/**
	 * Wraps the list in a JSON object under the key alLatLng; if put throws, the stack trace is
	 * printed and the text of the still-empty object is returned.
	 */
	public String getJsonString(ArrayList<LatLng> alLatLng){
		JSONObject json = new JSONObject();
	    try {
			json.put("alLatLng", new JSONArray(alLatLng));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	    return json.toString();
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		database = new SavedItemsDB(getActivity());
		database.open();
		// Locale.US keeps the month and weekday abbreviations in English whatever the device
		// language is.
		final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy MMM dd E, HH:mm", Locale.US);
	// Taken when the dialog is built, so the stored date is when the dialog opened, not when Save
	// was pressed.
	saveDate = new Date();

		// Build dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with a null parent because the AlertDialog supplies the container through
		// setView.
		final View dialogView = inflater.inflate(
				R.layout.add_saved_items_fragment, null);
		final EditText noteBody = dialogView
				.findViewById(R.id.note_body);
		TextView noteHeader = dialogView
				.findViewById(R.id.note_header);
		noteHeader.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
		builder.setView(dialogView)
		.setPositiveButton(R.string.save,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
					  // The current type is kept so the load callback can set it back after the
					  // map has been switched to the normal type.
					  final int mapType = MainActivity.googleMap.getMapType();
				if (mapType != GoogleMap.MAP_TYPE_NORMAL) {
							MainActivity.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						}

				int limit = 100;
						// The check is "<=", so a save still goes through with 100 rows stored,
						// giving 101. From 101 rows onward the pro dialog is shown instead. The
						// row is written later, when this dialog may be gone, through a
						// connection of its own.
						Cursor saved = database.fetchAll();
						int savedCount = saved.getCount();
						saved.close();
						database.close();
						if (savedCount <= limit) {
							// All reads of the map run inside this callback, so the camera values
							// and the snapshot come from the map once it has finished loading.
							MainActivity.googleMap
									.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
										@Override
										public void onMapLoaded() {
											MainActivity.googleMap.setMapType(mapType);
											latitude = String.valueOf(MainActivity.googleMap
													.getCameraPosition().target.latitude);
											
											longitude = String.valueOf(MainActivity.googleMap
													.getCameraPosition().target.longitude);
											 
											tilt = String.valueOf(MainActivity.googleMap
													.getCameraPosition().tilt);
											zoom = String.valueOf(MainActivity.googleMap
													.getCameraPosition().zoom);
											bearing = String.valueOf(MainActivity.googleMap
													.getCameraPosition().bearing);

											MainActivity.googleMap
													.snapshot(new GoogleMap.SnapshotReadyCallback() {

														@Override
														public void onSnapshotReady(
																Bitmap snapshot) {
															// Scaled to 50 pixels wide by 100 high without
															// filtering, which keeps the Base64 text stored in
															// img_string short.
															Bitmap b = Bitmap
																	.createScaledBitmap(
																			snapshot,
																			50,
																			100,
																			false);
										imageString = Base64
																	.encodeToString(
																			getBytesFromBitmap(b),
																			Base64.NO_WRAP);
											String name = noteBody.getText().toString();
										// Stored as the Gson form of the LatLng list;
										// SavedItemsFragment reads it back with Gson and falls
										// back to reading latitude and longitude fields by name.
										String serializedLatLng = new Gson()
																	.toJson(MainActivity.pathLatLngs);
                                            // Codes are 0 by default, 1 when fingerMode is on and
                                            // 2 when markerMode is on; fingerMode is checked
                                            // first, so it wins when both are set.
                                            String pathType="0";
                                            if(MainActivity.fingerMode==true)
                                                pathType="1";
                                            else if(MainActivity.markerMode==true)
                                                pathType="2";
                                            // open returns this, so the insert runs on a freshly
                                            // opened connection that is closed right after; the
                                            // row id or -1 returned by addSavedItem is not used.
                                            database.open().addSavedItem(name,imageString,pathType,dateFormat.format(saveDate),serializedLatLng,latitude,longitude,zoom,tilt,bearing);
                                            database.close();
															}
													});
										}
									});
						} else {
					            // Reached when more than 100 rows are stored.
					            DialogFragment newFragment =  new GetProDialogFragment();
					            newFragment.show(getActivity().getSupportFragmentManager(), "settingsDiallog");
                    }						}
																});

		// The empty listener still lets the AlertDialog dismiss itself on Cancel, without saving.
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
ImageView clear = dialogView
		.findViewById(R.id.note_clear);
		// Empties only the name field; the dialog stays open.
		clear.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View view) {
				noteBody.setText("");

			}
		});

		return builder.create();
	}
	/**
	 * Relies on onCreateDialog having set database before the view is destroyed.
	 */
	@Override
	public void onDestroyView()
    {
        super.onDestroyView();
        database.close();
    }
}
