/*
 * Hosts five expense chart pages in a tabbed pager, titled DAY, WEEK, MONTH, YEAR and CUSTOM.
 * setupPager builds the adapter, which gives each new ExpenseChartFragment a TYPE equal to its tab
 * title plus the AC_NO extra from this activity's intent. The tabs are then bound to the pager and
 * take their titles from getPageTitle.
 */
package com.ixrelor.mconnectuk.epassbook;

import android.app.Activity;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.google.android.material.tabs.TabLayout;

import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EbookExpense extends MConnectBaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Static handle to the most recently created instance.
            activity = EbookExpense.this;
            viewPager = findViewById(R.id.viewpager);
            viewPager.setOnPageChangeListener(new NoOpPageListener());
            // The adapter is set first so setupWithViewPager can build one tab per page from its
            // titles.
            setupPager(viewPager);
            tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void setupPager(ViewPager viewPager) {
        // Tab order follows the order of the addFragment calls.
        ExpensePagerAdapter adapter = new ExpensePagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ExpenseChartFragment(), "DAY");
        adapter.addFragment(new ExpenseChartFragment(), "WEEK");
        adapter.addFragment(new ExpenseChartFragment(), "MONTH");
        adapter.addFragment(new ExpenseChartFragment(), "YEAR");
        adapter.addFragment(new ExpenseChartFragment(), "CUSTOM");
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
    }

    @Override
    public JSONObject buildParams(String apiName, JSONObject params) {
        // Returns null, so no request parameters are built here.
        return null;
    }

    @Override
    public void handleResult(String apiName, JSONObject params) {

    }

    /**
     * fragments and fragmentTitles are parallel lists, and index i of each belongs to page i.
     */
    class ExpensePagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> fragmentTitles = new ArrayList<>();

        public ExpensePagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }

        public void addFragment(Fragment fragment, String type) {
            // Each fragment gets its own Bundle, and AC_NO is read from the activity's intent when
            // the fragment is added.
            Bundle bundle = new Bundle();
            bundle.putString("TYPE", type);
            bundle.putString("AC_NO", getIntent().getStringExtra("AC_NO"));
            fragment.setArguments(bundle);
            fragments.add(fragment);
            fragmentTitles.add(type);

        }
    }
}
