/*
 * Opens the mailinfo_popwindow layout as a wrap-content popup that is touchable, focusable,
 * dismissed by outside touches and animated with AnimationPreview. It then picks which of two menu
 * rows to show from a type code.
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

public class MailInfoPopupWindow extends PopupWindow{
    private View mRootView;// 需要设置显示的View
	
	LayoutInflater mInflater;
	private LinearLayout layoutSeclect3,layoutSeclect4;
	public MailInfoPopupWindow(Activity context,String type) {
	     super(context);
	     mInflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     // 这里是获取自定义布局的控件，如果有需求就inflate不同的布局
	     mRootView = mInflater.inflate( R.layout.mailinfo_popwindow, null);
	     // 设置弹出窗体的View
	     this.setContentView(mRootView);
	     // 设置弹出窗体的宽
	     this.setWidth(LayoutParams.WRAP_CONTENT);
	     // 设置弹出窗体的高
	     this.setHeight(LayoutParams.WRAP_CONTENT);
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
	        // Both rows are found after the popup is configured; searching mRootView works because
	        // it is the inflated content view.
	        layoutSeclect3 = (LinearLayout)mRootView.findViewById(R.id.layoutSeclect3);
	        layoutSeclect4 = (LinearLayout)mRootView.findViewById(R.id.layoutSeclect4);
	     // type must be non-null, since equals is called on it. "3" hides only layoutSeclect3, "5"
	     // hides both rows, and any other value, such as "1", shows both explicitly.
	     if(type.equals("3")){
	    	 layoutSeclect3.setVisibility(View.GONE);
	     }else if(type.equals("5")){
	    	 layoutSeclect3.setVisibility(View.GONE);
	    	 layoutSeclect4.setVisibility(View.GONE);
	     }else{
			  layoutSeclect3.setVisibility(View.VISIBLE);
			  layoutSeclect4.setVisibility(View.VISIBLE);
	     }
	     
	}
}
