/*
 * Runs one request on the calling thread: reports IN_PROGRESS to the request's handler, executes
 * the request through a new HttpConnector and passes the result to onResponse. A null request does
 * nothing, and a null handler only skips the callbacks.
 */
package app.network2;

import android.app.Activity;

import connection.ApiResponseHandler;

import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

public abstract class ConnectionDispatcher {
    public static void dispatch(Activity activity, ConnectionRequest request) {
        if (request != null) {
            ConnectionResponse response = new ConnectionResponse();
            ResponseHandler handler = request.getResponseHandler();
            if (handler != null) {
                handler.onStatusChanged(ApiResponseHandler.IN_PROGRESS);
            }

            HttpConnector connector = new HttpConnector(activity);
            response = connector.execute(request);
            if (handler != null) {
                handler.onResponse(response);
            }

        }
    }
}
