package com.garbeno.jdzjj.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Plays the voice file of a chat row. One voice plays at a time: a tap on the playing row stops
 * it, a tap on another row switches to that one. The icon is marked selected while it plays.
 */
public class VoicePlayClickListener implements View.OnClickListener {
	private static MediaPlayer player;
	private static String playingPath;
	private static ImageView playingView;
	private Activity activity;
	private ImageView iv;
	private String path;

	/**
	 * come is 0 for a received and 1 for a sent message; path is the local voice file.
	 */
	public VoicePlayClickListener(Activity activity, String message, ImageView iv, int come, String path) {
		this.activity = activity;
		this.iv = iv;
		this.path = path;
	}

	@Override
	public void onClick(View v) {
		boolean same = path != null && path.equals(playingPath);
		stop();
		if (same || path == null) {
			return;
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(path);
			player.prepare();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			player.start();
			playingPath = path;
			playingView = iv;
			iv.setSelected(true);
		} catch (Exception e) {
			stop();
			Toast.makeText(activity, "语音播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	private static void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
			}
			player.release();
			player = null;
		}
		if (playingView != null) {
			playingView.setSelected(false);
			playingView = null;
		}
		playingPath = null;
	}
}
