/*
 * Offers two ways to reach a doctor. A phone button dials a number from secure preferences through
 * BaseActivity. A video button reads a Play Store URL from preferences, pulls a package name out
 * of it, and either launches that app or opens its store page. onCreate loads the toolbar title,
 * and onResume applies it and shows a stored message once. API failures close the loading dialog
 * and show a toast, and successes are ignored.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

import androidx.core.content.ContextCompat;
import app.dialog.CustomDialog;
import app.util.AnalyticsEvents;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

public class TalkToDoctorFragment extends AppRaterFragment {
   /**
    * Toolbar title; onCreate fills it from the feature_name pref, falling back to a string
    * resource.
    */
   private String featureName = "";

   /**
    * Asks the package manager for the package. NameNotFoundException means the app is not
    * installed and is also recorded to Crashlytics, so each check for a missing app logs a
    * non-fatal report.
    */
   private boolean isPackageInstalled(Context context, String packageName) {
      PackageManager packageManager = context.getPackageManager();

      try {
         packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
         return true;
      } catch (PackageManager.NameNotFoundException e) {
         FirebaseCrashlytics.getInstance().recordException(e);
         return false;
      }
   }

   private void showMessageDialog(String message) {
      Dialogs.showConfirm(this.getActivity(), message, new CustomDialog.CustomDialogPositiveListener() {
         @Override
         public void onClick() {
         }
      });
   }

   private void openStoreLinkFromUrl(String url) {
      String packageName = url.split("=", 2)[1];

      if (!TextUtils.isEmpty(packageName) && packageName.contains("&")) {
         packageName = packageName.split("&", 2)[0];

         if (TextUtils.isEmpty(packageName)) {
            packageName = null;
         }
      }

      if (!TextUtils.isEmpty(packageName) && this.getActivity() != null && !this.getActivity().isFinishing()) {
         openAppOrStore(this.getActivity(), packageName);
      }

   }

   public void openAppOrStore(Context context, String packageName) {
      Intent intent = null;

      try {
         if (isPackageInstalled(context, packageName)) {
            try {
               intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
               if (intent != null) {
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               }
            } catch (Exception e) {
               FirebaseCrashlytics.getInstance().recordException(e);
            }
         }

         if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
         }

         context.startActivity(intent);
      } catch (Exception e) {
         intent = new Intent(Intent.ACTION_VIEW);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         intent.setData(Uri.parse("market://details?id=" + packageName));
         try {
            context.startActivity(intent);
         } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
         }
      }

   }

   @Override
   public void onFailure(final APIBaseClass apiBaseClass, final ConnectionResponse response) {
      super.onFailure(apiBaseClass, response);
      if (this.getActivity() != null && !this.getActivity().isFinishing()) {
         LoadingDialog.dismissForActivity(this.getActivity());
         this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               Toast.makeText(TalkToDoctorFragment.this.getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
         });
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (TextUtils.isEmpty(this.featureName)) {
         // featureName starts empty, so a new instance reads it here.
         featureName = SecurePrefs.getInstance().getString("feature_name", this.getString(R.string.app_name_in_dialog));
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.activity_talk_to_doctor, container, false);
      final View phoneCallButton = view.findViewById(R.id.phone_call_doctor);
      phoneCallButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Marks a user action for the app rater before dialing; the number falls back to a
            // string resource when the pref is unset.
            SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
            AnalyticsEvents.logUserAction(TalkToDoctorFragment.this.getActivity(), "Phone", "Call", "talk_to_a_doctor");
            String phoneNumber = SecurePrefs.getInstance().getString("talk_to_doctor_reference", TalkToDoctorFragment.this.getString(R.string.tele_number));
            ((BaseActivity)TalkToDoctorFragment.this.getActivity()).dialPhoneNumber(phoneNumber, "talk_to_a_doctor");
         }
      });
      final View videoCallButton = view.findViewById(R.id.video_call_doctor);
      videoCallButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
            AnalyticsEvents.logUserAction(TalkToDoctorFragment.this.getActivity(), "Phone", "Video", "talk_to_a_doctor");
            String intentLink = SecurePrefs.getInstance().getString("talk_to_a_doctor_play_store_url", "https://play.google.com/store/apps/details?id=com.mdlive.mobile&hl=en");
            // The stored link is used only if it names play.google.com and contains =, which
            // openStoreLinkFromUrl needs for its split; otherwise the built-in store URL is used.
            if (!TextUtils.isEmpty(intentLink) && intentLink.contains("play.google.com") && intentLink.contains("=")) {
               TalkToDoctorFragment.this.openStoreLinkFromUrl(intentLink);
            } else {
               TalkToDoctorFragment.this.openStoreLinkFromUrl("https://play.google.com/store/apps/details?id=com.mdlive.mobile&hl=en");
            }

         }
      });
      return view;
   }

   @Override
   public void onResume() {
      super.onResume();
      applyToolbarStyle(this.featureName, false, true, true, false, false, ContextCompat.getDrawable(this.getActivity(), R.drawable.talk_to_a_doctor));
      String message = SecurePrefs.getInstance().getString("talk_to_a_doctor_active_message", "");
      boolean isDialogShown;
      // The flag is stored before the dialog opens, so the message shows once and stays suppressed
      // on later resumes while the flag holds true; an empty message never sets the flag.
      if (!TextUtils.isEmpty(message)) {
         isDialogShown = SecurePrefs.getInstance().getBoolean("talk_to_doctor_is_dialog_shown", false);
         if (!isDialogShown) {
            SecurePrefs.getInstance().putBoolean("talk_to_doctor_is_dialog_shown", true);
            this.showMessageDialog(message);
         }
      }

   }

   @Override
   public void onSuccess(APIBaseClass apiBaseClass, int operationCode) {
   }
}
