/*
 * Lets the user pick a measurement unit from R.array.units, where indexes 0 to 7 must follow the
 * same order as the branches below. On OK, if an area has been measured, it rewrites
 * MainActivity's area and distance texts from values already computed there for that unit. It then
 * saves the choice in MainActivity.unitsMode and in the settings row through SettingsDB. The
 * database is opened when the dialog is built and closed when its view is destroyed.
 */
package com.dorveren.maps.area.calculator.premium;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class UnitSelectFragment extends DialogFragment
{

	/**
	 * Starts at 0 to match the item preselected in setSingleChoiceItems, so pressing OK without
	 * tapping a row chooses index 0.
	 */
	public int selectedUnit = 0;

	/**
	 * Static, so every instance shares it; each onCreateDialog replaces it with a newly opened
	 * database.
	 */
	public static SettingsDB settingsDb;


	public UnitSelectFragment()
	{

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		settingsDb = new SettingsDB(getActivity());
		settingsDb.open();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Through the AlertDialog we can set title & items.
		builder.setTitle(R.string.please_select)
				.setSingleChoiceItems(R.array.units, 0, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						selectedUnit = which;
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int whichButton)
			{
				NumberFormat formatter1, formatter2;

				// Both formatters use the default locale's grouping; formatter1 keeps no decimals
				// for values above 100000, formatter2 keeps up to two. With HALF_DOWN a tie rounds
				// toward zero, so 250000.5 shows as 250,000 in an English locale.
				formatter1 = NumberFormat.getInstance(Locale.getDefault());
				formatter2 = NumberFormat.getInstance(Locale.getDefault());

				formatter1.setMaximumFractionDigits(0);
				formatter1.setRoundingMode(RoundingMode.HALF_DOWN);

				formatter2.setMaximumFractionDigits(2);
				formatter2.setRoundingMode(RoundingMode.HALF_DOWN);

				// When totalArea is 0 the texts are left as they are, but the unit is still saved
				// below.
				if (MainActivity.totalArea != 0)
				{
					//User has made a selection, update the UI:
					Resources res = getActivity().getResources();
					if (selectedUnit == 0)
					{
						// The test is strictly greater than, so exactly 100000 still uses two
						// decimals.
						if (MainActivity.areaSqM > 100000)
							MainActivity.areaText.setText(formatter1.format(MainActivity.areaSqM) + res.getString(R.string.m) + "\u00B2");
						else
							MainActivity.areaText.setText(formatter2.format(MainActivity.areaSqM) + res.getString(R.string.m) + "\u00B2");

						if (MainActivity.distanceMeters > 100000)
							MainActivity.distanceText.setText(formatter1.format(MainActivity.distanceMeters) + res.getString(R.string.m));
						else
							MainActivity.distanceText.setText(formatter2.format(MainActivity.distanceMeters) + res.getString(R.string.m));
					} else if (selectedUnit == 1)
					{
						if (MainActivity.areaSqKm > 100000)
							MainActivity.areaText.setText(formatter1.format(MainActivity.areaSqKm) + res.getString(R.string.km) + "\u00B2");
						else
							MainActivity.areaText.setText(formatter2.format(MainActivity.areaSqKm) + res.getString(R.string.km) + "\u00B2");

						if (MainActivity.distanceKm > 100000)
							MainActivity.distanceText.setText(formatter1.format(MainActivity.distanceKm) + res.getString(R.string.km));
						else
							MainActivity.distanceText.setText(formatter2.format(MainActivity.distanceKm) + res.getString(R.string.km));
					} else if (selectedUnit == 2)
					{
						// Hectares carry no squared sign, and distance stays in metres for this
						// unit.
						if (MainActivity.areaHa > 100000)
							MainActivity.areaText.setText(formatter1.format(MainActivity.areaHa) + res.getString(R.string.ha));
						else
							MainActivity.areaText.setText(formatter2.format(MainActivity.areaHa) + res.getString(R.string.ha));

						if (MainActivity.distanceMeters > 100000)
							MainActivity.distanceText.setText(formatter1.format(MainActivity.distanceMeters) + res.getString(R.string.m));
						else
							MainActivity.distanceText.setText(formatter2.format(MainActivity.distanceMeters) + res.getString(R.string.m));
					} else if (selectedUnit == 3)
					{
						if (MainActivity.areaSqMi > 100000)
							MainActivity.areaText.setText(formatter1.format(MainActivity.areaSqMi) + res.getString(R.string.mi) + "\u00B2");
						else
							MainActivity.areaText.setText(formatter2.format(MainActivity.areaSqMi) + res.getString(R.string.mi) + "\u00B2");

						if (MainActivity.distanceMi > 100000)
							MainActivity.distanceText.setText(formatter1.format(MainActivity.distanceMi) + res.getString(R.string.mi));
						else
							MainActivity.distanceText.setText(formatter2.format(MainActivity.distanceMi) + res.getString(R.string.mi));
					} else if (selectedUnit == 4)
					{
						if (MainActivity.areaSqFt > 100000)
							MainActivity.areaText.setText(formatter1.format(MainActivity.areaSqFt) + res.getString(R.string.ft) + "\u00B2");
						else
							MainActivity.areaText.setText(formatter2.format(MainActivity.areaSqFt) + res.getString(R.string.ft) + "\u00B2");

						if (MainActivity.distanceFt > 100000)
							MainActivity.distanceText.setText(formatter1.format(MainActivity.distanceFt) + res.getString(R.string.ft));
						else
							MainActivity.distanceText.setText(formatter2.format(MainActivity.distanceFt) + res.getString(R.string.ft));
					} else if (selectedUnit == 5)
					{
						if (MainActivity.areaSqYd > 100000)
							MainActivity.areaText.setText(formatter1.format(MainActivity.areaSqYd) + res.getString(R.string.yd) + "\u00B2");
						else
							MainActivity.areaText.setText(formatter2.format(MainActivity.areaSqYd) + res.getString(R.string.yd) + "\u00B2");

						if (MainActivity.distanceYd > 100000)
							MainActivity.distanceText.setText(formatter1.format(MainActivity.distanceYd) + res.getString(R.string.yd));
						else
							MainActivity.distanceText.setText(formatter2.format(MainActivity.distanceYd) + res.getString(R.string.yd));
					}  else if (selectedUnit == 6)
					{
						// Acres are paired with distance in yards, and no squared sign is
						// appended.
						if (MainActivity.areaAcres > 100000)
							MainActivity.areaText.setText(formatter1.format(MainActivity.areaAcres) + res.getString(R.string.ac));
						else
							MainActivity.areaText.setText(formatter2.format(MainActivity.areaAcres) + res.getString(R.string.ac));

						if (MainActivity.distanceYd > 100000)
							MainActivity.distanceText.setText(formatter1.format(MainActivity.distanceYd) + res.getString(R.string.yd));
						else
							MainActivity.distanceText.setText(formatter2.format(MainActivity.distanceYd) + res.getString(R.string.yd));
					} else if (selectedUnit == 7)
					{
						if (MainActivity.areaSqRod > 100000)
							MainActivity.areaText.setText(formatter1.format(MainActivity.areaSqRod) + res.getString(R.string.rod) + "\u00B2");
						else
							MainActivity.areaText.setText(formatter2.format(MainActivity.areaSqRod) + res.getString(R.string.rod) + "\u00B2");

						if (MainActivity.distanceRod > 100000)
							MainActivity.distanceText.setText(formatter1.format(MainActivity.distanceRod) + res.getString(R.string.rod));
						else
							MainActivity.distanceText.setText(formatter2.format(MainActivity.distanceRod) + res.getString(R.string.rod));
					}

				}
				// Runs for every OK press; the row count from updateUnitsMode is ignored, so a
				// missing id 0 row leaves only the in-memory mode changed.
				MainActivity.unitsMode = selectedUnit;
				settingsDb.updateUnitsMode(selectedUnit);
			}
		})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// User cancelled the dialog
					}
				});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * Closes whichever database the static field last received, which is the one this dialog
	 * opened unless another instance has replaced it.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (settingsDb != null)
		{
			settingsDb.close();
		}
	}




}
