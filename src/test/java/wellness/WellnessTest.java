/*
 * Drives the signed-in hub under Robolectric, with phone() setting up each test's shared state: a
 * reset backend, fitness samples, location permission and a saved Google account. Each test opens
 * a screen through the bottom bar, the side menu or a button. It then polls with Await.until until
 * the expected texts, chart bars, dialogs or server records appear. The consent tests change the
 * server's wellnessConsent field and count requests to particular API paths to tell which screen
 * asked for what. The private helpers read the fragment in container_body, press alert buttons and
 * collect bar values.
 */
package wellness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.FitnessDevice;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.fragments.GeofencingSettingsFragment;
import app.fragments.LeaderboardFragment;
import app.fragments.WellnessFragment;
import app.fragments.WellnessFragment2;
import app.util.SecurePrefs;
import testsupport.Await;
import testsupport.Backend;
import testsupport.Screens;
import testsupport.SignIn;

/**
 * Wellness: the steps and distance the phone's Google Fit holds (its stand-in, FitnessDevice),
 * uploaded and ranked by the backend stand-in, the consent that lets them be shared, the history
 * chart and the weekly reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class WellnessTest {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86_400_000L;
    /**
     * Local midnight today, in epoch milliseconds.
     */
    private final long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();

    /** A phone that allows location, has Google Fit connected to the app, and 3,000 steps (2.4 km) today. */
    @Before
    public void phone() {
        Backend.start();
        Backend.reset();
        FitnessDevice.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        connectGoogleFit();
        // These samples cover one minute from midnight, so they fall inside today, this week and
        // this month; 2,400 m is 2400 / 1609.344 ≈ 1.49 mi, the distance the tests look for.
        FitnessDevice.recordSteps(today, today + 60_000, 3000);
        FitnessDevice.recordDistance(today, today + 60_000, 2400f);
        // Outside every period the screen shows.
        FitnessDevice.recordSteps(today - 45 * DAY, today - 45 * DAY + 60_000, 999);
        // Forty-five days back lies before the start of any week or month that contains today,
        // since no month has more than 31 days; if these samples were counted, the totals would
        // read 3,999 steps instead of 3,000.
        FitnessDevice.recordDistance(today - 45 * DAY, today - 45 * DAY + 60_000, 800f);
    }

    /** What Google's sign-in screen leaves after the user allows the app to read Fit's steps and distance. */
    private static void connectGoogleFit() {
        FitnessOptions granted = FitnessOptions.builder().addDataType(DataType.TYPE_STEP_COUNT_DELTA, 0)
                .addDataType(DataType.TYPE_DISTANCE_DELTA, 0).build();
        // The account's scopes are built from these options' implied scopes, so checking the
        // account against the same options finds them granted.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-1001", null, "alex@gmail.test", "Alex Morgan", "Alex", "Morgan",
                null, System.currentTimeMillis() / 1000 + 3600, "g-1001", new HashSet<Scope>(granted.getImpliedScopes()));
        // Saved as the default Google account; the missing-access test clears this Storage to
        // remove it.
        Storage.getInstance(RuntimeEnvironment.getApplication()).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
    }

    @Test
    public void todaysWeeksAndMonthsStepsAndDistanceAreShownAndTodaysAreUploaded() {
        BaseActivity hub = SignIn.signIn();
        Fragment screen = openWellness(hub);
        Await.until("today's steps and distance", () -> texts(screen).contains("3,000") && texts(screen).contains("1.49 mi"));
        // The server keeps the day's count under a key of today's ISO date, as LocalDate.toString
        // gives it, followed by 3000.
        Await.until("today's steps on the server", () -> Backend.userJson(SignIn.EMAIL).contains("\"" + LocalDate.now() + "\":3000"));
        // The Week and Month labels draw the ring from the totals already read: the cards show them first.
        for (int card : new int[]{R.id.challenge_steps_weekly, R.id.challenge_steps_monthly}) {
            // The card text has the form total / goal; only the prefix is checked, so the goal may
            // differ between the week card and the month card.
            Await.until("the period's steps on its card", () -> ((TextView) screen.getView().findViewById(card)).getText().toString().startsWith("3,000 / "));
        }

        for (int period : new int[]{R.id.label_week, R.id.label_month}) {
            hub.findViewById(period).performClick();
            // The week and month rings show the same values as today, because no other sample lies
            // in either period.
            Await.until("the period's steps and distance", () -> ring(screen).equals(List.of("3,000", "1.49 mi")));
        }
    }

    @Test
    public void leaderboardsRankTheUserAgainstTheChallenge() {
        BaseActivity hub = SignIn.signIn();
        Fragment screen = openWellness(hub);
        // 3000 / 8000 is 37.5% and the card shows 37%, so the percentage is rounded down, not to
        // the nearest whole number.
        Await.until("the daily card", () -> texts(screen).containsAll(List.of("3,000 / 8,000 steps (37%)", "Position 1 of 3")));

        hub.findViewById(R.id.leaderboard_btn).performClick();
        Await.until("the leaderboard", () -> shown(hub) instanceof LeaderboardFragment);
        Fragment board = shown(hub);
        Await.until("the daily ranking", () -> texts(board).containsAll(List.of("#1", "YOU", "3,000", "#2", "Jordan Reyes")));
    }

    /** Android rebuilds the hub's screens from their saved state (after a rotation, or a return to a stopped app). */
    @Test
    public void leaderboardIsRebuiltWithTheHub() {
        BaseActivity hub = SignIn.signIn();
        openWellness(hub);
        hub.findViewById(R.id.leaderboard_btn).performClick();
        Await.until("the leaderboard", () -> shown(hub) instanceof LeaderboardFragment);
        Bundle saved = new Bundle();
        // Saves the hub's state as Android would before destroying it; the bundle then goes to a
        // new activity built with the same intent, and setup(saved) restores from it.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(hub, saved);
        BaseActivity rebuilt = Robolectric.buildActivity(BaseActivity.class, hub.getIntent()).setup(saved).get();
        assertTrue(shown(rebuilt) instanceof LeaderboardFragment);
    }

    @Test
    public void consentIsGivenFromTheShareDialogToJoin() {
        // Set before sign-in so that the sign-in reply already carries the withdrawn consent.
        Backend.setUserField(SignIn.EMAIL, "wellnessConsent", "false");
        BaseActivity hub = SignIn.signIn();
        Fragment screen = openWellness(hub);
        Await.until("the invitation to join", () -> screen.getView().findViewById(R.id.empty_parent).isShown());
        assertEquals(0, Backend.requestCount("/api/v1/wellness/steps/update"));

        screen.getView().findViewById(R.id.join_btn).performClick();
        // The join button opens a dialog whose positive button must read OK; pressing it gives
        // consent.
        assertEquals("OK", clickOk());
        Await.until("consent on the server", () -> Backend.userJson(SignIn.EMAIL).contains("\"wellnessConsent\":true"));
        Await.until("the steps", () -> texts(screen).contains("3,000"));
    }

    @Test
    public void settingsShowTheServersConsentAndWithdrawIt() {
        Backend.setUserField(SignIn.EMAIL, "wellnessConsent", "false");
        BaseActivity hub = SignIn.signIn();
        // Given meanwhile on another device: the settings screen's check shows it.
        Backend.setUserField(SignIn.EMAIL, "wellnessConsent", "true");
        // Requests made before the settings screen opens are counted here, so the reply awaited
        // below belongs to a request the settings screen sent.
        int checks = Backend.requestCount("/api/v1/wellness/checkConsent");
        // Row 4 of the side menu leads to the settings fragment awaited next.
        clickSideMenuRow(hub, 4);
        Await.until("the settings", () -> shown(hub) instanceof GeofencingSettingsFragment);
        CompoundButton share = shown(hub).getView().findViewById(R.id.user_consent_btn);
        // The switch follows the check's answer and sends nothing back.
        Await.replyTo("/api/v1/wellness/checkConsent", checks);
        assertTrue(share.isChecked());
        assertEquals(0, Backend.requestCount("/api/v1/wellness/manageConsent"));

        share.performClick();
        // With true as the default, a missing preference can't pass: the stored value has to be
        // false.
        Await.until("consent withdrawn", () -> Backend.userJson(SignIn.EMAIL).contains("\"wellnessConsent\":false")
                && !SecurePrefs.getInstance().getBoolean("wellnessConsent", true));
    }

    /** Signed in on another device: the consent check's answer shows the multi-login alert and withdraws nothing. */
    @Test
    public void aSessionSignedInElsewhereKeepsTheConsent() {
        BaseActivity hub = SignIn.signIn();
        Backend.signInElsewhere(SignIn.EMAIL);
        // Counted before the Wellness tab opens, so the awaited reply is for the tab's own consent
        // request.
        int checks = Backend.requestCount("/api/v1/wellness/manageConsent");
        openWellness(hub);
        Await.replyTo("/api/v1/wellness/manageConsent", checks);
        Await.until("the multi-login alert", () -> Screens.dialogShowing(hub.getString(R.string.multi_login_alert)) != null);
        // With false as the default, only a stored true passes: the alert leaves the local consent
        // as it was.
        assertTrue(SecurePrefs.getInstance().getBoolean("wellnessConsent", false));
        assertTrue(Backend.userJson(SignIn.EMAIL).contains("\"wellnessConsent\":true"));
    }

    /** Consent withdrawn in Settings, then the Wellness tab: the invitation to join; given again, the steps. */
    @Test
    public void theWellnessTabFollowsTheConsentChangedInSettings() {
        BaseActivity hub = SignIn.signIn();
        Fragment first = openWellness(hub);
        Await.until("the steps", () -> texts(first).contains("3,000"));
        // The first round withdraws the consent given at sign-in and the second gives it back;
        // each round starts with the switch showing the opposite of the value it sets.
        for (boolean consent : new boolean[]{false, true}) {
            int settingsChecks = Backend.requestCount("/api/v1/wellness/checkConsent");
            clickSideMenuRow(hub, 4);
            Await.until("the settings", () -> shown(hub) instanceof GeofencingSettingsFragment);
            CompoundButton share = shown(hub).getView().findViewById(R.id.user_consent_btn);
            // The consent check's reply sets the switch from the server's answer; the user taps after that.
            Await.replyTo("/api/v1/wellness/checkConsent", settingsChecks);
            assertEquals(!consent, share.isChecked());
            share.performClick();
            // The preference default is the opposite of the target value, so the wait ends only
            // once the new value is stored.
            Await.until("consent stored", () -> Backend.userJson(SignIn.EMAIL).contains("\"wellnessConsent\":" + consent)
                    && SecurePrefs.getInstance().getBoolean("wellnessConsent", !consent) == consent);
            int checks = Backend.requestCount("/api/v1/wellness/manageConsent");
            Fragment screen = openWellness(hub);
            // Waiting for a new manageConsent request shows that the tab has asked the server
            // before its content is judged.
            Await.until("the screen's consent check", () -> Backend.requestCount("/api/v1/wellness/manageConsent") > checks);
            Await.until(consent ? "the steps" : "the invitation to join", () -> consent ? texts(screen).contains("3,000")
                    : screen.getView().findViewById(R.id.empty_parent).isShown());
        }
    }

    @Test
    public void historyChartsTheStepsByDayAndByMonth() {
        // The field takes a raw JSON value, so the date goes in quotes; joining today makes today
        // the first day bar.
        Backend.setUserField(SignIn.EMAIL, "wellness_start_date", "\"" + LocalDate.now() + "\"");
        BaseActivity hub = SignIn.signIn();
        openWellness(hub);
        hub.findViewById(R.id.history_layout).performClick();
        Await.until("the history", () -> shown(hub) instanceof WellnessFragment2);
        Fragment history = shown(hub);
        BarChart chart = history.getView().findViewById(R.id.chart1);
        // Day bars from the join day (today) on; today's bar is selected and its day described.
        Await.until("today's bar", () -> bars(chart).equals(List.of(3000f, 0f))
                && texts(history).containsAll(List.of("Rank 1 of 3 today", "3,000", "1.49 mi")));

        // In the year view the first bar is the join month, which is this month, and it holds only
        // today's 3,000.
        history.getView().findViewById(R.id.btn_year).performClick();
        Await.until("this month's bar", () -> bars(chart).get(0) == 3000f && texts(history).contains("Rank 1 of 3 this month"));
    }

    /** Joined on the last day of last year: the day bars stay in date order, ending with today's and tomorrow's. */
    @Test
    public void historyFromLastYearKeepsTheDaysInOrder() {
        // Day 1 of this year minus one day is the last day of last year, so the day bars cross the
        // year boundary.
        Backend.setUserField(SignIn.EMAIL, "wellness_start_date", "\"" + LocalDate.now().withDayOfYear(1).minusDays(1) + "\"");
        BaseActivity hub = SignIn.signIn();
        openWellness(hub);
        hub.findViewById(R.id.history_layout).performClick();
        Await.until("the history", () -> shown(hub) instanceof WellnessFragment2);
        BarChart chart = shown(hub).getView().findViewById(R.id.chart1);
        Await.until("today's bar before tomorrow's at the end", () -> {
            List<Float> bars = bars(chart);
            // Only the last two bars are compared, because the number of bars before them depends
            // on the date the test runs; a size above two shows that the earlier days are there.
            return bars.size() > 2 && bars.subList(bars.size() - 2, bars.size()).equals(List.of(3000f, 0f));
        });
    }

    @Test
    public void weeklyReminderTellsTheStepsLeftAndOpensWellness() throws Exception {
        // Must come before sign-in so that the work the app enqueues goes to the test WorkManager,
        // which the driver below controls.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        BaseActivity hub = SignIn.signIn();
        Fragment screen = openWellness(hub);
        Await.until("the weekly challenge", () -> texts(screen).contains("3,000 / 50,000 steps (6%)"));
        WorkInfo reminder = WorkManager.getInstance(hub).getWorkInfosForUniqueWork("wellness_reminder").get().get(0);

        // Marks the period as elapsed so that the test driver runs the periodic reminder now
        // rather than after its interval.
        WorkManagerTestInitHelper.getTestDriver(hub).setPeriodDelayMet(reminder.getId());
        NotificationManager manager = (NotificationManager) hub.getSystemService(Context.NOTIFICATION_SERVICE);
        Await.until("the reminder", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // 50,000 − 3,000 = 47,000 steps left; the notification prints the numbers without digit
        // grouping, unlike the screen.
        assertEquals("47000 steps left to your weekly goal of 50000.", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        notification.contentIntent.send();
        // contentIntent.send starts a new BaseActivity, which Screens.next returns; that activity
        // must open on the Wellness tab.
        BaseActivity opened = Screens.next(BaseActivity.class);
        Await.until("the wellness screen", () -> shown(opened) instanceof WellnessFragment);
    }

    /** Without Fit access or location the screen leads to Google Fit's store page, asks for location, then asks Google for access. */
    @Test
    public void missingFitAccessAndLocationAreAskedFor() {
        // Clearing the stored Google account removes the Fit access set up in phone(); location is
        // denied as well.
        Storage.getInstance(RuntimeEnvironment.getApplication()).clear();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BaseActivity hub = SignIn.signIn();
        Fragment screen = openWellness(hub);
        assertEquals("Get Google Fit", clickOk());
        // Fit is not installed, so the first alert's button opens its store page through a market:
        // URI.
        assertEquals("market://details?id=com.google.android.apps.fitness", shadowOf(hub).getNextStartedActivity().getDataString());

        // With Fit installed, the join button leads to two alerts and then to a single runtime
        // request for fine location and activity recognition together.
        shadowOf(hub.getPackageManager()).installPackage(packageInfo("com.google.android.apps.fitness"));
        screen.getView().findViewById(R.id.join_btn).performClick();
        assertEquals("OK", clickOk());
        clickOk();
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION),
                List.of(shadowOf(hub).getLastRequestedPermission().requestedPermissions));

        // With location granted, join goes on to Google's sign-in activity, and until that sign-in
        // returns no steps are shown or uploaded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.getView().findViewById(R.id.join_btn).performClick();
        Intent google = shadowOf(hub).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", google.getComponent().getClassName());
        assertFalse(texts(screen).contains("3,000"));
        assertEquals(0, Backend.requestCount("/api/v1/wellness/steps/update"));
    }

    /**
     * A bare PackageInfo with the package name set on it and on its ApplicationInfo, enough for
     * the shadow package manager to list the package as installed.
     */
    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    /** The Wellness tab of the bottom bar, as a tap selects it. */
    private static Fragment openWellness(BaseActivity hub) {
        BaseActivity.bottomNavigationView.setSelectedItemId(3);
        Await.until("the wellness screen", () -> shown(hub) instanceof WellnessFragment);
        return shown(hub);
    }

    /** Presses the positive button of the alert on screen and returns its label. */
    private static String clickOk() {
        // A one-element array lets the lambda pass out the dialog it found, since a lambda can't
        // assign a local variable.
        AlertDialog[] alert = new AlertDialog[1];
        Await.until("an alert", () -> (alert[0] = alert()) != null);
        String label = alert[0].getButton(DialogInterface.BUTTON_POSITIVE).getText().toString();
        alert[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until("the alert closed", () -> !alert[0].isShowing());
        return label;
    }

    private static AlertDialog alert() {
        // Returns the first shown AlertDialog whose positive button is visible, or null, which
        // keeps Await.until polling.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static void clickSideMenuRow(BaseActivity hub, int position) {
        RecyclerView list = hub.findViewById(R.id.drawer_list);
        // Measuring and laying out at 800 by 2000 makes the RecyclerView bind its rows; without
        // this, findViewHolderForAdapterPosition would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_parent).performClick();
        Await.until("the screen", () -> true);
    }

    private static Fragment shown(BaseActivity hub) {
        return hub.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static List<String> texts(Fragment fragment) {
        return Screens.texts(fragment.getView());
    }

    /** The step count and distance in the screen's two rings. */
    private static List<String> ring(Fragment screen) {
        return List.of(((android.widget.TextView) screen.getView().findViewById(R.id.text_view_step)).getText().toString(),
                ((android.widget.TextView) screen.getView().findViewById(R.id.text_view_distance)).getText().toString());
    }

    private static List<Float> bars(BarChart chart) {
        List<Float> values = new ArrayList<>();
        // Returns an empty list before the chart has data; only the first data set is read.
        if (chart.getBarData() != null) {
            for (BarEntry entry : chart.getBarData().getDataSetByIndex(0).getEntries()) {
                values.add(entry.getY());
            }
        }
        return values;
    }
}
