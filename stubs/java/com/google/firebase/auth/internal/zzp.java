// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served), for the copies of
// its internals in app/auth, app/auth2 and app/auth/mfa: the signed-in user: the app it belongs to, its provider
// views (the first is Firebase's own, which gives the uid), its metadata, the credential it came
// with, whether it is new, its enrolled second factors (g1) and its token response (X0).
// Parcelled as safe-parcel fields 1 app name, 2 provider views, 3 second factors, 4 metadata,
// 5 new-user flag.
package com.google.firebase.auth.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.firebase_auth.zzff;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.google.firebase.auth.zze;

import java.util.ArrayList;
import java.util.List;

public final class zzp extends FirebaseUser {
    public static final Parcelable.Creator<zzp> CREATOR = new Parcelable.Creator<zzp>() {
        @Override
        public zzp createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            zzp user = new zzp((String) null, new ArrayList<>());
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1: user.appName = SafeParcelReader.createString(parcel, header); break;
                    case 2: user.providerData = SafeParcelReader.createTypedList(parcel, header, zzl.CREATOR); break;
                    case 3: user.enrolledFactors = SafeParcelReader.createTypedList(parcel, header, PhoneMultiFactorInfo.CREATOR); break;
                    case 4: user.metadata = SafeParcelReader.createParcelable(parcel, header, zzr.CREATOR); break;
                    case 5: user.newUser = SafeParcelReader.readBoolean(parcel, header); break;
                    default: SafeParcelReader.skipUnknownField(parcel, header); break;
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return user;
        }

        @Override
        public zzp[] newArray(int size) {
            return new zzp[size];
        }
    };

    private String appName;
    private List<zzl> providerData;
    private List<PhoneMultiFactorInfo> enrolledFactors = new ArrayList<>();
    private zzr metadata;
    private zze credential;
    private boolean newUser;
    private zzff tokenResponse;

    public zzp(FirebaseApp app, List<zzl> providerData) {
        this(app.getName(), providerData);
    }

    public zzp(String appName, List<zzl> providerData) {
        this.appName = appName;
        this.providerData = providerData;
    }

    public String getAppName() {
        return appName;
    }

    @Override
    public String getUid() {
        return providerData.isEmpty() ? null : providerData.get(0).getUid();
    }

    @Override
    public List<String> R0() {
        List<String> providers = new ArrayList<>();
        for (zzl info : providerData) {
            providers.add(info.getProviderId());
        }
        return providers;
    }

    @Override
    public String X0() {
        return tokenResponse == null ? null : tokenResponse.O0();
    }

    /** Keeps the tokens issued for this user. */
    public void setTokenResponse(zzff tokenResponse) {
        this.tokenResponse = tokenResponse;
    }

    /** Sets the last sign-in and creation times. */
    public void a1(zzr metadata) {
        this.metadata = metadata;
    }

    public zzr getMetadata() {
        return metadata;
    }

    /** Sets the credential the user came with. */
    public void c1(zze credential) {
        this.credential = credential;
    }

    /** Sets whether the user was just created. */
    public void b1(boolean newUser) {
        this.newUser = newUser;
    }

    public boolean isNewUser() {
        return newUser;
    }

    /** Replaces the enrolled second factors. */
    public void U0(List<PhoneMultiFactorInfo> enrolledFactors) {
        this.enrolledFactors = enrolledFactors;
    }

    /** The enrolled second factors. */
    public List<PhoneMultiFactorInfo> g1() {
        return enrolledFactors;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 1, appName, false);
        SafeParcelWriter.writeTypedList(out, 2, providerData, false);
        SafeParcelWriter.writeTypedList(out, 3, enrolledFactors, false);
        SafeParcelWriter.writeParcelable(out, 4, metadata, flags, false);
        SafeParcelWriter.writeBoolean(out, 5, newUser);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
