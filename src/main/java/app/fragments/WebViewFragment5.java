package app.fragments;

/**
 * The medical research screen: the page stored under "medical_research_reference", shown like WebViewFragment.
 */
public class WebViewFragment5 extends WebViewFragment {

    public WebViewFragment5() {
        referenceKey = "medical_research_reference";
        activeMessageKey = "medical_research_active_message";
    }
}
