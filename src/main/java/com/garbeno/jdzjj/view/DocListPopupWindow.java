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

public class DocListPopupWindow extends PopupWindow{
    private View mRootView;// 需要设置显示的View
	
	LayoutInflater mInflater;
	private LinearLayout ll;

	/**
	 * isClerk is unboxed in the check below, so passing null throws instead of hiding the row.
	 */
	public DocListPopupWindow(Activity context,Boolean isClerk) {
	     super(context);
	     mInflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     // 这里是获取自定义布局的控件，如果有需求就inflate不同的布局
	     mRootView = mInflater.inflate( R.layout.doclist_popwindow, null);
	     // 设置弹出窗体的View
	     this.setContentView(mRootView);
	     // layoutSeclect3 is shown only when isClerk is true. Both branches set visibility explicitly,
	     // so the layout's own default for that row does not matter.
	     ll=(LinearLayout)mRootView.findViewById(R.id.layoutSeclect3);
	     if(!isClerk){
	    	 ll.setVisibility(View.GONE);
	     }else{
	    	 ll.setVisibility(View.VISIBLE);
	    	 
	     }
	     
	     // 设置弹出窗体的宽
	     this.setWidth(LayoutParams.WRAP_CONTENT);
	     // 设置弹出窗体的高
	     this.setHeight(LayoutParams.WRAP_CONTENT);
	     // 设置弹出窗体可点击
	     this.setTouchable(true);
	     // Outside-tap and back-key dismissal on older platform versions depends on the background
	     // drawable set below, so keep the two together.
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
