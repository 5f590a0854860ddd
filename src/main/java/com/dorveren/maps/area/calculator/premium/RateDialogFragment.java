/*
 * Shows a rating prompt whose message is read from MainActivity.latestRateText when the dialog is
 * built. The choice is recorded only in MainActivity's static fields and its preferences, which
 * MainActivity consults on Back.
 */
package com.dorveren.maps.area.calculator.premium;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Asks for a rating with the server's text. Rating opens the store page and marks the prompt as
 * seen, also in the "rrrrr" preference; the other button dismisses it for this run.
 */
public class RateDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_d_info);
		builder.setTitle(R.string.rate_app);
		builder.setMessage(MainActivity.latestRateText);

		builder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// If no activity can handle the store intent, the exception is swallowed, so the
				// prompt is still marked as seen below.
				try
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
				} catch (ActivityNotFoundException anfe)
				{
				}
				MainActivity.rateSeen = true;
				// The static flag covers this run; the committed preference keeps the prompt from
				// returning on later launches, which is why ServicesTest resets both before asking
				// again.
				MainActivity.preferences.edit().putBoolean("rrrrr", true).commit();
			}
		});
		builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Only a static is set, so Back finishes the activity for the rest of this run,
				// while a new launch can ask again.
				MainActivity.rateDismissed = true;
			}
		});

		return builder.create();
	}
}
