/*
 * Binds chat messages from a database cursor to list rows. The from_me column picks sent or
 * received rows, and tags inside the message text pick text, picture or voice rows. getView reads
 * one cursor row, builds or reuses a row view with a ViewHolder, then hands the message to the
 * handler for its kind. The picture and voice handlers work out a local file path, and build the
 * file through CommonUtils when the storage listing lacks it. Incoming messages that are still
 * unread are marked read through the chats content provider after a short delay.
 */
package com.garbeno.jdzjj.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.system.ImageShower;
import com.garbeno.jdzjj.utils.BitmapCommon;
import com.garbeno.jdzjj.utils.CommonUtils;
import com.garbeno.jdzjj.utils.L;
import com.garbeno.jdzjj.utils.SmileUtils;
import com.garbeno.jdzjj.utils.TimeUtil;
import com.garbeno.jdzjj.view.VoicePlayClickListener;

import java.util.List;

public class ChatAdapter extends SimpleCursorAdapter {

	/**
	 * Milliseconds an unread incoming message waits after being bound before markAsRead runs for
	 * it.
	 */
	private static final int DELAY_NEWMSG = 2000;
	private MediaPlayer media;
	private Context mContext;
	private Activity activity;
	private LayoutInflater mInflater;
	private static boolean playState = false;

	/**
	 * The context must be an Activity, because it is cast here and later passed to
	 * VoicePlayClickListener; a plain Context throws ClassCastException. Layout id 0 and null
	 * target ids are passed because getView builds every row itself instead of using the cursor
	 * adapter's column binding.
	 */
	public ChatAdapter(Context context, Cursor cursor, String[] from) {
		super(context, 0, cursor, from, null);
		mContext = context;
		activity = (Activity) context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Picks one of six row layouts. come 0 gives received rows and 1 gives sent rows. Within each,
	 * a message containing <picture_YY> gets the picture row, <voice_YY> the voice row, and
	 * anything else the text row. Any other come value returns null.
	 */
	private View createViewByMessage(String message, int position, int come) {
		switch (come) {
		case 0:
			if (message.contains("<picture_YY>")) {
				return mInflater.inflate(R.layout.row_received_picture, null);
			} else if (message.contains("<voice_YY>")) {
				return mInflater.inflate(R.layout.row_received_voice, null);
			} else {
				return mInflater.inflate(R.layout.row_received_message, null);
			}
		case 1:
			if (message.contains("<picture_YY>")) {
				return mInflater.inflate(R.layout.row_sent_picture, null);
			} else if (message.contains("<voice_YY>")) {
				return mInflater.inflate(R.layout.row_sent_voice, null);
			} else {
				return mInflater.inflate(R.layout.row_sent_message, null);
			}

		default:
			return null;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Moves the shared cursor to the requested row, since every column read below depends on
		// this position.
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);

		long dateMilliseconds = cursor.getLong(cursor.getColumnIndex("date"));
		int _id = cursor.getInt(cursor.getColumnIndex("_id"));
		String date = TimeUtil.getChatTime(dateMilliseconds); // 获取格式化后的时间
		String message = cursor
				.getString(cursor.getColumnIndex("message"));
		// from_me is stored as an int, and only 1 counts as sent by this user.
		int come = cursor.getInt(cursor.getColumnIndex("from_me"));
		boolean from_me = come == 1;
		cursor.getString(cursor.getColumnIndex("jid"));
		int delivery_status = cursor.getInt(cursor.getColumnIndex("read"));
		ViewHolder holder;
		// A new row is built when there is no view to recycle, or when the recycled view has no
		// tag under the key offset by come. Otherwise the ViewHolder is taken from the view's
		// default tag.
		if (convertView == null
				|| convertView.getTag(2131099925 + come) == null) {
			convertView = createViewByMessage(message, position, come);
			holder = new ViewHolder();
			// Which holder fields are filled depends on the message kind. Any exception from a
			// lookup or cast is ignored, and the rest of that branch's fields stay null.
			if (message.contains("<picture_YY>")) {
				try {
					holder.iv = ((ImageView) convertView
							.findViewById(R.id.iv_sendPicture));
					holder.head_iv = (ImageView) convertView
							.findViewById(R.id.iv_userhead);
					holder.tv_userId = (TextView) convertView
							.findViewById(R.id.tv_userid);
				} catch (Exception e) {
				}

			} else if (message.contains("<voice_YY>")) {
				try {
					holder.iv = ((ImageView) convertView
							.findViewById(R.id.iv_voice));
					holder.head_iv = (ImageView) convertView
							.findViewById(R.id.iv_userhead);
					holder.tv = (TextView) convertView
							.findViewById(R.id.tv_length);
					holder.staus_iv = (ImageView) convertView
							.findViewById(R.id.msg_status);
					holder.tv_userId = (TextView) convertView
							.findViewById(R.id.tv_userid);
				} catch (Exception e) {
				}

			} else {
				try {
					holder.staus_iv = (ImageView) convertView
							.findViewById(R.id.msg_status);
					holder.head_iv = (ImageView) convertView
							.findViewById(R.id.iv_userhead);
					holder.tv = (TextView) convertView
							.findViewById(R.id.tv_chatcontent);
					holder.tv_userId = (TextView) convertView
							.findViewById(R.id.tv_userid);
				} catch (Exception e) {
				}
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An incoming message whose read column is 0 is queued to be marked read DELAY_NEWMSG
		// milliseconds later. Each bind of such a row while the cursor still shows it unread posts
		// another delayed update.
		if (!from_me && delivery_status == 0)
			markAsReadDelayed(_id, DELAY_NEWMSG);

		// For sent rows, the acknowledgement and delivered labels are looked up on every bind.
		// Either may be absent from the layout, hence the null checks.
		if (come == 1) {
			holder.tv_ack = (TextView) convertView.findViewById(R.id.tv_ack);
			holder.tv_delivered = (TextView) convertView
					.findViewById(R.id.tv_delivered);

			if (holder.tv_ack != null) {

				if (!from_me && delivery_status == 0) {
					if (holder.tv_delivered != null)
						holder.tv_delivered.setVisibility(View.INVISIBLE);
					holder.tv_ack.setVisibility(View.VISIBLE);

				} else {
					holder.tv_ack.setVisibility(View.INVISIBLE);
					if (holder.tv_delivered != null)
						holder.tv_delivered.setVisibility(View.VISIBLE);

				}
			}
		}

		// Uses the same tag tests as createViewByMessage, so the handler matches the layout and
		// holder fields built for this kind.
		if (message.contains("<picture_YY>")) {
			handleImageMessage(message, holder, position, convertView, come);
		} else if (message.contains("<voice_YY>")) {
			handleVoiceMessage(message, holder, position, convertView, come);
		} else {
			handleTextMessage(message, holder, position);
		}

		// Every row layout is expected to contain a timestamp view, which shows the date formatted
		// by TimeUtil.getChatTime.
		TextView timestamp = (TextView) convertView
				.findViewById(R.id.timestamp);

		timestamp.setText(date);

		return convertView;
	}

	/**
	 * 延迟修改为已读状态
	 * 
	 * @param _id
	 * @param delayMsec
	 */
	private void markAsReadDelayed(final int _id, int delayMsec) {
		// The no-argument Handler uses the calling thread's looper; getView runs on the UI thread,
		// so the update runs there too.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				markAsRead(_id);
			}
		}, delayMsec);
	}

	/**
	 * 标记为已读状态
	 * 
	 * @param _id
	 */
	private void markAsRead(int _id) {

		// Targets a single row of the chats provider by appending the row _id to the content URI,
		// then sets that row's read column to 1.
		Uri rowuri = Uri
				.parse("content://com.garbeno.jdzjj.provider.Chats/chats/" + _id);
		L.d("markAsRead: " + rowuri);
		ContentValues values = new ContentValues();
		values.put("read", 1);
		mContext.getContentResolver().update(rowuri, values, null, null);
	}

	/**
	 * 图片消息
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 * @param convertView
	 * @param come
	 */
	private void handleImageMessage(String message, ViewHolder holder,
			int position, View convertView, int come) {
		System.out.println(message);
		// Shows the default image first, so a recycled view does not keep an earlier picture while
		// the file is found or built.
		holder.iv.setImageResource(R.drawable.default_image);
		// Picture format is <picture_YY>first@second. For example, "<picture_YY>x@abc" gives parts =
		// {"x","abc"} and the path .../tzoa/image/abc.jpg. A message without @ throws
		// ArrayIndexOutOfBoundsException.
		String[] parts = message.split("<picture_YY>")[1].split("@");
		System.out.println("数组0--" + parts[0]);
		System.out.println("数组1--" + parts[1]);
		String str = Environment.getExternalStorageDirectory() + "/tzoa/image/"
				+ parts[1] + ".jpg";

		boolean result = false;
		// The whole listing from getImagePathFromSD is fetched and searched on every bind of a
		// picture row.
		List<String> list = CommonUtils.getImagePathFromSD();
		result = CommonUtils.contains(list, str);
		// If contains does not find the path in the storage listing, GenerateImage is called with
		// both parts, and its returned path replaces str.
		if (!result) {

			str = CommonUtils.GenerateImage(parts[0], parts[1]);
		}
		Bitmap bp;
		// An OutOfMemoryError while decoding is caught and printed, so the row keeps the default
		// image instead of ending the app.
		try {
			bp = BitmapCommon.setBitmapSize(str);
			holder.iv.setImageBitmap(bp);
		} catch (OutOfMemoryError e) {

			e.printStackTrace();
		}

		System.out.println(str);
		// The final path is copied into a final local so the click listener can pass it to
		// ImageShower in the "dir" extra.
		final String dir = str;
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("dir", dir);
				intent.setClass(mContext, ImageShower.class);
				mContext.startActivity(intent);
			}
		});

	}

	/**
	 * 语音消息
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 * @param convertView
	 * @param come
	 */
	private void handleVoiceMessage(String message, final ViewHolder holder,
			final int position, View convertView, final int come) {

		String[] byTag = message.split("<voice_YY>");
		boolean result = false;

		System.out.println(message);

		String[] parts = byTag[1].split("&");
		String[] lengthAndName = parts[1].split("@");

		String str = Environment.getExternalStorageDirectory()
				+ "/TZOACHAT/Record/" + parts[1] + ".mp3";
		// The voice path is checked against the same storage listing used for pictures. When it is
		// absent, GenerateVoice's returned path is the one played.
		List<String> list = CommonUtils.getImagePathFromSD();
		result = CommonUtils.contains(list, str);
		// If contains does not find the path, GenerateVoice is called with both parts, and its
		// returned path is the one played.
		if (!result) {
			str = CommonUtils.GenerateVoice(parts[0], parts[1]);
		}
		System.out.println(str);

		// The listener gets the whole message, the icon view, the direction and the resolved file
		// path, and playback is handled there.
		holder.iv.setOnClickListener(new VoicePlayClickListener(activity,
				message, holder.iv, come, str));
		holder.tv.setText(lengthAndName[0] + "''");

	}

	/**
	 * Caches the child views found when a row is built, stored as the row's tag. Which fields are
	 * filled depends on the message kind the row was built for.
	 */
	public static class ViewHolder {
		ImageView iv;
		TextView tv;
		ImageView staus_iv;
		ImageView head_iv;
		ImageView playBtn;
		TextView tv_userId;
		ImageView iv_read_status;
		LinearLayout ll_container;
		LinearLayout container_status_btn;
		TextView timeLength;
		TextView size;

		TextView tv_ack;
		TextView tv_delivered;
	}

	/**
	 * 文本消息
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 */
	private void handleTextMessage(String message, ViewHolder holder,
			final int position) {

		// The Spannable from getSmiledText is set with BufferType.SPANNABLE so its spans stay on
		// the view.
		Spannable span = SmileUtils.getSmiledText(mContext, message);
		// 设置内容
		holder.tv.setText(span, TextView.BufferType.SPANNABLE);
		// Returning true consumes long presses on the message text, so they are not passed on.
		holder.tv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
	}
}
