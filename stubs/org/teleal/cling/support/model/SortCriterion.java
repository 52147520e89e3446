// Stand-in for the Cling API: one entry of a Browse SortCriteria, such as "+dc:title".
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public class SortCriterion {

	private final boolean ascending;
	private final String propertyName;

	public SortCriterion(boolean ascending, String propertyName) {
		this.ascending = ascending;
		this.propertyName = propertyName;
	}

	public static SortCriterion[] valueOf(String s) {
		List<SortCriterion> list = new ArrayList<SortCriterion>();
		if (s != null) {
			for (String part : s.split(",")) {
				part = part.trim();
				// Entries without a + or - prefix are dropped here; Cling throws
				// IllegalArgumentException.
				if (part.length() > 1 && (part.charAt(0) == '+' || part.charAt(0) == '-')) {
					list.add(new SortCriterion(part.charAt(0) == '+', part.substring(1)));
				}
			}
		}
		return list.toArray(new SortCriterion[0]);
	}

	public static String toString(SortCriterion[] criteria) {
		StringBuilder sb = new StringBuilder();
		if (criteria != null) {
			for (SortCriterion c : criteria) {
				sb.append(sb.length() > 0 ? "," : "").append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return (ascending ? "+" : "-") + propertyName;
	}
}
