/*
 * Runs as a background job that reads this week's step count from the Google Fit history API and
 * posts a local notification comparing it with the user's weekly goal. doWork calls
 * syncIfEligible, which needs fine-location permission, wellness consent and a signed-in account
 * that holds the fitness permissions before it starts a query. The query aggregates estimated step
 * deltas into one-day buckets from the start of the week until now. Once the asynchronous read
 * succeeds, the summed total goes to showWellnessNotification, which builds the message from
 * SecurePrefs values and opens SplashActivity or BaseActivity when tapped.
 */
package com.rennetra.activity;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.util.AnalyticsEvents;
import app.util.SecurePrefs;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.recode.woodruff.R;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import androidx.core.content.ContextCompat;
import com.google.android.gms.fitness.result.DataReadResponse;
import app.time.DateTimeHelper;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class BackgroundSyncWorker extends Worker {

    private Context context;

    public BackgroundSyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    /**
     * Each gate returns quietly when it fails, so a missing permission or consent still counts as
     * a successful run for doWork.
     */
    private void syncIfEligible() {
        if (this.hasLocationPermission()) {
            // Consent counts as granted when the key was never saved.
            boolean wellnessConsent = SecurePrefs.getInstance().getBoolean("wellnessConsent", true);
            if (hasLocationPermission() && wellnessConsent) {
                GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this.context);
                if (GoogleSignIn.hasPermissions(googleSignInAccount, buildFitnessOptions())) {
                    queryStepCount();
                }
            }
        }
    }

    /**
     * This set of step and distance types is the one the signed-in account must already hold;
     * nothing here asks the user to grant it.
     */
    private FitnessOptions buildFitnessOptions() {
        try {
            return FitnessOptions.builder()
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, 0)
                    .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, 0)
                    .addDataType(DataType.TYPE_DISTANCE_DELTA, 0)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Boolean hasLocationPermission() {
        int permissionState = ContextCompat.checkSelfPermission(this.context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Reads the derived estimated_steps stream published by the Play services package and
     * aggregates it. The builder rejects a range where from is after to.
     */
    public static DataReadRequest buildStepsReadRequest(long from, long to) {
        DataSource ESTIMATED_STEP_DELTAS = new DataSource.Builder()
                .setAppPackageName("com.google.android.gms")
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .build();

        // One-day buckets mean a range of two and a half days comes back as three buckets, and the
        // callback sums across all of them.
        return new DataReadRequest.Builder()
                .aggregate(ESTIMATED_STEP_DELTAS)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(from, to, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Checks the permissions again before reading, because it can also be reached without
     * syncIfEligible.
     */
    private void queryStepCount() {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this.context);
        FitnessOptions fitnessOptions = buildFitnessOptions();
        if (!GoogleSignIn.hasPermissions(googleSignInAccount, fitnessOptions)) {
            return;
        }
        DateTimeHelper dateTimeHelper = DateTimeHelper.now();
        // from the start of the week until now
        readStepsInRange(dateTimeHelper.withDayOfWeek(1).withHourOfDay(0).withMinuteOfHour(0).getMillis(), dateTimeHelper.getMillis());
    }

    /**
     * Checks only the two step types, not the distance type, before opening the history client for
     * the last signed-in account.
     */
    private void readStepsInRange(long startDate, long endDate) {
        DataReadRequest readRequest = buildStepsReadRequest(startDate, endDate);
        FitnessOptions fitnessOptions = FitnessOptions.builder().addDataType(DataType.TYPE_STEP_COUNT_DELTA, 0)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, 0)
                .build();
        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(context), fitnessOptions))
            return;

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        Objects.requireNonNull(account);
        HistoryClient client = Fitness.getHistoryClient(context, account);

        // readData is asynchronous: doWork has usually already returned success before either
        // listener runs, so a failed read never causes a retry.
        client.readData(readRequest).addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
            @Override
            public void onSuccess(DataReadResponse dataReadResponse) {
                int totalSteps = 0;
                // An aggregated request normally returns buckets; the flat data-set loop covers a
                // response that has none.
                if (dataReadResponse.getBuckets().size() > 0) {
                    for (com.google.android.gms.fitness.data.Bucket bucket : dataReadResponse.getBuckets()) {
                        List<com.google.android.gms.fitness.data.DataSet> dataSets = bucket.getDataSets();
                        for (com.google.android.gms.fitness.data.DataSet dataSet : dataSets) {
                            if (dataSet.getDataPoints().size() > 0) {
                                for (com.google.android.gms.fitness.data.DataPoint dp : dataSet.getDataPoints()) {
                                    for (com.google.android.gms.fitness.data.Field field : dp.getDataType().getFields()) {
                                        // Every field of every data point is added. For example,
                                        // daily points of 4000, 6500 and 3000 give a total of
                                        // 13500.
                                        int value = dp.getValue(field).asInt();
                                        totalSteps += value;
                                    }
                                }
                            }
                        }
                    }
                } else if (dataReadResponse.getDataSets().size() > 0) {
                    for (com.google.android.gms.fitness.data.DataSet dataSet : dataReadResponse.getDataSets()) {
                        if (dataSet.getDataPoints().size() > 0) {
                            for (com.google.android.gms.fitness.data.DataPoint dp : dataSet.getDataPoints()) {
                                for (com.google.android.gms.fitness.data.Field field : dp.getDataType().getFields()) {
                                    int value = dp.getValue(field).asInt();
                                    totalSteps += value;
                                }
                            }
                        }
                    }
                }

                showWellnessNotification(totalSteps);
            }




        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }

        });

    }

    /**
     * getRunAttemptCount starts at 0, so a request that keeps throwing is retried after attempts
     * 0, 1 and 2, and is marked failed when attempt 3 throws.
     */
    @Override
    public ListenableWorker.Result doWork() {
        int count = getRunAttemptCount();
        try {
            // Only exceptions thrown while setting up the query reach the catch; errors inside the
            // read callbacks do not.
            this.syncIfEligible();
            return ListenableWorker.Result.success();
        } catch (Exception exception) {
            if (count >= 3) {
                return ListenableWorker.Result.failure();
            }
            return ListenableWorker.Result.retry();
        }
    }


    public void showWellnessNotification(int stepsThisWeek) {
        try {
            String msg="";
            String contentTitle =context.getString(R.string.keep_it_up_title);
            String firstName = SecurePrefs.getInstance().getString("first_name", "");
            // A value of -1 means no weekly goal is stored, and that case gets the generic
            // message.
            int weeklyStepsGoal = SecurePrefs.getInstance().getInt("weekly", -1);
            boolean isWeeklyStepsGoalCompleted =false;
            // A goal of 50000 with 52000 steps counts as completed. A goal of 0 is completed even
            // with 0 steps.
            if(weeklyStepsGoal>-1 && stepsThisWeek >= weeklyStepsGoal){
                isWeeklyStepsGoalCompleted = true;
            }

            if(isWeeklyStepsGoalCompleted){
                msg = java.lang.String.format(Locale.getDefault(),(context.getString(R.string.completed_message_weekly)),firstName, stepsThisWeek);
            }else if(weeklyStepsGoal>-1){
                // With a goal of 50000 and 32000 steps, the message is formatted with 18000
                // remaining and the goal of 50000.
                msg = String.format(Locale.getDefault(), (context.getString(R.string.week_status_message)), weeklyStepsGoal - stepsThisWeek, weeklyStepsGoal);

            }else{
                msg= context.getString(R.string.title_local_push_percentage);
            }


            // A user who is not logged in is sent to the splash screen when tapping the
            // notification, not into the main screen.
            boolean isLoggedIn = SecurePrefs.getInstance().getBoolean("APP_LOGIN_STATUS", false);


            try {
                // Track event
                AnalyticsEvents.logNotification(getApplicationContext(), "Wellness_notification", msg);

                java.util.Date now = new java.util.Date();
                long currentTimestamp = now.getTime() / 1000;

                // The id is seconds since the epoch. A value such as 1700000000 is below
                // Integer.MAX_VALUE and is used as is. Two notifications posted within the same
                // second share an id, so the second replaces the first.
                int notifyId = (int) ((currentTimestamp) % Integer.MAX_VALUE);

                Intent notificationIntent;
                if (!isLoggedIn) {
                    notificationIntent = new Intent(context, SplashActivity.class);
                } else {
                    notificationIntent = new Intent(context, BaseActivity.class);
                }
                notificationIntent.putExtra("Notification_wellness", true);
                notificationIntent.setAction("NW_ACTION");
                // NEW_TASK is required to start an activity from a non-activity context.
                // SINGLE_TOP delivers the intent to an existing top instance instead of stacking a
                // new one.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // With request code 0 and FLAG_UPDATE_CURRENT, each new notification refreshes the
                // extras of one shared PendingIntent. FLAG_IMMUTABLE satisfies the mutability flag
                // that newer Android versions require.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // The channel id here must match the channelId created below, or the notification
                // is dropped on Android O and later.
                androidx.core.app.NotificationCompat.Builder nb = new androidx.core.app.NotificationCompat.Builder(getApplicationContext(), "strive_channel")
                        .setSmallIcon(R.drawable.launcher_icon)
                        .setContentTitle(context.getString(R.string.app_name_in_dialog))
                        .setContentText(contentTitle)
                        .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(msg))
                        .setPriority(androidx.core.app.NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setDefaults(androidx.core.app.NotificationCompat.DEFAULT_SOUND)
                        .setContentIntent(contentIntent);

                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Creating a channel that already exists does not reset its importance; it only
                // updates the name and description, so doing this on every run is harmless.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    String channelId = "strive_channel";

                    String name = context.getString(R.string.channel_name);
                    String description = context.getString(R.string.channel_description);

                    NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
                    notificationChannel.setDescription(description);
                    notificationChannel.setShowBadge(true);

                    notificationManager.createNotificationChannel(notificationChannel);
                }

                // The title and the collapsed text come from resources, while the goal-dependent
                // message appears only in the expanded BigTextStyle view.
                notificationManager.notify(notifyId, nb.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
