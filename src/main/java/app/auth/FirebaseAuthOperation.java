/*
 * Base of each auth call. Subclasses supply buildApiCall, doExecute and getOperationName, and the
 * fluent setters fill in the app, user and listener before sending. Each service callback in
 * Callbacks either stores returned data and calls doExecute, or fails the task without calling it.
 * doExecute then reads the fields the callbacks stored. resultCallback is assigned in a subclass's
 * callService, so setSuccess and setFailure only work once the call has been sent.
 */
package app.auth;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.internal.firebase_auth.zzek;
import com.google.android.gms.internal.firebase_auth.zzem;
import com.google.android.gms.internal.firebase_auth.zzeq;
import com.google.android.gms.internal.firebase_auth.zzfa;
import com.google.android.gms.internal.firebase_auth.zzff;
import com.google.android.gms.internal.firebase_auth.zzfq;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;

/**
 * One call to the auth service. buildApiCall sends it; the service answers through callbacks,
 * which keep the tokens and account info it returns and then run doExecute, which completes the
 * operation's task with setSuccess or setFailure. useLegacyApi picks the deprecated service calls.
 */
abstract class FirebaseAuthOperation implements ReauthRequest {
    /** 1 for a token operation, 2 for an operation on a user. */
    final int operationType;
    /**
     * Set by AuthApiBase.executeDirect. Together with featuresDisabled it decides whether
     * buildApiCall asks for the required feature.
     */
    boolean useLegacyApi;
    boolean featuresDisabled;
    /**
     * Assigned in callService before the service is called. setSuccess and setFailure dereference
     * it, so it must be set before any callback arrives.
     */
    StatusCallback resultCallback;
    /**
     * One stub per operation. It is passed to the service on each send, and it calls back into
     * this instance's fields and doExecute.
     */
    final AuthCallbacks callbacks = new Callbacks();
    FirebaseApp firebaseApp;
    FirebaseUser firebaseUser;
    Object listener;
    Object reauthListener;
    /**
     * Written only by onCreateResult and onUserAndCredential. If the service answers through
     * another callback, doExecute still runs and sees whatever these fields held before.
     */
    zzff tokenResponse;
    /**
     * Set only in onUserAndCredential. The doExecute implementations pass it to
     * AuthApiImpl.buildUser.
     */
    zzfa accountInfo;

    FirebaseAuthOperation(int operationType) {
        this.operationType = operationType;
    }

    abstract TaskApiCall buildApiCall();

    abstract void doExecute();

    abstract String getOperationName();

    final FirebaseAuthOperation setClient(FirebaseApp app) {
        this.firebaseApp = app;
        return this;
    }

    final FirebaseAuthOperation setUser(FirebaseUser user) {
        this.firebaseUser = user;
        return this;
    }

    final FirebaseAuthOperation setCallback(Object callback) {
        this.listener = callback;
        return this;
    }

    final FirebaseAuthOperation setReauthListener(Object reauthListener) {
        this.reauthListener = reauthListener;
        return this;
    }

    /**
     * Satisfies ReauthRequest by returning this same instance, so a resend reuses the flags and
     * fields already set on it.
     */
    @Override
    public final FirebaseAuthOperation build() {
        return this;
    }

    final void setSuccess(Object result) {
        // A null status makes OperationResultCallback complete the task with the result instead of
        // an exception.
        resultCallback.setResult(result, null);
    }

    final void setFailure(Status status) {
        // A null result with a non-null status makes OperationResultCallback fail the task with
        // the exception from AuthFailures.fromStatus.
        resultCallback.setResult(null, status);
    }

    /** The service's answers: results are kept and then doExecute runs; errors fail the task. */
    private final class Callbacks extends AuthCallbacksStub {
        @Override
        public void onCancelled() {
            // Cancellation fails the task with the standard canceled code; doExecute does not run.
            setFailure(new Status(CommonStatusCodes.CANCELED));
        }

        @Override
        public void onCodeSent() {
            doExecute();
        }

        @Override
        public void onCreateResult(zzff tokenResponse) {
            FirebaseAuthOperation.this.tokenResponse = tokenResponse;
            doExecute();
        }

        @Override
        public void onEmailResult(zzek emailResult) {
            doExecute();
        }

        @Override
        public void onError(Status status) {
            setFailure(status);
        }

        @Override
        public void onErrorWithCredential(Status status, PhoneAuthCredential phoneAuthCredential) {
            setFailure(status);
        }

        @Override
        public void onPhoneCredential(PhoneAuthCredential phoneAuthCredential) {
            doExecute();
        }

        @Override
        public void onProfileResult(zzfq profileResult) {
            doExecute();
        }

        @Override
        public void onSecondFactor(zzem secondFactorResult) {
            // A second-factor challenge is not carried further. The task fails with this status,
            // which AuthFailures turns into a FirebaseException whose message starts with the
            // code.
            setFailure(new Status(17078, "Second factor required"));
        }

        @Override
        public void onStatus(String status) {
            doExecute();
        }

        @Override
        public void onSuccess() {
            doExecute();
        }

        @Override
        public void onToken(String token) {
            doExecute();
        }

        @Override
        public void onUserAndCredential(zzff tokenResponse, zzfa userResponse) {
            // Both the tokens and the account info are stored before doExecute runs, because
            // doExecute builds the user from accountInfo and hands tokenResponse to the listener.
            FirebaseAuthOperation.this.tokenResponse = tokenResponse;
            FirebaseAuthOperation.this.accountInfo = userResponse;
            doExecute();
        }

        @Override
        public void onUserResult(zzeq userResult) {
            doExecute();
        }

        @Override
        public void onVerificationId(String verificationId) {
            doExecute();
        }
    }
}
