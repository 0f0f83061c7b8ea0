/*
 * Focusable popup, 40dp narrower than the screen, that fades the host activity's window while
 * shown. show() places it centred and animates the window alpha from 1.0 to 0.3. dismiss()
 * animates it back from 0.3 to 1.0, and the outside-touch interceptors also close through
 * dismiss(). The second constructor also fixes the height, and on an outside touch it opens
 * BindPhoneNumberActivity before dismissing.
 */
package com.dorridor.evepaper.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dorridor.evepaper.activity.BindPhoneNumberActivity;
import com.dorridor.evepaper.tools.ConversionUtil;
import com.dorridor.evepaper.tools.ScreenUtils;

public class PopupWindowUtil extends PopupWindow {

    private Activity mActivity;

    public PopupWindowUtil(Activity activity, View view) {
        mActivity = activity;
        // Screen width less 40dp leaves 20dp on each side when shown centred.
        setWidth(ScreenUtils.getScreenWidth(mActivity) - ConversionUtil.dp2px(mActivity, 40));
        setContentView(view);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // These two settings let a soft keyboard open for fields in the content and resize the
        // popup to fit above it.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 点击外部区域时关闭弹窗
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    public PopupWindowUtil(Activity activity, View view, int height) {
        mActivity = activity;
        setWidth(ScreenUtils.getScreenWidth(mActivity) - ConversionUtil.dp2px(mActivity, 40));
        setHeight(height);
        setContentView(view);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 点击外部区域时跳转到绑定手机号页面并关闭弹窗
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    // Here an outside touch starts BindPhoneNumberActivity from the host activity
                    // before closing, so tapping away leads to that screen instead of only
                    // closing.
                    Intent intent = new Intent(mActivity, BindPhoneNumberActivity.class);
                    mActivity.startActivity(intent);
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    @SuppressLint("NewApi")
    public void lightOn() {
        // The same LayoutParams object is changed on each frame. It is passed back through
        // setAttributes so the window picks up the new alpha.
        final WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // Over 300 ms the alpha rises from 0.3 to 1.0. With the default accelerate-decelerate
        // timing it is 0.65 at the midpoint.
        ValueAnimator anim = ValueAnimator.ofFloat(0.3f, 1.0f);
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                lp.alpha = currentValue;
                mActivity.getWindow().setAttributes(lp);
            }
        });
        anim.start();
    }

    @SuppressLint("NewApi")
    public void lightOff() {
        final WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // Mirror of lightOn: the host window's alpha falls from 1.0 to 0.3 over 300 ms.
        ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 0.3f);
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                lp.alpha = currentValue;
                mActivity.getWindow().setAttributes(lp);
            }
        });
        anim.start();
    }

    @Override
    public void dismiss() {
        // super closes the window first, then lightOn fades the activity back in.
        super.dismiss();
        lightOn();
    }

    public void show(View parent) {
        // The popup is shown centred in the parent's window, then the host fades. Each
        // show(parent) should end in dismiss() so the alpha returns to 1.0.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        lightOff();
    }

}
