/*
 * Request callback: status updates arrive first, then onResponse gets the final
 * ConnectionResponse.
 */
package app.network2;

import connection.ApiResponseHandler;

import com.tarento.android.bean.ConnectionResponse;

public interface ResponseHandler {
    void onStatusChanged(ApiResponseHandler status);

    void onResponse(ConnectionResponse response);
}
