/*
 * Binds play-queue rows from a cursor into a RecyclerView. The cursor goes to the base class,
 * getObjectFromCursor turns a row into a QueueMedia through QueueProvider, and onBindViewHolder
 * fills a ViewHolder with its title, album, formatted duration and artwork. Click and long-click
 * listeners come in through the two setters and are read on each bind, so they should be set
 * before rows are bound. The row's "more" button is routed to the long-click listener.
 */
package eu.soltara.mediacast.fragment.queue.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.TextView;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.loader.display.DisplayOptions;
import eu.soltara.mediacast.adapters.RecyclerCursorAdapter;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.QueueMedia;
import eu.soltara.mediacast.providers.QueueProvider;
import eu.soltara.mediacast.util.LoaderUtil;
import eu.soltara.musicmind.R;

public class RecyclerQueueAdapter
		extends RecyclerCursorAdapter {

	private Context mContext;
	private int layoutResId;

	private RecyclerOnItemClickListener mClickListener;
	private RecyclerOnItemLongClickListener mLongClickListener;

	private DisplayOptions options;

	AlphabetIndexer mAlphabetIndexer;

	/**
	 * Builds fresh default options from LoaderUtil on every call; it neither reads nor changes the
	 * options passed to the constructor.
	 */
	public DisplayOptions getDisplayOptions(Context context) {
		DisplayOptions options = LoaderUtil.getDefaultDisplayOptions(context, true);
		return options;

	}

	/**
	 * layoutResId is the row layout inflated for every holder, so it must contain each view id
	 * that ViewHolder looks up.
	 */
	public RecyclerQueueAdapter(Context context, Cursor cursor, int layoutResId, DisplayOptions options) {
		super(cursor);
		this.mContext = context;
		this.layoutResId = layoutResId;
		this.options = options;
	}

	public static class ViewHolder
			extends RecyclerView.ViewHolder {

		public TextView titleView;
		public TextView subtitleView;
		public TextView durationView;
		public ImageView imageView;
		public ImageView actionMore;
		public int position;

		/**
		 * Looks up the row's child views once, so binding does not search the view tree again for
		 * each item.
		 */
		public ViewHolder(View v) {
			super(v);

			titleView = (TextView) v.findViewById(R.id.title);
			subtitleView = (TextView) v.findViewById(R.id.subtitle);
			durationView = (TextView) v.findViewById(R.id.duration);
			imageView = (ImageView) v.findViewById(R.id.image);
			actionMore = (ImageView) v.findViewById(R.id.action_more);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent,
										 int viewType) {
		// Inflating against the parent with attachToRoot false gives the row the parent's layout
		// params and leaves attaching it to the RecyclerView.
		View v = LayoutInflater.from(parent.getContext())
				.inflate(layoutResId, parent, false);

		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder parentHolder, final int position) {

		// The cast relies on getObjectFromCursor below returning a QueueMedia for each row.
		final QueueMedia media = (QueueMedia) getItem(position);
		final ViewHolder holder = (ViewHolder) parentHolder;
		TextView titleView = holder.titleView;
		titleView.setText(media.getTitle());
		TextView subtitleView = holder.subtitleView;
		subtitleView.setText(media.getAlbumName());
		TextView durationView = holder.durationView;
		durationView.setText(MediaUtils.formatTime(media.getDuration()));
		ImageView imageView = holder.imageView;
		ImageLoader.getInstance().displayImage(media.getArt(), imageView);
		ImageView moreButton = holder.actionMore;
		// Listeners are replaced on every bind because holders are recycled; each closure captures
		// the media and position of this bind.
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The more button reports through the long-click listener, so it gives the same
				// result as a long press on the row.
				mLongClickListener.onItemLongClick(RecyclerQueueAdapter.this, media, holder.itemView, position, media.getId());
			}
		});
		if (mClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mClickListener.onItemClick(RecyclerQueueAdapter.this, media, holder.itemView, position, media
							.getId());

				}
			});
		}
		if (mLongClickListener != null) {
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					return mLongClickListener.onItemLongClick(RecyclerQueueAdapter.this, media, holder.itemView,
							position, media
									.getId());

				}
			});
		}
	}

	public void setOnItemClickListener(RecyclerOnItemClickListener listener) {
		this.mClickListener = listener;
	}

	public void setOnItemLongClickListener(RecyclerOnItemLongClickListener listener) {
		this.mLongClickListener = listener;
	}

	@Override
	public Object getObjectFromCursor(Cursor cursor) {
		QueueMedia media = QueueProvider.getObject(cursor);
		return media;
	}

}
