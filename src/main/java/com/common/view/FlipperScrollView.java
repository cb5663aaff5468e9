/*
 * A ScrollView that lets a caller-supplied GestureDetector see every touch event before normal
 * scroll handling, so gestures such as flings can be picked up over scrollable content.
 */
package com.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class FlipperScrollView extends ScrollView {

	private GestureDetector gestureDetector;

	public FlipperScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FlipperScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipperScrollView(Context context) {
		super(context);
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			// The detector's return value is ignored, so it only observes touches and never keeps
			// the scroll view from handling them.
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}
}
