/*
 * Binds Video rows from a cursor into RecyclerView cards showing a title, a formatted duration and
 * artwork. RecyclerCursorAdapter supplies rows, and getObjectFromCursor turns each into a Video
 * through MediaUtils.VideoProvider. Binding loads the art through the shared ImageLoader and tints
 * the card's bottom bar, first with defaultTitleColor and then with a color delivered alongside
 * the loaded image. Click handlers come from the two setters and are wired at bind time. The
 * overflow button reuses the long-click listener.
 */
package eu.soltara.mediacast.fragment.video;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.loader.core.listener.SimpleImageLoadingListener;
import eu.soltara.loader.display.DisplayOptions;
import eu.soltara.mediacast.adapters.RecyclerCursorAdapter;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.Video;
import eu.soltara.musicmind.R;

public class RecyclerVideoAdapter extends RecyclerCursorAdapter {
	/**
	 * Optional handlers; while either is null, the matching item gesture gets no handler at bind
	 * time.
	 */
	private RecyclerOnItemClickListener mClickListener;
	private RecyclerOnItemLongClickListener mLongClickListener;
	private int layoutResId;
	private Context mContext;
	private DisplayOptions options;
	/**
	 * 0 keeps the bottom layout's own background color.
	 */
	private int defaultTitleColor;

	/**
	 * Looks up each child view once per inflated item so that binding does not search the view
	 * tree again.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView titleView;
		public TextView subtitleView;
		public TextView durationView;
		public ImageView imageView;
		public ImageView actionMore;
		public ViewGroup bottomLayout;
		public int position;

		public ViewHolder(View v) {
			super(v);
			titleView = (TextView) v.findViewById(R.id.title);
			subtitleView = (TextView) v.findViewById(R.id.subtitle);
			durationView = (TextView) v.findViewById(R.id.duration);
			imageView = (ImageView) v.findViewById(R.id.image);
			actionMore = (ImageView) v.findViewById(R.id.action_more);
			bottomLayout = (ViewGroup) v.findViewById(R.id.bottom_layout);
		}
	}

	public RecyclerVideoAdapter(Context context, Cursor cursor, int resId,
			DisplayOptions options, int defaultTitleColor) {
		super(cursor);
		mContext = context;
		layoutResId = resId;
		this.options = options;
		this.defaultTitleColor = defaultTitleColor;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		 View v = LayoutInflater.from(parent.getContext()).inflate(
		 layoutResId, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder parentHolder, final int position) {
		// - get element from your dataset at this position
		final Video video = (Video) getItem(position);

		// - replace the contents of the view with that element
		final ViewHolder holder = (ViewHolder) parentHolder;
		TextView title = holder.titleView;
		title.setText(video.getTitle());
		// The formatted duration is written into the subtitle view.
		TextView duration = holder.subtitleView;
		duration.setText(MediaUtils.formatTime(video.getDuration()));
		final ImageView imageView = holder.imageView;

		final View titleParent = holder.bottomLayout;
		// Requires the bottom layout background to be a GradientDrawable, or the cast throws.
		if (defaultTitleColor != 0) {
			GradientDrawable dr = (GradientDrawable) titleParent
					.getBackground();
			dr.setColor(defaultTitleColor);
		}
		ImageLoader.getInstance().displayImage(video.getArt(), imageView,
				options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage, Object extra) {
						// A non-null extra is read as an Integer color. A nonzero value recolors a
						// mutated copy of the background, so the change does not reach other
						// drawables that share its state.
						if (extra != null) {
							Integer color = (Integer) extra;
							if (color != 0) {
								GradientDrawable dr = (GradientDrawable) titleParent
										.getBackground().mutate();
								dr.setColor(color);
							}
						}
					}

				});

		ImageView actionMore = holder.actionMore;
		// The overflow button calls the long-click listener with the same arguments as a long
		// press, and does nothing when none is set.
		actionMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (RecyclerVideoAdapter.this.mLongClickListener != null) {
					RecyclerVideoAdapter.this.mLongClickListener.onItemLongClick(
							RecyclerVideoAdapter.this, video, holder.itemView,
							position, video.getId());
				}

			}
		});

		// Handlers are attached only if a listener was set before this bind, and rows bound
		// earlier gain one only when they are bound again.
		if (mClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RecyclerVideoAdapter.this.mClickListener.onItemClick(
							RecyclerVideoAdapter.this, video, holder.itemView,
							position, video.getId());

				}
			});
		}
		if (mLongClickListener != null) {
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Returns the listener's result, so the listener decides whether the long
					// press is consumed.
					return mLongClickListener.onItemLongClick(
							RecyclerVideoAdapter.this, video, holder.itemView,
							position, video.getId());

				}
			});
		}

	}

	public void setOnItemClickListener(
			RecyclerOnItemClickListener itemClickListener) {
		mClickListener = itemClickListener;
	}

	public void setOnItemLongClickListener(
			RecyclerOnItemLongClickListener itemLongClickListener) {
		mLongClickListener = itemLongClickListener;
	}

	/**
	 * Converts the cursor's current row into a Video through MediaUtils.VideoProvider.
	 */
	@Override
	public Object getObjectFromCursor(Cursor cursor) {
		Video video = MediaUtils.VideoProvider.getObject(cursor);
		return video;

	}
}
