package com.garbeno.jdzjj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture lock. Points are numbered 0-8 row by row; when the finger lifts, the drawn points
 * go to OnCompleteListener joined with commas, e.g. "0,1,2,5".
 */
public class LocusPassWordView extends View {
	private final float[] cx = new float[9], cy = new float[9];
	private float radius;
	private final List<Integer> path = new ArrayList<Integer>();
	private float moveX, moveY;
	private boolean drawing;
	private String password = "";
	private OnCompleteListener listener;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = getResources().getDisplayMetrics().density;
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(2 * d);
		dotPaint.setColor(Color.parseColor("#3CB0F5"));
		linePaint.setColor(Color.parseColor("#3CB0F5"));
		linePaint.setStrokeWidth(4 * d);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	/** Removes the drawn pattern. */
	public void clearPassword() {
		path.clear();
		drawing = false;
		invalidate();
	}

	/** Keeps password (the digits 1-9 of the saved pattern) and clears the drawing. */
	public void resetPassWord(String password) {
		this.password = password;
		clearPassword();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float side = Math.min(w, h), cell = side / 3f;
		float left = (w - side) / 2f, top = (h - side) / 2f;
		for (int i = 0; i < 9; i++) {
			cx[i] = left + cell * (i % 3) + cell / 2f;
			cy[i] = top + cell * (i / 3) + cell / 2f;
		}
		radius = cell * 0.3f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int k = 1; k < path.size(); k++) {
			int a = path.get(k - 1), b = path.get(k);
			canvas.drawLine(cx[a], cy[a], cx[b], cy[b], linePaint);
		}
		if (drawing && !path.isEmpty()) {
			int last = path.get(path.size() - 1);
			canvas.drawLine(cx[last], cy[last], moveX, moveY, linePaint);
		}
		for (int i = 0; i < 9; i++) {
			boolean on = path.contains(i);
			circlePaint.setColor(on ? Color.parseColor("#3CB0F5") : Color.WHITE);
			canvas.drawCircle(cx[i], cy[i], radius, circlePaint);
			if (on) {
				canvas.drawCircle(cx[i], cy[i], radius / 3f, dotPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		moveX = event.getX();
		moveY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.clear();
			drawing = true;
			addPointAt(moveX, moveY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				addPointAt(moveX, moveY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				addPointAt(moveX, moveY);
				drawing = false;
				if (!path.isEmpty() && listener != null) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < path.size(); i++) {
						sb.append(i == 0 ? "" : ",").append(path.get(i));
					}
					listener.onComplete(sb.toString());
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			drawing = false;
			break;
		}
		invalidate();
		return true;
	}

	/** Adds the point under (x, y); a point passed over on the way (e.g. 1 between 0 and 2) comes first. */
	private void addPointAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - cx[i], dy = y - cy[i];
			if (dx * dx + dy * dy <= radius * radius && !path.contains(i)) {
				if (!path.isEmpty()) {
					int last = path.get(path.size() - 1);
					int r = last / 3 + i / 3, c = last % 3 + i % 3;
					int mid = (r / 2) * 3 + c / 2;
					if (r % 2 == 0 && c % 2 == 0 && !path.contains(mid)) {
						path.add(mid);
					}
				}
				path.add(i);
				return;
			}
		}
	}
}
