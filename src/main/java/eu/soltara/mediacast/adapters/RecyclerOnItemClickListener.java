/*
 * Receives item clicks from a RecyclerView adapter, with the clicked object, its view, its
 * position and an id.
 */
package eu.soltara.mediacast.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface RecyclerOnItemClickListener {
	void onItemClick(RecyclerView.Adapter adapter, Object object, View view, int position, long resId);
}
