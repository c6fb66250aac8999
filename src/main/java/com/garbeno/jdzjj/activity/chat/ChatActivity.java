package com.garbeno.jdzjj.activity.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.ChatAdapter;
import com.garbeno.jdzjj.audiorecorder.LameActivity;
import com.garbeno.jdzjj.db.ChatProvider;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.service.XXService;
import com.garbeno.jdzjj.utils.T;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The conversation with one contact (extras pID, name, account): its messages, a text box, a picture from the
 * gallery and a recorded voice (wav made mp3 by LameActivity).
 */
public class ChatActivity extends Activity implements View.OnClickListener {
	private static final int REQUEST_PICTURE = 1;
	private static final int REQUEST_VOICE = 2;
	private static final int PICTURE_SIDE = 1024;
	private static final int SAMPLE_RATE = 8000;
	private static final String[] FROM = {"_id", "date", "message", "from_me", "read", "jid"};

	private String mJid;
	private ListView mListView;
	private ChatAdapter mAdapter;
	private EditText mInput;
	private Button mVoiceBtn;
	private XXService mXxService;

	private AudioRecord mRecorder;
	private Thread mRecordThread;
	private long mRecordStart;
	private String mVoiceName;

	private ContentObserver mChatObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			mAdapter.changeCursor(query());
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof XXService.XXBinder) {
				mXxService = ((XXService.XXBinder) service).getService();
				mXxService.clearNotification(mJid);
				mXxService.resetNotificationCounter(mJid);
				mXxService.setShownJid(mJid);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXxService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		Intent intent = getIntent();
		String account = intent.getStringExtra("account");
		if (account == null || account.length() == 0) {
			// PersonInfoActivity passes only pID and name.
			DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
			account = helper.querypersonAccount(helper.getReadableDatabase(), intent.getStringExtra("pID"));
		}
		mJid = XXService.getJid(this, account);

		((TextView) findViewById(R.id.top_title)).setText(intent.getStringExtra("name"));
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.chat_send).setOnClickListener(this);
		findViewById(R.id.chat_picture).setOnClickListener(this);
		mVoiceBtn = (Button) findViewById(R.id.chat_voice);
		mVoiceBtn.setOnClickListener(this);
		mInput = (EditText) findViewById(R.id.chat_input);
		mListView = (ListView) findViewById(R.id.chat_list);
		mAdapter = new ChatAdapter(this, query(), FROM);
		mListView.setAdapter(mAdapter);

		bindService(new Intent(this, XXService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ContentValues values = new ContentValues();
		values.put("read", 1);
		getContentResolver().update(ChatProvider.CONTENT_URI, values, "jid = ? AND from_me = 0 AND read = 0",
				new String[]{mJid});
		mAdapter.changeCursor(query());
		mListView.setSelection(mAdapter.getCount() - 1);
		getContentResolver().registerContentObserver(ChatProvider.CONTENT_URI, true, mChatObserver);
		if (mXxService != null) {
			mXxService.setShownJid(mJid);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		getContentResolver().unregisterContentObserver(mChatObserver);
		if (mXxService != null) {
			mXxService.setShownJid(null);
		}
	}

	@Override
	protected void onDestroy() {
		if (mRecorder != null) {
			endRecording();
		}
		unbindService(mServiceConnection);
		mAdapter.changeCursor(null);
		super.onDestroy();
	}

	private Cursor query() {
		return getContentResolver().query(ChatProvider.CONTENT_URI, FROM, "jid = ?", new String[]{mJid}, "_id");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.chat_send:
			String text = mInput.getText().toString();
			if (text.trim().length() > 0 && send(text)) {
				mInput.setText("");
			}
			break;
		case R.id.chat_picture:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICTURE);
			break;
		case R.id.chat_voice:
			if (mRecorder == null) {
				startRecording();
			} else {
				stopRecording();
			}
			break;
		default:
			break;
		}
	}

	private boolean send(String message) {
		if (mXxService != null && mXxService.sendMessage(mJid, message)) {
			return true;
		}
		T.showShort(this, "发送失败，未连接到聊天服务器");
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
				byte[] jpeg = readPicture(data.getData());
				send("<picture_YY>" + Base64.encodeToString(jpeg, Base64.NO_WRAP) + "@" + System.currentTimeMillis());
			} else if (requestCode == REQUEST_VOICE && resultCode == 100) {
				// The mp3 stays as TZOACHAT/Record/<seconds@time>.mp3, where ChatAdapter looks for it.
				byte[] mp3 = readFile(new File(voicePath(mVoiceName)));
				String[] parts = mVoiceName.split("@");
				send("<voice_YY>" + Base64.encodeToString(mp3, Base64.NO_WRAP) + "&" + parts[0] + "@" + parts[1]);
			}
		} catch (Exception e) {
			T.showShort(this, "发送失败");
		}
	}

	/** The picture as JPEG, scaled down to at most PICTURE_SIDE pixels a side. */
	private byte[] readPicture(Uri uri) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > PICTURE_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		in = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	private static byte[] readFile(File file) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(file);
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private String tempPath() {
		return new File(getCacheDir(), "voice.wav").getPath();
	}

	private static String voicePath(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "TZOACHAT/Record");
		dir.mkdirs();
		return new File(dir, name + ".mp3").getPath();
	}

	/** Records 16-bit mono PCM from the microphone into a wav file until stopRecording. */
	private void startRecording() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
			return;
		}
		final int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
			recorder.release();
			T.showShort(this, "无法录音");
			return;
		}
		recorder.startRecording();
		mRecorder = recorder;
		mRecordStart = System.currentTimeMillis();
		mVoiceBtn.setText("停止");
		mRecordThread = new Thread() {
			public void run() {
				try {
					FileOutputStream out = new FileOutputStream(tempPath());
					out.write(new byte[44]);
					byte[] buf = new byte[size];
					for (int n; (n = recorder.read(buf, 0, buf.length)) >= 0 && mRecorder == recorder; ) {
						out.write(buf, 0, n);
					}
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mRecordThread.start();
	}

	private void endRecording() {
		AudioRecord recorder = mRecorder;
		mRecorder = null;
		mVoiceBtn.setText("录音");
		recorder.stop();
		try {
			mRecordThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		recorder.release();
	}

	/** Ends the recording, completes the wav header and has LameActivity make the mp3. */
	private void stopRecording() {
		endRecording();
		try {
			RandomAccessFile wav = new RandomAccessFile(tempPath(), "rw");
			int data = (int) wav.length() - 44;
			ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
			header.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
					.putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
					.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
			wav.write(header.array());
			wav.close();
		} catch (Exception e) {
			T.showShort(this, "录音失败");
			return;
		}
		long seconds = Math.max(1, (System.currentTimeMillis() - mRecordStart) / 1000);
		mVoiceName = seconds + "@" + System.currentTimeMillis();
		Intent intent = new Intent(this, LameActivity.class);
		intent.putExtra("tempPath", tempPath());
		intent.putExtra("realPath", voicePath(mVoiceName));
		startActivityForResult(intent, REQUEST_VOICE);
	}
}
