/*
 * Hosts every signed-in screen in the container_body frame. Feature keys from the side menu, the
 * bottom bar and launch notifications are routed through FEATURE_SCREENS, and the preferences each
 * screen reads are written before the screen is created. Public static fields (currentFragment,
 * currentScreenName, pageIndex, exitDialogScreens) track the shown screen: replaceFragment sets
 * them on forward navigation, onScreenRestored after a pop or restore, and updateSelectedMenuItem
 * keeps the checked bottom-bar item in step. The activity also styles the toolbar for its screens,
 * starts outside apps for calls, mail and links, and shows unread counts. It logs out, offers
 * fingerprint sign-in, and runs the later part of the app tour, with progress stored per user in
 * SecurePrefs.
 */
package com.rennetra.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.recode.woodruff.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.LogoutApi;
import com.rennetra.api.UpdateDeviceIdApi;
import com.rennetra.model.BottomBarModel;
import com.rennetra.model.FeatureModel;
import com.rennetra.model.NavItem;
import com.rennetra.model.SideMenuModel;
import com.rennetra.util.bubbleshowcase.BubbleShowcaseBuilder;
import com.rennetra.util.bubbleshowcase.ShowcaseAlignment;
import com.tarento.android.bean.ConnectionResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import app.adapters.NavigationDrawerAdapter;
import app.dialog.CustomDialog;
import app.fragments.AboutUsFragment;
import app.fragments.AppRaterFragment;
import app.fragments.BenefitsCardFragment;
import app.fragments.CallConciergeFragment;
import app.fragments.CallForHelpFragment;
import app.fragments.ChatBotFragment;
import app.fragments.ContactUsFragment;
import app.fragments.DashboardFragment;
import app.fragments.EmergencyServicesFragment;
import app.fragments.FindDoctorFragment;
import app.fragments.GeofencingSettingsFragment;
import app.fragments.HealthCareWebFragment;
import app.fragments.HealthRxFragment;
import app.fragments.IdCardFragment;
import app.fragments.IdCardFragment2;
import app.fragments.IdCardListFragment;
import app.fragments.InviteFamilyMembersFragment;
import app.fragments.NotificationListFragment;
import app.fragments.OpticianWebFragment;
import app.fragments.PlanInfoFragment;
import app.fragments.PokitdocWebViewFragment;
import app.fragments.PriceWebFragment;
import app.fragments.ProfileEditFragment;
import app.fragments.RxPricingWebFragment;
import app.fragments.TalkToDoctorFragment;
import app.fragments.TermsPrivacyFragment;
import app.fragments.ToolsFragment;
import app.fragments.VisitWebsiteFragment;
import app.fragments.WebViewFragment;
import app.fragments.WebViewFragment3;
import app.fragments.WebViewFragment4;
import app.fragments.WebViewFragment5;
import app.fragments.WellnessFragment;
import app.storage.NoSqlStore;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.BadgeDrawable2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;
import callback.ApiCallback2;

/**
 * The signed-in hub. One fragment container swaps every signed-in screen; the side menu and the
 * bottom bar are built from the features the sign-in reply stored (side_menu_icons_key,
 * bottom_bar_icons_key) and route a feature key the same way the dashboard tiles do.
 */
public class BaseActivity extends TimerActivity implements NavigationDrawerAdapter.NavItemListener {

    /** The screen now shown in the container. */
    public static Fragment currentFragment;
    /** Bottom-bar feature keys and the class names of their screens, mapped to their menu item id. */
    public static HashMap exitDialogScreens = new HashMap();
    /**
     * Item id of the checked bottom-bar item as set by updateSelectedMenuItem: a tab position from
     * 0 to 3, or 4 when the screen has no tab.
     */
    public static int pageIndex;
    /**
     * Simple class name of currentFragment; onBackPressed looks it up in exitDialogScreens, and
     * replaceFragment logs it as the previous screen.
     */
    public static String currentScreenName = "";
    /**
     * Its item ids equal positions in bottomItems; it is assigned in onCreate.
     */
    public static BottomNavigationView bottomNavigationView;
    public static int retryCount;
    /** Keeps the dashboard and this activity from starting a tour (set when opened from a notification). */
    public static boolean tourDisabled;
    /**
     * Feature name of the last screen opened through openFeatureFragment or
     * showFragmentOptionalBackStack.
     */
    public static String screenCategory = "";
    /**
     * True when the bottom bar holds call_a_conceirge; buildMenus resets and recomputes it on
     * every build.
     */
    public static boolean hasConciergeFeature;
    /** Set on the first entry after a sign-in; the fingerprint offer waits for it. */
    public static boolean firstRunPending;

    /** Item id of the hidden bottom-bar item that stands for "no tab selected". */
    private static final int NO_TAB_ITEM = 4;
    /**
     * Request id given to LogoutApi; either callback leads to endSession.
     */
    private static final int LOGOUT_REQUEST = 48;
    /**
     * Unique work name, so enabling twice keeps one schedule and disabling cancels it by name.
     */
    private static final String WELLNESS_REMINDER_WORK = "wellness_reminder";
    /**
     * Request id of the device-id update, whose replies are ignored.
     */
    private static final int DEVICE_ID_REQUEST = 14;

    /**
     * Typed as View but cast to ImageView when the picture loads; screens hide it, and the
     * dashboard shows it again.
     */
    View profileImage;
    /** Side-menu positions whose tour bubble is still to come. */
    HashMap<Integer, NavItem> cacheMap = new HashMap<>();
    /**
     * Set while side-menu tile bubbles are being shown; checkAppTour clears it when the tour ends.
     */
    boolean tourActive;
    /** Bottom-bar feature keys whose tour bubble is still to come, with their positions. */
    LinkedHashMap<String, Integer> fragmentTags = new LinkedHashMap<>();
    /**
     * Holds the side menu; its lock mode decides whether a swipe can open it.
     */
    DrawerLayout drawerLayout;
    /** "Okay" of the fingerprint offer: sign in with the fingerprint from now on. */
    CustomDialog.CustomDialogPositiveListener enableFingerprintCallback = () -> enableFingerprint();
    /**
     * Only logs the choice; nothing is stored, so fingerprint sign-in stays off.
     */
    CustomDialog.CustomDialogNegativeListener laterCallback = () -> AnalyticsEvents.logUserAction(this, "ButtonClick", "Later", "FingerPrintPopUp");

    private Toolbar toolbar;
    private TextView titleView;
    private ImageView helpView;
    private AppBarLayout appBarLayout;
    private ActionBarDrawerToggle drawerToggle;
    private BadgeDrawable2 menuBadge;
    private RecyclerView drawerList;
    private NavigationDrawerAdapter drawerAdapter;
    /**
     * Side-menu items in stored order; a position here is also the adapter position and the
     * cacheMap key.
     */
    private final ArrayList<NavItem> sideItems = new ArrayList<>();
    /**
     * Holds at most four items, and each index is also that tab's bottom-bar menu item id.
     */
    private final ArrayList<NavItem> bottomItems = new ArrayList<>();
    /**
     * Main-looper handler for the tour starter, the fingerprint prompt and the screen-picture
     * check; onDestroy removes everything pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Daemon timer whose thread runs ShowTourTask; onDestroy cancels it.
     */
    private final Timer tourTimer = new Timer(true);
    /**
     * One fixed instance, so startAppTourWithDelay can remove a pending post before posting again.
     */
    private final Runnable appTourStarter = this::showAppTourIfNeeded;
    private BroadcastReceiver notificationReceiver;
    /** Registers a refreshed push token (StriveFirebaseMessagingService's broadcast) for this session. */
    private BroadcastReceiver deviceIdReceiver;
    private String selectedPlanType = "";

    /** A screen a feature key opens, and the preferences that screen reads. */
    private static final class FeatureScreen {
        /**
         * Created through the fragment factory unless openFeature builds this screen itself.
         */
        final Class<? extends Fragment> screen;
        /**
         * Preference that receives the item's active message on each open; null skips it.
         */
        final String messageKey;
        /**
         * Preference that receives the item's reference on each open; null skips it.
         */
        final String referenceKey;
        /**
         * When true, an e-mail or phone reference opens an outside app instead of the screen, and
         * the item's url_type is stored.
         */
        final boolean contactLink;
        /** The screen shows its active message once while this preference is false. */
        String shownKey;

        FeatureScreen(Class<? extends Fragment> screen, String messageKey, String referenceKey, boolean contactLink) {
            this.screen = screen;
            this.messageKey = messageKey;
            this.referenceKey = referenceKey;
            this.contactLink = contactLink;
        }
    }

    /**
     * Filled once by the static block; lookups match keys exactly, in case as well.
     */
    private static final Map<String, FeatureScreen> FEATURE_SCREENS = new HashMap<>();
    /** Feature keys opened through their web link (e-mail, phone, outside browser or VisitWebsiteFragment). */
    private static final String[] WEBSITE_FEATURES = {"company_updates", "ultipro", "covid_toolkit", "bswift",
            "manager_toolkit", "employee_toolkit", "training", "company_policies", "benefits_counselor",
            "benefit_tips", "visit_website", "alex_hsa"};

    static {
        // One class may serve several keys, but each key maps to one entry; a repeated key would
        // replace the earlier one.
        screen("dashboard", DashboardFragment.class, null, null, false);
        screen("terms_privacy", TermsPrivacyFragment.class, "terms_and_privacy_active_message", null, false);
        screen("healthcare_101", HealthCareWebFragment.class, "health_care_101_active_message", "health_care_101_reference", true);
        screen("emergency_services", EmergencyServicesFragment.class, "emergency_services_active_message", null, false);
        screen("rx_pricing", RxPricingWebFragment.class, "rx_pricing_active_message", "rx_pricing_reference", true);
        screen("your_id_card", IdCardListFragment.class, "your_id_card_active_message", null, false);
        screen("your_id_card_2", IdCardListFragment.class, "your_id_card_active_message", null, false);
        screen("wellness", WellnessFragment.class, "plan_info_active_message", null, false);
        screen("call_a_conceirge", CallConciergeFragment.class, "call_a_conceirge_active_message", "call_a_concierge_reference", false);
        screen("medical_research", WebViewFragment5.class, "medical_research_active_message", "medical_research_reference", true);
        screen("rx", HealthRxFragment.class, "rx_active_message", null, true);
        screen("oehub", NotificationListFragment.class, "notification_active_message", null, false);
        screen("find_a_dentist", WebViewFragment.class, "find_a_dentist_active_message", "find_a_dentist_reference", true);
        screen("contact_us", ContactUsFragment.class, "contact_us_active_message", null, false);
        screen("discovery_benefits", WebViewFragment4.class, "", null, true);
        screen("find_price", PriceWebFragment.class, "find_prices_active_message", "find_price_reference", true);
        screen("about_us", AboutUsFragment.class, "about_us_active_message", "about_us_reference_url", false);
        screen("invite_family", InviteFamilyMembersFragment.class, "invite_family_service_active_message", null, false);
        screen("talk_to_a_doctor", TalkToDoctorFragment.class, "talk_to_a_doctor_active_message", "talk_to_doctor_reference", false);
        screen("save_dollar", ToolsFragment.class, "tools_active_message", null, false);
        screen("find_a_doctor", FindDoctorFragment.class, "find_a_doctor_active_message", "find_a_doctor_reference", true);
        screen("find_an_optician", OpticianWebFragment.class, "find_an_optician_active_message", "find_an_optician_reference", true);
        screen("cdhp_coach", WebViewFragment3.class, "cdhp_coach_active_message", "cdhp_coach_reference", false);
        screen("pokitdok", PokitdocWebViewFragment.class, "pokitdoc_service_active_message", null, false);
        screen("call_for_help", CallForHelpFragment.class, "call_for_help_active_message", null, false);
        screen("setting_geofencing", GeofencingSettingsFragment.class, "geofencing_active_message", null, false);
        screen("benefits_card", BenefitsCardFragment.class, "benefits_card_active_message", null, false);
        screen("chatbot", ChatBotFragment.class, "visit_website_active_message", "visit_website_reference", false);
        screen("plan_info", PlanInfoFragment.class, "plan_info_active_message", null, false);
        screen("dynamic_idcard", IdCardFragment2.class, null, "find_price_reference", false);
        // Every website key shares VisitWebsiteFragment and its message and reference preferences;
        // openFeature also stores the reference under "visit_website_" plus the key.
        for (String key : WEBSITE_FEATURES) {
            screen(key, VisitWebsiteFragment.class, "visit_website_active_message", "visit_website_reference", true);
        }
        // Set after registration because the constructor does not take it; wellness and plan_info
        // share one preference, as do both ID-card keys.
        FEATURE_SCREENS.get("emergency_services").shownKey = "emergency_is_dialog_shown";
        FEATURE_SCREENS.get("your_id_card").shownKey = "id_card_is_dialog_shown";
        FEATURE_SCREENS.get("your_id_card_2").shownKey = "id_card_is_dialog_shown";
        FEATURE_SCREENS.get("wellness").shownKey = "plan_info_is_dialog_shown";
        FEATURE_SCREENS.get("plan_info").shownKey = "plan_info_is_dialog_shown";
        FEATURE_SCREENS.get("call_a_conceirge").shownKey = "call_a_conceirge_is_dialog_shown";
        FEATURE_SCREENS.get("talk_to_a_doctor").shownKey = "talk_to_doctor_is_dialog_shown";
        FEATURE_SCREENS.get("setting_geofencing").shownKey = "geofencing_is_dialog_shown";
    }

    /**
     * Registers an entry with no shownKey.
     */
    private static void screen(String key, Class<? extends Fragment> screen, String messageKey, String referenceKey, boolean contactLink) {
        FEATURE_SCREENS.put(key, new FeatureScreen(screen, messageKey, referenceKey, contactLink));
    }

    /** Holds the activity for HideUnlessFragmentRunnable. */
    static class ActivityHolder {
        final BaseActivity activity;

        ActivityHolder(BaseActivity activity) {
            this.activity = activity;
        }
    }

    /** One side-menu tile's tour bubble. */
    static class AppTourSideMenuHost {
        final BaseActivity activity;
        final NavItem item;
        final int position;

        AppTourSideMenuHost(BaseActivity activity, NavItem item, int position) {
            this.activity = activity;
            this.item = item;
            this.position = position;
        }
    }

    /** One bottom-bar tab's tour bubble, or the menu icon's with the key "SideMenu". */
    static class AppTourBottomBarHost {
        final BaseActivity activity;
        final String tourKey;
        final int position;

        AppTourBottomBarHost(BaseActivity activity, String tourKey, int position) {
            this.activity = activity;
            this.tourKey = tourKey;
            this.position = position;
        }
    }

    /**
     * Carries the activity to ShowTourTask, which calls back into showBubbleShowcase.
     */
    static class AppTourTileHost {
        final BaseActivity activity;

        AppTourTileHost(BaseActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Carries the activity to NotificationRunnable for each message broadcast.
     */
    static class NotificationHolder {
        final BaseActivity activity;

        NotificationHolder(BaseActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Carries the activity to FingerprintPromptRunnable, which is posted three seconds after the
     * first resume that follows a sign-in.
     */
    static class FingerprintHolder {
        final BaseActivity activity;

        FingerprintHolder(BaseActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before anything below uses them; buildMenus and handleLaunch need
        // drawerList, the bottom bar and the container.
        setContentView(R.layout.activity_base);
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.topToolBar);
        titleView = findViewById(R.id.toolbar_titleTv);
        helpView = findViewById(R.id.toolbar_help_iv);
        profileImage = findViewById(R.id.toolbar_profile_iv);
        appBarLayout = findViewById(R.id.app_bar);
        drawerList = findViewById(R.id.drawer_list);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        setSupportActionBar(toolbar);
        // The title is shown in titleView rather than in the action bar's own title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The badge drawable replaces the drawer arrow so the menu icon can carry the unread
        // count.
        menuBadge = new BadgeDrawable2(this);
        drawerToggle.setDrawerArrowDrawable(menuBadge);
        DrawerArrowDrawable backArrow = new DrawerArrowDrawable(this);
        // Progress 1 draws the full arrow, which serves as the up indicator whenever the drawer
        // indicator is off.
        backArrow.setProgress(1f);
        drawerToggle.setHomeAsUpIndicator(backArrow);
        // While the arrow shows, a tap on it behaves like Back.
        drawerToggle.setToolbarNavigationClickListener(v -> onBackPressed());
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        profileImage.setOnClickListener(v -> openProfile());
        helpView.setOnClickListener(v -> dialPhoneNumber(SecurePrefs.getInstance().getString("help_number_reference", ""), "help"));
        bottomNavigationView.setOnItemSelectedListener(item -> {
            // The hidden item 4, and any id past the list, does nothing and may stay selected.
            if (item.getItemId() >= bottomItems.size()) {
                return true;
            }
            // Returning false keeps an inactive tab (status other than "1") unchecked while
            // handleBottomBarItem shows its message.
            boolean active = "1".equals(bottomItems.get(item.getItemId()).getmStatus());
            handleBottomBarItem(item.getItemId());
            return active;
        });
        // Fires after every push or pop, so the tracking fields follow Back.
        getSupportFragmentManager().addOnBackStackChangedListener(this::onScreenRestored);

        // A sign-in has just happened: the fingerprint offer follows once this screen shows.
        if (SecurePrefs.getInstance().getBoolean("is_first_login", false)) {
            // Cleared at once, so the fingerprint offer is tried only on the first entry after a
            // sign-in.
            SecurePrefs.getInstance().putBoolean("is_first_login", false);
            firstRunPending = true;
        }
        // The menus must exist before routing, because handleLaunch reads menu titles and
        // replaceFragment reads bottomItems.
        buildMenus();
        // After recreation the fragment manager has already restored the screens, so only the
        // tracking fields are brought up to date.
        if (savedInstanceState == null) {
            handleLaunch(getIntent());
        } else {
            onScreenRestored();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the launch intent so that later getIntent calls see this one.
        setIntent(intent);
        // A "refresh" extra rebuilds both menus from the stored features before routing.
        if (intent.getBooleanExtra("refresh", false)) {
            buildMenus();
        }
        handleLaunch(intent);
    }

    /**
     * Opens the screen the launch asks for: the message hub for a push (NF), the wellness screen
     * for a local wellness notification, otherwise the dashboard.
     */
    protected void handleLaunch(Intent intent) {
        String userId = intent.getStringExtra("USER_ID");
        if (!TextUtils.isEmpty(userId)) {
            // Analytics gets the user id whenever the launch carries one.
            AnalyticsEvents.setUserId(this, userId);
        }
        boolean fromPush = intent.getBooleanExtra("NF", false);
        boolean fromWellness = intent.getBooleanExtra("Notification_wellness", false);
        // Recomputed on every launch, so a plain launch turns the tour back on.
        tourDisabled = fromPush || fromWellness;
        // The dashboard first becomes the only root screen, so Back from a notification screen
        // lands on it.
        openDashboard("NA");
        if (fromPush) {
            Bundle args = new Bundle();
            args.putBoolean("NF", true);
            Fragment messages = new NotificationListFragment();
            messages.setArguments(args);
            // Stacked above the dashboard; the bundle tells the list it was opened from a push.
            openFeatureFragment("oehub", menuFeatureName("oehub"), "Notification", messages, true);
        } else if (fromWellness) {
            openFeatureFragment("wellness", menuFeatureName("wellness"), "Notification", new WellnessFragment(), true);
        }
    }

    /** Stores (as a tap would) and returns the menu's name of a feature opened from a notification. */
    private String menuFeatureName(String key) {
        // Bottom-bar items are searched first and side-menu items after. Each match overwrites
        // feature_name, so a side-menu title wins when a key is in both. With no match, the name
        // stored earlier is returned unchanged.
        ArrayList<NavItem> items = new ArrayList<>(bottomItems);
        items.addAll(sideItems);
        for (NavItem item : items) {
            if (key.equals(item.getmFeatureKey())) {
                SecurePrefs.getInstance().putString("feature_name", item.getmTitle());
            }
        }
        return SecurePrefs.getInstance().getString("feature_name", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Claims the shared current-activity slot, which onDestroy gives back.
        ScreenTimerActivity.currentActivity = this;
        // Counts are re-read on each resume because broadcasts are not received while the activity
        // is stopped.
        refreshUnreadBadge();
        refreshUnreadCounts();
        loadProfileImage();
        String email = SecurePrefs.getInstance().getString("EMAIL_ID", "");
        // Consumed here, so the offer is scheduled only once.
        if (firstRunPending) {
            firstRunPending = false;
            // The offer needs fingerprint hardware, a stored e-mail, and fingerprint sign-in not
            // yet enabled for that e-mail.
            if (!SecurePrefs.getInstance().getBoolean("fingerprint_hw_not_present", false)
                    && !TextUtils.isEmpty(email) && !AppUtils2.isFingerPrintEnabled(email)) {
                // Runs three seconds later; onDestroy removes it if the activity is destroyed
                // first.
                handler.postDelayed(new FingerprintPromptRunnable(new FingerprintHolder(this)), 3000);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both receivers exist only from onStart to onStop.
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                runOnUiThread(new NotificationRunnable(new NotificationHolder(BaseActivity.this), intent));
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("com.recode.broadcast.NOTIFICATION_RECEIVED"));
        deviceIdReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The device_id extra is sent with UpdateDeviceIdApi; both outcomes are ignored,
                // so nothing here retries a failure.
                new UpdateDeviceIdApi(BaseActivity.this, intent.getStringExtra("device_id")).send(DEVICE_ID_REQUEST, new ApiCallback2() {
                    @Override
                    public void onSuccess(APIBaseClass api, int requestId) {
                    }

                    @Override
                    public void onFailure(APIBaseClass api, ConnectionResponse response) {
                    }
                });
            }
        };
        // Not exported, so only broadcasts from within the app arrive.
        ContextCompat.registerReceiver(this, deviceIdReceiver, new IntentFilter("com.recode.broadcast.UPDATE_DEVICE_ID"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistered and nulled, so a second onStop does not unregister twice.
        if (notificationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
        if (deviceIdReceiver != null) {
            unregisterReceiver(deviceIdReceiver);
            deviceIdReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending tour starts, fingerprint prompts and screen-picture checks.
        handler.removeCallbacksAndMessages(null);
        tourTimer.cancel();
        // Cleared only if the slot still holds this activity, since another one may have claimed
        // it.
        if (ScreenTimerActivity.currentActivity == this) {
            ScreenTimerActivity.currentActivity = null;
        }
    }

    // ---------------------------------------------------------------- side menu and bottom bar

    /** Rebuilds the side menu and the bottom bar from the features stored at sign-in. */
    private void buildMenus() {
        // Cleared first, so a rebuild after a refresh does not duplicate items.
        sideItems.clear();
        bottomItems.clear();
        Gson gson = new Gson();
        // Gson returns null for a missing stored string, and the null checks then leave the menu
        // empty.
        SideMenuModel sideMenu = gson.fromJson(NoSqlStore.getInstance().getString("side_menu_icons_key"), SideMenuModel.class);
        if (sideMenu != null && sideMenu.getSide_menu() != null) {
            for (FeatureModel feature : sideMenu.getSide_menu()) {
                // The icon is looked up by the name "ic_sidemenu_" plus the feature key.
                sideItems.add(toNavItem(feature, AppUtils2.getDrawableResId("ic_sidemenu_" + feature.getFeature_key())));
            }
        }
        // A new adapter each time, so the drawer shows the rebuilt list.
        drawerAdapter = new NavigationDrawerAdapter(this, sideItems);
        drawerAdapter.setListener(this);
        drawerList.setAdapter(drawerAdapter);

        BottomBarModel bottomBar = gson.fromJson(NoSqlStore.getInstance().getString("bottom_bar_icons_key"), BottomBarModel.class);
        Menu menu = bottomNavigationView.getMenu();
        // The menu and both lookups are emptied together, so no stale tab remains.
        menu.clear();
        exitDialogScreens.clear();
        hasConciergeFeature = false;
        if (bottomBar != null && bottomBar.getBottom_bar() != null) {
            // Items 0..3 are the features; item 4 stays hidden as "no tab selected".
            for (FeatureModel feature : bottomBar.getBottom_bar()) {
                // Stops at four features; a fifth and any later ones are dropped.
                if (bottomItems.size() == NO_TAB_ITEM) {
                    break;
                }
                int position = bottomItems.size();
                String key = feature.getFeature_key();
                bottomItems.add(toNavItem(feature, AppUtils2.getCallConciergeIconResId("ic_dashboard_" + key)));
                // Id and order are both the position, so an item id indexes bottomItems directly.
                menu.add(Menu.NONE, position, position, feature.getDisplay_name()).setIcon(AppUtils2.getCallConciergeIconResId("ic_dashboard_" + key));
                // Maps the key and the screen's class name to the tab. For example, your_id_card
                // at position 2 maps "your_id_card", "IdCardListFragment" and "IdCardFragment" to
                // 2, so updateSelectedMenuItem finds the tab from either ID-card screen.
                exitDialogScreens.put(key, position);
                FeatureScreen screen = FEATURE_SCREENS.get(key);
                if (screen != null) {
                    exitDialogScreens.put(screen.screen.getSimpleName(), position);
                }
                if (key.startsWith("your_id_card")) {
                    exitDialogScreens.put(IdCardFragment.class.getSimpleName(), position);
                }
                if (key.equals("call_a_conceirge")) {
                    hasConciergeFeature = true;
                }
            }
        }
        // Added last and checked, so no visible tab looks selected until a screen with a tab
        // shows.
        menu.add(Menu.NONE, NO_TAB_ITEM, NO_TAB_ITEM, "").setVisible(false).setChecked(true);
        // With no features the bar is hidden.
        bottomNavigationView.setVisibility(bottomItems.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Arguments follow NavItem's constructor order: status, active and inactive messages, key,
     * title, reference, icon, template id, URL type.
     */
    private static NavItem toNavItem(FeatureModel feature, int icon) {
        return new NavItem(feature.getStatus(), feature.getActive_msg(), feature.getInactive_msg(), feature.getFeature_key(),
                feature.getDisplay_name(), feature.getReference(), icon, feature.getIdCardTemplateId(), feature.getUrl_type());
    }

    /** A side-menu row was tapped. */
    @Override
    public void onItemClick(int position, NavItem navItem) {
        // The drawer closes before the screen changes.
        closeDrawer();
        openFeature(navItem, "SideMenu", false);
    }

    /** A bottom-bar tab was tapped (or its tour bubble): its screen becomes a root screen. */
    void handleBottomBarItem(int position) {
        // Ignores the hidden item and any id past the list.
        if (position < 0 || position >= bottomItems.size()) {
            return;
        }
        openFeature(bottomItems.get(position), "BottomBar", true);
    }

    /**
     * Routes a feature key as the dashboard tiles do: an inactive feature shows its message, a
     * contact reference dials or writes, a web feature opens its link, any other opens its screen.
     */
    private void openFeature(NavItem item, String action, boolean fromBottomBar) {
        // The dashboard matches this one key in any letter case.
        String key = "dynamic_idcard".equalsIgnoreCase(item.getmFeatureKey()) ? "dynamic_idcard" : item.getmFeatureKey();
        String name = item.getmTitle();
        String reference = item.getmReference();
        // Matches only this exact spelling; any other case falls through to the checks below.
        if ("Logout".equals(key)) {
            confirmLogout();
            return;
        }
        if ("dashboard".equals(key)) {
            openDashboard(action);
            return;
        }
        // A configured web address is checked before the status, so even an inactive feature opens
        // the page in the browser.
        if ("talk_to_a_doctor".equals(key)) {
            String webUrl = SecurePrefs.getInstance().getString("talk_to_doctor_webview_url", "");
            if (!TextUtils.isEmpty(webUrl) && SecurePrefs.getInstance().getString("talk_to_doctor_has_webview_url", "0").equalsIgnoreCase("1")) {
                // Marks a user action for the app rater.
                SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
                openLink(webUrl, "memd_web");
                return;
            }
        }
        // Any status other than "1" counts as inactive; the inactive message shows and nothing
        // else happens.
        if (!"1".equals(item.getmStatus())) {
            Dialogs.showConfirm(this, item.getmInactiveMsg(), () -> { });
            return;
        }
        if ("profile".equals(key)) {
            openProfile();
            return;
        }
        FeatureScreen screen = FEATURE_SCREENS.get(key);
        // Of the keys missing from the table, only employee_benefits_handbook counts as a contact
        // link.
        boolean contactLink = screen != null ? screen.contactLink : "employee_benefits_handbook".equals(key);
        if (contactLink && !TextUtils.isEmpty(reference)) {
            // E-mail is tested before phone; a reference starting with "tel:" fails both e-mail
            // tests and is dialled.
            if (AppUtils2.isValidEmail(reference) || reference.startsWith("mailto:")) {
                sendEmail(reference, key);
                return;
            }
            if (AppUtils2.isValidPhone(reference) || reference.startsWith("tel:") || reference.startsWith("sms:")
                    || reference.startsWith("smsto:") || reference.startsWith("mms:") || reference.startsWith("mmsto:")) {
                dialPhoneNumber(reference, key);
                return;
            }
        }
        // A handbook reference that is neither e-mail nor phone opens in the browser.
        if ("employee_benefits_handbook".equals(key)) {
            if (!TextUtils.isEmpty(reference)) {
                openLink(reference, key);
            } else {
                AppUtils2.showMessage(this, getString(R.string.something_wrong_text));
            }
            return;
        }
        // Any other key missing from the table is ignored.
        if (screen == null) {
            return;
        }
        // Preferences are written before the screen is created because the screen reads them.
        SecurePrefs prefs = SecurePrefs.getInstance();
        prefs.putString("feature_name", name);
        if (screen.messageKey != null) {
            prefs.putString(screen.messageKey, item.getmActiveMsg());
        }
        if (screen.referenceKey != null) {
            prefs.putString(screen.referenceKey, reference);
        }
        if (screen.contactLink) {
            prefs.putString("url_type", item.getmUrlType());
        }
        if (screen.shownKey != null) {
            // Reset on every open, so the screen shows its active message again.
            prefs.putBoolean(screen.shownKey, false);
        }

        Fragment fragment;
        Bundle args = new Bundle();
        if (screen.screen == VisitWebsiteFragment.class) {
            // Survey and flipbook pages open in the browser instead of the in-app page.
            if (reference != null && (reference.contains("www.surveymonkey.com") || reference.contains("flippingbook.com"))) {
                openLink(reference, key);
                return;
            }
            prefs.putString("visit_website_" + key, reference);
            fragment = new VisitWebsiteFragment();
            args.putString("VisitWebsiteFragmentFrom", reference);
            args.putString("feature_key", key);
            args.putString("url_type", item.getmUrlType());
        } else if (screen.screen == IdCardFragment2.class) {
            prefs.putString("idcard_feature_template_id", item.getIdCardTemplateId());
            fragment = new IdCardFragment2();
            args.putString("idcard_feature_template_id", item.getIdCardTemplateId());
            args.putString("feature_name", name);
            args.putBoolean("from_bottombar", fromBottomBar);
        } else if (screen.screen == IdCardListFragment.class) {
            // Before the first sync, and while cards are stored, the list opens; else the single card.
            boolean synced = prefs.getBoolean("is_id_card_synchronized", false);
            // Not yet synchronised gives the list; synchronised with at least one stored card
            // gives the list; synchronised with none gives the single-card screen.
            fragment = !synced || prefs.getInt("id_card_count", 0) > 0 ? new IdCardListFragment(action) : new IdCardFragment();
        } else {
            // The fragment factory needs a public no-argument constructor on the class.
            fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), screen.screen.getName());
        }
        // Only the website and ID-card branches fill args, so other screens get no bundle from
        // here.
        if (!args.isEmpty()) {
            fragment.setArguments(args);
        }
        // A tab's screen replaces the whole stack and becomes a root screen; a menu screen is
        // stacked above the current one so Back returns to it.
        if (fromBottomBar) {
            clearBackStack();
            replaceFragment(key, action, fragment, false);
        } else {
            openFeatureFragment(key, name, action, fragment, true);
        }
    }

    private void openDashboard(String action) {
        // Empties the stack so the dashboard is the single root.
        clearBackStack();
        replaceFragment("dashboard", action, new DashboardFragment(), false);
    }

    private void openProfile() {
        Bundle args = new Bundle();
        // Tells the profile screen it came from the side menu; it is stacked so Back returns.
        args.putBoolean("SideMenu", true);
        Fragment profile = new ProfileEditFragment();
        profile.setArguments(args);
        navigateToFragmentWithStack("Profile", "SideMenu", profile, true);
    }

    // ---------------------------------------------------------------- navigation

    /** Replaces the current screen without a back-stack entry. */
    public void navigateToFragment(String screenName, String action, Fragment fragment) {
        replaceFragment(screenName, action, fragment, false);
    }

    public void navigateToFragmentWithStack(String screenName, String action, Fragment fragment, boolean addToBackStack) {
        replaceFragment(screenName, action, fragment, addToBackStack);
    }

    /** Opens a screen on the back stack; a new dashboard instead goes home and clears the stack. */
    public void showFragmentWithBackStack(String featureKey, String featureName, String action, Fragment fragment) {
        // A dashboard is never stacked, so Back on it reaches the exit question.
        if (fragment instanceof DashboardFragment) {
            clearBackStack();
            replaceFragment(featureKey, action, fragment, false);
        } else {
            replaceFragment(featureKey, action, fragment, true);
        }
    }

    public void showFragmentOptionalBackStack(String screenName, String screenId, String action, Fragment fragment, boolean addToBackStack) {
        // The category is set before the screen opens.
        screenCategory = screenId;
        replaceFragment(screenName, action, fragment, addToBackStack);
    }

    public void showFragment(String screenName, String action, Fragment fragment, boolean addToBackStack, boolean clearStack) {
        // Clearing first makes the new screen the root when addToBackStack is false.
        if (clearStack) {
            clearBackStack();
        }
        replaceFragment(screenName, action, fragment, addToBackStack);
    }

    /** Opens a feature's screen (a dashboard tile, the side menu, a notification). */
    public void openFeatureFragment(String featureKey, String featureName, String action, Fragment fragment, boolean addToBackStack) {
        screenCategory = featureName;
        replaceFragment(featureKey, action, fragment, addToBackStack);
    }

    /** Opens the ID-card list or card screen once the cards are synchronised. */
    public void openFragment(String featureKey, String action, Fragment fragment) {
        // Always stacked, so Back returns to the screen below.
        replaceFragment(featureKey, action, fragment, true);
    }

    private void replaceFragment(String screenName, String action, Fragment fragment, boolean addToBackStack) {
        // Captured before the fields change, so analytics gets both the old and the new screen.
        String previous = currentScreenName;
        // Set now even though commit runs later, so onScreenRestored sees the screen as already
        // current and skips it.
        currentFragment = fragment;
        currentScreenName = fragment.getClass().getSimpleName();
        AnalyticsEvents.logNavigateWithScreenId(this, screenName, currentScreenName, previous, action, AppRaterFragment.getResumeElapsedMillis());
        // Posted before the transaction runs, so the new screen may show the picture again.
        if (fragment instanceof DashboardFragment) {
            profileImage.setVisibility(View.VISIBLE);
        } else {
            handler.post(new HideUnlessFragmentRunnable(new ActivityHolder(this)));
        }
        // Reordering lets a pending clearBackStack and this replace run as one, so the screens
        // that the pop uncovers and this one removes are never started again.
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true).replace(R.id.container_body, fragment, screenName);
        // The back-stack entry is named after screenName, which is also the fragment's tag.
        if (addToBackStack) {
            transaction.addToBackStack(screenName);
        }
        // commit is asynchronous; the transaction runs on a later pass of the main thread.
        transaction.commit();
        // Every replace shows the bar again when it has items; screens that want it hidden hide it
        // themselves.
        bottomNavigationView.setVisibility(bottomItems.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        // Popping to the first entry, inclusive, empties the stack; with no entries nothing
        // happens. The pop is asynchronous and runs together with the replace that follows.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** After Back (or a screen leaving itself) the screen now on top becomes the current one. */
    private void onScreenRestored() {
        // The fragment now in the container after a pop or a restore.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container_body);
        // A forward replace has already set currentFragment, so only pops and restores reach the
        // update.
        if (shown != null && shown != currentFragment) {
            currentFragment = shown;
            currentScreenName = shown.getClass().getSimpleName();
            updateSelectedMenuItem(shown);
            if (shown instanceof DashboardFragment) {
                // Other screens hide the picture themselves.
                profileImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Closes the side menu, else returns to the previous screen; on a root screen (the dashboard or
     * a bottom-bar tab) it asks before leaving the app, on another one it goes to the dashboard.
     */
    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer();
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            // Screens that want the bar hidden hide it again as they resume.
            bottomNavigationView.setVisibility(bottomItems.isEmpty() ? View.GONE : View.VISIBLE);
            // Runs the pop now, so the back-stack listener has updated the tracking fields before
            // this returns.
            manager.popBackStackImmediate();
            return;
        }
        // A root screen is the dashboard or any screen whose class name or key is mapped to a tab.
        if (currentFragment instanceof DashboardFragment || exitDialogScreens.containsKey(currentScreenName)) {
            // "Yes" finishes this activity and the ones below it with the same affinity; "No" does
            // nothing.
            Dialogs.showDialogWithTitle(this, getString(R.string.exit_app_message), getString(R.string.yes),
                    () -> finishAffinity(), getString(R.string.no), () -> { });
        } else {
            // A non-root screen with nothing stacked below it, such as one opened by
            // navigateToFragment, returns to the dashboard.
            openDashboard("Back");
        }
    }

    /** Checks the bottom-bar tab of the given screen, or the hidden item when it has none. */
    void updateSelectedMenuItem(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        // The message list is looked up by its feature key.
        String name = fragment instanceof NotificationListFragment ? "oehub" : fragment.getClass().getSimpleName();
        Object tab = exitDialogScreens.get(name);
        // A screen mapped to tab 1 gives 1; an unmapped screen gives 4, which checks the hidden
        // item. The value is also stored as page_indicator_pos.
        pageIndex = tab != null ? (Integer) tab : NO_TAB_ITEM;
        SecurePrefs.getInstance().putInt("page_indicator_pos", pageIndex);
        // findItem always finds item 4, since buildMenus adds it on every build.
        bottomNavigationView.getMenu().findItem(pageIndex).setChecked(true);
    }

    /**
     * Runs after every message broadcast: a new message (the push service's broadcast carries its
     * text as the title) makes a message list on screen fetch again so it shows it; the list's own
     * broadcasts after a fetch or a read leave it, else each fetch would start the next.
     */
    void removeCurrentFragment(String title) {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container_body);
        // Whether a refresh happens depends only on the title being non-empty, not on who sent the
        // broadcast; a finishing activity does nothing.
        if (shown instanceof NotificationListFragment && !isFinishing() && !TextUtils.isEmpty(title)) {
            ((NotificationListFragment) shown).refreshNotifications();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The answer is then passed on to the current screen, but only while it is attached.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Screens ask through the activity (ActivityCompat) but handle the answer themselves.
        if (currentFragment != null && currentFragment.isAdded()) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // ---------------------------------------------------------------- toolbar, header, drawer

    public void setBottomNavVisible(boolean visible) {
        // Overrides the visibility that replaceFragment sets, until the next replace or Back.
        bottomNavigationView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setToolbarTitle(String title) {
        titleView.setText(title);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void fadeInProfileImage() {
        // Starts transparent and fades in over 300 ms.
        profileImage.setAlpha(0f);
        profileImage.setVisibility(View.VISIBLE);
        profileImage.animate().alpha(1f).setDuration(300).start();
    }

    private void loadProfileImage() {
        String url = SecurePrefs.getInstance().getString("profile_image", "");
        // An empty address leaves the current picture; a stored one is loaded over https as a
        // circle, with a placeholder while it loads.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(AppUtils2.upgradeToHttps(url)).circleCrop()
                    .placeholder(R.drawable.ic_user_profile).into((ImageView) profileImage);
        }
    }

    /** The menu icon (true) or a back arrow that goes back (false). */
    public void setDrawerIndicatorEnabled(boolean enabled) {
        // True shows the badge icon; false shows the arrow that acts as Back.
        drawerToggle.setDrawerIndicatorEnabled(enabled);
    }

    public void setAppBarCollapsed(boolean collapsed) {
        // Changes at once, without animation.
        appBarLayout.setExpanded(!collapsed, false);
    }

    public void applyStatusBarColor(String colorHex) {
        Integer color = parseColor(colorHex);
        // An empty or unreadable colour leaves the status bar unchanged.
        if (color != null) {
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Toolbar colour and its two actions: the help call (when the sign-in reply enabled it) and
     * the profile picture.
     */
    public void updateAppBar(String colorHex, boolean showHelp, boolean showProfile) {
        applyHeaderColor(colorHex);
        // Help shows only when the screen asks for it, the stored flag is 1 and a help number is
        // stored.
        boolean helpEnabled = SecurePrefs.getInstance().getInt("is_help_to_shown", 0) == 1
                && !TextUtils.isEmpty(SecurePrefs.getInstance().getString("help_number_reference", ""));
        helpView.setVisibility(showHelp && helpEnabled ? View.VISIBLE : View.GONE);
        if (helpView.getVisibility() == View.VISIBLE) {
            String logo = SecurePrefs.getInstance().getString("help_logo_reference", "");
            // The logo loads only while the help icon shows; with no stored logo the layout's
            // image stays.
            if (!TextUtils.isEmpty(logo)) {
                Glide.with(this).load(AppUtils2.upgradeToHttps(logo)).into(helpView);
            }
        }
        // False hides the picture; true leaves its visibility unchanged.
        if (!showProfile) {
            profileImage.setVisibility(View.GONE);
        }
    }

    /** Dark status-bar icons (true) for a light header. */
    public void applyDashboardStatusBar(boolean lightStatusBar) {
        // True gives dark icons.
        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(lightStatusBar);
    }

    /** The side menu can be opened on root screens only. */
    public void setLeftMenuVisible(boolean visible) {
        // Locked closed also blocks opening by swipe.
        drawerLayout.setDrawerLockMode(visible ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setToolbarBackground(Drawable drawable) {
        // A null drawable keeps the current background.
        if (drawable != null) {
            appBarLayout.setBackground(drawable);
        }
    }

    public void applyHeaderColor(String colorHex) {
        Integer color = parseColor(colorHex);
        // An unreadable colour is ignored.
        if (color != null) {
            toolbar.setBackgroundColor(color);
        }
    }

    private static Integer parseColor(String colorHex) {
        if (TextUtils.isEmpty(colorHex)) {
            return null;
        }
        try {
            // A missing "#" is added, so "1A2B3C" is read as "#1A2B3C"; a string that
            // Color.parseColor rejects gives null instead of throwing.
            return Color.parseColor(colorHex.startsWith("#") ? colorHex : "#" + colorHex);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    private void closeDrawer() {
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    // ---------------------------------------------------------------- outside actions

    /** Dials a number (or opens the messaging app for an sms/mms reference). */
    public void dialPhoneNumber(String number, String screenName) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // Marks the action for the app rater before the intent starts.
        SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
        AnalyticsEvents.logUserAction(this, "Phone", number, screenName);
        Intent intent;
        // Messaging schemes use SENDTO; anything else goes to the dialer, with "tel:" added when
        // missing, so "5551234" becomes "tel:5551234". ACTION_DIAL only fills in the dialer and
        // needs no call permission.
        if (number.startsWith("sms:") || number.startsWith("smsto:") || number.startsWith("mms:") || number.startsWith("mmsto:")) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(number));
        } else {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(number.startsWith("tel:") ? number : "tel:" + number));
        }
        startOutside(intent);
    }

    public void sendEmail(String address, String screenName) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
        AnalyticsEvents.logUserAction(this, "Email", address, screenName);
        // "mailto:" is added when missing.
        startOutside(new Intent(Intent.ACTION_SENDTO, Uri.parse(address.startsWith("mailto:") ? address : "mailto:" + address)));
    }

    /** Opens a web address in the browser. */
    public void openLink(String url, String screenName) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AnalyticsEvents.logUserAction(this, "Link", url, screenName);
        startOutside(new Intent(Intent.ACTION_VIEW, Uri.parse(url.contains("://") ? url : "https://" + url)));
    }

    private void startOutside(Intent intent) {
        try {
            // When no app can handle the intent, a message appears instead of a crash.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppUtils2.showMessage(this, getString(R.string.unable_perform_text));
        }
    }

    /** The plan tab (Medical, Dental, Vision Plan Info) last shown in the plan summary. */
    public void setSelectedPlanType(String planType) {
        selectedPlanType = planType;
    }

    /**
     * Schedules (true) or cancels (false) the daily wellness reminder that BackgroundSyncWorker
     * posts; scheduling again keeps the running schedule.
     */
    public void checkReminderNotifications(boolean enable) {
        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        if (enable) {
            // Repeats about once a day; the request sets no particular time of day.
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(BackgroundSyncWorker.class, 1, TimeUnit.DAYS).build();
            // KEEP leaves an existing schedule, and its timing, unchanged.
            workManager.enqueueUniquePeriodicWork(WELLNESS_REMINDER_WORK, ExistingPeriodicWorkPolicy.KEEP, request);
        } else {
            workManager.cancelUniqueWork(WELLNESS_REMINDER_WORK);
        }
    }

    // ---------------------------------------------------------------- unread badge and messages

    /** The badge on the menu icon. */
    void refreshUnreadBadge() {
        // With no stored count the default is -1, which keeps the badge hidden; only counts above
        // 0 show.
        int unread = SecurePrefs.getInstance().getInt("unread_count", -1);
        menuBadge.setText(String.valueOf(unread));
        menuBadge.setBadgeVisible(unread > 0);
    }

    /** The counts in the side menu row and on the message hub's bottom-bar tab. */
    void refreshUnreadCounts() {
        int unread = SecurePrefs.getInstance().getInt("unread_count", -1);
        if (drawerAdapter != null) {
            // The drawer rows redraw so they pick up the count.
            drawerAdapter.notifyDataSetChanged();
        }
        // Applies only when the message hub is a tab; its item id is the tab's position.
        Object tab = exitDialogScreens.get("oehub");
        if (tab != null) {
            if (unread > 0) {
                // A count above 0 sets the number; otherwise the badge is removed.
                bottomNavigationView.getOrCreateBadge((Integer) tab).setNumber(unread);
            } else {
                bottomNavigationView.removeBadge((Integer) tab);
            }
        }
    }

    void showSnackbar(String heading, String message, String actionText) {
        // Heading and message go on two lines; the action only dismisses.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.container_body), heading + "\n" + message, Snackbar.LENGTH_LONG);
        snackbar.setAction(actionText, v -> snackbar.dismiss());
        snackbar.show();
    }

    // ---------------------------------------------------------------- logout and fingerprint

    private void confirmLogout() {
        // OK logs out; Cancel does nothing.
        Dialogs.showDialogWithTitle(this, getString(R.string.logout_confirm), getString(R.string.ok),
                () -> logout(), getString(R.string.cancel), () -> { });
    }

    /** Ends the session on the server, then locally whatever the answer, and returns to the start. */
    public void logout() {
        LoadingDialog.show(this);
        // The loading dialog stays until endSession. Both callbacks move to the UI thread because
        // endSession touches views and starts an activity.
        new LogoutApi(this).logout(LOGOUT_REQUEST, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass api, int requestId) {
                runOnUiThread(() -> endSession());
            }

            @Override
            public void onFailure(APIBaseClass api, ConnectionResponse response) {
                // A failure also ends the local session, so the user always reaches the start
                // screen.
                runOnUiThread(() -> endSession());
            }
        });
    }

    private void endSession() {
        LoadingDialog.dismissForActivity(this);
        AnalyticsEvents.logLogout(this, "Manual");
        SecurePrefs.getInstance().preserveSession();
        // The stored features and the universal card are removed, so the next sign-in stores its
        // own.
        NoSqlStore.getInstance().delete("dashboard_icons_key");
        NoSqlStore.getInstance().delete("side_menu_icons_key");
        NoSqlStore.getInstance().delete("bottom_bar_icons_key");
        NoSqlStore.getInstance().delete("univeresal_id_card");
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so Back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void enableFingerprint() {
        String email = SecurePrefs.getInstance().getString("EMAIL_ID", "");
        // Stored for this e-mail, which is the check onResume makes before offering.
        AppUtils2.storeFingerPrintUser(email, true);
        SecurePrefs.getInstance().putBoolean("is_finger_print_enable", true);
        AnalyticsEvents.logUserAction(this, "ButtonClick", "Okay", "FingerPrintPopUp");
    }

    // ---------------------------------------------------------------- app tour (after the dashboard's)

    public void startAppTourWithDelay() {
        // Calls within 500 ms collapse into a single start.
        handler.removeCallbacks(appTourStarter);
        handler.postDelayed(appTourStarter, 500);
    }

    /** Starts the part of the tour still pending: first the bottom bar, then the side menu. */
    void showAppTourIfNeeded() {
        // Launches from notifications and finishing activities skip the tour.
        if (tourDisabled || isFinishing()) {
            return;
        }
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        SecurePrefs prefs = SecurePrefs.getInstance();
        // Every flag is keyed by the user id, so each user has their own tour; nothing here runs
        // until the dashboard part is done.
        if (!prefs.getBoolean(userId + "DASHBOARD_APP_TOUR_SHOWN", false)) {
            return;
        }
        if (!prefs.getBoolean(userId + "BOTTOM_BAR_APP_TOUR_SHOWN", false)) {
            // Rebuilt on each start from the tabs that have bubble text and no "LANDING_" flag,
            // kept in bar order.
            fragmentTags.clear();
            for (int i = 0; i < bottomItems.size(); i++) {
                String key = bottomItems.get(i).getmFeatureKey();
                if (tourText(key) != null && !prefs.getBoolean(userId + "LANDING_" + key, false)) {
                    fragmentTags.put(key, i);
                }
            }
            if (fragmentTags.size() > 0) {
                showBottomBarAppTour();
                return;
            }
            // When no tab is pending, the bottom-bar part is marked done and the side menu
            // follows.
            prefs.putBoolean(userId + "BOTTOM_BAR_APP_TOUR_SHOWN", true);
        }
        if (!prefs.getBoolean(userId + "SIDE_MENU_APP_TOUR_SHOWN", false)) {
            // The side menu is reached only on a start that finds no bottom-bar tab pending.
            showSideMenuAppTour();
        }
    }

    /** The bubble of the next bottom-bar tab still to present. */
    void showBottomBarAppTour() {
        if (fragmentTags.isEmpty()) {
            return;
        }
        // The first pending tab in bar order.
        Map.Entry<String, Integer> next = fragmentTags.entrySet().iterator().next();
        // The tab's view is found by its item id, which equals its position.
        View anchor = bottomNavigationView.findViewById(next.getValue());
        showTourBubble(anchor, next.getKey(), bottomItems.get(next.getValue()).getmTitle(), tourText(next.getKey()),
                new BottomBarTourListener(new AppTourBottomBarHost(this, next.getKey(), next.getValue())), ShowcaseAlignment.BOTTOM);
    }

    /** The menu icon's bubble, or the tiles straight away once the icon has been presented. */
    void showSideMenuAppTour() {
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        if (!SecurePrefs.getInstance().getBoolean(userId + "isShowcase_SideMenu", false)) {
            View menuIcon = null;
            // The last ImageButton among the toolbar's children is taken as the menu icon; with
            // none, the anchor is null and no bubble shows.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                    menuIcon = toolbar.getChildAt(i);
                }
            }
            // Position -1 marks the menu icon rather than a tab.
            showTourBubble(menuIcon, "SideMenu", getString(R.string.app_name_in_dialog), getString(R.string.showcase_side_menu),
                    new BottomBarTourListener(new AppTourBottomBarHost(this, "SideMenu", -1)), ShowcaseAlignment.TOP);
        } else {
            // The drawer is opened so the tiles can serve as anchors.
            drawerLayout.openDrawer(GravityCompat.START);
            showNextTour();
        }
    }

    /** Schedules the bubble of the next side-menu tile still to present. */
    void showNextTour() {
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        // Refilled only when empty, so a round in progress continues with the tiles it has left.
        if (cacheMap.isEmpty()) {
            for (int i = 0; i < sideItems.size(); i++) {
                String key = sideItems.get(i).getmFeatureKey();
                if (tourText(key) != null && !SecurePrefs.getInstance().getBoolean(userId + "LANDING_" + key, false)) {
                    cacheMap.put(i, sideItems.get(i));
                }
            }
        }
        // With nothing pending, the side-menu part is marked done and the tour ends.
        if (cacheMap.isEmpty()) {
            SecurePrefs.getInstance().putBoolean(userId + "SIDE_MENU_APP_TOUR_SHOWN", true);
            SecurePrefs.getInstance().putBoolean(userId + "APP_TOUR_INFO", false);
            checkAppTour();
            return;
        }
        // The lowest pending position comes first; pending positions 5, 2 and 7 give 2.
        int position = new TreeMap<>(cacheMap).firstKey();
        NavItem item = cacheMap.get(position);
        // A tile below the fold is scrolled into view; until it is laid out, the retry looks again.
        drawerList.scrollToPosition(position);
        View anchor = drawerList.getLayoutManager() != null ? drawerList.getLayoutManager().findViewByPosition(position) : null;
        tourActive = true;
        // Runs 500 ms later on the timer thread, after the scroll; the anchor found here may still
        // be null.
        tourTimer.schedule(new ShowTourTask(new AppTourTileHost(this), anchor, position, item, item.getmTitle(), tourText(item.getmFeatureKey())), 500);
    }

    /** The bubble on one side-menu tile (ShowTourTask brings it here on the UI thread). */
    void showBubbleShowcase(View anchor, int position, NavItem item, String title, String body, String buttonText) {
        // Stays true while tile bubbles show; checkAppTour clears it.
        tourActive = true;
        showTourBubble(anchor, item.getmFeatureKey(), title, body,
                new SideMenuTourListener(new AppTourSideMenuHost(this, item, position)), ShowcaseAlignment.TOP);
    }

    private void showTourBubble(View anchor, String key, String title, String body, com.rennetra.util.bubbleshowcase.TourActionListener listener, ShowcaseAlignment arrow) {
        // With no anchor, a finishing activity or a disabled tour, nothing shows, so nothing is
        // marked as presented here.
        if (anchor == null || isFinishing() || tourDisabled) {
            return;
        }
        // The icon comes from DashboardFragment.tourIconFor by key; the target stays clickable and
        // the bubble can be closed.
        new BubbleShowcaseBuilder(this)
                .title(title)
                .description(body)
                .image(ContextCompat.getDrawable(this, DashboardFragment.tourIconFor(key)))
                .arrowPosition(arrow)
                .backgroundColor(ContextCompat.getColor(this, R.color.app_tour_popup))
                .textColor(Color.BLACK)
                .titleTextSize(17)
                .descriptionTextSize(16)
                .typeface(AppUtils2.getTypeface(this))
                .disableTargetClick(false)
                .disableCloseAction(false)
                .listener(listener)
                .targetView(anchor)
                .show();
    }

    /** The whole tour is done. */
    void checkAppTour() {
        // Clears the flag, closes the drawer and logs completion for the signed-in user.
        tourActive = false;
        closeDrawer();
        AnalyticsEvents.logAppTourDone(this, SecurePrefs.getInstance().getString("USER_ID", ""));
    }

    /** The bubble text for a feature the tour presents, or null for one it does not. */
    private String tourText(String key) {
        // Only these keys take part in the tour; any other key returns null and is left out of
        // both parts.
        switch (key) {
            case "talk_to_a_doctor":
                // Uses the same web-address test as openFeature, so the bubble describes what a
                // tap will do.
                boolean web = !TextUtils.isEmpty(SecurePrefs.getInstance().getString("talk_to_doctor_webview_url", ""))
                        && SecurePrefs.getInstance().getString("talk_to_doctor_has_webview_url", "0").equalsIgnoreCase("1");
                return getString(web ? R.string.showcase_memd : R.string.showcase_talk2doctor);
            case "plan_info":
                return getString(R.string.showcase_planinfo);
            case "your_id_card":
                // The ID-card text is formatted with the app's dialog name.
                return String.format(getString(R.string.showcase_idcards), getString(R.string.app_name_in_dialog));
            case "invite_family":
                return getString(R.string.showcase_invite_family);
            case "pokitdok":
                return getString(R.string.showcase_planbalance);
            case "wellness":
                return getString(R.string.showcase_wellness);
            case "oehub":
                return getString(R.string.showcase_message_hub);
            case "benefits_card":
                return getString(R.string.showcase_company_plans);
            case "setting_geofencing":
                // The settings text is formatted with the stored first name.
                return String.format(getString(R.string.showcase_settings), SecurePrefs.getInstance().getString("first_name", ""));
            default:
                return null;
        }
    }
}
