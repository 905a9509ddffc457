package com.rennetra.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.recode.woodruff.R;
import com.rennetra.recievers.ScreenOnOffReciever;

/**
 * Keeps the emergency-info lock screen running: SCREEN_OFF reaches only receivers registered at
 * run time, so while this service lives it keeps a ScreenOnOffReciever registered for it. It is
 * started as a foreground service after boot, so it shows its notification at once.
 */
public class LockService extends Service {

    private static final String CHANNEL_ID = "lock_screen_service";
    private ScreenOnOffReciever screenOffReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name_in_dialog), NotificationManager.IMPORTANCE_MIN));
        }
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.launcher_icon)
                .setContentTitle(getString(R.string.app_name_in_dialog))
                .build());
        screenOffReceiver = new ScreenOnOffReciever();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
