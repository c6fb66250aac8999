/*
 * Shows a grid of periodical covers loaded from the server and opens a periodical's pages when a
 * cover is tapped. onCreate builds the grid, shows a loading dialog that cannot be cancelled, then
 * starts a worker thread that calls HttpComm with "traBk". The thread stores the reply in
 * jsonResult and posts message 1 to mHandler. On the main thread, mHandler turns the reply's
 * result array into BookListItem entries in biList, refreshes ShelfAdapter and dismisses the
 * dialog. A tap passes the item's id to BookInfoActivity.
 */
package com.garbeno.jdzjj.activity.book;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.system.BaseActivity;
import com.garbeno.jdzjj.bean.BookListItem;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.third.imageload.ImageLoader;
import com.garbeno.jdzjj.third.imageload.ImageLoader.Type;
import com.garbeno.jdzjj.utils.HttpComm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookActivity extends BaseActivity {
	private GridView bookShelf;
	private Button btn_back;
	private ShelfAdapter adapter;
	/**
	 * Written by the fetch thread before it posts message 1, and read by mHandler only when that
	 * message arrives.
	 */
	private JSONObject jsonResult;
	/**
	 * Backs ShelfAdapter, whose positions index straight into this list; entries are only
	 * appended, inside mHandler on the main thread.
	 */
	private List<BookListItem> biList = new ArrayList<BookListItem>();
	/**
	 * 下载图片类
	 */
	private ImageLoader mImageLoader;
	private Dialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		mImageLoader = ImageLoader.getInstance(3, Type.LIFO);
		setContentView(R.layout.activity_bookmain);
		// The order matters: initView creates the adapter that mHandler refreshes, and showDialog
		// sets progressDialog before any reply can try to dismiss it.
		initView();
		showDialog();
		getData();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Only message 1 is parsed, but the loading dialog is dismissed for any message.
			if (msg.what == 1) {
				try {
					// A null reply or a nonzero errorCode shows the failure alert. A missing key
					// throws JSONException, which is only logged, and the dialog is still
					// dismissed below.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {// 没有错误

						System.out.println("期刊封面返回字段：" + jsonResult.toString());
						JSONArray jA = jsonResult.getJSONArray("result");
						for (int i = 0; i < jA.length(); i++) {
							JSONObject jo = jA.getJSONObject(i);
							BookListItem bi = new BookListItem();

							bi.setId(jo.getString("id"));
							bi.setName(jo.getString("periodicalname"));
							// Every backslash is removed from the path, so a\b.jpg becomes ab.jpg
							// before the path reaches the image loader.
							bi.setPath((jo.getString("periodicalPath").replace("\\", "")));
							biList.add(bi);
						}
						// Items are appended rather than replaced, so a second reply would add to
						// the covers already shown.
						adapter.notifyDataSetChanged();
					} else {
						new AlertDialog.Builder(BookActivity.this).setMessage("信息详情加载失败，请确保网络、服务正常！").show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			progressDialog.dismiss();
			super.handleMessage(msg);
		}
	};

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bookShelf = (GridView) findViewById(R.id.bookShelf);
		adapter = new ShelfAdapter();
		bookShelf.setAdapter(adapter);
		bookShelf.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes biList just as getCount does, and BookInfoActivity reads this
				// value as its "id" extra.
				intent.putExtra("id", biList.get(position).getId());
				intent.setClass(BookActivity.this, BookInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	private void getData() {
		new Thread() {
			public void run() {
				try {

					JSONObject param = new JSONObject();
					// The request is sent with an empty parameter object and runs on this worker
					// thread instead of the main thread.
					jsonResult = HttpComm.getData("traBk", param);
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	// 显示加载
	private void showDialog() {
		progressDialog = new Dialog(BookActivity.this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		// Cannot be cancelled, so the screen stays blocked until mHandler dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView mTextView = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		mTextView.setText("    加载中     ");
		progressDialog.show();
	}

	class ShelfAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return biList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the BookListItem, so callers read the item from biList
			// themselves, as the click listener does.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// A fresh row is inflated on every call; contentView is never reused.
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bookmain_item, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_pic);

			if (biList.size() > position) {
				if (position < biList.size()) {
					tv_name.setText(biList.get(position).getName());
				}
				// The placeholder is set first, so the row shows pictures_no until the loader
				// fills iv with the image at the item's path.
				iv.setImageResource(R.drawable.pictures_no);
				mImageLoader.loadImage(biList.get(position).getPath(), iv, true);
			} else {
				tv_name.setBackgroundResource(R.drawable.book_text);
				tv_name.setClickable(false);
				tv_name.setVisibility(View.INVISIBLE);
			}

			return view;
		}
	}
}
