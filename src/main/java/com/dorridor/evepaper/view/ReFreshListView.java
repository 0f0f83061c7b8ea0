/*
 * List view with the same pull-to-refresh header and footer as the expandable list, but with a
 * drag measured differently. ACTION_DOWN records the start, and each move sets the padding from
 * the whole drag distance instead of adding steps. changeStatue runs on every move, not only on a
 * change of state. The top and bottom are armed in onScrollStateChanged, so an edge counts only
 * after the scroll state changes, and setAdapter leaves canHeader to that callback.
 */
package com.dorridor.evepaper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.tools.ABTextUtil;

public class ReFreshListView extends ListView implements View.OnTouchListener,
		AbsListView.OnScrollListener {
	private final int REFRESHING = 1;
	private final int REFRESHREADLY = 2;
	private final int REFRESHCANCEL = 3;
	private final int DONE = 4;

	private View reFreshHeaderView, reFreshFooterView;
	private ImageView reFreshHeaderImage, reFreshFooterImage;
	private TextView reFreshHeaderText, reFreshFooterText;

	/**
	 * Holds one of the four states; its default 0 matches none, so changeStatue does nothing
	 * before setAdapter.
	 */
	private int reFreshStatue;

	private int reFreshHieght;

	private boolean canHeader;
	private boolean headerStatue;
	private boolean footerStatue;
	private boolean canFooter;
	private float startY;
	private float endY;
	private Mode mode;
	private ListAdapter mListAdapter;

	private OnHeaderReFreshingListener onHeaderReFreshingListener;
	private OnFooterReFreshingListener onFooterReFreshingListener;

	public interface OnHeaderReFreshingListener {
		public void onHeaderReFreshing();
	}

	public interface OnFooterReFreshingListener {
		public void onFooterReFreshing();
	}

	public enum Mode {
		HEADER, FOOTER, ALL, DISABLED
	}

	public ReFreshListView(Context context) {
		super(context);
		init(context);
	}

	public ReFreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ReFreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		mode = Mode.HEADER;
		reFreshHeaderView = View.inflate(context, R.layout.refreshheader, null);
		reFreshHeaderImage = (ImageView) reFreshHeaderView
				.findViewById(R.id.headerimage);
		reFreshHeaderText = (TextView) reFreshHeaderView
				.findViewById(R.id.headertext);
		reFreshFooterView = View.inflate(context, R.layout.refreshfooter, null);
		reFreshFooterImage = (ImageView) reFreshFooterView
				.findViewById(R.id.footerimage);
		reFreshFooterText = (TextView) reFreshFooterView
				.findViewById(R.id.footertext);
		reFreshHieght = ABTextUtil.dip2px(context, 60);
		reFreshHeaderView.setPadding(0, -reFreshHieght, 0, 0);
		reFreshFooterView.setPadding(0, 0, 0, -reFreshHieght);
		reFreshHeaderView.invalidate();
		reFreshFooterView.invalidate();
		this.setVerticalScrollBarEnabled(false);
		this.setOnTouchListener(this);
		this.setOnScrollListener(this);
		this.setOverScrollMode(OVER_SCROLL_NEVER);
		this.addHeaderView(reFreshHeaderView);
		this.addFooterView(reFreshFooterView);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Forcing both sides true makes DONE reset both rows and labels, and DONE then clears
		// every flag.
		reFreshStatue = DONE;
		headerStatue = true;
		footerStatue = true;
		changeStatue();
		mListAdapter = adapter;
		super.setAdapter(mListAdapter);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (reFreshStatue == REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// startY stays fixed for the whole gesture, and every move measures from here.
			startY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			endY = event.getY();

			if (!headerStatue & !footerStatue) {
				// The direction is picked from the first move that finds both sides unset.
				if (((mode == Mode.HEADER) | mode == Mode.ALL) & endY > startY) {
					headerStatue = true;
				}
				if (((mode == Mode.FOOTER) | mode == Mode.ALL) & endY < startY) {
					footerStatue = true;
				}
			}

			// The state comes from the padding set by the previous move: READY only once that
			// padding reaches reFreshHieght, a drag of six times the row height. Example: a height
			// of 180 needs 1080 px of drag before the label changes.
			if (canHeader & headerStatue) {
				if (reFreshHeaderView.getPaddingTop() < reFreshHieght) {
					reFreshStatue = REFRESHCANCEL;
				} else {
					reFreshStatue = REFRESHREADLY;
				}
				// Absolute, not incremental: a third of the drag minus the row height. Example:
				// with height 180, a 540 px drag gives 0 and shows the row fully, and no drag
				// gives -180.
				reFreshHeaderView.setPadding(0, (int) (endY - startY) / 3
						- reFreshHieght, 0, 0);
				// consume the move while the header is being pulled out
				if (reFreshHeaderView.getPaddingTop() >= -reFreshHieght) {
					return true;
				}
			}
			if (canFooter & footerStatue) {
				// Same thresholds mirrored for an upward drag on the footer; its moves are not
				// consumed, so the list keeps scrolling.
				if (reFreshFooterView.getPaddingBottom() < reFreshHieght) {
					reFreshStatue = REFRESHCANCEL;
				} else {
					reFreshStatue = REFRESHREADLY;
				}
				reFreshFooterView.setPadding(0, 0, 0,
						(int) (startY - endY) / 3 - reFreshHieght);
			}
			// Called on every move, so the arrow animation restarts with each event.
			changeStatue();
			break;
		case MotionEvent.ACTION_UP:
			if (headerStatue) {
				// Refreshes once the padding reaches 0, a drag of three times the row height, such
				// as 540 px for height 180; below that, DONE hides both rows.
				if (reFreshHeaderView.getPaddingTop() < 0) {
					reFreshStatue = DONE;
					changeStatue();

				} else {
					reFreshStatue = REFRESHING;
					changeStatue();
					return true;
				}
			}
			if (footerStatue) {
				if (reFreshFooterView.getPaddingBottom() < 0) {
					reFreshStatue = DONE;
					changeStatue();
				} else {
					reFreshStatue = REFRESHING;
					changeStatue();
					return true;
				}
			}
			break;
		}
		return false;
	}

	/**
	 * Maps the state to visuals for the flagged side only; DONE also clears all four flags, and
	 * REFRESHING calls the listener.
	 */
	private void changeStatue() {
		switch (reFreshStatue) {
		case DONE:
			if (headerStatue) {
				reFreshHeaderImage.clearAnimation();
				reFreshHeaderText.setText("下拉刷新");
			}
			if (footerStatue) {
				reFreshFooterImage.clearAnimation();
				reFreshFooterText.setText("上拉加载");
			}
			reFreshHeaderView.setPadding(0, -reFreshHieght, 0, 0);
			reFreshFooterView.setPadding(0, 0, 0, -reFreshHieght);
			headerStatue = false;
			footerStatue = false;
			canHeader = false;
			canFooter = false;
			break;
		case REFRESHCANCEL:
			if (headerStatue) {
				reFreshHeaderImage.startAnimation(getAnimation(180, 0, 0));
				reFreshHeaderText.setText("下拉刷新");
			}
			if (footerStatue) {
				reFreshFooterImage.startAnimation(getAnimation(180, 0, 0));
				reFreshFooterText.setText("上拉加载");
			}
			break;
		case REFRESHING:
			if (headerStatue) {
				reFreshHeaderView.setPadding(0, 0, 0, 0);
				reFreshHeaderImage.startAnimation(getAnimation(0, 359,
						Animation.INFINITE));
				reFreshHeaderText.setText("正在刷新");
				if (onHeaderReFreshingListener != null) {
					onHeaderReFreshingListener.onHeaderReFreshing();
				}
			}
			if (footerStatue) {
				reFreshFooterView.setPadding(0, 0, 0, 0);
				reFreshFooterImage.startAnimation(getAnimation(0, 359,
						Animation.INFINITE));
				reFreshFooterText.setText("正在加载");
				if (onFooterReFreshingListener != null) {
					onFooterReFreshingListener.onFooterReFreshing();
				}
			}
			break;
		case REFRESHREADLY:
			if (headerStatue) {
				reFreshHeaderImage.startAnimation(getAnimation(0, 180, 0));
				reFreshHeaderText.setText("松开刷新");
			}
			if (footerStatue) {
				reFreshFooterImage.startAnimation(getAnimation(0, 180, 0));
				reFreshFooterText.setText("松开加载");
			}
			break;
		}
	}

	/**
	 * Builds the arrow rotation: one 200 ms turn to a fixed angle, or an endless 400 ms spin when
	 * repeatTag is INFINITE.
	 */
	private Animation getAnimation(int nFrom, int nTo, int repeatTag) {

		Animation rotateAnimation = new RotateAnimation(nFrom, nTo,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		if (repeatTag == Animation.INFINITE) {
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setDuration(400);
		} else {
			rotateAnimation.setDuration(200);
		}
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setFillAfter(true);
		return rotateAnimation;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Position 0 is the header row; getCount includes the header and footer, so either of the
		// last two positions means the bottom is on screen.
		if (!canHeader & view.getFirstVisiblePosition() == 0) {
			canHeader = true;
		}
		if (!canFooter & mListAdapter != null
				&& (view.getLastVisiblePosition() == this.getCount() - 1 | view
						.getLastVisiblePosition() == this.getCount() - 2)) {
			canFooter = true;
		}
	}
	/**
	 * After 500 ms on the UI thread, both sides reset to DONE; until then touches are ignored
	 * because the state is still REFRESHING.
	 */
	public void onReFreshComplete() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				headerStatue = true;
				footerStatue = true;
				reFreshStatue = DONE;
				changeStatue();
			}
		}, 500);
	}

	public void setOnHeaderReFreshingListener(
			OnHeaderReFreshingListener onHeaderReFreshingListener) {
		this.onHeaderReFreshingListener = onHeaderReFreshingListener;
	}

	public void setOnFooterReFreshingListener(
			OnFooterReFreshingListener onFooterReFreshingListener) {
		this.onFooterReFreshingListener = onFooterReFreshingListener;
	}

	/**
	 * Read only when a move finds no side chosen; DISABLED matches neither branch, so no side is
	 * ever picked.
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

}
