/*
 * Entry point that turns each sign-in, link, reauthentication and token request into an operation
 * object, configures it through chained setters with the app, user and callback, and runs it. Each
 * returned task except the already-linked failure passes through addReauthRetry. A
 * ReauthRequiredException from the first run then makes ReauthCallback rebuild the same operation
 * and run it again through executeDirect. The module future is started in the constructor on a
 * background executor and kept for the life of the instance. buildUser is the static helper that
 * LinkEmailCall, LinkFederatedCall and LinkPhoneCall use to turn a service response into a user.
 */
package app.auth;

import com.google.android.gms.common.internal.Preconditions;

import android.content.Context;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzfa;
import com.google.android.gms.internal.firebase_auth.zzfj;
import com.google.firebase.FirebaseError;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzl;
import com.google.firebase.auth.internal.zzp;
import com.google.firebase.auth.internal.zzr;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import app.auth2.ProviderConverter;
import app.auth2.ReauthUserCallback;
import app.auth2.UserUpdateCallback;

import authsupport.TaskExecutors;
import authsupport.ThreadPriorities;

import com.google.firebase.FirebaseApp;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AuthApiImpl extends AuthApiBase {
    private final ApiOptions settings;
    /**
     * Created once in the constructor and returned by every later initDynamiteFuture call.
     */
    private final Future moduleFuture;
    private final Context context;

    AuthApiImpl(Context context, ApiOptions apiOptions) {
        this.context = context;
        this.settings = apiOptions;
        // Inside the constructor moduleFuture is still null, so this call always submits a new
        // ModuleLoader rather than returning a stored future.
        this.moduleFuture = initDynamiteFuture();
    }

    /**
     * Builds a provider list whose first entry wraps the whole response under the name "firebase",
     * followed by one entry per element of T0(). A null or empty T0() list leaves only that first
     * entry, and a list of 2 yields 3 entries. Both arguments are null-checked before use.
     */
    static zzp buildUser(FirebaseApp firebaseApp, zzfa userResponse) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(userResponse);
        ArrayList providerData = new ArrayList();
        providerData.add(new zzl(userResponse, "firebase"));
        List providerUsers = userResponse.T0();
        if (providerUsers != null && !providerUsers.isEmpty()) {
            for (int i = 0; i < providerUsers.size(); i++) {
                providerData.add(new zzl((zzfj) providerUsers.get(i)));
            }
        }
        // The provider list goes to the constructor before the following setters are called with
        // further values read from the response.
        zzp user = new zzp(firebaseApp, providerData);
        user.a1(new zzr(userResponse.R0(), userResponse.Q0()));
        user.c1(userResponse.S0());
        user.b1(userResponse.U0());
        user.U0(ProviderConverter.convertProviders(userResponse.V0()));
        return user;
    }

    /**
     * The returned task's result is the task ReauthCallback.then returns: the original one, or,
     * after a ReauthRequiredException, a second run of the rebuilt request through executeDirect.
     */
    private final Task addReauthRetry(Task task, ReauthRequest reauthRequest) {
        return task.continueWith(new ReauthCallback(this, reauthRequest));
    }

    @Override
    final Future initDynamiteFuture() {
        // Returns the stored future when one exists; otherwise it starts loading module versions
        // and API clients on the background-priority executor.
        Future future = this.moduleFuture;
        if (future != null) {
            return future;
        }
        ModuleLoader loader = new ModuleLoader(this.settings, this.context);
        return TaskExecutors.getInstance().withExecutor(ThreadPriorities.BACKGROUND).submit(loader);
    }

    /**
     * Sign-in calls set only the app and a UserUpdateCallback, with no user or reauth listener,
     * unlike the link and reauthenticate calls below.
     */
    public final Task signInWithCredential(FirebaseApp firebaseApp, AuthCredential authCredential, String tenantId, UserUpdateCallback callback) {
        SignInWithCredentialOperation operation = (SignInWithCredentialOperation) new SignInWithCredentialOperation(authCredential, tenantId).setClient(firebaseApp).setCallback(callback);
        return addReauthRetry(execute(operation), operation);
    }

    public final Task signInWithEmail(FirebaseApp firebaseApp, EmailAuthCredential emailAuthCredential, UserUpdateCallback callback) {
        SignInWithEmailOperation operation = (SignInWithEmailOperation) new SignInWithEmailOperation(emailAuthCredential).setClient(firebaseApp).setCallback(callback);
        return addReauthRetry(execute(operation), operation);
    }

    /**
     * Links a credential to an existing user and chooses the operation by credential type once all
     * four arguments pass the null checks.
     */
    public final Task linkCredential(FirebaseApp firebaseApp, FirebaseUser firebaseUser, AuthCredential authCredential, ReauthUserCallback reauthCallback) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(authCredential);
        Preconditions.checkNotNull(firebaseUser);
        Preconditions.checkNotNull(reauthCallback);
        // The user's R0() list is compared with the credential's getProvider() value before any
        // type dispatch, so the check covers email, phone and federated credentials alike.
        List providers = firebaseUser.R0();
        Task task;
        // Fails at once with status 17015, without contacting the service, when the user's R0()
        // list already contains the credential's provider. Only this branch reaches the final return,
        // and it gets no reauth wrapper.
        if (providers != null && providers.contains(authCredential.getProvider())) {
            task = Tasks.forException(AuthFailures.fromStatus(new Status(FirebaseError.ERROR_PROVIDER_ALREADY_LINKED)));
        } else if (authCredential instanceof EmailAuthCredential) {
            EmailAuthCredential emailAuthCredential = (EmailAuthCredential) authCredential;
            // Email credentials whose R0() returns false take LinkEmailDeprecatedCall, and the
            // others take LinkEmailCall. Both get the reauth retry.
            if (!emailAuthCredential.R0()) {
                LinkEmailDeprecatedCall deprecatedCall = (LinkEmailDeprecatedCall) new LinkEmailDeprecatedCall(emailAuthCredential).setClient(firebaseApp).setUser(firebaseUser).setCallback(reauthCallback).setReauthListener(reauthCallback);
                return addReauthRetry(execute(deprecatedCall), deprecatedCall);
            }
            LinkEmailCall emailCall = (LinkEmailCall) new LinkEmailCall(emailAuthCredential).setClient(firebaseApp).setUser(firebaseUser).setCallback(reauthCallback).setReauthListener(reauthCallback);
            return addReauthRetry(execute(emailCall), emailCall);
        } else if (authCredential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phoneAuthCredential = (PhoneAuthCredential) authCredential;
            LinkPhoneCall phoneCall = (LinkPhoneCall) new LinkPhoneCall(phoneAuthCredential).setClient(firebaseApp).setUser(firebaseUser).setCallback(reauthCallback).setReauthListener(reauthCallback);
            return addReauthRetry(execute(phoneCall), phoneCall);
        } else {
            Preconditions.checkNotNull(firebaseApp);
            Preconditions.checkNotNull(authCredential);
            Preconditions.checkNotNull(firebaseUser);
            Preconditions.checkNotNull(reauthCallback);
            LinkFederatedCall federatedCall = (LinkFederatedCall) new LinkFederatedCall(authCredential).setClient(firebaseApp).setUser(firebaseUser).setCallback(reauthCallback).setReauthListener(reauthCallback);
            return addReauthRetry(execute(federatedCall), federatedCall);
        }
        return task;
    }

    /**
     * Unlike the other calls, the first attempt goes through executeDirect instead of execute. A
     * reauth retry also uses executeDirect.
     */
    public final Task getAccessToken(FirebaseApp firebaseApp, FirebaseUser firebaseUser, String refreshToken, ReauthUserCallback reauthCallback) {
        GetAccessTokenCall operation = (GetAccessTokenCall) new GetAccessTokenCall(refreshToken).setClient(firebaseApp).setUser(firebaseUser).setCallback(reauthCallback).setReauthListener(reauthCallback);
        return addReauthRetry(executeDirect(operation), operation);
    }

    public final Task signInWithPhone(FirebaseApp firebaseApp, PhoneAuthCredential phoneAuthCredential, String tenantId, UserUpdateCallback callback) {
        SignInWithPhoneOperation operation = (SignInWithPhoneOperation) new SignInWithPhoneOperation(phoneAuthCredential, tenantId).setClient(firebaseApp).setCallback(callback);
        return addReauthRetry(execute(operation), operation);
    }

    /**
     * Builds a ReauthenticateWithCredentialOperation carrying the tenant id, with both the user
     * and the reauth listener set.
     */
    public final Task linkFederatedCredential(FirebaseApp firebaseApp, FirebaseUser firebaseUser, AuthCredential authCredential, String tenantId, ReauthUserCallback reauthCallback) {
        ReauthenticateWithCredentialOperation operation = (ReauthenticateWithCredentialOperation) new ReauthenticateWithCredentialOperation(authCredential, tenantId).setClient(firebaseApp).setUser(firebaseUser).setCallback(reauthCallback).setReauthListener(reauthCallback);
        return addReauthRetry(execute(operation), operation);
    }

    public final Task linkEmailCredential(FirebaseApp firebaseApp, FirebaseUser firebaseUser, EmailAuthCredential emailAuthCredential, ReauthUserCallback reauthCallback) {
        ReauthenticateWithEmailLinkOperation operation = (ReauthenticateWithEmailLinkOperation) new ReauthenticateWithEmailLinkOperation(emailAuthCredential).setClient(firebaseApp).setUser(firebaseUser).setCallback(reauthCallback).setReauthListener(reauthCallback);
        return addReauthRetry(execute(operation), operation);
    }

    public final Task linkPhoneCredential(FirebaseApp firebaseApp, FirebaseUser firebaseUser, PhoneAuthCredential phoneAuthCredential, String tenantId, ReauthUserCallback reauthCallback) {
        ReauthenticateWithPhoneCredentialOperation operation = (ReauthenticateWithPhoneCredentialOperation) new ReauthenticateWithPhoneCredentialOperation(phoneAuthCredential, tenantId).setClient(firebaseApp).setUser(firebaseUser).setCallback(reauthCallback).setReauthListener(reauthCallback);
        return addReauthRetry(execute(operation), operation);
    }

    /**
     * Email, password and tenant id go into the operation, and the user and reauth callback are
     * attached as in the link calls.
     */
    public final Task reauthenticateWithAssertion(FirebaseApp firebaseApp, FirebaseUser firebaseUser, String email, String password, String tenantId, ReauthUserCallback reauthCallback) {
        ReauthenticateWithAssertionOperation operation = (ReauthenticateWithAssertionOperation) new ReauthenticateWithAssertionOperation(email, password, tenantId).setClient(firebaseApp).setUser(firebaseUser).setCallback(reauthCallback).setReauthListener(reauthCallback);
        return addReauthRetry(execute(operation), operation);
    }

    /**
     * Takes the same three inputs as reauthenticateWithAssertion but no user, so it reports
     * through a UserUpdateCallback.
     */
    public final Task signInWithAssertion(FirebaseApp firebaseApp, String email, String password, String tenantId, UserUpdateCallback callback) {
        SignInWithAssertionOperation operation = (SignInWithAssertionOperation) new SignInWithAssertionOperation(email, password, tenantId).setClient(firebaseApp).setCallback(callback);
        return addReauthRetry(execute(operation), operation);
    }
}
