/*
 * Builds a tabbed account view from the ACCOUNTS array in AppConfig's customer details. onCreate
 * turns each account's AC_TYPE into a numbered label, drops duplicates and sorts the labels.
 * setupPager then creates one fragment per distinct label in that order, and the TabLayout is
 * bound to the resulting ViewPager. The numeric prefix sets both the tab order and the fragment
 * choice, and AccountPagerAdapter strips it off to make the tab title. onResume re-checks the
 * session whenever the screen returns.
 */
package com.ixrelor.mconnectuk;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.app.Activity;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.ixrelor.mconnectuk.account.AccountFragment;
import com.ixrelor.mconnectuk.account.AccountListFragment;
import com.ixrelor.mconnectuk.account.AccountsFragment;
import com.ixrelor.mconnectuk.account.AccountsFragment2;
import com.ixrelor.mconnectuk.account.LoanAccountsFragment;
import com.ixrelor.mconnectuk.account.OtherAccountsFragment;
import com.ixrelor.mconnectuk.account.OverdraftAccountsFragment;
import com.ixrelor.mconnectuk.account.PpfAccountsFragment;
import com.ixrelor.mconnectuk.account.TdaAccountsFragment;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.google.android.material.tabs.TabLayout;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class BobAccount extends MConnectBaseActivity {

    /**
     * Static handle to this instance, copied into appContext on resume.
     */
    public static Activity activity;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Holds one label per account that has AC_TYPE, filled from index 0. Slots past that count
     * stay null.
     */
    String[] accountTypeLabels;
    String[] uniqueAccountTypes;
    /**
     * Sorted distinct labels that setupPager walks, one tab per entry.
     */
    String[] accountTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            activity = this;
            // Expects the customer details to be a JSONObject whose ACCOUNTS value is a JSONArray.
            // A failed cast or a missing key throws into the catch below, so the screen gets no
            // tabs.
            ArrayList list = (JSONArray) ((JSONObject) AppConfig.getCustomerDetails()).get("ACCOUNTS");
            Iterator iterator = list.iterator();
            int i = 0;
            // Sized for every account, though only accounts with AC_TYPE take a slot.
            accountTypeLabels = new String[list.size()];

            while (iterator.hasNext()) {
                HashMap map = (JSONObject) iterator.next();

                if (map.containsKey("AC_TYPE")) {

                    // Type codes compare case-insensitively, so sba and SBA both give 1-SAVINGS.
                    // Any code not listed here becomes 9-OTHER TYPE.
                    if (map.get("AC_TYPE").toString().equalsIgnoreCase("SBA")) {
                        accountTypeLabels[i] = "1-SAVINGS";
                    } else if (map.get("AC_TYPE").toString().equalsIgnoreCase("CAA")) {
                        accountTypeLabels[i] = "2-CURRENT";
                    } else if (map.get("AC_TYPE").toString().equalsIgnoreCase("ODA")) {
                        accountTypeLabels[i] = "3-OVER DRAFT";
                    } else if (map.get("AC_TYPE").toString().equalsIgnoreCase("CCA")) {
                        accountTypeLabels[i] = "4-CASH CREDIT";
                    } else if (map.get("AC_TYPE").toString().equalsIgnoreCase("TDA")) {
                        accountTypeLabels[i] = "5-TERM DEPOSIT";
                    } else if (map.get("AC_TYPE").toString().equalsIgnoreCase("RD")) {
                        accountTypeLabels[i] = "6-RECURRING DEPOSIT";
                    } else if (map.get("AC_TYPE").toString().equalsIgnoreCase("LAA")) {
                        accountTypeLabels[i] = "7-LOAN";
                    } else if (map.get("AC_TYPE").toString().equalsIgnoreCase("PPF")) {
                        accountTypeLabels[i] = "8-PPF";
                    } else {
                        accountTypeLabels[i] = "9-OTHER TYPE";
                    }
                    // i advances only for accounts that have AC_TYPE, so it ends as the count of
                    // filled labels.
                    i++;
                }
            }

            // Copying only the first i labels leaves out the trailing nulls before deduplication.
            // Example: AC_TYPE values SBA, TDA, sba give labels 1-SAVINGS, 5-TERM DEPOSIT,
            // 1-SAVINGS with i = 3. The set keeps two of them, and sorting yields 1-SAVINGS then
            // 5-TERM DEPOSIT.
            HashSet<String> hashSet = new HashSet(Arrays.asList(Arrays.copyOf(accountTypeLabels, i)));
            uniqueAccountTypes = hashSet.toArray(new String[0]);
            // Plain string order works because every prefix is a single digit from 1 to 9, so the
            // tabs follow the numbered order.
            Arrays.sort(uniqueAccountTypes);
            accountTypes = uniqueAccountTypes;

            viewPager = (ViewPager) findViewById(R.id.viewpager);
            setupPager(viewPager);

            tabLayout = (TabLayout) findViewById(R.id.tabs);
            // Binding after setupPager lets the tab strip take its titles from the adapter.
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        appContext = activity;
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }


    }

    @Override
    public JSONObject buildParams(final String action, JSONObject params) {
        return null;
    }

    @Override
    public void handleResult(final String action, JSONObject result) {


    }


    /**
     * The text of each label picks the fragment class for its tab. The labels arrive already
     * sorted and distinct, so each type gets exactly one tab. No arguments are passed to the
     * fragments here.
     */
    private void setupPager(ViewPager viewPager) {
        AccountPagerAdapter pagerAdapter = new AccountPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < accountTypes.length; i++) {
            if (accountTypes[i].equalsIgnoreCase("1-SAVINGS")) {
                pagerAdapter.addFragment(new AccountsFragment2(), accountTypes[i]);
            } else if (accountTypes[i].equalsIgnoreCase("2-CURRENT")) {
                pagerAdapter.addFragment(new AccountListFragment(), accountTypes[i]);
            } else if (accountTypes[i].equalsIgnoreCase("3-OVER DRAFT")) {
                pagerAdapter.addFragment(new OverdraftAccountsFragment(), accountTypes[i]);
            } else if (accountTypes[i].equalsIgnoreCase("4-CASH CREDIT")) {
                pagerAdapter.addFragment(new AccountFragment(), accountTypes[i]);
            } else if (accountTypes[i].equalsIgnoreCase("5-TERM DEPOSIT")) {
                pagerAdapter.addFragment(new AccountsFragment(), accountTypes[i]);
            } else if (accountTypes[i].equalsIgnoreCase("6-RECURRING DEPOSIT")) {
                pagerAdapter.addFragment(new TdaAccountsFragment(), accountTypes[i]);
            } else if (accountTypes[i].equalsIgnoreCase("7-LOAN")) {
                pagerAdapter.addFragment(new LoanAccountsFragment(), accountTypes[i]);
            } else if (accountTypes[i].equalsIgnoreCase("8-PPF")) {
                pagerAdapter.addFragment(new PpfAccountsFragment(), accountTypes[i]);
            } else {
                pagerAdapter.addFragment(new OtherAccountsFragment(), accountTypes[i]);
            }
        }
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment appends to together, so
     * one position indexes both. getCount comes from the fragment list.
     */
    class AccountPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public AccountPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        // Tab title is the label part after the sort prefix ("1-SAVINGS" -> "SAVINGS")
        public void addFragment(Fragment fragment, String title) {
            // Every label built in onCreate has exactly one hyphen, right after its digit, so
            // index 1 holds the whole remaining text, spaces included (3-OVER DRAFT gives OVER
            // DRAFT).
            String[] strList = title.split("-");
            fragments.add(fragment);
            titles.add(strList[1]);

        }
    }
}
