/*
 * Continues a ConsentChecker after HSApi.sendHello. On success it calls checkConsent again with
 * the checker's saved requestId and callback, ignoring its own requestId. On failure it sets the
 * shared retryCount to 2, which stops later resends, and informs no listener.
 */
package com.rennetra.api;

import com.tarento.android.bean.ConnectionResponse;

import callback.ApiCallback2;

// Listener used for retrying consent request on refreshing auth token
class ConsentRetryListener implements ApiCallback2 {
    final ConsentChecker consentChecker;

    ConsentRetryListener(ConsentChecker consentChecker) {
        this.consentChecker = consentChecker;
    }

    @Override
    public void onSuccess(APIBaseClass apiBaseClass, int requestId) {
        consentChecker.checkConsent(consentChecker.requestId, consentChecker.callback);
    }

    @Override
    public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse connectionResponse) {
        ConsentChecker.retryCount = 2;
    }
}
