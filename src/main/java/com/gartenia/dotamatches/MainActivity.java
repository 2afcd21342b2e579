package com.gartenia.dotamatches;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher activity: a ViewPager with one TabFragment per tab, titled from R.array.tab_titles,
 * and a Refresh action for the shown tab.
 */
public class MainActivity extends FragmentActivity {

    // Numbered in the order of the titles; the page position is the tab.
    public static final int TAB_MATCHES = 0;
    public static final int TAB_MATCHES_RECENT = 1;
    public static final int TAB_STREAMS = 2;
    public static final int TAB_TOURNAMENTS = 3;
    public static final int TAB_TEAMS = 4;
    public static final int TAB_GGNEWS = 5;
    public static final int TAB_JDNEWS = 6;

    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final String[] titles = getResources().getStringArray(R.array.tab_titles);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                TabFragment fragment = new TabFragment();
                Bundle args = new Bundle();
                args.putInt(TabFragment.ARG_OBJECT, position);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Refresh asks the shown tab for an update and rebuilds its view, which runs its update task
     * again; the task's own conditions decide whether it downloads.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            // FragmentPagerAdapter tags each page's fragment with the pager id and position.
            TabFragment fragment = (TabFragment) getSupportFragmentManager().findFragmentByTag(
                    "android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
            if (fragment != null) {
                fragment.updateRequested = true;
                getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
