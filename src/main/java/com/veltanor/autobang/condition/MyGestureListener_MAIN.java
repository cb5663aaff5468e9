/*
 * Turns horizontal flings into page changes of a ViewFlipper and reports the newly shown child
 * index back to the MainActivity. onFling picks left or right slide animations, flips the view,
 * then calls setCurrIndex before setPageState so the activity updates with the new index. toRight
 * and toLeft only set the animations and leave the flip itself to the caller. The other gesture
 * callbacks do nothing or return false.
 */
package com.veltanor.autobang.condition;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.veltanor.autobang.MainActivity;
import com.veltanor.autobang.R;

public class MyGestureListener_MAIN implements GestureDetector.OnGestureListener {
	private int currIndex = 0;
	private MainActivity context;
	private ViewFlipper vf;

	public MyGestureListener_MAIN(MainActivity context, ViewFlipper vf) {
		this.context = context;
		this.vf = vf;
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean handled = false;
		// A fling counts only when the finger travels more than 160 px and the horizontal speed
		// exceeds 50; e.g. a start x of 400 and an end x of 200 gives 200 > 160, a leftward swipe
		// that shows the next page.
		if (e1.getX() - e2.getX() > 160 && Math.abs(velocityX) > 50) {
			vf.setInAnimation(AnimationUtils.loadAnimation(this.context,
					R.anim.push_left_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this.context,
					R.anim.push_left_out));
			vf.showNext();
			// The index is read after showNext so it reflects the flip, including ViewFlipper's
			// wrap from the last child back to the first.
			int index = vf.getDisplayedChild();
			context.setCurrIndex(index);
			context.setPageState();
			handled = true;
		} else if (e1.getX() - e2.getX() < -160 && Math.abs(velocityX) > 50) {
			vf.setInAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_right_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_right_out));
			vf.showPrevious();
			int index = vf.getDisplayedChild();
			context.setCurrIndex(index);
			context.setPageState();
			handled = true;
		}
		// The method returns false when neither threshold is met, e.g. for a short or slow swipe.
		return handled;
	}

	public void toRight() {
		vf.setInAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_left_in));
		vf.setOutAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_left_out));
	}

	public void toLeft() {
		vf.setInAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_right_in));
		vf.setOutAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_right_out));
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
