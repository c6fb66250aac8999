/*
 * Converts a recorded WAV file to MP3 through a native LAME library and then closes. The temporary
 * WAV path and the target MP3 path arrive as intent extras, and onCreate starts the conversion
 * straight away. A background thread runs the native conversion, deletes the temporary file, sets
 * result code 100 and finishes. If the WAV file does not exist, the activity finishes without
 * setting a result.
 */
package com.garbeno.jdzjj.audiorecorder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.garbeno.jdzjj.utils.CommonUtils;

import java.io.File;

/**
 * 进行wav格式文件转码
 *
 */
public class LameActivity extends Activity {
           
	private String tempPath;  //生成temp文件路径
	private String realPath; //最终生成的录音文件路径
	    private ProgressDialog pd;
	             
	    static {
	        // The library must be loaded before Convert or getVersion is called, so it loads once
	        // when the class is loaded.
	        System.loadLibrary("mp3lame");
	    } 
	             
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        pd = new ProgressDialog(this);
	        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        Intent temp = getIntent();
	        tempPath = temp.getStringExtra("tempPath");
	        realPath = temp.getStringExtra("realPath");
	        // The View argument is not used, so null is passed.
	        convert(null);

	    } 
	             
	    public void getlameversion(View view) {
	        String version = getVersion();
	        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	    }
	
	    public void convert(View view) {
	        final String wav = tempPath;
	        final String mp3 = realPath;
	        final File wavfile = new File(wav);
	                 
	        if (!wavfile.exists()) {
	            Log.i("Debug", "合成MP3文件不存在");
	            this.finish();
	            return;
	        } 
	                 
	        // The bar's maximum is the WAV size in bytes, cast to int, so progress set through
	        // setPDProgress is read on that byte scale.
	        final int length = (int) wavfile.length();
	        pd.setMax(length);
	        pd.show();
	                 
	        new Thread() {
	            public void run() {
	                //进行转码(wav格式转换为mp3格式)
	                Convert(wav, mp3);
	                //删除临时文件
	                CommonUtils.deleteFile(tempPath);
	                pd.dismiss();
	                // Code 100 is set only on this path, after conversion and deletion have run.
	                setResult(100); //返回码
	                finish();
	            } 
	                     
	        }.start();
	    } 
	                 
	    public void setPDProgress(int i) {
	        pd.setProgress(i);
	    } 
	                 
	    /**
	     * Converts the file at wavPath and writes the MP3 to mp3Path, blocking the calling thread
	     * until it returns.
	     */
	    public native void Convert(String wavPath, String mp3Path);
	                 
	    public native String getVersion();

}
