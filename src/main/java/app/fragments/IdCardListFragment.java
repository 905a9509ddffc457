/*
 * Shows the signed-in user's ID cards in a swipeable list and routes card taps, add requests,
 * swipe deletes and download or share actions. Creating the view lays out the list and starts a
 * card fetch. The fragment itself is the callback for the fetch, delete and download requests, and
 * onSuccess and onFailure route their results by request id. The static shouldReload flag is
 * cleared by the fetch and download requests and set in onPause, and it decides whether onResume
 * fetches again. actionInProgress blocks a second navigation until onResume or onStop clears it.
 */
package app.fragments;

import okhttp3.Response;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.DownloadIDCardApi;
import com.rennetra.api.IDCardGetAPI;
import com.rennetra.api.IDCardSDeleteAPI;
import com.rennetra.model.IdCardDBModel;
import com.rennetra.util.bubbleshowcase.ShowcaseAlignment;
import com.tarento.android.bean.ConnectionResponse;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.adapters.IdCardAdapter2;
import app.adapters.SwipeToDeleteCallback;
import callbacks.ApiCallback;
import androidx.core.content.ContextCompat;
import app.network.AppTourRequest;
import com.rennetra.util.bubbleshowcase.BubbleShowcase;
import com.rennetra.util.bubbleshowcase.BubbleShowcaseBuilder;
import app.storage.UserIdCardsTable;
import app.util.AlertDialogs;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the adapter's listener for taps and card actions, the click listener, and the
 * object handed to every API request as its callback, so all results come back through onSuccess
 * and onFailure below.
 */
public class IdCardListFragment extends AppRaterFragment implements IdCardAdapter2.IdCardActionListener, View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * Replaced by a new instance each time a non-empty card list is displayed, and null until
     * then; the swipe callback and the delete result read this field at the moment they run.
     */
    IdCardAdapter2 adapter;
    ImageView addCardButton;
    private BottomNavigationView bottomNavigation;
    /**
     * Set to this in onCreateView and passed to each new adapter as its listener.
     */
    private IdCardListFragment currentFragment;
    private String authToken;
    /**
     * Set only by the one-argument constructor and left null by the other; it is passed to
     * navigateToFragment when a fetch returns no cards.
     */
    private String tourKey;
    /**
     * Stops a second tap from starting another navigation while one is under way; it is cleared on
     * failure, in onCreateView, onResume and onStop.
     */
    private boolean actionInProgress = false;
    /**
     * Starts empty, so onCreate always fills it from preferences; setToolbarTitle overwrites it
     * with the ID card title on every resume.
     */
    private String featureName = "";
    /**
     * Name of the card whose action was requested last, stored by onCardAction; the download
     * branch uses it as the notification title and, with ".pdf" appended, as the saved file name.
     */
    private String downloadFileName = "";
    /**
     * True when the last card action was anything other than 0, which sends the link to
     * DownloadManager; false means the link is shared as text instead.
     */
    private boolean downloadRequested = false;
    /**
     * Static, so it is shared by all instances. onCreateView sets it to false and the delayed tour
     * runnable in onResume sets it back to true, so the tour popup shows at most once per created
     * view even if the fragment resumes several times.
     */
    static boolean tourShownThisSession = true;
    /**
     * Static so it outlives the view. It starts true, is cleared when a fetch or download is
     * issued, and is set again in onPause. For example, on first creation onCreateView fetches and
     * clears it, so the following onResume skips a second fetch; after pausing and coming back,
     * onResume fetches again.
     */
    private static boolean shouldReload = true;
    /**
     * Written inside the UI-thread block of showTourPopup and returned by that method.
     */
    private BubbleShowcase appTourPopup = null;

    /**
     * Leaves tourKey null.
     */
    public IdCardListFragment() {
    }

    /**
     * The argument is stored as tourKey, not as featureName.
     */
    public IdCardListFragment(String featureName) {

        this.tourKey = featureName;

    }

    /**
     * Called from onResume, so the title and the grey background are applied again every time the
     * screen returns.
     */
    private void setToolbarTitle() {
        featureName = requireActivity().getString(R.string.your_id_card);
        applyToolbarStyle(featureName, false, true, true, false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));

    }

    /**
     * Returns early when the activity is gone or finishing, so no dialog is shown on a dead
     * window. The reply comes back to onSuccess under id 41, which dismisses the loading dialog
     * shown here.
     */
    private void fetchIdCards() {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        // Clearing the flag before the request stops the onResume that follows onCreateView from
        // fetching a second time.
        shouldReload = false;
        authToken = SecurePrefs.getInstance().getString("authToken", null);
        LoadingDialog.show(getActivity());
        IDCardGetAPI api = new IDCardGetAPI(getActivity(), authToken);
        api.fetchIdCards(41, this);
    }

    /**
     * Builds a request body asking for both the front and the back of the card to be removed,
     * carrying the bearer token and the server time. If building the body throws, the exception is
     * logged and no request is sent.
     */
    final void deleteIdCard(String idCardId) {
        String authToken = SecurePrefs.getInstance().getString("authToken", "");
        try {
            JSONObject postData = new JSONObject();
            postData.put("id", idCardId);
            postData.put("isFront", true);
            postData.put("isBack", true);
            postData.put("auth_token", "Bearer " + authToken);
            // The server time is sent as a string, made by concatenating it with an empty string.
            postData.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
            callDeleteApi(postData);
        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
        }
    }

    /**
     * Binding is posted to the UI thread because the caller may run elsewhere. The activity is
     * checked again inside the runnable because it can finish between posting and running. Each
     * call builds a fresh adapter rather than updating the old one.
     */
    private void displayIdCards(final ArrayList cards) {
        System.gc();
        if (getActivity() == null || getActivity().isFinishing())
            return;
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() == null || getActivity().isFinishing())
                        return;
                    if (cards.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter = new IdCardAdapter2(getActivity(), cards);
                        adapter.setListener(currentFragment);
                        // The view cache is sized to the card count, so the RecyclerView can keep
                        // that many off-screen rows instead of rebinding them; with 5 cards it
                        // keeps up to 5.
                        recyclerView.setItemViewCacheSize(cards.size());
                        recyclerView.setAdapter(adapter);
                        // The swipe handler reads the adapter field when a swipe happens, so it
                        // acts on the adapter set just above.
                        attachSwipeToDelete();
                        adapter.notifyDataSetChanged();


                    } else {
                        // Hiding the list leaves the add button as the only visible control.
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        });
    }

    /**
     * Constructing the delete request can throw JSONException; in that case it is logged and the
     * loading dialog is never shown. On success the reply arrives in onSuccess under id 43.
     */
    private void callDeleteApi(JSONObject postData) {
        String authToken = SecurePrefs.getInstance().getString("authToken", "");
        try {
            IDCardSDeleteAPI api = new IDCardSDeleteAPI(getActivity(), authToken, postData);
            api.deleteIdCards(43, this);
            LoadingDialog.show(getActivity());
        } catch (JSONException e) {
            AnalyticsEvents.logException(getActivity(), e);
        }
    }

    /**
     * A swipe does not delete anything by itself. It opens a yes/no dialog, and the listener for
     * the yes button receives this fragment and the swiped position.
     */
    private void attachSwipeToDelete() {
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(getContext()) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

                // When getAdapterPosition() is not below the item count, the adapter is refreshed and no prompt
                // appears. Otherwise the same value picks the card named in the prompt.
                if (viewHolder.getAdapterPosition() >= adapter.getItems().size()) {
                    adapter.refresh();
                    return;
                }
                try {
                    // The position is read before the dialog opens and handed to
                    // IdCardRemoveListener, so the listener acts on the row that was swiped even
                    // if the user waits before answering.
                    final int position = viewHolder.getAdapterPosition();
                    String title = getString(R.string.app_name_in_dialog);
                    // Items are cast to IdCardDBModel.IdCards to get the name shown in the prompt,
                    // so the adapter must hold only that type.
                    String message = "Are you sure you want to delete " + ((IdCardDBModel.IdCards) adapter.getItems().get(position)).getName() + "?";
                    AlertDialogs.showAlertDialog(requireActivity(), title, message, getString(R.string.yes), getString(R.string.no), false, new IdCardRemoveListener(IdCardListFragment.this, position), new ConfirmExitClickListener(IdCardListFragment.this));
                } catch (Exception e) {
                    AnalyticsEvents.logException(getActivity(), e);
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /** The tour popup's runnable; IdCardTourListener reaches this fragment through it. */
    abstract class AppTourTask implements Runnable {
        final IdCardListFragment outer = IdCardListFragment.this;
    }

    /**
     * Action 0 asks for a link to share; any other value, for example 1, sets downloadRequested
     * and later saves the file through DownloadManager. The reply arrives in onSuccess under id
     * 51, and shouldReload is cleared so the next resume does not refetch.
     */
    private void downloadIdCard(int action, String idCardId) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        shouldReload = false;
        if (action == 0) {
            downloadRequested = false;
        } else {
            downloadRequested = true;
        }
        LoadingDialog.show(getActivity());
        DownloadIDCardApi api = new DownloadIDCardApi(getActivity(), action, idCardId);
        api.sendRequest(51, this);
    }

    /**
     * Builds and shows a bubble popup pointing at targetView, with a right-side arrow, a skip
     * label, and dismissal on a background tap. Building happens inside runOnUiThread. When the
     * caller is already on the UI thread, as the Handler in onResume is, the block runs at once
     * and the returned popup is the new one. Exceptions are only printed.
     */
    private BubbleShowcase showTourPopup(final View targetView, final String title, final String description, final String link, final String key) {

        try {
            if (getActivity() == null || getActivity().isFinishing())
                return appTourPopup;


            this.getActivity().runOnUiThread(
                    new AppTourTask() {
                        @Override
                        public void run() {
                            appTourPopup = new BubbleShowcaseBuilder(getActivity()) //Activity instance
                                    .title(title) //Any title for the bubble view
                                    .description(description) //More detailed description
                                    .arrowPosition(ShowcaseAlignment.RIGHT)
                                    .backgroundColor(getActivity().getResources().getColor(R.color.app_tour_popup, null))
                                    .textColor(Color.BLACK)
                                    .textGravity(Gravity.CENTER)
                                    .descriptionTextSize(16)
                                    .disableTargetClick(false)
                                    .disableCloseAction(false)
                                    .dismissOnBackgroundClick(true)
                                    .skipLabel(AppUtils2.createSkipLabel(getActivity()))
                                    .listener(new IdCardTourListener(this))
                                    .targetView(targetView) //Some view
                                    .show()
                    ;

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appTourPopup;
    }

    /**
     * The count in the model returned by the server only chooses the branch. The cards shown are
     * read back from UserIdCardsTable, not taken from this model. With zero cards, the list is
     * replaced by IdCardFragment, which receives tourKey.
     */
    private void handleIdCardsResult(IdCardDBModel model) {
        if (model.getIdCards().size() > 0) {
            loadCachedIdCards();
        } else {
            IdCardFragment fragment = new IdCardFragment();
            BaseActivity baseActivity = (BaseActivity) requireActivity();
            baseActivity.navigateToFragment("your_id_card", tourKey, fragment);
        }
    }

    /**
     * Reads all stored cards and displays them. The cursor is closed in finally, so it is released
     * even when reading throws. An empty or null cursor displays nothing and leaves the list as it
     * was.
     */
    private void loadCachedIdCards() {
        Cursor cursor = null;
        try {
            cursor = UserIdCardsTable.getInstance().getCardsCursor();
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ArrayList<IdCardDBModel.IdCards> idCards = UserIdCardsTable.cursorToCards(cursor);
                    displayIdCards(idCards);
                }
            }
        } catch (Exception ignored) {
            FirebaseCrashlytics.getInstance().recordException(ignored);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Every preference key is prefixed with the stored user id, so each user has their own tour
     * flags. The completion event and request are sent only when all four tours are marked shown
     * and APP_TOUR_INFO reads false. A missing APP_TOUR_INFO defaults to true, so nothing is sent
     * for it. The request uses id 68, and both replies are ignored.
     */
    final void showAppTourIfNeeded() {

        String prefix = SecurePrefs.getInstance().getString("USER_ID", "");

        String DashboardAppTourKey = prefix + "DASHBOARD_APP_TOUR_SHOWN";
        String SideMenuAppTourKey = prefix + "SIDE_MENU_APP_TOUR_SHOWN";
        String BottomBarAppTourKey = prefix + "BOTTOM_BAR_APP_TOUR_SHOWN";
        String APP_TOUR_KEY = prefix + "APP_TOUR_INFO";
        final String LIST_ID_CARD_TOUR_KEY = prefix + "List_your_id_card_show";

        boolean dashboardTourShown = SecurePrefs.getInstance().getBoolean(DashboardAppTourKey, false);
        boolean sideBarTourShown = SecurePrefs.getInstance().getBoolean(SideMenuAppTourKey, false);
        boolean bottomBarTourShown = SecurePrefs.getInstance().getBoolean(BottomBarAppTourKey, false);
        boolean tourDone = SecurePrefs.getInstance().getBoolean(APP_TOUR_KEY, true);
        boolean idCardTourShown = SecurePrefs.getInstance().getBoolean(LIST_ID_CARD_TOUR_KEY, false);

        if (dashboardTourShown && sideBarTourShown && bottomBarTourShown && idCardTourShown && !tourDone) {
            AnalyticsEvents.logAppTourDone(getActivity(), prefix);
            AppTourRequest doneRequest = new AppTourRequest(getActivity());
            doneRequest.loadAppTour(68, new ApiCallback() {
                @Override
                public void onFailure(Response response) {
                    return;
                }

                @Override
                public void onSuccess(Response response, int requestCode) {
                    return;
                }
            });
        }
    }

    /**
     * Opens DynamicIdCardFragment for the tapped card, passing the id, name and both image URLs as
     * arguments. BaseActivity.currentFragment is set before navigating. On success
     * actionInProgress stays true until onResume or onStop; an exception clears it so the user can
     * tap again.
     */
    @Override
    public void onCardSelected(String cardId, String label, String frontUrl, String backUrl) {

        AnalyticsEvents.logUserAction(getActivity(), "ListItemSelected", label, "your_id_card");

        try {
            if (!actionInProgress) {
                actionInProgress = true;
                LoadingDialog.show(getActivity());
                Bundle extras = new Bundle();
                extras.putString("id_card_id", cardId);
                extras.putString("id_card_name", label);
                extras.putString("id_card_front_url", frontUrl);
                extras.putString("id_card_back_url", backUrl);
                SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
                Fragment f = new DynamicIdCardFragment();
                BaseActivity.currentFragment = f;
                f.setArguments(extras);
                BaseActivity baseActivity = (BaseActivity) getActivity();
                baseActivity.navigateToFragmentWithStack("your_id_card_show", "InScreenUIOptions", f, true);
            }
        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
            actionInProgress = false;
        }

    }

    /**
     * The parent's failure handling runs first, then the loading dialog shown by the request is
     * closed.
     */
    @Override
    public void onFailure(APIBaseClass apibc, ConnectionResponse connectionResponse) {
        super.onFailure(apibc, connectionResponse);
        LoadingDialog.dismissForActivity(getActivity());
    }

    /**
     * The loading dialog is dismissed first for every request id, so each request that shows it
     * must be answered here or in onFailure. Ids 41, 43 and 51 match those passed by
     * fetchIdCards, callDeleteApi and downloadIdCard.
     */
    @Override
    public void onSuccess(APIBaseClass apibc, int requestId) {
        LoadingDialog.dismissForActivity(getActivity());

        switch (requestId) {
            case 41:
                IDCardGetAPI api = (IDCardGetAPI) apibc;
                // The status is checked on getIdCardModel(), but the list handed on comes from
                // getDbModel().
                if (api.getIdCardModel() != null && api.getIdCardModel().getStatus_code() == 200) {
                    handleIdCardsResult(api.getDbModel());
                } else {
                    Toast.makeText(getActivity(), getString(R.string.some_error_text), Toast.LENGTH_LONG).show();
                }
                break;

            case 43:
                IDCardSDeleteAPI deleteIDCardApi = (IDCardSDeleteAPI) apibc;
                if (deleteIDCardApi.getIdCardModel() != null && deleteIDCardApi.getIdCardModel().getStatus_code() == 200) {
                    // Marks a user action for the app-rating logic inherited from
                    // AppRaterFragment.
                    SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
                    if (adapter != null) {
                        // Only when getItemCount() returns 1 is the stored count reset and this list replaced
                        // by IdCardFragment. No other branch here refreshes the list.
                        if (adapter.getItemCount() == 1) {
                            SecurePrefs.getInstance().putInt("id_card_count", 0);//reset count
                            IdCardFragment fragment = new IdCardFragment();
                            BaseActivity baseActivity = (BaseActivity) getActivity();
                            baseActivity.navigateToFragment("your_id_card", "InScreenUIOptions", fragment);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.some_error_text), Toast.LENGTH_LONG).show();
                }
                break;
            case 51:
                // The dialog was already dismissed at the top of onSuccess.
                LoadingDialog.dismissForActivity(getActivity());
                DownloadIDCardApi downloadIDCardApi = (DownloadIDCardApi) apibc;
                if (downloadIDCardApi.getModel() != null && downloadIDCardApi.getModel().getStatus_code() == 200) {
                    SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
                    // The download link is a fixed host joined to the redirect path from the
                    // server's reply.
                    String url = "https://app.portal.example" + downloadIDCardApi.getModel().getRedirectUrl();
                    if (downloadRequested) {
                        // When AppUtils2.isGingerbreadOrLater returns false, the link opens in a
                        // browser instead of DownloadManager.
                        if (AppUtils2.isGingerbreadOrLater(getActivity())) {
                            // The download runs only if both storage permissions are already
                            // granted. Otherwise permissions are requested with request code 1,
                            // and nothing is downloaded in this call, so the user must start the
                            // action again after granting.
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                if (!TextUtils.isEmpty(url)) {
                                    try {
                                        Uri uri = Uri.parse(url);
                                        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                                        DownloadManager.Request request = new DownloadManager.Request(uri);
                                        request.setVisibleInDownloadsUi(true);
                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                        request.setTitle(downloadFileName);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            request.allowScanningByMediaScanner();
                                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                        }
                                        // The file goes to the public Downloads folder under the
                                        // card name; a card named "Family" is saved as
                                        // "Family.pdf".
                                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName + ".pdf");
                                        downloadManager.enqueue(request);
                                    } catch (Exception ex) {
                                        FirebaseCrashlytics.getInstance().recordException(ex);
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(browserIntent);
                                    }
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.something_wrong_text), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        } else {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        }
                    } else {
                        // When the action was a share, the link is sent as plain text through the
                        // system chooser, with a note that it is valid for 30 minutes and is
                        // confidential.
                        if (!TextUtils.isEmpty(url)) {
                            try {
                                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_SUBJECT, "" + getActivity().getString(R.string.app_name_in_dialog));
                                String message = "\nDear Provider,\n" + "Please download ID card from " + url + "\n\n";
                                share.putExtra(Intent.EXTRA_TEXT, message + "This download url is valid for 30 minutes. You are requested to treat this as confidential information." + "\n\n");
                                startActivity(Intent.createChooser(share, getActivity().getString(R.string.share_text)));
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), getString(R.string.something_wrong_text), Toast.LENGTH_LONG).show();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.something_wrong_text), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Same navigation as the add button, guarded by actionInProgress, but it does not set the
     * App_Rater_user_action flag.
     */
    @Override
    public void onAddCardRequested() {
        AnalyticsEvents.logUserAction(getActivity(), "ListItemSelected", "AddNewIDCard", "your_id_card");
        try {
            if (!actionInProgress) {
                actionInProgress = true;
                LoadingDialog.show(getActivity());
                BaseActivity.currentFragment = new DynamicIdCardFragment();
                BaseActivity baseActivity = (BaseActivity) getActivity();
                baseActivity.navigateToFragmentWithStack("your_id_card_show", "InScreenUIOptions", BaseActivity.currentFragment, true);
            }
        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
            actionInProgress = false;
        }
    }

    /**
     * Same flow as onAddCardRequested, but it also sets App_Rater_user_action.
     */
    @Override
    public void onClick(View v) {

        AnalyticsEvents.logUserAction(getActivity(), "ListItemSelected", "AddNewIDCard", "your_id_card");
        try {
            if (!actionInProgress) {
                actionInProgress = true;
                SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
                LoadingDialog.show(getActivity());
                BaseActivity.currentFragment = new DynamicIdCardFragment();
                BaseActivity baseActivity = (BaseActivity) getActivity();
                baseActivity.navigateToFragmentWithStack("your_id_card_show", "InScreenUIOptions", BaseActivity.currentFragment, true);
            }
        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
            actionInProgress = false;
        }

    }

    /**
     * Runs before the view exists, so it reads only the activity's views and shared state. If
     * BaseActivity.exitDialogScreens has an entry for "your_id_card", that index becomes
     * BaseActivity.pageIndex and is saved as page_indicator_pos.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bottomNavigation = getActivity().findViewById(R.id.bottom_navigation);
        if (bottomNavigation != null) {
            bottomNavigation.getMenu();

        }
        if (TextUtils.isEmpty(featureName))
            featureName = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        ((BaseActivity) getActivity()).getToolbar();
        if (BaseActivity.exitDialogScreens != null) {
            if (BaseActivity.exitDialogScreens.get("your_id_card") != null) {
                BaseActivity.pageIndex = (Integer) BaseActivity.exitDialogScreens.get("your_id_card");
                SecurePrefs.getInstance().putInt("page_indicator_pos", BaseActivity.pageIndex);
            }
        }

    }

    /**
     * Resets the per-view state (the action guard, the listener reference, and the tour-shown
     * flag), then inflates the layout and sizes the list. It ends by starting the card fetch, so
     * the list fills in asynchronously after the view is returned.
     */
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable final Bundle savedInstance) {
        super.onCreate(savedInstance);
        actionInProgress = false;
        currentFragment = this;
        tourShownThisSession = false;
        View view = layoutInflater.inflate(R.layout.activity_dynamic_id_card_recycler_view, viewGroup, false);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        RelativeLayout layout = view.findViewById(R.id.whole_relative);
        addCardButton = view.findViewById(R.id.add_card_btn);
        addCardButton.setVisibility(View.VISIBLE);

        // The add button's own handler sets both App_Rater_user_action and
        // App_Rater_user_action_add before navigating to a blank DynamicIdCardFragment.
        addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logUserAction(getActivity(), "ListItemSelected", "AddNewIDCard", "your_id_card");
                try {
                    if (!actionInProgress) {
                        actionInProgress = true;
                        LoadingDialog.show(getActivity());
                        SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
                        SecurePrefs.getInstance().putBoolean("App_Rater_user_action_add", true);
                        BaseActivity.currentFragment = new DynamicIdCardFragment();
                        BaseActivity baseActivity = (BaseActivity) getActivity();
                        baseActivity.navigateToFragmentWithStack("your_id_card_show", "InScreenUIOptions", BaseActivity.currentFragment, true);
                    }
                } catch (Exception e) {
                    AnalyticsEvents.logException(getActivity(), e);
                    actionInProgress = false;
                }

            }
        });
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        recyclerView = view.findViewById(R.id.dynamic_id_card_recycler_view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // The list is sized to the screen height minus the action bar height; for example, 1920 px
        // minus 168 px gives 1752 px.
        layoutParams.height = height - AppUtils2.getActionBarHeight(getActivity());
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A positive dy, meaning the content moved as the user scrolled down the list,
                // hides the add button when its 1500 ms animation ends. Any other scroll shows it
                // again, but only if it is currently hidden. Alpha stays at 1 in both cases, so
                // only the visibility changes, after the delay.
                if (dy > 0) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            addCardButton.animate().alpha(1).setDuration(1500).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    addCardButton.setVisibility(View.INVISIBLE);
                                }
                            });

                        }
                    });
                } else {


                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (addCardButton.getVisibility() == View.INVISIBLE) {
                                addCardButton.animate().alpha(1).setDuration(1500).withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        addCardButton.setVisibility(View.VISIBLE);
                                    }
                                });
                            }

                        }
                    });
                }
            }
        });

        // The fetch clears shouldReload, so the onResume that follows does not fetch again.
        fetchIdCards();
        return view;
    }

    /**
     * Setting shouldReload makes the next onResume refetch, so the list reflects changes made on
     * other screens. Dismissing the dialog stops it from staying on screen after the fragment
     * leaves.
     */
    @Override
    public void onPause() {
        super.onPause();
        shouldReload = true;
        LoadingDialog.dismissForActivity(getActivity());
    }

    /**
     * Refreshes the title and bottom navigation, shows the loading dialog for about one second,
     * refetches if shouldReload is set, updates the app-rating timestamp, and schedules the tour
     * popup once for users who have not seen it.
     */
    @Override
    public void onResume() {
        super.onResume();
        actionInProgress = false;
        setToolbarTitle();
        BaseActivity.bottomNavigationView.setVisibility(View.VISIBLE);
        LoadingDialog.show(getActivity());
        final Timer timer = new Timer();

        // The Timer runs its task on a background thread after 1000 ms, dismisses the dialog from
        // there, then cancels itself so it runs only once.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(getActivity());
                timer.cancel();
            }
        }, 1000);
        if (shouldReload)
            fetchIdCards();
        try {
            // A missing timestamp defaults to now, which makes the difference about 0, so now is
            // written. A stored time more than 2000 ms in the past, for example 10 s ago, is kept.
            // A time in the future or less than 2 s old is replaced with now.
            long appLaunchTime = SecurePrefs.getInstance().getLong("App_Rater_Time_Tracker", System.currentTimeMillis());
            long difference = System.currentTimeMillis() - appLaunchTime;
            if (difference > 0 && (System.currentTimeMillis() - appLaunchTime) > 2000) {
                SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", appLaunchTime);
            } else {
                SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", System.currentTimeMillis());
            }
        } catch (Exception e) {
            SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", System.currentTimeMillis());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        String prefix = SecurePrefs.getInstance().getString("USER_ID", "");
        String LIST_ID_CARD_TOUR_KEY = prefix + "List_your_id_card_show";
        boolean idCardTourShown = SecurePrefs.getInstance().getBoolean(LIST_ID_CARD_TOUR_KEY, false);
        if (!idCardTourShown) {

            // A Handler created with no arguments posts to the current thread's looper, here the
            // main thread, so after 600 ms the popup is built on the UI thread. The runnable
            // re-checks the session flag and the activity, because the fragment may have resumed
            // again or been closed during the delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tourShownThisSession || getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    tourShownThisSession = true;
                    String aboutUsHeader = getActivity().getResources().getString(R.string.add_btn_idcard);
                    showTourPopup(addCardButton, "", aboutUsHeader, "", LIST_ID_CARD_TOUR_KEY);
                }
            }, 600);


        }
    }

    /**
     * Clearing the guard here lets taps work again when the user returns to this fragment from the
     * back stack.
     */
    @Override
    public void onStop() {
        super.onStop();
        actionInProgress = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Remembers the card name before the request so the download branch can use it as the file
     * name. The request itself is sent by downloadIdCard.
     */
    @Override
    public void onCardAction(final int action, final String cardId, String name) {
        LoadingDialog.showLoading(getActivity(), false);
        downloadFileName = name;
        downloadIdCard(action, cardId);


    }
}
