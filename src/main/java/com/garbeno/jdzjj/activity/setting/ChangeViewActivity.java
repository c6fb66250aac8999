/*
 * Lets the user pick one of two main-screen layouts and remembers the choice. initView marks the
 * current choice, read from StaticParam.MAINVIEW_ID, by putting a check drawable to the right of
 * its label; a value other than 0 or 1 leaves neither label marked. Tapping a row moves the mark,
 * sets MAINVIEW_ID and saves the same value as the string "0" or "1" through
 * PreferenceUtils.saveMain_id.
 */
package com.garbeno.jdzjj.activity.setting;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.PreferenceUtils;

/** 
* @ClassName: ChangeViewActivity 
* @Description: 更换界面布局Activity
*/
public class ChangeViewActivity extends Activity implements View.OnClickListener {
	private ImageButton 	back_btn;
	private TextView 		tv_ch;
	private TextView 		tv_gv;
	private RelativeLayout	rl_ch;		//传统template
	private RelativeLayout	rl_gv;		//方格template
	private Drawable		drawable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//将该Activity添加到Activity集合中
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.changeview);
		
		initView();
	}
	/** 
	* @Description: 初始化布局控件 
	*/
	private void initView() {
		rl_ch = (RelativeLayout) findViewById(R.id.rl_ch);
		rl_gv = (RelativeLayout) findViewById(R.id.rl_gv);
		tv_ch = (TextView) findViewById(R.id.tv_ch);
		tv_gv = (TextView) findViewById(R.id.tv_gv);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		
		rl_ch.setOnClickListener(this);
		rl_gv.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		
		//解析出选择按钮的资源
		drawable = this.getResources().getDrawable(R.drawable.select_icon);
		// setCompoundDrawables draws with the drawable's own bounds, so without this the check
		// icon would have zero size and would not appear.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		
		//判断一下渲染版本
		if (StaticParam.MAINVIEW_ID == 0) {
			// A single drawable object is moved between the two labels. Clearing the other label
			// keeps only one mark visible.
			tv_ch.setCompoundDrawables(null, null, drawable, null);
			tv_gv.setCompoundDrawables(null, null, null, null);
		}else if (StaticParam.MAINVIEW_ID == 1) {
			tv_gv.setCompoundDrawables(null, null, drawable, null);
			tv_ch.setCompoundDrawables(null, null, null, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The in-memory value and the saved preference change together, so the running session
			// and the next start agree.
			case R.id.rl_ch:	// 传统的版本
				tv_ch.setCompoundDrawables(null, null, drawable, null);
				tv_gv.setCompoundDrawables(null, null, null, null);
				//修改值，并将它保存
				StaticParam.MAINVIEW_ID = 0;
				PreferenceUtils.saveMain_id(this, "0");
				break;
			case R.id.rl_gv:	// 方格的版本
				tv_gv.setCompoundDrawables(null, null, drawable, null);
				tv_ch.setCompoundDrawables(null, null, null, null);
				//修改值，并将它保存
				StaticParam.MAINVIEW_ID = 1;
				PreferenceUtils.saveMain_id(this, "1");
				break;
			// Back only closes the screen, since each choice is already saved when its row is
			// tapped.
			case R.id.back_btn:
				this.finish();
				break;
		}
	}

}
