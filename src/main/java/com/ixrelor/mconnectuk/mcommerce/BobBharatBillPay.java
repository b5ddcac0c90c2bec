/*
 * Reuses the quick bill-pay form for the BBPS billers. Before the base setup runs, it copies the
 * BBPS service list into the slot the base reads its categories from. It then changes the
 * confirmation launch so the payment goes out with its own TYPE and the device's IPv4 address.
 */
package com.ixrelor.mconnectuk.mcommerce;

import android.content.Intent;
import android.os.Bundle;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Bharat Bill Pay: the quick bill-pay form over the BBPS billers. Its categories are the CATLIST
 * of the billdeskBBPayServices reply, which the opener keeps in AppState's BbpsServices slot, and
 * the payment is confirmed as TYPE BHARATHBILLPAY with the device's IP address.
 */
public class BobBharatBillPay extends BobQuickBillPay {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The quick-pay form reads its categories from the BillerCategories slot.
		AppState.setBillerCategories(AppState.getBbpsServices());
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.lblbharatbillpay);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Only the launch marked QUICKBILLPAY is changed; every other activity starts as given.
		if ("QUICKBILLPAY".equals(intent.getStringExtra("TYPE"))) {
			intent.putExtra("TYPE", "BHARATHBILLPAY");
			intent.putExtra("DEVICEIP", deviceIp());
		}
		super.startActivityForResult(intent, requestCode);
	}

	/** The first IPv4 address of the device that is not the loopback one; empty if none. */
	static String deviceIp() {
		try {
			// Walks the interfaces and their addresses in the order the system lists them,
			// skipping IPv6 and loopback addresses.
			for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nic.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}
}
