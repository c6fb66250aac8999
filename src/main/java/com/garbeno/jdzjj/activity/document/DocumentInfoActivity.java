/*
 * Shows one document's details in three tabs. onCreate reads the document id, type and routing ids
 * from the launching intent and stores the id in StaticParam.DOC_VIEW_ID. For a 待收公文 type it also
 * fires a receive request. A worker thread fetches the detail through HttpComm and posts the JSON
 * to mHandler on the main thread, which parses it into docDetailDao and blyj, builds the deal,
 * flow and attachment tabs, and closes the loading dialog. A top-bar button opens
 * DocInfoPopupWindow, whose choices switch tabs by tag through OnclickTestListener.
 */
package com.garbeno.jdzjj.activity.document;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.DocAttachmentDao;
import com.garbeno.jdzjj.bean.DocDetailDao;
import com.garbeno.jdzjj.bean.DocInfoItem;
import com.garbeno.jdzjj.bean.YbDao;
import com.garbeno.jdzjj.bean.YblcDao;
import com.garbeno.jdzjj.bean.YbyjDao;
import com.garbeno.jdzjj.bean.ZbDao;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.fragment.DocAttachFragment;
import com.garbeno.jdzjj.fragment.DocDealFragment;
import com.garbeno.jdzjj.fragment.DocFlowFragment;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.DocInfoPopupWindow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentInfoActivity extends TabActivity implements
        PopupWindow.OnDismissListener {
    /**
     * Document id from the intent; it is also copied to StaticParam.DOC_VIEW_ID, and that static
     * is what the detail request actually sends.
     */
    private String docuid;
    private String type;
    /**
     * Used only by doReceive, where it is sent as "lzid".
     */
    private String lzid;//流转ID
    /**
     * Not sent in any request here; it is passed through to the deal tab in its bundle.
     */
    private String ybid;//阅办ID

    /********************** 界面变量 ***********************/
    private ImageButton back_btn, top_text;
    private TextView top_title;

    private TabHost tabHost;
    /**
     * Created in initView; OnPopwindow returns early while it is still null.
     */
    private DocInfoPopupWindow docPopupWindow = null;

    /**
     * Built and shown by showDialog before initData starts, so it already exists when the detail
     * reply is handled.
     */
    private Dialog progressDialog;

    // 返回公文信息变量
    private DocDetailDao docDetailDao = new DocDetailDao();
    /**
     * Handling opinion text. It stays empty unless the reply has a non-null blMap, and it reaches
     * the deal tab as "blyj".
     */
    private String blyj = "";

    /**
     * Set to the newest instance in onCreate and not cleared anywhere in this class.
     */
    public static DocumentInfoActivity instance = null;
    private GoogleApiClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.documentinfo);

        // The intent must carry extras with a "type" string, or the equals check below throws.
        Bundle bundle = getIntent().getExtras();
        docuid = bundle.getString("docuid");
        type = bundle.getString("type");
        lzid = bundle.getString("lzid");
        ybid = bundle.getString("ybid");
        // Must be set before initData, because its worker thread reads this static rather than
        // docuid.
        StaticParam.DOC_VIEW_ID = docuid;
        // Only the 待收公文 type triggers the receive call, and its what=2 reply does not change the
        // screen.
        if (type.equals("待收公文")) {
            doReceive();
        }
        // 显示进度条
        showDialog();
        // Order matters: the dialog is created first so the what=1 reply can always dismiss it,
        // and the views are set up while the request is still in flight.
        initData();
        initView();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void initView() {
        // The activity registers itself for the popup's dismissal, but onDismiss does nothing.
        docPopupWindow = new DocInfoPopupWindow(this);
        docPopupWindow.setOnDismissListener(this);

        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("公文详情");
        top_text = (ImageButton) findViewById(R.id.top_text);
        // Tapping this button drops the popup menu below it.
        top_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnPopwindow();
            }
        });
    }

    /**
     * 请求详情数据
     */
    private void initData() {
        // The request runs off the main thread. Its result comes back in a what=1 message to
        // mHandler.
        new Thread() {
            public void run() {
                try {
                    // 参数设置
                    JSONObject json_send = new JSONObject();
                    // User and department ids come from StaticParam, so they must be filled before
                    // this screen opens.
                    json_send.put("docuid", StaticParam.DOC_VIEW_ID);
                    json_send.put("userid", StaticParam.USER_ID);
                    json_send.put("depid", StaticParam.DEPT_ID);
                    // 通知主线程查询操作已完成
                    Message m = new Message();
                    // HttpComm.getData blocks this worker thread. Its result becomes the message
                    // object, which the handler casts to JSONObject and treats as a failure when
                    // null.
                    m.obj = HttpComm.getData("getDocDetial", json_send);
                    m.what = 1;
                    mHandler.sendMessage(m);
                } catch (Exception ex) {
                    // On an exception no message is posted for this request, so the handler gets
                    // no what=1 from it.
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 发送待收公文接口
     */
    public void doReceive() {
        new Thread() {
            public void run() {
                try {
                    // 参数设置
                    JSONObject json_send = new JSONObject();
                    json_send.put("userId", StaticParam.USER_ID);
                    json_send.put("lzid", lzid);
                    // 通知主线程查询操作已完成
                    Message m = new Message();
                    m.obj = HttpComm.getData("doGwReceive", json_send);
                    m.what = 2;
                    mHandler.sendMessage(m);
                } catch (Exception ex) {
                    // On failure an empty what=2 is still posted, and its null obj is skipped by
                    // the handler's null check.
                    mHandler.sendEmptyMessage(2);
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    // 负责接收子线程的查询结果并且更新到界面
    private Handler mHandler = new Handler() {
        // what=1 carries the detail reply and builds the tabs, then dismisses progressDialog;
        // what=2 carries the receive reply, which may come first.
        public void handleMessage(Message m) {
            // Both replies are cast here; obj is null for the empty failure message.
            JSONObject jsonResult = (JSONObject) m.obj;
            switch (m.what) {
                case 1:
                    try {
                        // Only a reply with errorCode 0 is parsed. A null reply or any other code
                        // shows the failure alert instead.
                        if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                            Log.i("公文详情返回字段--------", jsonResult.toString());
                            // Document fields live under result.doc, while ybList, zbList and
                            // blMap sit directly under result.
                            JSONObject jo = jsonResult.getJSONObject("result").getJSONObject("doc");
                            YbyjDao yjD = new YbyjDao();
                            // 办理时限
                            yjD.setDbType("");
                            yjD.setSwTime("");
                            yjD.setYbyj("");

                            // 公文基本信息
                            DocInfoItem df = new DocInfoItem();
                            df.setContent(jo.getString("docBody"));// 公文正文
                            df.setDocNO(jo.getString("wh"));// 文号
                            // Set to true whatever attList contains; an empty attList still yields
                            // an empty list.
                            df.setHasAttach(true);// 有无附件
                            df.setDocuID(jo.getString("id"));// 公文ID
                            df.setTitle(jo.getString("title"));// 标题
                            df.setGwBodyPath(jo.getString("gwBodyPath"));// 公文存放地址
                            df.setGwBodyPrefix(jo.getString("gwBodyPrefix"));// 公文前缀
                            df.setPubTime(jo.getString("send_time"));// 公文时间
                            df.setPubDept(jo.getString("sender_dep_name"));// 发布部门
                            df.setWriteId("");// 手写ID
                            df.setWritePath("");// 手写路径

                            // Each attachment keeps only its path and title, in server order.
                            JSONArray ja = jo.getJSONArray("attList");
                            ArrayList<DocAttachmentDao> dadDao = new ArrayList<DocAttachmentDao>();
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject perRow = (JSONObject) ja.get(i);
                                DocAttachmentDao dd = new DocAttachmentDao();
                                dd.setAttachpath(perRow.getString("attachPath"));
                                dd.setAttachtitle(perRow.getString("attachmenttitle"));
                                dadDao.add(dd);
                            }

                            // 办理记录
                            JSONArray ybJA = jsonResult.getJSONObject("result").getJSONArray("ybList");
                            ArrayList<YbDao> ybDao = new ArrayList<YbDao>();
                            for (int i = 0; i < ybJA.length(); i++) {
                                JSONObject perRow = (JSONObject) ybJA.get(i);
                                YbDao yd = new YbDao();
                                yd.setActionlxName(perRow.getString("actionlxName"));
                                yd.setBlruserName(perRow.getString("blruserName"));
                                yd.setBlresult(perRow.getString("blresult"));
                                yd.setBltime(perRow.getString("bltime"));
                                // The flag marks which list a record came from: 阅办 here, and 转办 in
                                // the zbList loop below.
                                yd.setFlag("阅办");
                                yd.setYbtype(perRow.getString("ybtype"));
                                yd.setYbtypeName(perRow.getString("ybtypeName"));
                                yd.setZftime(perRow.getString("zftime"));
                                yd.setZfrName(perRow.getString("zfruserName"));
                                ybDao.add(yd);
                            }

                            // 转办记录
                            JSONArray zbJA = jsonResult.getJSONObject("result").getJSONArray("zbList");
                            ArrayList<ZbDao> zbDao = new ArrayList<ZbDao>();
                            for (int i = 0; i < zbJA.length(); i++) {
                                JSONObject perRow = (JSONObject) zbJA.get(i);
                                ZbDao zd = new ZbDao();
                                zd.setActionlxName(perRow.getString("actionlxName"));
                                zd.setBlruserName(perRow.getString("blruserName"));
                                zd.setBlresult(perRow.getString("blresult"));
                                zd.setFlag("转办");
                                zd.setYbtype(perRow.getString("ybtype"));
                                zd.setYbtypeName(perRow.getString("ybtypeName"));
                                zd.setZftime(perRow.getString("zftime"));
                                zd.setBltime(perRow.getString("bltime"));
                                zd.setZfrName(perRow.getString("zfruserName"));
                                zbDao.add(zd);
                            }
                            //办理流程
                            YblcDao yblcD = new YblcDao();
                            // The two record lists travel together in one YblcDao, which
                            // initTabWidget publishes through StaticParam.
                            yblcD.setYbDao(ybDao);
                            yblcD.setZbDao(zbDao);

                            // 数据加入Dao中
                            docDetailDao.setYbDao(yjD);
                            docDetailDao.setDadDao(dadDao);
                            docDetailDao.setDeDao(df);
                            docDetailDao.setyDao(yblcD);
                            //是否收藏
                            docDetailDao.setIsFavorite(jo.getString("isFavorite"));
                            //办理意见
                            JSONObject jsonObject = jsonResult.getJSONObject("result");
                            // getString throws if blMap is missing. Android's org.json returns a
                            // JSON null as the text "null", and this check skips that case, so
                            // blyj stays empty.
                            if (jsonObject.getString("blMap") != null && !"null".equals(jsonObject.getString("blMap"))) {
                                blyj = jsonResult.getJSONObject("result").getJSONObject("blMap").getString("blresult");
                            }
                            // Tabs are built only after a fully successful parse. A JSONException
                            // from any missing field above leaves the screen without tabs.
                            initTabWidget();
                        } else {
                            new AlertDialog.Builder(DocumentInfoActivity.this)
                                    .setMessage("信息详情加载失败，请确保网络、服务正常！").show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        if (jsonResult != null) {
                            jsonResult.getInt("errorCode");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // This runs for the detail reply even after a JSONException was caught above.
            if (m.what == 1)
                progressDialog.dismiss();
            super.handleMessage(m);
        }
    };

    private void initTabWidget() {

        // The deal tab receives the document fields one by one in a Bundle, plus the attachment
        // list as the "ret" extra.
        Intent dealIntent = new Intent();
        dealIntent.setClass(DocumentInfoActivity.this, DocDealFragment.class);
        Bundle bd = new Bundle();
        bd.putString("title", docDetailDao.getDeDao().getTitle());
        bd.putString("docNO", docDetailDao.getDeDao().getDocNO());
        bd.putString("pubDept", docDetailDao.getDeDao().getPubDept());
        bd.putString("pubTime", docDetailDao.getDeDao().getPubTime());
        bd.putString("docuID", docDetailDao.getDeDao().getDocuID());
        bd.putString("content", docDetailDao.getDeDao().getContent());
        bd.putString("dbType", docDetailDao.getYbDao().getDbType());
        bd.putString("isFavorite", docDetailDao.getIsFavorite());

        bd.putString("type", type);
        bd.putString("ybid", ybid);
        bd.putString("gwBodyPath", docDetailDao.getDeDao().getGwBodyPath());
        bd.putString("gwBodyPrefix", docDetailDao.getDeDao().getGwBodyPrefix());
        bd.putString("writePath", "");
        bd.putString("writeId", "");
        bd.putString("blyj", blyj);
        dealIntent.putExtras(bd);
        // The attachment list goes in under "ret", the same key the attach tab's intent uses.
        dealIntent.putExtra("ret", docDetailDao.getDadDao());

        Intent flowIntent = new Intent();
        flowIntent.setClass(DocumentInfoActivity.this, DocFlowFragment.class);
        // The flow tab's intent has no extras; its data is left in StaticParam.YBLCDAO before the
        // tab is added.
        StaticParam.YBLCDAO = docDetailDao.getyDao();

        Intent attachIntent = new Intent();
        attachIntent.setClass(DocumentInfoActivity.this, DocAttachFragment.class);
        attachIntent.putExtra("ret", docDetailDao.getDadDao());

        tabHost = getTabHost();
        // Indexes become the tags "0", "1" and "2", which the next line and OnclickTestListener
        // select by.
        addTab(0, dealIntent);
        addTab(1, flowIntent);
        addTab(2, attachIntent);
        tabHost.setCurrentTabByTag("0");
    }

    /**
     * Uses the index as the tab tag, so addTab(1, flowIntent) gives tag "1". Each tab gets its own
     * freshly inflated bar_tab_widget view as indicator and starts the intent's activity as its
     * content.
     */
    private void addTab(int index, Intent intent) {
        View view = LayoutInflater.from(tabHost.getContext()).inflate(
                R.layout.bar_tab_widget, null);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("" + index).setIndicator(view)
                .setContent(intent);
        tabHost.addTab(tabSpec);
    }

    /**
     * Required by OnDismissListener; closing the popup needs no action here.
     */
    public void onDismiss() {
    }

    // 显示More菜单
    private void OnPopwindow() {
        // Guards calls made before initView has created the popup.
        if (docPopupWindow == null) {
            return;
        }
        int[] location = new int[2];
        View v = findViewById(R.id.top_text);
        if (v != null)
            v.getLocationOnScreen(location);
        docPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        // Drops the menu under the top-right button, shifted 10 pixels to the right.
        docPopupWindow.showAsDropDown(v, 10, 0);

    }

    /**
     * Maps the three menu rows to tab tags 0, 1 and 2; any other view id only closes the popup.
     */
    public void OnclickTestListener(View view) {
        switch (view.getId()) {
            case R.id.layoutSeclect1:
                tabHost.setCurrentTabByTag("0");
                break;
            case R.id.layoutSeclect2:// 流程
                tabHost.setCurrentTabByTag("1");
                break;
            case R.id.layoutSeclect3:// 附件
                tabHost.setCurrentTabByTag("2");
                break;
        }
        if (docPopupWindow != null) {
            docPopupWindow.dismiss();
        }
    }

    /*************************************** 显示更新等待框 *******************************/
    private void showDialog() {
        // Custom-styled, non-cancelable dialog with a transparent window background, so the back
        // key cannot close it. In this class only the what=1 reply dismisses it.
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        TextView msg = (TextView) progressDialog
                .findViewById(R.id.id_tv_loadingmsg);
        msg.setText("    加载中     ");
        progressDialog.show();
    }

}
