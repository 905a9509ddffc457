// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served), for the copies of
// its internals in app/auth, app/auth2 and app/auth/mfa: the resolver of a sign-in that needs a second factor:
// the factors to choose from, the session, the app name, the first-factor credential and the
// user (safe-parcel fields 1 to 5), read back by the copy's UserRecordCreator.
package com.google.firebase.auth.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.MultiFactorResolver;
import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.google.firebase.auth.zze;

import java.util.List;

import app.auth2.UserRecordCreator;

public final class zzv extends MultiFactorResolver {
    public static final Parcelable.Creator<zzv> CREATOR = new UserRecordCreator();

    private final List<PhoneMultiFactorInfo> hints;
    private final zzw session;
    private final String appName;
    private final zze credential;
    private final zzp user;

    public zzv(List<PhoneMultiFactorInfo> hints, zzw session, String appName, zze credential, zzp user) {
        this.hints = hints;
        this.session = session;
        this.appName = appName;
        this.credential = credential;
        this.user = user;
    }

    public List<PhoneMultiFactorInfo> getHints() {
        return hints;
    }

    public zzw getSession() {
        return session;
    }

    public String getAppName() {
        return appName;
    }

    public zze getCredential() {
        return credential;
    }

    public zzp getUser() {
        return user;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeTypedList(out, 1, hints, false);
        SafeParcelWriter.writeParcelable(out, 2, session, flags, false);
        SafeParcelWriter.writeString(out, 3, appName, false);
        SafeParcelWriter.writeParcelable(out, 4, credential, flags, false);
        SafeParcelWriter.writeParcelable(out, 5, user, flags, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
