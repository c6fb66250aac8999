/*
 * Shows the pages of one periodical in a FlipView. onCreate reads the book id from the intent,
 * shows a loading dialog that cannot be cancelled, and starts getPage. getPage sends the id as
 * bookId to the "traDt" service on a worker thread, stores the reply in jsonResult and posts
 * message 1. On the main thread, mHandler builds bookList from the reply's result array, each
 * entry holding a page value and an image path, and then calls initView to wire the back button
 * and the flip adapter over that list.
 */
package com.garbeno.jdzjj.activity.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.TravelAdapter;
import com.garbeno.jdzjj.bean.BookItem;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.utils.HttpComm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.flipview.FlipView;

public class BookInfoActivity extends Activity {
    private FlipView flipView;
    /**
     * The book id from the launching intent's "id" extra; it is sent to the server as bookId.
     */
    private String id;
    private Dialog progressDialog;
    private ImageView iv_back;
    private TravelAdapter tAdapter;
    /**
     * Set by the getPage thread before it posts message 1, and read only in mHandler.
     */
    private JSONObject jsonResult;
    private List<BookItem> bookList = new ArrayList<BookItem>();

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed only for message 1, after parsing, whether the reply
            // succeeded or the alert was shown.
            if (msg.what == 1) {
                try {
                    // A null reply or a nonzero errorCode shows the failure alert; a JSONException
                    // is logged and skips initView.
                    if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {// 没有错误
                        System.out.println("期刊详情返回字段：" + jsonResult.toString());
                        JSONArray jA = jsonResult.getJSONArray("result");
                        for (int i = 0; i < jA.length(); i++) {
                            JSONObject jo = jA.getJSONObject(i);
                            BookItem bi = new BookItem();

                            bi.setPage(jo.getString("page"));
                            // Backslashes are removed from the image path before the adapter uses
                            // it.
                            bi.setImgPath((jo.getString("periodicalPath").replace("\\", "")));
                            bookList.add(bi);
                        }
                        // The back button and the FlipView are wired only here, after a successful
                        // reply, so the adapter is built over the complete bookList.
                        initView();
                    } else {
                        new AlertDialog.Builder(BookInfoActivity.this).setMessage("信息详情加载失败，请确保网络、服务正常！").show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.bookview);
        // Requires the launching intent to carry extras with an "id" string.
        id = getIntent().getExtras().getString("id");
        // 显示加载
        showDialog();
        // showDialog runs first so progressDialog is set before the reply handler or the error
        // path dismisses it.
        getPage();
    }

    /**
     * Appends five BookItems with pages "0" to "4" and no image path to bookList.
     */
    public void getData() {
        for (int i = 0; i < 5; i++) {
            BookItem bi = new BookItem();
            bi.setPage(String.valueOf(i));
            bookList.add(bi);
        }
    }

    public void getPage() {
        new Thread() {
            public void run() {
                try {
                    JSONObject param = new JSONObject();
                    param.put("bookId", id);
                    jsonResult = HttpComm.getData("traDt", param);
                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    // When building or sending the request throws, the dialog is dismissed here
                    // and no message is posted.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        flipView = (FlipView) findViewById(R.id.flip_view);
        // A new TravelAdapter is created on each call, over the same bookList.
        flipView.setAdapter(new TravelAdapter(this, bookList));
    }

    // 显示加载dialog
    private void showDialog() {
        progressDialog = new Dialog(BookInfoActivity.this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView mTextView = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        mTextView.setText("    加载中     ");
        progressDialog.show();
    }

    // 释放内存
    @Override
    protected void onDestroy() {
        // Requests a garbage collection before the activity is torn down.
        System.gc();
        super.onDestroy();
    }


}
