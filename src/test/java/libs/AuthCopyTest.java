/*
 * Tests the auth callbacks stub at the binder level, and the ApiOptions value class. Each call
 * writes the callbacks' interface descriptor and its arguments into a Parcel, rewinds it and hands
 * it to the stub's binder with a transaction code. The stub must read the arguments in write order
 * and call the matching method, which RecordingCallbacks turns into a string. The order of the
 * recorded strings shows both the mapping from code to method and the order in which the calls
 * ran.
 */
package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzek;
import com.google.android.gms.internal.firebase_auth.zzem;
import com.google.android.gms.internal.firebase_auth.zzeq;
import com.google.android.gms.internal.firebase_auth.zzfa;
import com.google.android.gms.internal.firebase_auth.zzff;
import com.google.android.gms.internal.firebase_auth.zzfq;
import com.google.firebase.auth.PhoneAuthCredential;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.auth.ApiOptions;
import app.auth.ApiOptionsBuilder;
import app.auth.AuthCallbacksStub;
import support.ParcelCodec;

/** The copy of Firebase Auth's client side (app/auth): its binder callbacks and API options. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuthCopyTest {
    /** Records which callback each transaction reached. */
    static class RecordingCallbacks extends AuthCallbacksStub {
        /**
         * One entry per callback reached, in call order; only some entries carry argument values.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void onCancelled() { calls.add("cancelled"); }
        @Override public void onCodeSent() { calls.add("codeSent"); }
        @Override public void onCreateResult(zzff tokenResponse) { calls.add("token " + tokenResponse.O0()); }
        @Override public void onEmailResult(zzek emailResult) { calls.add("email"); }
        @Override public void onError(Status status) { calls.add("error " + status.getStatusCode()); }
        @Override public void onErrorWithCredential(Status status, PhoneAuthCredential credential) { calls.add("errorWithCredential"); }
        @Override public void onPhoneCredential(PhoneAuthCredential credential) { calls.add("phone"); }
        @Override public void onProfileResult(zzfq profileResult) { calls.add("profile"); }
        @Override public void onSecondFactor(zzem secondFactorResult) { calls.add("secondFactor"); }
        @Override public void onStatus(String str) { calls.add("status"); }
        @Override public void onSuccess() { calls.add("success"); }
        @Override public void onToken(String str) { calls.add("tokenString " + str); }
        @Override public void onUserAndCredential(zzff tokenResponse, zzfa userResponse) { calls.add("user " + tokenResponse.O0() + " " + userResponse.getLocalId()); }
        @Override public void onUserResult(zzeq userResult) { calls.add("userResult"); }
        @Override public void onVerificationId(String str) { calls.add("verificationId"); }
    }

    /**
     * Rewinds the parcel so the stub reads from the descriptor onward. transact on a local binder
     * runs at once and returns false for a code the stub does not handle, which the assertion
     * turns into a failure.
     */
    private static void send(RecordingCallbacks callbacks, int code, Parcel data) throws Exception {
        data.setDataPosition(0);
        Parcel reply = Parcel.obtain();
        assertTrue(callbacks.asBinder().transact(code, data, reply, 0));
    }

    /**
     * Starts a call parcel with the callbacks' interface descriptor, which must come before any
     * argument.
     */
    private static Parcel call() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
        return data;
    }

    @Test
    public void transactionsReachTheirCallbacksWithArgumentsInWriteOrder() throws Exception {
        RecordingCallbacks callbacks = new RecordingCallbacks();
        Parcel userCall = call();
        // Code 2 carries two parcelables, zzff and then zzfa. The expected "user access-1 uid-9"
        // entry shows that both were read, in that order.
        ParcelCodec.writeParcelable(userCall, new zzff("refresh-1", "access-1"));
        ParcelCodec.writeParcelable(userCall, new zzfa("uid-9", "a@example.com", new ArrayList<>(), 0L, 0L, null, false, new ArrayList<>()));
        send(callbacks, 2, userCall);
        Parcel errorCall = call();
        // Code 5 carries a Status, and 17024 must come back as its status code.
        ParcelCodec.writeParcelable(errorCall, new Status(17024));
        send(callbacks, 5, errorCall);
        // Code 13 has no arguments and is expected to reach onCancelled.
        send(callbacks, 13, call());
        Parcel tokenCall = call();
        // Code 8 carries one string, which must reach onToken unchanged.
        tokenCall.writeString("abc");
        send(callbacks, 8, tokenCall);
        // List equality checks the order too, so a callback reached out of turn fails here.
        assertEquals(List.of("user access-1 uid-9", "error 17024", "cancelled", "tokenString abc"), callbacks.calls);
    }

    @Test
    public void apiOptionsAreEqualByKeyAndSurviveCloning() {
        // Options built from the same key must equal each other, and a clone must keep that
        // equality and the same hash code. A different key must not be equal.
        ApiOptions options = new ApiOptionsBuilder("key-1").build();
        ApiOptions copy = (ApiOptions) options.clone();
        assertEquals(options, copy);
        assertEquals(options.hashCode(), copy.hashCode());
        assertNotEquals(options, new ApiOptionsBuilder("key-2").build());
    }
}
