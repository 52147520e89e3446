// Stand-in for the Cling API: the outputs of ContentDirectory Browse (DIDL-Lite result and counts).
package org.teleal.cling.support.model;

public class BrowseResult {

	private final String result;
	private final long count;
	private final long totalMatches;
	private final long containerUpdateID;

	public BrowseResult(String result, long count, long totalMatches) {
		this(result, count, totalMatches, 0);
	}

	public BrowseResult(String result, long count, long totalMatches, long containerUpdateID) {
		this.result = result;
		this.count = count;
		this.totalMatches = totalMatches;
		this.containerUpdateID = containerUpdateID;
	}

	public String getResult() {
		return result;
	}

	public long getCount() {
		return count;
	}

	public long getTotalMatches() {
		return totalMatches;
	}

	public long getContainerUpdateID() {
		return containerUpdateID;
	}
}
