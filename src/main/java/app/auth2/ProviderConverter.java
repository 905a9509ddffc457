package app.auth2;

import com.google.android.gms.internal.firebase_auth.zzfq;
import com.google.firebase.auth.PhoneMultiFactorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the second factors listed in an account info into phone factor infos; null gives an empty
 * list.
 */
public final class ProviderConverter {
    private ProviderConverter() {
    }

    public static List<PhoneMultiFactorInfo> convertProviders(List<zzfq> enrollments) {
        List<PhoneMultiFactorInfo> factors = new ArrayList<>();
        if (enrollments != null) {
            for (zzfq enrollment : enrollments) {
                factors.add(new PhoneMultiFactorInfo(enrollment.getEnrollmentId(), enrollment.getDisplayName(),
                        enrollment.getEnrolledAtMillis(), enrollment.getPhoneNumber()));
            }
        }
        return factors;
    }
}
