// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served), for the copies of
// its internals in app/auth, app/auth2 and app/auth/mfa: a phone credential: a verification id with its SMS code,
// or a temporary proof (safe-parcel fields 1 to 4, 5 whether to try auto sign-up).
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A phone credential of five values that writeToParcel stores under ids 1 to 5 and CREATOR reads
 * back in the same order; ids 1 to 4 fill the strings, 5 the auto sign-up flag, other ids are
 * skipped, and absent fields stay null or false.
 */
public class PhoneAuthCredential extends AuthCredential implements Cloneable {
    public static final Parcelable.Creator<PhoneAuthCredential> CREATOR = new Parcelable.Creator<PhoneAuthCredential>() {
        @Override
        public PhoneAuthCredential createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            String[] strings = new String[4];
            boolean autoCreate = false;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                int fieldId = SafeParcelReader.getFieldId(header);
                if (fieldId >= 1 && fieldId <= 4) {
                    strings[fieldId - 1] = SafeParcelReader.createString(parcel, header);
                } else if (fieldId == 5) {
                    autoCreate = SafeParcelReader.readBoolean(parcel, header);
                } else {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new PhoneAuthCredential(strings[0], strings[1], strings[2], strings[3], autoCreate);
        }

        @Override
        public PhoneAuthCredential[] newArray(int size) {
            return new PhoneAuthCredential[size];
        }
    };

    private final String sessionInfo;
    private final String smsCode;
    private final String phoneNumber;
    private final String temporaryProof;
    private final boolean autoCreate;

    public PhoneAuthCredential(String sessionInfo, String smsCode, String phoneNumber, String temporaryProof, boolean autoCreate) {
        this.sessionInfo = sessionInfo;
        this.smsCode = smsCode;
        this.phoneNumber = phoneNumber;
        this.temporaryProof = temporaryProof;
        this.autoCreate = autoCreate;
    }

    @Override
    public String getProvider() {
        return "phone";
    }

    public String getSmsCode() {
        return smsCode;
    }

    /** A copy of this credential with auto sign-up turned on or off. */
    public PhoneAuthCredential O0(boolean autoCreate) {
        return new PhoneAuthCredential(sessionInfo, smsCode, phoneNumber, temporaryProof, autoCreate);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 1, sessionInfo, false);
        SafeParcelWriter.writeString(out, 2, smsCode, false);
        SafeParcelWriter.writeString(out, 3, phoneNumber, false);
        SafeParcelWriter.writeString(out, 4, temporaryProof, false);
        SafeParcelWriter.writeBoolean(out, 5, autoCreate);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
