// Stand-in for the Cling API: base of a local ContentDirectory service; carries out its Browse
// action by calling browse(...).
package org.teleal.cling.support.contentdirectory;

import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionExecutor;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.ActionArgument;
import org.teleal.cling.model.meta.ActionArgument.Direction;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.SortCriterion;

public abstract class AbstractContentDirectoryService implements ActionExecutor {

	public static final String SERVICE_TYPE = "ContentDirectory";

	/**
	 * The actions of a ContentDirectory service description.
	 */
	public static Action[] createActions() {
		// Only Browse is declared, whereas Cling's AbstractContentDirectoryService also offers
		// GetSearchCapabilities, GetSortCapabilities, GetSystemUpdateID and Search.
		return new Action[] { new Action("Browse", new ActionArgument[] {
				new ActionArgument("ObjectID", "string", Direction.IN),
				new ActionArgument("BrowseFlag", "string", Direction.IN),
				new ActionArgument("Filter", "string", Direction.IN),
				new ActionArgument("StartingIndex", "ui4", Direction.IN),
				new ActionArgument("RequestedCount", "ui4", Direction.IN),
				new ActionArgument("SortCriteria", "string", Direction.IN),
				new ActionArgument("Result", "string", Direction.OUT),
				new ActionArgument("NumberReturned", "ui4", Direction.OUT),
				new ActionArgument("TotalMatches", "ui4", Direction.OUT),
				new ActionArgument("UpdateID", "ui4", Direction.OUT) }) };
	}

	public abstract BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
			long maxResults, SortCriterion[] orderby) throws ContentDirectoryException;

	public void execute(ActionInvocation invocation) throws ActionException {
		// Any other action fails here with 401, whereas the Cling service also answers the other
		// ContentDirectory actions.
		if (!"Browse".equals(invocation.getAction().getName())) {
			throw new ActionException(401, "Invalid Action");
		}
		BrowseFlag flag = BrowseFlag.valueOrNullOf(input(invocation, "BrowseFlag"));
		if (flag == null) {
			throw new ActionException(402, "Invalid Args: BrowseFlag");
		}
		BrowseResult result = browse(input(invocation, "ObjectID"), flag, input(invocation, "Filter"),
				number(invocation, "StartingIndex"), number(invocation, "RequestedCount"),
				SortCriterion.valueOf(input(invocation, "SortCriteria")));
		invocation.setOutput("Result", result.getResult());
		invocation.setOutput("NumberReturned", result.getCount());
		invocation.setOutput("TotalMatches", result.getTotalMatches());
		invocation.setOutput("UpdateID", result.getContainerUpdateID());
	}

	private static String input(ActionInvocation invocation, String name) {
		ActionArgumentValue value = invocation.getInput(name);
		return value == null || value.getValue() == null ? null : value.toString();
	}

	private static long number(ActionInvocation invocation, String name) {
		String value = input(invocation, name);
		return value == null ? 0 : Long.parseLong(value.trim());
	}
}
