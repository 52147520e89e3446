package bs.core.oauth.v1;

import java.util.Comparator;

/**
 * OAuth parameter order: by name, then by value.
 */
public class QueryComparator implements Comparator<QueryParameter> {

	@Override
	public int compare(QueryParameter a, QueryParameter b) {
		int byName = a.getName().compareTo(b.getName());
		return byName != 0 ? byName : a.getValue().compareTo(b.getValue());
	}
}
