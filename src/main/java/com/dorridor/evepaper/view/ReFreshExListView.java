/*
 * Expandable list that hides a header row above and a footer row below, reveals one when the user
 * drags past the top or bottom edge, and starts a refresh when it is released far enough out.
 * onTouch grows the row's padding and picks a state. changeStatue turns each state into arrow
 * animation, label text and padding, and fires the listener when refreshing starts. onScroll arms
 * each side only when its edge row is in view, and DONE clears every flag, so a side must be
 * re-armed before it can be pulled again; while REFRESHING, every touch passes through until
 * onReFreshComplete.
 */
package com.dorridor.evepaper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.tools.ABTextUtil;

public class ReFreshExListView extends ExpandableListView implements
		View.OnTouchListener, AbsListView.OnScrollListener {
	/**
	 * Refresh states held in reFreshStatue; its default 0 matches none of them, so changeStatue
	 * does nothing until setAdapter sets DONE.
	 */
	private final int REFRESHING = 1;
	private final int REFRESHREADLY = 2;
	private final int REFRESHCANCEL = 3;
	private final int DONE = 4;

	private View reFreshHeaderView, reFreshFooterView;
	private ImageView reFreshHeaderImage, reFreshFooterImage;
	private TextView reFreshHeaderText, reFreshFooterText;

	private int reFreshStatue;

	/**
	 * Height of the header and footer rows in pixels; a negative padding of this size keeps each
	 * row off-screen.
	 */
	private int reFreshHieght;

	/**
	 * canHeader and canFooter are set by onScroll when the list's top or bottom row is visible and
	 * cleared by DONE; a pulled side moves its row only while its flag is true.
	 */
	private boolean canHeader;
	/**
	 * Which side the current gesture pulls; a move sets at most one, chosen by its direction and
	 * the mode, and both are forced true only so DONE resets both labels.
	 */
	private boolean headerStatue;
	private boolean footerStatue;
	private boolean canFooter;
	/**
	 * Y of the previous touch event; 0 means no gesture is under way, so the next event records
	 * its Y as the start.
	 */
	private float startY;
	private float endY;
	private Mode mode;
	private ExpandableListAdapter mListAdapter;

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

	public ReFreshExListView(Context context) {
		super(context);
		init(context);
	}

	public ReFreshExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ReFreshExListView(Context context, AttributeSet attrs, int defStyle) {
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
		// Hidden by a negative padding equal to the row height, the same offset the DONE case
		// restores.
		reFreshHeaderView.setPadding(0, -reFreshHieght, 0, 0);
		reFreshFooterView.setPadding(0, 0, 0, -reFreshHieght);
		reFreshHeaderView.invalidate();
		reFreshFooterView.invalidate();
		this.setVerticalScrollBarEnabled(false);
		// The view listens to its own touches and scrolls; returning false from onTouch lets the
		// list scroll as usual.
		this.setOnTouchListener(this);
		this.setOnScrollListener(this);
		this.setOverScrollMode(OVER_SCROLL_NEVER);
		this.addHeaderView(reFreshHeaderView);
		this.addFooterView(reFreshFooterView);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While a refresh runs, every gesture goes straight to the list until onReFreshComplete
		// resets the state.
		if (reFreshStatue == REFRESHING) {
			return false;
		}
		// There is no ACTION_DOWN case, so the first event of a gesture records the start here.
		if (startY == 0) {
			startY = event.getY();
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			endY = event.getY();
			// Kept so changeStatue runs only when the state changes, not on every move.
			int lastStatue = reFreshStatue;

			if (!headerStatue & !footerStatue) {
				if (mode == Mode.HEADER | mode == Mode.ALL) {
					if (endY > startY) {
						headerStatue = true;
					}
				}
				if (mode == Mode.FOOTER | mode == Mode.ALL) {
					if (endY < startY) {
						footerStatue = true;
					}
				}
			}

			// The state is judged from the padding before this move: CANCEL while the header is
			// still partly hidden, READY once its top padding has reached 0.
			if (canHeader & headerStatue) {
				if (reFreshHeaderView.getPaddingTop() < 0) {
					reFreshStatue = REFRESHCANCEL;
				} else {
					reFreshStatue = REFRESHREADLY;
				}
				// Dragging down adds a third of the step, and dragging back up removes the full
				// step. Example: with row height 180 and padding -180, eighteen moves of 30 px
				// down each add 10 and bring the padding to 0.
				if (endY > startY) {
					reFreshHeaderView.setPadding(0,
							(int) (endY - startY) / 3 +reFreshHeaderView.getPaddingTop(), 0, 0);
				} else {
					reFreshHeaderView.setPadding(0,
							(int) (endY - startY) +reFreshHeaderView.getPaddingTop(), 0, 0);
				}
			}
			if (canFooter & footerStatue) {
				if (reFreshFooterView.getPaddingBottom() < 0 ) {
					reFreshStatue = REFRESHCANCEL;
				} else {
					reFreshStatue = REFRESHREADLY;
				}
				// Mirror of the header: the bottom padding grows by a third of an upward step and
				// shrinks by a full downward step.
				if (endY < startY) {
					reFreshFooterView.setPadding(0, 0, 0,
							(int) (startY - endY) / 3 +reFreshFooterView.getPaddingBottom());
				} else {
					reFreshFooterView.setPadding(0, 0, 0,
							(int) (startY - endY) +reFreshFooterView.getPaddingBottom());
				}
			}
			// The arrow and text follow a change of state while pulling.
			if (reFreshStatue != lastStatue) {
				changeStatue();
			}
			// Steps are measured between consecutive events, so the padding accumulates over the
			// gesture.
			startY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Reset so the next gesture records a fresh start.
			startY = 0;
			if (headerStatue) {
				// A row released while still partly hidden goes to DONE, which hides both rows and
				// clears all flags; otherwise REFRESHING pins the row open, and returning true
				// keeps the list from handling the release.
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
				if (reFreshFooterView.getPaddingBottom() < 0 ) {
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

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// Forcing both sides true lets DONE reset both labels and paddings; DONE then clears every
		// flag, canHeader included.
		reFreshStatue = DONE;
		headerStatue = true;
		footerStatue = true;
		canHeader = true;
		changeStatue();
		mListAdapter = adapter;
		super.setAdapter(mListAdapter);
	}

	/**
	 * Turns reFreshStatue into visuals for whichever side is flagged; only REFRESHING calls a
	 * listener.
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
			// Both rows are hidden again, whichever one was pulled.
			reFreshHeaderView.setPadding(0, -reFreshHieght, 0, 0);
			reFreshFooterView.setPadding(0, 0, 0, -reFreshHieght);
			headerStatue = false;
			footerStatue = false;
			canHeader = false;
			canFooter = false;
			break;
		case REFRESHCANCEL:
			if (headerStatue) {
				// Swings the arrow back from 180 to 0 degrees.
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
				// Zero padding shows the row at its natural height while loading.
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
	 * Rotation about the image centre. With repeatTag INFINITE it loops one turn per 400 ms;
	 * otherwise it plays once in 200 ms. fillAfter keeps the final angle, so a flipped arrow stays
	 * flipped.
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
		// Position 0 is the header row, so the top is reached once it is the first visible
		// position.
		if (!canHeader & view.getFirstVisiblePosition() == 0) {
			canHeader = true;
		}
		// getCount includes the header and footer rows. Example: 10 flat rows plus header and
		// footer give a count of 12, so a last visible position of 11 or 10 arms the footer.
		if (!canFooter & mListAdapter != null
				&& (view.getLastVisiblePosition() == this.getCount() - 1 | view
						.getLastVisiblePosition() == this.getCount() - 2)) {
			canFooter = true;
			Log.e("exlistview", "canFooter = " + canFooter);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * After 500 ms on the UI thread, both sides reset to DONE, hiding the rows and stopping the
	 * spinner; until then touches are ignored because the state is still REFRESHING.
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

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

}
