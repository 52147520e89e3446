// Stand-in for the Cling API: the ContentDirectory Browse action callback; parses the DIDL-Lite result.
package org.teleal.cling.support.contentdirectory.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.InvalidValueException;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;

public abstract class Browse extends ActionCallback {

	public static final String DEFAULT_FILTER = "*";
	public static final long DEFAULT_MAX_RESULTS = 999;

	public enum Status {
		NO_CONTENT, LOADING, OK
	}

	public Browse(Service service, String objectID, BrowseFlag flag) {
		this(service, objectID, flag, DEFAULT_FILTER, 0, null);
	}

	public Browse(Service service, String objectID, BrowseFlag flag, String filter, long firstResult, Long maxResults,
			SortCriterion... orderBy) {
		super(new ActionInvocation(service.getAction("Browse")));
		try {
			actionInvocation.setInput("ObjectID", objectID);
			actionInvocation.setInput("BrowseFlag", flag.toString());
			actionInvocation.setInput("Filter", filter);
			actionInvocation.setInput("StartingIndex", firstResult);
			actionInvocation.setInput("RequestedCount", maxResults == null ? DEFAULT_MAX_RESULTS : maxResults);
			actionInvocation.setInput("SortCriteria", SortCriterion.toString(orderBy));
		} catch (InvalidValueException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public void run() {
		updateStatus(Status.LOADING);
		super.run();
	}

	@Override
	public void success(ActionInvocation invocation) {
		BrowseResult result = new BrowseResult(invocation.getOutput("Result").toString(),
				Long.parseLong(invocation.getOutput("NumberReturned").toString()),
				Long.parseLong(invocation.getOutput("TotalMatches").toString()),
				Long.parseLong(invocation.getOutput("UpdateID").toString()));
		// When receivedRaw returns false, this stub returns without calling received or
		// updateStatus; Cling still calls received with an empty DIDLContent and reports
		// NO_CONTENT.
		if (!receivedRaw(invocation, result)) {
			return;
		}
		if (result.getCount() == 0 || result.getResult().length() == 0) {
			received(invocation, new DIDLContent());
			updateStatus(Status.NO_CONTENT);
			return;
		}
		try {
			received(invocation, new DIDLParser().parse(result.getResult()));
			updateStatus(Status.OK);
		} catch (Exception e) {
			// Cling reports a parse failure with ErrorCode.ACTION_FAILED, not with code 720 as
			// this stub does.
			invocation.setFailure(new ActionException(720, "Can't parse DIDL XML response: " + e));
			failure(invocation, null);
		}
	}

	/**
	 * Sees the raw result first; returning false skips parsing and received.
	 */
	public boolean receivedRaw(ActionInvocation actionInvocation, BrowseResult browseResult) {
		return true;
	}

	public abstract void received(ActionInvocation actionInvocation, DIDLContent didl);

	public abstract void updateStatus(Status status);
}
