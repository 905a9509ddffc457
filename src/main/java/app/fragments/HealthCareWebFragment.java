package app.fragments;

/**
 * The Healthcare 101 screen: the page stored under "health_care_101_reference", shown like WebViewFragment.
 */
public class HealthCareWebFragment extends WebViewFragment {

    public HealthCareWebFragment() {
        referenceKey = "health_care_101_reference";
        activeMessageKey = "health_care_101_active_message";
    }
}
