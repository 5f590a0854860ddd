/*
 * Builds an alert dialog around a WebView that loads a terms-of-service page matching the device's
 * default language.
 */
package com.dorveren.maps.area.calculator.premium;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

public class TermsConditionsDialogFragment extends DialogFragment
{

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.tos_fragment, null);
        WebView webView = view.findViewById(R.id.myWebView);

        webView.getSettings().setJavaScriptEnabled(true);

        // getDisplayLanguage names the language in that same locale, so a Russian device yields
        // "русский"; matching ignores case, and any unmatched language falls back to the English
        // page.
        String current_language = Locale.getDefault().getDisplayLanguage();

        if (current_language.equalsIgnoreCase("русский"))
        {
            webView.loadUrl("https://app-vendor.example/tos/mac/tos-ru.html");

        } else if (current_language.equalsIgnoreCase("Türkçe"))
        {
            webView.loadUrl("https://app-vendor.example/tos/mac/tos-tr.html");

        } else if (current_language.equalsIgnoreCase("español"))
        {
            webView.loadUrl("https://app-vendor.example/tos/mac/tos-es.html");
        } else
        {
            webView.loadUrl("https://app-vendor.example/tos/mac/tos-en.html");

        }

        builder.setView(view);

        return builder.create();
    }



}
