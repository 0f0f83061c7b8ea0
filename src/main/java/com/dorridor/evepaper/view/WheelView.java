/*
 * Shows a list of strings as a three-row wheel inside a ScrollView. setItems builds one TextView
 * per string between blank rows, and the first row it measures fixes itemHeight, which onMeasure
 * and all the scroll arithmetic rely on. A selection made in code is stored and applied in
 * onLayout, because scroll positions only hold after layout. When the finger lifts, scrollerTask
 * polls the scroll position until it stops, then snaps to a row, recolours the rows and tells the
 * listener.
 */
package com.dorridor.evepaper.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorridor.evepaper.tools.ConversionUtil;

import java.util.List;

/**
 * A wheel picker: a vertical list showing three items with the chosen one in the middle. After a
 * drag it snaps to the nearest item and reports it through OnWheelViewListener.
 */
public class WheelView extends ScrollView {

	/**
	 * Item i lives in child i + OFFSET, and the view is 2 * OFFSET + 1 rows tall.
	 */
	private static final int OFFSET = 1;// 选中项上下各显示的条数

	private LinearLayout views;
	private List<String> items;
	private int selectedIndex;
	private int itemHeight;
	/**
	 * Scroll position at the last poll; two equal reads in a row mean the fling has ended.
	 */
	private int lastScrollY;
	/**
	 * Set by setSeletion so the next onLayout scrolls to the selection; cleared there so later
	 * layouts do not undo a user's scroll.
	 */
	private boolean scrollPending;
	private OnWheelViewListener onWheelViewListener;

	private Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			// 滚动还没停下，稍后再检查
			if (lastScrollY != getScrollY()) {
				lastScrollY = getScrollY();
				postDelayed(this, 50);
				return;
			}
			if (itemHeight == 0 || items == null || items.size() == 0) {
				return;
			}
			// Rounds to the nearest row: with itemHeight 60 and scrollY 95, 95 / 60 = 1.58 rounds
			// to 2; the min caps the index at the last item.
			selectedIndex = Math.min(Math.round((float) lastScrollY / itemHeight), items.size() - 1);
			smoothScrollTo(0, selectedIndex * itemHeight);
			refreshItems();
			if (onWheelViewListener != null) {
				onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	/**
	 * 设置选中项，可在setItems之前调用
	 */
	public void setSeletion(int index) {
		// Before items exist the index is only stored, and setItems applies it later.
		selectedIndex = Math.max(index, 0);
		if (items != null) {
			selectedIndex = Math.min(selectedIndex, items.size() - 1);
			scrollPending = true;
			requestLayout();
			refreshItems();
		}
	}

	public void setItems(List<String> list) {
		// The list is kept as given, not copied, and it must not be null because it is iterated
		// right away.
		items = list;
		views.removeAllViews();
		for (int i = 0; i < OFFSET; i++) {
			views.addView(createItem(""));
		}
		for (String item : items) {
			views.addView(createItem(item));
		}
		for (int i = 0; i < OFFSET; i++) {
			views.addView(createItem(""));
		}
		setSeletion(selectedIndex);
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	private TextView createItem(String text) {
		TextView textView = new TextView(getContext());
		textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine(true);
		int padding = ConversionUtil.dp2px(getContext(), 10);
		textView.setPadding(padding, padding, padding, padding);
		textView.setText(text);
		// Only the first row is measured, with unspecified specs; every row is assumed to share
		// that height because all of them use the same text size, padding and single line.
		if (itemHeight == 0) {
			textView.measure(0, 0);
			itemHeight = textView.getMeasuredHeight();
		}
		return textView;
	}

	/**
	 * 选中项深色，其余浅色
	 */
	private void refreshItems() {
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex + OFFSET ? Color.parseColor("#333333")
					: Color.parseColor("#BBBBBB"));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (itemHeight > 0) {
			// Three rows exactly; for example, itemHeight 60 gives 180 px. Until a row has been
			// created, the parent's spec is used.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 布局完成后才能滚到选中项
		if (scrollPending) {
			scrollPending = false;
			// Scrolling by selectedIndex * itemHeight puts the item in the middle row, because the
			// blank row fills the space above it.
			scrollTo(0, selectedIndex * itemHeight);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			lastScrollY = getScrollY();
			postDelayed(scrollerTask, 50);
		}
		return super.onTouchEvent(ev);
	}

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

}
