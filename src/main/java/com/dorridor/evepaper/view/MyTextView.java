/*
 * TextView whose three constructors each call setTextSize(Context). That method only turns off the
 * font's extra top and bottom padding, so text sits tighter in its box.
 */
package com.dorridor.evepaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView{
	
	public MyTextView(Context context) {
		super(context);
		setTextSize(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextSize(context);
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setTextSize(context);
	}

	public void setTextSize(Context context){
		this.setIncludeFontPadding(false);
	}

}
