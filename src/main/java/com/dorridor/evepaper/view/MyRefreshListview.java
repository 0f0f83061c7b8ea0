/*
 * Pull-to-refresh list: a header above the first row and a footer below the last are hidden by
 * negative padding and revealed as the finger drags. onTouchEvent measures each drag from
 * ACTION_DOWN. Dragging down at the top grows the header's top padding, and dragging up near the
 * end grows the footer's bottom padding. On ACTION_UP it either snaps both back or enters a
 * refreshing state and calls OnRefreshLinster. The headerRefresh and footerRefresh flags block new
 * pulls until the caller invokes onRefreshComplete, which hides both views and resets their
 * labels.
 */
package com.dorridor.evepaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridor.evepaper.R;

public class MyRefreshListview extends ListView {
    private Context context;
    /**
     * Y of the last ACTION_DOWN; every move and release offset is measured from it.
     */
    private float startY;
    private View reFreshHeaderView, reFreshFooterView;
    private TextView reFreshHeadertextView, reFreshFootertextView;
    private ImageView reFreshHeaderImageView, reFreshFooterImageView;
    /**
     * Measured height of the header layout. The footer also uses it, since both come from the same
     * layout. It is also the pull distance needed to trigger a refresh.
     */
    private int viewHieght;
    /**
     * Set on a qualifying release; while either flag is true, the pull logic is skipped.
     */
    private boolean headerRefresh = false;
    private boolean footerRefresh = false;
    private OnRefreshLinster onRefreshLinster;


    public MyRefreshListview(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MyRefreshListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MyRefreshListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * 初始化刷新数据
     */
    private void init() {
        // Header and footer are inflated separately from the same layout, so each has its own text
        // and image views, found by the same ids.
        reFreshHeaderView = View.inflate(context, R.layout.pull_to_refresh_header_vertical, null);
        reFreshFooterView = View.inflate(context, R.layout.pull_to_refresh_header_vertical, null);
        reFreshHeadertextView = (TextView) reFreshHeaderView.findViewById(R.id.pull_to_refresh_text);
        reFreshFootertextView = (TextView) reFreshFooterView.findViewById(R.id.pull_to_refresh_text);
        reFreshHeaderImageView = (ImageView) reFreshHeaderView.findViewById(R.id.pull_to_refresh_image);
        reFreshFooterImageView = (ImageView) reFreshFooterView.findViewById(R.id.pull_to_refresh_image);
        // Measured by hand because no layout pass has run yet, so the measured height would
        // otherwise still be 0.
        this.measureView(reFreshHeaderView);//计算刷新头布局的高度
        viewHieght = reFreshHeaderView.getMeasuredHeight();


        //设置刷新头布局不可见
        reFreshHeaderView.setPadding(0, -viewHieght, 0, 0);
        reFreshFooterView.setPadding(0, 0, 0, -viewHieght);
        // Passing false makes header and footer non-selectable. They still count in getCount(),
        // which the footer checks below rely on.
        addHeaderView(reFreshHeaderView, null, false);
        addFooterView(reFreshFooterView, null, false);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //如果正在刷新，直接返回
        if (headerRefresh || footerRefresh) {
            // While a refresh runs, touches only scroll or tap the list until onRefreshComplete
            // clears the flags.
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //1.当手指按下的时候，获取按下之后的事件
                startY = event.getY();

                break;
            case MotionEvent.ACTION_MOVE:

                float moveY = event.getY();//当前移动位置
                //2.判断头布局完全显示时，出现刷新提示
                // 列表到顶时才拉出头部，到底时才拉出尾部
                if (moveY > startY && getFirstVisiblePosition() == 0) {
                    //说明滑动的是头部刷新空间
                    reFreshHeaderView.setPadding(0, -viewHieght + (int) (moveY - startY), 0, 0);
                    // Once the pull reaches the full header height, the label switches to the
                    // release prompt. Both branches restart a single-turn spin (repeat 0) on every
                    // move event.
                    if (moveY - startY >= viewHieght) {
                        reFreshHeaderImageView.clearAnimation();
                        reFreshHeaderImageView.startAnimation(startChange(0));
                        reFreshHeadertextView.setText("松开刷新");
                        //说明完全显示头部刷新空间
                    } else {
                        reFreshHeaderImageView.clearAnimation();
                        reFreshHeaderImageView.startAnimation(startChange(0));
                        reFreshHeadertextView.setText("下拉刷新");
                    }
                }
                // With the header at position 0 and the footer last, getCount() - 2 is the last
                // data row. The list counts as at its end once that row is visible.
                if (moveY < startY && getLastVisiblePosition() >= getCount() - 2) {
                    //说明滑动的是尾部刷新空间
                    reFreshFooterView.setPadding(0, 0, 0, -viewHieght + (int) (startY - moveY));
                    if (startY - moveY >= viewHieght) {
                        reFreshFooterImageView.clearAnimation();
                        reFreshFooterImageView.startAnimation(startChange(0));
                        reFreshFootertextView.setText("松开加载");
                        //说明完全显示尾部刷新空间
                    } else {
                        reFreshFooterImageView.clearAnimation();
                        reFreshFooterImageView.startAnimation(startChange(0));
                        reFreshFootertextView.setText("上拉加载");
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                float upY = event.getY();
                // A release shorter than viewHieght in either direction, or away from the list's end
                // in that direction, snaps both views back and starts nothing.
                if (Math.abs(upY-startY) < viewHieght || (upY > startY ? getFirstVisiblePosition() != 0
                        : getLastVisiblePosition() < getCount() - 2)) {
                    reFreshHeaderView.setPadding(0, -viewHieght, 0, 0);
                    reFreshFooterView.setPadding(0, 0, 0, -viewHieght);
                    break;
                }
                if (upY > startY) {
                    reFreshFooterView.setPadding(0, 0, 0, -viewHieght);
                    // Zero top padding keeps the whole header visible while refreshing. The footer
                    // is hidden in case an earlier drag exposed it.
                    reFreshHeaderView.setPadding(0, 0, 0, 0);
                    // The flag is set even with no listener, so no new pull starts until
                    // onRefreshComplete.
                    headerRefresh = true;
                    reFreshHeaderImageView.clearAnimation();
                    // Repeat count -1 spins the icon until onRefreshComplete clears it.
                    reFreshHeaderImageView.startAnimation(startChange(-1));
                    reFreshHeadertextView.setText("正在刷新");
                    if (onRefreshLinster != null) {
                        onRefreshLinster.onHeaderRefreshLinster();
                    }
                }

                if (upY < startY) {
                    reFreshHeaderView.setPadding(0, -viewHieght, 0, 0);
                    reFreshFooterView.setPadding(0, 0, 0, 0);
                    footerRefresh = true;
                    reFreshFooterImageView.clearAnimation();
                    reFreshFooterImageView.startAnimation(startChange(-1));
                    reFreshFootertextView.setText("正在加载");
                    if (onRefreshLinster != null) {
                        onRefreshLinster.onFooterRefreshLinster();
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    // 计算刷新头布局的高度
    private void measureView(View child) {
        // Builds measure specs the way a parent would. A missing LayoutParams defaults to
        // match-parent width and wrap-content height.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The parent spec here is 0 with no padding, so match-parent or wrap-content leaves the
        // width unconstrained. Only a fixed layout width gives an exact width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive fixed height is used exactly. Otherwise the height is unconstrained, so the
        // child reports its natural content height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 开始动画
     */
    private RotateAnimation startChange(int num) {
        // One full turn, 0 to 359 degrees, about the view's centre, taking 500 ms at constant
        // speed.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        // num is the repeat count: 0 gives one turn, and -1 repeats until the animation is
        // cleared.
        rotateAnimation.setRepeatCount(num);//-1代表无限循环
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);
        return rotateAnimation;

    }

    /**
     * 刷新数据监听器
     */
    public interface OnRefreshLinster {
        /**
         * 头部刷新
         */
        public void onHeaderRefreshLinster();

        /**
         * 尾部刷新
         */
        public void onFooterRefreshLinster();
    }

    /**
     * 设置刷新数据监听器
     */
    public void setOnRefreshLinster(OnRefreshLinster onRefreshLinster) {
        this.onRefreshLinster = onRefreshLinster;
    }

    /**
     * 让刷新控件回到默认状态
     */
    public void onRefreshComplete() {
        headerRefresh = false;
        footerRefresh = false;
        reFreshHeaderView.setPadding(0, -viewHieght, 0, 0);
        reFreshFooterView.setPadding(0, 0, 0, -viewHieght);
        reFreshHeaderImageView.clearAnimation();
        reFreshFooterImageView.clearAnimation();
        reFreshHeadertextView.setText("下拉刷新");
        reFreshFootertextView.setText("上拉加载");
    }

}
