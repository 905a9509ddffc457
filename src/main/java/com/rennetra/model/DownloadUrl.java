/*
 * Fetches the body at an HTTPS URL as one string. readUrl opens the connection, reads every line
 * and joins them, and on any exception inside the try block records it with Firebase Crashlytics
 * and returns an empty result instead of throwing.
 */
package com.rennetra.model;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadUrl {

    public String readUrl(String mapApiUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpsURLConnection urlConnection = null;

        try {
            URL url = new URL(mapApiUrl);
            // The cast fails for a non-HTTPS URL; the ClassCastException is caught below, so such
            // a URL also yields an empty result.
            urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.connect();
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();

            String line = "";

            while ((line = br.readLine()) != null) {
                // readLine drops line terminators and nothing is appended between lines, so a body
                // of "a", newline, "b" comes back as "ab".
                sb.append(line);
            }

            data = sb.toString();
            br.close();

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            // Cleanup runs on success and on failure; an IOException from close here is not
            // caught, which is why the method still declares IOException.
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }
}
