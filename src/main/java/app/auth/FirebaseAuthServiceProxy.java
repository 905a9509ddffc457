/*
 * Marshals auth service calls into Binder transactions. Each method takes a fresh Parcel from
 * obtainParcel, writes its arguments in declaration order, writes the AuthCallbacks binder last,
 * and hands the parcel to transact with a fixed code. Every method is void, so no result comes
 * back here; the remote service answers through the callbacks object. The operation classes choose
 * between a current method and its Deprecated counterpart, for example signInWithAssertion or
 * reauthenticateFederatedDeprecated.
 */
package app.auth;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.firebase_auth.zzcq;
import com.google.android.gms.internal.firebase_auth.zzcu;
import com.google.android.gms.internal.firebase_auth.zzcw;
import com.google.android.gms.internal.firebase_auth.zzcy;
import com.google.android.gms.internal.firebase_auth.zzdm;
import com.google.android.gms.internal.firebase_auth.zzdq;
import com.google.android.gms.internal.firebase_auth.zzds;
import com.google.android.gms.internal.firebase_auth.zzdu;
import com.google.android.gms.internal.firebase_auth.zzgc;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.PhoneAuthCredential;

import support.BaseProxy;
import support.ParcelCodec;

/** Binder proxy that sends each call to the remote auth service under its own transaction code. */
public final class FirebaseAuthServiceProxy extends BaseProxy implements AuthService {
    /**
     * The descriptor string names the remote interface and is handed to BaseProxy together with
     * the binder, so it must match the name used by the service side.
     */
    FirebaseAuthServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.firebase.auth.api.internal.IFirebaseAuthService");
    }

    @Override
    public final void linkPhoneCredentialDeprecated(PhoneAuthCredential phoneAuthCredential, AuthCallbacks authCallbacks) {
        // Parcel fields carry no names, so the receiving side decodes purely by position: the
        // credential comes first and the callbacks second. Inserting, dropping or reordering a
        // write shifts every later field and breaks the call.
        Parcel data = obtainParcel();
        ParcelCodec.writeParcelable(data, phoneAuthCredential);
        ParcelCodec.writeStrongInterface(data, authCallbacks);
        // Each method has its own transaction code, and Binder dispatches on it; reusing another
        // method's code here would run that method's handler on this payload.
        transact(23, data);
    }

    @Override
    public final void linkFederated(zzcw request, AuthCallbacks authCallbacks) {
        Parcel data = obtainParcel();
        ParcelCodec.writeParcelable(data, request);
        ParcelCodec.writeStrongInterface(data, authCallbacks);
        transact(112, data);
    }

    @Override
    public final void linkPhone(zzcy request, AuthCallbacks authCallbacks) {
        Parcel data = obtainParcel();
        ParcelCodec.writeParcelable(data, request);
        ParcelCodec.writeStrongInterface(data, authCallbacks);
        // linkPhone and updateProfile are separate calls with codes 124 and 123;
        // ReauthenticateWithPhoneCredentialOperation sends its zzdu request through updateProfile,
        // not linkPhone.
        transact(124, data);
    }

    @Override
    public final void updateProfile(zzdu request, AuthCallbacks authCallbacks) {
        Parcel data = obtainParcel();
        ParcelCodec.writeParcelable(data, request);
        ParcelCodec.writeStrongInterface(data, authCallbacks);
        transact(123, data);
    }

    @Override
    public final void getAccessTokenDeprecated(String token, AuthCallbacks authCallbacks) {
        Parcel data = obtainParcel();
        // Parcel.writeString accepts null, so a null token is sent as a null string rather than
        // rejected on this side.
        data.writeString(token);
        ParcelCodec.writeStrongInterface(data, authCallbacks);
        transact(1, data);
    }

    @Override
    public final void signInWithEmailDeprecated(String email, String password, AuthCallbacks authCallbacks) {
        Parcel data = obtainParcel();
        // Email is written before password; swapping these two writes would swap the values on the
        // receiving end.
        data.writeString(email);
        data.writeString(password);
        ParcelCodec.writeStrongInterface(data, authCallbacks);
        transact(8, data);
    }

    @Override
    public final void linkFederatedDeprecated(String token, zzgc request, AuthCallbacks authCallbacks) {
        Parcel data = obtainParcel();
        // Here a plain string precedes the parcelable request, unlike linkFederated, which sends
        // only its request and uses a different code.
        data.writeString(token);
        ParcelCodec.writeParcelable(data, request);
        ParcelCodec.writeStrongInterface(data, authCallbacks);
        transact(12, data);
    }

    @Override
    public final void linkPhoneDeprecated(String token, PhoneAuthCredential phoneAuthCredential, AuthCallbacks authCallbacks) {
        Parcel data = obtainParcel();
        data.writeString(token);
        ParcelCodec.writeParcelable(data, phoneAuthCredential);
        ParcelCodec.writeStrongInterface(data, authCallbacks);
        transact(24, data);
    }

    @Override
    public final void reauthenticateDeprecated(String token, String email, String password, AuthCallbacks authCallbacks) {
        Parcel data = obtainParcel();
        // Three strings in a row, token then email then password; only their positions tell them
        // apart.
        data.writeString(token);
        data.writeString(email);
        data.writeString(password);
        ParcelCodec.writeStrongInterface(data, authCallbacks);
        transact(11, data);
    }

    @Override
    public final void linkEmailDeprecated(EmailAuthCredential emailAuthCredential, AuthCallbacks authCallbacks) {
        Parcel data = obtainParcel();
        ParcelCodec.writeParcelable(data, emailAuthCredential);
        ParcelCodec.writeStrongInterface(data, authCallbacks);
        transact(29, data);
    }

    @Override
    public final void deleteAccount(zzcu request, AuthCallbacks authCallbacks) {
        Parcel data = obtainParcel();
        ParcelCodec.writeParcelable(data, request);
        ParcelCodec.writeStrongInterface(data, authCallbacks);
        transact(111, data);
    }

    @Override
    public final void sendPasswordReset(zzdq request, AuthCallbacks authCallbacks) {
        Parcel data = obtainParcel();
        ParcelCodec.writeParcelable(data, request);
        ParcelCodec.writeStrongInterface(data, authCallbacks);
        transact(108, data);
    }

    @Override
    public final void getAccessTokenRequest(zzcq request, AuthCallbacks authCallbacks) {
        Parcel data = obtainParcel();
        ParcelCodec.writeParcelable(data, request);
        ParcelCodec.writeStrongInterface(data, authCallbacks);
        transact(101, data);
    }

    @Override
    public final void linkEmail(zzds request, AuthCallbacks authCallbacks) {
        Parcel data = obtainParcel();
        ParcelCodec.writeParcelable(data, request);
        ParcelCodec.writeStrongInterface(data, authCallbacks);
        transact(129, data);
    }

    @Override
    public final void reauthenticateFederatedDeprecated(zzgc request, AuthCallbacks authCallbacks) {
        Parcel data = obtainParcel();
        ParcelCodec.writeParcelable(data, request);
        ParcelCodec.writeStrongInterface(data, authCallbacks);
        transact(3, data);
    }

    @Override
    public final void signInWithAssertion(zzdm request, AuthCallbacks authCallbacks) {
        Parcel data = obtainParcel();
        ParcelCodec.writeParcelable(data, request);
        ParcelCodec.writeStrongInterface(data, authCallbacks);
        transact(103, data);
    }
}
