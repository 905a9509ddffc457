/*
 * Sends app usage events to Firebase Analytics and non-fatal exceptions to Crashlytics through
 * static methods that share one pattern. Most methods first return early when AppUtils2 reports
 * the given activity or context as debuggable. They then fill a Bundle that carries AppVersionCode
 * plus their own keys and log it under a fixed event name. Any exception during this is recorded
 * in Crashlytics instead of being thrown, so callers need no try block. Several methods share the
 * UserAction and Navigate event names and differ only in the keys they add.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class AnalyticsEvents {

    /**
     * Reassigned from FirebaseAnalytics.getInstance on each call, so nothing depends on it being
     * set beforehand.
     */
    private static FirebaseAnalytics analytics;
    /**
     * Fixed value sent as AppVersionCode in every event Bundle built here; it is not read from the
     * package at run time.
     */
    private static int appVersionCode = 89;

    /** ErrorType and Error values of logUserError. */
    public static final String USER_ERROR_TYPE_LOGIN = "Login";
    public static final String USER_ERROR_BAD_CREDENTIALS = "BadCredentials";
    public static final String USER_ERROR_MAX_ATTEMTS_REACHED = "MaxAttemptsReached";

    /**
     * OpenFrom takes one of three codes, and fromNotification wins over isAppStart: with both true
     * the value is NF, with only isAppStart true it is NS, and with both false it is BG.
     */
    public static void logAppOpen(Activity context, boolean isAppStart, boolean fromNotification) {
        try {
            // Returning here happens before any Firebase call, so nothing is logged or looked up
            // when this check passes.
            if (AppUtils2.isActivityDebuggable(context)) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("AppVersionCode", appVersionCode);

            if (fromNotification) {
                bundle.putString("OpenFrom", "NF");
            } else if (isAppStart) {
                bundle.putString("OpenFrom", "NS");
            } else {
                bundle.putString("OpenFrom", "BG");
            }
            // getInstance is called per event with the passed activity; FirebaseAnalytics hands
            // back a single instance per process, so repeated calls are cheap.
            analytics = FirebaseAnalytics.getInstance(context);
            analytics.logEvent("AppOpen", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Logs a UserAction whose ActionText is AppTour and whose App_Tour flag carries isFirstTime;
     * logAppTourDone sends the same event name with App_Tour_Done instead.
     */
    @SuppressLint("MissingPermission")
    public static void logAppTour(Activity context, String userId, boolean isFirstTime) {
        try {
            if (AppUtils2.isActivityDebuggable(context)) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("AppVersionCode", appVersionCode);
            bundle.putString("ActionText", "AppTour");
            bundle.putBoolean("App_Tour", isFirstTime);
            bundle.putString("UserId", userId);

            analytics = FirebaseAnalytics.getInstance(context);
            analytics.logEvent("UserAction", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Accepts any Context and checks it with isContextDebuggable rather than the activity variant;
     * logLogout does the same.
     */
    @SuppressLint("MissingPermission")
    public static void logNotification(Context context, String notificationId, String notificationText) {
        try {
            if (AppUtils2.isContextDebuggable(context)) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("AppVersionCode", appVersionCode);
            // NotificationId and NotificationText are put into the Bundle as given, null values
            // included.
            bundle.putString("NotificationId", notificationId);
            bundle.putString("NotificationText", notificationText);
            analytics = FirebaseAnalytics.getInstance(context);
            analytics.logEvent("GotNotification", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Logout and Signup events each carry a single mode string chosen by the caller, next to
     * AppVersionCode.
     */
    @SuppressLint("MissingPermission")
    public static void logLogout(Context context, String mode) {
        try {
            if (AppUtils2.isContextDebuggable(context)) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("AppVersionCode", appVersionCode);
            bundle.putString("mode", mode);
            analytics = FirebaseAnalytics.getInstance(context);
            analytics.logEvent("Logout", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends a Navigate event with the destination, the source screen, the action that left it and
     * timeSpent; the unit of timeSpent is whatever the caller passes.
     */
    public static void logNavigate(
            Activity activity,
            String toScreenName,
            String fromScreenName,
            String fromScreenAction,
            long timeSpent
    ) {
        try {
            if (AppUtils2.isActivityDebuggable(activity)) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("AppVersionCode", appVersionCode);
            bundle.putString("toScreenName", toScreenName);
            bundle.putString("fromScreenName", fromScreenName);
            bundle.putString("fromScreenAction", fromScreenAction);
            // Stored as a long parameter, not as text.
            bundle.putLong("timeSpent", timeSpent);
            analytics = FirebaseAnalytics.getInstance(activity);
            analytics.logEvent("Navigate", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Same Navigate event as logNavigate plus a ScreenId key, so both feed one event name and
     * differ only in that extra parameter.
     */
    @SuppressLint("MissingPermission")
    public static void logNavigateWithScreenId(
            Activity activity,
            String screenId,
            String toScreenName,
            String fromScreenName,
            String fromScreenAction,
            long timeSpent
    ) {
        try {
            if (AppUtils2.isActivityDebuggable(activity)) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("AppVersionCode", appVersionCode);
            bundle.putString("ScreenId", screenId);
            bundle.putString("toScreenName", toScreenName);
            bundle.putString("fromScreenName", fromScreenName);
            bundle.putString("fromScreenAction", fromScreenAction);
            bundle.putLong("timeSpent", timeSpent);
            analytics = FirebaseAnalytics.getInstance(activity);
            analytics.logEvent("Navigate", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Popup carries only the popup name beside AppVersionCode.
     */
    @SuppressLint("MissingPermission")
    public static void logPopup(Activity activity, String name) {
        try {
            if (AppUtils2.isActivityDebuggable(activity)) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("AppVersionCode", appVersionCode);
            bundle.putString("Name", name);
            analytics = FirebaseAnalytics.getInstance(activity);
            analytics.logEvent("Popup", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Records the exception as a Crashlytics non-fatal, not as an analytics event. It is dropped
     * when the activity is null or finishing, and the debuggable check is only reached after those
     * two tests pass.
     */
    @SuppressLint("MissingPermission")
    public static void logException(Activity activity, Exception exception) {
        try {
            if (activity != null && !activity.isFinishing()) {
                if (AppUtils2.isActivityDebuggable(activity)) {
                    return;
                }

                // recordException sends a non-fatal report and the app keeps running.
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @SuppressLint("MissingPermission")
    public static void logAppTourDone(Activity context, String userId) {
        try {
            if (AppUtils2.isActivityDebuggable(context)) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("AppVersionCode", appVersionCode);
            bundle.putString("ActionText", "AppTour");
            // Always true, so this key only marks completion; the first-time flag lives in
            // logAppTour's App_Tour key.
            bundle.putBoolean("App_Tour_Done", true);
            bundle.putString("UserId", userId);

            analytics = FirebaseAnalytics.getInstance(context);
            analytics.logEvent("UserAction", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @SuppressLint("MissingPermission")
    public static void logSignup(Activity activity, String mode) {
        try {
            if (AppUtils2.isActivityDebuggable(activity)) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("AppVersionCode", appVersionCode);
            bundle.putString("mode", mode);
            analytics = FirebaseAnalytics.getInstance(activity);
            analytics.logEvent("Signup", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * UserAction event with a caller-defined type, text and screen; logUserActionWithScreen adds
     * ScreenId to the same keys.
     */
    @SuppressLint("MissingPermission")
    public static void logUserAction(
            Activity activity,
            String actionType,
            String actionText,
            String actionScreen
    ) {
        try {
            if (AppUtils2.isActivityDebuggable(activity)) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("AppVersionCode", appVersionCode);
            bundle.putString("ActionType", actionType);
            bundle.putString("ActionText", actionText);
            bundle.putString("ActionScreen", actionScreen);
            analytics = FirebaseAnalytics.getInstance(activity);
            analytics.logEvent("UserAction", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @SuppressLint("MissingPermission")
    public static void logUserActionWithScreen(
            Activity activity,
            String actionType,
            String actionText,
            String actionScreen,
            String screenId
    ) {
        try {
            if (AppUtils2.isActivityDebuggable(activity)) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("AppVersionCode", appVersionCode);
            bundle.putString("ActionType", actionType);
            bundle.putString("ActionText", actionText);
            bundle.putString("ActionScreen", actionScreen);
            bundle.putString("ScreenId", screenId);
            analytics = FirebaseAnalytics.getInstance(activity);
            analytics.logEvent("UserAction", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The USER_ERROR constants above supply ErrorType and Error, for example Login with
     * BadCredentials; any other strings are passed through unchanged.
     */
    @SuppressLint("MissingPermission")
    public static void logUserError(Activity activity, String errorType, String error) {
        try {
            if (AppUtils2.isActivityDebuggable(activity)) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("AppVersionCode", appVersionCode);
            bundle.putString("ErrorType", errorType);
            bundle.putString("Error", error);
            analytics = FirebaseAnalytics.getInstance(activity);
            analytics.logEvent("UserError", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends a UserLogin event with user, broker and employer identifiers and the login mode; null
     * ids are put into the Bundle as given.
     */
    @SuppressLint("MissingPermission")
    public static void logUserLogin(
            Activity context,
            String userId,
            String brokerId,
            String employerId,
            String loginMode
    ) {
        try {
            if (AppUtils2.isActivityDebuggable(context)) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("AppVersionCode", appVersionCode);
            bundle.putString("UserId", userId);
            bundle.putString("BrokerId", brokerId);
            bundle.putString("EmployerId", employerId);
            bundle.putString("LoginMode", loginMode);
            analytics = FirebaseAnalytics.getInstance(context);
            analytics.logEvent("UserLogin", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Maps the boolean to AppTheme DarkTheme or LightTheme, so the event always carries one of
     * those two strings.
     */
    @SuppressLint("MissingPermission")
    public static void logAppTheme(Activity context, String userId, boolean isDarkTheme) {
        try {
            if (AppUtils2.isActivityDebuggable(context)) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("AppVersionCode", appVersionCode);
            bundle.putString("UserId", userId);

            if (isDarkTheme) {
                bundle.putString("AppTheme", "DarkTheme");
            } else {
                bundle.putString("AppTheme", "LightTheme");
            }
            analytics = FirebaseAnalytics.getInstance(context);
            analytics.logEvent("AppTheme", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sets the Firebase Analytics user id, which Firebase attaches to events logged after this
     * call; it is skipped, like the events, when the activity is reported debuggable.
     */
    @SuppressLint("MissingPermission")
    public static void setUserId(Activity context, String userId) {
        try {
            if (AppUtils2.isActivityDebuggable(context)) {
                return;
            }

            analytics = FirebaseAnalytics.getInstance(context);
            analytics.setUserId(userId);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
