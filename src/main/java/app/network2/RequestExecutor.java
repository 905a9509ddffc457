/*
 * Process-wide queue that runs ConnectionTasks on a fixed pool sized to the processor count;
 * submitRequest reports IN_QUEUE to the handler before submitting and returns the task's Future.
 */
package app.network2;

import android.app.Activity;

import connection.ApiResponseHandler;

import com.tarento.android.bean.ConnectionRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class RequestExecutor {
    private static final int poolSize;
    private static RequestExecutor instance;
    private ExecutorService executor;

    static {
        poolSize = Runtime.getRuntime().availableProcessors();
    }

    private RequestExecutor() {
        this.executor = Executors.newFixedThreadPool(poolSize);
    }

    /**
     * Created lazily on first call; the same pool then serves every later submission.
     */
    public static RequestExecutor getInstance() {
        if (instance == null) {
            instance = new RequestExecutor();
        }

        return instance;
    }

    public Future submitRequest(Activity activity, ConnectionRequest request) {
        if (request != null) {
            ConnectionTask task = new ConnectionTask(activity, request);
            if (request.getResponseHandler() != null) {
                request.getResponseHandler().onStatusChanged(ApiResponseHandler.IN_QUEUE);
            }

            return this.executor.submit(task);
        } else {
            // A null request is neither queued nor reported, and the caller gets null instead of a
            // Future.
            return null;
        }
    }
}
