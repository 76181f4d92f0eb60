/*
 * Holds PageItem entries in the order addItem receives them, so an item's list index is its page
 * position, and answers the pager's count, fragment and title requests by that position.
 */
package net.jp.kts.figure_counter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the page for each added PageItem in order; FragmentPagerAdapter tags each page
 * "android:switcher:<pager id>:<position>".
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    private List<PageItem> pageItems = new ArrayList<PageItem>();

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addItem(PageItem item) {
        pageItems.add(item);
    }

    @Override
    public Fragment getItem(int position) {
        // Kinds other than PageItem.PASSENGER get an SdkFragment; the pager calls getItem only
        // when no page is stored yet under the position's tag.
        if (pageItems.get(position).fragmentKind == PageItem.PASSENGER) {
            return new PassengerFragment();
        }
        return new SdkFragment();
    }

    @Override
    public int getCount() {
        return pageItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageItems.get(position).title;
    }
}
