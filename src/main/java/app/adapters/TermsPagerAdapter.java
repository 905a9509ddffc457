/*
 * Pager adapter with exactly two tabs: position 0 builds a TermsOfUseFragment and position 1 a
 * WebViewFragment2, with tab titles taken from the supplied array. Each fragment creation also
 * logs a ButtonClick analytics event carrying that tab's title.
 */
package app.adapters;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragments.TermsOfUseFragment;
import app.fragments.WebViewFragment2;
import app.util.AnalyticsEvents;

public class TermsPagerAdapter extends FragmentPagerAdapter {
    CharSequence titles[];
    Activity activity;

    public TermsPagerAdapter(Activity activity, int pos, CharSequence mTitles[], FragmentManager fm) {
        super(fm);
        this.activity = activity;
        this.titles = mTitles;
    }

    // This method return the titles for the Tabs in the Tab Strip
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    // Return the Fragment for the tabs
    @Override
    public Fragment getItem(int position) {
        final CharSequence mTitle = titles[position];
        Fragment f = null;
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for that position,
        // so this event is logged on creation rather than on every tab switch.
        AnalyticsEvents.logUserAction(activity, "ButtonClick", mTitle.toString(), "terms_and_conditions_title");
        // Positions other than 0 and 1 leave f null; getCount keeps them from being requested.
        switch (position) {
            case 0:
                f = new TermsOfUseFragment();
                break;
            case 1:
                f = new WebViewFragment2();
                break;
        }
        return f;
    }

    // Return the number of tabs
    @Override
    public int getCount() {
        // Fixed at two, so titles must hold at least two entries or getPageTitle and getItem throw
        // ArrayIndexOutOfBoundsException.
        return 2;
    }
}
