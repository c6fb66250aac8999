/*
 * Builds the recent-conversations list by reading every chat row from ChatProvider, newest first,
 * and folding the rows into one entry per jid in memory. The result is handed to CursorAdapter as
 * a MatrixCursor. requery() does this work and runs once from the constructor. bindView then turns
 * each jid into a display name through the local contact table and fills in the name, the preview,
 * the time and the unread badge.
 */
package com.garbeno.jdzjj.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.db.ChatProvider;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.utils.SmileUtils;
import com.garbeno.jdzjj.utils.TimeUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Recent conversations: one row per jid, newest first, with the last message, its time and the
 * number of received messages not read yet. Rows carry the chat columns plus "unread".
 */
public class RecentChatAdapter extends CursorAdapter {
	/**
	 * The column order must match the Object[] built in requery(). Index 6 is the unread count
	 * that requery() increments.
	 */
	private static final String[] COLUMNS = { "_id", "date", "message", "from_me", "read", "jid", "unread" };
	private Context mContext;
	private LayoutInflater mInflater;
	private DatabaseHelper mHelper;

	public RecentChatAdapter(Context context) {
		super(context, null, 0);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mHelper = new DatabaseHelper(context.getApplicationContext());
		requery();
	}

	/**
	 * Reads the chat table again and shows the result.
	 */
	public void requery() {
		Map<String, Object[]> rows = new LinkedHashMap<String, Object[]>();
		// Sorting by date and then _id, both descending, makes the first row met for a jid its
		// newest message. That row is the one kept for the jid.
		Cursor c = mContext.getContentResolver().query(ChatProvider.CONTENT_URI, null, null, null, "date DESC, _id DESC");
		if (c != null) {
			try {
				int iId = c.getColumnIndex("_id"), iDate = c.getColumnIndex("date"),
						iMsg = c.getColumnIndex("message"), iFrom = c.getColumnIndex("from_me"),
						iRead = c.getColumnIndex("read"), iJid = c.getColumnIndex("jid");
				while (c.moveToNext()) {
					String jid = c.getString(iJid);
					Object[] row = rows.get(jid);
					// Only the first row met for a jid creates its entry; later, older rows only
					// add to its count. The LinkedHashMap keeps jids in the order first met, so
					// the newest conversation comes first.
					if (row == null) {
						row = new Object[] { c.getLong(iId), c.getLong(iDate), c.getString(iMsg),
								c.getInt(iFrom), c.getInt(iRead), jid, 0 };
						rows.put(jid, row);
					}
					// A message counts when it was received (from_me 0) and not read (read 0). For
					// example, three such messages plus one sent message for the same jid give an
					// unread count of 3.
					if (c.getInt(iFrom) == 0 && c.getInt(iRead) == 0) {
						row[6] = (Integer) row[6] + 1;
					}
				}
			} finally {
				c.close();
			}
		}
		// When the query returns null, the map stays empty and an empty cursor is still installed.
		// changeCursor also closes the previous cursor.
		MatrixCursor result = new MatrixCursor(COLUMNS, rows.size());
		for (Object[] row : rows.values()) {
			result.addRow(row);
		}
		changeCursor(result);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.recent_chat_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String jid = cursor.getString(cursor.getColumnIndex("jid"));
		String message = cursor.getString(cursor.getColumnIndex("message"));
		int unread = cursor.getInt(cursor.getColumnIndex("unread"));
		((TextView) view.findViewById(R.id.recent_name)).setText(nameOf(jid));
		TextView tvMsg = (TextView) view.findViewById(R.id.recent_msg);
		// Messages that contain the picture or voice marker show a fixed label instead of their
		// raw text. Any other message goes through SmileUtils so its emoticons are drawn.
		if (message == null) {
			tvMsg.setText("");
		} else if (message.contains("<picture_YY>")) {
			tvMsg.setText("[图片]");
		} else if (message.contains("<voice_YY>")) {
			tvMsg.setText("[语音]");
		} else {
			tvMsg.setText(SmileUtils.getSmiledText(context, message), TextView.BufferType.SPANNABLE);
		}
		((TextView) view.findViewById(R.id.recent_time)).setText(TimeUtil.getChatTime(cursor.getLong(cursor
				.getColumnIndex("date"))));
		TextView tvUnread = (TextView) view.findViewById(R.id.recent_unread);
		tvUnread.setText(String.valueOf(unread));
		// The badge is hidden at zero, so a reused view does not show a count left over from
		// another row.
		tvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
	}

	/** The contact's name from the contact book, or the account (jid before "@") if not found. */
	private String nameOf(String jid) {
		// The account is the part of the jid before the first "@"; a jid with no "@" is used
		// whole. A database lookup runs each time a row is bound.
		String account = jid == null ? "" : jid.split("@")[0];
		SQLiteDatabase db = mHelper.getReadableDatabase();
		List<PersonDao> list = mHelper.queryPersonPid(db, account);
		if (list != null && !list.isEmpty() && list.get(0).getUserName() != null) {
			return list.get(0).getUserName();
		}
		return account;
	}
}
