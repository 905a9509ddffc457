/*
 * Fetches the user's id cards with an encrypted POST and rebuilds them into a JSON document of
 * cards, each with its front and back images. That document is stored in the local id card table.
 * fetchIdCards submits the request; onResponse decrypts the reply, parses an IdCardModel and
 * passes it to saveIdCards. saveIdCards writes the table, then calls the listener or shows the
 * multi-login alert. The constructor resets the static retryCount to 0, so each new instance
 * starts with up to two re-handshakes after a 401 or decrypt failure; that count is shared with
 * any other live instance.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rennetra.model.EncryptionModel;
import com.rennetra.model.IdCardDBModel;
import com.rennetra.model.IdCardModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network2.RequestExecutor;
import app.storage.UserIdCardsTable;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

public class IDCardGetAPI extends APIBaseClass {

    private Activity activity;
    private ApiCallback2 resultListener;
    private int requestCode;
    /**
     * The token given to the constructor is replaced by the one in secure preferences when
     * fetchIdCards runs, before it is sent.
     */
    private String authToken;
    private IdCardModel idCardModel;
    /**
     * Set from the rebuilt JSON in saveIdCards; it keeps its previous value if that parse throws.
     */
    private IdCardDBModel dbModel;
    /**
     * Static and shared by all instances; set to 2 when the handshake fails and reset by the
     * constructor.
     */
    private static int retryCount;

    /**
     * Runs the HSApi hello, then calls fetchIdCards again with the saved request code and
     * listener. If the hello fails, the count is pinned at 2 and the saved listener receives the
     * handshake's failure response.
     */
    private void reauthenticate(){

        new HSApi(activity).sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass apiBaseClass, int requestId) {
                fetchIdCards(requestCode,resultListener);
            }

            @Override
            public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse errorResponse) {

                retryCount = 2;
                resultListener.onFailure(IDCardGetAPI.this, errorResponse);
            }
        });
    }

    public IDCardGetAPI(Activity activity, String authToken){

        this.activity = activity;
        this.authToken = authToken;
        retryCount = 0;
    }

    /**
     * Each non-empty entry becomes one card object: the first element supplies id and name, and
     * the first two elements each add one image with imageUrl and isFront. Example: a pair [front,
     * back] gives a card with two images, a one-element entry gives one image, and elements past
     * the second are ignored. A JSONException drops only that card.
     */
    private void saveIdCards(IdCardModel idCardModel, ConnectionResponse response){

        Gson jsonParser = new Gson();

        JSONArray top_cards = new JSONArray();
        // A reply without a card list (an error or status 43 reply) builds and saves no cards.
        if (idCardModel != null && idCardModel.getId_cards() != null && idCardModel.getId_cards().size() > 0){
            // The entries are raw lists cast to IdCardModel.Card. A ClassCastException from these
            // casts is not caught in this method; it reaches onResponse, which logs it and calls
            // onFailure before anything is saved.
            for(ArrayList cardPair: idCardModel.getId_cards()) {
                if (cardPair.isEmpty()) continue;
                JSONObject top_card = null;
                try {
                    top_card = new JSONObject();
                    // Empty entries are skipped above, so element 0 is present here.
                    top_card.put("id", "" + ((IdCardModel.Card) cardPair.get(0)).getId());
                    top_card.put("name", ((IdCardModel.Card) cardPair.get(0)).getName());

                    // front and back images of the card
                    JSONArray images = new JSONArray();
                    if (cardPair.size() > 0){
                        JSONObject image = new JSONObject();
                        image.put("imageUrl", ((IdCardModel.Card) cardPair.get(0)).getImageUrl());
                        image.put("isFront", ((IdCardModel.Card) cardPair.get(0)).getFront());
                        images.put(image);
                    }

                    if (cardPair.size() > 1){
                        JSONObject image = new JSONObject();
                        image.put("imageUrl", ((IdCardModel.Card) cardPair.get(1)).getImageUrl());
                        image.put("isFront", ((IdCardModel.Card) cardPair.get(1)).getFront());
                        images.put(image);
                    }

                    top_card.put("card_details", images);

                    top_cards.put(top_card);

                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }
        }

        try {

            JSONObject top = new JSONObject();
            top.put("id_cards", top_cards);
            // An empty card list still yields {"id_cards":[]}, which is parsed and passed to
            // saveCards; a missing list is not saved.
            String rowData = top.toString()+"";
            if (!TextUtils.isEmpty(rowData)) {
                dbModel = jsonParser.fromJson(rowData, IdCardDBModel.class);
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // idCardModel is never null here because the only caller checks it first.
        if (dbModel != null && idCardModel.getId_cards() != null){

            UserIdCardsTable.getInstance().saveCards(dbModel);
        }


        // Cards are saved before this check, so the cards of a code 43 reply are still stored even
        // though the listener is not called.
        if (idCardModel != null && idCardModel.getStatus_code() == 43){
            showMultiLoginAlert(activity);
        }else {
            listener.onSuccess(this, response.getRequestId());
        }
    }

    /**
     * The body carries a fixed store-target field, the bearer-prefixed token read again from
     * preferences, the server time in milliseconds as text and an empty app_store_target.
     */
    private HashMap buildRequestParams() {

        String authToken = SecurePrefs.getInstance().getString("authToken", "");

        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("play_store_target", "com.example.mobileapp");
        postParams.put("auth_token", "Bearer " + authToken);
        postParams.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        postParams.put("app_store_target", "");

        return postParams;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        // Any non-null body is treated as a reply; only a null body reaches the 401 branch.
        if (response != null && response.getResponseString() != null) {

            Gson jsonParser = new Gson();
            String responseString = response.getResponseString();
            // Any exception while parsing, saving or inside the listener's onSuccess is logged and
            // reported as onFailure for the same response.
            try {
                idCardModel = jsonParser.fromJson(decryptResponse(responseString), IdCardModel.class);
                // When decrypting fails, the model parses as null, so nothing is saved and no
                // callback runs for this reply.
                if (idCardModel != null)
                    saveIdCards(idCardModel, response);
            } catch (Exception e) {
                AnalyticsEvents.logException(activity, e);
                listener.onFailure(this, response);
            }


        } else if (response != null) {

            // A 401 starts a handshake at counts 0 and 1; at 2 the listener gets onFailure.
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2){
                retryRequest();
            }else
            listener.onFailure(this, response);
        }
    }

    /**
     * Wraps the JSON form of the parameters as the single field "encryptedRequest"; a null map
     * gives an empty body.
     */
    protected HashMap encryptRequest(Map postParams) {
        HashMap postMapValue = new HashMap<>();
        if (postParams != null) {
            String requestString = new JSONObject(postParams).toString();
            if (!TextUtils.isEmpty(requestString)) {
                postMapValue.put("encryptedRequest", encryptString(requestString));
            }
        }

        return postMapValue;
    }

    /**
     * Returns "" for an empty body, a missing envelope field or an exception. An exception also
     * starts a retry unless the count is exactly 2.
     */
    protected String decryptResponse(String response) {
        String responseString = "";
        try {
            if (TextUtils.isEmpty(response)) {
                return responseString;
            }
            Gson parser = new Gson();
            EncryptionModel encryptionModel = parser.fromJson(response, EncryptionModel.class);
            if (encryptionModel != null && !TextUtils.isEmpty(encryptionModel.getResponse())) {
                return CryptoUtils.decrypt(encryptionModel.getResponse().trim());
            }
        } catch (Exception e) {

            if (retryCount != 2) retryRequest();
            AnalyticsEvents.logException(activity, e);
        }
        return responseString;
    }

    /**
     * Returns "" for empty input or when encryption throws; the exception is only logged.
     */
    protected String encryptString(String stringToEncrypt) {
        String encryptedString = "";
        try {
            if (TextUtils.isEmpty(stringToEncrypt)) {
                return encryptedString;
            }

            return CryptoUtils.encrypt(stringToEncrypt);
        } catch (Exception e) {
            AnalyticsEvents.logException(activity, e);
        }
        return encryptedString;
    }

    /**
     * Tries to pull the id card data from the server.
     */
    public void fetchIdCards(int requestCode, ApiCallback2 listener) {
        this.requestCode = requestCode;
        this.resultListener = listener;
        this.listener = listener;
        String URL = "https://app.portal.example/api/v4/get_id_card_images";
        ConnectionRequest postObject = new ConnectionRequest(URL, this, requestCode);
        postObject.setHttpMethod(HttpMethod.POST);
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        postObject.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        postObject.setPostMapvalue(encryptRequest(buildRequestParams()));
        RequestExecutor.getInstance().submitRequest(activity, postObject);
    }

    /**
     * Retry the request if previous request returned session expired error.
     */
    protected void retryRequest() {
        retryCount++;
        reauthenticate();
    }

    /**
     * Null until a reply has been parsed.
     */
    public IdCardModel getIdCardModel(){
        return idCardModel;
    }

    public IdCardDBModel getDbModel(){
        return dbModel;
    }

}
