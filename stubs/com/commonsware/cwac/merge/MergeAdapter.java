/*
 * Stand-in for cwac-merge's MergeAdapter (no registry serves cwac-merge here): joins the views
 * and adapters added to it, in order, into one list adapter. An added view is one row that
 * cannot be clicked; the rows of an added adapter come from it, and its changes reach the list.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {
	private final List<Object> pieces = new ArrayList<Object>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
	}

	public void addView(View view) {
		pieces.add(view);
	}

	private int countOf(Object piece) {
		return piece instanceof View ? 1 : ((ListAdapter) piece).getCount();
	}

	private int typesOf(Object piece) {
		return piece instanceof View ? 1 : Math.max(1, ((ListAdapter) piece).getViewTypeCount());
	}

	/** The piece holding the row and the row's position inside it, with that piece's first view type. */
	private Object[] locate(int position) {
		int typeOffset = 0;
		for (Object piece : pieces) {
			int count = countOf(piece);
			if (position < count) {
				return new Object[] { piece, position, typeOffset };
			}
			position -= count;
			typeOffset += typesOf(piece);
		}
		throw new IndexOutOfBoundsException("No row at this position");
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Object piece : pieces) {
			total += countOf(piece);
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		Object[] at = locate(position);
		return at[0] instanceof View ? at[0] : ((ListAdapter) at[0]).getItem((Integer) at[1]);
	}

	@Override
	public long getItemId(int position) {
		Object[] at = locate(position);
		return at[0] instanceof View ? -1 : ((ListAdapter) at[0]).getItemId((Integer) at[1]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object[] at = locate(position);
		return at[0] instanceof View ? (View) at[0]
				: ((ListAdapter) at[0]).getView((Integer) at[1], convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int total = 0;
		for (Object piece : pieces) {
			total += typesOf(piece);
		}
		return Math.max(1, total);
	}

	@Override
	public int getItemViewType(int position) {
		Object[] at = locate(position);
		if (at[0] instanceof View) {
			return (Integer) at[2];
		}
		int type = ((ListAdapter) at[0]).getItemViewType((Integer) at[1]);
		return type < 0 ? type : type + (Integer) at[2];
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		Object[] at = locate(position);
		return !(at[0] instanceof View) && ((ListAdapter) at[0]).isEnabled((Integer) at[1]);
	}
}
