/*
 * Static helpers shared across the app: yyyy-MM-dd strings for the current day, week and month,
 * checks for emails and phone numbers, small network, display and resource lookups, auth header
 * maps, Base64 text conversion, and launching UpdatePinActivity. Much of it reads and writes
 * SecurePrefs. The week and month start dates are pulled back to the stored "wellness_join_date"
 * when that date falls in the current period. The four fingerprint methods share one JSON array
 * under "finger_print_user", holding objects with "user_email" and "is_finger_print_enable". Many
 * methods catch exceptions and fall back to "", 0, false or null instead of throwing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.recode.woodruff.R;
import com.rennetra.activity.UpdatePinActivity;
import com.rennetra.application.StriveApplication;

import app.time.ClockKind;
import app.time.DateTimeHelper;
import androidx.core.content.res.ResourcesCompat;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract and holding only static members, so it is used without creating instances.
 */
public abstract class AppUtils2 {

    /**
     * Java leaves this null until something assigns it; getTypeface returns it as it is.
     */
    public static Typeface typeface;
    /**
     * Below API 26 the calendar uses Monday-first weeks and its day of week is set to Sunday,
     * which lands on the last day of the week containing today. On a Wednesday that moves forward
     * four days; on a Sunday it stays put.
     */
    public static String getWeekEndDate() {
        String weekEndDate = "";
        try {
            // API 26 and later take the week end from LocaleWeekFormatter. If anything throws, the result is
            // the empty string, so callers must handle "".
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                weekEndDate = LocaleWeekFormatter.format(new LocaleWeekFormatter(Locale.getDefault()).getWeekEnd());
            }else{
                Calendar weekEndCal = GregorianCalendar.getInstance(Locale.getDefault());
                weekEndCal.setFirstDayOfWeek(Calendar.MONDAY);
                weekEndCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                weekEndDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(weekEndCal.getTime());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return weekEndDate;
    }

    /**
     * Below API 26 the same calendar steps are used with Monday as the target day, so a Wednesday
     * moves back two days to that week's Monday.
     */
    public static String getWeekStartDate() {
        String weekStartDate = "";
        try {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                weekStartDate = LocaleWeekFormatter.format(new LocaleWeekFormatter(Locale.getDefault()).getWeekStart());
            }else{
                Calendar weekStartCal = GregorianCalendar.getInstance(Locale.getDefault());
                weekStartCal.setFirstDayOfWeek(Calendar.MONDAY);
                weekStartCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                weekStartDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(weekStartCal.getTime());

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Only a start that was computed is replaced. A join date of 0 (the default) or one in
        // another week leaves the Monday as it is; a join on this week's Thursday makes that
        // Thursday the start.
        if(!TextUtils.isEmpty(weekStartDate)) {
            long wellnessWeekJoinDate = SecurePrefs.getInstance().getLong("wellness_join_date", 0);
            if(wellnessWeekJoinDate > 0 && isSameWeek(wellnessWeekJoinDate)){
                Date joinDate = new Date(wellnessWeekJoinDate);
                weekStartDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(joinDate.getTime());
            }
        }
        return weekStartDate;
    }

    /**
     * The view's window token picks the window, so v should be attached to the window whose
     * keyboard is showing.
     */
    public static void hideKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    //returns true if the passed date falls in the current month of the current year.
    public static boolean isSameMonth(long long_filterDate){
        // Both calendars use the default time zone, so month boundaries are local.
        Calendar cal_filterDate = Calendar.getInstance();
        Calendar cal_currentDate = Calendar.getInstance();

        cal_filterDate.setTime(new Date(long_filterDate));
        cal_currentDate.setTime(new Date());

        return cal_filterDate.get(Calendar.YEAR) == cal_currentDate.get(Calendar.YEAR) &&
                cal_filterDate.get(Calendar.MONTH) == cal_currentDate.get(Calendar.MONTH);
    }

    /**
     * Year and week-of-year are compared with Monday as the first day in both calendars, so a
     * Sunday and the following Monday count as different weeks.
     */
    public static boolean isSameWeek(long long_filterDate){
        Calendar cal_filterDate = Calendar.getInstance();
        Calendar cal_currentDate = Calendar.getInstance();

        cal_filterDate.setTime(new Date(long_filterDate));
        cal_filterDate.setFirstDayOfWeek(Calendar.MONDAY);
        cal_currentDate.setTime(new Date());
        cal_currentDate.setFirstDayOfWeek(Calendar.MONDAY);

        return cal_filterDate.get(Calendar.YEAR) == cal_currentDate.get(Calendar.YEAR) &&
                cal_filterDate.get(Calendar.WEEK_OF_YEAR) == cal_currentDate.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * @param activity current activity
     * @return true if the app is debuggable
     */
    public static boolean isActivityDebuggable(Activity activity) {
        // Gives false for a null or finishing activity, and false after logging to Crashlytics if
        // the package lookup throws. Otherwise it tests FLAG_DEBUGGABLE in the app's own
        // ApplicationInfo.
        try {
            if (activity == null || activity.isFinishing()) {
                return false;
            }
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), 0);
            return ai != null && (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * @param context current context
     * @return true if the app is debuggable
     */
    public static boolean isContextDebuggable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // For a context that is not an Activity, such as the Application, this cast throws
            // ClassCastException, which sends control to the catch below.
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            return ai != null && (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            // not an activity: treat the context as the application
            try {
                // An uninitialised StriveApplication reports not debuggable without querying the
                // package manager.
                if (context instanceof StriveApplication && !((StriveApplication) context).isInitialized()) {
                    return false;
                }
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
                return ai != null && (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (PackageManager.NameNotFoundException nameNotFound) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                return false;
            }
        }
    }

    /**
     * The context argument is not read; the result depends only on the running SDK level.
     */
    public static boolean isGingerbreadOrLater(Context context) {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        return (sdkVersion >= android.os.Build.VERSION_CODES.GINGERBREAD);
    }

    /*
    * method to check the preference status of the finger print for passed user email
    * */
    public static Boolean isFingerPrintEnabled(String userEmail) {

        // A missing or empty value, a parse error and no matching email all end at the final
        // false.
        String jsonString = SecurePrefs.getInstance().getString("finger_print_user", "");

        try {
            if (!TextUtils.isEmpty(jsonString)) {
                JSONArray jsonFingerPrintUsers = new JSONArray(jsonString);
                for (int i = 0; i < jsonFingerPrintUsers.length(); i++) {
                    JSONObject jsonObj = jsonFingerPrintUsers.getJSONObject(i);
                    String storedEmail = jsonObj.optString("user_email");
                    // The flag is read as text and parsed, so a stored JSON true or the string
                    // "true" in any case gives true, and anything else gives false.
                    Boolean isFingerPrintEnable = Boolean.parseBoolean(jsonObj.optString("is_finger_print_enable"));
                    // Matching is exact and case-sensitive, and the first entry with that email
                    // decides.
                    if (storedEmail.equals(userEmail)) {
                        return isFingerPrintEnable;
                    }
                }
            }
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }

        return false;
    }

    /*
    * method to check whether the user's email exists in finger print array or not
    * */
    public static Boolean hasFingerPrintUser(String userEmail) {

        // Only the presence of an entry is checked, so an entry whose flag is false still counts.
        Boolean isFingerPrintUserAvailable = false;
        String jsonString = SecurePrefs.getInstance().getString("finger_print_user", "");

        try {
            if (jsonString != null && !TextUtils.isEmpty(jsonString)) {

                JSONArray jsonFingerPrintUsers = new JSONArray(jsonString);
                for (int i = 0; i < jsonFingerPrintUsers.length(); i++) {
                    JSONObject jsonObj = jsonFingerPrintUsers.getJSONObject(i);
                    String storedEmail = jsonObj.optString("user_email");
                    if (storedEmail.equals(userEmail)) {
                        isFingerPrintUserAvailable = true;
                        break;
                    }

                }

            }
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }

        return isFingerPrintUserAvailable;
    }

    /**
     * @param context context of the launching activity
     * @return true the app was freshly launched.
     */
    public static boolean isFirstLaunchForUser(Context context, String userEmail) {
        // FRESH_INSTALL defaults to true when absent, and each branch writes back the value it
        // just read, so this call never changes it. The result is that stored value, or false if
        // SecurePrefs throws. The context argument is not read.
        try {
            Boolean isFreshInstall = SecurePrefs.getInstance().getBoolean("FRESH_INSTALL", true);
            if (isFreshInstall) {
                SecurePrefs.getInstance().putBoolean("FRESH_INSTALL", true);
                // the app was freshly launched.
                // Record the first launch date for this user if it is not stored yet
                if (SecurePrefs.getInstance().getLong("NEW_USER_" + userEmail + "_DATE", -1) == -1) {
                    SecurePrefs.getInstance().putLong("NEW_USER_" + userEmail + "_DATE", System.currentTimeMillis());
                }
                return true;
            }
            else {
                SecurePrefs.getInstance().putBoolean("FRESH_INSTALL", false);
            }
        }
        catch (Exception e) {
        }
        return false;
    }

    /**
     * @param context Context
     * @return true if the network is available, false otherwise
     */
    public static boolean isNetworkAvailable(Context context) {
        // Online means an active network that is both available and connected. A null context, no
        // active network or any exception gives false.
        boolean isOnline = false;
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isAvailable() && ni.isConnected()) {
                isOnline = true;
            }
        } catch (Exception e) {
        }
        return isOnline;
    }

    /**
     * @param date milliseconds to compare date with
     * @return true if at least one full day has passed since the given time
     */
    public static boolean isOlderThanOneDay(Long date, Integer hoursToRefresh) {
        // A date of 0 is treated as unset and gives false. The hoursToRefresh argument is not
        // read.
        if (date == 0) {
            return false;
        } else {
            Long now = Long.valueOf(new Date().getTime());
            Long diff = now - date;
            // Only whole elapsed days decide the result. A time 30 hours ago gives days 1 and
            // true, 23 hours gives 0 and false, and a future time gives a negative difference and
            // false.
            long days = diff / (24 * 60 * 60 * 1000);
            diff -= days * (24 * 60 * 60 * 1000);
            long hours = diff / (60 * 60 * 1000);
            diff -= hours * (60 * 60 * 1000);
            long minutes = diff / (60 * 1000);
            diff -= minutes * (60 * 1000);
            long seconds = diff / 1000;
            if (days >= 1) {
                return true;
            }
            return false;
        }
    }

    /**
     * @param fieldText field to be verified
     * @return true checks if the visible field is valid
     */
    public static boolean isValidEmailField(CharSequence fieldText) {
        if (isValidEmailFormat(fieldText.toString())) {
            return true;
        } else if (fieldText.length() > 0) {
            String emailId;
            String[] emailIdArr = fieldText.toString().split(":");
            if (emailIdArr != null && emailIdArr.length > 1 && !TextUtils.isEmpty(emailIdArr[1])) {
                emailId = emailIdArr[1];
                return isValidEmailFormat(emailId);
            }
        }
        return false;
    }

    /**
     * @param value value
     * @return true check if the parameter has a valid email format
     */
    private static boolean isValidEmailFormat(String value) {
        if (!TextUtils.isEmpty(value)) {
            // The local part is word characters, +, - and apostrophes, optionally in dot-separated
            // groups. The domain is either dotted labels ending in a part of two or more letters,
            // or four dot-separated groups of one to three digits. An optional colon and exactly
            // four digits may follow.
            final String PATTERN = "^[+\\w-']+(\\.[\\w-']+)*@([a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*?\\.[a-zA-Z]{2,}|(\\d{1,3}\\.){3}\\d{1,3})(:\\d{4})?$";
            // The pattern is compiled again on every call.
            Pattern emailPattern = Pattern.compile(PATTERN);
            Matcher matcher = emailPattern.matcher(value);
            return matcher.matches();
        } else {
            return false;
        }
    }

    /**
     * @param argEmail argEmail
     * @return true verifies if the argument is a valid email
     */
    public static boolean isValidEmail(String argEmail) {
        if (TextUtils.isEmpty(argEmail)) {
            return false;
        } else {
            return isValidEmailFormat(argEmail);
        }
    }

    /**
     * @param phone phone number
     * @return true if this is a valid phone no.
     */
    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        } else {
            // Patterns.PHONE accepts digits with an optional leading + and separators such as
            // spaces, dashes, dots and parentheses.
            return Patterns.PHONE.matcher(phone).matches();
        }
    }

    public static boolean isValidInternationalPhone(CharSequence phone) {
        try {
            // Requires a leading + followed by 7 to 15 digits, each of the first 6 to 14
            // optionally followed by one space. "+12 345 678" has 8 digits and matches. A null
            // phone throws inside the try and gives false.
            String expression = "^\\+(?:[0-9] ?){6,14}[0-9]$";
            Pattern pattern = Pattern.compile(expression);
            Matcher matcher = pattern.matcher(phone);
            return matcher.matches();
        }
        catch (Exception e) {
        }
        return false;
    }

    /**
     * @param date date in yyyy-MM-dd format
     * @return milliseconds since 1-Jan-1970 00:00:00
     */
    public static long parseDateToMillis(String date) {
        // Parsing uses the default time zone, so the result is local midnight of that day. Empty
        // input or a parse failure returns 0.
        long result = 0;
        if (!TextUtils.isEmpty(date)) {
            try {
                SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                inputDateFormat.setTimeZone(TimeZone.getDefault());
                Date dateObj = inputDateFormat.parse(date);
                if (dateObj != null) {
                    result = dateObj.getTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     *
     * @param httpsURL http link
     * @return upgrade http to https
     */
    public static String upgradeToHttps(String httpsURL) {
        try {
            StringBuffer httpsURLBuffer = new StringBuffer();
            if (httpsURL.startsWith("http://")) {
                // Replace http with https
                httpsURL = httpsURLBuffer.append("https://" + httpsURL.substring("http://".length())).toString();
            }
        } catch (Exception e) {

        }
        return httpsURL;
    }

    /**
     * Returns a new raw HashMap holding only the Authorization header, with the token appended
     * after "Bearer " as given.
     */
    public static HashMap bearerAuthHeader(String token) {
        HashMap<String,String> params = new HashMap<>();

        params.put("Authorization", "Bearer " + token);

        return params;
    }

    /**
     * Sends the same Authorization header plus JSON Accept and Content-Type, for requests that
     * send and expect JSON.
     */
    public static HashMap jsonBearerHeaders(String token) {
        HashMap<String,String> params = new HashMap<>();

        params.put("Accept", "application/json");
        params.put("Content-Type", "application/json");
        params.put("Authorization", "Bearer " + token);

        return params;
    }

    /**
     * @param text text to encode
     * @return base 64 encoded string
     */
    public static String base64Encode(String text) {
        // Base64.DEFAULT breaks output into lines and ends it with a newline. trim removes only
        // the outer whitespace, so long input keeps its inner line breaks. If UTF-8 is
        // unsupported, the plain text is returned.
        try {
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.DEFAULT).trim();
        } catch (UnsupportedEncodingException e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
        return text;
    }

    /**
     * @param text base 64 encoded text
     * @return base 64 decoded string
     */
    public static String base64Decode(String text) {
        // Only UnsupportedEncodingException is caught here. Malformed Base64 makes Base64.decode
        // throw IllegalArgumentException to the caller, and a null text throws
        // NullPointerException.
        try {
            byte[] data = Base64.decode(text.getBytes("UTF-8"), Base64.DEFAULT);
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
        return "";
    }

    /**
     * Picks one of five fixed six-digit hex values with a fresh Random. The result has no leading
     * # and no alpha part.
     */
    public static String randomColorHex() {
        String[] colorHex = {"FF0000", "7F00FF", "E75480", "008080", "654321"};
        return colorHex[new Random().nextInt(colorHex.length)];
    }

    /**
     * Passes the stored email and user id (empty strings when absent) and the caller's flag to
     * UpdatePinActivity. finishAffinity then closes this activity and those below it in the task
     * with the same affinity, so back does not return to them.
     */
    public static void openUpdatePin(Activity currentActivity, boolean showOldPassword){
        String sharedUserId = SecurePrefs.getInstance().getString("USER_ID", "");
        String sharedEmailID = SecurePrefs.getInstance().getString("EMAIL_ID", "");
        Intent changePin = new Intent(currentActivity, UpdatePinActivity.class);

        Bundle params = new Bundle();
        params.putString("email", sharedEmailID);
        params.putString("USER_ID", sharedUserId);
        params.putString("changepassword", "");
        params.putBoolean("ShowOldPassword", showOldPassword);
        changePin.putExtras(params);
        currentActivity.startActivity(changePin);
        currentActivity.finishAffinity();
    }

    /**
     * Posts PasswordExpiredToast to the UI thread first and clears the two app-rater keys. It then
     * opens UpdatePinActivity as openUpdatePin does, but always with ShowOldPassword true.
     */
    public static void resetRaterAndOpenUpdatePin(Activity currentActivity){
        currentActivity.runOnUiThread(new PasswordExpiredToast(currentActivity));

        String sharedUserId = SecurePrefs.getInstance().getString("USER_ID", "");
        String sharedEmailID = SecurePrefs.getInstance().getString("EMAIL_ID", "");

        // Reset the app rater tracker
        SecurePrefs.getInstance().putBoolean("App_Rater_user_action", false);
        SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", 0);

        Intent changePin = new Intent(currentActivity, UpdatePinActivity.class);
        Bundle params = new Bundle();
        params.putString("email", sharedEmailID);
        params.putString("USER_ID", sharedUserId);
        params.putString("changepassword", "");
        params.putBoolean("ShowOldPassword", true);
        changePin.putExtras(params);
        currentActivity.startActivity(changePin);
        currentActivity.finishAffinity();
    }

    /**
     * Builds the same intent and extras as openUpdatePin and closes the task's activities in the
     * same way.
     */
    public static void relaunchUpdatePin(Activity currentActivity, boolean showOldPassword){
        String sharedUserId = SecurePrefs.getInstance().getString("USER_ID", "");
        String sharedEmailID = SecurePrefs.getInstance().getString("EMAIL_ID", "");
        Intent changePin = new Intent(currentActivity, UpdatePinActivity.class);

        Bundle params = new Bundle();
        params.putString("email", sharedEmailID);
        params.putString("USER_ID", sharedUserId);
        params.putString("changepassword", "");
        params.putBoolean("ShowOldPassword", showOldPassword);
        changePin.putExtras(params);
        currentActivity.startActivity(changePin);
        currentActivity.finishAffinity();
    }

    /**
     * PhoneNumberUtils.stripSeparators keeps dialable characters such as digits and +, and drops
     * separators like spaces and dashes.
     */
    public static String stripPhoneSeparators(String phoneNumber) {
        try {
            return PhoneNumberUtils.stripSeparators(phoneNumber);
        } catch (Exception e) {
            // ignored: an empty string is returned
        }
        return "";
    }

    /**
     * Reads the count, adds one and writes it back. The count starts from 0 when the key is
     * absent.
     */
    public static void incrementIdCardCount() {
        int idCardCount = SecurePrefs.getInstance().getInt("id_card_count", 0);
        idCardCount += 1;
        SecurePrefs.getInstance().putInt("id_card_count", idCardCount);
    }

    /**
     * keeps the activity's window out of screenshots and the recent-apps preview
     */
    public static void setSecureWindow(Context context) {
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
    /**
     * Formats only the AM/PM marker in the default locale and time zone, so 14:05 gives the PM
     * marker.
     */
    public static String formatAmPm(long timeInMillis){
        SimpleDateFormat dateFormat = new SimpleDateFormat("a");
        return dateFormat.format(new Date(timeInMillis));
    }

    /**
     * The hour runs 1 to 12 without a leading zero, so 14:05 gives "2:05". Pair it with formatAmPm
     * for the marker.
     */
    public static String formatTime12h(long timeInMillis){
        SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm");
        return dateFormat.format(new Date(timeInMillis));
    }
    /**
     * Gives the full weekday name, a comma, the full month name and the unpadded day of month, in
     * the default locale.
     */
    public static String formatWeekdayDate(long timeInMillis){
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d");

        return dateFormat.format(new Date(timeInMillis));
    }
    /**
     * Skips a null or finishing activity and posts CustomToastRunnable to the UI thread, so
     * callers on any thread can use it.
     */
    public static void showMessage(Activity activity, String message) {
        try {
            if(activity != null && !activity.isFinishing()){
                activity.runOnUiThread(new CustomToastRunnable(activity, message));
            }

        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Converts the theme's actionBarSize attribute to pixels with the activity's display metrics.
     * It returns 0 for a null activity, when the attribute does not resolve, or on any exception.
     */
    public static int getActionBarHeight(Activity activity) {
        TypedValue typedValue = new TypedValue();
        int actionBarHeight = 0;

        try {
            if (activity != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
                        actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
                } else {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
                }
            }
        } catch (Exception e) {
        }

        return actionBarHeight;

    }

    public static float getDensity(Context context) {
        //Returns the logical display density scale factor.
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns -1, 0 or 1 for less, equal or greater, the same sign convention as Integer.compare.
     */
    public static int compareInts(int x, int y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * Looks up a drawable in the app package by the lower-cased name, giving 0 when none exists.
     * The checks below compare the name as given, case-sensitively. The two call_for_help names
     * are redirected to the call_a_conceirge drawables, and the other listed names are looked up
     * again under the same name.
     */
    public static int getDrawableResId(String resourceName) {
        int drawableId = AppUtils2.getAppResources().getIdentifier(resourceName.toLowerCase(), "drawable", StriveApplication.getInstance().getPackageName());

        if ((resourceName.equals("ic_dashboard_call_for_help"))) {
            drawableId = AppUtils2.getAppResources().getIdentifier("ic_dashboard_call_a_conceirge", "drawable", StriveApplication.getInstance().getPackageName());
        }

        // Call for help - Sidemenu icon
        if ((resourceName.equals("ic_sidemenu_call_for_help"))) {
            drawableId = AppUtils2.getAppResources().getIdentifier("ic_sidemenu_call_a_conceirge", "drawable", StriveApplication.getInstance().getPackageName());
        }

        // Dashboard - Sidemenu icon
        if ((resourceName.equals("ic_sidemenu_dashboard"))) {
            drawableId = AppUtils2.getAppResources().getIdentifier("ic_sidemenu_dashboard", "drawable", StriveApplication.getInstance().getPackageName());
        }

        // Your ID Card - Sidemenu icon
        if ((resourceName.equals("ic_sidemenu_your_id_card"))) {
            drawableId = AppUtils2.getAppResources().getIdentifier("ic_sidemenu_your_id_card", "drawable", StriveApplication.getInstance().getPackageName());
        }

        // Invite Family - Sidemenu icon
        if ((resourceName.equals("ic_sidemenu_invite_family"))) {
            drawableId = AppUtils2.getAppResources().getIdentifier("ic_sidemenu_invite_family", "drawable", StriveApplication.getInstance().getPackageName());
        }

        // Benefits Card - Sidemenu icon
        if ((resourceName.equals("ic_sidemenu_benefits_card"))) {
            drawableId = AppUtils2.getAppResources().getIdentifier("ic_sidemenu_benefits_card", "drawable", StriveApplication.getInstance().getPackageName());
        }

        // OEHUB - Sidemenu icon
        if ((resourceName.equals("ic_sidemenu_oehub"))) {
            drawableId = AppUtils2.getAppResources().getIdentifier("ic_sidemenu_oehub", "drawable", StriveApplication.getInstance().getPackageName());
        }

        return drawableId;
    }

    public static double metersToMiles(double meters) {
        // The factor is miles per meter, so 1609.344 m gives about 1.0 mile.
        return (meters * 0.000621371192);
    }

    /**
     * Divides each pixel dimension by its physical dpi to get inches, then takes the hypotenuse.
     * 1080 by 1920 pixels at 420 dpi give about 2.57 and 4.57 inches and a diagonal near 5.25.
     * Returns 0 if anything throws, such as a null activity.
     */
    public static double getScreenDiagonalInches(Activity activity) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
            double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
            return Math.sqrt(x + y);
        }
        catch (Exception e) {
            return 0;
        }
    }
    /**
     * Uses the same lookup as getDrawableResId. Both the call_for_help and the call_a_conceirge
     * names, dashboard or side menu, end at the matching call_a_conceirge drawable.
     */
    public static int getCallConciergeIconResId(String resourceName) {
        int drawableId = AppUtils2.getAppResources().getIdentifier(resourceName.toLowerCase(), "drawable", StriveApplication.getInstance().getPackageName());

        // Call for help  icon
        if ((resourceName.equals("ic_dashboard_call_for_help"))) {
            drawableId = AppUtils2.getAppResources().getIdentifier("ic_dashboard_call_a_conceirge", "drawable", StriveApplication.getInstance().getPackageName());
        }

        // Call for help - Sidemenu icon
        if ((resourceName.equals("ic_sidemenu_call_for_help"))) {
            drawableId = AppUtils2.getAppResources().getIdentifier("ic_sidemenu_call_a_conceirge", "drawable", StriveApplication.getInstance().getPackageName());
        }

        // Call for help  icon
        if ((resourceName.equals("ic_dashboard_call_a_conceirge"))) {
            drawableId = AppUtils2.getAppResources().getIdentifier("ic_dashboard_call_a_conceirge", "drawable", StriveApplication.getInstance().getPackageName());
        }

        // Call for help - Sidemenu icon
        if ((resourceName.equals("ic_sidemenu_call_a_conceirge"))) {
            drawableId = AppUtils2.getAppResources().getIdentifier("ic_sidemenu_call_a_conceirge", "drawable", StriveApplication.getInstance().getPackageName());
        }

        return drawableId;
    }

    /**
     * Delegates to DateTimeHelper with ClockKind.DEFAULT and returns 0 if that throws, so 0 marks
     * failure.
     */
    public static long getServerTimeMillis() {
        try {
            return DateTimeHelper.now(ClockKind.DEFAULT).getMillis();
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Moves today to the month's actual last day, so February gives the 28th or 29th depending on
     * the year. Returns an empty string on failure.
     */
    public static String getMonthEndDate() {
        String monthEndDate = "";
        try {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, 0);
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            monthEndDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());

        }catch (Exception e){
            e.printStackTrace();
        }
        return monthEndDate;
    }

    /**
     * Gives day 1 of the current month, or the stored wellness join date when that date falls in
     * this month; a join on the 12th makes the 12th the month start.
     */
    public static String getMonthStartDate() {
        String monthStartDate = "";
        try {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, 0);
            c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
            monthStartDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());

        }catch (Exception e){
            e.printStackTrace();
        }

        if(!TextUtils.isEmpty(monthStartDate)) {
            long wellnessWeekJoinDate = SecurePrefs.getInstance().getLong("wellness_join_date", 0);
            if(wellnessWeekJoinDate > 0 && isSameMonth(wellnessWeekJoinDate)){
                Date joinDate = new Date(wellnessWeekJoinDate);
                monthStartDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(joinDate.getTime());
            }
        }
        return monthStartDate;
    }
    /**
     * Resources come from the application instance, not from any particular activity.
     */
    public static Resources getAppResources() {
        return StriveApplication.getInstance().getResources();
    }
    public static String getAppString(int id) {
        return StriveApplication.getInstance().getResources().getString(id);
    }

    /** The typeface StriveApplication loads at start, for the app-tour bubbles. */
    public static Typeface getTypeface(Activity activity) {
        // The activity argument is not read; this returns the static field as it stands.
        return typeface;
    }

    /**
     * Builds a centred 12sp black label with the skip string in the gilroy_medium font. Returns
     * null if any step throws, such as a failed font lookup.
     */
    public static TextDrawable createSkipLabel(Activity activity) {
        TextDrawable drawable = null;

        try {
            Typeface gillroyMedium = ResourcesCompat.getFont(activity, R.font.gilroy_medium);
            drawable = new TextDrawable(activity);
            drawable.setText(activity.getString(R.string.skip_text));
            drawable.setTextColor(Color.BLACK);
            drawable.setTextSizeSp(12f);
            drawable.setTypeface(gillroyMedium);
            drawable.setAlignment(Layout.Alignment.ALIGN_CENTER);
        }
        catch (Exception e) {
            // ignored
        }

        return drawable;
    }

    public static String getTodayDate() {
        try {

            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public static String getTodayStartDateTime() {
        String todayStartDateTime = "";
        try {

            // The date part uses the default locale, and a fixed midnight time is appended, giving
            // "yyyy-MM-dd 00:00:00". On failure the result is empty.
            todayStartDateTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            todayStartDateTime += " 00:00:00";

        }catch (Exception e){
            e.printStackTrace();
        }
        return todayStartDateTime;
    }

    /**
     * Method for storing user email and is finger print enable setting
     * */
    public static void storeFingerPrintUser(String userEmail, Boolean isFingerPrintEnable) {
        // Inserts or updates this user's entry in the shared array. A matching entry is removed
        // and re-added at the end with the new flag, and if nothing matched by the last original
        // index a new entry is appended. With no stored value, a one-element array is written.
        JSONObject jsonObjectFingerPrint = new JSONObject();
        JSONArray jsonFingerPrintUsers = new JSONArray();

        Boolean newUserAvailable = false;

        String jsonString = SecurePrefs.getInstance().getString("finger_print_user", "");

        try{
            if(!TextUtils.isEmpty(jsonString)){
                jsonFingerPrintUsers = new JSONArray(jsonString);
                int jsonLen = jsonFingerPrintUsers.length();
                for(int i = 0; i < jsonFingerPrintUsers.length(); i++){
                    JSONObject jsonObj = jsonFingerPrintUsers.getJSONObject(i);
                    String storedEmail = jsonObj.optString("user_email");
                    if(storedEmail.equals(userEmail)) {
                        jsonFingerPrintUsers.remove(i);
                        jsonObjectFingerPrint.put("user_email", storedEmail);
                        jsonObjectFingerPrint.put("is_finger_print_enable",isFingerPrintEnable);
                        jsonFingerPrintUsers.put(jsonObjectFingerPrint);
                        newUserAvailable = true;
                    }

                    // jsonLen is the length before any append, so this check runs against the last
                    // original entry.
                    if(jsonLen - 1 == i && !newUserAvailable){
                        jsonObjectFingerPrint.put("user_email", userEmail);
                        jsonObjectFingerPrint.put("is_finger_print_enable",isFingerPrintEnable);
                        jsonFingerPrintUsers.put(jsonObjectFingerPrint);
                    }
                }
                SecurePrefs.getInstance().putString("finger_print_user", jsonFingerPrintUsers.toString());
            }else{
                jsonObjectFingerPrint.put("user_email", userEmail);
                jsonObjectFingerPrint.put("is_finger_print_enable",isFingerPrintEnable);
                jsonFingerPrintUsers.put(jsonObjectFingerPrint);
                SecurePrefs.getInstance().putString("finger_print_user", jsonFingerPrintUsers.toString());
            }
        }catch (Exception e){
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Method for updating user email and is finger print enable setting
     * */
    public static void setFingerPrintEnabled(String userEmail, Boolean isFingerPrintEnable) {
        // Reads with a null default, so only a missing key takes the branch that writes a new
        // one-element array.
        JSONObject jsonObjectFingerPrint = new JSONObject();

        String jsonString = SecurePrefs.getInstance().getString("finger_print_user", null);

        try{

            if(jsonString!=null){
                JSONArray jsonFingerPrintUsers = new JSONArray(jsonString);
                for(int i = 0; i < jsonFingerPrintUsers.length(); i++){
                    JSONObject jsonObj = jsonFingerPrintUsers.getJSONObject(i);
                    String storedEmail = jsonObj.optString("user_email");
                    // A matching entry is removed and re-added at the end carrying the new flag.
                    if(storedEmail.equals(userEmail)) {
                        jsonFingerPrintUsers.remove(i);
                        jsonObjectFingerPrint.put("user_email", storedEmail);
                        jsonObjectFingerPrint.put("is_finger_print_enable",isFingerPrintEnable);
                        jsonFingerPrintUsers.put(jsonObjectFingerPrint);
                    }
                    // Compares against the current length, which includes any entry appended
                    // above. On that index, an entry for userEmail is appended when the email read
                    // there differs.
                    if(i == jsonFingerPrintUsers.length() - 1) {
                        if(!storedEmail.equals(userEmail)) {
                            jsonObjectFingerPrint.put("user_email", userEmail);
                            jsonObjectFingerPrint.put("is_finger_print_enable",isFingerPrintEnable);
                            jsonFingerPrintUsers.put(jsonObjectFingerPrint);
                        }
                    }
                }
                SecurePrefs.getInstance().putString("finger_print_user", jsonFingerPrintUsers.toString());
            }
            else{
                JSONArray jsonFingerPrintUsers = new JSONArray();
                jsonObjectFingerPrint.put("user_email", userEmail);
                jsonObjectFingerPrint.put("is_finger_print_enable",isFingerPrintEnable);
                jsonFingerPrintUsers.put(jsonObjectFingerPrint);
                SecurePrefs.getInstance().putString("finger_print_user", jsonFingerPrintUsers.toString());
            }


        }catch (Exception e){
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
