package com.dorveren.maps.area.calculator.premium;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class UpdateDialogFragment2 extends DialogFragment
{
	public int currentVersionCode;
	public String latestVersion;
	/**
	 * Appended to the store URL as the id parameter. The empty default yields a link without an
	 * app id.
	 */
	public String appId = "";

	public static UpdateDialogFragment2 newInstance(String appId, int currentVersionCode, String latestVersion)
	{
		UpdateDialogFragment2 updateDialog = new UpdateDialogFragment2();
		updateDialog.appId = appId;
		updateDialog.currentVersionCode = currentVersionCode;
		updateDialog.latestVersion = latestVersion;
		// The arguments keep the values for a recreated fragment.
		Bundle args = new Bundle();
		args.putString("appId", appId);
		args.putInt("currentVersionCode", currentVersionCode);
		args.putString("latestVersion", latestVersion);
		updateDialog.setArguments(args);
		return updateDialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		appId = getArguments().getString("appId");
		currentVersionCode = getArguments().getInt("currentVersionCode");
		latestVersion = getArguments().getString("latestVersion");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setIcon(R.drawable.ic_d_info);
		builder.setTitle(R.string.update_app);
		builder.setMessage(R.string.update_app_latest_version);

		// Add the buttons
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// User clicked OK button
				try
				{
					// If no app can handle the link, the exception is swallowed and the click
					// shows nothing.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
				} catch (ActivityNotFoundException anfe)
				{
				}
			}
		});

		return builder.create();
	}

	/**
	 * The same fragment is shown again under the same tag on every dismissal while
	 * currentVersionCode is lower, so it reappears each time on an outdated build; the teardown of
	 * a saved state (a rotation) is no dismissal. latestVersion is not trimmed, so " 42" throws
	 * NumberFormatException.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);

		// Show this dialog again while the app is outdated
		if (!isStateSaved() && currentVersionCode < Integer.valueOf(latestVersion))
		{
			show(getActivity().getSupportFragmentManager(), "calceloldparking");
		}
	}
}
