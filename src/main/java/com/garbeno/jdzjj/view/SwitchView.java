/*
 * Draws a round-ended track, green when opened and grey otherwise, with a white knob at the right
 * or left end. A tap only reports the wanted change to the listener; opened changes, and the view
 * redraws, only through setOpened.
 */
package com.garbeno.jdzjj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch. A tap asks the listener to turn it on or off; the listener sets the state.
 */
public class SwitchView extends View {
	private boolean opened;
	private OnStateChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public interface OnStateChangedListener {
		void toggleToOn(View view);

		void toggleToOff(View view);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
		invalidate();
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// super.performClick runs any OnClickListener and supplies the return value; the state
		// listener is called after it.
		boolean handled = super.performClick();
		if (listener != null) {
			if (opened) {
				listener.toggleToOff(this);
			} else {
				listener.toggleToOn(this);
			}
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled switch consumes no touch and so never reaches the listener.
		if (!isEnabled()) {
			return false;
		}
		// Any finger lift counts as a tap, even one that ends outside the view. Every other event
		// is consumed so that the gesture keeps coming here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// The default is 52 by 30 dp, e.g. 156 by 90 px at density 3; resolveSize lets an exact
		// spec, or a smaller at-most spec, win.
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec),
				resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2f;
		rect.set(0, 0, w, h);
		paint.setColor(opened ? Color.parseColor("#4CD864") : Color.parseColor("#D6D6D6"));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob's radius is half the height less 2 px, and its centre sits r in from the chosen
		// end. With h = 90 that is a 43 px knob centred 45 px from the edge.
		canvas.drawCircle(opened ? w - r : r, r, r - 2, paint);
	}
}
