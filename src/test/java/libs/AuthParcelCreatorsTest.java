/*
 * Writes Firebase Auth parcelables with their own writeToParcel and reads them back with the app's
 * Creator classes. A creator that reads fields in another order, or as another type, than the
 * writer used fails here. readBack uses one Parcel for both steps and rewinds it in between.
 */
package libs;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.google.firebase.auth.internal.zzl;
import com.google.firebase.auth.internal.zzp;
import com.google.firebase.auth.internal.zzr;
import com.google.firebase.auth.internal.zzv;
import com.google.firebase.auth.internal.zzw;
import com.google.firebase.auth.zze;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import app.auth.mfa.PhoneMultiFactorInfoCreator;
import app.auth2.TimestampPairCreator;
import app.auth2.UserRecordCreator;

/** The copies of Firebase Auth's parcel creators (app/auth2, app/auth/mfa) read what is written. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuthParcelCreatorsTest {
    /**
     * Rewinding is needed: after writing, the position sits at the end, and createFromParcel would
     * read past the data.
     */
    private static Object readBack(Parcelable parcelable, Parcelable.Creator creator) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void phoneFactorRoundTripKeepsTheTimeBeforeThePhoneNumber() {
        // All four fields are checked, so a creator that read the long timestamp and the phone
        // string in each other's place would fail.
        PhoneMultiFactorInfo read = (PhoneMultiFactorInfo) readBack(
                new PhoneMultiFactorInfo("uid-1", "Work phone", 1700000000000L, "+15550100"), new PhoneMultiFactorInfoCreator());
        assertEquals("uid-1", read.getUid());
        assertEquals("Work phone", read.getDisplayName());
        assertEquals(1700000000000L, read.getEnrollmentTimestamp());
        assertEquals("+15550100", read.getPhoneNumber());
    }

    @Test
    public void timestampPairKeepsItsOrder() {
        // Two values of the same type: only distinct numbers (20 and 10) expose a swapped read.
        // The first constructor argument is expected back as the last sign-in time.
        zzr read = (zzr) readBack(new zzr(20L, 10L), new TimestampPairCreator());
        assertEquals(20L, read.getLastSignInTimestamp());
        assertEquals(10L, read.getCreationTimestamp());
    }

    @Test
    public void resolverRoundTripFillsAllFiveFields() {
        // The hint has a null display name, which covers reading a null string. The same hint goes
        // into both the resolver's hints and the user, so uid-2 must come back by both paths.
        PhoneMultiFactorInfo hint = new PhoneMultiFactorInfo("uid-2", null, 5L, "+15550199");
        zzp user = new zzp("[DEFAULT]", Collections.singletonList(new zzl("firebase", "user-1", null, null, null)));
        user.U0(Collections.singletonList(hint));
        zzv read = (zzv) readBack(new zzv(Arrays.asList(hint), new zzw("session-1"), "[DEFAULT]",
                new zze("phone"), user), new UserRecordCreator());
        // Each of the five fields is checked, including values nested inside the session,
        // credential and user.
        assertEquals("+15550199", read.getHints().get(0).getPhoneNumber());
        assertEquals("session-1", read.getSession().getSession());
        assertEquals("[DEFAULT]", read.getAppName());
        assertEquals("phone", read.getCredential().getProvider());
        assertEquals("user-1", read.getUser().getUid());
        assertEquals("uid-2", read.getUser().g1().get(0).getUid());
    }
}
