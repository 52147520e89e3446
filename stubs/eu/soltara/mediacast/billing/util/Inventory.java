/*
 * Part of the billing stand-in (see IabHelper): the purchases the user owns, by product id. The
 * stand-in's inventory holds none.
 */
package eu.soltara.mediacast.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
