// Stand-in for the internals of Firebase Auth (com.google.firebase:firebase-auth, not served) that
// the copy in app/auth sends to and receives from the auth service: an enrolled second factor of the user: enrollment id, display name, phone and enrollment time (milliseconds, as text).
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzfq extends StringFieldsParcelable {
    public static final Parcelable.Creator<zzfq> CREATOR = new Parcelable.Creator<zzfq>() {
        @Override
        public zzfq createFromParcel(Parcel parcel) {
            String[] values = read(parcel, 4);
            return new zzfq(values[0], values[1], values[2], values[3]);
        }

        @Override
        public zzfq[] newArray(int size) {
            return new zzfq[size];
        }
    };

    public zzfq(String enrollmentId, String displayName, String phoneNumber, String enrolledAtMillis) {
        super(enrollmentId, displayName, phoneNumber, enrolledAtMillis);
    }

    public String getEnrollmentId() {
        return fields[0];
    }

    public String getDisplayName() {
        return fields[1];
    }

    public String getPhoneNumber() {
        return fields[2];
    }

    public long getEnrolledAtMillis() {
        return fields[3] == null ? 0L : Long.parseLong(fields[3]);
    }
}
