/*
 * Lists the current user's message-center entries from the local database and shows a tip when
 * there are none. refresh reloads the list at construction and whenever the window regains focus,
 * so changes made in chat appear on return. Any row opens the customer-service chat through the
 * platform entry, and the back button returns to the previous view through BPViewHelper.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.chat.BPChatParams;
import com.bp.sdkplatform.chat.BPMessageCenterInfo;
import com.bp.sdkplatform.chat.BPMsgAdapter;
import com.bp.sdkplatform.db.BPDBUtil;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心：列出 messagecenter 表中当前用户的会话，点击进入客服聊天
 */
public class BPMessageCenterView extends RelativeLayout {

	private Context mContext;
	private ListView mListView;
	private TextView mNoMessageTips;
	private BPMsgAdapter mAdapter;

	public BPMessageCenterView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_msgcenter"), this);
		((TextView) findViewById(MResource.findViewId(mContext, "tv_title")))
				.setText(MResource.findString(mContext, "bp_messagecenter_title"));
		findViewById(MResource.findViewId(mContext, "iv_left_btn")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BPViewHelper.showPrevious(mContext);
			}
		});
		mListView = (ListView) findViewById(MResource.findViewId(mContext, "msgcenter_info_listView"));
		mNoMessageTips = (TextView) findViewById(MResource.findViewId(mContext, "no_message_tips"));
		// The adapter starts with an empty list, and refresh supplies the real rows.
		mAdapter = new BPMsgAdapter(mContext, new ArrayList<BPMessageCenterInfo>());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is not used; every row opens chat with the same msgCenter
				// entry flag.
				BPChatParams chatParams = new BPChatParams();
				chatParams.setEnterFlag("msgCenter");
				BPPlatformEntry.getInstance().startChat(mContext, chatParams);
			}
		});
		refresh();
	}

	/**
	 * 从聊天返回时刷新未读状态
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Focus changes fire on both gain and loss, and only a gain reloads the list.
		if (hasWindowFocus) {
			refresh();
		}
	}

	public void refresh() {
		// The query is keyed by the current uid, so a user switch shows the new user's entries on
		// the next refresh.
		List<BPMessageCenterInfo> infos = BPDBUtil.getInstance().getMessageCenterList(BPUserInfo.getInstance().getUid());
		mAdapter.setData(infos);
		// The tip is visible exactly when the query returns no rows.
		mNoMessageTips.setVisibility(infos.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
