/*
 * Long-press handler for a recent-media row. It holds the adapter, entry, holder and bind-time
 * position, and forwards them with the entry's id to the adapter's listener.
 */
package eu.soltara.mediacast.fragment.network;

import android.view.View;

import eu.soltara.mediacast.model.RecentMedia;

class RecentLongClickListener implements View.OnLongClickListener {

    final RecyclerRecentNetworkAdapter adapter;
    final RecentMedia media;
    final RecyclerRecentNetworkAdapter.ViewHolder holder;
    final int position;

    RecentLongClickListener(RecyclerRecentNetworkAdapter adapter, RecentMedia media,RecyclerRecentNetworkAdapter.ViewHolder holder, int position) {
        this.adapter = adapter;
        this.media = media;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // The listener is looked up when the press happens, and its boolean result tells the view
        // whether the press was consumed.
        return adapter.mLongClickListener.onItemLongClick(adapter, media, holder.itemView, position, media.getId());
    }

}
