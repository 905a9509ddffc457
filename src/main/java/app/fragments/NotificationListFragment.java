/*
 * Lists stored notifications in a RecyclerView, fetching from the server when no local rows are
 * found and refreshing on swipe. Fetches use request code 52: the reply is decrypted, its unread
 * count stored in SecurePrefs, and the list reloaded from NotificationTable. Tapping an item marks
 * it read with code 53, then opens a detail fragment, opens an external browser for one survey
 * host, or only marks the local row read when there is no URL. A notification id saved by a push
 * is opened automatically, either in onCreate or after the list first loads, gated by the static
 * hasPendingNotification flag.
 */
package app.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.model.EncryptionModel;
import com.rennetra.model.NotificationModel;
import com.rennetra.model.ReadReceipt;
import com.tarento.android.bean.ConnectionResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import app.adapters.NotificationAdapter;
import callbacks.ApiCallback;
import okhttp3.Response;
import app.network.MessagesRequest;
import app.network.NotificationStatusRequest;
import crypto.CryptoUtils;
import app.storage.NotificationTable;
import app.time.ClockKind;
import app.time.DateTimeHelper;
import androidx.core.content.ContextCompat;
import app.util.AnalyticsEvents;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

/**
 * ApiCallback's onSuccess tells the two server requests apart by request code.
 */
public class NotificationListFragment extends AppRaterFragment implements NotificationAdapter.OnNotificationClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ApiCallback {


    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    private TextView emptyText;
    private RelativeLayout rootLayout;

    /**
     * Push notification id read from SecurePrefs in onCreate; showNotifications uses it to open
     * that notification once the list has loaded.
     */
    private String pendingNotificationId;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set in onCreateView and handed to the adapter as its click listener, so it must be assigned
     * before showNotifications runs.
     */
    private NotificationListFragment fragmentRef;
    /**
     * Static, so the value is shared by all instances and outlives each one. It is set from the NF
     * argument in onCreate and decides in onResume whether to fetch unconditionally.
     */
    private static boolean fromPush;
    /**
     * Static flag meaning a pushed notification still needs opening. It is cleared by a click, a
     * swipe refresh, or when showNotifications consumes it.
     */
    private static boolean hasPendingNotification;
    private String featureName = "";

    /**
     * Queries the table on the UI thread and either hands the rows to showNotifications or shows
     * the empty text. The cursor is closed in finally on every path, including a query failure.
     */
    private void loadNotificationsFromDb () {
        if (getActivity () != null && !getActivity ().isFinishing ()) {
            getActivity ().runOnUiThread (new Runnable () {
                @Override
                public void run () {
                    Cursor cursor = null;
                    try {
                        // The current UTC time in milliseconds is the bound passed to the query.
                        long todayUTCTimeStamp = getTodayMillis ();
                        cursor = NotificationTable.getInstance ().queryNotifications (todayUTCTimeStamp);
                        if (cursor != null && cursor.getCount () > 0) {
                            ArrayList<NotificationModel> notifications = NotificationTable.cursorToList (cursor);
                            // The activity is checked again because this runnable can run after
                            // the fragment has detached.
                            if (notifications.size () > 0 && (getActivity () != null && !getActivity ().isFinishing ())) {
                                showNotifications (notifications);
                                recyclerView.setVisibility (View.VISIBLE);
                                emptyText.setVisibility (View.GONE);
                            } else {
                                recyclerView.setVisibility (View.GONE);
                                emptyText.setVisibility (View.VISIBLE);
                            }
                        } else {
                            recyclerView.setVisibility (View.GONE);
                            emptyText.setVisibility (View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // Any failure in the query or conversion falls back to the empty view and
                        // is recorded in Crashlytics.
                        recyclerView.setVisibility (View.GONE);
                        emptyText.setVisibility (View.VISIBLE);
                        FirebaseCrashlytics.getInstance ().recordException (e);
                    } finally {
                        if (cursor != null) {
                            cursor.close ();
                        }
                    }
                }
            });
        }

    }

    private void showNotifications (ArrayList<NotificationModel> notifications) {
        System.gc ();
        LoadingDialog.dismissForActivity (getActivity ());
        // When called from loadNotificationsFromDb this already runs on the UI thread, where
        // runOnUiThread executes the block immediately.
        getActivity ().runOnUiThread (new Runnable () {
            @Override
            public void run () {
                try {
                    if (getActivity () != null && !getActivity ().isFinishing ()) {
                        if (notifications.size () > 0) {
                            // The adapter can come back null, in which case the list is shown as
                            // empty.
                            adapter = NotificationAdapter.getInstance (requireActivity (), notifications);
                            if (adapter != null) {
                                adapter.setOnNotificationClickListener (fragmentRef);
                                // Sizes the offscreen view cache to the item count, so rows
                                // scrolled away can be reused without rebinding.
                                recyclerView.setItemViewCacheSize (notifications.size ());
                                recyclerView.setAdapter (adapter);

                                if (recyclerView != null) {
                                    needsRefresh = false;
                                    // Setting the same adapter again makes the list rebind every
                                    // row, and the static needsRefresh flag is cleared with it.
                                    recyclerView.setAdapter (recyclerView.getAdapter ());
                                }
                                // A pending push id is consumed once: the flag is cleared before
                                // the lookup, so a later reload does not reopen it. Notifications
                                // of type "0" are never auto-opened.
                                if (!TextUtils.isEmpty (pendingNotificationId) && hasPendingNotification) {
                                    hasPendingNotification = false;
                                    Cursor cursor = NotificationTable.getInstance ().searchNotifications (pendingNotificationId);
                                    if (cursor != null && cursor.getCount () > 0) {
                                        final NotificationModel notification = NotificationTable.firstFromCursor (cursor);
                                        if (notification != null) {
                                            if (!notification.getNotification_type ().equalsIgnoreCase ("0")) {
                                                onNotificationClick (notification);
                                            }
                                        }
                                    }
                                    // The lookup cursor is closed here. An exception thrown
                                    // between the lookup and this line skips the close and goes to
                                    // the catch below.
                                    if (cursor != null) {
                                        cursor.close ();
                                    }
                                }
                            } else {
                                recyclerView.setVisibility (View.GONE);
                                emptyText.setVisibility (View.VISIBLE);
                            }
                        } else {
                            recyclerView.setVisibility (View.GONE);
                            emptyText.setVisibility (View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance ().recordException (e);
                }

                // Dismisses the dialog on every outcome, including after a recorded exception.
                LoadingDialog.dismissForActivity (getActivity ());
            }
        });
    }

    private void cancelSystemNotifications () {

        try {
            // cancelAll removes every notification this app has posted in the status bar.
            NotificationManager notificationManager = (NotificationManager) requireActivity ().getSystemService (Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll ();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance ().recordException (e);
        }
    }


    private void sendNotificationReceivedBroadcast () {

        try {
            // Local broadcast delivered only within this app's process. It is sent after each
            // successful read update and after each fetch reply.
            Intent notificationReceived = new Intent ("com.recode.broadcast.NOTIFICATION_RECEIVED");
            LocalBroadcastManager.getInstance (requireActivity ()).sendBroadcast (notificationReceived);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance ().recordException (e);
        }
    }

    @Override
    public void onFailure (Response apiResponse) {
        // A failed request only stops the swipe spinner and the loading dialog; the list is left
        // as it was.
        swipeRefresh.setRefreshing (false);
        LoadingDialog.dismissForActivity (getActivity ());
    }

    /**
     * Static flag shared by all instances, cleared whenever the list adapter is reset.
     */
    public static boolean needsRefresh = false;

    @Override
    public void onSuccess (Response response, int requestCode) {
        Gson jsonParser = new Gson ();
        swipeRefresh.setRefreshing (false);
        LoadingDialog.dismissForActivity (getActivity ());
        if (requestCode == 53) {
            if (response != null && response.body () != null) {
                try {


                    sendNotificationReceivedBroadcast ();
                    // requireActivity throws if the fragment is detached, and the catch below
                    // absorbs that.
                    requireActivity ().runOnUiThread (new Runnable () {
                        @Override
                        public void run () {
                            if (recyclerView != null) {
                                needsRefresh = false;
                                recyclerView.setAdapter (recyclerView.getAdapter ());
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace ();
                }
            }
        } else if (requestCode == 52) {
            try {
                if (response != null) {
                    try {
                        // Only a non-empty decrypted string that parses to a ReadReceipt updates
                        // unread_count; otherwise the stored count stays unchanged.
                        String decr = decryptResponse (response.body ().toString ());
                        ReadReceipt resp = jsonParser.fromJson (decr, ReadReceipt.class);
                        if (!TextUtils.isEmpty (decr)) {
                            if (resp != null) {
                                SecurePrefs.getInstance ().putInt ("unread_count", resp.getUnread_count ());
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace ();
                    }
                }
            } finally {
                // These run in finally, so the list reloads even when parsing throws. An exception
                // other than JsonSyntaxException still propagates after they finish.
                loadNotificationsFromDb ();
                sendNotificationReceivedBroadcast ();
            }
        }
    }

    public long getTodayMillis () {

        return DateTimeHelper.now (ClockKind.UTC).getMillis ();
    }


    /**
     * Expects JSON with an encrypted response field, which is trimmed and passed to
     * CryptoUtils.decrypt. Empty input, a missing field or any failure yields an empty string, and
     * failures are logged through AnalyticsEvents.
     */
    protected String decryptResponse (String encryptedData) {
        try {
            if (TextUtils.isEmpty (encryptedData)) {
                return "";
            }
            Gson gson = new Gson ();

            EncryptionModel encrypted = gson.fromJson (encryptedData, EncryptionModel.class);
            if (encrypted != null && !TextUtils.isEmpty (encrypted.getResponse ())) {
                return CryptoUtils.decrypt (encrypted.getResponse ().trim ());
            }
        } catch (Exception e) {
            AnalyticsEvents.logException (getActivity (), e);
        }
        return "";
    }

    private void updateTitleBar () {
        if (TextUtils.isEmpty (featureName)) {
            // Falls back to the app-name string when no feature name was stored in onCreate.
            featureName = getActivity ().getString (R.string.app_name_in_dialog);
        }
        applyToolbarStyle(featureName, true, true, true , false, false, ContextCompat.getDrawable(getActivity (), R.color.lighter_grey));
    }

    /**
     * Shows the loading dialog and dismisses it after 1000 ms, whether or not a request is still
     * running. The dismissal runs on the Timer's background thread.
     */
    private void showLoadingDelayed () {
        LoadingDialog.show (getActivity ());
        new Timer ().schedule (new TimerTask () {
            @Override
            public void run () {
                LoadingDialog.dismissForActivity (getActivity ());
            }
        }, 1000);
    }

    @Override
    public void onNotificationClick (final NotificationModel notification) {
        // Clears the pending state first: system notifications, the push flag and the stored push
        // id, so the same push is not opened again.
        LoadingDialog.dismiss ();
        cancelSystemNotifications ();
        hasPendingNotification = false;
        SecurePrefs.getInstance ().putString ("push_notification_id", "");
        SecurePrefs.getInstance ().putBoolean ("App_Rater_user_action", true);
        AnalyticsEvents.logUserActionWithScreen (getActivity (), "listItemClick", "listItemClick", "MessagesListScreen", "MessagesListScreen");
        if (notification != null) {
            try {
                // Only unread items (is_read 0) send the server update; its reply arrives in
                // onSuccess with code 53.
                if (notification.getIs_read () == 0) {
                    markAsRead ("" + notification.getId (), notification.getMessage_type (), false);
                }
                Bundle args = new Bundle ();
                args.putString (NotificationTable.notificationIdColumn, "" + notification.getId ());
                args.putString ("feature_name", featureName);
                if (!TextUtils.isEmpty (notification.getUrl ())) {
                    String urlStr = notification.getUrl ();
                    // URLs on one survey host open in an external browser through a chooser. Every
                    // other URL opens NotificationFragment with the id and feature name.
                    if (urlStr.contains ("www.surveymonkey.com")) {
                        try {
                            Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (urlStr));
                            Intent browserChooserIntent = Intent.createChooser (intent, "Choose Your Browser");
                            // resolveActivity checks the plain VIEW intent. If nothing resolves,
                            // the URL is started directly. A throw there lands in the inner catch,
                            // whose own retry failure reaches the outer catch.
                            if (intent.resolveActivity (getActivity ().getPackageManager ()) != null) {
                                startActivity (browserChooserIntent);
                            } else {
                                Intent i = new Intent (Intent.ACTION_VIEW);
                                i.setData (Uri.parse (urlStr));
                                startActivity (i);
                            }
                        } catch (Exception e) {
                            Intent i = new Intent (Intent.ACTION_VIEW);
                            i.setData (Uri.parse (urlStr));
                            startActivity (i);
                        }
                    } else {
                        Fragment fragment = new NotificationFragment ();
                        fragment.setArguments (args);
                        ((BaseActivity) requireActivity ()).navigateToFragmentWithStack ("MessageDetailScreen", "listItemClick", fragment, true);
                    }
                } else {
                    // Items without a URL are only marked read in the local table, and no screen
                    // opens.
                    NotificationTable.getInstance ().markAsRead (notification);
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance ().recordException (e);
            }

        }
    }

    @Override
    public void onRefresh () {
        // A manual refresh drops any pending push, so the reloaded list does not auto-open it.
        hasPendingNotification = false;
        refreshNotifications ();
    }

    @Override
    public void onFailure (APIBaseClass apiBaseClass, final ConnectionResponse connectionError) {
        super.onFailure(apiBaseClass, connectionError);
        swipeRefresh.setRefreshing (false);
        LoadingDialog.dismissForActivity (getActivity ());
    }

    @Override
    public void onSuccess (APIBaseClass apiBaseClass, int responseCode) {
        LoadingDialog.dismissForActivity (getActivity ());
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // Arguments mark a push launch. A stored push id is looked up at once: a found row whose
        // type is not "0" opens immediately. Type "0", a null row or an empty cursor triggers a
        // fetch instead, leaving hasPendingNotification true so showNotifications can open it
        // after loading.
        if (getArguments () != null) {
            fromPush = getArguments ().getBoolean ("NF", false);
            pendingNotificationId = SecurePrefs.getInstance ().getString ("push_notification_id", "");
            if (!TextUtils.isEmpty (pendingNotificationId)) {
                hasPendingNotification = true;
                Cursor cursor = NotificationTable.getInstance ().searchNotifications (pendingNotificationId);
                if (cursor != null && cursor.getCount () > 0) {
                    final NotificationModel notification = NotificationTable.firstFromCursor (cursor);
                    if (notification != null) {
                        if (!notification.getNotification_type ().equalsIgnoreCase ("0")) {
                            onNotificationClick (notification);
                        } else {
                            fetchNotifications ("0");
                        }
                    } else {
                        fetchNotifications ("0");
                    }
                } else {
                    fetchNotifications ("0");
                }
                if (cursor != null) {
                    cursor.close ();
                }
            } else {
                hasPendingNotification = false;
            }
        } else {
            // Without arguments both static flags are reset, so values left by an earlier instance
            // do not carry over.
            fromPush = false;
            hasPendingNotification = false;
        }
        ((BaseActivity) getActivity ()).getToolbar ();
        if (TextUtils.isEmpty (featureName)) {
            featureName = SecurePrefs.getInstance ().getString ("feature_name", getString (R.string.app_name_in_dialog));
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stores this instance so showNotifications can hand it to the adapter as the click
        // listener.
        fragmentRef = this;
        View view = inflater.inflate (R.layout.activity_notification_recycler_view, container, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager (getContext ());
        rootLayout = (RelativeLayout) view.findViewById (R.id.whole_relative);
        rootLayout.setVisibility (View.VISIBLE);
        emptyText = (TextView) view.findViewById (R.id.empty_list_tv);
        emptyText.setVisibility (View.GONE);
        recyclerView = (RecyclerView) view.findViewById (R.id.dynamic_id_card_recycler_view);
        // The list and the empty text both start hidden; loadNotificationsFromDb or
        // showNotifications decides which one appears.
        recyclerView.setVisibility (View.GONE);
        recyclerView.setLayoutManager (layoutManager);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById (R.id.swipe_container);
        swipeRefresh.setRefreshing (false);
        swipeRefresh.setOnRefreshListener (this);
        swipeRefresh.setColorSchemeResources (R.color.colorAccent,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        // Posted so it runs after the view is attached, clearing the swipe indicator; loading is
        // shown through the dialog instead.
        swipeRefresh.post (new Runnable () {
            @Override
            public void run () {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing (false);
                }
            }
        });
        return view;
    }

    @Override
    public void onPause () {
        super.onPause ();
        LoadingDialog.dismissForActivity (getActivity ());
    }

    @Override
    public void onResume () {
        super.onResume ();
        updateTitleBar ();
        BaseActivity.bottomNavigationView.setVisibility (View.VISIBLE);
        // After a push this always fetches. Otherwise it probes the local table and fetches only
        // when no rows come back. System notifications are cleared whenever a fetch starts here.
        if (fromPush) {
            showLoadingDelayed ();
            fetchNotifications ("0");
            cancelSystemNotifications ();

        } else {
            long todayUTCTimeStamp = getTodayMillis ();
            // The probe cursor is closed immediately because loadNotificationsFromDb runs its own
            // query.
            Cursor cursor = NotificationTable.getInstance ().queryNotifications (todayUTCTimeStamp);
            boolean hasRows = cursor != null && cursor.getCount () > 0;
            if (cursor != null) {
                cursor.close ();
            }
            if (hasRows) {
                loadNotificationsFromDb ();
            } else {
                fetchNotifications ("0");
                cancelSystemNotifications ();
            }
            showLoadingDelayed ();
        }
    }

    @Override
    public void onStop () {
        super.onStop ();
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated (view, savedInstanceState);
    }

    @Override
    public void onClick (View view) {

    }

    public void refreshNotifications () {
        if (getActivity () != null && !getActivity ().isFinishing ()) {
            SecurePrefs.getInstance ().getString ("last_notification_fetch", "0");
            fetchNotifications ("0");
        }
    }

    /**
     * Shows the dialog, records the fetch time and sends the request with code 52, whose reply
     * comes back through onSuccess or onFailure. Nothing happens when the fragment is detached or
     * the activity is finishing.
     */
    public void fetchNotifications (String timestamp) {
        if (getActivity () != null && !getActivity ().isFinishing ()) {
            LoadingDialog.show (getActivity ());
            saveLastFetchTime ();
            MessagesRequest request = new MessagesRequest (getActivity (), timestamp);
            request.fetchMessages (52, this);
        }
    }

    public void saveLastFetchTime () {
        try {
            Calendar cal = Calendar.getInstance (TimeZone.getTimeZone ("UTC"));
            long utcTime = cal.getTimeInMillis ();
            // Epoch milliseconds do not depend on the Calendar's zone. The value is stored as a
            // string, and "0" is written instead if anything throws.
            SecurePrefs.getInstance ().putString ("last_notification_fetch", "" + utcTime);
        } catch (Exception e) {
            SecurePrefs.getInstance ().putString ("last_notification_fetch", "0");
            FirebaseCrashlytics.getInstance ().recordException (e);
        }
    }

    /**
     * Shows the dialog and sends the status update with code 53. isCodedForUnread is passed
     * through unchanged; onNotificationClick always passes false.
     */
    public void markAsRead (String id, String msgType, boolean isCodedForUnread) {
        LoadingDialog.show (requireActivity ());
        new NotificationStatusRequest (getActivity (), id, msgType, isCodedForUnread).updateNotificationStatus (53, this);
    }
}
