// Stand-in for the KProgressHUD library's progress HUD: a small dialog with a spinning indicator.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class KProgressHUD {
	public enum Style {
		SPIN_INDETERMINATE
	}

	private final Dialog dialog;

	private KProgressHUD(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
		FrameLayout box = new FrameLayout(context);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(pad / 2f);
		box.setBackground(bg);
		box.setPadding(pad, pad, pad, pad);
		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(true);
		box.addView(spinner);
		dialog.setContentView(box);
	}

	public static KProgressHUD create(Context context) {
		return new KProgressHUD(context);
	}

	// Only the indeterminate spinner exists, so the style changes nothing.
	public KProgressHUD setStyle(Style style) {
		return this;
	}

	public KProgressHUD show() {
		if (!dialog.isShowing())
			dialog.show();
		return this;
	}

	// Dialog.dismiss posts itself to the dialog's thread when called from another one.
	public void dismiss() {
		dialog.dismiss();
	}
}
