/*
 * A ScrollView that passes every touch event to an optional GestureDetector before its normal
 * dispatch, so a caller can detect page-turn gestures while scrolling keeps working.
 */
package com.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 支持手势翻页的ScrollView<br>
 * 
 * 触摸事件在正常分发前先交给设置的手势检测器处理
 */
public class FlipperHorizontalScrollView extends ScrollView {

	private GestureDetector gestureDetector;

	public FlipperHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FlipperHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipperHorizontalScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's return value is ignored, so a detected gesture never consumes the event
		// and the ScrollView still receives it.
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

}
