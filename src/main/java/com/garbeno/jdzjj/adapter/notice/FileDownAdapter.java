/*
 * Shows a list of meeting attachments as tappable names, each formatted as title plus "." plus
 * extension. A tap opens a confirmation dialog; confirming calls downLoadFile, which rejects any
 * target path outside the base download folder, shows a shared spinner and starts a FileDownloader
 * task. The listener hides the spinner on completion, error or warn; it opens the saved file on
 * completion and shows a failure dialog on error. One ProgressDialog field is created lazily and
 * reused by every download started from this adapter.
 */
package com.garbeno.jdzjj.adapter.notice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.FileMeet;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FileDownAdapter extends BaseAdapter{

	private Context context;
	private List<FileMeet.Result> fileList;

	public FileDownAdapter(Context context,List<FileMeet.Result> fileList) {
		this.context = context;
		this.fileList = fileList;
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final FileMeet.Result result = fileList.get(position);
			
		// A new row is inflated on every call and convertView is not reused, so each row gets its
		// own click listener bound to that position's result.
		View localView = LayoutInflater.from(context).inflate(R.layout.file_action_item_tag, null);
		TextView tv = (TextView) localView.findViewById(R.id.doc_action_item_tag_text);
		tv.setText(result.getAttachmenttitle()+"."+result.getExtend());

		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		
				new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("本次下载将会花费一定的流量，确定要下载吗？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file is saved as FILE_BASE_PATH/title.extension, so two attachments
						// with the same title and extension map to the same local path.
						downLoadFile(StaticParam.API_URL+"service.do?viewFile&fileid="+result.getId(),
								StaticParam.FILE_BASE_PATH+"/"+result.getAttachmenttitle()+"."+result.getExtend());
					}
				}).show();
				
			}
		});
		
		return localView;
	}
	
	/**
	 * 下载并打开文件
	 */
	private void downLoadFile(String url,String filePath){
		// A title containing separators or ".." can point outside the base folder, so the
		// canonical path is checked before anything is written.
		final File file = new File(filePath);
		if(!isInsideBaseDir(file)){
			new AlertDialog.Builder(context).setMessage("附件下载失败！").show();
			return;
		}
		buildProgressDialog();
		File fileDir = new File(StaticParam.FILE_BASE_PATH);
	    // mkdirs runs only when the folder is missing, and its return value is not checked.
	    if(!fileDir.exists())fileDir.mkdirs();
	    
		// setup must run before getImpl so the downloader has a context.
		FileDownloader.setup(context);
		//下载并打开文件
		FileDownloader.getImpl().create(url).setPath(filePath)
		.setListener(new FileDownloadListener() {
			
			@Override
			protected void pending(BaseDownloadTask task, int soFarBytes,int totalBytes) {
			}
			
			@Override
			protected void progress(BaseDownloadTask task, int soFarBytes,int totalBytes) {
			}
			
			@Override
			protected void completed(BaseDownloadTask task) {
				cancelProgressDialog();
				FileUtil.openFile(context, file);
			}
			
			@Override
			protected void paused(BaseDownloadTask task, int soFarBytes,int totalBytes) {
			}
			
			@Override
			protected void error(BaseDownloadTask task, Throwable e) {
				cancelProgressDialog();
				new AlertDialog.Builder(context).setMessage("附件下载失败！").show();
			}
			
			@Override
			protected void warn(BaseDownloadTask task) {
				// The warn callback only hides the spinner; it neither opens the file nor reports
				// failure.
				cancelProgressDialog();
			}
		}).start();
	}

	private static boolean isInsideBaseDir(File file){
		try {
			String base = new File(StaticParam.FILE_BASE_PATH).getCanonicalPath();
			String target = file.getCanonicalPath();
			// The base path gets a trailing separator so a sibling such as /data/files2/a.pdf is
			// not accepted for base /data/files, while /data/files/a.pdf passes.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			// If either canonical path cannot be resolved, the file is treated as outside the base
			// folder and the download is refused.
			return false;
		}
	}

	private ProgressDialog progressDialog;
	/**
	 * The message and non-cancelable flag are set again on every call, so the user cannot dismiss
	 * the spinner until a listener callback hides it.
	 */
	public void buildProgressDialog(){
	    if (progressDialog==null) {
	    	progressDialog = new ProgressDialog(context);
	    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//转动的圈
	    }
	    //配置属性
	    progressDialog.setMessage("下载更新中");//提示信息
	    progressDialog.setCancelable(false);//是否可以取消
	    progressDialog.show();//显示
		}
	public void cancelProgressDialog(){
		if(progressDialog!=null){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
		    } 
		}
	}
}
