/*
 * Adapts a zzp to the MultiFactor API. The constructor stores a non-null zzp, and
 * getEnrolledFactors delegates to its g1() on every call.
 */
package app.auth2;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.auth.MultiFactor;
import com.google.firebase.auth.internal.zzp;

import java.util.List;

public final class ProviderInfoList extends MultiFactor {


    /**
     * Final and set once, so every call to getEnrolledFactors reads the same zzp.
     */
    private final zzp user;


    public ProviderInfoList(zzp user) {
        // Rejecting null here means getEnrolledFactors() never dereferences a null field.
        Preconditions.checkNotNull(user);
        this.user = user;
    }


    @Override
    public final List getEnrolledFactors() {
        return user.g1();
    }

}
