/*
 * Wraps the compat permission calls so a runtime request starts from one place and its answer
 * comes back later to the activity. The nested dialog reports a refusal and can end its host
 * activity once it closes, as chosen when it is created.
 */
package com.dorveren.maps.area.calculator.premium;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

/**
 * Asks the system for runtime permissions and tells the user when one was denied.
 */
public abstract class PermissionUtils
{
    /**
     * The answer arrives in the activity's onRequestPermissionsResult under requestCode.
     */
    public static void requestPermission(AppCompatActivity activity, int requestCode, String permission, boolean finishActivity)
    {
        // The system shows its prompt asynchronously, so nothing is granted when this returns;
        // callers wait for the result callback.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static boolean shouldShowRationale(Activity activity, int requestCode, String permission)
    {
        // Reports whether the platform suggests explaining the request before asking again.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static class PermissionDeniedDialog extends DialogFragment
    {
        /**
         * A plain field rather than a fragment argument, so a dialog the system rebuilds after
         * recreation starts with false again.
         */
        public boolean finishActivity = false;

        public static PermissionDeniedDialog newInstance(boolean finishActivity)
        {
            PermissionDeniedDialog dialog = new PermissionDeniedDialog();
            dialog.finishActivity = finishActivity;
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_denied)
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            super.onDismiss(dialog);
            if (finishActivity)
            {
                // onDismiss also runs when the dialog is cancelled with Back or an outside touch,
                // so any way of closing ends the activity when the flag is set.
                getActivity().finish();
            }
        }
    }
}
