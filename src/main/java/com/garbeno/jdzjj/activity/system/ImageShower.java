package com.garbeno.jdzjj.activity.system;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.garbeno.jdzjj.R;

/**
 * Shows a chat picture, whose file path comes as the extra "dir", on the whole screen; a tap closes it.
 */
public class ImageShower extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_shower);
		ImageView image = (ImageView) findViewById(R.id.image_shower);
		try {
			image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("dir")));
		} catch (OutOfMemoryError e) {
			image.setImageResource(R.drawable.default_image);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
