package app.fragments;

/**
 * The Rx pricing screen: the page stored under "rx_pricing_reference", shown like WebViewFragment.
 */
public class RxPricingWebFragment extends WebViewFragment {

    public RxPricingWebFragment() {
        referenceKey = "rx_pricing_reference";
        activeMessageKey = "rx_pricing_active_message";
    }
}
