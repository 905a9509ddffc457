/*
 * Base fragment that gives screens shared API-failure handling, toolbar and bottom-menu syncing,
 * keyboard hiding and a rating prompt. Each onResume stamps the resume mark, schedules a
 * loading-dialog dismissal and syncs the bottom menu. Once the user's tour flags and name are set,
 * it hands off to scheduleRatingPrompt, which checks time windows, the App_Rater_user_action flag
 * and the current screen. inAppRate then runs either the Play In-App Review flow (feedback_version
 * true) or a custom Yes/No dialog, and both can lead to the feedback request that may open the
 * store listing. State is shared through SecurePrefs keys, static BaseActivity fields and the
 * static resumedAtMillis.
 */
package app.fragments;

import java.net.HttpURLConnection;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import callback.ApiCallback2;
import app.dialog.CustomDialog;
import app.dialog.RaterDialog;
import com.google.gson.Gson;
import com.google.android.gms.tasks.Task;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.NetworkUtils;
import app.util.SecurePrefs;

import com.bumptech.glide.Glide;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.ScreenTimerActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.AppFeedbackApi;
import com.rennetra.model.DecryptResponse;
import com.tarento.android.bean.ConnectionResponse;

/**
 * onSuccess of ApiCallback2 is not defined here, so each concrete subclass supplies it; onFailure
 * below is the shared handler.
 */
public abstract class AppRaterFragment extends Fragment implements ApiCallback2 {
      /**
       * Wall-clock time of the latest onResume, with 0 meaning none; it is static, so every
       * instance reads and clears the same mark.
       */
      private static long resumedAtMillis = 0L;
      /**
       * Opens BaseActivity with FLAG_ACTIVITY_CLEAR_TOP, which, when an instance is already in the
       * task, finishes the activities above it instead of stacking a new one.
       */
      CustomDialog.CustomDialogPositiveListener homeRedirectListener = new CustomDialog.CustomDialogPositiveListener() {
      @Override
      public void onClick() {
         Intent intent = new Intent(getActivity(), BaseActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(intent);
      }
   };

      /** OK of the logout question: ends the session and returns to the start screen. */
      CustomDialog.CustomDialogPositiveListener logoutListener = () -> ((BaseActivity) requireActivity()).logout();

      /** Shows the employer logo stored at sign-in, when there is one. */
      void applyLogo(ImageView logoView) {
         String employerLogo = SecurePrefs.getInstance().getString("employer_logo", "");
         // Nothing loads when no logo was stored or the fragment has no activity, so the view
         // keeps its current image.
         if(!TextUtils.isEmpty(employerLogo) && getActivity() != null) {
            Glide.with(this).load(AppUtils2.upgradeToHttps(employerLogo)).into(logoView);
         }
      }

      /**
       * Sends feedback request 58 and, on either result, clears App_Rater_Feedback_Captured and
       * opens this package's store listing unless feedback_version is set. Success stores the
       * current time in App_Rater_Last_Shown; failure stores 0 there.
       */
      private void submitFeedbackAndOpenStore() {
         AppFeedbackApi api = new AppFeedbackApi(getActivity(), "");
         api.sendRequest(58, new ApiCallback2() {
         @Override
         public void onSuccess(APIBaseClass apiBaseClass, int requestCode) {
            SecurePrefs.getInstance().putLong("App_Rater_Last_Shown", System.currentTimeMillis());
            SecurePrefs.getInstance().putBoolean("App_Rater_Feedback_Captured", false);
            if(!SecurePrefs.getInstance().getBoolean("feedback_version", false)) {
               startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
            }
         }

            @Override
            public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse connectionResponse) {
               SecurePrefs.getInstance().putLong("App_Rater_Last_Shown", 0L);
               SecurePrefs.getInstance().putBoolean("App_Rater_Feedback_Captured", false);
               if(!SecurePrefs.getInstance().getBoolean("feedback_version", false)) {
                  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
               }
            }
         });
      }

      /**
       * Public entry to getResumeElapsed; calling it consumes the resume mark, so only the first
       * caller after an onResume gets a non-zero value.
       */
      public static long getResumeElapsedMillis() {
         return getResumeElapsed();
      }

      /**
       * Completion listener of requestReviewFlow, so it runs on both success and failure. A
       * successful request launches the review UI; a failed one records now as the last rater
       * display, so the 30-day wait in scheduleRatingPrompt counts from now.
       */
      private void launchReviewFlow(ReviewManager managerInstance, Task reviewInfoTask) {
         if(reviewInfoTask.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) reviewInfoTask.getResult();
            // A null ReviewInfo ends the flow without writing any timestamp.
            if(reviewInfo != null) {
               Task flow = managerInstance.launchReviewFlow(getActivity(), reviewInfo);
               // The completion listener fires after success or failure alike, so onReviewResult
               // runs even when onReviewFailed also does.
               flow.addOnCompleteListener(res -> onReviewResult(res));
               flow.addOnFailureListener(error -> onReviewFailed(error));
            }
         } else {
            SecurePrefs.getInstance().putLong("last_app_rater_visible", System.currentTimeMillis());
         }
      }

      /**
       * The finished Play review goes through the same feedback request as the dialog's Yes; this
       * path is reached only with feedback_version true, so the store page is not opened unless
       * the flag changed meanwhile.
       */
      private void onReviewResult(Task res) {
         submitFeedbackAndOpenStore();
      }

      private static void onReviewFailed(Exception error) {
            SecurePrefs.getInstance().putLong("last_app_rater_visible", System.currentTimeMillis());
      }

      /**
       * Failure of requestReviewFlow itself; in that case the completion listener in inAppRate
       * writes the same timestamp too.
       */
      private static void onReviewRequestFailed(Exception error) {
         SecurePrefs.getInstance().putLong("last_app_rater_visible", System.currentTimeMillis());
      }

      /**
       * With feedback_version true it starts the Play review request and returns in every case: a
       * detached or finishing activity, or an exception, which is recorded. Only with the flag
       * false does it fall through to the custom dialog.
       */
      private void inAppRate() {
         if(SecurePrefs.getInstance().getBoolean("feedback_version", false)) {
            try {
               if(getActivity() != null && !getActivity().isFinishing()) {
                  ReviewManager manager = ReviewManagerFactory.create(getActivity());
                  Task task = manager.requestReviewFlow();
                  task.addOnCompleteListener(res -> launchReviewFlow(manager, res));
                  task.addOnFailureListener(error -> onReviewRequestFailed(error));
                  return;
               }
               // Detached or finishing activity: nothing is shown and no timestamp is written.
               return;
            } catch (Exception exception) {
               FirebaseCrashlytics.getInstance().recordException(exception);
               return;
            }
         }
         showAppRater();
      }

      // Time since the last onResume; the mark is cleared on every call.
      private static long getResumeElapsed() {
         // Example: resumed at 1,000,000 ms and called at 1,004,500 ms, it returns 4,500; a second
         // call returns 0.
         try {
            if(resumedAtMillis <= 0L) {
               return 0L;
            }
            return System.currentTimeMillis() - resumedAtMillis;
         } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
         } finally {
            // finally runs after the return value is computed, so the result is kept while the
            // mark is reset.
            resumedAtMillis = 0L;
         }
         return 0L;
      }

      /**
       * Records the display time before showing, so the 30-day window counts from this attempt
       * even if building the dialog throws, then logs the popup event.
       */
      private void showAppRater() {
            try {
               SecurePrefs.getInstance().putLong("last_app_rater_visible", System.currentTimeMillis());
               AnalyticsEvents.logPopup(getActivity(), "FeedbackPopUPShown");
               Dialogs.showOptionsDialog(getActivity(), R.string.app_rater_message, R.string.yes, (new RaterDialog.RaterDialogPositiveListener() {
                  @Override
                  public void onClick() {
                     AnalyticsEvents.logUserActionWithScreen(getActivity(), "ButtonClick", "Yes", BaseActivity.currentScreenName, BaseActivity.currentScreenName);
                     // Yes: the same feedback request as the Play flow; since this dialog is
                     // reached with feedback_version false, the store listing opens afterwards.
                     submitFeedbackAndOpenStore();
                  }
               }), R.string.no, (new RaterDialog.RaterDialogNegativeListener() {
                  @Override
                  public void onClick() {
                     // No: the feedback screen is pushed only while is_feedback is false, and
                     // scheduleRatingPrompt clears that flag before each prompt.
                     if(!SecurePrefs.getInstance().getBoolean("is_feedback", false)) {
                        AnalyticsEvents.logUserActionWithScreen(getActivity(), "ButtonClick", "No", BaseActivity.currentScreenName, BaseActivity.currentScreenName);
                        FeedbackFragment fragment = new FeedbackFragment();
                        ((BaseActivity) requireActivity()).showFragmentOptionalBackStack("app_rater_new", "AppRaterScreen", BaseActivity.currentScreenName, fragment, true);
                     }
                  }
               }));
            } catch (Exception exception) {
               FirebaseCrashlytics.getInstance().recordException(exception);
         }
      }

      /**
       * Posted through runOnUiThread so a call from a background thread still touches views on the
       * main thread; on the main thread it runs at once.
       */
      private void showNetworkError() {
         getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               LoadingDialog.dismissForActivity(getActivity());
               AppUtils2.showMessage(getActivity(), getResources().getString(R.string.network_problem));
            }
         });
      }

      /**
       * Same as showNetworkError, but a missing string resource is logged instead of thrown;
       * onResume uses this variant.
       */
      private void showNetworkErrorSafely() {
         getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               try {
                  LoadingDialog.dismissForActivity(getActivity());
                  AppUtils2.showMessage(getActivity(), getResources().getString(R.string.network_problem));
               } catch (Resources.NotFoundException e) {
                  AnalyticsEvents.logException(getActivity(), e);
               }
            }
         });
      }

      /**
       * Applies title and bar setup to the hosting BaseActivity on the UI thread, passing the
       * stored dashboard_color_bg to both the status bar and the app bar. searchExpanded true
       * disables the drawer indicator and collapses the app bar; an empty stored color is passed
       * on as is.
       */
      protected void applyToolbarStyle(String title, boolean showSearch, boolean showFilter, boolean accentHeader, boolean forceStatusBarLight, boolean searchExpanded, Drawable drawable) {
            try {
               // The try covers requireActivity, which throws IllegalStateException when the
               // fragment is detached, and the posting; the posted body runs later outside it.
               requireActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     String statusBarColor = SecurePrefs.getInstance().getString("dashboard_color_bg", "");
                     ((BaseActivity) requireActivity()).setToolbarTitle(title);
                     ((BaseActivity) requireActivity()).setDrawerIndicatorEnabled(!searchExpanded);
                     ((BaseActivity) requireActivity()).setAppBarCollapsed(searchExpanded);
                     ((BaseActivity) requireActivity()).applyStatusBarColor(statusBarColor);
                     ((BaseActivity) requireActivity()).updateAppBar(statusBarColor, showSearch, showFilter);
                     ((BaseActivity) requireActivity()).applyDashboardStatusBar(forceStatusBarLight);
                     ((BaseActivity) requireActivity()).setLeftMenuVisible(accentHeader);
                     ((BaseActivity) requireActivity()).setToolbarBackground(drawable);
                  }
               });
            } catch (Exception exception) {
               FirebaseCrashlytics.getInstance().recordException(exception);
         }
      }

      /**
       * Same sequence as applyToolbarStyle without setting a title, so the activity keeps its
       * current one.
       */
      protected void applyToolbarStyleAlt(boolean showSearch, boolean showFilter, boolean showMenu, boolean forceStatusBarLight, boolean searchExpanded, Drawable drawable) {
            try {
               requireActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     String statusBarColor = SecurePrefs.getInstance().getString("dashboard_color_bg", "");
                     ((BaseActivity) requireActivity()).setDrawerIndicatorEnabled(!searchExpanded);
                     ((BaseActivity) requireActivity()).setAppBarCollapsed(searchExpanded);
                     ((BaseActivity) requireActivity()).applyStatusBarColor(statusBarColor);
                     ((BaseActivity) requireActivity()).updateAppBar(statusBarColor, showSearch, showFilter);
                     ((BaseActivity) requireActivity()).applyDashboardStatusBar(forceStatusBarLight);
                     ((BaseActivity) requireActivity()).setLeftMenuVisible(showMenu);
                     ((BaseActivity) requireActivity()).setToolbarBackground(drawable);
                  }
               });
            } catch (Exception exception) {
               FirebaseCrashlytics.getInstance().recordException(exception);
         }
      }

      /**
       * Does nothing for a null view or a missing or finishing activity; flag 0 hides the keyboard
       * without conditions.
       */
      public void hideKeyboard(View view) {
            try {
               if(getActivity() != null && !getActivity().isFinishing() && view != null) {
                  InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                  inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
               }
            } catch (Exception e) {
               e.printStackTrace();
         }
      }

      /**
       * Dismisses the loading dialog, then picks one reaction by response code. Example: code 1004
       * while ScreenTimerActivity.networkCheckPending is true skips the network message, matches
       * neither 1007 nor 401/402, and ends in the toast branch.
       */
      @Override
      public void onFailure(APIBaseClass api, ConnectionResponse response) {
         LoadingDialog.dismissForActivity(getActivity());
         if(response.getResponseCode() == 1004 && !ScreenTimerActivity.networkCheckPending) {
            showNetworkError();
         } else if(response.getResponseCode() == 1007) {
            showServerError();
         } else if(response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED || response.getResponseCode() == 402) {
            showMultiLoginAlert(getActivity(), response.getErrorMessage());
         } else if(getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  // A response body is parsed as DecryptResponse JSON for its message. Without a
                  // body, the connection's error message is shown. A body that isn't such JSON (an
                  // HTML error page, or an empty one) is logged and shows nothing.
                  if(response.getResponseString() != null) {
                     String responseString = response.getResponseString();
                     try {
                        DecryptResponse decryptResponse = new Gson().fromJson(responseString, DecryptResponse.class);
                        Toast.makeText(getActivity(), decryptResponse.getMessage(), Toast.LENGTH_LONG).show();
                     } catch (Exception e) {
                        AnalyticsEvents.logException(getActivity(), e);
                     }
                  } else {
                     Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                  }
               }
            });
         }
      }

      @Override
      public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
      }

      @Override
      public void onPause() {
         super.onPause();
         // A live activity has its own dialog dismissed; when it is gone or finishing, the global
         // dismiss is used.
         if(getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.dismissForActivity(getActivity());
         } else {
            LoadingDialog.dismiss();
         }

         System.gc();
         // With the mark cleared, getResumeElapsed returns 0 while the fragment is paused.
         resumedAtMillis = 0L;
      }

      @Override
      public void onResume() {
         super.onResume();
         System.gc();
         // new Handler() binds to the calling thread's looper, here the main thread; the runnable
         // is not removed on pause, so the dismissal 10 seconds later runs even if the fragment
         // has paused.
         Handler handler = new Handler();
         Runnable runnable = new Runnable() {
            @Override
            public void run() {
               LoadingDialog.dismissForActivity(getActivity());
            }
         };
         handler.postDelayed(runnable, 10000L);
         resumedAtMillis = System.currentTimeMillis();
         // Syncs the bottom menu to BaseActivity.currentFragment, which may be another fragment
         // than this one.
         selectMenuForFragment(BaseActivity.currentFragment);
         // A pending check in ScreenTimerActivity suppresses the offline message.
         if(!NetworkUtils.isNetworkAvailable(getActivity()) && !ScreenTimerActivity.networkCheckPending) {
            LoadingDialog.dismissForActivity(getActivity());
            showNetworkErrorSafely();
         }

         String userEmail = SecurePrefs.getInstance().getString("EMAIL_ID", "");
         // Skipped for an empty email and once NEW_USER_ followed by that email is stored as true.
         if(!TextUtils.isEmpty(userEmail) && !SecurePrefs.getInstance().getBoolean("NEW_USER_" + userEmail, false)) {
            AppUtils2.isFirstLaunchForUser(getActivity(), userEmail);
         }

         String userId = SecurePrefs.getInstance().getString("USER_ID", "");
         // Keys are prefixed with USER_ID, so each signed-in user has separate tour flags; with no
         // USER_ID the bare suffixes are used.
         String appTourDashboardKey = userId + "DASHBOARD_APP_TOUR_SHOWN";
         String appTourSideMenuKey = userId + "SIDE_MENU_APP_TOUR_SHOWN";
         String appTourBottomNavKey = userId + "BOTTOM_BAR_APP_TOUR_SHOWN";
         String appTourInfoKey = userId + "APP_TOUR_INFO";
         String idCardListKey = userId + "List_your_id_card_show";
         String inviteFamilyKey = userId + "List_invite_family";
         boolean dashboardTourShown = SecurePrefs.getInstance().getBoolean(appTourDashboardKey, false);
         boolean sideMenuTourShown = SecurePrefs.getInstance().getBoolean(appTourSideMenuKey, false);
         boolean bottomNavTourShown = SecurePrefs.getInstance().getBoolean(appTourBottomNavKey, false);
         // APP_TOUR_INFO defaults to true, unlike the others, so a user with no stored value never
         // reaches the prompt below.
         boolean appTourInfoShown = SecurePrefs.getInstance().getBoolean(appTourInfoKey, true);
         boolean idCardListShown = SecurePrefs.getInstance().getBoolean(idCardListKey, false);
         boolean inviteFamilyShown = SecurePrefs.getInstance().getBoolean(inviteFamilyKey, false);
         // The prompt is considered only when all five tour flags are true and APP_TOUR_INFO is
         // stored as false.
         if(dashboardTourShown && sideMenuTourShown && bottomNavTourShown && idCardListShown && inviteFamilyShown && !appTourInfoShown) {
            String firstName = SecurePrefs.getInstance().getString("first_name", "");
            String lastName = SecurePrefs.getInstance().getString("last_name", "");
            // On the profile edit screen, or when both name parts are empty, the rater state is
            // reset instead.
            if(!(BaseActivity.currentFragment instanceof ProfileEditFragment) && (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName))) {
               boolean feedbackPopup = SecurePrefs.getInstance().getBoolean("show_feedback", true);
               if(feedbackPopup) {
                  SecurePrefs.getInstance().putBoolean("FRESH_INSTALL", false);
                  scheduleRatingPrompt();
               } else {
                  SecurePrefs.getInstance().putBoolean("App_Rater_user_action", false);
                  SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", 0L);
               }
            } else {
               SecurePrefs.getInstance().putBoolean("App_Rater_user_action", false);
               SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", 0L);
            }
         }

         // The tracker survives a resume only on these four card screens; anywhere else it is
         // zeroed after scheduleRatingPrompt has read it.
         if(!(BaseActivity.currentFragment instanceof BenefitsCardFragment) && !(BaseActivity.currentFragment instanceof IdCardListFragment) && !(BaseActivity.currentFragment instanceof DynamicIdCardFragment) && !(BaseActivity.currentFragment instanceof IdCardFragment)) {
            SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", 0L);
         }
      }

      /**
       * With feedback_version true the visible time is set to now first, so the difference is near
       * 0 and the 5-second branch runs; with no stored time the default is now as well. Example:
       * last shown 10 days ago gives 864,000,000 ms, between 5,000 and 2,592,000,000, so nothing
       * happens.
       */
      private void scheduleRatingPrompt() {
         if(SecurePrefs.getInstance().getBoolean("feedback_version", false)) {
            SecurePrefs.getInstance().putLong("last_app_rater_visible", System.currentTimeMillis());
         }

         // Re-arms the dialog's No path that pushes FeedbackFragment.
         SecurePrefs.getInstance().putBoolean("is_feedback", false);
         long lastRater = SecurePrefs.getInstance().getLong("last_app_rater_visible", System.currentTimeMillis());
         long diffInMillies = System.currentTimeMillis() - lastRater;
         long postponeMillis = 30000L;
         boolean userActionAfterInstall;
         long firstInstallTime;
         long ratingDelayMillis;
         // More than 30 days since the rater was last shown, or within 5 seconds of it
         if(diffInMillies > 2592000000L) {
            userActionAfterInstall = SecurePrefs.getInstance().getBoolean("App_Rater_user_action", false);
            // The tracker holds when the 30-second wait began; a missing key reads as now, and a
            // stored 0 is replaced by now and saved, so either case restarts the wait. Example: a
            // start 45,000 ms ago gives 45,000 > 30,000 and prompts.
            firstInstallTime = SecurePrefs.getInstance().getLong("App_Rater_Time_Tracker", System.currentTimeMillis());
            if(firstInstallTime == 0L) {
               firstInstallTime = System.currentTimeMillis();
               SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", firstInstallTime);
            }

            ratingDelayMillis = System.currentTimeMillis() - firstInstallTime;
            // Prompts only after a user action was recorded, and only when the current fragment is
            // set and is none of the listed screens.
            if(userActionAfterInstall && BaseActivity.currentFragment != null && !(BaseActivity.currentFragment instanceof IdCardListFragment) && !(BaseActivity.currentFragment instanceof IdCardFragment) && !(BaseActivity.currentFragment instanceof DynamicIdCardFragment) && !(BaseActivity.currentFragment instanceof CallConciergeFragment) && !(BaseActivity.currentFragment instanceof PlanInfoFragment) && !(BaseActivity.currentFragment instanceof SummaryPlanInfoFragment) && !(BaseActivity.currentFragment instanceof NotificationListFragment) && !(BaseActivity.currentFragment instanceof NotificationFragment) && !(BaseActivity.currentFragment instanceof InviteFamilyMembersFragment) && !(BaseActivity.currentFragment instanceof EditInviteFamilyFragment) && !(BaseActivity.currentFragment instanceof AddFamilyMemberFragment) && !(BaseActivity.currentFragment instanceof BenefitsCardFragment)) {
               if(ratingDelayMillis > postponeMillis) {
                  // Both flags are cleared before prompting, so the next resume starts a fresh
                  // wait.
                  SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", 0L);
                  SecurePrefs.getInstance().putBoolean("App_Rater_user_action", false);
                  inAppRate();
               } else if(BaseActivity.currentScreenName.equalsIgnoreCase(CallConciergeFragment.class.getSimpleName()) || BaseActivity.currentScreenName.equalsIgnoreCase(PlanInfoFragment.class.getSimpleName()) || BaseActivity.currentScreenName.equalsIgnoreCase(TalkToDoctorFragment.class.getSimpleName())) {
                  SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", 0L);
                  SecurePrefs.getInstance().putBoolean("App_Rater_user_action", false);
                  inAppRate();
               }
            }
         } else if(diffInMillies < 5000L) {
            userActionAfterInstall = SecurePrefs.getInstance().getBoolean("App_Rater_user_action", false);
            firstInstallTime = SecurePrefs.getInstance().getLong("App_Rater_Time_Tracker", System.currentTimeMillis());
            if(firstInstallTime == 0L) {
               firstInstallTime = System.currentTimeMillis();
               SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", firstInstallTime);
            }

            ratingDelayMillis = System.currentTimeMillis() - firstInstallTime;
            if(userActionAfterInstall && BaseActivity.currentFragment != null && !(BaseActivity.currentFragment instanceof IdCardListFragment) && !(BaseActivity.currentFragment instanceof IdCardFragment) && !(BaseActivity.currentFragment instanceof DynamicIdCardFragment) && !(BaseActivity.currentFragment instanceof CallConciergeFragment) && !(BaseActivity.currentFragment instanceof PlanInfoFragment) && !(BaseActivity.currentFragment instanceof SummaryPlanInfoFragment) && !(BaseActivity.currentFragment instanceof NotificationListFragment) && !(BaseActivity.currentFragment instanceof NotificationFragment) && !(BaseActivity.currentFragment instanceof InviteFamilyMembersFragment) && !(BaseActivity.currentFragment instanceof EditInviteFamilyFragment) && !(BaseActivity.currentFragment instanceof AddFamilyMemberFragment) && !(BaseActivity.currentFragment instanceof BenefitsCardFragment)) {
               if(ratingDelayMillis > postponeMillis) {
                  SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", 0L);
                  SecurePrefs.getInstance().putBoolean("App_Rater_user_action", false);
                  inAppRate();
               } else if(BaseActivity.currentScreenName.equalsIgnoreCase(CallConciergeFragment.class.getSimpleName()) || BaseActivity.currentScreenName.equalsIgnoreCase(PlanInfoFragment.class.getSimpleName()) || BaseActivity.currentScreenName.equalsIgnoreCase(TalkToDoctorFragment.class.getSimpleName())) {
                  SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", 0L);
                  SecurePrefs.getInstance().putBoolean("App_Rater_user_action", false);
                  inAppRate();
               }
            }
         }
      }

      @Override
      public void onStart() {
         super.onStart();
         // Clears the mark so it is set only by an onResume after this start.
         resumedAtMillis = 0L;
      }

      @Override
      public void onStop() {
         super.onStop();
         System.gc();
      }

      /**
       * Maps the fragment's simple class name to a bottom-menu id through
       * BaseActivity.exitDialogScreens, looking up NotificationListFragment as "oehub". A name
       * present with a null id changes nothing; an absent name or a null map resets the selection.
       */
      public void selectMenuForFragment(Fragment fragment) {
         String classname = fragment.getClass().getSimpleName();
         if(classname.equalsIgnoreCase("NotificationListFragment")) {
            classname = "oehub";
         }

         try {
            if(BaseActivity.exitDialogScreens != null && BaseActivity.exitDialogScreens.containsKey(classname)) {
               Integer popupId = (Integer) BaseActivity.exitDialogScreens.get(classname);
               if(popupId != null) {
                  selectMenuItem(popupId);
               }
            } else {
               resetMenuSelection();
            }
         } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
         }
      }

      /**
       * pageIndex and page_indicator_pos are saved before the item is checked; an id with no menu
       * item makes findItem return null, and that exception is recorded after both values were
       * stored.
       */
      public void selectMenuItem(int menuId) {
            try {
               Menu menu = BaseActivity.bottomNavigationView.getMenu();
               BaseActivity.pageIndex = menuId;
               SecurePrefs.getInstance().putInt("page_indicator_pos", menuId);
               if(menu != null) {
                  menu.findItem(menuId).setChecked(true);
               }
            } catch (Exception exception) {
               FirebaseCrashlytics.getInstance().recordException(exception);
         }
      }

      /**
       * Does nothing when the navigation view is null; otherwise sets index 4, saves it, and hides
       * and checks the item with that id.
       */
      public void resetMenuSelection() {
            try {
               if(BaseActivity.bottomNavigationView != null) {
                  BaseActivity.pageIndex = 4;
                  SecurePrefs.getInstance().putInt("page_indicator_pos", BaseActivity.pageIndex);
                  BaseActivity.bottomNavigationView.getMenu().findItem(BaseActivity.pageIndex).setVisible(false).setChecked(true);
               }
            } catch (Exception exception) {
               FirebaseCrashlytics.getInstance().recordException(exception);
         }
      }

      /**
       * Shows server_error on the UI thread; onFailure has already dismissed the loading dialog.
       */
      private void showServerError() {
         getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               AppUtils2.showMessage(getActivity(), getResources().getString(R.string.server_error));
            }
         });
      }

      /**
       * Shown only for a live activity; an exception while building the confirmation is recorded
       * instead of thrown.
       */
      public void showMultiLoginAlert(Activity activity, String message) {
            if(activity != null && !activity.isFinishing()) {
               activity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     try {
                        Dialogs.showConfirm(activity, activity.getString(R.string.multi_login_alert), new LoginRedirectCallback(activity));
                     } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                     }
                  }
               });
         }
      }
   }
