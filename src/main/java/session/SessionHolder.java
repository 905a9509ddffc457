package session;

import com.rennetra.api.WellnessConsentApi;

/**
 * Holds the last reply of WellnessConsentApi.
 */
public class SessionHolder {
    private static WellnessConsentApi.ConsentPayload payload;

    public static void set(WellnessConsentApi.ConsentPayload consentPayload) {
        payload = consentPayload;
    }
}
