/*
 * Runnable wrapper that lets a request run on a pool thread: it reports STARTED to the request's
 * handler, then hands the activity and request to ConnectionDispatcher.dispatch.
 */
package app.network2;

import android.app.Activity;

import connection.ApiResponseHandler;

import com.tarento.android.bean.ConnectionRequest;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ConnectionTask implements Runnable {
    private ConnectionRequest request;
    private Activity activity;

    public ConnectionTask(Activity activity, ConnectionRequest request) {
        this.request = request;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.request != null && this.request.getResponseHandler() != null) {
            this.request.getResponseHandler().onStatusChanged(ApiResponseHandler.STARTED);
        }

        try {
            // These unreachable throws make each checked exception appear throwable inside the try
            // block, which Java requires before it accepts a catch clause for that checked type;
            // removing them while keeping the catches fails compilation.
            if (false) {
                throw (NoSuchPaddingException) null;
            }
            if (false) {
                throw (InvalidAlgorithmParameterException) null;
            }
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            if (false) {
                throw (IllegalBlockSizeException) null;
            }
            if (false) {
                throw (BadPaddingException) null;
            }
            if (false) {
                throw (NoSuchAlgorithmException) null;
            }
            if (false) {
                throw (InvalidKeyException) null;
            }
            ConnectionDispatcher.dispatch(this.activity, this.request);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

    }
}
