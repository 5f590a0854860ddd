/*
 * Shows a tutorial dialog whose OK button stores the "tutorialkey" flag as true in MainActivity's
 * shared preferences. On every dismissal, whether by OK or otherwise, it checks fine location
 * permission: it asks for it through PermissionUtils when it is missing, and turns on the map's
 * my-location layer when it is granted. It relies on MainActivity's static preferences,
 * currentActivity and googleMap being set before the dialog is shown.
 */
package com.dorveren.maps.area.calculator.premium;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

public class TutorialDialogFragment extends DialogFragment
{


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.tutorial_dialog_fragment, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        // Use the Builder class for convenient dialog construction
        builder.setView(view)
                .setIcon(R.drawable.ic_d_info)
                .setTitle(R.string.tutorial)

                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        SharedPreferences.Editor editor = MainActivity.preferences.edit();
                        editor.putBoolean("tutorialkey", true);
                        // commit writes synchronously, so the flag is stored before the dialog
                        // closes.
                        editor.commit();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();

    }

    /**
     * Runs after any dismissal, so the permission step happens even if the user never pressed OK.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (ContextCompat.checkSelfPermission(MainActivity.currentActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Location permission is not granted
            PermissionUtils.requestPermission((AppCompatActivity) MainActivity.currentActivity, MainActivity.LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, false);

        } else
        {
            // The map may not be ready yet; in that case enabling the location layer is skipped.
            if (MainActivity.googleMap != null)
            {
                MainActivity.googleMap.setMyLocationEnabled(true);
            }
        }

    }
}
