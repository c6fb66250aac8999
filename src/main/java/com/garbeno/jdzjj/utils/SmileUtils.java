package com.garbeno.jdzjj.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * Chat text as a Spannable; the app ships no smiley images, so the text is shown as typed.
 */
public class SmileUtils {

	public static Spannable getSmiledText(Context context, String text) {
		return new SpannableString(text == null ? "" : text);
	}
}
