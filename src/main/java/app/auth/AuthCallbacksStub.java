/*
 * Receives binder transactions for the callback interface and turns each one into a single
 * AuthCallbacks call, reading its arguments from the data parcel. Codes 1 to 15 are handled, and
 * each returns true. Any other code returns false. Subclasses supply the callback methods.
 */
package app.auth;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzek;
import com.google.android.gms.internal.firebase_auth.zzem;
import com.google.android.gms.internal.firebase_auth.zzeq;
import com.google.android.gms.internal.firebase_auth.zzfa;
import com.google.android.gms.internal.firebase_auth.zzff;
import com.google.android.gms.internal.firebase_auth.zzfq;
import com.google.firebase.auth.PhoneAuthCredential;

import authsupport.BinderStub;
import support.ParcelCodec;

public abstract class AuthCallbacksStub extends BinderStub implements AuthCallbacks {

    public AuthCallbacksStub() {
        // Hands the callback interface name to BinderStub. The class keeps no other state.
        super("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
    }

    @Override // authsupport.BinderStub
    protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
        // Code 13 carries no arguments and is tested before the switch, which covers 1 to 12 and
        // nests 14 and 15 in its default branch.
        if (code == 13) {
            onCancelled();
            return true;
        }
        switch (code) {
            case 1:
                onCreateResult((zzff) ParcelCodec.createParcelable(parcel, zzff.CREATOR));
                return true;
            case 2:
                // Arguments are read in the order they were written: the zzff first, then the zzfa
                // from the same parcel.
                onUserAndCredential((zzff) ParcelCodec.createParcelable(parcel, zzff.CREATOR), (zzfa) ParcelCodec.createParcelable(parcel, zzfa.CREATOR));
                return true;
            case 3:
                onUserResult((zzeq) ParcelCodec.createParcelable(parcel, zzeq.CREATOR));
                return true;
            case 4:
                onProfileResult((zzfq) ParcelCodec.createParcelable(parcel, zzfq.CREATOR));
                return true;
            case 5:
                onError((Status) ParcelCodec.createParcelable(parcel, Status.CREATOR));
                return true;
            case 6:
                onCodeSent();
                return true;
            case 7:
                onSuccess();
                return true;
            case 8:
                // String payloads are read directly with readString instead of through
                // ParcelCodec.
                onToken(parcel.readString());
                return true;
            case 9:
                onVerificationId(parcel.readString());
                return true;
            case 10:
                onPhoneCredential((PhoneAuthCredential) ParcelCodec.createParcelable(parcel, PhoneAuthCredential.CREATOR));
                return true;
            case 11:
                onStatus(parcel.readString());
                return true;
            case 12:
                // The Status is read before the PhoneAuthCredential, matching the parameter order
                // of onErrorWithCredential.
                onErrorWithCredential((Status) ParcelCodec.createParcelable(parcel, Status.CREATOR), (PhoneAuthCredential) ParcelCodec.createParcelable(parcel, PhoneAuthCredential.CREATOR));
                return true;
            default:
                switch (code) {
                    case 14:
                        onEmailResult((zzek) ParcelCodec.createParcelable(parcel, zzek.CREATOR));
                        return true;
                    case 15:
                        onSecondFactor((zzem) ParcelCodec.createParcelable(parcel, zzem.CREATOR));
                        return true;
                    default:
                        // Unrecognised codes return false without reading the parcel, and no
                        // branch writes to the reply parcel.
                        return false;
                }
        }
    }
}
