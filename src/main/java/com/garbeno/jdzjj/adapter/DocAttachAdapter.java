/*
 * Lists a document's attachments by title and downloads the tapped one after the user confirms.
 * The confirm handler stores the attachment's path and title in fields and calls downFile.
 * downFile chooses external storage or the app's files directory, resets the notification, and
 * starts a DownRunnable on a worker thread unless the flag says one is already running. The
 * runnable streams the URL into the target file through downloadFile, which updates the
 * notification's progress bar along the way. It then posts a message to downHandler, which either
 * switches the notification to a tap-to-open entry and launches a viewer, or shows a failure state
 * and a dialog.
 */
package com.garbeno.jdzjj.adapter;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.DocAttachmentDao;
import com.garbeno.jdzjj.common.OpenCustom;
import com.garbeno.jdzjj.fragment.DocAttachFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Adapter for a document's attachment list. Tapping a title asks for confirmation, then downloads
 * the file in a background thread, shows progress in a notification and opens the file when done.
 * All downloads share one notification id and one set of fields, so each tap overwrites the URL,
 * name and target file of the one before; a finished download opens the file it wrote.
 */
public class DocAttachAdapter extends BaseAdapter {
    //分别对应下载完成、下载失败两种提示信息
    private static final int DOWNLOAD_COMPLETE = 0;
    /**
     * The handler treats any message code other than DOWNLOAD_COMPLETE as a failure, so this value
     * only needs to differ from it.
     */
    private static final int DOWNLOAD_FAIL = 1;
    /**
     * Every notify call uses this id, so each update replaces the single download entry in the
     * status bar instead of adding a new one.
     */
    private static final int NOTIFY_DOWN_ID = 1;//通知消息下载id
    String pubDept;
    String title;
    /**
     * Resolved against the external storage root, and only used when that storage is mounted.
     */
    private String downDir = "czjoa/attach";//下载目录
    /**
     * Written by the worker thread in its catch block and appended to the notification text by the
     * failure branch of downHandler.
     */
    private String downErrorMsg = "";
    private File downFullDir = null;//下载目录的完整路径
    /**
     * Rebuilt by every downFile call; DownRunnable copies it into its own field when constructed,
     * so later reassignments do not change the running download's target.
     */
    private File downFullFile = null;//下载后的完整文件
    private Context context;
    private List<DocAttachmentDao> attachList;
    //消息处理
    private Handler downHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //下载完成
            if (msg.what == DOWNLOAD_COMPLETE) {
                File downFullFile = (File) msg.obj;
                try {
                    Intent intentOpenWithOther = new Intent(
                            android.content.Intent.ACTION_VIEW);
                    intentOpenWithOther.setAction(android.content.Intent.ACTION_VIEW);
                    // Required when startActivity is called from a Context that is not an
                    // Activity.
                    intentOpenWithOther.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // 获取文件file的MIME类型
                    String type = OpenCustom.getMIMEType(downFullFile);
                    // 设置intentOpenWithOther的数据和类型
                    intentOpenWithOther.setDataAndType(
                            Uri.fromFile(downFullFile), type);
                    // Replaces the pending intent set in downFile, so tapping the finished
                    // notification opens the file with a viewer instead of the fragment intent.
                    downPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
                            intentOpenWithOther, 0);
                    //提示音
                    downNotification.defaults = Notification.DEFAULT_SOUND;
                    downNotification.contentIntent = downPendingIntent;
                    downNotification.contentView.setViewVisibility(R.id.update_notification_progressblock, View.GONE);
                    downNotification.contentView.setTextViewText(R.id.update_notification_progresstext, "点击打开！");
                    // The notification is updated before startActivity, so it still reads as
                    // tap-to-open even if the launch below throws.
                    downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);
                    // 跳转
                    context.startActivity(intentOpenWithOther);
                } catch (Exception e) {
                    // Reached when any step above throws, for example when no installed app
                    // accepts the intent; the file stays on disk.
                    new AlertDialog.Builder(context).setTitle("提示").setMessage("打开失败，请确保手机已下载 安装打开 " + "附件关联类型 的相关软件")
                            .setPositiveButton("确定", null).show();
                }

            } else {
                // This branch also runs for DOWNLOAD_FAIL. It hides the progress block and shows
                // the stored exception text next to the failure label.
                downNotification.contentView.setViewVisibility(R.id.update_notification_progressblock, View.GONE);
                downNotification.contentView.setTextViewText(R.id.update_notification_progresstext, "下载失败！" + downErrorMsg);
                downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);
                new AlertDialog.Builder(context).setTitle("警告").setMessage("请检查网络连接，附件下载失败。")
                        .setPositiveButton("确定", null).show();
            }
        }
    };
    private Intent downIntent = null;//点击通知时的跳转
    private String downName = "";//下载的文件名称
    private Notification downNotification = null;
    private NotificationManager downNotificationManager = null;
    private PendingIntent downPendingIntent = null;

    /**
     * Set to true by the worker at the start of run and cleared on both the success and exception
     * paths. While it is true, downFile still rebuilds the notification and target fields but
     * starts no new thread.
     */
    private boolean is_downing = false;//是否正在下载
    private ProgressDialog progressDialog = null;
    int scrollHeight = 0;

    /**
     * Set just before downFile and read by the worker only when it begins downloading, unlike the
     * target file, which DownRunnable captures at construction.
     */
    public String strURL = "";

    public DocAttachAdapter(Context context, List<DocAttachmentDao> attachList) {
        super();
        this.context = context;
        // The list is kept by reference, so changes made to it by the caller show up in getCount
        // and getView.
        this.attachList = attachList;
    }

    @Override
    public int getCount() {

        return attachList.size();
    }

    @Override
    public Object getItem(int position) {
        return attachList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DocAttachmentDao _dad = attachList.get(position);
        // Inflates a fresh row on every call and ignores convertView, so no state carries over
        // from a recycled row.
        View itemView = LayoutInflater.from(context).inflate(R.layout.doc_attachment_item, null);
        TextView tv = (TextView) itemView.findViewById(R.id.tv_attach_title);
        tv.setText(_dad.getAttachtitle());
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setTitle("提示").setMessage("本次下载将会花费一定的流量，确定要下载吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Both fields must be set before downFile, because it builds the target
                        // path from downName and the worker reads strURL.
                        strURL = _dad.getAttachpath();
                        downName = _dad.getAttachtitle();
                        downFile();
                    }
                }).show();
            }
        });
        return itemView;
    }

    //下载文件
    public void downFile() {
        downNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A new Notification each time, so a previous download's content intent and completion
        // text are discarded.
        downNotification = new Notification();
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            downFullDir = new File(Environment.getExternalStorageDirectory(),
                    downDir);
        } else {
            downFullDir = context.getFilesDir();
        }

        // getName drops any directory part of the title; for example, the title "a/b.doc" is saved
        // as "b.doc" inside the download directory.
        downFullFile = new File(downFullDir.getPath(), new File(downName).getName());

        //获取文件权限
        if (!downFullFile.setExecutable(true, false)) {
            Log.e(toString(), "setExecutable failed: " + downFullFile.getPath());
        }

        // Initial tap target for the notification while downloading; the completion handler swaps
        // it for the open-file intent.
        downIntent = new Intent(context, DocAttachFragment.class);
        downPendingIntent = PendingIntent.getActivity(context,
                0, downIntent, 0);
        downNotification.icon = R.drawable.app_icon;
        downNotification.tickerText = "开始公文附件的下载任务";

        downNotification.contentIntent = downPendingIntent;

        RemoteViews remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.down_notification);
        // The progress bar is scaled 0 to 100, matching the percentages computed in downloadFile.
        remoteViews.setProgressBar(R.id.update_notification_progressbar, 100, 0, false);
        remoteViews.setTextViewText(R.id.update_notification_progresstext, "0%");
        downNotification.contentView = remoteViews;
        downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);

        if (!is_downing)
            new Thread(new DownRunnable()).start();
    }

    //保存文件
    public long downloadFile(String downloadUrl, File saveFile) throws Exception {
        int currentSize = 0;
        long totalSize = 0;
        int updateTotalSize = 0;
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        int downloadCount = 0;
        try {
            URL url = new URL(downloadUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
            if (currentSize > 0) {
                httpConnection.setRequestProperty("RANGE", "bytes="
                        + currentSize + "-");
            }
            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(20000);
            updateTotalSize = httpConnection.getContentLength();
            // Only 404 is checked explicitly; the thrown exception sends the worker down its
            // failure path.
            if (httpConnection.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
            is = httpConnection.getInputStream();
            // The false argument opens the file for overwrite, so any earlier copy with the same
            // name is truncated.
            fos = new FileOutputStream(saveFile, false);
            byte[] buffer = new byte[4096];
            int readsize = 0;
            while ((readsize = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readsize);
                totalSize += readsize;
                // 为了防止更新UI等操作太过于频繁而导致卡顿,所以当百分比达到5时才更新UI
                if ((downloadCount == 0)
                        || (int) (totalSize * 100 / updateTotalSize) - 5 > downloadCount) {
                    downloadCount += 5;
                    downNotification.contentView.setProgressBar(R.id.update_notification_progressbar, 100, (int) (totalSize * 100 / updateTotalSize), false);
                    downNotification.contentView.setTextViewText(R.id.update_notification_progresstext, (int) (totalSize * 100 / updateTotalSize) + "%");
                    downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);
                }
            }
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        return totalSize;
    }

    //下载文件
    class DownRunnable implements Runnable {
        /**
         * Field initializers run when the runnable is constructed on the caller's thread,
         * capturing a message and the current downFullFile before the thread starts.
         */
        Message message = downHandler.obtainMessage();
        File file = downFullFile;

        @Override
        public void run() {
            // Defaults to success; the catch block rewrites what to DOWNLOAD_FAIL before sending.
            message.what = DOWNLOAD_COMPLETE;
            message.obj = file;
            is_downing = true;
            try {
                if (!downFullDir.exists()) {
                    downFullDir.mkdirs();
                }
                // The return value is ignored; an existing file is overwritten by downloadFile
                // anyway.
                file.createNewFile();
                Log.i(toString(), strURL);
                // A download that writes zero bytes sends no message, so the notification keeps
                // its last progress state and no dialog appears.
                if (downloadFile(strURL, file) > 0) {
                    downHandler.sendMessage(message);
                }
                is_downing = false;
            } catch (Exception ex) {
                Log.e(toString(), ex.toString());
                message.what = DOWNLOAD_FAIL;
                // Stored in the shared field so the handler can show it in the notification text.
                downErrorMsg = ex.toString();
                is_downing = false;
                downHandler.sendMessage(message);
            }
        }
    }
}
