/*
 * Receives long clicks with the same arguments as the click listener and returns a boolean result.
 */
package eu.soltara.mediacast.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface RecyclerOnItemLongClickListener {
	boolean onItemLongClick(RecyclerView.Adapter adapter, Object object, View view, int position, long resId);
}
