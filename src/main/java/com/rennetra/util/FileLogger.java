/*
 * Writes timestamped lines to a text file in the external storage root once the storage write
 * permission has been granted. The file and the activity used for permission checks are static and
 * shared by every caller. prepareLogFile checks the permission first. With the permission, it
 * creates the file once and appends the device details. Without it, it asks for the permission
 * with request code 1001, and onRequestPermissionsResult runs prepareLogFile again after a grant.
 */
package com.rennetra.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import androidx.core.content.ContextCompat;

public class FileLogger extends AppCompatActivity {
    private final static String  lineSeparator = System.getProperty("line.separator");
    /**
     * Created once by prepareLogFile and reused by every later write; writeLog opens it without a
     * null check, so the file must be prepared first.
     */
    private static File logFile = null;
    /**
     * Context for the permission check and request; onRequestPermissionsResult sets it to the
     * activity that received a grant.
     */
    private static Activity activity = null;

    public FileLogger()
    {
        // does nothing
    }

    private static void prepareLogFile()
    {
        if (hasStoragePermission(activity)) {
            if (logFile == null) {
                logFile = new File(Environment.getExternalStorageDirectory(), "Strive_logs.txt");

                if(!logFile.exists())
                {
                    try {
                        logFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs on every successful prepare, so each call appends another block of device
            // details, even when the file already existed.
            logDeviceInfo();
        }
        else {
            String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(activity, perms, 1001);
        }
    }

    /**
     * Synchronized so that lines from different threads do not interleave; each call opens the
     * file in append mode and closes it again.
     */
    private static synchronized void writeLog(String message)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        try
        {
            // true to set append to file flag
            try (FileWriter fileWriter = new FileWriter(logFile, true)) {
                fileWriter.append(format.format(new Date()) + " : " + message + lineSeparator);
            }
        }
        catch(IOException e)
        {
            // write failures are ignored
        }
    }

    private static boolean hasStoragePermission(Activity activity)
    {
        String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int permissionCheck = ContextCompat.checkSelfPermission(activity, perms[0]);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    private static void logDeviceInfo()
    {
        writeLog("Model : " + Build.MODEL);
        writeLog("Brand : " + Build.BRAND);
        writeLog("Product : " + Build.PRODUCT);
        writeLog("Device : " + Build.DEVICE);
        writeLog("Codename : " + android.os.Build.VERSION.CODENAME);
        writeLog("Release : " + android.os.Build.VERSION.RELEASE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001: {
                if (grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    activity = this;
                    prepareLogFile();
                }
                break;
            }
        }
    }
}
