/*
 * Password-change screen that checks the three input fields locally and then sends the old and new
 * passwords to the server on a background thread. The worker thread stores the reply in the shared
 * jsonResult field and posts message 1. The handler reads that field on the thread that created
 * the handler, which is the main thread. After a successful change, automatic login is switched
 * off and the login screen is opened.
 */
package com.garbeno.jdzjj.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.LoginActivity;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdActivity extends Activity {
    private ImageButton ib_back;
    private EditText et_opwd, et_pwd1, et_pwd2;
    private Button btn_submit;
    private Context mContext;
    private JSONObject jsonResult;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 添加Activity到堆栈
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_updatepwd);
        mContext = this;
        initView();
    }

    private void initView() {
        et_opwd = (EditText) findViewById(R.id.et_opwd);
        et_pwd1 = (EditText) findViewById(R.id.et_pwd1);
        et_pwd2 = (EditText) findViewById(R.id.et_pwd2);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdatePwdActivity.this.finish();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: current password, new
                // password and confirmation must all be non-empty; new and confirmation must
                // match; new must differ from current; and new must be at least 6 characters. All
                // values are trimmed first, so for example "abc12 " is rejected as 5 characters
                // long.
                if (TextUtils.isEmpty(et_opwd.getText().toString().trim())) {
                    Toast.makeText(mContext, "请填写原密码！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_pwd1.getText().toString().trim())) {
                    Toast.makeText(mContext, "请填写新密码！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_pwd2.getText().toString()
                        .trim())) {
                    Toast.makeText(mContext, "请填写确认新密码！",
                            Toast.LENGTH_SHORT).show();
                } else if (!et_pwd1.getText().toString().trim()
                        .equals(et_pwd2.getText().toString().trim())) {
                    Toast.makeText(mContext, "2次密码输入的不一致！",
                            Toast.LENGTH_SHORT).show();
                } else if (et_opwd.getText().toString().trim()
                        .equals(et_pwd1.getText().toString().trim())) {
                    Toast.makeText(mContext, "新密码不能与旧密码相同！",
                            Toast.LENGTH_SHORT).show();
                } else if (et_pwd1.getText().toString().trim().length() < 6) {
                    Toast.makeText(mContext, "新密码至少6位！", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    submit();
                }

            }
        });

    }

    /**
     * The request runs off the main thread because HttpComm.getData performs network input and
     * output. If building or sending the request throws, the stack trace is printed and no message
     * is posted, so the user gets no feedback.
     */
    private void submit() {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject param = new JSONObject();
                    param.put("userid", StaticParam.USER_ID);
                    param.put("oldPwd", et_opwd.getText().toString().trim());
                    param.put("newPwd", et_pwd1.getText().toString().trim());
                    // jsonResult is written here and read in handleMessage, and the message is
                    // only sent after this assignment.
                    jsonResult = HttpComm.getData("updatePhonePwd", param);
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The handler is created during activity construction, so handleMessage runs on the main
     * thread, where dialogs and toasts can be shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    // An errorCode of 0 means success and 1 means a wrong current password. A null
                    // reply or any other code shows the generic failure toast. A reply with no
                    // errorCode throws JSONException, which is caught and printed without a
                    // message to the user.
                    if (jsonResult != null
                            && jsonResult.getInt("errorCode") == 0) {
                        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("修改成功")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        SharedPreferences mySharedPreferences = getSharedPreferences("test",
                                                Activity.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                                        // Setting autologin to "0" in the "test" preferences makes
                                        // the user enter the new password. commit writes it
                                        // synchronously before the login screen starts.
                                        editor.putString("autologin", "0");
                                        editor.commit();
                                        Intent intent_log = new Intent();
                                        intent_log.setClass(mContext,
                                                LoginActivity.class);
                                        startActivity(intent_log);
                                    }

                                }).show();

                    } else if (jsonResult != null
                            && jsonResult.getInt("errorCode") == 1) {
                        ToastUtil.show(mContext, "当前密码错误，请重试");

                    } else {
                        ToastUtil.show(mContext, "修改失败，请重试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
