package callback;

import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

/**
 * Result callback of the com.rennetra.api request classes.
 */
public interface ApiCallback2 {
    /**
     * The request with this id finished; its result is read from the api object.
     */
    void onSuccess(APIBaseClass api, int requestId);

    /**
     * The request failed over HTTP or could not be read; see response.getResponseCode().
     */
    void onFailure(APIBaseClass api, ConnectionResponse response);
}
