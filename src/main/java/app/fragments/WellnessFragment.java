/*
 * Shows the user's walking progress for today, this week and this month: a steps ring, a distance
 * text, and three challenge cards with a target, a progress bar and a leaderboard position. Data
 * moves through SecurePrefs rather than through fields. Fitness history reads store step and
 * distance totals under keys such as daily_value and weekly_distance. Leaderboard responses
 * (request codes 59 to 61) store each period's target, list size and rank. The update* methods
 * read those keys back and draw them on the UI thread. Before any of this runs, three checks must
 * all pass: fine-location permission, the wellnessConsent pref (set from the ConsentChecker answer
 * in onSuccess(Response, int)), and fitness permissions for the signed-in Google account; until
 * then emptyLayout and the join texts replace the chart.
 */
package app.fragments;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import okhttp3.Response;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callbacks.ApiCallback;
import app.network.StepsUpdateRequest;
import app.util.AlertDialogs;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.ConsentChecker;
import com.rennetra.api.LeaderboardDataApi;
import com.rennetra.circularimageprogress.CircularProgressBarThumb;
import com.rennetra.model.EmployeeActivityDetails;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import androidx.appcompat.content.res.AppCompatResources;
import app.time.DateTimeHelper;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * The fragment is its own click listener for the period labels and the history row, its own
 * swipe-refresh listener, and the ApiCallback for leaderboard, consent and step-upload calls. It
 * tells those callbacks apart only by the integer request code passed when each call was made.
 */
public class WellnessFragment
        extends AppRaterFragment
        implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, ApiCallback {
    /**
     * Request code matched in onRequestPermissionsResult, which returns early for any other code,
     * and in onActivityResult, where an OK result with this code re-runs ensureFitAuthorized.
     */
    static final int REQ_FIT_PERMISSION = 2;
    /**
     * Holds the most recent ConsentChecker. The consent branches of onSuccess read getResult()
     * from this field, so it must still be the instance whose checkConsent produced the callback;
     * each requestFit* call replaces it.
     */
    private ConsentChecker consentRequest;
    /**
     * Title handed to applyToolbarStyle in applyThemeColors; onCreate fills it from the
     * feature_name pref, defaulting to wellness, when it is empty.
     */
    private String featureName;
    private RelativeLayout wellnessLayout;
    /**
     * Shown in place of chartLayout whenever location permission, consent or fitness permissions
     * are missing; every branch that changes one of the two sets the other to the opposite
     * visibility.
     */
    private ConstraintLayout emptyLayout;
    private ConstraintLayout headerLayout;
    private RelativeLayout historyLayout;
    /**
     * The selected period label is painted black and the other two text_grey; onClick and
     * updateTodayView do the recoloring.
     */
    private TextView todayLabel;
    private TextView weekLabel;
    private TextView monthLabel;
    private TextView dateTimeText;
    /**
     * Explains the missing setting to the user; its text switches between setting_text and
     * setting_text_family depending on the is_family_user pref.
     */
    private TextView settingText;
    private TextView joinText;
    private TextView joinButton;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Single ring shared by the daily, weekly and monthly views; it takes a 0 to 1 fraction, and
     * whichever update method ran last decides what it shows.
     */
    private CircularProgressBarThumb stepsProgress;
    private TextView stepsText;
    /**
     * Set to 1 in onCreateView and in handleDistanceTotals; the shown code never scales it to a
     * fraction of a target.
     */
    private CircularProgressBarThumb distanceProgress;
    private TextView distanceText;
    /**
     * Family users see this block and familyLabel; all other users see challengeCardsLayout with
     * the daily, weekly and monthly cards instead.
     */
    private LinearLayout familyCardsLayout;
    private TextView familyLabel;

    private LinearLayout challengeCardsLayout;
    private CardView dailyCard;
    private CardView weeklyCard;
    private CardView monthlyCard;

    private TextView dailyStepsText;
    private ProgressBar dailyProgressBar;
    private TextView dailyPosText;
    private TextView weeklyStepsText;
    private ProgressBar weeklyProgressBar;
    private TextView weeklyPosText;
    private TextView monthlyStepsText;
    private ProgressBar monthlyProgressBar;
    private TextView monthlyPosText;
    /**
     * Disabled in onCreateView so it cannot be dragged; code moves it to 1, 4 or 7 to mark today,
     * this week or this month.
     */
    private SeekBar sliderSeekBar;
    /**
     * Filled by loadProfileImage from the profile_image pref, falling back to the ic_user_profile
     * drawable.
     */
    private CircularImageView userPic;

    /**
     * Starts true so the consent branch in onSuccess can proceed before any runtime-permission
     * result. onRequestPermissionsResult sets it false on denial, after which a successful consent
     * answer only shows the connect prompt.
     */
    private boolean permissionGranted = true;
    /**
     * Cached copy of the wellnessConsent pref, re-read right before each use. The default differs
     * by reader: true in refreshConnectionState, refreshLeaderboardView, onRefresh and
     * ensureFitAuthorized, false in onResume.
     */
    private boolean consentGiven = false;
    /**
     * Cleared at the start of ensureFitAuthorized and set just before it asks for fitness
     * permissions; onActivityResult (code 199, OK) and a granted onRequestPermissionsResult clear
     * it again.
     */
    boolean pendingFitRequest = false;
    private ConstraintLayout chartLayout;

    /**
     * Redraws the three challenge cards from prefs. It is posted to the UI thread so it can be
     * called from leaderboard callbacks and fitness success listeners alike. Missing targets
     * default to 1 and missing step counts to 0, so a fresh install shows 0 of 1 at 0%.
     */
    private void updateLeaderboardStats() {
        if (getActivity() != null && !getActivity().isFinishing()) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Targets come from getChallenge in the leaderboard branches of onSuccess
                    // (codes 59, 60, 61).
                    int mDailyTarget =
                            SecurePrefs.getInstance().getInt("daily", 1);
                    int mWeeklyTarget =
                            SecurePrefs.getInstance().getInt("weekly", 1);
                    int mMonthlyTarget =
                            SecurePrefs.getInstance().getInt("monthly", 1);

                    // Step totals are written by handleStepTotals (daily) and handleStepsResponse
                    // (daily, weekly or monthly).
                    int mDailySteps =
                            SecurePrefs.getInstance().getInt("daily_value", 0);
                    int mWeeklySteps =
                            SecurePrefs.getInstance().getInt("weekly_value", 0);
                    int mMonthlySteps =
                            SecurePrefs.getInstance().getInt("monthly_value", 0);

                    // The activity is checked again because this runnable executes later than the
                    // outer check. Non-family users trigger checkReminderNotifications(true) on
                    // every redraw.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        boolean isFamilyUser =
                                SecurePrefs.getInstance().getBoolean("is_family_user", false);
                        if (!isFamilyUser) {
                            ((BaseActivity) getActivity()).checkReminderNotifications(true);
                        }
                    }


                    // Percent is truncated, not rounded, and may exceed 100. For example, 12,500
                    // steps of a 10,000 target gives (int)(1.25 * 100) = 125. A zero or negative
                    // target skips the division and leaves 0.
                    int dailyProgress = 0, weeklyProgress = 0, monthlyProgress = 0;
                    if (mDailyTarget > 0) {
                        dailyProgress = (int) (((double) mDailySteps / mDailyTarget) * 100);
                    }
                    if (mWeeklyTarget > 0) {
                        weeklyProgress = (int) (((double) mWeeklySteps / mWeeklyTarget) * 100);
                    }
                    if (mMonthlyTarget > 0) {
                        monthlyProgress = (int) (((double) mMonthlySteps / mMonthlyTarget) * 100);
                    }

                    // Written by onSuccess as the leaderboard list size; an empty or null list
                    // stores 0, while the default 1 applies only when nothing has been stored yet.
                    int dailyTotalCount =
                            SecurePrefs.getInstance().getInt("LEADERBOARD_COUNT_DAILY", 1);
                    int weeklyTotalCount =
                            SecurePrefs.getInstance().getInt("LEADERBOARD_COUNT_WEEKLY", 1);
                    int monthlyTotalCount =
                            SecurePrefs.getInstance().getInt("LEADERBOARD_COUNT_MONTHLY", 1);

                    // Ranks come from findUserRank, which returns 1 both for first place and for
                    // "not found".
                    int dailyPos =
                            SecurePrefs.getInstance().getInt("LEADERBOARD_POS_DAILY", 1);
                    int weeklyPos =
                            SecurePrefs.getInstance().getInt("LEADERBOARD_POS_WEEKLY", 1);
                    int monthlyPos =
                            SecurePrefs.getInstance().getInt("LEADERBOARD_POS_MONTHLY", 1);

                    // Formats with the default locale's digit grouping; in an English locale 12500
                    // renders as 12,500.
                    NumberFormat myFormat = NumberFormat.getInstance(Locale.getDefault());

                    // getString needs an attached fragment, so the view updates are skipped after
                    // detach; the pref reads above still run.
                    if (isAdded()) {
                        // The bar's maximum is the raw target rather than 100. ProgressBar clamps
                        // progress above its maximum, so 12,500 of 10,000 shows a full bar while
                        // the text reads 125%.
                        dailyProgressBar.setMax(mDailyTarget);
                        dailyProgressBar.setProgress(mDailySteps);
                        // placeholder_steps receives three strings: formatted steps, formatted
                        // target, and the percent with a literal % appended.
                        dailyStepsText.setText(String.format(Locale.getDefault(),
                                getString(R.string.placeholder_steps),
                                myFormat.format(mDailySteps),
                                myFormat.format(mDailyTarget),
                                myFormat.format(dailyProgress) + "%"));
                        // placeholder_pos receives two ints, the stored position and the stored
                        // list size, e.g. 3 and 40.
                        dailyPosText.setText(String.format(Locale.getDefault(),
                                getString(R.string.placeholder_pos),
                                dailyPos,
                                dailyTotalCount));

                        // Same layout as the daily card, fed from the weekly keys.
                        weeklyProgressBar.setMax(mWeeklyTarget);
                        weeklyProgressBar.setProgress(mWeeklySteps);
                        weeklyStepsText.setText(String.format(Locale.getDefault(),
                                getString(R.string.placeholder_steps),
                                myFormat.format(mWeeklySteps),
                                myFormat.format(mWeeklyTarget),
                                myFormat.format(weeklyProgress) + "%"));
                        weeklyPosText.setText(String.format(Locale.getDefault(),
                                getString(R.string.placeholder_pos),
                                weeklyPos,
                                weeklyTotalCount));


                        // Same layout as the daily card, fed from the monthly keys.
                        monthlyProgressBar.setMax(mMonthlyTarget);
                        monthlyProgressBar.setProgress(mMonthlySteps);
                        monthlyStepsText.setText(String.format(Locale.getDefault(),
                                getString(R.string.placeholder_steps),
                                myFormat.format(mMonthlySteps),
                                myFormat.format(mMonthlyTarget),
                                myFormat.format(monthlyProgress) + "%"));
                        monthlyPosText.setText(String.format(Locale.getDefault(),
                                getString(R.string.placeholder_pos),
                                monthlyPos,
                                monthlyTotalCount));

                    }
                }
            });
        }
    }

    /**
     * Fills the big ring and the distance text for today from the daily, daily_value and
     * daily_distance prefs. It runs on the Today tap and re-renders cached values only; the fresh
     * reads are started alongside it by onClick.
     */
    private void updateDailyProgress() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int mDailyTarget =
                            SecurePrefs.getInstance().getInt("daily", 1);
                    int mDailySteps =
                            SecurePrefs.getInstance().getInt("daily_value", 0);
                    float mDailyDist =
                            SecurePrefs.getInstance().getFloat("daily_distance", 0);
                    NumberFormat myFormat = NumberFormat.getInstance(Locale.getDefault());
                    // The fraction is clamped to 0 to 1. For example, 7,500 of 10,000 gives 0.75
                    // and 15,000 gives 1. Zero steps skip the division. A target of 0 with some
                    // steps gives Infinity in float division, which the clamp turns into 1.
                    float mDailyProgress = 0;
                    if (mDailySteps > 0) {
                        mDailyProgress = (float) mDailySteps / mDailyTarget;
                    }
                    if (mDailyProgress > 1) {
                        mDailyProgress = 1;
                    }
                    // This formatter is used only by the catch branch below.
                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(2);

                    // Distance is stored in meters. It is converted with AppUtils2.metersToMiles
                    // and then rendered as a two-decimal string in the default locale.
                    String mDailyDist2Decimal =
                            String.format(Locale.getDefault(), "%.2f", AppUtils2.metersToMiles(mDailyDist));

                    // The string is parsed back to a float so myFormat can apply locale grouping.
                    // In locales with a comma decimal separator, String.format produces text like
                    // 1,25. Float.parseFloat throws on that, and the catch writes the
                    // DecimalFormat result without the placeholder_dist wording.
                    try {
                        if (!TextUtils.isEmpty(mDailyDist2Decimal)) {
                            float miles = Float.parseFloat(mDailyDist2Decimal);
                            distanceText.setText(String.format(Locale.getDefault(),
                                    getString(R.string.placeholder_dist),
                                    myFormat.format(miles)));

                        }
                    } catch (Exception ex) {
                        distanceText.setText(df.format(AppUtils2.metersToMiles(mDailyDist)));
                    }

                    // The ring shows today's fraction and the text shows today's raw step count.
                    stepsProgress.setProgress(mDailyProgress);
                    stepsText.setText(myFormat.format(mDailySteps));
                }
            });
        }
    }

    /**
     * Month counterpart of updateDailyProgress, run on the month label tap. It draws the stored
     * monthly values at once; fresh monthly totals arrive later through onSuccess case 61 and only
     * redraw the cards.
     */
    private void updateMonthlyProgress() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int mMonthTarget =
                            SecurePrefs.getInstance().getInt("monthly", 1);
                    int mMonthlySteps =
                            SecurePrefs.getInstance().getInt("monthly_value", 0);
                    float mMonthlyDist =
                            SecurePrefs.getInstance().getFloat("monthly_distance", 0);

                    NumberFormat myFormat = NumberFormat.getInstance(Locale.getDefault());

                    // Same clamp as the daily view. For example, 150,000 of a 300,000 monthly
                    // target gives 0.5.
                    float mMonthlyProgress = 0;
                    if (mMonthlySteps > 0) {
                        mMonthlyProgress = (float) mMonthlySteps / mMonthTarget;
                    }
                    if (mMonthlyProgress > 1) {
                        mMonthlyProgress = 1;
                    }
                    // The ring and step text are set before the distance here, unlike the daily
                    // order; the two steps do not depend on each other.
                    stepsProgress.setProgress(mMonthlyProgress);
                    stepsText.setText(myFormat.format(mMonthlySteps));

                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(2);
                    // The same parse-back and locale-fallback path as the daily distance, using
                    // monthly_distance.
                    String mMonthlyDist2Decimal =
                            String.format(Locale.getDefault(), "%.2f", AppUtils2.metersToMiles(mMonthlyDist));

                    try {
                        if (!TextUtils.isEmpty(mMonthlyDist2Decimal)) {
                            float miles = Float.parseFloat(mMonthlyDist2Decimal);
                            distanceText.setText(String.format(Locale.getDefault(),
                                    getString(R.string.placeholder_dist),
                                    myFormat.format(miles)));

                        }
                    } catch (Exception ex) {
                        distanceText.setText(df.format(AppUtils2.metersToMiles(mMonthlyDist)));
                    }

                }
            });
        }
    }

    /**
     * Week counterpart of updateDailyProgress, run on the week label tap. It shows the
     * weekly_value, weekly and weekly_distance prefs as they stand at that moment.
     */
    private void updateWeeklyProgress() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int mWeekTarget =
                            SecurePrefs.getInstance().getInt("weekly", 1);
                    int mWeeklySteps =
                            SecurePrefs.getInstance().getInt("weekly_value", 0);
                    float mWeeklyDist =
                            SecurePrefs.getInstance().getFloat("weekly_distance", 0);

                    NumberFormat myFormat = NumberFormat.getInstance(Locale.getDefault());

                    // For example, 35,000 of a 70,000 weekly target gives a half-filled ring; any
                    // count past the target shows a full one.
                    float mWeeklyProgress = 0;
                    if (mWeeklySteps > 0) {
                        mWeeklyProgress = (float) mWeeklySteps / mWeekTarget;
                    }
                    if (mWeeklyProgress > 1) {
                        mWeeklyProgress = 1;
                    }
                    // stepsProgress is shared, so this replaces whatever daily or monthly fraction
                    // was drawn before.
                    stepsProgress.setProgress(mWeeklyProgress);
                    stepsText.setText(myFormat.format(mWeeklySteps));

                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(2);
                    String mWeeklyDist2Decimal =
                            String.format(Locale.getDefault(), "%.2f", AppUtils2.metersToMiles(mWeeklyDist));

                    try {
                        if (!TextUtils.isEmpty(mWeeklyDist2Decimal)) {
                            float miles = Float.parseFloat(mWeeklyDist2Decimal);
                            distanceText.setText(String.format(Locale.getDefault(),
                                    getString(R.string.placeholder_dist),
                                    myFormat.format(miles)));

                        }
                    } catch (Exception ex) {
                        distanceText.setText(df.format(AppUtils2.metersToMiles(mWeeklyDist)));
                    }
                }
            });
        }
    }

    /**
     * Detects installation through getPackageInfo, which throws NameNotFoundException for an
     * absent package. That exception is recorded to Crashlytics and mapped to false.
     * showGoogleFitDialog uses the answer to pick the positive button's wording.
     */
    final boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }


    /**
     * ApiCallback failure path. A null response does nothing at all. Otherwise the loading dialog
     * is dismissed and the HTTP status message is toasted on the UI thread.
     */
    @Override
    public void onFailure(Response response) {
        if (response != null) {
            if(getActivity()!=null &&
                    !getActivity().isFinishing()){
                LoadingDialog.dismissForActivity(getActivity());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), response.message(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }


    /**
     * Always forces the consent check, so the answer arrives in onSuccess as 63.
     */
    private void requestFitPermissions() {
        try {
            // Both flags are true, so this behaves like requestFitAccess(true, true). An exception
            // from requireActivity or the checker is printed and swallowed, so the dialog's OK can
            // end with no callback.
            consentRequest = new ConsentChecker(requireActivity(), true, true);
            consentRequest.checkConsent(63, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A forced check answers as 63 and a non-forced one as 64; both are handled in
     * onSuccess.
     */
    private void requestFitAccess(boolean forceConsentCheck, boolean isBootCheck) {
        try {
            // onResume calls this with forceConsentCheck true and the stored consent as
            // isBootCheck, so from there the answer arrives as 63.
            consentRequest =
                    new ConsentChecker(requireActivity(),
                            forceConsentCheck,
                            isBootCheck);
            if (forceConsentCheck) {
                consentRequest.checkConsent(63, this);
            } else {
                consentRequest.checkConsent(64, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the day's step total with request code 62. No case for 62 appears in either onSuccess
     * switch. handleStepTotals calls this after every daily read, so repeated reads re-send the
     * same day. Exceptions are printed and swallowed.
     */
    private void uploadSteps(String day, int stepCount) {
        try {
            new StepsUpdateRequest(requireActivity(), day, stepCount)
                    .updateSteps(62, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Run from the join button and from onRefresh when location permission is missing. Three
     * outcomes: with no location permission it calls ensureFitAuthorized and shows the empty
     * layout. With permission and consent, it either asks for fitness permissions or starts the
     * sync plus all three leaderboards. With permission but no consent, it opens the share-data
     * dialog and rewrites the join texts.
     */
    private void refreshConnectionState() {
        // The spinner is stopped first so that every branch below ends with it hidden.
        refreshLayout.setRefreshing(false);
        if (!hasLocationPermission()) {
            ensureFitAuthorized();
            chartLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            // Defaults to true, so a user with no stored answer is treated as consenting on this
            // path.
            consentGiven =
                    SecurePrefs.getInstance()
                            .getBoolean("wellnessConsent", true);

            if (hasLocationPermission() && consentGiven) {

                // When fitness permissions are missing, ensureFitAuthorized launches the request
                // with code 199; its result comes back through onActivityResult.
                if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(requireActivity()), buildFitOptions())) {
                    ensureFitAuthorized();

                    emptyLayout.setVisibility(View.VISIBLE);
                    chartLayout.setVisibility(View.GONE);
                } else {
                    startFitSync();
                    emptyLayout.setVisibility(View.GONE);
                    chartLayout.setVisibility(View.VISIBLE);

                    loadDailyLeaderboard();
                    loadWeeklyLeaderboard();
                    loadMonthlyLeaderboard();
                }
            } else {
                // The dialog's OK runs requestFitPermissions, whose answer (63) re-runs this
                // gating from onSuccess.
                showPermissionDialog();

                // The join text is formatted with the stored first name; family users get
                // join_text_family instead of join_text_new.
                String firstName =
                        SecurePrefs.getInstance().getString("first_name", "");
                String joinTextText = requireActivity().getString(R.string.join_text_new);
                boolean isFamilyUser =
                        SecurePrefs.getInstance().getBoolean("is_family_user", false);
                if (isFamilyUser) {
                    joinTextText =
                            requireActivity().getString(R.string.join_text_family);
                }

                joinText.setText(String.format(Locale.getDefault(), joinTextText, firstName));

                if (!isFamilyUser) {
                    settingText.setText(requireActivity().getString(R.string.setting_text));
                } else {
                    settingText.setText(requireActivity().getString(R.string.setting_text_family));
                }

                // The join button keeps the same label in every state, so the only visible change
                // is in the texts above it.
                joinButton.setText(R.string.continue_activity_permission_rational);

                chartLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Adds every field of every point, read in its own format (steps as ints, distance as floats).
     * If any exception is thrown, summing stops and the total so far is returned rather than 0.
     */
    private float sumStepsFromDataSet(DataSet dataSet) {
        float mSum = 0;
        try {
            for (DataPoint dp : dataSet.getDataPoints()) {
                for (Field field : dp.getDataType().getFields()) {
                    // The accessor follows each field's declared format, so float fields
                    // (distance) use asFloat and all others use asInt. For example, step points of
                    // 1,200 and 800 add up to 2000.0.
                    mSum = mSum + (field.getFormat() == Field.FORMAT_FLOAT ? dp.getValue(field).asFloat() : dp.getValue(field).asInt());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mSum;
    }

    /**
     * Turns a millisecond timestamp into a day-boundary string in the default time zone:
     * "yyyy-MM-dd 00:00:00" for a start, "yyyy-MM-dd 23:59:59" for an end. A mid-afternoon
     * timestamp on day D becomes "D 00:00:00". Zero or negative input returns the empty string.
     */
    private String formatDateRange(long time, boolean isEndDate) {
        String strDate = "";
        if (time > 0) {
            try {
                Calendar calendar = GregorianCalendar.getInstance(Locale.getDefault());
                calendar.setTimeInMillis(time);
                calendar.add(Calendar.DATE, 0);
                // The time part is fixed text inside the pattern, so the hour of the input is
                // dropped.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());
                if (isEndDate) {
                    df = new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.getDefault());
                }
                strDate = df.format(calendar.getTime());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return strDate;
    }


    /**
     * Builds the scope set checked before syncing: step deltas, aggregate step deltas and distance
     * deltas, each with access 0, which is FitnessOptions.ACCESS_READ. It returns null if building
     * throws; onRefresh wraps the result in requireNonNull.
     */
    private FitnessOptions buildFitOptions() {
        FitnessOptions fitOptions = null;
        try {
            fitOptions =
                    FitnessOptions.builder()
                            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, 0)
                            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, 0)
                            .addDataType(DataType.TYPE_DISTANCE_DELTA, 0)
                            .build();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fitOptions;
    }

    /**
     * Builds the header date from DateTimeHelper.now(): weekday name, month name, day of month and
     * year, passed in that order to placeholder_time. Any exception yields the empty string.
     */
    private String buildTimeText() {
        String strTime = "";
        try {
            DateTimeHelper dtHelper = DateTimeHelper.now();
            String dayOfWeek = dtHelper.dayOfWeekText(Locale.getDefault());
            String month = dtHelper.monthText(Locale.getDefault());
            int dayOfMonth = dtHelper.getDayOfMonth();
            int year = dtHelper.getYear();

            strTime = String.format(Locale.getDefault(), getString(R.string.placeholder_time), dayOfWeek, month, dayOfMonth, year);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return strTime;
    }

    /**
     * Returns the 1-based index of the first entry whose id, converted to text, equals USER_ID
     * ignoring case; a match at index 4 gives 5. A null or empty list, a missing USER_ID or no
     * match all return 1.
     */
    private int findUserRank(ArrayList<EmployeeActivityDetails> leaderboardData) {
        if (leaderboardData != null && leaderboardData.size() > 0) {
            String id = SecurePrefs.getInstance().getString("USER_ID", "");
            int pos = 0;
            for (EmployeeActivityDetails d : leaderboardData) {
                if (!TextUtils.isEmpty(id)) {
                    // getId() + "" turns the id into a String whatever its type, so a numeric id
                    // compares as its decimal text.
                    if (id.equalsIgnoreCase(d.getId() + "")) {
                        return pos + 1;
                    }
                }
                pos++;
            }
        }
        return 1;
    }

    /**
     * Posted to the UI thread because the fitness failure listeners and the consent callback call
     * it. It sets the join, setting and button texts for family or non-family users and shows the
     * empty layout.
     */
    private void showConnectPrompt() {
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                chartLayout.setVisibility(View.GONE);
                String firstName =
                        SecurePrefs.getInstance().getString("first_name", "");
                String joinTextText = requireActivity().getString(R.string.join_text_new);
                boolean isFamilyUser =
                        SecurePrefs.getInstance().getBoolean("is_family_user", false);
                if (isFamilyUser) {
                    joinTextText =
                            requireActivity().getString(R.string.join_text_family);
                }

                joinText.setText(String.format(Locale.getDefault(), joinTextText, firstName));

                if (!isFamilyUser) {
                    settingText.setText(requireActivity().getString(R.string.setting_text));
                } else {
                    settingText.setText(requireActivity().getString(R.string.setting_text_family));
                }

                joinButton.setText(R.string.continue_activity_permission_rational);

                emptyLayout.setVisibility(View.VISIBLE);
                chartLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Resets the screen to the Today selection: header date, slider at 1, Today label black, then
     * all three leaderboard requests. Each request shows a LoadingDialog, and onSuccess dismisses
     * it.
     */
    private void updateTodayView() {
        dateTimeText.setText(buildTimeText());

        // The two-argument setProgress animates the thumb instead of jumping.
        sliderSeekBar.setProgress(1, true);

        todayLabel.setTextColor(getResources().getColor(R.color.black, null));

        weekLabel.setTextColor(
                getResources().getColor(R.color.text_grey, null));
        monthLabel.setTextColor(
                getResources().getColor(R.color.text_grey, null));


        // The weekly and monthly answers (60 and 61) go on to start that period's fitness reads
        // from onSuccess.
        loadDailyLeaderboard();
        loadWeeklyLeaderboard();
        loadMonthlyLeaderboard();
    }

    /**
     * Called after an OK result for fitness request 199. It repeats the view setup of onResume
     * without the theme and consent steps.
     */
    private void refreshLeaderboardView() {
        if (getActivity() != null &&
                !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // updateTodayView already sends all three leaderboard requests. When the
                    // gating below passes, they are sent again, and both answers write the same
                    // pref keys.
                    loadProfileImage();

                    updateTodayView();

                    historyLayout.setVisibility(View.VISIBLE);
                    headerLayout.setVisibility(View.VISIBLE);

                    consentGiven =
                            SecurePrefs.getInstance()
                                    .getBoolean("wellnessConsent", true);

                    // The chart shows only when all three checks pass: fine location granted,
                    // consent pref true (default true here), and fitness permissions held by the
                    // last signed-in account.
                    if (hasLocationPermission() && consentGiven &&
                            GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(requireActivity()), buildFitOptions())) {
                        startFitSync();
                        emptyLayout.setVisibility(View.GONE);
                        chartLayout.setVisibility(View.VISIBLE);

                        loadDailyLeaderboard();
                        loadWeeklyLeaderboard();
                        loadMonthlyLeaderboard();
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        chartLayout.setVisibility(View.GONE);
                    }

                    String firstName =
                            SecurePrefs.getInstance().getString("first_name", "");

                    // Family users get the family card with challenge_text_family formatted with
                    // their first name; the others get the three period cards.
                    boolean isFamilyUser =
                            SecurePrefs.getInstance().getBoolean("is_family_user", false);
                    if (isFamilyUser) {

                        String text =
                                requireActivity().getString(R.string.challenge_text_family);

                        familyCardsLayout.setVisibility(View.VISIBLE);
                        familyLabel.setText(String.format(Locale.getDefault(),text, firstName));
                        familyLabel.setVisibility(View.VISIBLE);
                        challengeCardsLayout.setVisibility(View.GONE);
                    } else {
                        familyCardsLayout.setVisibility(View.GONE);
                        familyLabel.setVisibility(View.GONE);
                        challengeCardsLayout.setVisibility(View.VISIBLE);
                        dailyCard.setVisibility(View.VISIBLE);
                        weeklyCard.setVisibility(View.VISIBLE);
                        monthlyCard.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Checks ACCESS_FINE_LOCATION only. The boxed Boolean is unboxed at each call site, and
     * requireActivity throws IllegalStateException if the fragment is detached.
     */
    private Boolean hasLocationPermission() {
        boolean permission = false;

        permission =
                ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        return permission;
    }


    /**
     * Reads today's distance through readDailyTotal, stores the meter total under daily_distance,
     * and writes the distance text directly. If the distance scopes are missing, it shows the
     * connect prompt instead.
     */
    private void loadDistanceTotals() {
        // This narrower option set (aggregate and raw distance) is what gates this read, separate
        // from buildFitOptions.
        FitnessOptions fitOptions =
                FitnessOptions.builder()
                        .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, 0)
                        .addDataType(DataType.TYPE_DISTANCE_DELTA, 0)
                        .build();

        if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(requireActivity()), fitOptions)) {
            // requireNonNull throws NullPointerException here if no account is signed in.
            Fitness.getHistoryClient(requireActivity(), Objects.requireNonNull(GoogleSignIn.getLastSignedInAccount(requireActivity())))
                    .readDailyTotal(DataType.TYPE_DISTANCE_DELTA).addOnSuccessListener(new OnSuccessListener<DataSet>() {
                        @Override
                        public void onSuccess(DataSet dataSet) {
                            handleDistanceTotals(dataSet);
                        }

                        public void handleDistanceTotals(DataSet dataSet) {
                            float mSum = 0;
                            // An empty data set stores 0 and shows 0 miles.
                            if (dataSet.getDataPoints().size() > 0) {
                                for (DataPoint dp : dataSet.getDataPoints()) {

                                    for (Field field : dp.getDataType().getFields()) {
                                        // Every field is read with asFloat, matching the float
                                        // format of distance deltas.
                                        mSum = mSum + dp.getValue(field).asFloat();
                                    }

                                }
                            }
                            // Today's distance is stored before rendering, so a later
                            // updateDailyProgress shows the same value.
                            SecurePrefs.getInstance().putFloat("daily_distance", mSum);

                            // The distance ring is set to full whatever the distance is.
                            distanceProgress.setProgress(1);

                            DecimalFormat df = new DecimalFormat();
                            df.setMaximumFractionDigits(2);
                            NumberFormat myFormat = NumberFormat.getInstance(Locale.getDefault());

                            // Same two-decimal, parse-back rendering as updateDailyProgress, with
                            // the same DecimalFormat fallback.
                            String mDailyDist2Decimal =
                                    String.format(Locale.getDefault(), "%.2f",
                                            AppUtils2.metersToMiles(mSum));
                            try {
                                if (!TextUtils.isEmpty(mDailyDist2Decimal)) {
                                    float miles = Float.parseFloat(mDailyDist2Decimal);
                                    distanceText.setText(String.format(Locale.getDefault(), getString(R.string.placeholder_dist), myFormat.format(miles)));
                                }
                            } catch (Exception ex) {
                                distanceText.setText(df.format(AppUtils2.metersToMiles(mSum)));
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Failures that arrive after the fragment detaches are dropped,
                            // because requireActivity below would throw.
                            if (!isAdded()) {
                                return;
                            }
                            // Failures are sorted by message text. A message containing the
                            // code_5000 string re-runs authorization, one containing client_error
                            // shows the connect prompt, and anything else toasts and then shows
                            // it. A null message becomes "" here, so it takes the last branch.
                            String msg = e.getMessage() != null ? e.getMessage() : "";
                            if (msg.contains(requireActivity().getString(R.string.code_5000))) {
                                ensureFitAuthorized();
                            } else if (msg.contains(requireActivity().getString(R.string.client_error))) {
                                showConnectPrompt();
                            } else {
                                Toast.makeText(requireActivity(), "Something went wrong. Unable to connect with Google Services.", Toast.LENGTH_SHORT).show();
                                showConnectPrompt();
                            }
                        }
                    });
        } else {
            showConnectPrompt();
        }
    }

    /**
     * Reads today's step total. It stores daily_value, uploads the total with today's date, and
     * redraws the ring and step text. It runs from startFitSync and on the Today tap.
     */
    private void loadStepTotals() {
        FitnessOptions fitOptions =
                FitnessOptions.builder()
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, 0)
                        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, 0)
                        .build();

        if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(requireActivity()), fitOptions)) {
            Fitness.getHistoryClient(requireActivity(), Objects.requireNonNull(GoogleSignIn.getLastSignedInAccount(requireActivity())))
                    .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA).addOnSuccessListener(new OnSuccessListener<DataSet>() {
                        @Override
                        public void onSuccess(DataSet dataSet) {
                            handleStepTotals(dataSet);
                        }

                        public void handleStepTotals(DataSet dataSet) {
                            // Summed as int, so the daily total stays exact; the period reads sum
                            // through a float instead.
                            int mSum = 0;
                            if (dataSet.getDataPoints().size() > 0) {
                                for (DataPoint dp : dataSet.getDataPoints()) {

                                    for (Field field : dp.getDataType().getFields()) {
                                        mSum = mSum + dp.getValue(field).asInt();
                                    }

                                }
                            }
                            // Stored before the upload and the redraw, so updateLeaderboardStats
                            // and updateDailyProgress see the new value.
                            SecurePrefs.getInstance().putInt("daily_value", mSum);

                            int mDailyTarget =
                                    SecurePrefs.getInstance().getInt("daily", 1);

                            uploadSteps(AppUtils2.getTodayDate(), mSum);

                            NumberFormat myFormat = NumberFormat.getInstance(Locale.getDefault());
                            // For example, 4,000 steps against a 10,000 daily target gives 0.4;
                            // without a stored target the default 1 makes any positive count fill
                            // the ring.
                            float mProgress = 0;
                            if (mSum > 0) {
                                mProgress = (float) mSum / mDailyTarget;
                            }
                            if (mProgress > 1) {
                                mProgress = 1;
                            }

                            stepsProgress.setProgress(mProgress);

                            stepsText.setText(myFormat.format(mSum));

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (!isAdded()) {
                                return;
                            }
                            // Unlike the distance listener, a null message is not replaced with
                            // "". requireNonNull throws NullPointerException inside the listener,
                            // and none of the branches below runs.
                            String msg = e.getMessage();
                            Objects.requireNonNull(msg);
                            if (msg.contains(requireActivity().getString(R.string.code_5000))) {
                                ensureFitAuthorized();
                            } else if (e.getMessage().contains(requireActivity().getString(R.string.client_error))) {
                                showConnectPrompt();
                            } else {
                                Toast.makeText(requireActivity(), "Something went wrong. Unable to connect with Google Services.", Toast.LENGTH_SHORT).show();
                                showConnectPrompt();
                            }
                        }
                    });
        } else {
            showConnectPrompt();
        }
    }

    /**
     * Entry point for the fitness reads. With permissions held, it shows the chart and reads
     * today's steps and distance. Without them, it launches the permission request with code 199,
     * whose result reaches onActivityResult, and shows the join state.
     */
    private void startFitSync() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(requireActivity());
        // buildFitOptions is rebuilt on each call; the request below passes freshly built copies
        // of the same set.
        if (GoogleSignIn.hasPermissions(account, buildFitOptions())) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    emptyLayout.setVisibility(View.GONE);
                    chartLayout.setVisibility(View.VISIBLE);
                }
            });

            // Both reads are asynchronous and independent; each listener updates its own views,
            // and nothing orders one before the other.
            loadStepTotals();
            loadDistanceTotals();

        } else {
            refreshLayout.setRefreshing(false);
            // The request is tied to the account from getAccountForExtension for the same options,
            // rather than to the last signed-in account used in the check above.
            GoogleSignIn.requestPermissions(requireActivity(), 199,
                    GoogleSignIn.getAccountForExtension(requireActivity(), buildFitOptions()),
                    buildFitOptions());

            // Posted to the UI thread because callers include consent callbacks, not only view
            // events.
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chartLayout.setVisibility(View.GONE);
                    String firstName =
                            SecurePrefs.getInstance().getString("first_name", "");
                    String joinTextText = requireActivity().getString(R.string.join_text_new);
                    boolean isFamilyUser =
                            SecurePrefs.getInstance().getBoolean("is_family_user", false);
                    if (isFamilyUser) {
                        joinTextText =
                                requireActivity().getString(R.string.join_text_family);
                    }

                    joinText.setText(String.format(Locale.getDefault(), joinTextText, firstName));
                    chartLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    if (!isFamilyUser) {
                        settingText.setText(requireActivity().getString(R.string.setting_text));
                    } else {
                        settingText.setText(requireActivity().getString(R.string.setting_text_family));
                    }
                    settingText.setVisibility(View.VISIBLE);
                    joinButton.setText(R.string.continue_activity_permission_rational);
                }
            });
        }
    }

    /**
     * Reads distance for a period: 1 is this week, 2 is this month, anything else is today. When
     * the join date falls in the current week or month, the range starts on the join day. For
     * example, joining on the current week's Wednesday starts the weekly range at that Wednesday
     * 00:00:00.
     */
    private void loadDistanceForPeriod(int period) {
        String startDateStr, endDateStr;
        startDateStr = AppUtils2.getTodayDate();
        endDateStr = AppUtils2.getTodayDate();
        DataReadRequest mReadRequest;
        // A join date of 0 means none is stored, so the full period is used.
        long joinDate =
                SecurePrefs.getInstance().getLong("wellness_join_date", 0);
        // Only the weekly branch shows a loading dialog here; the monthly one does not.
        if (period == 2) {
            String tempStart = AppUtils2.getMonthStartDate();
            String tempEnd = AppUtils2.getMonthEndDate();
            if (joinDate > 0 && AppUtils2.isSameMonth(joinDate)) {
                tempStart = formatDateRange(joinDate, false);
            }
            startDateStr = tempStart;
            endDateStr = tempEnd;
            mReadRequest = buildDistanceReadRequest(startDateStr, endDateStr);
        } else if (period == 1) {
            LoadingDialog.show(requireActivity());
            String tempStart = AppUtils2.getWeekStartDate();
            String tempEnd = AppUtils2.getWeekEndDate();
            if (joinDate > 0 && AppUtils2.isSameWeek(joinDate)) {
                tempStart = formatDateRange(joinDate, false);
            }
            startDateStr = tempStart;
            endDateStr = tempEnd;
            mReadRequest = buildDistanceReadRequest(startDateStr, endDateStr);
        } else {
            // Today's range passes the same date as start and end; parseDateMillis turns them into
            // 00:00:00 and 23:59:59.
            mReadRequest = buildDistanceReadRequest(startDateStr, endDateStr);
        }
        // The scope check uses the distance-only option set, so distance can load even if the step
        // scopes are missing.
        FitnessOptions fitOptions =
                FitnessOptions.builder()
                        .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, 0)
                        .addDataType(DataType.TYPE_DISTANCE_DELTA, 0)
                        .build();

        if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(requireActivity()), fitOptions)) {
            Fitness.getHistoryClient(requireActivity(), Objects.requireNonNull(GoogleSignIn.getLastSignedInAccount(requireActivity())))
                    .readData(mReadRequest).addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
                        @Override
                        public void onSuccess(DataReadResponse dataReadResponse) {
                            handleDistanceResponse(dataReadResponse);
                        }

                        // The distance sum is stored under the period's key.
                        // updateLeaderboardStats then redraws the cards, which show steps, not
                        // distance.
                        public void handleDistanceResponse(DataReadResponse dataReadResponse) {
                            if (period == 1) {
                                float mSum = sumDistanceFromResponse(dataReadResponse);
                                SecurePrefs.getInstance().putFloat("weekly_distance", mSum);
                            } else if (period == 2) {
                                float mSum = sumDistanceFromResponse(dataReadResponse);
                                SecurePrefs.getInstance().putFloat("monthly_distance", mSum);
                            } else {
                                float mSum = sumDistanceFromResponse(dataReadResponse);
                                SecurePrefs.getInstance().putFloat("daily_distance", mSum);

                            }
                            // The ring and distance text are not redrawn here;
                            // updateWeeklyProgress or updateMonthlyProgress pick up the new value
                            // on the next label tap.
                            updateLeaderboardStats();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (!isAdded()) {
                                return;
                            }
                            String msg = e.getMessage();
                            Objects.requireNonNull(msg);
                            if (msg.contains(requireActivity().getString(R.string.code_5000))) {
                                ensureFitAuthorized();
                            } else if (e.getMessage().contains(requireActivity().getString(R.string.client_error))) {
                                showConnectPrompt();
                            } else {
                                Toast.makeText(requireActivity(), "Something went wrong. Unable to connect with Google Services.", Toast.LENGTH_SHORT).show();
                                showConnectPrompt();
                            }
                        }
                    });
        } else {
            showConnectPrompt();
        }
    }

    /**
     * Step counterpart of loadDistanceForPeriod. It uses the same period codes and join-date rule
     * and stores weekly_value, monthly_value or daily_value.
     */
    private void loadStepsForPeriod(int period) {
        String startDateStr, endDateStr;
        startDateStr = AppUtils2.getTodayDate();
        endDateStr = AppUtils2.getTodayDate();
        DataReadRequest mReadRequest;
        long joinDate =
                SecurePrefs.getInstance().getLong("wellness_join_date", 0);
        if (period == 2) {
            String tempStart = AppUtils2.getMonthStartDate();
            String tempEnd = AppUtils2.getMonthEndDate();
            if (joinDate > 0 && AppUtils2.isSameMonth(joinDate)) {
                tempStart = formatDateRange(joinDate, false);
            }
            startDateStr = tempStart;
            endDateStr = tempEnd;
            mReadRequest = buildDataReadRequest(startDateStr, endDateStr);
        } else if (period == 1) {
            // As with distance, only the weekly read shows a loading dialog.
            LoadingDialog.show(requireActivity());
            String tempStart = AppUtils2.getWeekStartDate();
            String tempEnd = AppUtils2.getWeekEndDate();
            if (joinDate > 0 && AppUtils2.isSameWeek(joinDate)) {
                tempStart = formatDateRange(joinDate, false);
            }
            startDateStr = tempStart;
            endDateStr = tempEnd;
            mReadRequest = buildDataReadRequest(startDateStr, endDateStr);
        } else {
            // Today's read is bucketed by day too, so the sum comes from a single bucket.
            mReadRequest = buildDataReadRequest(startDateStr, endDateStr);
        }
        FitnessOptions fitOptions =
                FitnessOptions.builder()
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, 0)
                        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, 0)
                        .build();

        if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(requireActivity()), fitOptions)) {
            Fitness.getHistoryClient(requireActivity(), Objects.requireNonNull(GoogleSignIn.getLastSignedInAccount(requireActivity())))
                    .readData(mReadRequest).addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
                        @Override
                        public void onSuccess(DataReadResponse dataReadResponse) {
                            handleStepsResponse(dataReadResponse);
                        }

                        // The float sum is truncated by the int cast. Float holds whole numbers
                        // exactly only up to 16,777,216, so a period total above that may be
                        // stored slightly off.
                        public void handleStepsResponse(DataReadResponse dataReadResponse) {
                            if (period == 1) {
                                // sumDistanceFromResponse also totals steps; the step counts
                                // are whole, so the cast loses nothing.
                                int mSum = (int) sumDistanceFromResponse(dataReadResponse);
                                SecurePrefs.getInstance().putInt("weekly_value", mSum);
                            } else if (period == 2) {
                                int mSum = (int) sumDistanceFromResponse(dataReadResponse);
                                SecurePrefs.getInstance().putInt("monthly_value", mSum);
                            } else {
                                int mSum = (int) sumDistanceFromResponse(dataReadResponse);
                                SecurePrefs.getInstance().putInt("daily_value", mSum);
                            }
                            // Only the cards are redrawn; the big ring keeps showing what the last
                            // update*Progress call drew.
                            updateLeaderboardStats();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (!isAdded()) {
                                return;
                            }
                            String msg = e.getMessage();
                            Objects.requireNonNull(msg);
                            if (msg.contains(requireActivity().getString(R.string.code_5000))) {
                                ensureFitAuthorized();
                            } else if (e.getMessage().contains(requireActivity().getString(R.string.client_error))) {
                                showConnectPrompt();
                            } else {
                                Toast.makeText(requireActivity(), "Something went wrong. Unable to connect with Google Services.", Toast.LENGTH_SHORT).show();
                                showConnectPrompt();
                            }
                        }
                    });
        } else {
            showConnectPrompt();
        }
    }

    /**
     * Loads the profile_image URL after AppUtils2.upgradeToHttps into userPic, with the disk and
     * memory caches bypassed so each call fetches the image again. The placeholder shows while
     * loading.
     */
    private void loadProfileImage() {

        String profilePicUrl =
                SecurePrefs.getInstance().getString("profile_image", "");

            if (userPic != null) {
                // An empty URL still goes to Glide; only a null URL or a finishing activity takes
                // the else branch.
                if (profilePicUrl != null && getActivity() != null && !getActivity().isFinishing()) {
                    Glide.with(getActivity())
                            .load(AppUtils2.upgradeToHttps(profilePicUrl))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.ic_user_profile)
                            .into(userPic);
                } else {
                    userPic.setImageDrawable(
                            ContextCompat.getDrawable(getActivity(), R.drawable.ic_user_profile));
                }
            }
    }

    /**
     * Styles the toolbar through applyToolbarStyle and then themes the header background. A
     * non-empty dashboard_color_bg pref must be a string Color.parseColor accepts; otherwise it
     * throws IllegalArgumentException, which is not caught here.
     */
    private void applyThemeColors() {
        applyToolbarStyle(featureName, false, true, true, false, false,
                ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));

        String colorFormat =
                SecurePrefs.getInstance().getString("dashboard_color_bg",
                        "");
        // Runs only after onCreateView has bound wellnessLayout; before that the background is
        // left alone.
        if (wellnessLayout != null) {
            if (!TextUtils.isEmpty(colorFormat)) {
                Drawable wrappedDrawable = DrawableCompat.wrap(
                        AppCompatResources.getDrawable(getActivity(), R.drawable.wellness_blue_bg));
                // The pref colour tints the wrapped wellness_blue_bg drawable; without it,
                // app_toolbar_background is used.
                DrawableCompat.setTint(wrappedDrawable, Color.parseColor(colorFormat));
            } else {
                Drawable wrappedDrawable = DrawableCompat.wrap(
                        AppCompatResources.getDrawable(getActivity(), R.drawable.wellness_blue_bg));
                DrawableCompat.setTint(wrappedDrawable, getActivity().getResources().getColor(R.color.app_toolbar_background, null));
            }
            // The layout background is set from a fresh wellness_blue_bg lookup.
            wellnessLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.wellness_blue_bg, null));
        }

    }

    /**
     * Shown by ensureFitAuthorized when fine location is not granted. The positive button reads ok
     * when the package checked below is installed and show_app_in_playstore when it is not.
     */
    private void showGoogleFitDialog() {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Both button listeners receive this FitnessDialog, which holds the fragment
                // reference.
                getActivity().runOnUiThread(new FitnessDialog() {
                    @Override
                    public void run() {
                        try {
                            String positiveBtnName =
                                    getActivity().getResources().getString(R.string.ok);
                            if (!isPackageInstalled(getActivity(),
                                    "com.google.android.apps.fitness")) {
                                positiveBtnName =
                                        getActivity().getResources().getString(R.string.show_app_in_playstore);
                            }

                            String title = getString(R.string.app_name_in_dialog);

                            String message = getString(R.string.google_fit_req);

                            // The false argument is passed to AlertDialogs.showAlertDialog along
                            // with the two button labels and listeners.
                            AlertDialogs.showAlertDialog(
                                    getActivity(),
                                    title,
                                    message,
                                    positiveBtnName,
                                    getActivity().getResources().getString(R.string.cancel), false,
                                    new OpenFitnessAppListener(this),
                                    new NoOpClickListener(this));
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Any exception from scheduling the dialog is recorded to Crashlytics and also
            // printed.
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

    }

    /**
     * Asks the user to share activity data; OK re-checks the wellness consent.
     **/
    private void showPermissionDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            String title = getString(R.string.app_name_in_dialog);
            String msg = getString(R.string.shareDataStrive);

            // create the dialog
            AlertDialogs.showAlertDialog(getActivity(), title, msg,
                    getActivity().getResources().getString(R.string.ok),
                    getActivity().getResources().getString(R.string.cancel),
                    false,
                    new DialogInterface.OnClickListener() {
                        // OK forces a consent check; its answer (63) runs the full gating in
                        // onSuccess.
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestFitPermissions();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog, so the empty layout and join texts stay.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }

    }

    /**
     * Posts a dialog with the app_location_title and app_location_text strings. Its OK and cancel
     * listeners receive the LocationDialog runnable and, through it, this fragment.
     */
    final void showLocationDialog() {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new LocationDialog() {
                    @Override
                    public void run() {
                        try {
                            String settingTitle = getString(R.string.app_location_title);

                            String desc = getString(R.string.app_location_text);

                            AlertDialogs.showAlertDialog(
                                    getActivity(),
                                    settingTitle,
                                    desc,
                                    getActivity().getResources().getString(R.string.ok),
                                    getActivity().getResources().getString(R.string.cancel), false,
                                    new PermissionRequestListener(this),
                                    new CancelLocationListener(this));
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    final void openPlayStore(String url) {
        // Takes the text after the first '='. A URL with no '=' gives a one-element array, and [1]
        // throws ArrayIndexOutOfBoundsException.
        String packageName = url.split("=", 2)[1];

        // Anything after the next '&' is cut off, so "...?id=a.b.c&hl=x" yields "a.b.c".
        if (!TextUtils.isEmpty(packageName) && packageName.contains("&")) {
            packageName = packageName.split("&", 2)[0];
            if (TextUtils.isEmpty(packageName)) {
                // An empty id before the '&' becomes null, and TextUtils.isEmpty(null) is true, so
                // nothing opens.
                packageName = null;
            }
        }

        if (!TextUtils.isEmpty(packageName)) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets the market details view start as its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Appends a start-of-day or end-of-day time to a yyyy-MM-dd string and parses it in the
     * default time zone. Empty input returns 0; a ParseException is recorded to Crashlytics and
     * also returns 0.
     */
    public long parseDateMillis(String dateStr, boolean isStartDate) {
        long timeStr = 0;
        if (!TextUtils.isEmpty(dateStr)) {
            String dateTime = isStartDate ? (dateStr + " 00:00:00")
                    : (dateStr + " 23:59:59");
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                format.setTimeZone(TimeZone.getDefault());
                // DateFormat.parse(String) stops at the end of the pattern and ignores trailing
                // text. So a formatDateRange value, which already ends in a time, is parsed with
                // its own time and the appended one is skipped.
                Date mDate = format.parse(dateTime);
                if (mDate != null) {
                    timeStr = mDate.getTime();
                }
            } catch (ParseException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return timeStr;
    }


    /**
     * Daily leaderboard for today; its result arrives in onSuccess as 59.
     */
    public void loadDailyLeaderboard() {
        // Each leaderboard call shows its own dialog; onSuccess(APIBaseClass, int) dismisses one
        // per answer.
        LoadingDialog.show(requireActivity());
        // Today only, with no join-date adjustment, unlike the weekly and monthly ranges.
        String startDate = AppUtils2.getTodayDate();
        String endDate = AppUtils2.getTodayDate();
        LeaderboardDataApi mApiDaily =
                new LeaderboardDataApi(requireActivity(),
                        startDate, endDate, "daily");
        mApiDaily.fetchLeaderboard(59, this);
    }


    /**
     * Requests this month's leaderboard, starting on the join day if the user joined this month.
     * The answer arrives in onSuccess as 61, which also starts the monthly step and distance
     * reads.
     */
    public void loadMonthlyLeaderboard() {
        LoadingDialog.show(requireActivity());
        String startDate = AppUtils2.getMonthStartDate();
        String endDate = AppUtils2.getMonthEndDate();
        long joinDate =
                SecurePrefs.getInstance().getLong("wellness_join_date", 0);

        // Same join-date rule as loadStepsForPeriod(2), so the leaderboard and the step total
        // cover the same days.
        if (joinDate > 0 && AppUtils2.isSameMonth(joinDate)) {
            startDate = formatDateRange(joinDate, false);
        }

        LeaderboardDataApi mApiMonthly =
                new LeaderboardDataApi(requireActivity(),
                        startDate, endDate, "monthly");
        mApiMonthly.fetchLeaderboard(61, this);
    }

    /**
     * Requests this week's leaderboard with the same join-date rule. The answer arrives in
     * onSuccess as 60, which starts the weekly step and distance reads.
     */
    public void loadWeeklyLeaderboard() {
        LoadingDialog.show(requireActivity());
        String startDate = AppUtils2.getWeekStartDate();
        String endDate = AppUtils2.getWeekEndDate();
        long joinDate =
                SecurePrefs.getInstance().getLong("wellness_join_date", 0);

        if (joinDate > 0 && AppUtils2.isSameWeek(joinDate)) {
            startDate = formatDateRange(joinDate, false);
        }

        LeaderboardDataApi mApiWeekly =
                new LeaderboardDataApi(requireActivity(),
                        startDate, endDate, "weekly");
        mApiWeekly.fetchLeaderboard(60, this);
    }

    /**
     * Swipe-to-refresh. Missing consent or missing fitness permissions only stop the spinner.
     * Permissions without location fall to refreshConnectionState. With all three present, it
     * syncs today's totals and resets to the Today view.
     */
    @Override
    public void onRefresh() {
        consentGiven =
                SecurePrefs.getInstance()
                        .getBoolean("wellnessConsent", true);

        if (consentGiven) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(requireActivity());

            // requireNonNull throws NullPointerException if buildFitOptions returned null.
            if (GoogleSignIn.hasPermissions(account, Objects.requireNonNull(buildFitOptions()))) {
                if (hasLocationPermission()) {
                    startFitSync();
                    updateTodayView();
                } else {
                    refreshConnectionState();
                }
            } else {
                // The spinner stops here without any prompt, unlike the location branch.
                refreshLayout.setRefreshing(false);
            }
        } else {
        refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Handles leaderboard answers by request code: 59 daily, 60 weekly, 61 monthly. A status of 0
     * or 200 counts as success. Each success stores the period target from getChallenge, the list
     * size and the user's rank. Weekly and monthly then start their fitness reads. The cards are
     * redrawn at the end for every code, including ones with no case.
     */
    @Override
    public void onSuccess(APIBaseClass apiBaseClass, int requestCode) {
        // Dismissed before the switch, so any answer, even an unhandled code or a failed status,
        // closes the dialog.
        LoadingDialog.dismissForActivity(getActivity());
        switch (requestCode) {
            case 59: {
                // The cast relies on codes 59 to 61 being sent only by LeaderboardDataApi.
                final LeaderboardDataApi dailyApi = (LeaderboardDataApi) apiBaseClass;
                if (dailyApi.getLeaderboard() != null) {
                    if (dailyApi.getLeaderboard() != null
                            && (dailyApi.getLeaderboard().getStatus() == 0
                            || dailyApi.getLeaderboard().getStatus() == 200)) {

                        // The challenge value becomes the daily target used by both the ring and
                        // the daily card.
                        SecurePrefs.getInstance().putInt("daily",
                                dailyApi.getLeaderboard().getChallenge());
                        ArrayList<EmployeeActivityDetails> mData =
                                dailyApi.getLeaderboard().getData();

                        // A null or empty list stores a count of 0 and a position of 1.
                        int totalCount = 0;
                        int userPos = 1;

                        if (mData != null) {
                            if (mData.size() > 0) {
                                totalCount = mData.size();
                                userPos = findUserRank(mData);
                            }
                        }
                        SecurePrefs.getInstance().putInt("LEADERBOARD_COUNT_DAILY",
                                totalCount);
                        SecurePrefs.getInstance().putInt("LEADERBOARD_POS_DAILY",
                                userPos);

                    }

                }
            }
            break;
            case 60: {
                final LeaderboardDataApi weeklyApi = (LeaderboardDataApi) apiBaseClass;
                if (weeklyApi.getLeaderboard() != null) {
                    if (weeklyApi.getLeaderboard() != null
                            && (weeklyApi.getLeaderboard().getStatus() == 0
                            || weeklyApi.getLeaderboard().getStatus() == 200)) {

                        SecurePrefs.getInstance().putInt("weekly",
                                weeklyApi.getLeaderboard().getChallenge());
                        ArrayList<EmployeeActivityDetails> mData =
                                weeklyApi.getLeaderboard().getData();

                        int totalCount = 0;
                        int userPos = 1;

                        if (mData != null) {
                            if (mData.size() > 0) {
                                totalCount = mData.size();
                                userPos = findUserRank(mData);
                            }
                        }
                        SecurePrefs.getInstance().putInt("LEADERBOARD_COUNT_WEEKLY",
                                totalCount);
                        SecurePrefs.getInstance().putInt("LEADERBOARD_POS_WEEKLY",
                                userPos);

                        // Only the weekly and monthly answers start period reads; today's totals
                        // come from loadStepTotals and loadDistanceTotals instead.
                        loadStepsForPeriod(1);
                        loadDistanceForPeriod(1);

                    }
                }
            }
            break;
            case 61: {
                final LeaderboardDataApi monthlyApi = (LeaderboardDataApi) apiBaseClass;
                if (monthlyApi.getLeaderboard() != null) {
                    if (monthlyApi.getLeaderboard() != null
                            && (monthlyApi.getLeaderboard().getStatus() == 0
                            || monthlyApi.getLeaderboard().getStatus() == 200)) {

                        SecurePrefs.getInstance().putInt("monthly",
                                monthlyApi.getLeaderboard().getChallenge());
                        ArrayList<EmployeeActivityDetails> mData =
                                monthlyApi.getLeaderboard().getData();

                        int totalCount = 0;
                        int userPos = 1;

                        if (mData != null) {
                            if (mData.size() > 0) {
                                totalCount = mData.size();
                                userPos = findUserRank(mData);
                            }
                        }
                        SecurePrefs.getInstance().putInt("LEADERBOARD_COUNT_MONTHLY",
                                totalCount);
                        SecurePrefs.getInstance().putInt("LEADERBOARD_POS_MONTHLY",
                                userPos);

                        // The monthly reads have no loading dialog of their own, so none stays
                        // open for them.
                        loadStepsForPeriod(2);
                        loadDistanceForPeriod(2);

                    }
                }
            }
            break;
        }

        // Redraws with whatever the prefs hold now; the period reads started above redraw again
        // when they finish.
        updateLeaderboardStats();

    }

    /**
     * Adds every field of every point, either across all buckets or, when the response has none,
     * across its top-level data sets; with neither it returns 0. It does not care about the data
     * type, so step reads use it as well. For example, buckets of 4,000, 6,500 and 0 steps give
     * 10,500.0.
     */
    public float sumDistanceFromResponse(DataReadResponse dataReadResponse) {
        float mSum = 0;
        // Bucketed requests, which buildDataReadRequest always produces, take this branch.
        if (dataReadResponse.getBuckets().size() > 0) {
            for (Bucket bucket : dataReadResponse.getBuckets()) {
                for (DataSet dSet : bucket.getDataSets()) {
                    mSum += sumStepsFromDataSet(dSet);
                }
            }
        } else if (dataReadResponse.getDataSets().size() > 0) {
            for (DataSet dSet : dataReadResponse.getDataSets()) {
                mSum += sumStepsFromDataSet(dSet);
            }
        }
        return mSum;
    }

    /**
     * Builds a request for estimated steps between two dates, bucketed by day.
     */
    public DataReadRequest buildDataReadRequest(String startDateStr,
                                                String endDateStr) {
        return buildDataReadRequest(DataType.TYPE_STEP_COUNT_DELTA, "estimated_steps", startDateStr, endDateStr);
    }

    /** Builds a request for one data type's deltas between two dates, bucketed by day. */
    private DataReadRequest buildDataReadRequest(DataType dataType, String streamName, String startDateStr,
                                                 String endDateStr) {
        // The end date is parsed as 23:59:59, so the last day of the range is included in full.
        long startTime = parseDateMillis(startDateStr, true);

        long endTime = parseDateMillis(endDateStr, false);

        // Aggregates from a derived source under the com.google.android.gms package with the given
        // stream name.
        DataSource ds = new DataSource.Builder()
                .setAppPackageName("com.google.android.gms")
                .setDataType(dataType)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName(streamName)
                .build();

        // One-day buckets mean a week range returns up to seven buckets, which
        // sumDistanceFromResponse adds together.
        return new DataReadRequest.Builder()
                .aggregate(ds)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * The same request for the distance deltas, which loadDistanceForPeriod reads.
     */
    private DataReadRequest buildDistanceReadRequest(String startDateStr, String endDateStr) {
        return buildDataReadRequest(DataType.TYPE_DISTANCE_DELTA, "merge_distance_delta", startDateStr, endDateStr);
    }

    /**
     * A resultCode of -1 is Activity.RESULT_OK. OK for 199 (the fitness permission request) clears
     * pendingFitRequest, shows the chart and runs refreshLeaderboardView. OK for
     * REQ_FIT_PERMISSION re-runs ensureFitAuthorized. Any non-OK result, whatever its request
     * code, shows the join state and a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The spinner stops before any branch, so a cancelled request never leaves it running.
        refreshLayout.setRefreshing(false);
        if (resultCode == -1) {
            if (requestCode == 199) {
                pendingFitRequest = false;
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyLayout.setVisibility(View.GONE);
                        chartLayout.setVisibility(View.VISIBLE);
                    }
                });

                refreshLeaderboardView();
            } else if (requestCode == REQ_FIT_PERMISSION) {
                // ensureFitAuthorized checks location and consent again before asking for fitness
                // access.
                ensureFitAuthorized();
            }
        } else {

            // A non-OK result for any code lands here, so a result meant for another screen flow
            // also resets to the join state.
            chartLayout.setVisibility(View.GONE);
            String firstName =
                    SecurePrefs.getInstance().getString("first_name", "");
            String joinTextText = requireActivity().getString(R.string.join_text_new);
            boolean isFamilyUser =
                    SecurePrefs.getInstance().getBoolean("is_family_user", false);
            if (isFamilyUser) {
                joinTextText =
                        requireActivity().getString(R.string.join_text_family);
            }

            joinText.setText(String.format(Locale.getDefault(), joinTextText, firstName));
            chartLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            if (!isFamilyUser) {
                settingText.setText(requireActivity().getString(R.string.setting_text));
            } else {
                settingText.setText(requireActivity().getString(R.string.setting_text_family));
            }
            settingText.setVisibility(View.VISIBLE);
            Toast.makeText(requireActivity(), "Unable to validate connection request", Toast.LENGTH_SHORT).show();
        }


        // The base class gets the result after this fragment has updated its views.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Switches the period. Week and month request their leaderboard, whose onSuccess then reads
     * that period's steps and distance, and draw the cached values at once. The history row opens
     * WellnessFragment2. Any other view id, the Today label included, re-reads today's totals.
     */
    @Override
    public void onClick(View view) {
        // 0 means today, 1 week, 2 month; it picks the slider position at the end.
        int selectedCB = 0;
        if (view.getId() == R.id.label_week) {
            loadWeeklyLeaderboard();
            // This shows prefs as they stand. Fresh weekly numbers arrive later through onSuccess
            // case 60 and loadStepsForPeriod(1), which redraw the cards but not this ring.
            updateWeeklyProgress();
            selectedCB = 1;
            todayLabel.setTextColor(
                    getResources().getColor(R.color.text_grey, null));

            weekLabel.setTextColor(
                    getResources().getColor(R.color.black, null));
            monthLabel.setTextColor(
                    getResources().getColor(R.color.text_grey, null));

            AnalyticsEvents.logUserActionWithScreen(requireActivity(),
                    "ButtonClick", "THIS_WEEK", "InScreenUIOptions", "wellness");


        } else if (view.getId() == R.id.label_month) {
            loadMonthlyLeaderboard();
            updateMonthlyProgress();
            selectedCB = 2;

            todayLabel.setTextColor(
                    getResources().getColor(R.color.text_grey, null));

            weekLabel.setTextColor(
                    getResources().getColor(R.color.text_grey, null));
            monthLabel.setTextColor(
                    getResources().getColor(R.color.black, null));

            AnalyticsEvents.logUserActionWithScreen(requireActivity(),
                    "ButtonClick", "THIS_MONTH", "InScreenUIOptions", "wellness");
        } else if (view.getId() == R.id.history_layout) {
            AnalyticsEvents.logUserActionWithScreen(requireActivity(),
                    "ButtonClick", "HISTORY", "InScreenUIOptions", "wellness");

            if (getActivity() != null && !getActivity().isFinishing()) {
                // Added with the optional back stack flag true, under the wellness_history tag.
                WellnessFragment2 historyFragment = WellnessFragment2.newInstance();
                ((BaseActivity) getActivity())
                        .showFragmentOptionalBackStack("wellness_history", "wellness_history", "InScreenUIOptions",
                                historyFragment, true);
            }
        } else {
            // Today re-reads totals from the fitness history, while week and month rely on the
            // leaderboard answer to start their reads.
            loadStepTotals();
            loadDistanceTotals();
            // The redraw uses cached prefs and can run before the two reads above complete; their
            // listeners then redraw the ring and distance text again.
            updateDailyProgress();


            todayLabel.setTextColor(
                    getResources().getColor(R.color.black, null));

            weekLabel.setTextColor(
                    getResources().getColor(R.color.text_grey, null));
            monthLabel.setTextColor(
                    getResources().getColor(R.color.text_grey, null));


            AnalyticsEvents.logUserActionWithScreen(requireActivity(),
                    "ButtonClick", "TODAY", "InScreenUIOptions", "wellness");
        }

        if (sliderSeekBar != null) {
            // Maps the selection to slider positions 1, 4 and 7; the history row also lands on 1.
            sliderSeekBar.setProgress(selectedCB == 1 ? 4 : (selectedCB == 2 ? 7 : 1), true);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Read from the feature_name pref only when empty, with wellness as the default.
        if (TextUtils.isEmpty(featureName)) {
            featureName =
                    SecurePrefs.getInstance()
                            .getString("feature_name", "wellness");
        }
    }

    /**
     * Inflates the layout, binds views, wires listeners and fills zeroed placeholders; data
     * loading starts later in onResume. The family flag read here is captured by the card and
     * leaderboard listeners, so a later change to it takes effect only when the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_leaderboard_new, container, false);

        String firstName =
                SecurePrefs.getInstance().getString("first_name", "");
        String joinTextText = requireActivity().getString(R.string.join_text_new);
        boolean isFamilyUser =
                SecurePrefs.getInstance().getBoolean("is_family_user", false);
        if (isFamilyUser) {
            joinTextText =
                    requireActivity().getString(R.string.join_text_family);
        }

        wellnessLayout = v.findViewById(R.id.wellness_layout);
        chartLayout = v.findViewById(R.id.chart_view_layout);
        emptyLayout = v.findViewById(R.id.empty_parent);
        joinText = v.findViewById(R.id.join_text);
        // Formatted with the first name read above; family users get join_text_family.
        joinText.setText(String.format(Locale.getDefault(), joinTextText, firstName));
        settingText = v.findViewById(R.id.setting_text);

        if (!isFamilyUser) {
            settingText.setText(requireActivity().getString(R.string.setting_text));
        } else {
            settingText.setText(requireActivity().getString(R.string.setting_text_family));
        }
        TextView settingBtn = v.findViewById(R.id.setting_btn);
        // Opens GeofencingSettingsFragment with a back stack entry tagged setting_geofencing.
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logUserActionWithScreen(requireActivity(),
                        "ButtonClick", "SETTINGS", "InScreenUIOptions", "wellness");
                Fragment fragment = new GeofencingSettingsFragment();
                ((BaseActivity)
                        requireActivity()).showFragmentWithBackStack("setting_geofencing",
                        "Settings", "InScreenUIOptions", fragment);
            }
        });


        TextView leaderboardBtn =
                v.findViewById(R.id.leaderboard_btn);
        leaderboardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logUserActionWithScreen(requireActivity(),
                        "ButtonClick", "LEADERBOARD", "InScreenUIOptions", "wellness");

                if (getActivity() != null &&
                        !getActivity().isFinishing()) {
                    // For family users the tap is logged but opens nothing.
                    if (!isFamilyUser) {
                        Fragment fragment = LeaderboardFragment.getInstance();
                        Bundle args = new Bundle();
                        // page_indicator_pos selects the leaderboard page: 0 here and for the
                        // daily card, 1 for weekly, 2 for monthly.
                        args.putInt("page_indicator_pos", 0);
                        fragment.setArguments(args);
                        ((BaseActivity)
                                getActivity()).showFragmentOptionalBackStack("wellness_leaderboard",
                                "wellness_leaderboard", "InScreenUIOptions", fragment, true);
                    }
                }
            }
        });


        joinButton = v.findViewById(R.id.join_btn);
        joinButton.setText(R.string.continue_activity_permission_rational);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AnalyticsEvents.logUserActionWithScreen(requireActivity(),
                            "ButtonClick", "Continue", "InScreenUIOptions", "wellness");
                    if (getActivity() != null &&
                            !getActivity().isFinishing()) {
                        AnalyticsEvents.logUserAction(
                                getActivity(), "ButtonClick",
                                getActivity().getString(R.string.continue_activity_permission_rational),
                                "wellness");
                    }
                    // The join button re-runs the full gating; exceptions are printed and
                    // swallowed.
                    refreshConnectionState();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


        headerLayout = v.findViewById(R.id.header_layout);

        // User Pic
        userPic = v.findViewById(R.id.user_pic);
        dateTimeText = v.findViewById(R.id.date_time_tv);

        historyLayout = v.findViewById(R.id.history_layout);
        historyLayout.setOnClickListener(this);

        sliderSeekBar = v.findViewById(R.id.slider_selector);
        if (sliderSeekBar != null) {
            // Disabled so user input cannot move it; only onClick and updateTodayView set its
            // position.
            sliderSeekBar.setEnabled(false);
        }

        todayLabel = v.findViewById(R.id.label_today);

        // The Today label, like the week and month labels and the history row, is handled in this
        // fragment's onClick.
        todayLabel.setOnClickListener(this);

        weekLabel = v.findViewById(R.id.label_week);
        weekLabel.setOnClickListener(this);
        monthLabel = v.findViewById(R.id.label_month);
        monthLabel.setOnClickListener(this);

        stepsProgress = v.findViewById(R.id.steps_progress);
        stepsText = v.findViewById(R.id.text_view_step);

        // Initial values stay until the first fitness read or update*Progress call.
        stepsProgress.setProgress(0);
        stepsText.setText("0");

        distanceProgress = v.findViewById(R.id.distance_progress);
        distanceText = v.findViewById(R.id.text_view_distance);

        // The distance ring starts at 1 and is not changed later except by another set to 1.
        distanceProgress.setProgress(1);
        distanceText.setText("0");

        refreshLayout =
                v.findViewById(R.id.swipe_leaderboard_container);
        refreshLayout.setRefreshing(false);
        // Refresh gestures go to onRefresh.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(
                R.color.colorAccent,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // Posted to the view's message queue so the spinner is cleared once more after this setup
        // code finishes.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
            }
        });


        // Family
        familyCardsLayout = v.findViewById(R.id.challenge_cards_family);
        familyLabel = v.findViewById(R.id.label_challenge_family);


        // Daily/Weekly/Monthly
        challengeCardsLayout = v.findViewById(R.id.challenge_cards);

        dailyCard = v.findViewById(R.id.card_daily);
        dailyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logUserActionWithScreen(requireActivity(),
                        "ButtonClick", "listItemClick_daily",
                        "InScreenUIOptions", "wellness");

                if (getActivity() != null &&
                        !getActivity().isFinishing()) {
                    // Same family rule as the leaderboard button: only non-family users open the
                    // leaderboard.
                    if (!isFamilyUser) {
                        Fragment fragment = LeaderboardFragment.getInstance();
                        Bundle args = new Bundle();
                        args.putInt("page_indicator_pos", 0);
                        fragment.setArguments(args);
                        ((BaseActivity)
                                getActivity()).showFragmentOptionalBackStack("wellness_leaderboard",
                                "wellness_leaderboard", "InScreenUIOptions",
                                fragment, true);
                    }
                }
            }
        });
        weeklyCard = v.findViewById(R.id.card_weekly);
        weeklyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logUserActionWithScreen(requireActivity(),
                        "ButtonClick", "listItemClick_weekly",
                        "InScreenUIOptions", "wellness");
                if (getActivity() != null &&
                        !getActivity().isFinishing()) {
                    if (!isFamilyUser) {
                        Fragment fragment = LeaderboardFragment.getInstance();
                        Bundle args = new Bundle();
                        args.putInt("page_indicator_pos", 1);
                        fragment.setArguments(args);
                        ((BaseActivity)
                                getActivity()).showFragmentOptionalBackStack("wellness_leaderboard",
                                "wellness_leaderboard", "InScreenUIOptions",
                                fragment, true);
                    }
                }
            }
        });
        monthlyCard = v.findViewById(R.id.card_monthly);
        monthlyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logUserActionWithScreen(requireActivity(),
                        "ButtonClick", "listItemClick_monthly",
                        "InScreenUIOptions", "wellness");
                if (getActivity() != null &&
                        !getActivity().isFinishing()) {
                    if (!isFamilyUser) {
                        Fragment fragment = LeaderboardFragment.getInstance();
                        Bundle args = new Bundle();
                        args.putInt("page_indicator_pos", 2);
                        fragment.setArguments(args);
                        ((BaseActivity)
                                getActivity()).showFragmentOptionalBackStack("wellness_leaderboard",
                                "wellness_leaderboard", "InScreenUIOptions",
                                fragment, true);
                    }
                }
            }
        });


        dailyProgressBar = v.findViewById(R.id.progress_steps_daily);
        dailyStepsText = v.findViewById(R.id.challenge_steps_daily);
        dailyPosText = v.findViewById(R.id.challenge_pos_daily);

        // Placeholders get the literal strings 0, 0 and 0% and the ints 0 and 0 until
        // updateLeaderboardStats fills real values.
        dailyProgressBar.setProgress(0);
        dailyStepsText.setText(String.format(Locale.getDefault(), getString(R.string.placeholder_steps),
                "0", "0", "0%"));
        dailyPosText.setText(
                String.format(Locale.getDefault(),
                        getString(R.string.placeholder_pos),
                        0,
                        0));


        weeklyProgressBar = v.findViewById(R.id.progress_steps_weekly);
        weeklyStepsText = v.findViewById(R.id.challenge_steps_weekly);
        weeklyPosText = v.findViewById(R.id.challenge_pos_weekly);

        weeklyProgressBar.setProgress(0);
        weeklyStepsText.setText(String.format(Locale.getDefault(), getString(R.string.placeholder_steps),
                "0", "0", "0%"));
        weeklyPosText.setText(String.format(Locale.getDefault(), getString(R.string.placeholder_pos),
                0,
                0));
        monthlyProgressBar = v.findViewById(R.id.progress_steps_monthly);
        monthlyStepsText = v.findViewById(R.id.challenge_steps_monthly);
        monthlyPosText = v.findViewById(R.id.challenge_pos_monthly);

        monthlyProgressBar.setProgress(0);
        monthlyStepsText.setText(String.format(Locale.getDefault(), getString(R.string.placeholder_steps),
                "0", "0", "0%"));
        monthlyPosText.setText(String.format(Locale.getDefault(), getString(R.string.placeholder_pos),
                0,
                0));

        // Applies the family or non-family card layout from the flag read at the top of this
        // method.
        if (isFamilyUser) {

            String text =
                    requireActivity().getString(R.string.challenge_text_family);

            familyCardsLayout.setVisibility(View.VISIBLE);
            familyLabel.setText(String.format(Locale.getDefault(),text, firstName));
            familyLabel.setVisibility(View.VISIBLE);
            challengeCardsLayout.setVisibility(View.GONE);
        } else {
            familyCardsLayout.setVisibility(View.GONE);
            familyLabel.setVisibility(View.GONE);
            challengeCardsLayout.setVisibility(View.VISIBLE);
            dailyCard.setVisibility(View.VISIBLE);
            weeklyCard.setVisibility(View.VISIBLE);
            monthlyCard.setVisibility(View.VISIBLE);
        }

        refreshLayout =
                v.findViewById(R.id.swipe_leaderboard_container);
        refreshLayout.setRefreshing(false);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(
                R.color.colorAccent,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
            }
        });


        // Family
        familyCardsLayout = v.findViewById(R.id.challenge_cards_family);
        familyLabel = v.findViewById(R.id.label_challenge_family);


        // Daily/Weekly/Monthly
        challengeCardsLayout = v.findViewById(R.id.challenge_cards);

        dailyCard = v.findViewById(R.id.card_daily);
        weeklyCard = v.findViewById(R.id.card_weekly);
        monthlyCard = v.findViewById(R.id.card_monthly);

        dailyStepsText = v.findViewById(R.id.challenge_steps_daily);
        dailyProgressBar = v.findViewById(R.id.progress_steps_daily);
        dailyPosText = v.findViewById(R.id.challenge_pos_daily);

        weeklyStepsText = v.findViewById(R.id.challenge_steps_weekly);
        weeklyProgressBar = v.findViewById(R.id.progress_steps_weekly);
        weeklyPosText = v.findViewById(R.id.challenge_pos_weekly);

        monthlyStepsText = v.findViewById(R.id.challenge_steps_monthly);
        monthlyProgressBar = v.findViewById(R.id.progress_steps_monthly);
        monthlyPosText = v.findViewById(R.id.challenge_pos_monthly);

        if (isFamilyUser) {
            String text =
                    requireActivity().getString(R.string.challenge_text_family);

            familyCardsLayout.setVisibility(View.VISIBLE);
            familyLabel.setText(String.format(Locale.getDefault(),text, firstName));
            familyLabel.setVisibility(View.VISIBLE);
            challengeCardsLayout.setVisibility(View.GONE);
        } else {
            familyCardsLayout.setVisibility(View.GONE);
            familyLabel.setVisibility(View.GONE);
            challengeCardsLayout.setVisibility(View.VISIBLE);
            dailyCard.setVisibility(View.VISIBLE);
            weeklyCard.setVisibility(View.VISIBLE);
            monthlyCard.setVisibility(View.VISIBLE);
        }

        refreshLayout =
                v.findViewById(R.id.swipe_leaderboard_container);
        refreshLayout.setRefreshing(false);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(
                R.color.colorAccent,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
            }
        });


        // Returns the inflated root; onResume then applies the theme, sends the consent check and
        // runs the first loads.
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only REQ_FIT_PERMISSION results are handled. An empty grantResults, which a cancelled
     * request produces, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != REQ_FIT_PERMISSION) {
            return;
        }

        // A grant clears pendingFitRequest and re-runs ensureFitAuthorized, which continues to the
        // fitness permission step.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
            pendingFitRequest = false;
            ensureFitAuthorized();
        } else {
            // A denial only flips the flag; the next consent answer (63) then shows the connect
            // prompt instead of syncing.
            permissionGranted = false;
        }
    }

    /**
     * Runs on every return to the screen: applies colours, sends a forced consent check, then
     * renders using the consent pref as stored. That pref defaults to false here, so a first run
     * shows the empty layout until the consent answer arrives and onSuccess re-runs the gating.
     */
    @Override
    public void onResume() {
        super.onResume();

        applyThemeColors();

        consentGiven =
                SecurePrefs.getInstance()
                        .getBoolean("wellnessConsent", false);
        // The stored consent is passed as isBootCheck; forceConsentCheck is true, so the answer
        // arrives as 63.
        requestFitAccess(true, consentGiven);

        loadProfileImage();
        updateTodayView();

        historyLayout.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);

        // The same three-way check as refreshLeaderboardView. updateTodayView above has already
        // sent the leaderboard requests once.
        if (hasLocationPermission() && consentGiven &&
                GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(requireActivity()), buildFitOptions())) {
            startFitSync();
            emptyLayout.setVisibility(View.GONE);
            chartLayout.setVisibility(View.VISIBLE);

            loadDailyLeaderboard();
            loadWeeklyLeaderboard();
            loadMonthlyLeaderboard();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            chartLayout.setVisibility(View.GONE);
        }

        // The family card text is set on each resume, so a renamed user sees the new first name.
        String firstName =
                SecurePrefs.getInstance().getString("first_name", "");

        boolean isFamilyUser =
                SecurePrefs.getInstance().getBoolean("is_family_user", false);
        if (isFamilyUser) {

            String text =
                    requireActivity().getString(R.string.challenge_text_family);

            familyCardsLayout.setVisibility(View.VISIBLE);
            familyLabel.setText(String.format(Locale.getDefault(),text, firstName));
            familyLabel.setVisibility(View.VISIBLE);
            challengeCardsLayout.setVisibility(View.GONE);
        } else {
            familyCardsLayout.setVisibility(View.GONE);
            familyLabel.setVisibility(View.GONE);
            challengeCardsLayout.setVisibility(View.VISIBLE);
            dailyCard.setVisibility(View.VISIBLE);
            weeklyCard.setVisibility(View.VISIBLE);
            monthlyCard.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops a spinner that onRefresh may have left running.
        refreshLayout.setRefreshing(false);
    }


    /**
     * Handles consent answers. Codes 63 and 65 store the server's consent and join date and then
     * run the full gating. Code 64 only updates the stored consent and join date.
     */
    @Override
    public void onSuccess(Response response, int requestCode) {
        switch (requestCode) {
            case 63:
            case 65: {
                // With no checker or no result, nothing happens and the current layout stays.
                if (consentRequest != null && consentRequest.getResult() != null) {
                    // Both 200 and 0 count as success, matching the leaderboard status check in
                    // onSuccess.
                    if (consentRequest.getResult().getStatusCode() == 200 ||
                            consentRequest.getResult().getStatusCode() == 0) {
                        // The consent is stored first, because the checks below read it back from
                        // prefs rather than from the result.
                        SecurePrefs.getInstance().putBoolean("wellnessConsent",
                                consentRequest.getResult().isWellnessConsent());
                        SecurePrefs.getInstance().putBoolean("wellnessConsent",
                                consentRequest.getResult().isWellnessConsent());

                        // Join date rules: a parsable start date is stored as is. A start date
                        // that parses to 0 leaves an existing join date alone, or sets now if
                        // there is none. A missing start date overwrites the join date with now on
                        // every answer.
                        if (!TextUtils.isEmpty(consentRequest.getResult().getStartDate())) {
                            long optInTime = AppUtils2.parseDateToMillis(consentRequest.getResult().getStartDate());
                            if (optInTime != 0) {
                                SecurePrefs.getInstance().putLong("wellness_join_date", optInTime);
                            } else {
                                long jDate = SecurePrefs.getInstance().getLong("wellness_join_date", 0);
                                if (jDate == 0) {
                                    SecurePrefs.getInstance().putLong("wellness_join_date", System.currentTimeMillis());
                                }
                            }
                        } else {
                            SecurePrefs.getInstance().putLong("wellness_join_date", System.currentTimeMillis());
                        }

                        // Gating stops here when consent is false or runtime permission was
                        // denied; break skips the fitness steps.
                        if (!SecurePrefs.getInstance().getBoolean("wellnessConsent", false)
                                || !permissionGranted) {
                            showConnectPrompt();
                            break;
                        }

                        // With consent but no fitness permissions, authorization is requested and
                        // the empty layout stays until onActivityResult reports OK.
                        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(requireActivity()), buildFitOptions())) {
                            ensureFitAuthorized();
                            emptyLayout.setVisibility(View.VISIBLE);
                            chartLayout.setVisibility(View.GONE);
                        } else {
                            startFitSync();
                            emptyLayout.setVisibility(View.GONE);
                            chartLayout.setVisibility(View.VISIBLE);

                            loadDailyLeaderboard();
                            loadWeeklyLeaderboard();
                            loadMonthlyLeaderboard();
                        }
                    } else {
                        // Any other status shows the connect prompt and stores consent as false.
                        showConnectPrompt();
                        SecurePrefs.getInstance().putBoolean("wellnessConsent", false);
                        SecurePrefs.getInstance().putBoolean("wellnessConsent", false);
                    }
                }
            }
            break;
            // Non-forced check. The stored consent (default true) is kept unless response.code()
            // is 200 or 0, in which case the server's value is taken. The value is written back
            // whenever a result exists, and no views change.
            case 64: {
                boolean isWellnessConsented = SecurePrefs.getInstance().getBoolean("wellnessConsent", true);

                if (consentRequest != null && consentRequest.getResult() != null) {
                    // The success test here uses the HTTP response code, while the 63 branch uses
                    // the result's own status code.
                    if (response.code() == 200 || response.code() == 0) {
                        isWellnessConsented = consentRequest.getResult().isWellnessConsent();
                        // An empty start date leaves the join date unchanged here, unlike the 63
                        // branch, which sets it to now.
                        if (!TextUtils.isEmpty(consentRequest.getResult().getStartDate())) {
                            long optInTime = AppUtils2.parseDateToMillis(consentRequest.getResult().getStartDate());
                            if (optInTime != 0) {
                                SecurePrefs.getInstance().putLong("wellness_join_date", optInTime);
                            } else {
                                long jDate = SecurePrefs.getInstance().getLong("wellness_join_date", 0);
                                if (jDate == 0) {
                                    SecurePrefs.getInstance().putLong("wellness_join_date", System.currentTimeMillis());
                                }
                            }
                        }

                    }

                    SecurePrefs.getInstance().putBoolean("wellnessConsent", isWellnessConsented);
                    SecurePrefs.getInstance().putBoolean("wellnessConsent", isWellnessConsented);

                }

            }
            break;
        }

    }

    /**
     * Chooses the next step toward fitness access. Without fine location it shows the dialog from
     * showGoogleFitDialog. With consent it launches fitness permission request 199. Without
     * consent it shows the share-data dialog. Exceptions are printed and swallowed.
     */
    public void ensureFitAuthorized() {
        pendingFitRequest = false;

        // Defaults to true, so a user with no stored answer is sent straight to the permission
        // request.
        consentGiven =
                SecurePrefs.getInstance()
                        .getBoolean("wellnessConsent", true);


        try {
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                showGoogleFitDialog();
            } else {
                if (!pendingFitRequest) {
                    if (consentGiven) {
                        // Set before launching, so onActivityResult with code 199 has a pending
                        // request to clear.
                        pendingFitRequest = true;
                        FitnessOptions fitOptions =
                                FitnessOptions.builder()
                                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, 0)
                                        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, 0)
                                        .addDataType(DataType.TYPE_DISTANCE_DELTA, 0)
                                        .build();
                        // Requests the same step and distance read scopes as buildFitOptions; the
                        // result arrives in onActivityResult with code 199.
                        GoogleSignIn.requestPermissions(requireActivity(),
                                199,
                                GoogleSignIn.getAccountForExtension(requireActivity(),
                                        fitOptions),
                                fitOptions);
                    } else {
                        // The dialog's OK forces a consent check that comes back through onSuccess
                        // as 63.
                        showPermissionDialog();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /** The Google Fit dialog's runnable; its button listeners reach this fragment through it. */
    abstract class FitnessDialog implements Runnable {
        final WellnessFragment fragment = WellnessFragment.this;
    }

    /** The location dialog's runnable; its button listeners reach this fragment through it. */
    abstract class LocationDialog implements Runnable {
        final WellnessFragment owner = WellnessFragment.this;
    }
}
