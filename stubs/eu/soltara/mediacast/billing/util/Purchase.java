/*
 * Part of the billing stand-in (see IabHelper): a bought product. The stand-in never makes one.
 */
package eu.soltara.mediacast.billing.util;

public class Purchase {
	private final String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
