package app.auth2;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.auth.internal.zzp;

import java.util.List;

public final class ProviderInfoList extends m7.n_2 {


    private final zzp providerInfo;


    public ProviderInfoList(zzp providerInfo) {
        // Rejecting null here means a() never dereferences a null field.
        Preconditions.checkNotNull(providerInfo);
        this.providerInfo = providerInfo;
    }


    @Override
    public final List a() {
        return providerInfo.g1();
    }

}
