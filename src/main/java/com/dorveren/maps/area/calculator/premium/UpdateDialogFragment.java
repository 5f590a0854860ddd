package com.dorveren.maps.area.calculator.premium;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class UpdateDialogFragment extends DialogFragment
{
	public int versionCode;
	public String latestVersion;

	/**
	 * Values are kept in plain fields and in the arguments, which a recreated fragment reads back.
	 * latestVersion must be an integer string, possibly padded with whitespace, because onDismiss
	 * parses it.
	 */
	public static UpdateDialogFragment newInstance(int versionCode, String latestVersion)
	{
		UpdateDialogFragment updateDialog = new UpdateDialogFragment();
		updateDialog.versionCode = versionCode;
		updateDialog.latestVersion = latestVersion;
		Bundle args = new Bundle();
		args.putInt("versionCode", versionCode);
		args.putString("latestVersion", latestVersion);
		updateDialog.setArguments(args);
		return updateDialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		versionCode = getArguments().getInt("versionCode");
		latestVersion = getArguments().getString("latestVersion");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setIcon(R.drawable.ic_d_info);
		builder.setTitle(R.string.update_app);
		builder.setMessage(R.string.update_app_latest_version);

		// Add the buttons
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			// If no app can open the store link, the exception is swallowed and no store page
			// appears.
			public void onClick(DialogInterface dialog, int id)
			{
				// User clicked OK button
				try
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.maps.area.calculator")));
				} catch (ActivityNotFoundException anfe)
				{
				}
			}
		});

		return builder.create();
	}

	/**
	 * The activity is finished when the installed versionCode is below latestVersion. For example,
	 * 41 against " 42 " closes it. A non-numeric latestVersion throws NumberFormatException. The
	 * teardown of a saved state (a rotation) is no dismissal and closes nothing.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);

		//Do after update app has been dismiss
		if (!isStateSaved() && versionCode < Integer.valueOf(latestVersion.trim()))
		{
			getActivity().finish();
		}
	}
}
