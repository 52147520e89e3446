/*
 * Stand-in for the sliding-up panel library's SlidingUpPanelLayout: the only served version lacks
 * disableShadow() and setClickStartDrag(boolean), which the app calls. A layout of two children,
 * the main content and the sliding panel. Collapsed, the panel shows its top strip (the panel
 * height: the drag view's height, else 68dp) below the content, with a shadow over it; expanded,
 * it covers the whole layout; hidden, it is gone. A drag up or down on the drag view (or a tap,
 * while click-to-drag is on) expands or collapses it, with no animation, and each change is told
 * to the slide listener. The layout's panelHeight, paralaxOffset and shadowHeight dimensions are
 * read when the app declares attributes of those names.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		/**
		 * No code in this stub calls onPanelAnchored, as it keeps no anchor point; the library
		 * calls it when the panel settles at its anchor.
		 */
		void onPanelAnchored(View panel);
	}

	private final int mDefaultPanelHeight;
	private final int mPanelHeight;
	private final int mParalaxOffset;
	private int mShadowHeight;
	private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0x00000000, 0x55000000 });
	private final int mTouchSlop;
	private boolean mExpanded;
	private boolean mSlidingEnabled = true;
	private boolean mClickStartDrag = true;
	private View mDragView;
	private PanelSlideListener mListener;
	private float mDownY;
	private boolean mTracking;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		mDefaultPanelHeight = Math.round(68 * density);
		mPanelHeight = dimension(context, attrs, "panelHeight", -1);
		mParalaxOffset = dimension(context, attrs, "paralaxOffset", 0);
		mShadowHeight = dimension(context, attrs, "shadowHeight", Math.round(4 * density));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	private static int dimension(Context context, AttributeSet attrs, String name, int defValue) {
		int id = attrs == null ? 0 : context.getResources().getIdentifier(name, "attr", context.getPackageName());
		if (id == 0) {
			return defValue;
		}
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { id });
		try {
			return a.getDimensionPixelSize(0, defValue);
		} finally {
			a.recycle();
		}
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mListener = listener;
	}

	public void setDragView(View dragView) {
		mDragView = dragView;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public void setClickStartDrag(boolean clickStartDrag) {
		mClickStartDrag = clickStartDrag;
	}

	public void disableShadow() {
		mShadowHeight = 0;
		invalidate();
	}

	/** How far the main content is moved up: 0 while collapsed, the parallax offset while expanded. */
	public int getCurrentParalaxOffset() {
		return mExpanded ? -mParalaxOffset : 0;
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public boolean expandPane() {
		return setExpanded(true);
	}

	public boolean collapsePane() {
		return setExpanded(false);
	}

	public void showPane() {
		if (getPanel() != null) {
			getPanel().setVisibility(View.VISIBLE);
		}
	}

	public void hidePane() {
		if (getPanel() != null) {
			getPanel().setVisibility(View.GONE);
		}
	}

	private View getPanel() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private int panelHeight() {
		if (mPanelHeight >= 0) {
			return mPanelHeight;
		}
		return mDragView != null && mDragView.getMeasuredHeight() > 0 ? mDragView.getMeasuredHeight() : mDefaultPanelHeight;
	}

	private boolean setExpanded(boolean expanded) {
		View panel = getPanel();
		if (panel == null || mExpanded == expanded) {
			return false;
		}
		mExpanded = expanded;
		getChildAt(0).setTranslationY(getCurrentParalaxOffset());
		requestLayout();
		if (mListener != null) {
			// Only 1 on expanding or 0 on collapsing reaches onPanelSlide here, whereas the
			// library reports each intermediate offset while the panel is dragged.
			mListener.onPanelSlide(panel, expanded ? 1f : 0f);
			if (expanded) {
				mListener.onPanelExpanded(panel);
			} else {
				mListener.onPanelCollapsed(panel);
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		View panel = getPanel();
		int covered = 0;
		if (panel != null && panel.getVisibility() != View.GONE) {
			panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			covered = panelHeight();
		}
		if (getChildCount() > 0) {
			getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, height - covered), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() == 0) {
			return;
		}
		View main = getChildAt(0);
		main.layout(0, 0, r - l, main.getMeasuredHeight());
		View panel = getPanel();
		if (panel != null && panel.getVisibility() != View.GONE) {
			int top = mExpanded ? 0 : (b - t) - panelHeight();
			panel.layout(0, top, r - l, top + panel.getMeasuredHeight());
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		View panel = getPanel();
		if (mShadowHeight > 0 && panel != null && panel.getVisibility() == View.VISIBLE) {
			mShadow.setBounds(0, panel.getTop() - mShadowHeight, getWidth(), panel.getTop());
			mShadow.draw(canvas);
		}
	}

	private boolean isOnDragView(MotionEvent ev) {
		View panel = getPanel();
		if (!mSlidingEnabled || panel == null || panel.getVisibility() != View.VISIBLE) {
			return false;
		}
		View target = mDragView != null ? mDragView : panel;
		int[] mine = new int[2];
		int[] its = new int[2];
		getLocationOnScreen(mine);
		target.getLocationOnScreen(its);
		float x = ev.getX() + mine[0] - its[0];
		float y = ev.getY() + mine[1] - its[1];
		return x >= 0 && y >= 0 && x < target.getWidth() && y < target.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mTracking = isOnDragView(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			return mTracking && Math.abs(ev.getY() - mDownY) > mTouchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mTracking = isOnDragView(ev);
			break;
		case MotionEvent.ACTION_UP:
			if (mTracking) {
				float dy = ev.getY() - mDownY;
				if (Math.abs(dy) > mTouchSlop) {
					setExpanded(dy < 0);
				} else if (mClickStartDrag) {
					setExpanded(!mExpanded);
				}
			}
			mTracking = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			break;
		default:
			break;
		}
		return mTracking;
	}
}
