/*
 * A MyGridView fixed at two columns, so it also lays out every row at full height.
 */
package com.dorridor.evepaper.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-height grid of hot search keys, two to a row.
 */
public class HotSearchGridView extends MyGridView {

	public HotSearchGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(2);
	}

}
