/*
 * Fetches nearby players from the SDK server on a background thread as soon as the view is built,
 * and shows them as rows with a follow button. Replies reach the main thread through mHandler. The
 * handler parses the JSON into mPersons, records successful follows in mFollowed, and puts error
 * text into the list's empty view on failure. The adapter builds rows in code and reads both
 * collections, which only change on the main thread before notifyDataSetChanged.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.dao.BPResult;
import com.bp.sdkplatform.util.BPBasicHttp;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近的人：服务器报告的附近玩家列表，可关注
 */
public class BPNearbyPersonView extends RelativeLayout {

	/**
	 * Must differ from the BPWhats codes handled in the same switch.
	 */
	private static final int GET_NEARBY_RESULT = 1;

	private Context mContext;
	private TextView mEmptyView;
	private ArrayList<Map<String, String>> mPersons = new ArrayList<Map<String, String>>();
	/**
	 * Holds the uids followed while this view lives. It is not loaded from the server, so it
	 * starts empty each time.
	 */
	private HashSet<String> mFollowed = new HashSet<String>();
	private PersonAdapter mAdapter = new PersonAdapter();

	public BPNearbyPersonView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_nearby_person_view"), this);
		((TextView) findViewById(MResource.findViewId(mContext, "tv_title")))
				.setText(MResource.findString(mContext, "bp_nearby_person_title"));
		findViewById(MResource.findViewId(mContext, "iv_left_btn")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BPViewHelper.showPrevious(mContext);
			}
		});
		mEmptyView = (TextView) findViewById(MResource.findViewId(mContext, "empty_view"));
		ListView listView = (ListView) findViewById(MResource.findViewId(mContext, "lv_list"));
		listView.setAdapter(mAdapter);
		// The empty view also holds the error text, so failures show where the list would be.
		listView.setEmptyView(mEmptyView);
		loadNearbyPersons();
	}

	private void loadNearbyPersons() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "userLocation");
					params.put("operation", "getNearbyUser");
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("gameId", BPUserInfo.getInstance().getGameId());
					String result = BPBasicHttp.sendMsgToServer(BPConstant.SDK_SERVER_URL, params);
					// A null result becomes "null" through String.valueOf in the handler, then
					// fails JSON parsing and shows the error text.
					mHandler.obtainMessage(GET_NEARBY_RESULT, result).sendToTarget();
				} catch (Exception e) {
					// Any exception goes to the default branch, which shows the read-error text.
					mHandler.sendEmptyMessage(BPWhats.NETWORK_BAD);
				}
			}
		}).start();
	}

	/**
	 * The handler is bound to the main looper, so handling runs on the UI thread even though the
	 * request thread posts the messages. Field initializers run before the constructor body, so
	 * the handler exists before loadNearbyPersons starts.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_NEARBY_RESULT:
				parsePersons(String.valueOf(msg.obj));
				break;
			case BPWhats.ADD_ATTENTION:// 关注
				BPResult bpResult = (BPResult) msg.obj;
				// Result "1" counts as success, and getRid is the uid added to mFollowed so that
				// its button turns into the followed state.
				if ("1".equals(bpResult.getResult())) {
					mFollowed.add(bpResult.getRid());
					mAdapter.notifyDataSetChanged();
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_nearby_person_follow_success"));
				} else {
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_nearby_person_follow_fail"));
				}
				break;
			default:
				mEmptyView.setText(MResource.findString(mContext, "bp_nearby_person_read_data_error"));
				break;
			}
		}
	};

	private void parsePersons(String json) {
		// The list is cleared first, so a failed parse leaves it empty rather than showing stale
		// rows.
		mPersons.clear();
		try {
			JSONObject obj = new JSONObject(json);
			// Only result 1 fills the list. A missing "result" or "json" key throws and falls into
			// the catch.
			if (obj.getInt("result") == 1) {
				JSONArray array = obj.getJSONArray("json");
				for (int i = 0; i < array.length(); i++) {
					JSONObject person = array.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					// optString gives "" for missing fields, and getView replaces those with the
					// unknown-nickname or unknown-distance text.
					map.put("uid", person.optString("uid"));
					map.put("nickname", person.optString("nickname"));
					map.put("distance", person.optString("distance"));
					mPersons.add(map);
				}
			} else {
				mEmptyView.setText(MResource.findString(mContext, "bp_nearby_person_read_data_error"));
			}
		} catch (Exception e) {
			mEmptyView.setText(MResource.findString(mContext, "bp_nearby_person_read_data_error"));
		}
		mAdapter.notifyDataSetChanged();
	}

	private class PersonAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPersons.size();
		}

		@Override
		public Object getItem(int position) {
			return mPersons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are built in code with the name text as child 0, weighted to take the remaining
			// width, and the follow button as child 1. Recycled rows keep that order, which
			// getChildAt relies on.
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(mContext);
				row.setGravity(Gravity.CENTER_VERTICAL);
				TextView name = new TextView(mContext);
				row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				row.addView(new Button(mContext));
			}
			TextView name = (TextView) row.getChildAt(0);
			Button follow = (Button) row.getChildAt(1);

			Map<String, String> person = mPersons.get(position);
			String nick = person.get("nickname");
			String distance = person.get("distance");
			// For example, an empty nickname with distance "120m" shows the unknown-nickname text,
			// two spaces, then "120m".
			name.setText(("".equals(nick) ? mContext.getString(MResource.findString(mContext, "bp_nearby_person_unknow_nick")) : nick)
					+ "  " + ("".equals(distance) ? mContext.getString(MResource.findString(mContext, "bp_nearby_person_unknow_distance")) : distance));

			final String uid = person.get("uid");
			boolean followed = mFollowed.contains(uid);
			follow.setText(MResource.findString(mContext, followed ? "bp_nearby_person_had_follow" : "bp_nearby_person_to_follow"));
			// The button is disabled once the user is followed, and on the row for the current
			// user's own uid.
			follow.setEnabled(!followed && !uid.equals(BPUserInfo.getInstance().getUid()));
			// The listener is replaced on every bind, so a recycled button follows this row's uid.
			follow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The reply reaches mHandler as an ADD_ATTENTION message.
					BPHttpAction.addAttention(uid, mHandler);
				}
			});
			return row;
		}
	}
}
