// Stand-in for the internals of Firebase Auth (com.google.firebase:firebase-auth, not served) that
// the copy in app/auth sends to and receives from the auth service: the common form of its plain requests
// and results, a safe-parcel of string fields 1 to n.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public abstract class StringFieldsParcelable extends AbstractSafeParcelable {
    final String[] fields;

    StringFieldsParcelable(String... fields) {
        this.fields = fields;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        for (int i = 0; i < fields.length; i++) {
            SafeParcelWriter.writeString(out, i + 1, fields[i], false);
        }
        SafeParcelWriter.finishObjectHeader(out, header);
    }

    /** Reads string fields 1 to count; absent ones stay null. */
    static String[] read(Parcel parcel, int count) {
        String[] values = new String[count];
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId >= 1 && fieldId <= count) {
                values[fieldId - 1] = SafeParcelReader.createString(parcel, header);
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return values;
    }
}
