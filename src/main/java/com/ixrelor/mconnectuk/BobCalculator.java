/*
 * Hosts two tabs whose order is the order of the addFragment calls. The screen sends no requests
 * of its own: buildParams returns its input unchanged and handleResult ignores replies.
 */
package com.ixrelor.mconnectuk;

import android.app.Activity;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.google.android.material.tabs.TabLayout;

import org.json.simple.JSONObject;

/**
 * The calculators: one tab lists the loan calculators (LoanCalculatorListFragment, each opening
 * BobLoanCalculator), the other holds the deposit calculator.
 */
public class BobCalculator extends MConnectBaseActivity {

    /**
     * Set in onCreate and read by onResume to point appContext back at this screen.
     */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        ViewPager viewPager = findViewById(R.id.viewpager);
        // Fragments are added with their tab titles; the loan list comes first.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new LoanCalculatorListFragment(), "Loan Calculator");
        pagerAdapter.addFragment(new DepositCalculatorFragment(), "Deposit Calculator");
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        appContext = activity;
        if (!isSessionValid())
            showErrorAndRestart("Session Expired! Please LOGIN again");
    }

    @Override
    public JSONObject buildParams(String key, JSONObject params) {
        return params;
    }

    @Override
    public void handleResult(String key, JSONObject result) {
    }
}
