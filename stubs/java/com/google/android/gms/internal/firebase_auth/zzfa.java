// Stand-in for the internals of Firebase Auth (com.google.firebase:firebase-auth, not served) that
// the copy in app/auth sends to and receives from the auth service: the account info of a user: id, e-mail, the
// provider views, last sign-in and creation times, the credential it came with, whether the user
// is new, and the enrolled second factors.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.zze;

import java.util.ArrayList;
import java.util.List;

public final class zzfa extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzfa> CREATOR = new Parcelable.Creator<zzfa>() {
        @Override
        public zzfa createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            zzfa info = new zzfa(null, null, new ArrayList<>(), 0L, 0L, null, false, new ArrayList<>());
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1: info.localId = SafeParcelReader.createString(parcel, header); break;
                    case 2: info.email = SafeParcelReader.createString(parcel, header); break;
                    case 3: info.providerUsers = SafeParcelReader.createTypedList(parcel, header, zzfj.CREATOR); break;
                    case 4: info.lastSignInMillis = SafeParcelReader.readLong(parcel, header); break;
                    case 5: info.creationMillis = SafeParcelReader.readLong(parcel, header); break;
                    case 6: info.credential = SafeParcelReader.createParcelable(parcel, header, zze.CREATOR); break;
                    case 7: info.newUser = SafeParcelReader.readBoolean(parcel, header); break;
                    case 8: info.secondFactors = SafeParcelReader.createTypedList(parcel, header, zzfq.CREATOR); break;
                    default: SafeParcelReader.skipUnknownField(parcel, header); break;
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return info;
        }

        @Override
        public zzfa[] newArray(int size) {
            return new zzfa[size];
        }
    };

    private String localId;
    private String email;
    private List<zzfj> providerUsers;
    private long lastSignInMillis;
    private long creationMillis;
    private zze credential;
    private boolean newUser;
    private List<zzfq> secondFactors;

    public zzfa(String localId, String email, List<zzfj> providerUsers, long lastSignInMillis, long creationMillis,
                zze credential, boolean newUser, List<zzfq> secondFactors) {
        this.localId = localId;
        this.email = email;
        this.providerUsers = providerUsers;
        this.lastSignInMillis = lastSignInMillis;
        this.creationMillis = creationMillis;
        this.credential = credential;
        this.newUser = newUser;
        this.secondFactors = secondFactors;
    }

    public String getLocalId() {
        return localId;
    }

    public String getEmail() {
        return email;
    }

    /** The provider views of the user. */
    public List<zzfj> T0() {
        return providerUsers;
    }

    /** Last sign-in time in milliseconds. */
    public long R0() {
        return lastSignInMillis;
    }

    /** Creation time in milliseconds. */
    public long Q0() {
        return creationMillis;
    }

    /** The credential the account came with, or null. */
    public zze S0() {
        return credential;
    }

    /** Whether the account was just created. */
    public boolean U0() {
        return newUser;
    }

    /** The enrolled second factors. */
    public List<zzfq> V0() {
        return secondFactors;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 1, localId, false);
        SafeParcelWriter.writeString(out, 2, email, false);
        SafeParcelWriter.writeTypedList(out, 3, providerUsers, false);
        SafeParcelWriter.writeLong(out, 4, lastSignInMillis);
        SafeParcelWriter.writeLong(out, 5, creationMillis);
        SafeParcelWriter.writeParcelable(out, 6, credential, flags, false);
        SafeParcelWriter.writeBoolean(out, 7, newUser);
        SafeParcelWriter.writeTypedList(out, 8, secondFactors, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
