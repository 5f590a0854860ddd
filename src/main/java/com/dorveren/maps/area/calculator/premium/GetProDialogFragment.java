/*
 * Builds a one-button informational alert from resources. ServicesTest finds it under the tag
 * "dialog" once a daily search limit is reached; OK only closes it.
 */
package com.dorveren.maps.area.calculator.premium;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Shown when a limit is reached: searches in a day or stored shapes. It only informs.
 */
public class GetProDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_d_info);
		builder.setTitle(R.string.get_pro);
		builder.setMessage(R.string.get_pro_text);
		builder.setPositiveButton(R.string.ok, null);
		return builder.create();
	}
}
