/*
 * Overriding rechargeType flips each isMobile choice in the base form: the DTH labels, the
 * beneficiary request and the number length.
 */
package com.ixrelor.mconnectuk.mcommerce;

/**
 * DTH recharge: the mobile recharge form with the operator's subscriber id in place of the mobile
 * number, confirmed with TYPE DTH.
 */
public class BobDTHRecharge extends BobMobRecharge {

	@Override
	public String rechargeType() {
		return "DTH";
	}
}
