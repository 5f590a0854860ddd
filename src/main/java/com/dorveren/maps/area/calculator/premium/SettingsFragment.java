/*
 * Inflates the settings layout and wires four rows: the saved list opens as another stacked
 * screen, units and terms open dialogs on the activity's fragment manager, and the map type row
 * applies the choice to the shared map at once and stores it. onResume and onPause switch the
 * shared action bar's title and up arrow on and off, so they show only while this screen is in
 * front.
 */
package com.dorveren.maps.area.calculator.premium;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.GoogleMap;

/**
 * The settings screen, added over the map on the back stack: the saved list, the units, the map
 * type and the terms. Its opaque root takes the touches it covers; Back or up closes it.
 */
public class SettingsFragment extends Fragment
{
    /**
     * Indexed by the stored map_mode, in the order onMapReady reads it back.
     */
    private static final int[] MAP_TYPES = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_HYBRID};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.settings_fragment, container, false);

        rootView.findViewById(R.id.settings_saved).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // The list is added rather than replacing this screen, so settings stays beneath
                // it and reappears when Back pops this transaction.
                ft.add(R.id.global_layout, new SavedItemsFragment());
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        rootView.findViewById(R.id.settings_units).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tag lets the fragment manager find the dialog again; show commits its own
                // transaction.
                new UnitSelectFragment().show(getActivity().getSupportFragmentManager(), "unitsDialog");
            }
        });

        rootView.findViewById(R.id.settings_map_type).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.map_type)
                        .setItems(R.array.map_types, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // which is the row index in R.array.map_types, so that array must
                                // list the types in the order of MAP_TYPES; choosing the second
                                // row sets satellite and stores 1.
                                MainActivity.googleMap.setMapType(MAP_TYPES[which]);
                                ((MainActivity) getActivity()).settingsDb.updateMapMode(which);
                            }
                        }).show();
            }
        });

        rootView.findViewById(R.id.settings_terms).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new TermsConditionsDialogFragment().show(getActivity().getSupportFragmentManager(), "termsDialog");
            }
        });

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The action bar is a static shared with MainActivity, so these settings stay in force
        // until onPause hides the title and the up arrow again.
        MainActivity.actionBar.setDisplayShowTitleEnabled(true);
        MainActivity.actionBar.setTitle(R.string.settings);
        MainActivity.actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MainActivity.actionBar.setDisplayShowTitleEnabled(false);
        MainActivity.actionBar.setDisplayHomeAsUpEnabled(false);
    }
}
