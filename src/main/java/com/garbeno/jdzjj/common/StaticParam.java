package com.garbeno.jdzjj.common;

import android.os.Environment;

import com.garbeno.jdzjj.bean.ChannelItem;
import com.garbeno.jdzjj.bean.YblcDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Session state of the logged-in user and the server settings, shared by all screens.
 */
public class StaticParam {
	// Server settings: tests point these at the servers they start.
	public static String API_URL = "http://127.0.0.1:8080/";
	public static String HANDWRITE_URL = "http://127.0.0.1:8080/";
	public static String CHAT_URL = "127.0.0.1";
	public static int PER_NUMS = 10;
	public static String FILE_BASE_PATH = Environment.getExternalStorageDirectory().getPath() + "/tzoa/file";

	// Login and user
	public static String USER_ID;
	public static String USER_NAME;
	public static String USER_ROLE;
	public static String DEPT_ID;
	public static String DEPT_NAME;
	public static String ZHEN_DEPTID = "leaders"; // department whose members approve leaders' requests
	public static String UID;
	public static String MEID;
	public static String IMSI;
	public static String ISGUSPWD = "0";
	public static String GUSTUREPWD;
	public static String LOG_RIGHT;
	public static int DENGLU = 0;
	public static int MAINVIEW_ID = 0;
	public static int CHAT_STATE = 0;

	// Menus shown in the drawer / grid and the ones left out
	public static List<ChannelItem> USERCHANNElLIST = new ArrayList<ChannelItem>();
	public static List<ChannelItem> OTHERCHANNElLIST = new ArrayList<ChannelItem>();

	// Unread counts
	public static String UNREAD_DOC = "";
	public static String UNREAD_NOTICE = "";
	public static String UNREAD_MAIL = "";

	// Document and work log state
	public static String DOC_VIEW_ID;
	public static YblcDao YBLCDAO;
	public static int LogTime;
	public static int LogDate;
}
