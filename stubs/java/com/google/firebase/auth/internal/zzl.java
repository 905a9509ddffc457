// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served), for the copies of
// its internals in app/auth, app/auth2 and app/auth/mfa: one provider's view of a user (provider id, uid there,
// e-mail, display name, phone; safe-parcel fields 1 to 5).
package com.google.firebase.auth.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.firebase_auth.zzfa;
import com.google.android.gms.internal.firebase_auth.zzfj;

/**
 * One provider's view of a user, written and read under the same ids 1 to 5, so its five values
 * come back unchanged; other ids are skipped, and absent ones stay null. The zzfa constructor
 * fills only provider id, uid and e-mail, and leaves name and phone null.
 */
public final class zzl extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzl> CREATOR = new Parcelable.Creator<zzl>() {
        @Override
        public zzl createFromParcel(Parcel parcel) {
            String[] values = new String[5];
            int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                int fieldId = SafeParcelReader.getFieldId(header);
                if (fieldId >= 1 && fieldId <= 5) {
                    values[fieldId - 1] = SafeParcelReader.createString(parcel, header);
                } else {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new zzl(values[0], values[1], values[2], values[3], values[4]);
        }

        @Override
        public zzl[] newArray(int size) {
            return new zzl[size];
        }
    };

    private final String providerId;
    private final String uid;
    private final String email;
    private final String displayName;
    private final String phoneNumber;

    public zzl(String providerId, String uid, String email, String displayName, String phoneNumber) {
        this.providerId = providerId;
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
    }

    /** The user as the account info describes them, under the given provider id. */
    public zzl(zzfa accountInfo, String providerId) {
        this(providerId, accountInfo.getLocalId(), accountInfo.getEmail(), null, null);
    }

    /** The user as a linked provider describes them. */
    public zzl(zzfj providerUser) {
        this(providerUser.getProviderId(), providerUser.getRawId(), providerUser.getEmail(), providerUser.getDisplayName(), providerUser.getPhoneNumber());
    }

    public String getProviderId() {
        return providerId;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 1, providerId, false);
        SafeParcelWriter.writeString(out, 2, uid, false);
        SafeParcelWriter.writeString(out, 3, email, false);
        SafeParcelWriter.writeString(out, 4, displayName, false);
        SafeParcelWriter.writeString(out, 5, phoneNumber, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
