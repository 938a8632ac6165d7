/*
 * Stores chat messages and a message-center list in one SQLite file, opened through a singleton
 * built on the application context. saveChatMsgToDB writes a chat row, then creates or bumps that
 * conversation's message-center row. saveSystemMsg adds one row per msgid, and
 * getMessageCenterList reads both kinds back for a uid. Both save methods are synchronized on the
 * singleton, so their read-then-write steps do not interleave.
 */
package com.bp.sdkplatform.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bp.sdkplatform.application.BPApplication;
import com.bp.sdkplatform.chat.BPMessageCenterInfo;
import com.bp.sdkplatform.util.BPUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地数据库：personalchat 聊天记录，messagecenter 消息中心（聊天会话与系统消息）
 */
public class BPDBUtil extends SQLiteOpenHelper {

	private static final String DB_NAME = "bp_sdk.db";
	/**
	 * Defines both the personalchat columns created in onCreate and the keys saveChatMsgToDB
	 * copies, so a name added here changes both.
	 */
	private static final String[] CHAT_COLUMNS = { "fid", "tid", "bugid", "msgstatus", "time", "image",
			"ismyMsg", "showTime", "msgtype", "content", "picname", "picLocalPath", "soundfile",
			"soundlength", "audioLocalPath", "gps", "position" };
	private static BPDBUtil instance = null;

	private BPDBUtil(Context context) {
		super(context, DB_NAME, null, 1);
	}

	public static synchronized BPDBUtil getInstance() {
		if (instance == null) {
			instance = new BPDBUtil(BPApplication.getInstance());
		}
		return instance;
	}

	/**
	 * Runs only when the database file does not exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("create table personalchat (_id integer primary key autoincrement");
		for (String c : CHAT_COLUMNS) {
			sb.append(", ").append(c).append(" text");
		}
		db.execSQL(sb.append(")").toString());
		db.execSQL("create table messagecenter (_id integer primary key autoincrement, uid text, fid text,"
				+ " type text, count text, status text, nickname text, image text, content text, time text,"
				+ " msgid text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase getSqLiteDatabase() {
		return getWritableDatabase();
	}

	/**
	 * Returns the first column of the first row, or null. max() over no rows still yields one NULL
	 * row, so that case also returns null.
	 */
	private String queryString(String sql, String[] args) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		String s = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return s;
	}

	/** 最后一条收到的聊天消息时间，没有时为 null */
	public String getLastMsgTime() {
		// max compares text, so it gives the latest time only while all stored times share one
		// format and length.
		return queryString("select max(time) from personalchat where ismyMsg=?", new String[] { "N" });
	}

	/** 最后一条系统消息时间，没有时为 null */
	public String getSystemMsgLastTime() {
		// Only saveSystemMsg sets msgid.
		return queryString("select max(time) from messagecenter where msgid is not null", null);
	}

	/**
	 * 保存收到的离线聊天消息，并更新消息中心中该会话为未读
	 */
	public synchronized void saveChatMsgToDB(HashMap<String, String> map) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Null or missing keys leave the column NULL. Keys outside CHAT_COLUMNS, such as nickname,
		// are not stored in personalchat.
		for (String c : CHAT_COLUMNS) {
			if (map.get(c) != null) {
				values.put(c, map.get(c));
			}
		}
		String msgType = map.get("msgtype");
		db.insert("personalchat", null, values);

		// Type 1 shows the message text. Types 2 and 3 get the picture and sound labels, and any
		// other value gets the map label.
		String content = "1".equals(msgType) ? map.get("content") : "2".equals(msgType) ? "图片"
				: "3".equals(msgType) ? "声音" : "地图";
		// A chat session is keyed by uid = the message's tid, its fid, and type "1".
		String[] args = { map.get("tid"), map.get("fid"), "1" };
		Cursor cur = db.query("messagecenter", new String[] { "count" }, "uid=? and fid=? and type=?", args,
				null, null, null);
		int count = 0;
		boolean exists = cur.moveToFirst();
		if (exists) {
			try {
				// An unparseable count is treated as 0.
				count = Integer.parseInt(cur.getString(0));
			} catch (Exception e) {
			}
		}
		cur.close();
		ContentValues mc = new ContentValues();
		mc.put("uid", map.get("tid"));
		mc.put("fid", map.get("fid"));
		mc.put("type", "1");
		// A stored "4" becomes "5"; a new session starts at "1".
		mc.put("count", String.valueOf(count + 1));
		// Written on every message, so each new one marks the session unread again.
		mc.put("status", "0");
		mc.put("nickname", map.get("nickname"));
		mc.put("image", map.get("image"));
		mc.put("content", content);
		mc.put("time", map.get("time"));
		if (exists) {
			db.update("messagecenter", mc, "uid=? and fid=? and type=?", args);
		} else {
			db.insert("messagecenter", null, mc);
		}
	}

	/**
	 * 保存系统消息（fid, msgid, title, type, content, time），同一 msgid 只存一次
	 */
	public synchronized void saveSystemMsg(HashMap<String, String> map) {
		SQLiteDatabase db = getWritableDatabase();
		// An existing msgid ends the call, so a repeated system message keeps a single row.
		if (queryString("select msgid from messagecenter where msgid=?", new String[] { map.get("msgid") }) != null) {
			return;
		}
		ContentValues values = new ContentValues();
		// Filed under the current user's uid; the title goes into the nickname column.
		values.put("uid", BPUserInfo.getInstance().getUid());
		values.put("fid", map.get("fid"));
		values.put("type", map.get("type"));
		values.put("msgid", map.get("msgid"));
		values.put("nickname", map.get("title"));
		values.put("content", map.get("content"));
		values.put("time", map.get("time"));
		values.put("status", "0");
		values.put("count", "1");
		db.insert("messagecenter", null, values);
	}

	/**
	 * 消息中心列表，最新的在前
	 */
	public List<BPMessageCenterInfo> getMessageCenterList(String uid) {
		List<BPMessageCenterInfo> list = new ArrayList<BPMessageCenterInfo>();
		// Chat and system rows come back together, newest time first, or as an empty list. uid,
		// fid, type and msgid are not copied.
		Cursor cursor = getReadableDatabase().query("messagecenter", null, "uid=?", new String[] { uid },
				null, null, "time desc");
		while (cursor.moveToNext()) {
			BPMessageCenterInfo info = new BPMessageCenterInfo();
			info.setImages(cursor.getString(cursor.getColumnIndex("image")));
			info.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
			info.setContent(cursor.getString(cursor.getColumnIndex("content")));
			info.setTime(cursor.getString(cursor.getColumnIndex("time")));
			info.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			info.setCount(cursor.getString(cursor.getColumnIndex("count")));
			list.add(info);
		}
		cursor.close();
		return list;
	}
}
