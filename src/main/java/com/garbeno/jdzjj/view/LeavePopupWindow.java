/*
 * Shows the leave_popwindow layout in a wrap-content popup that accepts touches and focus, closes
 * on outside touches and uses the AnimationPreview animation. The isLeader flag decides whether
 * the layoutSeclect4 row appears.
 */
package com.garbeno.jdzjj.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garbeno.jdzjj.R;

public class LeavePopupWindow extends PopupWindow{
    private View mRootView;// 需要设置显示的View
	
	LayoutInflater mInflater;

	public LeavePopupWindow(Activity context,boolean isLeader) {
	     super(context);
	     mInflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     // 这里是获取自定义布局的控件，如果有需求就inflate不同的布局
	     mRootView = mInflater.inflate( R.layout.leave_popwindow, null);
	     // 设置弹出窗体的View
	     this.setContentView(mRootView);
	     // 设置弹出窗体的宽
	     this.setWidth(LayoutParams.WRAP_CONTENT);
	     // 设置弹出窗体的高
	     this.setHeight(LayoutParams.WRAP_CONTENT);
	     
	     // The row is looked up in the inflated root, which is already the content view, so hiding
	     // it changes what the popup shows.
	     LinearLayout layoutSeclect4 = (LinearLayout) mRootView
					.findViewById(R.id.layoutSeclect4);
	     // A leader never sees this row; for anyone else its visibility stays as the layout
	     // declares it.
	     if(isLeader){
	    	 layoutSeclect4.setVisibility(View.GONE);
	     }
	     // 设置弹出窗体可点击
	     this.setTouchable(true);
	     this.setOutsideTouchable(true);
	     this.setFocusable(true);
	     // 刷新状态
	     this.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
	     this.update();
	     // 点back键和其他地方使其消失
	     this.getContentView().setFocusableInTouchMode(true);
	     this.getContentView().setFocusable(true);
	     
	     this.setAnimationStyle(R.style.AnimationPreview);


	}
}
