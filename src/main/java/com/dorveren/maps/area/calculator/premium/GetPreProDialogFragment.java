/*
 * Builds a one-button informational alert from resources whenever the dialog is created. Its OK
 * button has no listener, so pressing it only closes the dialog.
 */
package com.dorveren.maps.area.calculator.premium;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Opened from the popup's Premium item. It only tells what the premium version offers.
 */
public class GetPreProDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_d_info);
		builder.setTitle(R.string.premium);
		builder.setMessage(R.string.pre_pro_text);
		builder.setPositiveButton(R.string.ok, null);
		return builder.create();
	}
}
