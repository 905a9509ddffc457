/*
 * Builds the home dashboard: up to six feature tiles from the cached dashboard JSON, a banner or
 * fallback logo, and an unread badge on the message tile. Each tile tap is routed by feature key
 * to a fragment, an e-mail or dial action, a browser, or an inactive-feature dialog. From onResume
 * a 200 ms delayed check runs a first-run tour: a welcome dialog, then one bubble per pending
 * tile, with progress kept as per-user flags in SecurePrefs. The ID card tile can start a
 * permission request and then a chain of uploads whose onSuccess cases start each next step and
 * finally open the card screen.
 */
package app.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.IDCardGetAPI;
import com.rennetra.api.IDCardSendAPI;
import com.rennetra.model.DashboardModel;
import com.rennetra.model.FeatureModel;
import com.rennetra.util.bubbleshowcase.ShowcaseAlignment;
import com.tarento.android.bean.ConnectionResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dialog.CustomDialog;
import com.rennetra.util.bubbleshowcase.BubbleShowcase;
import com.rennetra.util.bubbleshowcase.BubbleShowcaseBuilder;
import app.storage.NoSqlStore;
import app.util.AnalyticsEvents;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

/**
 * Renders the home dashboard with service tiles/cards.
 */
public class DashboardFragment extends AppRaterFragment {

    /**
     * Static, so every instance of this fragment shares it. It is read again from SecurePrefs in
     * loadDashboard and onResume. -1 means no stored count, and the badge is shown only when the
     * value is above 0.
     */
    static int unreadCount = -1;
    private BubbleShowcase showcase;
    private TextView appNameView;
    /**
     * Raw list filled by showNextTour from the same cached JSON as the tiles. Its indexes match
     * the grid child indexes and the tourSteps keys, which is how a tour step finds its title, its
     * FeatureModel and its anchor view.
     */
    private ArrayList features;
    private GridLayout featureGrid;
    private ImageView logoView;
    private NestedScrollView scrollView;
    public String appPackage;
    /**
     * Maps a tile index (an Integer below 6) to the feature key of a tour step still to show. It
     * is rebuilt only when empty, pruned as landing flags get set, and emptied one entry at a time
     * by onTourStepDone.
     */
    HashMap tourSteps = new HashMap();

    /**
     * Passed to every inactive-feature confirm dialog; dismissing that dialog needs no further
     * action, so the listener does nothing.
     */
    CustomDialog.CustomDialogPositiveListener okCallback = () -> noopOk();

    /**
     * Cancel action for the logout confirmation, which only has to close the dialog.
     */
    CustomDialog.CustomDialogNegativeListener cancelCallback = () -> noopCancel();

    /**
     * Created lazily in onStart and set back to null in onStop, so each start/stop pair registers
     * exactly one receiver instance.
     */
    private BroadcastReceiver notificationReceiver;
    /**
     * Set from the "setting_geofencing" fragment argument in onCreate. The first delayed tour
     * check clears it, resets every tour flag and restarts the welcome dialog.
     */
    private Boolean geofencingRequested = false;

    /**
     * Holds the delayed tour check posted by scheduleTourCheck; onPause removes its callbacks and
     * drops it so the check can't fire after the screen is left.
     */
    Handler handler = null;
    /**
     * Grid child the current bubble points at, together with the feature of that step; both are
     * overwritten on each showNextTour call.
     */
    private View tourAnchor = null;
    private FeatureModel tourFeature = null;
    /**
     * Ends the whole tour for the current user by setting every dashboard, landing, side-menu and
     * list flag to done. APP_TOUR_INFO goes to false so the welcome dialog is not offered again,
     * and "continue" goes to false. Every key is prefixed with USER_ID, so each signed-in user
     * keeps separate progress. resetTourFlags writes the opposite value to each of these same
     * keys.
     */
    private void markTourShown() {
        String uId = SecurePrefs.getInstance().getString("USER_ID", "");
        String dashboardShown = uId
                + "DASHBOARD_APP_TOUR_SHOWN";
        String bottomBarAppTour = uId + "BOTTOM_BAR_APP_TOUR_SHOWN";
        String bottomBar_talk_to_a_doctor = uId + "LANDING_"
                + "talk_to_a_doctor";
        String bottomBar_plan_info = uId + "LANDING_" + "plan_info";
        String bottomBar_your_id_card = uId + "LANDING_" + "your_id_card";
        String bottomBar_invite_family = uId + "LANDING_"
                + "invite_family";
        String bottomBar_pokitdok = uId + "LANDING_" + "pokitdok";
        String bottomBar_wellness = uId + "LANDING_" + "wellness";
        String bottomBar_oehub = uId + "LANDING_" + "oehub";
        String side_menu_benefits_card = uId + "LANDING_"
                + "benefits_card";
        String setting_geofencing = uId + "LANDING_"
                + "setting_geofencing";
        String side_menu_app_tour = uId + "SIDE_MENU_APP_TOUR_SHOWN";
        String app_tour_info = uId + "APP_TOUR_INFO";
        String showcaseshown_side_menu = uId + "isShowcase_SideMenu";
        String list_your_id_card_show = uId + "List_your_id_card_show";
        String list_invite_family_show = uId + "List_invite_family";
        SecurePrefs.getInstance().putBoolean(dashboardShown, true);
        SecurePrefs.getInstance().putBoolean(bottomBarAppTour, true);
        SecurePrefs.getInstance().putBoolean(bottomBar_talk_to_a_doctor, true);
        SecurePrefs.getInstance().putBoolean(bottomBar_plan_info, true);
        SecurePrefs.getInstance().putBoolean(bottomBar_your_id_card, true);
        SecurePrefs.getInstance().putBoolean(bottomBar_invite_family, true);
        SecurePrefs.getInstance().putBoolean(bottomBar_pokitdok, true);
        SecurePrefs.getInstance().putBoolean(bottomBar_wellness, true);
        SecurePrefs.getInstance().putBoolean(bottomBar_oehub, true);
        SecurePrefs.getInstance().putBoolean(side_menu_benefits_card, true);
        SecurePrefs.getInstance().putBoolean(setting_geofencing, true);
        SecurePrefs.getInstance().putBoolean(side_menu_app_tour, true);
        SecurePrefs.getInstance().putBoolean(app_tour_info, false);
        SecurePrefs.getInstance().putBoolean(showcaseshown_side_menu, true);
        SecurePrefs.getInstance().putBoolean(list_your_id_card_show, true);
        SecurePrefs.getInstance().putBoolean(list_invite_family_show, true);
        SecurePrefs.getInstance().putBoolean(uId + "continue", false);
    }

    /**
     * Picks among three paths from two per-user flags. If the tour is not finished and the welcome
     * has not been answered, it shows the welcome dialog. If the tour is not finished but the
     * welcome was answered, it continues with the tile bubbles. If the tour is finished, it hands
     * over to the activity's own tour.
     */
    private void showAppTour() {
        String uId = SecurePrefs.getInstance().getString("USER_ID", "");
        String firstName = SecurePrefs.getInstance().getString("first_name", "");
        String dashboardShown = uId + "DASHBOARD_APP_TOUR_SHOWN";
        String app_tour_info = uId + "APP_TOUR_INFO";
        // APP_TOUR_INFO defaults to true and DASHBOARD_APP_TOUR_SHOWN defaults to false, so a user
        // with no stored flags gets the welcome dialog.
        boolean isAppTourInfo = SecurePrefs.getInstance().getBoolean(app_tour_info, true);
        boolean isAppTourShown = SecurePrefs.getInstance().getBoolean(dashboardShown, false);

        if (!isAppTourShown && isAppTourInfo) {

            String title = getString(R.string.title_apptour);
            String desc = getString(R.string.showcase_info_message);
            // With a stored first name the welcome text comes from the format string with the name
            // filled in; otherwise the generic message is used.
            if (!TextUtils.isEmpty(firstName))
                desc = String.format(getString(R.string.showcase_info_message_username), firstName);

            String positiveBtnText = getString(R.string.next);
            String negativeText = getString(R.string.not_now);

            try {
                final Dialog dialog = new Dialog(requireActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corner);

                dialog.setContentView(R.layout.dialog_welcome);

                // The dialog cannot be dismissed by back or an outside tap, so the user has to
                // press one of the two buttons, and each button writes APP_TOUR_INFO.
                dialog.setCancelable(false);

                TextView titleTv = dialog.findViewById(R.id.title_tv);

                if (titleTv != null) {

                    titleTv.setText(title);
                }

                TextView messageTv = dialog.findViewById(R.id.desc_tv);

                if (messageTv != null) {

                    messageTv.setText(desc);
                }

                TextView buttonPositive = dialog.findViewById(R.id.btn_positive);

                buttonPositive.setText(positiveBtnText);

                TextView buttonNegative = dialog.findViewById(R.id.btn_negative);

                buttonNegative.setText(negativeText);

                buttonPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // "Next" records that the welcome was answered, logs acceptance and starts
                        // the first tile bubble before the dialog closes.
                        SecurePrefs.getInstance().putBoolean(app_tour_info, false);
                        AnalyticsEvents.logAppTour(getActivity(), uId, true);
                        showNextTour();
                        dialog.dismiss();
                    }
                });

                buttonNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // "Not now" also clears APP_TOUR_INFO, logs the refusal and then marks
                        // every tour flag as done through markTourShown, so no tour step is shown
                        // later.
                        SecurePrefs.getInstance().putBoolean(app_tour_info, false);
                        AnalyticsEvents.logAppTour(getActivity(), uId, false);
                        markTourShown();
                        dialog.dismiss();
                    }
                });

                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (!isAppTourShown) {
            // The welcome was answered earlier but steps remain, so the tour resumes at the next
            // pending tile without asking again.
            showNextTour();
        } else {

            // The dashboard part is complete, so control passes to the activity's delayed tour,
            // but only while the activity is still alive.
            if (getActivity() != null && !getActivity().isFinishing()) {

                ((BaseActivity) getActivity()).startAppTourWithDelay();
            }
        }

    }

    /**
     * Wraps one card photo as the JSON object the upload expects: an empty id, the card name and
     * plan type, a front/back flag, and the image as a Base64 data URL. It returns null when the
     * image can't be read or encoded, and the sync methods skip null cards, so an unreadable file
     * just leaves that side out of the request.
     */
    private JSONObject buildCardJson(Uri fileUri, String name, String planType, boolean isFront) {
        try {
            String data = encodeUriToBase64(fileUri);
            if (data == null) return null;
            JSONObject card = new JSONObject();
            card.put("id", "");
            card.put("name", name);
            card.put("data", "data:image/png;base64," + data);
            card.put("isFront", isFront);
            card.put("planType", planType);
            return card;
        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
            return null;
        }
    }

    /**
     * Decodes the whole file into a Bitmap and re-encodes it. The stream is closed by
     * try-with-resources. If the file can't be opened, or decodeStream returns null and
     * bitmapToBase64 then throws, the exception is logged and null is returned.
     */
    private String encodeUriToBase64(Uri uri) {
        try (InputStream inputStream = getActivity().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            return bitmapToBase64(bitmap);
        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
        }
        return null;
    }

    /**
     * Compresses at JPEG quality 100, the highest setting. Base64.DEFAULT wraps the output in
     * lines of 76 characters with line breaks, and those breaks end up inside the data URL.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Only read access to external storage is checked; when it is missing, the ID card tile asks
     * for it with request code 50.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns a drawable resource name, not an id; AppUtils2.getDrawableResId resolves it. Matching
     * is case-insensitive, but the "ic_" and "ic_dashboard_" names use the key exactly as given.
     * For example "plan_info" gives "ic_dashboard_plan_info", so every key that falls through
     * needs a drawable of that exact name.
     */
    private String iconForFeature(String featureKey) {
        if ("dynamic_idcard".equalsIgnoreCase(featureKey)) {
            return "ic_dashboard_your_id_card";
        } else if ("company_updates".equalsIgnoreCase(featureKey)) {
            return "ic_dashboard_oehub";
        } else if ("ultipro".equalsIgnoreCase(featureKey)) {
            return "ic_dashboard_visit_website";
        } else if ("covid_toolkit".equalsIgnoreCase(featureKey) ||
                "bswift".equalsIgnoreCase(featureKey)) {
            return "ic_dashboard_visit_website";
        } else if ("manager_toolkit".equalsIgnoreCase(featureKey)) {
            // These keys return the key itself as the drawable name, with no prefix; for example
            // "training" resolves the drawable named "training".
            return "manager_toolkit";
        } else if ("employee_toolkit".equalsIgnoreCase(featureKey)) {
            return "employee_toolkit";
        } else if ("training".equalsIgnoreCase(featureKey)) {
            return "training";
        } else if ("company_policies".equalsIgnoreCase(featureKey)) {
            return "company_policies";
        } else if ("wellness".equalsIgnoreCase(featureKey)) {
            return "ic_wellness";
        } else if ("benefits_counselor".equalsIgnoreCase(featureKey) ||
                "benefit_tips".equalsIgnoreCase(featureKey) ||
                "alex_hsa".equalsIgnoreCase(featureKey)) {
            // The key keeps the case it arrived with, so "benefit_tips" gives "ic_benefit_tips".
            return "ic_" + featureKey;
        }
        return "ic_dashboard_" + featureKey;
    }

    /**
     * Written by onSuccess for request 41; 0 when never fetched.
     */
    private int getIdCardCount() {
        return SecurePrefs.getInstance().getInt("id_card_count", 0);
    }

    /**
     * Builds the tiles from the dashboard JSON cached in NoSqlStore. Gson parses it into a
     * DashboardModel, and one card is inflated per feature in server order, up to six. Nothing is
     * added when the cache is missing, unparsable to a model, or has an empty list. It only adds
     * views, so each call appends to whatever the grid already holds.
     */
    private void loadDashboard(View v) {
        // The unread count is refreshed before the oehub badge is built, so the tile shows the
        // latest stored value.
        unreadCount = SecurePrefs.getInstance().getInt("unread_count", -1);
        ArrayList<FeatureModel> safeFeatures = null;
        String jsonString = NoSqlStore.getInstance().getString("dashboard_icons_key");
        if (jsonString != null) {
            DashboardModel model = new Gson().fromJson(jsonString, DashboardModel.class);
            if (model != null) {
                safeFeatures = model.getDashboard();
            }
        }
        if (safeFeatures != null && safeFeatures.size() > 0) {
            // Caps the tiles at six; for example nine features give tiles for indexes 0 to 5 only.
            // showNextTour uses the same limit (i < 6), so every tour step has a grid child at its
            // index.
            int loopSize = safeFeatures.size() > 6
                    ? 6 : safeFeatures.size();
            for (int i = 0; i < loopSize; i++) {
                FeatureModel model = safeFeatures.get(i);
                String drawableName = iconForFeature(model.getFeature_key());
                // For the concierge and help keys, the code stores whether the reference looks
                // like an e-mail address, so other screens can read it from SecurePrefs. The
                // pattern needs some text, an @, more text, a dot and lowercase letters only at
                // the end, matched against the whole string. An empty or null reference stores
                // false.
                if (model.getFeature_key().equals("call_a_conceirge") | model.getFeature_key().equals("call_for_help")) {
                    final Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
                    final boolean matchFound = !TextUtils.isEmpty(model.getReference()) ? pattern.matcher(model.getReference()).matches() : false;
                    SecurePrefs.getInstance().putBoolean("call_a_concierge_reference_is_email", matchFound);
                }
                // Inflated with no parent, so the layout's own root params are not applied; they
                // are set by hand below.
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View featureView = inflater.inflate(R.layout.row_feature_card, null);
                ImageView img = featureView.findViewById(R.id.place_holder_iv);
                CardView card = featureView.findViewById(R.id.card);
                TextView badge = featureView.findViewById(R.id.badge);
                // Hidden by default because only the oehub tile ever shows a badge.
                badge.setVisibility(View.GONE);
                TextView nameView = featureView.findViewById(R.id.place_holder_tv);
                if (model.getFeature_key().equalsIgnoreCase("oehub")) {
                    // Counts above 99 show "99", so 150 displays as "99" and 7 as "7". A count of
                    // 0 or the unset value -1 leaves the badge hidden.
                    if (unreadCount > 0) {
                        if (unreadCount > 99) {
                            badge.setText("99");
                        } else {
                            badge.setText("" + unreadCount);
                        }
                        badge.setVisibility(View.VISIBLE);
                    } else {
                        badge.setVisibility(View.GONE);
                    }
                }
                nameView.setText(model.getDisplay_name());
                // The drawable name from iconForFeature is resolved to a resource id here, so a
                // key with no matching drawable name affects only this call.
                img.setImageResource(AppUtils2.getDrawableResId(drawableName));
                // Each tile is 400 by 350 pixels, not density-scaled, with 16-pixel margins on the
                // left, right and bottom. The same params go on both the card and the root view,
                // and the GridLayout params are copied from them.
                LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(400, 350);
                tileParams.setMargins(16, 0, 16, 16);
                card.setLayoutParams(tileParams);
                featureView.setLayoutParams(tileParams);
                // The model captured here is the tile's own FeatureModel, so each click handler
                // routes its own feature through onFeatureSelected.
                featureView.setOnClickListener(v1 -> onTileClick(model, v1));
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(tileParams);
                // Tiles are added in feature order, so grid child i is feature i. showNextTour
                // relies on this through featureGrid.getChildAt(i).
                featureGrid.addView(featureView, layoutParams);
            }
        }
    }

    /**
     * The banner URL comes from SecurePrefs. If it is empty or fails to load, the Glide listener
     * falls back to the bundled logo. The app name text stays hidden either way.
     */
    private void loadBanner() {
        String bannerUrl = SecurePrefs.getInstance().getString("dashboard_banner", "");
        loadBannerImage(getActivity(), bannerUrl);
        if (appNameView != null) {
            appNameView.setVisibility(View.GONE);
        }
    }

    private void showSyncToast() {
        Toast.makeText(getActivity(), getString(R.string.sync_message_text_2), Toast.LENGTH_LONG).show();
    }

    /**
     * The tapped view is not used; routing depends only on the feature.
     */
    private void onTileClick(FeatureModel feature, View v) {
        onFeatureSelected(feature);
    }

    /** Uploads the card photos an older version kept on the device; the last step opens the cards. */
    private void syncIdCards() {
        // The loading dialog shown here is dismissed by syncVisionCards when there are no vision
        // files, by onSuccess for request 45, or by onFailure.
        LoadingDialog.show(getActivity());
        syncDentalCards();
    }

    /**
     * Pushes the ID card list onto the back stack with the "DashboardTile" action; the
     * your_id_card case calls it when the sync flag is unset but storage permission is already
     * held.
     */
    private void openIdCardDialog(String featureKey, String featureName) {
        IdCardListFragment listFragment = new IdCardListFragment("DashboardTile");
        ((BaseActivity) requireActivity()).showFragmentWithBackStack(featureKey, featureName, "DashboardTile", listFragment);
    }

    /** Schedules the app tour check shortly after resume. */
    private void scheduleTourCheck() {
        // A new Handler is made on each resume and bound to the calling thread's looper, here the
        // main thread. The 200 ms delay lets the screen settle before any dialog or bubble
        // appears.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every guard must pass before anything is shown: the tour is enabled, the
                    // activity is alive and not finishing, and the navigation drawer is closed.
                    // Otherwise the check just ends until the next resume.
                    if (!BaseActivity.tourDisabled) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (!((BaseActivity) getActivity()).isDrawerOpen()) {
                                // Normal path: the stored APP_TOUR_INFO flag picks between the
                                // welcome dialog and going straight to the next pending bubble.
                                if (!geofencingRequested) {
                                    String uId = SecurePrefs.getInstance().getString("USER_ID", "");
                                    String app_tour_info = uId + "APP_TOUR_INFO";
                                    boolean is_app_tour_info = SecurePrefs.getInstance().getBoolean(app_tour_info, true);
                                    if (is_app_tour_info)
                                        showAppTour();
                                    else
                                        showNextTour();
                                } else {
                                    // The geofencing argument forces a full restart once per
                                    // fragment instance. The flag is cleared first, the welcome
                                    // and dashboard flags are set to "not yet shown", every
                                    // landing flag is reset, and then the welcome dialog appears
                                    // again.
                                    geofencingRequested = false;
                                    String uId = SecurePrefs.getInstance().getString("USER_ID", "");
                                    String dashboardShown = uId + "DASHBOARD_APP_TOUR_SHOWN";
                                    String app_tour_info = uId + "APP_TOUR_INFO";
                                    SecurePrefs.getInstance().putBoolean(app_tour_info, true);
                                    SecurePrefs.getInstance().putBoolean(dashboardShown, false);
                                    resetTourFlags();
                                    showAppTour();

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures in the delayed check, such as a cast error on the activity, are
                    // printed and the tour is skipped for this resume.
                    e.printStackTrace();
                }
            }
        }, 200);

    }
    /** Opens a feature link as e-mail, phone/SMS, external browser or in-app website. */
    private void openFeatureLink(String featureKey,
                                 String featureName,
                                 String action,
                                 String activeMessage,
                                 String urlType,
                                 String rawLink) {
        // Link types are tested in a fixed order: e-mail first (a valid address or "mailto:"),
        // then phone and messaging schemes ("tel:", "sms:", "smsto:", "mms:", "mmsto:") or a valid
        // phone number. Anything else is treated as a web link. For example "tel:123" dials, while
        // a plain URL falls through.
        if (!TextUtils.isEmpty(rawLink) && (AppUtils2.isValidEmail(rawLink) || rawLink.startsWith("mailto:"))) {
            ((BaseActivity) getActivity()).sendEmail(rawLink, featureKey);
        } else if (!TextUtils.isEmpty(rawLink) && (AppUtils2.isValidPhone(rawLink) || rawLink.startsWith("tel:") || rawLink.startsWith("sms:") || rawLink.startsWith("smsto:") || rawLink.startsWith("mms:")|| rawLink.startsWith("mmsto:"))) {
            ((BaseActivity) getActivity()).dialPhoneNumber(rawLink, featureKey);
        } else {
            // Links containing either of these two hosts are opened outside the app through a
            // browser chooser instead of the in-app web view.
            if (rawLink.contains("www.surveymonkey.com") || rawLink.contains("flippingbook.com")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rawLink));
                    Intent chooser = Intent.createChooser(intent, "Choose Your Browser");
                    // resolveActivity checks the plain VIEW intent. If no activity matches, the
                    // plain intent is started without the chooser.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        getActivity().startActivity(chooser);
                    } else {
                        // Fallback: Try without chooser if no browser is available
                        Intent fallbackIntent = new Intent(Intent.ACTION_VIEW);
                        fallbackIntent.setData(Uri.parse(rawLink));
                        getActivity().startActivity(fallbackIntent);
                    }
                } catch (Exception e) {
                    // Last resort fallback
                    Intent fallbackIntent = new Intent(Intent.ACTION_VIEW);
                    fallbackIntent.setData(Uri.parse(rawLink));
                    getActivity().startActivity(fallbackIntent);
                }
            } else {
                // Every other web link opens in VisitWebsiteFragment. The link, name, active
                // message and URL type are written to SecurePrefs and also passed in the
                // fragment's arguments before it is pushed onto the back stack.
                SecurePrefs.getInstance().putString("visit_website_reference", rawLink);
                SecurePrefs.getInstance().putString("feature_name", featureName);
                SecurePrefs.getInstance().putString("visit_website_active_message", activeMessage);
                SecurePrefs.getInstance().putString("url_type", urlType);
                Fragment fragment = new VisitWebsiteFragment();
                Bundle bundle = new Bundle();
                bundle.putString("VisitWebsiteFragmentFrom", "BaseActivity");
                bundle.putString("VisitWebsiteFragmentFrom", rawLink);
                bundle.putString("feature_key", featureKey);
                bundle.putString("url_type", urlType);
                fragment.setArguments(bundle);
                ((BaseActivity) getActivity()).showFragmentWithBackStack(featureKey, featureName, action, fragment);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void loadBannerImage(Context context, String url) {
        try {
            final CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            // A spinning progress drawable (stroke 5, radius 30) is the placeholder while the
            // request runs.
            circularProgressDrawable.start();

            BaseRequestOptions options = new RequestOptions();
            options.placeholder(circularProgressDrawable);
            // skipMemoryCache(true) makes each call skip the in-memory cache, so the banner is
            // loaded again on every resume rather than reused from memory.
            options.skipMemoryCache(true);
            options.fitCenter();

            // The URL goes through upgradeToHttps before loading. The request crossfades in and is
            // submitted right away.
            Glide.with(context).load(AppUtils2.upgradeToHttps(url)).apply(options).transition(DrawableTransitionOptions.withCrossFade()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Failure falls back to the bundled logo. The update is moved to the UI
                    // thread, and only if the logo view and activity still exist.
                    if (logoView != null && getActivity() != null) {
                        getActivity().runOnUiThread(() -> showLogo(context));
                    }
                    // Returning false leaves Glide's own handling of the result unchanged; the
                    // view update is done separately above.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (logoView != null && getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            setLogoDrawable(drawable);
                        });
                    }
                    return false;
                }

                // Chooses the bundled logo by appPackage. onCreate always sets appPackage to the
                // value tested in the first branch, so that branch is taken. The second branch
                // would also force a 300 by 300 pixel FIT_XY size.
                private void showLogo(Context ctx) {
                    logoView.setVisibility(View.VISIBLE);
                    if (appPackage.equalsIgnoreCase("com.example.clientone")) {
                        logoView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.logo_1));
                    } else if (appPackage.equalsIgnoreCase("com.example.clienttwo")) {
                        logoView.getLayoutParams().height = 300;
                        logoView.getLayoutParams().width = 300;
                        logoView.setScaleType(ImageView.ScaleType.FIT_XY);
                        logoView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.logo));
                    } else {
                        logoView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.logo));
                    }
                }

                // A loaded banner replaces the logo view's image and makes the view visible; it
                // had been hidden in onCreateView.
                private void setLogoDrawable(Drawable drawable) {
                    logoView.setVisibility(View.VISIBLE);
                    logoView.setImageDrawable(drawable);
                }
            }).submit();
        } catch (Exception e) {
            // Any exception while building the Glide request is recorded in Crashlytics, and the
            // logo stays hidden.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Marks a tour step done and opens its feature.
     */
    final void onTourStepDone(int stepIndex, FeatureModel feature) {
        // Runs only while the activity is alive, and does its work on the UI thread because it may
        // open a fragment.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // HashMap.remove autoboxes the int, so the entry keyed by that tile index is
                    // removed when this guard passes.
                    if (tourSteps.size() > stepIndex) {
                        tourSteps.remove(stepIndex);
                    }
                    // Once no steps remain, the dashboard tour is recorded as shown for this user,
                    // so later tour checks hand over to the activity tour instead of rebuilding
                    // steps.
                    if (tourSteps.size() == 0) {
                        String uId = SecurePrefs.getInstance().getString("USER_ID", "");
                        String dashboardShown = uId + "DASHBOARD_APP_TOUR_SHOWN";
                        SecurePrefs.getInstance().putBoolean(dashboardShown, true);

                    }
                    // The feature behind the bubble is opened whether or not steps remain, the
                    // same way as a tile tap.
                    onFeatureSelected(feature);
                }
            });
        }
    }

    /**
     * Opposite of markTourShown: every per-user dashboard, landing, side-menu and list flag
     * becomes false, APP_TOUR_INFO becomes true and "continue" becomes true. As a result the next
     * showAppTour shows the welcome again and every landing tour runs again.
     */
    private void resetTourFlags() {
        String uId = SecurePrefs.getInstance().getString("USER_ID", "");
        String dashboardShown = uId
                + "DASHBOARD_APP_TOUR_SHOWN";
        String bottomBarAppTour = uId + "BOTTOM_BAR_APP_TOUR_SHOWN";
        String bottomBar_talk_to_a_doctor = uId + "LANDING_"
                + "talk_to_a_doctor";
        String bottomBar_plan_info = uId + "LANDING_" + "plan_info";
        String bottomBar_your_id_card = uId + "LANDING_" + "your_id_card";
        String bottomBar_invite_family = uId + "LANDING_"
                + "invite_family";
        String bottomBar_pokitdok = uId + "LANDING_" + "pokitdok";
        String bottomBar_wellness = uId + "LANDING_" + "wellness";
        String bottomBar_oehub = uId + "LANDING_" + "oehub";
        String side_menu_benefits_card = uId + "LANDING_"
                + "benefits_card";
        String setting_geofencing = uId + "LANDING_"
                + "setting_geofencing";
        String side_menu_app_tour = uId + "SIDE_MENU_APP_TOUR_SHOWN";
        String app_tour_info = uId + "APP_TOUR_INFO";
        String showcaseshown_side_menu = uId + "isShowcase_SideMenu";
        String list_your_id_card_show = uId + "List_your_id_card_show";
        String list_invite_family_show = uId + "List_invite_family";

        SecurePrefs.getInstance().putBoolean(dashboardShown, false);
        SecurePrefs.getInstance().putBoolean(bottomBarAppTour, false);
        SecurePrefs.getInstance().putBoolean(bottomBar_talk_to_a_doctor, false);
        SecurePrefs.getInstance().putBoolean(bottomBar_plan_info, false);
        SecurePrefs.getInstance().putBoolean(bottomBar_your_id_card, false);
        SecurePrefs.getInstance().putBoolean(bottomBar_invite_family, false);
        SecurePrefs.getInstance().putBoolean(bottomBar_pokitdok, false);
        SecurePrefs.getInstance().putBoolean(bottomBar_wellness, false);
        SecurePrefs.getInstance().putBoolean(bottomBar_oehub, false);
        SecurePrefs.getInstance().putBoolean(side_menu_benefits_card, false);
        SecurePrefs.getInstance().putBoolean(setting_geofencing, false);
        SecurePrefs.getInstance().putBoolean(side_menu_app_tour, false);
        SecurePrefs.getInstance().putBoolean(app_tour_info, true);
        SecurePrefs.getInstance().putBoolean(showcaseshown_side_menu, false);
        SecurePrefs.getInstance().putBoolean(list_your_id_card_show, false);
        SecurePrefs.getInstance().putBoolean(list_invite_family_show, false);
        SecurePrefs.getInstance().putBoolean(uId + "continue", true);
    }

    /**
     * Inflate fragment layout, initialize views and state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once here and kept in fields that the banner, badge and tour code
        // reuse. The welcome text, app name and logo all start hidden.
        View v = inflater.inflate(R.layout.fragment_dashboard, container, false);
        scrollView = v.findViewById(R.id.dashboard_nestedscroll);

        TextView bubbleMessage = v.findViewById(R.id.welcome_text);
        bubbleMessage.setVisibility(View.GONE);
        appNameView = v.findViewById(R.id.app_name);
        appNameView.setVisibility(View.GONE);
        featureGrid = v.findViewById(R.id.gl);

        logoView = v.findViewById(R.id.app_logo);
        logoView.setVisibility(View.GONE);
        // Sizing the logo here also calls refreshBanner, so the banner starts loading during view
        // creation and is loaded again in onResume.
        setupLogoLayout();

        // Records in SecurePrefs that the user has reached the dashboard signed in.
        SecurePrefs.getInstance().putBoolean("APP_LOGIN_STATUS", true);
        // Tiles are built from the cache before request 41 is sent, so the screen doesn't wait on
        // the network. Until that request succeeds, the stored card count keeps its earlier value.
        loadDashboard(v);
        // Request 41: the stored card count picks the list or the empty card screen for the tile.
        new IDCardGetAPI(getActivity(), SecurePrefs.getInstance().getString("authToken", "")).fetchIdCards(41, this);
        return v;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 50) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granting starts the upload chain on the UI thread, because the first step shows
                // the loading dialog.
                requireActivity().runOnUiThread(() -> syncIdCards());
            } else {
                // Denial only shows a message; the sync flag stays unset, so the next tap on the
                // tile asks again.
                Toast.makeText(getActivity(), getString(R.string.sync_message_text), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // System.gc() is only a request to the runtime and may do nothing.
        System.gc();
        // Cancels the pending tour check so it can't open a dialog after the fragment is no longer
        // in front; onResume posts a fresh one.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Apply UI state each time fragment becomes visible.
     */
    @Override
    public void onResume() {
        // Each return to this screen reapplies the logo, header color and banner, rereads the
        // unread count and scrolls to the top before scheduling the tour check.
        super.onResume();
        System.gc();
        if (logoView != null) {
            this.applyLogo(logoView);
        }
        applyTheme();
        refreshBanner();
        unreadCount = SecurePrefs.getInstance().getInt("unread_count", -1);
        try {
            // fling(0) stops any scroll still in motion; smoothScrollTo(0, 0) then animates back
            // to the top. A failure is only recorded and doesn't stop the tour check.
            if (scrollView != null) {
                int scrollPos = 0;
                scrollView.fling(scrollPos);
                scrollView.smoothScrollTo(0, scrollPos);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Scheduled last, after the theme and scroll position are reset, so a bubble anchors to
        // tiles at their final place.
        scheduleTourCheck();
    }

    @Override
    public void onStart() {
        // The receiver listens on LocalBroadcastManager for the notification action, so only
        // broadcasts sent inside this app reach it.
        super.onStart();
        if (notificationReceiver == null) {
            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // The receiver passes itself to UnreadCountRunnable, which runs on the UI
                        // thread. A failure, for example with no attached activity, is recorded
                        // instead of thrown.
                        getActivity().runOnUiThread(new UnreadCountRunnable(this));
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            };
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(notificationReceiver, new IntentFilter("com.recode.broadcast.NOTIFICATION_RECEIVED"));
    }

    @Override
    public void onStop() {
        // Unregisters the receiver and drops it, so the next onStart makes and registers a new
        // one.
        super.onStop();
        if (notificationReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Sets the logo width in raw pixels from screen density: 550 at 4 or more, 450 at 3 or more,
     * 400 at 2 or more, and wrap content below 2. For example a density of 2.75 gives 400. The
     * height is always wrap content.
     */
    private void setupLogoLayout() {
        RelativeLayout.LayoutParams layoutParams;
        double density = AppUtils2.getDensity(getContext());
        if (density >= 4) {
            layoutParams = new RelativeLayout.LayoutParams(550, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (density >= 3) {
            layoutParams = new RelativeLayout.LayoutParams(450, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (density >= 2) {
            layoutParams = new RelativeLayout.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (density >= 1.5) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (density >= 1) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        logoView.setLayoutParams(layoutParams);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The banner load is started here as well, so a banner that arrives replaces the freshly
        // sized logo.
        refreshBanner();
    }

    private void confirmLogout() {

        String message = getString(R.string.logout_confirm);
        String positiveBtnText = getString(R.string.ok);
        String negativeText = getString(R.string.cancel);

        // OK runs logoutListener and Cancel runs cancelCallback, which does nothing.
        Dialogs.showDialogWithTitle(getActivity(),message , positiveBtnText, logoutListener, negativeText, cancelCallback);
    }

    /**
     * Turns a tile or tour tap into an action. It reads every field of the feature, logs the tap
     * with the "DashboardTile" action, and handles "dynamic_idcard" here. Every other key goes to
     * handleFeature.
     */
    private void onFeatureSelected(FeatureModel feature) {
        String featureKey = feature.getFeature_key();
        String feature_status = feature.getStatus();
        String inactive_msg = feature.getInactive_msg();
        String active_msg = feature.getActive_msg();
        String feature_name = feature.getDisplay_name();
        String refrence = feature.getReference();
        String featureId = feature.getIdCardTemplateId();
        String urlType = feature.getUrl_type();

        String action = "DashboardTile"; // When clicked from dashboard tiles
        AnalyticsEvents.logUserAction(getActivity(), action, featureKey, "dashboard");

        // The match here ignores case, but the switch in handleFeature is case-sensitive. For
        // example "Dynamic_IdCard" is handled here, while "Plan_Info" would match no case there
        // and do nothing.
        if (featureKey.equalsIgnoreCase("dynamic_idcard")) {
            // If status=’1’ - Feature is available and functional
            if (feature_status.equals("1")) {
                SecurePrefs.getInstance().putString("feature_name", feature_name);
                SecurePrefs.getInstance().putString("find_price_reference", refrence);
                // The template id is stored in SecurePrefs and also put in the fragment's
                // arguments before IdCardFragment2 opens with the back-stack flag set.
                SecurePrefs.getInstance().putString("idcard_feature_template_id", featureId);
                Bundle bundle = new Bundle();
                bundle.putString("idcard_feature_template_id", featureId);
                bundle.putString("feature_name", feature_name);
                Fragment fragment = new IdCardFragment2();
                fragment.setArguments(bundle);
                ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragment,true);
            } else {
                Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
            }
        } else {
            handleFeature(featureKey, feature_status, inactive_msg, active_msg, feature_name, refrence, urlType);
        }
    }

    /** Handle standard dashboard features based on feature_key. */
    private void handleFeature(String featureKey,
                               String feature_status,
                               String inactive_msg,
                               String active_msg,
                               String feature_name,
                               String refrence,
                               String urlType) {
        String action = "DashboardTile"; // When clicked from dashboard tiles
        // Switches on the exact feature key. Most cases follow one shape: with status "1", write
        // the SecurePrefs values the target screen reads, then open it through
        // openFeatureFragment; with any other status, show inactive_msg in a confirm dialog. A key
        // with no case does nothing.
        switch (featureKey) {
            case "terms_privacy":
                if (feature_status.equals("1")) {
                    SecurePrefs.getInstance().putString("feature_name", feature_name);
                    SecurePrefs.getInstance().putString("terms_and_privacy_active_message", active_msg);
                    Fragment fragmentTermsPrivacy = new TermsPrivacyFragment();
                    ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentTermsPrivacy,true);
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;


            case "healthcare_101":
                if (feature_status.equals("1")) {
                    // Repeated link check: an e-mail reference or "mailto:" sends mail, and a
                    // phone reference or a tel/sms/mms scheme dials. Only other references open
                    // the in-app web fragment with the reference stored first.
                    if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidEmail(refrence) || refrence.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).sendEmail(refrence, "healthcare_101");
                    } else if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidPhone(refrence) || refrence.startsWith("tel:") || refrence.startsWith("sms:") || refrence.startsWith("smsto:") || refrence.startsWith("mms:")|| refrence.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).dialPhoneNumber(refrence, "healthcare_101");
                    } else {
                        SecurePrefs.getInstance().putString("feature_name", feature_name);
                        SecurePrefs.getInstance().putString("health_care_101_reference", refrence);
                        SecurePrefs.getInstance().putString("health_care_101_active_message", active_msg);
                        Fragment fragmentHealthCareWeb = new HealthCareWebFragment();
                        ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentHealthCareWeb,true);
                    }
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            // Matched with a capital L, exactly as the server key must be; it shows the logout
            // confirmation and ignores status.
            case "Logout":
                confirmLogout();
                break;

            // These keys only carry a link, so they share openFeatureLink, which chooses between
            // e-mail, dialer, external browser and the in-app web view.
            case "company_updates":
            case "ultipro":
            case "covid_toolkit":
            case "bswift":
            case "manager_toolkit":
            case "employee_toolkit":
            case "training":
            case "company_policies":
                if (feature_status.equals("1")) {
                    openFeatureLink(featureKey, feature_name, action, active_msg, urlType, refrence);
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;


            case "emergency_services":
                if (feature_status.equals("1")) {
                    SecurePrefs.getInstance().putString("feature_name", feature_name);
                    SecurePrefs.getInstance().putString("emergency_services_active_message", active_msg);
                    // The "dialog shown" flag is reset before opening, so
                    // EmergencyServicesFragment starts with it false each time it is opened from a
                    // tile.
                    SecurePrefs.getInstance().putBoolean("emergency_is_dialog_shown", false);
                    Fragment fragmentEmergencyWeb = new EmergencyServicesFragment();
                    ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentEmergencyWeb,true);
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "rx_pricing":
                if (feature_status.equals("1")) {
                    if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidEmail(refrence) || refrence.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).sendEmail(refrence, "rx_pricing");
                    } else if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidPhone(refrence) || refrence.startsWith("tel:") || refrence.startsWith("sms:") || refrence.startsWith("smsto:") || refrence.startsWith("mms:")|| refrence.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).dialPhoneNumber(refrence, "rx_pricing");
                    } else {
                        SecurePrefs.getInstance().putString("feature_name", feature_name);
                        SecurePrefs.getInstance().putString("rx_pricing_reference", refrence);
                        SecurePrefs.getInstance().putString("rx_pricing_active_message", active_msg);
                        Fragment fragmentRxPricing = new RxPricingWebFragment();
                        ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentRxPricing,true);
                    }
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;


            // Without a completed sync: when storage permission is held the card list opens;
            // otherwise permission request 50 is sent, and granting it starts the upload chain.
            // After a sync, the stored count picks the screen. For example a count of 0 (never
            // fetched) opens IdCardFragment, and 2 opens the list.
            case "your_id_card":
            case "your_id_card_2":
                if (feature_status.equals("1")) {
                    SecurePrefs.getInstance().putString("feature_name", feature_name);
                    SecurePrefs.getInstance().putString("your_id_card_active_message", active_msg);
                    SecurePrefs.getInstance().putBoolean("id_card_is_dialog_shown", false);
                    int id_card_count = getIdCardCount();
                    boolean isIdCardSynchronized = SecurePrefs.getInstance().getBoolean("is_id_card_synchronized", false);
                    if (!isIdCardSynchronized) {
                        if (hasStoragePermission()) {
                            getActivity().runOnUiThread(() -> openIdCardDialog(featureKey, feature_name));
                        } else {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 50);
                        }
                    } else {
                        if (id_card_count > 0) {
                            IdCardListFragment listFragment = new IdCardListFragment("DashboardTile");
                            ((BaseActivity) requireActivity()).showFragmentWithBackStack(featureKey, feature_name, action, listFragment);
                        } else {
                            IdCardFragment fragment = new IdCardFragment();
                            ((BaseActivity) requireActivity()).showFragmentWithBackStack(featureKey, feature_name, action, fragment);
                        }
                    }
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "wellness":
                if (feature_status.equals("1")) {
                    SecurePrefs.getInstance().putString("feature_name", feature_name);
                    SecurePrefs.getInstance().putString("plan_info_active_message", active_msg);
                    SecurePrefs.getInstance().putBoolean("plan_info_is_dialog_shown", false);
                    SecurePrefs.getInstance().getBoolean("is_family_user", false);
                    Fragment fragmentWelness = new WellnessFragment();
                    ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentWelness,true);
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "call_a_conceirge":
                if (feature_status.equals("1")) {
                    SecurePrefs.getInstance().putString("feature_name", feature_name);
                    SecurePrefs.getInstance().putString("call_a_concierge_reference", refrence);
                    SecurePrefs.getInstance().putString("call_a_conceirge_active_message", active_msg);
                    SecurePrefs.getInstance().putBoolean("call_a_conceirge_is_dialog_shown", false);
                    Fragment fragmentCallConceirge = new CallConciergeFragment();
                    ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentCallConceirge,true);
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "medical_research":
                if (feature_status.equals("1")) {
                    if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidEmail(refrence) || refrence.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).sendEmail(refrence, "medical_research");
                    } else if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidPhone(refrence) || refrence.startsWith("tel:") || refrence.startsWith("sms:") || refrence.startsWith("smsto:") || refrence.startsWith("mms:")|| refrence.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).dialPhoneNumber(refrence, "medical_research");
                    } else {
                        SecurePrefs.getInstance().putString("feature_name", feature_name);
                        SecurePrefs.getInstance().putString("medical_research_reference", refrence);
                        SecurePrefs.getInstance().putString("medical_research_active_message", active_msg);
                        Fragment fragmentWebviewMedicalResearch = new WebViewFragment5();
                        ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentWebviewMedicalResearch,true);
                    }
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "rx":
                if (feature_status.equals("1")) {
                    if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidEmail(refrence) || refrence.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).sendEmail(refrence, "rx");
                    } else if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidPhone(refrence) || refrence.startsWith("tel:") || refrence.startsWith("sms:") || refrence.startsWith("smsto:") || refrence.startsWith("mms:")|| refrence.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).dialPhoneNumber(refrence, "rx");
                    } else {
                        SecurePrefs.getInstance().putString("feature_name", feature_name);
                        SecurePrefs.getInstance().putString("rx_active_message", active_msg);
                        Fragment fragmentRx = new HealthRxFragment();
                        ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentRx,true);
                    }
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            // Opened with the "SideMenu" action rather than "DashboardTile", unlike the other
            // tiles.
            case "oehub":
                if (feature_status.equals("1")) {
                    SecurePrefs.getInstance().putString("feature_name", feature_name);
                    SecurePrefs.getInstance().putString("notification_active_message", active_msg);
                    NotificationListFragment notifyFragment = new NotificationListFragment();
                    ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, "SideMenu", notifyFragment,true);
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;


            case "find_a_dentist":
                if (feature_status.equals("1")) {
                    if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidEmail(refrence) || refrence.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).sendEmail(refrence, "find_a_dentist");
                    } else if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidPhone(refrence) || refrence.startsWith("tel:") || refrence.startsWith("sms:") || refrence.startsWith("smsto:") || refrence.startsWith("mms:")|| refrence.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).dialPhoneNumber(refrence, "find_a_dentist");
                    } else {
                        SecurePrefs.getInstance().putString("feature_name", feature_name);
                        SecurePrefs.getInstance().putString("find_a_dentist_reference", refrence);
                        SecurePrefs.getInstance().putString("find_a_dentist_active_message", active_msg);
                        Fragment fragment = new WebViewFragment();
                        ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragment,true);
                    }
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "benefits_counselor":
            case "benefit_tips":
            case "visit_website":
            case "alex_hsa":
                if (feature_status.equals("1")) {
                    openFeatureLink(featureKey, feature_name, action, active_msg, urlType, refrence);
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "contact_us":
                if (feature_status.equals("1")) {
                    SecurePrefs.getInstance().putString("feature_name", feature_name);
                    SecurePrefs.getInstance().putString("contact_us_active_message", active_msg);
                    Fragment fragmentContactus = new ContactUsFragment();
                    ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentContactus,true);
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "dynamic_idcard":
                if (feature_status.equals("1")) {
                    SecurePrefs.getInstance().putString("feature_name", feature_name);
                    SecurePrefs.getInstance().putString("find_price_reference", refrence);
                    SecurePrefs.getInstance().putString("idcard_feature_template_id", active_msg);
                    Fragment fragmentFindPrice = new PriceWebFragment();
                    ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentFindPrice,true);
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "discovery_benefits":
                if (feature_status.equals("1")) {
                    if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidEmail(refrence) || refrence.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).sendEmail(refrence, "discovery_benefits");
                    } else if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidPhone(refrence) || refrence.startsWith("tel:") || refrence.startsWith("sms:") || refrence.startsWith("smsto:") || refrence.startsWith("mms:")|| refrence.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).dialPhoneNumber(refrence, "discovery_benefits");
                    } else {
                        SecurePrefs.getInstance().putString("feature_name", feature_name);
                        SecurePrefs.getInstance().putString("", active_msg);
                        Fragment fragmentDiscoveryBenefits = new WebViewFragment4();
                        ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentDiscoveryBenefits,true);
                    }
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "find_price":
                if (feature_status.equals("1")) {
                    if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidEmail(refrence) || refrence.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).sendEmail(refrence, "find_price");
                    } else if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidPhone(refrence) || refrence.startsWith("tel:") || refrence.startsWith("sms:") || refrence.startsWith("smsto:") || refrence.startsWith("mms:")|| refrence.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).dialPhoneNumber(refrence, "find_price");
                    } else {
                        SecurePrefs.getInstance().putString("feature_name", feature_name);
                        SecurePrefs.getInstance().putString("find_price_reference", refrence);
                        SecurePrefs.getInstance().putString("find_prices_active_message", active_msg);
                        Fragment fragmentPrice = new PriceWebFragment();
                        ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentPrice,true);
                    }
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "about_us":
                if (feature_status.equals("1")) {
                    SecurePrefs.getInstance().putString("about_us_reference_url", refrence);
                    SecurePrefs.getInstance().putString("feature_name", feature_name);
                    SecurePrefs.getInstance().putString("about_us_active_message", active_msg);
                    Fragment fragmentAboutUs = new AboutUsFragment();
                    ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentAboutUs,true);
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "invite_family":
                if (feature_status.equals("1")) {
                    SecurePrefs.getInstance().putString("feature_name", feature_name);
                    SecurePrefs.getInstance().putString("invite_family_service_active_message", active_msg);
                    Fragment fragmentInviteFamily = new InviteFamilyMembersFragment();
                    ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentInviteFamily,true);
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "talk_to_a_doctor":
                // A stored web URL with its flag set to "1" takes priority over status. The URL
                // then opens in an external browser and the analytics navigation is logged, even
                // when status is not "1".
                String memd_open_in_web_url = SecurePrefs.getInstance().getString("talk_to_doctor_webview_url", "");
                String memd_has_web_view_url = SecurePrefs.getInstance().getString("talk_to_doctor_has_webview_url", "0");
                if (!TextUtils.isEmpty(memd_open_in_web_url) && memd_has_web_view_url.equalsIgnoreCase("1")) {
                    String GA_SCREEN_NAME = "memd_web";
                    // Marks a user action for the app rater before leaving the app.
                    SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
                    AnalyticsEvents.logNavigateWithScreenId(getActivity(), GA_SCREEN_NAME, GA_SCREEN_NAME, BaseActivity.screenCategory, "DashboardTile", getResumeElapsedMillis());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(memd_open_in_web_url));
                    requireActivity().startActivity(intent);
                } else {
                    if (feature_status.equals("1")) {
                        SecurePrefs.getInstance().putString("feature_name", feature_name);
                        SecurePrefs.getInstance().putString("talk_to_doctor_reference", refrence);
                        SecurePrefs.getInstance().putString("talk_to_a_doctor_active_message", active_msg);
                        SecurePrefs.getInstance().putBoolean("talk_to_doctor_is_dialog_shown", false);
                        Fragment fragmentTalktodoctor = new TalkToDoctorFragment();
                        ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentTalktodoctor,true);
                    } else {
                        Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                    }
                }
                break;

            case "save_dollar": // Save
                // If status=’1’ - Feature is available and functional
                if (feature_status.equals("1")) {

                    SecurePrefs.getInstance().putString("feature_name", feature_name);
                    SecurePrefs.getInstance().putString("tools_active_message", active_msg);

                    Fragment savefragment = new ToolsFragment();
                    ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, savefragment,true);
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "find_a_doctor":
                if (feature_status.equals("1")) {
                    if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidEmail(refrence) || refrence.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).sendEmail(refrence, "find_a_doctor");
                    } else if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidPhone(refrence) || refrence.startsWith("tel:") || refrence.startsWith("sms:") || refrence.startsWith("smsto:") || refrence.startsWith("mms:")|| refrence.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).dialPhoneNumber(refrence, "find_a_doctor");
                    } else {
                        SecurePrefs.getInstance().putString("feature_name", feature_name);
                        SecurePrefs.getInstance().putString("find_a_doctor_reference", refrence);
                        SecurePrefs.getInstance().putString("find_a_doctor_active_message", active_msg);
                        SecurePrefs.getInstance().putString("url_type", urlType);
                        Fragment fragmentFindDoctor = new FindDoctorFragment();
                        ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentFindDoctor,true);
                    }
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "find_an_optician":
                if (feature_status.equals("1")) {
                    if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidEmail(refrence) || refrence.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).sendEmail(refrence, "find_an_optician");
                    } else if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidPhone(refrence) || refrence.startsWith("tel:") || refrence.startsWith("sms:") || refrence.startsWith("smsto:") || refrence.startsWith("mms:")|| refrence.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).dialPhoneNumber(refrence, "find_an_optician");
                    } else {
                        SecurePrefs.getInstance().putString("feature_name", feature_name);
                        SecurePrefs.getInstance().putString("find_an_optician_reference", refrence);
                        SecurePrefs.getInstance().putString("find_an_optician_active_message", active_msg);
                        SecurePrefs.getInstance().putString("url_type", urlType);
                        Fragment fragmentFindOptician = new OpticianWebFragment();
                        ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentFindOptician,true);
                    }
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "employee_benefits_handbook":
                if (feature_status.equals("1")) {
                    if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidEmail(refrence) || refrence.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).sendEmail(refrence, "employee_benefits_handbook");
                    } else if (!TextUtils.isEmpty(refrence) && (AppUtils2.isValidPhone(refrence) || refrence.startsWith("tel:") || refrence.startsWith("sms:") || refrence.startsWith("smsto:") || refrence.startsWith("mms:")|| refrence.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).dialPhoneNumber(refrence, "employee_benefits_handbook");
                    } else {
                        // A reference that is neither e-mail nor phone opens outside the app with
                        // a plain VIEW intent; an empty one shows a generic error message.
                        if (!TextUtils.isEmpty(refrence)) {
                            try {
                                AnalyticsEvents.logNavigateWithScreenId(requireActivity(), "employee_benefits_handbook", "employee_benefits_handbook", BaseActivity.screenCategory, "DashboardTile", getResumeElapsedMillis());
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(refrence)));
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        } else {
                            try {
                                Toast.makeText(getActivity(), getString(R.string.something_wrong_text), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            // Opens WebViewFragment3 directly with the reference stored; unlike the cases above,
            // there is no e-mail or phone check here.
            case "cdhp_coach":
                if (feature_status.equals("1")) {
                    SecurePrefs.getInstance().putString("feature_name", feature_name);
                    SecurePrefs.getInstance().putString("cdhp_coach_reference", refrence);
                    SecurePrefs.getInstance().putString("cdhp_coach_active_message", active_msg);
                    Fragment fragmentCDHPCoach = new WebViewFragment3();
                    ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentCDHPCoach,true);
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "pokitdok":
                if (feature_status.equals("1")) {
                    SecurePrefs.getInstance().putString("feature_name", feature_name);
                    SecurePrefs.getInstance().putString("pokitdoc_service_active_message", active_msg);
                    Fragment fragmentWebviewPokitdoc = new PokitdocWebViewFragment();
                    ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentWebviewPokitdoc,true);
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "call_for_help":
                if (feature_status.equals("1")) {
                    SecurePrefs.getInstance().putString("feature_name", feature_name);
                    SecurePrefs.getInstance().putString("call_for_help_active_message", active_msg);
                    Fragment fragmentHelp = new CallForHelpFragment();
                    ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentHelp,true);
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "setting_geofencing":// Geofencing
                if (feature_status.equals("1")) {
                    SecurePrefs.getInstance().putString("feature_name", feature_name);
                    SecurePrefs.getInstance().putString("geofencing_active_message", active_msg);
                    SecurePrefs.getInstance().putBoolean("geofencing_is_dialog_shown", false);
                    Fragment fragment = new GeofencingSettingsFragment();
                    ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragment,true);
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;

            case "benefits_card": // Benefits-Card
                if (feature_status.equals("1")) {
                    SecurePrefs.getInstance().putString("feature_name", feature_name);
                    SecurePrefs.getInstance().putString("benefits_card_active_message", active_msg);
                    Fragment fragmentBenefitsCard = new BenefitsCardFragment();
                    ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentBenefitsCard,true);
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;
            // The chatbot reuses the visit-website preference keys for its reference and active
            // message.
            case "chatbot":
                if (feature_status.equals("1")) {
                    SecurePrefs.getInstance().putString("feature_name", feature_name);
                    SecurePrefs.getInstance().putString("visit_website_reference", refrence);
                    SecurePrefs.getInstance().putString("visit_website_active_message", active_msg);
                    Fragment fragmentChatbot = new ChatBotFragment();
                    ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentChatbot,true);
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
                break;
            case "plan_info":
                if (feature_status.equals("1")) {
                    SecurePrefs.getInstance().putString("feature_name", feature_name);
                    SecurePrefs.getInstance().putString("plan_info_active_message", active_msg);
                    SecurePrefs.getInstance().putBoolean("plan_info_is_dialog_shown", false);
                    Fragment fragmentPlanInfo = new PlanInfoFragment();
                    ((BaseActivity) requireActivity()).openFeatureFragment(featureKey, feature_name, action, fragmentPlanInfo,true);
                } else {
                    Dialogs.showConfirm(getActivity(), inactive_msg, this.okCallback);
                }
            default:
                break;
        }
    }

    /**
     * Launch the dashboard tour step-by-step, skipping dismissed cards and completed steps
     */
    final void showNextTour() {
        // The first name fills the settings bubble's format string.
        String firstName = SecurePrefs.getInstance().getString("first_name", "");
        String uId = SecurePrefs.getInstance().getString("USER_ID", "");
        final String dashboardShown = uId + "DASHBOARD_APP_TOUR_SHOWN";
        boolean isDashboardAppTourShown = SecurePrefs.getInstance().getBoolean(dashboardShown, false);
        if (!isDashboardAppTourShown) {
            // Steps are built only when the map is empty, so steps left from an earlier call are
            // kept and continued. The features list is re-read from the same cache as the tiles,
            // so indexes line up with grid children.
            if (tourSteps.size() == 0) {
                features = null;
                String jsonString = NoSqlStore.getInstance().getString("dashboard_icons_key");
                if (jsonString != null) {
                    DashboardModel model = new Gson().fromJson(jsonString, DashboardModel.class);
                    if (model != null) {
                        features = model.getDashboard();
                    }
                }
                if (features != null && features.size() > 0) {
                    int i = 0;
                    for (FeatureModel model : (ArrayList<FeatureModel>) features) {
                        String key_feature = model.getFeature_key();
                        String bottomBar = uId + "LANDING_" + key_feature;
                        boolean isBottomBarTour = SecurePrefs.getInstance().getBoolean(bottomBar, false);
                        // Only features at indexes 0 to 5 whose per-user LANDING_ flag is unset
                        // can become steps, and only the eight keys below. For example [plan_info,
                        // rx, wellness] with plan_info already done gives {2: "wellness"}.
                        if (!isBottomBarTour && i < 6) {
                            //Talk to a Doctor
                            if (key_feature.equalsIgnoreCase("talk_to_a_doctor")) {
                                tourSteps.put(i, "talk_to_a_doctor");
                            }
                            //Plan Info
                            else if (key_feature.equalsIgnoreCase("plan_info")) {
                                tourSteps.put(i, "plan_info");
                            }
                            //Your ID Card
                            else if (key_feature.equalsIgnoreCase("your_id_card")) {
                                tourSteps.put(i, "your_id_card");
                            }
                            //Invite Family
                            else if (key_feature.equalsIgnoreCase("invite_family")) {
                                tourSteps.put(i, "invite_family");
                            }
                            //Plan Balances
                            else if (key_feature.equalsIgnoreCase("pokitdok")) {
                                tourSteps.put(i, "pokitdok");
                            }
                            //Wellness
                            else if (key_feature.equalsIgnoreCase("wellness")) {
                                tourSteps.put(i, "wellness");
                            }
                            //Message hub
                            else if (key_feature.equalsIgnoreCase("oehub")) {
                                tourSteps.put(i, "oehub");
                            }
                            //Benefit Card
                            else if (key_feature.equalsIgnoreCase("benefits_card")) {
                                tourSteps.put(i, "benefits_card");
                            }
                        }
                        // The index advances for every feature, including skipped ones, so map
                        // keys stay equal to grid positions.
                        i++;
                    }
                }
            }
            try {
                if (tourSteps.size() > 0) {
                    // Drops steps whose landing flag was set since the map was built, for example
                    // after the user opened that screen. Iterating a copy of the key set allows
                    // removing from the map inside the loop.
                    for (Integer i : new ArrayList<Integer>((Set<Integer>) tourSteps.keySet())) {
                        String key_feature = (String) tourSteps.get(i);
                        if (key_feature != null && (key_feature.equalsIgnoreCase("talk_to_a_doctor") || key_feature.equalsIgnoreCase("plan_info")
                                || key_feature.equalsIgnoreCase("your_id_card") || key_feature.equalsIgnoreCase("invite_family") || key_feature.equalsIgnoreCase("setting_geofencing")
                                || key_feature.equalsIgnoreCase("pokitdok") || key_feature.equalsIgnoreCase("oehub")
                                || key_feature.equalsIgnoreCase("benefits_card") || key_feature.equalsIgnoreCase("wellness"))) {
                            String bottomBar = uId + "LANDING_" + key_feature;
                            boolean isBottomBarTour = SecurePrefs.getInstance().getBoolean(bottomBar, false);
                            if (isBottomBarTour) {
                                tourSteps.remove(i);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while pruning is printed, and the tour continues with the map as it
                // is.
                e.printStackTrace();
            }
            if (tourSteps.size() > 0) {
                List<Integer> sortedKeys = new ArrayList(tourSteps.keySet());
                Collections.sort(sortedKeys, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer integer, Integer t1) {
                        return integer.compareTo(t1);
                    }
                });
                // buttonText stays empty; it is passed to the bubble unchanged.
                String title = "";
                String description = "";
                String buttonText = "";
                // Each key gets its display name as title and a matching description string. The
                // talk-to-a-doctor text changes when a web URL is configured, and the ID card text
                // is formatted with the app name.
                for (final Integer i : (Set<Integer>) tourSteps.keySet()) {
                    final String key_feature = (String) tourSteps.get(i);
                    if (key_feature.equalsIgnoreCase("talk_to_a_doctor")) {
                        title = ((FeatureModel) features.get(i)).getDisplay_name();
                        description = getString(R.string.showcase_talk2doctor);
                        String memd_open_in_web_url = SecurePrefs.getInstance().getString("talk_to_doctor_webview_url", "");
                        String memd_has_web_view_url = SecurePrefs.getInstance().getString("talk_to_doctor_has_webview_url", "0");
                        if (!TextUtils.isEmpty(memd_open_in_web_url) && memd_has_web_view_url.equalsIgnoreCase("1"))
                            description = getString(R.string.showcase_memd);
                    } else if (key_feature.equalsIgnoreCase("plan_info")) {
                        title = ((FeatureModel) features.get(i)).getDisplay_name();
                        description = getString(R.string.showcase_planinfo);
                    } else if (key_feature.equalsIgnoreCase("your_id_card")) {
                        title = ((FeatureModel) features.get(i)).getDisplay_name();
                        description = String.format(getString(R.string.showcase_idcards), getString(R.string.app_name_in_dialog));
                    } else if (key_feature.equalsIgnoreCase("invite_family")) {
                        title = ((FeatureModel) features.get(i)).getDisplay_name();
                        description = getString(R.string.showcase_invite_family);
                    } else if (key_feature.equalsIgnoreCase("setting_geofencing")) {
                        title = ((FeatureModel) features.get(i)).getDisplay_name();
                        description = String.format(getString(R.string.showcase_settings), firstName);
                    } else if (key_feature.equalsIgnoreCase("wellness")) {
                        title = ((FeatureModel) features.get(i)).getDisplay_name();
                        description = getString(R.string.showcase_wellness);
                    } else if (key_feature.equalsIgnoreCase("pokitdok")) {
                        title = ((FeatureModel) features.get(i)).getDisplay_name();
                        description = getString(R.string.showcase_planbalance);
                    } else if (key_feature.equalsIgnoreCase("oehub")) {
                        title = ((FeatureModel) features.get(i)).getDisplay_name();
                        description = getString(R.string.showcase_message_hub);
                    } else if (key_feature.equalsIgnoreCase("benefits_card")) {
                        title = ((FeatureModel) features.get(i)).getDisplay_name();
                        description = getString(R.string.showcase_company_plans);
                    }
                    // The bubble anchors to the grid child at the step's index. The loop stops at
                    // the first key below 6, so each call shows one bubble and the next step comes
                    // from a later call.
                    tourAnchor = null;
                    if (i < 6 && features.size() > 0) {
                        tourAnchor = featureGrid.getChildAt(i);
                        tourFeature = (FeatureModel) features.get(i);
                        if (tourAnchor != null) {
                            showBubbleShowcase(tourAnchor, tourFeature, title, description, buttonText, i);
                        }
                        break; // show one step at a time
                    }
                }
            } else {
                String latestUserId = SecurePrefs.getInstance().getString("USER_ID", "");
                String latestDashboardShown = latestUserId + "DASHBOARD_APP_TOUR_SHOWN";
                SecurePrefs.getInstance().putBoolean(latestDashboardShown, true);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((BaseActivity) getActivity()).startAppTourWithDelay();
                }
            }
        } else {
            // USER_ID is read again so the flag is written under the user who is signed in now.
            String latestUserId = SecurePrefs.getInstance().getString("USER_ID", "");
            String latestDashboardShown= latestUserId + "DASHBOARD_APP_TOUR_SHOWN";
            SecurePrefs.getInstance().putBoolean(latestDashboardShown, true);
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((BaseActivity) getActivity()).startAppTourWithDelay();
            }
        }
    }

    /** Build and show a bubble showcase overlay anchored to the given view. */
    private BubbleShowcase showBubbleShowcase(
            View view,
            FeatureModel feature,
            String title,
            String description,
            String textButtonText,
            int indexCount) {
        // Nothing is shown while the tour is disabled. The icon is looked up by key, and the
        // builder runs on the UI thread inside a TourStepTask that carries the feature and index
        // for the action listener.
        if (!BaseActivity.tourDisabled) {
            try {
                int icon_drawable = tourIconFor(feature.getFeature_key());
                if (view != null && getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new TourStepTask(feature, indexCount) {
                        @Override
                        public void run() {
                            showcase = new BubbleShowcaseBuilder(getActivity())
                                    .title(title)
                                    .description(description)

                                    .image(Objects.requireNonNull(ContextCompat.getDrawable(requireActivity(), icon_drawable)))
                                    .arrowPosition(indexCount > 1 ? ShowcaseAlignment.BOTTOM : ShowcaseAlignment.TOP)
                                    .backgroundColor(getActivity().getResources().getColor(R.color.app_tour_popup, null))
                                    .textColor(Color.BLACK)
                                    .titleTextSize(17)
                                    .descriptionTextSize(16)
                                    .typeface(AppUtils2.getTypeface(getActivity()))
                                    .disableTargetClick(false)
                                    .disableCloseAction(false)
                                    .listener(new AppTourActionListener(this))
                                    .targetView(view)
                                    .show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return showcase;
    }

    /** A tour step's runnable; AppTourActionListener reaches the step and this fragment through it. */
    abstract class TourStepTask implements Runnable {
        /**
         * Explicit reference to the enclosing fragment, so code holding only the task can reach
         * the fragment.
         */
        final DashboardFragment outer = DashboardFragment.this;
        final FeatureModel feature;
        final int index;

        TourStepTask(FeatureModel feature, int index) {
            this.feature = feature;
            this.index = index;
        }
    }

    /** Map a feature_key to its tour icon drawable. */
    public static int tourIconFor(String featureKey) {
        // Case-insensitive lookup; any key not listed, including an empty one, gets the welcome
        // icon. It is static, so it needs no fragment instance.
        if (featureKey.equalsIgnoreCase("talk_to_a_doctor")) {
            return R.drawable.ic_talk_tour;
        } else if (featureKey.equalsIgnoreCase("plan_info")) {
            return R.drawable.ic_plan_info_tour;
        } else if (featureKey.equalsIgnoreCase("your_id_card")) {
            return R.drawable.ic_idcard_tour;
        } else if (featureKey.equalsIgnoreCase("invite_family")) {
            return R.drawable.ic_invite_tour;
        } else if (featureKey.equalsIgnoreCase("pokitdok")) {
            return R.drawable.ic_plan_balances_tour;
        } else if (featureKey.equalsIgnoreCase("wellness")) {
            return R.drawable.ic_wellness_tour;
        } else if (featureKey.equalsIgnoreCase("oehub")) {
            return R.drawable.ic_message_hub_tour;
        } else if (featureKey.equalsIgnoreCase("benefits_card")) {
            return R.drawable.ic_company_policy_tour;
        } else if (featureKey.equalsIgnoreCase("setting_geofencing")) {
            return R.drawable.ic_setting_tour;
        }
        return R.drawable.ic_welcome_tour;
    }

    /** Post a runnable to refresh banner image on the UI thread. */
    private void refreshBanner() {
        // Posting to the UI thread lets setupLogoLayout and onResume call this from any point in
        // their work; loadBanner then runs after the current message.
        getActivity().runOnUiThread(() -> loadBanner());
    }

    /**
     * Uploads with request code 44. onSuccess then continues with the vision cards. No request
     * is made without an auth token.
     */
    private void sendDentalCards(JSONObject jsonObject) {
        // The same auth token used for request 41 authorizes the upload; with an empty token no
        // request is sent.
        String authToken = SecurePrefs.getInstance().getString("authToken", "");
        try {
            if (!TextUtils.isEmpty(authToken))
                new IDCardSendAPI(getActivity(), authToken, jsonObject).sendIdCards(44, this);
        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
        }
    }

    /**
     * Uploads with request code 45. onSuccess for 45 marks every ID card as synchronized and opens
     * the card screen.
     */
    private void sendVisionCards(JSONObject jsonObject) {
        String authToken = SecurePrefs.getInstance().getString("authToken", "");
        try {
            if (!TextUtils.isEmpty(authToken))
                new IDCardSendAPI(getActivity(), authToken, jsonObject).sendIdCards(45, this);
        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
        }

    }


    /**
     * Collects up to four on-device photos into {"idCards": [[...], [...]]}, one inner array per
     * card type (Dental, then DentalTwo) holding its front and back objects. An inner array is
     * added only if it has a card. For example, only a Dental front file gives {"idCards":
     * [[front]]}.
     */
    private void syncDentalCards() {
        JSONArray mainCardArray = new JSONArray();
        JSONArray idCardsArray = new JSONArray();
        JSONArray idCardsArray2 = new JSONArray();
        File frontFile = new File(AppUtils.getDentalDirectory(), "Dental-front.jpg");
        File backFile = new File(AppUtils.getDentalDirectory(), "Dental-back.jpg");

        JSONObject jsonObject = new JSONObject();
        try {
            if (frontFile.exists()) {
                Uri fileUri = Uri.fromFile(frontFile);
                JSONObject card = buildCardJson(fileUri, "Dental Card", "Dental", true);
                if (card != null) idCardsArray.put(card);
            }

            if (backFile.exists()) {
                Uri fileUri = Uri.fromFile(backFile);
                JSONObject card = buildCardJson(fileUri, "Dental Card", "Dental", false);
                if (card != null) idCardsArray.put(card);
            }

            File frontFile2 = new File(AppUtils.getDentalTwoDirectory(), "DentalTwo-front.jpg");
            File backFile2 = new File(AppUtils.getDentalTwoDirectory(), "DentalTwo-back.jpg");

            if (frontFile2.exists()) {
                Uri fileUri = Uri.fromFile(frontFile2);
                JSONObject card = buildCardJson(fileUri, "DentalTwo", "DentalTwo", true);
                if (card != null) idCardsArray2.put(card);
            }

            if (backFile2.exists()) {
                Uri fileUri = Uri.fromFile(backFile2);
                JSONObject card = buildCardJson(fileUri, "DentalTwo", "DentalTwo", false);
                if (card != null) idCardsArray2.put(card);
            }

            if (idCardsArray.length() > 0) {
                mainCardArray.put(idCardsArray);
            }
            if (idCardsArray2.length() > 0) {
                mainCardArray.put(idCardsArray2);
            }

            jsonObject.put("idCards", mainCardArray);
            // With photos and no prior dental upload it sends request 44, and onSuccess continues
            // to vision. With photos already uploaded, or with no photos at all, it goes straight
            // to the vision step.
            if (idCardsArray.length() > 0 || idCardsArray2.length() > 0) {
                boolean isDentalynchronized = SecurePrefs.getInstance().getBoolean("is_dental_synchronized", false);
                if (!isDentalynchronized)
                    sendDentalCards(jsonObject);
                else
                    syncVisionCards();
            } else {
                syncVisionCards();
            }


        } catch (Exception e) {
            // Any failure while building the JSON is logged through analytics, and the chain stops
            // here.
            AnalyticsEvents.logException(getActivity(), e);
        }


    }

    /**
     * Same shape as syncDentalCards, for vision cards. This is the last link of the upload chain
     * 46 → dental → 44 → vision → 45. With no vision files it marks ID cards synchronized and
     * opens the card screen here instead of in onSuccess.
     */
    private void syncVisionCards() {
        JSONArray mainCardArray = new JSONArray();
        JSONArray idCardsArray = new JSONArray();
        JSONArray idCardsArray2 = new JSONArray();
        File frontFile = new File(AppUtils.getVisionDirectory(), "Vision-front.jpg");
        File backFile = new File(AppUtils.getVisionDirectory(), "Vision-back.jpg");

        JSONObject jsonObject = new JSONObject();
        try {
            if (frontFile.exists()) {
                Uri fileUri = Uri.fromFile(frontFile);
                JSONObject card = buildCardJson(fileUri, "Vision Card", "Vision", true);
                if (card != null) idCardsArray.put(card);
            }

            if (backFile.exists()) {
                Uri fileUri = Uri.fromFile(backFile);
                JSONObject card = buildCardJson(fileUri, "Vision Card", "Vision", false);
                if (card != null) idCardsArray.put(card);
            }

            File frontFile2 = new File(AppUtils.getVisionTwoDirectory(), "VisionTwo-front.jpg");
            File backFile2 = new File(AppUtils.getVisionTwoDirectory(), "VisionTwo-back.jpg");

            if (frontFile2.exists()) {
                Uri fileUri = Uri.fromFile(frontFile2);
                JSONObject card = buildCardJson(fileUri, "VisionTwo", "VisionTwo", true);
                if (card != null) idCardsArray2.put(card);
            }

            if (backFile2.exists()) {
                Uri fileUri = Uri.fromFile(backFile2);
                JSONObject card = buildCardJson(fileUri, "VisionTwo", "VisionTwo", false);
                if (card != null) idCardsArray2.put(card);
            }

            if (idCardsArray.length() > 0) {
                mainCardArray.put(idCardsArray);
            }
            if (idCardsArray2.length() > 0) {
                mainCardArray.put(idCardsArray2);
            }

            jsonObject.put("idCards", mainCardArray);
            if (idCardsArray.length() > 0 || idCardsArray2.length() > 0) {
                // Photos present and not yet sent means upload request 45; onSuccess then finishes
                // the sync.
                boolean isDentalynchronized = SecurePrefs.getInstance().getBoolean("is_vision_synchronized", false);
                if (!isDentalynchronized)
                    sendVisionCards(jsonObject);
            } else {
                // No vision photos: the ID cards are marked synchronized right away, the loading
                // dialog is dismissed, and the card screen opens under "your_id_card_2". The sync
                // message appears only when cards exist.
                SecurePrefs.getInstance().putBoolean("is_id_card_synchronized", true);
                LoadingDialog.dismissForActivity(getActivity());
                int id_card_count = getIdCardCount();
                if (id_card_count > 0) {
                    if (getActivity() != null && !getActivity().isFinishing())
                        getActivity().runOnUiThread(() -> showSyncToast());
                    IdCardListFragment fragment_listIdCards = new IdCardListFragment("DashboardTile");
                    ((BaseActivity) requireActivity()).openFragment("your_id_card_2", "DashboardTile", fragment_listIdCards);
                } else {
                    IdCardFragment fragment_idCard = new IdCardFragment();
                    ((BaseActivity) requireActivity()).openFragment("your_id_card_2", "DashboardTile", fragment_idCard);
                }
            }

        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
        }
    }

    /** Applies the dashboard header color and sets up the toolbar. */
    public void applyTheme() {
        // The stored dashboard color is applied to the activity header, then the toolbar is styled
        // with a light grey drawable.
        String headerColor = SecurePrefs.getInstance().getString("dashboard_color_bg", "");
        ((BaseActivity) requireActivity()).applyHeaderColor(headerColor);

        // Configure header and toolbar appearance
        applyToolbarStyle("", true, true, true, false, false,
                ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    private static void noopOk() {
    }

    private static void noopCancel() {
    }

    @Override
    public void onFailure(APIBaseClass api, final ConnectionResponse response) {
        // Handles a failure of any request this fragment sends, including request 41. It dismisses
        // the loading dialog and shows the server's error message on the UI thread, only while the
        // activity is alive.
        super.onFailure(api, response);
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.dismissForActivity(getActivity());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            getActivity(),
                            response.getErrorMessage(),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onSuccess(APIBaseClass api, int requestCode) {
        // Each request code is one step. 41 stores the card count. 44 marks dental done and moves
        // to vision. 45 marks vision and all ID cards done and opens the card screen. 46 continues
        // with dental. Other codes are ignored.
        switch (requestCode) {
            case 41:
                if (api != null) {
                    IDCardGetAPI idCardGetAPI = (IDCardGetAPI) api;
                    // The count is stored only for status 200; for example a response with three
                    // cards stores 3, and other statuses keep the earlier count.
                    if (idCardGetAPI.getIdCardModel().getStatus_code() == 200) {
                        int id_card_count = idCardGetAPI.getIdCardModel().getId_cards().size();
                        SecurePrefs.getInstance().putInt("id_card_count", id_card_count);
                    }
                }
                break;
            case 44:
                IDCardSendAPI dentalSendApi = (IDCardSendAPI) api;
                // The synchronized flags below are written whatever the status code; only
                // incrementIdCardCount depends on 200.
                if (dentalSendApi.getIdCardModel() != null && dentalSendApi.getIdCardModel().getStatus_code() == 200) {
                    AppUtils2.incrementIdCardCount();
                }
                SecurePrefs.getInstance().putBoolean("is_dental_synchronized", true);
                syncVisionCards();
                break;
            case 45:
                IDCardSendAPI visionSendApi = (IDCardSendAPI) api;
                if (visionSendApi.getIdCardModel() != null && visionSendApi.getIdCardModel().getStatus_code() == 200) {
                    AppUtils2.incrementIdCardCount();
                }
                SecurePrefs.getInstance().putBoolean("is_vision_synchronized", true);
                SecurePrefs.getInstance().putBoolean("is_id_card_synchronized", true);
                LoadingDialog.dismissForActivity(getActivity());
                // The count is read after the increments above, so cards just uploaded decide
                // between the list and the empty card screen.
                int id_card_count = getIdCardCount();
                if (id_card_count > 0) {
                    IdCardListFragment fragment_listIdCards = new IdCardListFragment("DashboardTile");
                    ((BaseActivity) requireActivity()).openFragment("your_id_card", "DashboardTile", fragment_listIdCards);
                } else {
                    IdCardFragment fragment_idCard = new IdCardFragment();
                    ((BaseActivity) requireActivity()).openFragment("your_id_card", "DashboardTile", fragment_idCard);
                }
                break;
            case 46:
                IDCardSendAPI medicalSendApi = (IDCardSendAPI) api;
                if (medicalSendApi.getIdCardModel() != null && medicalSendApi.getIdCardModel().getStatus_code() == 200) {
                    AppUtils2.incrementIdCardCount();
                }
                SecurePrefs.getInstance().putBoolean("is_medical_synchronized", false);
                syncDentalCards();
                break;
            default:
                //no-op
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed here, so the fallback branch in showLogo always matches the first case.
        appPackage = "com.example.clientone";
        AppUtils2.setSecureWindow(getActivity());

        final BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.bottom_navigation);
        // The geofencing argument is read once at creation, and scheduleTourCheck acts on it at
        // the next resume.
        if (getArguments() != null && getArguments().containsKey("setting_geofencing")) {
            geofencingRequested = getArguments().getBoolean("setting_geofencing", false);
        }
    }
}
