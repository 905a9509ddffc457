/*
 * Fetches a dynamic ID card for the stored user and template and lists its entries in a
 * RecyclerView ordered by each entry's index, with up to two logos above them. The template id
 * comes from the fragment arguments in onAttach, and without one the fragment backs out at once.
 * onCreateView starts the request with code 29. onSuccess then either hands off to the PIN update
 * flow on status 402 or keeps the card and renders it on the UI thread, also showing any
 * configured active message. The kept card is what onShareClick turns into plain-text lines for a
 * share intent.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.DynamicIdCardApi;
import com.rennetra.model.DynamicIdCard;
import com.rennetra.model.IdCard;
import com.rennetra.model.Logo;
import com.tarento.android.bean.ConnectionResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.adapters.IdCardAdapter;

import app.dialog.CustomDialog;

import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

import androidx.core.content.ContextCompat;

public class IdCardFragment2 extends AppRaterFragment implements IdCardAdapter.IdCardShareListener
{
    boolean fromBottomBar;
    private String templateId;
    private String featureName = "";
    private IdCardAdapter        idCardAdapter;
    LinearLayout cardContainer;
    private RecyclerView idCardRecycler;
    private ImageView            logo1;
    private ImageView            logo2;
    private CardView shadowView;
    /**
     * Null until a reply other than status 402 arrives; onShareClick reads its entries.
     */
    private DynamicIdCard idCard = null;
    TextView configureMessage;
    /**
     * Read from preferences when the view is created; the reply handler shows it as a dialog only
     * when it is not empty.
     */
    private String activeMessage;
    private void refreshTitle()
    {
        applyToolbarStyle(featureName,true,true,true,false,false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    private void showActiveMessage(String message)
    {
        Dialogs.showConfirm(getActivity(), message, new CustomDialog.CustomDialogPositiveListener() {
            @Override
            public void onClick() { }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments may be absent; templateId then stays null and the check below treats it as
        // missing.
        Bundle args = getArguments();
        if (args != null) {
            templateId = args.getString("idcard_feature_template_id");
            fromBottomBar = args.getBoolean("from_bottombar", false);
        }
        // With no template the card cannot be requested, so the screen backs out immediately. Any
        // exception thrown by onBackPressed is logged instead of propagating.
        if(TextUtils.isEmpty(templateId)) {
            try{
                getActivity().onBackPressed();
            }catch (Exception e){
                AnalyticsEvents.logException(getActivity(),e);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TextUtils.isEmpty(featureName))
            featureName = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container,
                Bundle savedInstanceState )
    {
        View contentView = inflater.inflate(R.layout.fragment_dynamic_id_card, container, false);
        // The card area starts visible and the configure message hidden; the reply handler sets
        // the same states again on success.
        cardContainer = contentView.findViewById(R.id.cardview);
        cardContainer.setVisibility(View.VISIBLE);
        configureMessage = contentView.findViewById(R.id.configure_message);
        configureMessage.setVisibility(View.GONE);
        logo1 = contentView.findViewById(R.id.logo1);
        logo2 = contentView.findViewById(R.id.logo2);
        shadowView = contentView.findViewById(R.id.shadow_view);
        // Hidden until a reply with at least one logo arrives.
        shadowView.setVisibility(View.GONE);
        idCardRecycler = contentView.findViewById(R.id.idcard_recycle_view);
        // The adapter gets this fragment as its share listener, so a share tap in the list lands
        // in onShareClick.
        idCardAdapter = new IdCardAdapter(getActivity(),this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        idCardRecycler.setLayoutManager(layoutManager);
        idCardRecycler.setAdapter(idCardAdapter);

        // The loading dialog shown by loadIdCard is dismissed either in handleIdCardResponse or in
        // onFailure.
        loadIdCard();
        activeMessage = SecurePrefs.getInstance().getString("dynamic_id_card_active_message", "");
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTitle();
    }


    private void loadIdCard() {
        LoadingDialog.show(getActivity());
        // An empty string is sent as the user id when none is stored.
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        DynamicIdCardApi request = new DynamicIdCardApi(getActivity(), userId,templateId);
        // Request code 29 selects the card branch in onSuccess.
        request.fetchIdCard(29, IdCardFragment2.this);
    }

    private void sortAndShowCards(List<IdCard> cardsList) {


        // A null or empty list returns before touching the adapter, so any cards it already holds
        // stay on screen.
        if (cardsList == null || cardsList.size() == 0) {
            return;
        }

        // Sorts the reply's list in place, ascending by index: entries with indexes 3, 1, 2 reach
        // the adapter as 1, 2, 3.
        Collections.sort(cardsList, new IdCardIndexComparator());
        idCardAdapter.setCards(cardsList);
    }

    public class IdCardIndexComparator implements Comparator<IdCard>
    {
        @Override
        public int compare(IdCard cardA, IdCard cardB)
        {
            // Negative, zero or positive as cardA's index is lower than, equal to or higher than
            // cardB's.
            return (cardA.getIndex() - cardB.getIndex());
        }
    }

    private void loadLogo(Logo logoInfo, ImageView targetView) {
        if (logoInfo != null && targetView != null)
        {
            // The URL goes through AppUtils2.upgradeToHttps before Glide loads it into the view; a
            // null logo or a null view skips loading.
            Glide.with(getActivity()).load(AppUtils2.upgradeToHttps(logoInfo.getLogoUrl())).into(targetView);
        }
    }


    /** The reply's runnable; BackNavigationCallback reaches this fragment through it. */
    abstract class BackPressAction implements Runnable {
        final IdCardFragment2 fragment = IdCardFragment2.this;
    }

    private void handleIdCardResponse(final DynamicIdCard response) {

        // A detached fragment has no activity to post to, so the reply is dropped.
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new BackPressAction() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(getActivity());
                // A missing reply or any status other than 200 shows a not-found dialog, whose
                // callback receives this runnable, and nothing is rendered.
                if (response == null || response.getStatus_code() != 200)
                {
                    Dialogs.showConfirm(getActivity(), getString(R.string.employee_id_card_not_found), new BackNavigationCallback(this));
                    return;
                }

                cardContainer.setVisibility(View.VISIBLE);
                configureMessage.setVisibility(View.GONE);

                ArrayList<Logo> logos = response.getLogos();

                // With one logo, it goes to logo1 when its id is 1 and to logo2 otherwise. With
                // two, the last goes to logo2 and the one before it to logo1. Three or more show
                // the shadow but load no logo.
                if (logos != null && logos.size() > 0) {
                    shadowView.setVisibility(View.VISIBLE);
                    if (logos.size() == 1) {
                        try {
                            Logo logo_obj = logos.get(0);

                            // Only the id decides the slot for a single logo; a logo with id 2,
                            // for example, fills logo2 and leaves logo1 empty.
                            if (logo_obj.getLogoId() == 1)
                                loadLogo(logo_obj, logo1);
                            else
                                loadLogo(logo_obj, logo2);
                        } catch (Exception e) {
                            AnalyticsEvents.logException(getActivity(), e);
                        }

                    } else if (logos.size() == 2) {
                        try {
                            Logo logo_obj = logos.get(logos.size() - 1);
                            loadLogo(logo_obj, logo2);
                        } catch (Exception e) {
                            AnalyticsEvents.logException(getActivity(), e);
                        }

                        try {
                            Logo logo_obj = logos.get(logos.size() - 2);
                            loadLogo(logo_obj, logo1);
                        } catch (Exception e) {
                            AnalyticsEvents.logException(getActivity(), e);
                        }
                    }
                } else {
                    shadowView.setVisibility(View.GONE);
                }

                //Show the active message if one is configured
                if (!activeMessage.isEmpty()) {
                    showActiveMessage(activeMessage);
                }
                // Cards are set after the dialog is posted; an empty list leaves the adapter as it
                // was.
                sortAndShowCards(response.getIdCard());
            }
        });

    }


    @Override
    public void onFailure(final APIBaseClass api, final ConnectionResponse response)
    {
        super.onFailure(api, response);
        // Same guard as the other screens: with no live activity, nothing is dismissed or shown.
        if (getActivity() == null || getActivity().isFinishing()) { return; }
        LoadingDialog.dismissForActivity(getActivity());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onSuccess(APIBaseClass api, int requestCode)
    {
        // Only the card request uses code 29; any other code is ignored.
        if (requestCode == 29) {
            final DynamicIdCardApi getIdCardApi = (DynamicIdCardApi) api;
            // Status 402 hands off to AppUtils2.resetRaterAndOpenUpdatePin and leaves idCard and
            // the views untouched.
            if (getIdCardApi.getIdCard() != null && getIdCardApi.getIdCard().getStatus_code() ==  402){
                AppUtils2.resetRaterAndOpenUpdatePin(getActivity());
            }else{
                // Stored before rendering, so a later share uses the same card that was shown.
                idCard = getIdCardApi.getIdCard();
                handleIdCardResponse(idCard);
            }

        }
    }

    @Override
    public void onShareClick() {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT,"ID Card - "+getActivity().getString(R.string.app_name_in_dialog));
            // The body starts with a fixed greeting; each entry then adds one "title : value" line
            // in the order the card's list holds them.
            String emailText = "\nDear Provider,\n" +
                    "Please find the details of your Id card below.\n\n";
            for (IdCard info : idCard.getIdCard()) {
                emailText += info.getTitle()+" : "+info.getValue()+"\n";
            }
            sendIntent.putExtra(Intent.EXTRA_TEXT,emailText);
            startActivity(Intent.createChooser(sendIntent, getActivity().getString(R.string.share_text)));
        }catch (Exception e){
            Toast.makeText(getActivity(), getString(R.string.something_wrong_text), Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
