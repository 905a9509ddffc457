/*
 * Runs a single request and returns its response; HttpConnector is the implementation here.
 */
package app.network2;

import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

public interface ConnectionExecutor {
    ConnectionResponse execute(ConnectionRequest request);
}
