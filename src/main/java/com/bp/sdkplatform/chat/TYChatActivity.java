/*
 * Runs a bug-feedback chat between the signed-in user and a fixed service peer. Reports fetched
 * from the server are cached as personalchat rows and shown through BPChatMsgAdapter, which reads
 * chatMsgList. onCreate calls parseIntent, initViews, initListeners and initObj in that order,
 * since each needs fields the one before sets, and only then does getBugReports start the first
 * fetch. Network calls run on plain threads and report through the handler, whose cases run on the
 * main thread and change chatMsgList, historyList and the adapter. Pull-down fetches older reports
 * from serviceId, and pull-up fetches newer ones after newestBugId.
 */
package com.bp.sdkplatform.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.activity.BPPublicActivity;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.db.BPDBUtil;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.DialogUtil;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面,包含以后所有聊天功能
 */
@SuppressLint({ "HandlerLeak", "InlinedApi", "ClickableViewAccessibility" })
public class TYChatActivity extends Activity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	// Key under which a new message map keeps its creation time in seconds, the same value as
	// "time". Rows read back by getMsgFromCursor do not carry it.
	public static final String COMPARE_TIME="compareTime";
	private static final int CONFIG_CACHE_SHORT_TIMEOUT = 1000;
	// Handler codes private to this activity; they go through the same switch as the BPWhats
	// codes. Data_Loding is posted 800 ms after a cache refresh to hide the loading dialog and
	// redraw.
	private static final int Data_Loding = 2000;
	// Public code for the handler case that passes msg.obj, a message map, to endResponse.
	public static final int END_AUTO_RESPONSE=1110;
	private static final int GET_REPORT_BUG_FAIL = 200;
	private static final int PARSE_REPORT_BUG = 100;
	private static final int REFRESH_BUG_REPORT_CACHE = 300;
	private static final int REFRESH_FREQUENT = 400;
	private TextView qqKefuTextView;
	private TextView websiteTextView;

	// Own user id, read from BPUserInfo in parseIntent. The conversation queries on personalchat
	// and messagecenter bind it together with friendUid.
	private String myUid = null;
	// Peer id for the service side. It is fixed here, so every conversation query, insert and read
	// mark treats the chat as one thread between myUid and this value.
	private String friendUid = "398";
	private String myNickName = null;
	private String friendNickName = null;
	private String myHeadImage = "cc";
	private String friendHeadImage = "";
	private TextView commonTitle = null;
	private LinearLayout mRoot=null;
	private LinearLayout mBootom=null;
	private RelativeLayout rl_title = null;//标题头
	private RelativeLayout rl_content = null;
	private int titleBarHeight = 0;
	private ImageButton moreImageBtn = null;
	private EditText chatMsgEditText = null;
	private Button msgSendBtn = null;
	private ImageView commonRightImageView = null;
	private TextView lineTextView = null;
	private ImageView commonLeftImageView = null;
	private Context chatContext = null;
	private PullToRefreshListView mPullToRefreshListView = null;
	private RelativeLayout moreOperRelativeLayout = null;
	private GridView moreOperGridView = null;
	private BPChatMsgAdapter chatMsgAdapter = null;
	// Last page of reports parsed from the server. getOldDataTask and getNewDataTask replace it
	// from worker threads. The PARSE_REPORT_BUG case replaces it on the main thread, and
	// REFRESH_BUG_REPORT_CACHE then writes it to the database.
	ArrayList<HashMap<String, String>> reportMsgList = new ArrayList<HashMap<String, String>>();
	// Rows the adapter draws. It is created in initObj and shared with BPChatMsgAdapter, so the
	// screen changes by adding to or removing from this list and then calling
	// notifyDataSetChanged.
	private ArrayList<HashMap<String, String>> chatMsgList = null;
	// Staging list for a page of older rows. getScrollData or getOldDataTask fills it, and the
	// LOAD_HISTORY_CHAT_MSG case moves it to the top of chatMsgList.
	private ArrayList<HashMap<String, String>> historyList = new ArrayList<HashMap<String, String>>();
	private ListView chatMsgListView = null;
	private SQLiteDatabase db = null;
	// Count of local rows for this conversation, refreshed by updateChatMsgCount. With viewCount
	// it picks the last page: 25 rows give getScrollData(15, 10), which reads rows 15 to 24. With
	// fewer than 10 rows the offset is negative, which SQLite treats as zero.
	private int totalNum = 0;
	private int viewCount = 10;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, SoftReference<Bitmap>> cache = new HashMap<Integer, SoftReference<Bitmap>>();
	private ChatBroadCastReceiver chatBroadCastReceiver = null;
	private String preViewPath = null;
	private View handleFailedView = null;
	private Dialog reSendDialog = null;
	private TextView deleteFailedMsgTextView = null;
	private TextView reSendTextView = null;
	private TextView cancelReSendTextView = null;
	private BPCopyHelper copyHelper = null;
	private PopupWindow pastePopupWindow = null;
	private View pasteView = null;
	private TextView pasteTextView = null;
	private PopupWindow onlineServicePopWindow = null;
	private View onlineServiceView = null;
	private TextView faqTextview = null;
	private TextView callServicerTextView = null;
	private TextView smartFaqTextView = null;
	private TextView clearChatTextView = null;
	//菜单项图片资源
	private int[] gridViewImageId = {};
	//菜单项文本资源
	private String[] gridViewTitles = { "图片", "拍照" };
	
	// Vertical dots per inch from DisplayMetrics. In portrait, the LOAD_HISTORY_CHAT_MSG case pins
	// the list to the bottom only when this value is at least 190.
	private float screenYDpi = 0f; 

	private String enterFlag = null;
	// Kept as the string "0" or "1" because addNewMsgNotShow copies it into each message map.
	// smartFaqService sets it to "1" and endResponse sets it back to "0".
	private String autoResponse = "0";// 是否进行自动回复
	private boolean isFirstIn = true;// 是否为第一次进入应用,是则返回系统默认问候语句
	private boolean isAutoReplyShown = false;
	// Sent with direction "up" by getBugReports and getOldDataTask, and "0" on the first fetch.
	// parseBugReportsResult moves it to the first id of a page only while isPullDown is true.
	// sendToServer sets it from the first successful send when the first load was empty.
	private String serviceId = "0";// 下拉加载时,将此值更新为返回列表第一条bug的编号
	// Sent with direction "down" by getNewDataTask. It takes the last id of each parsed page and
	// the id returned by each successful text or image send, so a pull-up asks for what came after
	// the newest known report.
	private String newestBugId = "0";// 每次更新时,都将bug返回列表的最后一条bug的ID赋值给此项，以便上拉下拉刷新,首次为0
	private boolean isPullDown = true;// 判断是下拉加载历史数据,还是上拉加载更近的

	private DialogUtil mDialogUtil=null;
	/**
	 * 首次进入时服务端返回的反馈列表为空
	 */
	private boolean msgIsEmpty=false;
	
	/**
	 * 处理消息
	 * 
	 * 3 显示历史数据, 5 更新聊天信息列表, 8 请检查网络是否连接, 9 SD卡不存在,
	 * 10 下拉刷新完成, 11 更新列表, 12 提示没数据, 13 GPS获取失败,
	 * 14 已通过上滑取消语音发送, 15 录音时间太短, 16 重新发送聊天信息,
	 * 17 删除发送失败的聊天信息, 18 对方已将你加入黑名单, 19 清空本地咨询缓存,
	 * 42 暂无新数据
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The handler is created with the activity on the main thread, so these cases run there
		// even when a worker thread posted the message. Changes to chatMsgList and the adapter go
		// through it.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// historyList holds older rows, so it is prepended at index 0 and the newest messages
			// stay last.
			case BPWhats.LOAD_HISTORY_CHAT_MSG:// 获取所有的数据，进行了下拉操作
				// 将新获取的历史数据放到列表中
				chatMsgList.addAll(0, historyList);

				// Chooses how the list scrolls after a page is prepended. With pullNum 0 the list
				// is pinned to the bottom, in portrait only when screenYDpi is at least 190.
				// Otherwise transcript scrolling is turned off and stacking from the bottom
				// cleared, so the prepended rows do not drag the view down. In portrait it then
				// scrolls smoothly to index totalNum.
				if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
					if(pullNum==0){
						if (screenYDpi>=190) {
							chatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
							chatMsgListView.setStackFromBottom(true);
						}
					} else {
						chatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
						chatMsgListView.setStackFromBottom(false);
						chatMsgListView.smoothScrollToPosition(totalNum);
					}
				} else {
					if(pullNum==0){
						chatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						chatMsgListView.setStackFromBottom(true);
					} else {
						chatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
						chatMsgListView.setStackFromBottom(false);
					}
				}

				chatMsgAdapter.notifyDataSetChanged();
				break;
			case BPWhats.REFRESH_CHAT_ADPAPTER:// 更新聊天信息列表
				// ALWAYS_SCROLL keeps the view on the last row as the new message appears.
				chatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				chatMsgAdapter.notifyDataSetChanged();
				break;
			case BPWhats.NETWORK_BAD:// 请检查网络是否连接
				showMsg("请检查网络是否连接");
				break;
			case BPWhats.SDCARD_NOT_EXIST:// SD卡不存在
				showMsg("SD卡不存在");
				break;
			case BPWhats.CLOSE_PULL_FRESH:// 下拉刷新完成
				mPullToRefreshListView.onRefreshComplete();
				break;
			case BPWhats.REFRESH_NOMAL_SCOLL_STATE:// 可以滚动ListView
				chatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				chatMsgAdapter.notifyDataSetChanged();
				break;
			case BPWhats.LOAD_DATA_OVER:// 提示没数据
				showMsg("数据已加载完");
				break;
			case BPWhats.FAILED_TO_GET_GPS:// GPS获取失败,请检测定位功能
				showMsg("GPS获取失败,请检查定位功能");
				break;
			case BPWhats.MOVE_UP_TO_CANCEL_SEND:// 已通过上滑取消此次语音发送
				showMsg("已通过上滑取消语音发送");
				break;
			case BPWhats.TOO_SHORT_VOICE_LENGTH:// 录音时间太短
				showMsg("录音时间太短");
				break;
			// Rebuilds the local cache from reportMsgList. Rows are saved first so that
			// updateChatMsgCount includes them, then the last page is staged. getScrollData only
			// posts LOAD_HISTORY_CHAT_MSG, so the welcome message added next is already in
			// chatMsgList when the page is prepended, and it ends up below the history.
			case REFRESH_BUG_REPORT_CACHE:
				for (int i = 0; i < reportMsgList.size(); i++) {
					saveBugReportToDB(reportMsgList.get(i));
				}
				updateChatMsgCount();
				getScrollData(totalNum - viewCount, viewCount);
				addWelcomMsg();
				// parseBugReportsResult showed the dialog only on a non-empty first load. It is
				// hidden 800 ms later, after the queued history case has already run.
				handler.sendEmptyMessageDelayed(Data_Loding, 800);
				break;
			case Data_Loding:
				mDialogUtil.hideLoading();
				chatMsgAdapter.notifyDataSetChanged();
				break;
			// Falls back to local rows when the fetch fails or the network is down. The welcome
			// line is added only while isFirstIn is true, and addWelcomMsg clears that flag, so
			// later failures from pull refreshes only prepend the local last page again.
			case GET_REPORT_BUG_FAIL:
				Toast.makeText(chatContext, "从服务器获取数据失败,加载本地数据", Toast.LENGTH_SHORT).show();
				updateChatMsgCount();
				getScrollData(totalNum - viewCount, viewCount);
				// 首次进入时添加欢迎语句
				if (isFirstIn) {
					addWelcomMsg();
				}
				break;
			case PARSE_REPORT_BUG:// 处理返回数据
				// A JSONException leaves reportMsgList and the local rows as they were, and the cache
				// refresh below still runs with them. On the first load that list is empty, so only
				// local rows and the welcome message are shown. After a good parse the rows the server
				// holds are cleared, and REFRESH_BUG_REPORT_CACHE rebuilds them from its list.
				try {
					reportMsgList = parseBugReportsResult(msg.obj.toString());
					clearServerServiceMsg();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(REFRESH_BUG_REPORT_CACHE);
				break;
			case BPWhats.RESEND_CHAT_MSG:// 重新发送聊天信息
				// msg.obj is the reSendMap captured when the failed message was tapped. The field
				// is cleared afterwards so that a later dialog action cannot act on an old map.
				reSendDialog.dismiss();
				HashMap<String, String> reSendMsgMap = (HashMap<String, String>) msg.obj;
				reSendChatMsg(reSendMsgMap);
				reSendMap = null;
				break;
			case BPWhats.DEL_FAILED_MSG:// 删除发送失败的聊天信息
				reSendDialog.dismiss();
				HashMap<String, String> failedSendMsgMap = (HashMap<String, String>) msg.obj;
				// HashMap.equals compares entries, so remove drops the first list entry whose keys
				// and values match this map. The database row is then deleted by time and status.
				chatMsgList.remove(failedSendMsgMap);
				chatMsgAdapter.notifyDataSetChanged();
				delMsgFromDB(failedSendMsgMap);
				reSendMap = null;
				break;
			case BPWhats.NOT_SEND_MSG_FOR_BLACK:// 对方已将你加入黑名单，不能向他发送信息
				showMsg("对方已将你加入黑名单，不能向他发送信息");
				break;
			case REFRESH_FREQUENT:// 刷新过于频繁，请稍后再试
				mPullToRefreshListView.onRefreshComplete();
				showMsg("刷新过于频繁，请稍后再试");
				break;
			case BPWhats.CLEAR_ONLINE_CHAT_MSG:// 清空本地咨询缓存
				// Empties the list first, then deletes every local row of this conversation,
				// closes the service menu and deletes the conversation's messagecenter row, so the
				// redraw shows nothing left.
				chatMsgList.clear();
				chatMsgAdapter.notifyDataSetChanged();
				clearOnlineServiceMsg();
				closeOnlineServicePopWindow();
				clearAllCenterMsg();
				break;
			case BPWhats.LOAD_NO_NEW_DATA:// 暂无新数据
				showMsg("暂无新数据，请耐心等待反馈结果");
				break;
			case END_AUTO_RESPONSE:
				HashMap<String, String> msgMap=(HashMap<String, String>) msg.obj;
				endResponse(msgMap);
				break;
			}
		}
	};
	// One click listener shared by the title buttons, the send button, the resend dialog, the
	// paste popup and the service menu. Each branch is chosen by comparing the clicked view with a
	// stored field.
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == moreImageBtn) {
				switchInputTextView(false);
				showMoreOperLayout();
			} else if (v == msgSendBtn) {// 发送文字消息
				// Text is trimmed, so input of only spaces counts as empty. A message goes in
				// three steps in this order: listed with status 0, stored with status 0, then
				// sent. sendChatMsg later finds the stored row by its content and status 0, so
				// storing must come before sending.
				switchInputTextView(false);
				hideBottonLayout();
				hideSoftKeyBoard();
				String msgContent = String.valueOf(chatMsgEditText.getText())
						.trim();
				if (msgContent.equals("")) {
					Toast.makeText(chatContext, "内容不能为空", Toast.LENGTH_SHORT).show();
				} else if(hasEmoji(msgContent)){
					Toast.makeText(chatContext, "目前暂不支持emoji表情", Toast.LENGTH_SHORT)
							.show();
				} else {
					HashMap<String, String> map = addChatTextMsg(msgContent);//添加到本地消息池
					chatMsgEditText.setText("");
					saveChatMsgToDB(map);//保存消息到本地
					sendChatMsg(map);//传到服务器
				}
			} else if (v == commonLeftImageView) {
				// finish() comes before overridePendingTransition so that the closing animation
				// applies. The choice mirrors onCreate: it slides down when there was no enterFlag
				// and pushes right otherwise.
				finish();
				BPPlatformEntry.getInstance().BPDoExit();
				if (enterFlag == null) {
					overridePendingTransition(
							0,
							MResource.findAnim(chatContext,
									"bp_slide_out_to_bottom"));
				} else {
					overridePendingTransition(0, MResource.findAnim(
							chatContext, "bp_push_right_out"));
				}
			} else if (v == commonRightImageView) {
				showOnlineServicePopWindow();
			} else if (v == deleteFailedMsgTextView) {
				// Both dialog actions use reSendMap, which reSendOnClickListener or handleClick
				// set before the dialog opened.
				handler.obtainMessage(BPWhats.DEL_FAILED_MSG, reSendMap).sendToTarget();
			} else if (v == reSendTextView) {
				handler.obtainMessage(BPWhats.RESEND_CHAT_MSG, reSendMap).sendToTarget();
			} else if (v == cancelReSendTextView) {
				reSendDialog.dismiss();
			} else if (v == pasteTextView) {
				String pasteContent = copyHelper.getCopyMsg(myUid);
				paste(chatMsgEditText, pasteContent);
				closePastePopWindow();
			} else if (v == faqTextview) {
				interFAQPage();
				closeOnlineServicePopWindow();
			} else if (v == callServicerTextView) {
				closeOnlineServicePopWindow();
				String phone = PrefUtil.getCsPhone(chatContext);
				TYChatActivity.showDialogCall(chatContext, "客服电话", phone);
			} else if (v == smartFaqTextView) {
				smartFaqService();
				closeOnlineServicePopWindow();
			} else if (v == clearChatTextView) {
				clearOnlineChatMsg();
			}
		}
	};

	// 通话对话框
	private BPCallServicerDialog callServicerDialog = null;
	// Long press on a message. A location message (type "4") offers to copy its position text, and
	// a text message (type "1") its content. Other types do nothing, yet returning true still
	// consumes the press so no click follows.
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			HashMap<String, String> map = (HashMap<String, String>) v.getTag();
			String msgType = map.get("msgtype");
			if ("4".equals(msgType)) {
				String position = map.get("position");
				showCopyDialog(position);
			} else if ("1".equals(msgType)) {
				String chatMsg = map.get("content");
				showCopyDialog(chatMsg);
			}
			return true;
		}
	};
	private View.OnClickListener msgLayoutOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if (obj != null) {
				HashMap<String, String> map = (HashMap<String, String>) obj;
				handleClick(v, map);//处理消息点击事件
			}
		}
	};
	private View.OnClickListener headImageOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			enterPersonalInfo(friendUid);
		}
	};

	private HashMap<String, String> reSendMap = null;
	private View.OnClickListener reSendOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			HashMap<String, String> sendMap = (HashMap<String, String>) v
					.getTag();
			reSendMap = sendMap;
			initReSendDialog();// 显示对话框
		}
	};

	// Returning false leaves the touch to the list, so scrolling still works after the keyboard
	// and the more-options panel are hidden.
	private View.OnTouchListener hideBottonTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 隐藏系统键盘，更多操作布局
			hideAllBottonViews();
			return false;
		}
	};
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Shows the paste popup 15 px below the input. getPastePopupWindow either builds a new
			// window or dismisses the existing one, and in both cases it is shown again here.
			if (v == chatMsgEditText) {
				getPastePopupWindow();
				pastePopupWindow.showAsDropDown(chatMsgEditText, 0, 15);
			}
			return true;
		}
	};
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v == chatMsgEditText) {
				hideBottonLayout();
			}
			return false;
		}
	};

	// Order matters here. parseIntent sets myUid and enterFlag before the entry animation is
	// chosen and before BPCopyHelper and the queries use myUid. initViews must find the views
	// before initListeners and initObj use them. getBugReports runs last because its reply needs
	// chatMsgList and the adapter from initObj.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BPPlatformEntry.getInstance().initScreenOrientation(this);

		this.chatContext = this;
		this.mDialogUtil = new DialogUtil();
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 进入时始终隐藏软键盘
		// If myUid is missing, parseIntent calls finish(), which only schedules the close; the
		// rest of onCreate still runs.
		this.parseIntent();// 处理Intent数据

		// 根据进入标识选择进入动画
		if (enterFlag == null) {
			overridePendingTransition(
					MResource.findAnim(chatContext, "bp_slide_in_from_bottom"),
					MResource.findAnim(chatContext, "bp_no_change_animation"));
		} else {
			overridePendingTransition(
					MResource.findAnim(chatContext, "bp_push_left_in"),
					MResource.findAnim(chatContext, "bp_no_change_animation"));
		}
		this.setContentView(MResource.findLayout(chatContext,
				"ty_personal_chat"));// 设置主页面
		// 将更多操作菜单图标由资源id置入int数组中
		gridViewImageId = new int[] {
				MResource.findDrawable(chatContext, "bp_add_icon_pic"),
				MResource.findDrawable(chatContext, "bp_add_icon_photo") };

		// 获取屏幕密度
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenYDpi = dm.ydpi;

		copyHelper = new BPCopyHelper(myUid);
		this.initViews();// 初始化
		this.initListeners();
		this.initObj();

		getBugReports();
	}

	/**
	 * 检查当前缓存是否在有效期内,有效则加载缓存数据,过期则请求服务端
	 * 
	 */
	private void checkCacheExpired() {

		long expiredTime = System.currentTimeMillis() / 1000 - getRecentChatMsgTime() / 1000;
		System.out.println("目前的时间："+System.currentTimeMillis()/1000);
		System.out.println("最近的聊天记录时间："+getRecentChatMsgTime()/1000);
		System.out.println("两者的差，过期时间：expiredTime="+expiredTime);
		if (expiredTime < CONFIG_CACHE_SHORT_TIMEOUT) {
			// 直接读取缓存数据,更新聊天列表缓存
			System.out.println("缓存未失效，从本地读取缓存");
			updateChatMsgCount();
			getScrollData(totalNum - viewCount, viewCount);
			addWelcomMsg();
		} else {
			getBugReports();
			System.out.println("缓存失效，从服务器拉取数据");
		}

	}

	/**
	 * 向服务端请求BUG报告数据，报告反馈信息获取到之后，将更新本地数据，并显示到会话列表
	 * 
	 */
	private void getBugReports() {
		// Checks the network on the caller's thread and makes the request on a new thread. A reply
		// with result 0 passes the "bug" array as a string to PARSE_REPORT_BUG. Any other result,
		// any exception while reading or parsing, and no network all end in GET_REPORT_BUG_FAIL,
		// which shows local rows.
		boolean isNetOk = BPChatHelper.checkNetWorkStatus(chatContext);
		if (isNetOk) {
			new Thread() {
				@Override
				public void run() {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "service");
					params.put("operation", "getBugList");
					params.put("channelId", BPUserInfo.getInstance()
							.getChannelId());
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("serviceId", serviceId);
					params.put("direction", "up");

					try {
						HttpURLConnection conn = (HttpURLConnection) HttpUtil.sendPostRequest(
								BPConstant.BP_PATH_SEND_CODE, params,
								null);
						String ret = HttpUtil.read2String(
								conn.getInputStream());
						JSONObject jsonObject = new JSONObject(ret);
						if (jsonObject.getInt("result") == 0) {
							String bugs = jsonObject.getJSONArray("bug")
									.toString();
							handler.obtainMessage(PARSE_REPORT_BUG, bugs)
									.sendToTarget();
						} else {// 获取数据失败,加载本地缓存
							handler.sendEmptyMessage(GET_REPORT_BUG_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(GET_REPORT_BUG_FAIL);
					}
				}
			}.start();
		} else {
			handler.sendEmptyMessage(BPWhats.NETWORK_BAD);
			handler.sendEmptyMessage(GET_REPORT_BUG_FAIL);
		}
	}

	// 解析从服务端查询反馈回复列表返回的JSON数据
	private ArrayList<HashMap<String, String>> parseBugReportsResult(String ret)
			throws JSONException {
		// Turns the bug array into maps with the keys bugid, msg, images, ctime and type. A
		// missing key makes getString throw, and the caller's catch then loses the whole page. It
		// is called on the main thread from the handler and on worker threads from the pull
		// refreshes.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		JSONArray bugList = new JSONArray(ret);

		//首次进入时，数据为空，标记为无消息
		if (isFirstIn && bugList.length() == 0) {
			// An empty first page leaves no report id to page from, so sendToServer later adopts
			// the id of the first sent report as serviceId.
			msgIsEmpty=true;
		}
		//首次进入，且数据不为空，显示加载进度条
		if (isFirstIn && bugList.length() != 0) {
			mDialogUtil.showLoading(chatContext, null );
		}

		for (int i = 0; i < bugList.length(); i++) {
			JSONObject jsonObject = bugList.getJSONObject(i);
			// Ids move the paging cursors. For ids 41, 42 and 43, a first load or pull-down sets
			// serviceId to 41 and newestBugId to 43, while a pull-up changes only newestBugId, to
			// 43. An empty array changes neither.
			if (i == 0 && isPullDown) {
				serviceId = jsonObject.getString("id");
			}
			if (i == bugList.length() - 1) {
				newestBugId = jsonObject.getString("id");
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("bugid", jsonObject.getString("id"));
			map.put("msg", jsonObject.getString("msg"));
			map.put("images", jsonObject.getString("images"));
			map.put("ctime", jsonObject.getString("ctime"));
			map.put("type", jsonObject.getString("type"));
			list.add(map);
		}
		return list;
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		// Looks up views by name through MResource rather than by R ids. It builds the resend
		// dialog, the paste view and the service menu view once for reuse, and installs the
		// keyboard-aware layout listener.
		commonLeftImageView = (ImageView) findViewById(MResource.findViewId(
				chatContext, "common_left_imageview"));
		lineTextView = (TextView) findViewById(MResource.findViewId(
								chatContext,"line_chat"));
		commonRightImageView = (ImageView) findViewById(MResource.findViewId(
				chatContext, "common_right_imageview"));

		commonTitle = (TextView) findViewById(MResource.findViewId(chatContext,
				"common_title"));

		rl_content=(RelativeLayout) findViewById(MResource.findViewId(chatContext,
				"ty_personal_chat_top"));
		moreImageBtn = (ImageButton) findViewById(MResource.findViewId(
				chatContext, "ty_more_imageBtn"));
		chatMsgEditText = (EditText) findViewById(MResource.findViewId(
				chatContext, "ty_chat_msg_editText"));
		msgSendBtn = (Button) findViewById(MResource.findViewId(chatContext,
				"ty_msg_send_btn"));
		// Stays disabled until the TextWatcher in initListeners sees text.
		msgSendBtn.setEnabled(false);
		moreOperRelativeLayout = (RelativeLayout) findViewById(MResource
				.findViewId(chatContext, "ty_more_operate_layout"));
		moreOperGridView = (GridView) findViewById(MResource.findViewId(
				chatContext, "ty_more_operate_grid_view"));
		mPullToRefreshListView = (PullToRefreshListView) findViewById(MResource
				.findViewId(chatContext, "ty_chat_msg_listView"));
		// The label gets the time at which the views are set up, and nothing here updates it after
		// a refresh.
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最后更新时间:"
						+ DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL));
		chatMsgListView = mPullToRefreshListView.getRefreshableView();
		chatMsgListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true));
		// When scrolling stops with the last row visible, bottom pinning comes back so that new
		// messages keep the view at the end. A later non-empty pull-down turns it off again in the
		// handler.
		chatMsgListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == SCROLL_STATE_IDLE) {
					// 滚动到底部时保持列表自动滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						chatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						chatMsgListView.setStackFromBottom(true);
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {


			}

		});
		// The resend dialog and its three actions are built once; initReSendDialog only positions
		// and shows the dialog.
		handleFailedView = getLayoutInflater().inflate(
				MResource.findLayout(chatContext, "bp_handle_failed_view"),
				null);
		deleteFailedMsgTextView = (TextView) handleFailedView
				.findViewById(MResource.findViewId(chatContext, "delete_msg"));
		reSendTextView = (TextView) handleFailedView
				.findViewById(MResource.findViewId(chatContext, "resend_msg"));
		cancelReSendTextView = (TextView) handleFailedView
				.findViewById(MResource.findViewId(chatContext,
						"cancel_resend_msg"));
		reSendDialog = new Dialog(this, MResource.findStyle(chatContext,
				"lable_del_dialog"));
		reSendDialog.setContentView(handleFailedView);

		pasteView = getLayoutInflater().inflate(
				MResource.findLayout(chatContext, "bp_paste_view"), null);
		pasteTextView = (TextView) pasteView.findViewById(MResource
				.findViewId(chatContext, "paste_textview"));

		// The service menu is inflated once. The FAQ, smart FAQ and one contact entry are hidden
		// from it.
		onlineServiceView = LayoutInflater.from(chatContext).inflate(
				MResource.findLayout(chatContext,
						"bp_online_service_pop_window_view"), null);
		faqTextview = (TextView) onlineServiceView.findViewById(MResource
				.findViewId(chatContext, "faq_textview"));
		faqTextview.setVisibility(View.GONE);
		callServicerTextView = (TextView) onlineServiceView
				.findViewById(MResource.findViewId(chatContext,
						"call_servicer_textview"));
		smartFaqTextView = (TextView) onlineServiceView
				.findViewById(MResource.findViewId(chatContext,
						"smart_faq_textview"));

		smartFaqTextView.setVisibility(View.GONE);
		clearChatTextView = (TextView) onlineServiceView
				.findViewById(MResource.findViewId(chatContext,
						"clear_chat_memory_textview"));

		qqKefuTextView = (TextView) onlineServiceView
				.findViewById(MResource.findViewId(chatContext,
						"contact_us_qq"));
		qqKefuTextView.setVisibility(View.GONE);

		websiteTextView = (TextView) onlineServiceView
				.findViewById(MResource.findViewId(chatContext,
						"about_us_website"));

		mRoot= (LinearLayout) findViewById(MResource.findViewId(chatContext,
				"chat_root"));
		mBootom=(LinearLayout) findViewById(MResource.findViewId(chatContext,
				"ty_chat_sendMsg_bottom_bar"));
		// Detects the soft keyboard from layout changes. The part of the root view below the
		// visible frame counts as covered, and more than 100 px counts as a keyboard. The bottom
		// bar's content then scrolls up by how far the bar's bottom lies below the frame. Example:
		// root 1920, visible bottom 1100 and bar bottom 1900 give a covered 820 and a scroll of
		// 800. When the keyboard closes, the scroll returns to 0.
		mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect=new Rect();
				mRoot.getWindowVisibleDisplayFrame(rect);
				int bodyInvisibleHeight = mRoot.getRootView().getHeight() - rect.bottom;
				if(bodyInvisibleHeight > 100){//当键盘弹出时,或者说当能看得到 edittext光标时
					int[] location = new int[2];
					mBootom.getLocationInWindow(location);
					int srollHeight = (location[1] + mBootom.getHeight()) - rect.bottom;
					mBootom.scrollTo(0, srollHeight);
				}else{//当键盘消失时
					mBootom.scrollTo(0, 0);
				}
			}
		});
	}
	
	// Returns the height a view asks for when measured with no limit in either direction
	// (UNSPECIFIED specs with size 0).
	public int mesureHeight(final View view) {
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(width, height);     
		return view.getMeasuredHeight();
	}

	/**
	 * 初始化监听器
	 */
	private void initListeners() {

		// 监听顶部菜单按键
		commonRightImageView.setOnClickListener(listener);
		// Wires all listeners, so it must run after initViews, which sets every field used here.
		// The paste, resend and service-menu views get the shared listener now, even though they
		// are not shown yet.
		commonLeftImageView.setOnClickListener(listener);

		// 监听更多加号输入操作按钮
		moreImageBtn.setOnClickListener(listener);

		// 监听输入框
		chatMsgEditText.setOnTouchListener(touchListener);

		// Enables sending and swaps to the active background whenever the field holds any text,
		// spaces included; the click handler trims and rejects space-only input.
		chatMsgEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String textContent = chatMsgEditText.getText().toString();
				if (textContent.length() > 0) {
					msgSendBtn
							.setBackgroundResource(R.drawable.send_chat_msg_state);
					msgSendBtn.setEnabled(true);
				} else {
					msgSendBtn
							.setBackgroundResource(R.drawable.send_chat_msg_btn_grey);
					msgSendBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		chatMsgEditText.setOnLongClickListener(longClickListener);
		// 监听文字输入发送按键
		msgSendBtn.setOnClickListener(listener);
		// 删除发送失败的信息
		deleteFailedMsgTextView.setOnClickListener(listener);
		// 重新发送发送失败的信息
		reSendTextView.setOnClickListener(listener);
		// 取消重新发送发送失败的信息
		cancelReSendTextView.setOnClickListener(listener);
		// 触摸聊天列表时隐藏键盘和更多操作布局
		chatMsgListView.setOnTouchListener(hideBottonTouchListener);
		// 刷新监听在复写的onPullDownToRefresh/onPullUpToRefresh方法中实现
		mPullToRefreshListView.setOnRefreshListener(this);

		pasteTextView.setOnClickListener(listener);
		faqTextview.setOnClickListener(listener);
		callServicerTextView.setOnClickListener(listener);
		smartFaqTextView.setOnClickListener(listener);
		clearChatTextView.setOnClickListener(listener);

		websiteTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeOnlineServicePopWindow();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("http://"+ PrefUtil.getWebsite(chatContext));
				intent.setData(content_url);
				chatContext.startActivity(Intent.createChooser(intent, "请选择一款浏览器"));
			}
		});

	}

	/**
	 * 处理Activity接受的参数
	 */
	private void parseIntent() {
		// Fills in the user's own identity from BPUserInfo and fixes the peer's display name and
		// icon. enterFlag, read from the intent extra, only selects the entry and exit animations.
		Intent intent = this.getIntent();
		// 从全局变量中获取自己的Uid,若为空,提示此为非法用户,退出聊天界面
		this.myUid = BPUserInfo.getInstance().getUid();

		if (!BPChatHelper.isNotNull(myUid)) {
			showMsg("请先上传角色信息");
			this.finish();
		} else {
			// 从全局变量中获取自己的昵称
			this.myNickName = BPUserInfo.getInstance().getUserName();
			// 从全局变量中获取自己的头像url
			this.myHeadImage = BPUserInfo.getInstance().getUserPicUrl();
			// 好友昵称固定为客服中心
			this.friendNickName = "客服中心";
			// 好友头像使用游戏图标url
			this.friendHeadImage = BPUserInfo.getInstance().getGameIconUrl();

			// 输入标识
			this.enterFlag = intent.getStringExtra("enterFlag");
		}
	}

	/**
	 * 初始化资源与对象
	 */
	private void initObj() {
		// Resets the first-entry flags, gets the shared database and marks the conversation read.
		// It then creates chatMsgList and the adapter with its click listeners and counts local
		// rows. The list and adapter exist only if friendUid is set, and later code assumes they
		// do.
		isFirstIn = true;
		this.db = BPDBUtil.getInstance().getSqLiteDatabase();// 得到数据库对象
		autoResponse = "0";
		this.commonTitle.setText(friendNickName);
		// 好友账号不正确
		if (!BPChatHelper.isNotNull(friendUid)) {
			showMsg("参数不正确,不能进入聊天介面");
			finish();
		} else {
			// 将在消息中心中的聊天记录转化为已读消息
			setMessageIsRead(friendUid, myUid);

			chatMsgList = new ArrayList<HashMap<String, String>>();
			chatMsgAdapter = new BPChatMsgAdapter(chatContext, chatMsgList);
			chatMsgListView.setAdapter(chatMsgAdapter);
			chatMsgAdapter.setOnLongClickListener(onLongClickListener);
			chatMsgAdapter.setMsgLayoutOnClickListener(msgLayoutOnClickListener);
			chatMsgAdapter.setHeadImageOnClickListener(headImageOnClickListener);
			chatMsgAdapter.setReSendOnClickListener(reSendOnClickListener);

			this.updateChatMsgCount();// 统计本地缓存的消息总数
		}
	}

	/**
	 * 初次进入，添加默认欢迎问候词
	 */
	private void addWelcomMsg() {
		// Shows a greeting as a service message; it goes only into chatMsgList and is never
		// stored. When the "auto_msg_reply" preference is true, a stored auto-reply text replaces
		// the default. isFirstIn is cleared here, so GET_REPORT_BUG_FAIL adds the greeting only
		// until the first one has been shown.
		String welcomMsg = "您好，这里是" + BPUserInfo.getInstance().getGameName()
				+ "游戏Bug反馈区。您在游戏中发现任何游戏问题和Bug，都可以直接反馈，也可以点击右上角的“更多“，获得更多反馈途径。";
		isFirstIn = false;
		Boolean isAutoReplyExits = PrefUtil.getPref("auto_msg_reply", false);
		if (isAutoReplyExits) {
			welcomMsg = PrefUtil.getPref("auto_msg_content", welcomMsg);
		}
		generateOnlineMsg(welcomMsg);
	}
	
	//后台返回的自动回复消息项，生成聊天列表
	private HashMap<String, String> generateOnlineMsg(String onlineMsg) {
		// addChatTextMsg has already appended this map and posted a redraw. Because the same map
		// object sits in the list, setting "ismyMsg" and "image" here changes how that row is
		// drawn when the redraw runs.
		HashMap<String, String> map = addChatTextMsg(onlineMsg);
		map.put("ismyMsg", "N");
		map.put("image", BPUserInfo.getInstance().getGameIconUrl());
		return map;
	}

	// 将消息变为已读消息
	private void setMessageIsRead(String fid, String uid) {
		// Marks the conversation's messagecenter row (type "1") as read with a zero count and
		// announces it by broadcast. With no such row, the update changes nothing but the
		// broadcast still goes out.
		ContentValues cv = new ContentValues();
		cv.put("status", "1");
		cv.put("count", "0");
		db.update("messagecenter", cv, "uid=? and fid=? and type=?",
				new String[] { uid, fid, "1" });
		sendBroadCast("msgcenterToMenu");
	}

	// 发送系统消息广播
	private void sendBroadCast(String systemMsgType) {
		// Uses the same action this activity's receiver listens for. The "msgcenterToMenu" type
		// matches neither branch of ChatBroadCastReceiver, so the activity ignores its own
		// notices.
		Intent intent = new Intent();
		intent.setAction("greatgame.online.service");
		intent.putExtra("systype", systemMsgType);
		sendBroadcast(intent);
	}

	private void registerChatBroadCastReceiver() {
		// Called from onAttachedToWindow and paired with unregisterReceiver in
		// onDetachedFromWindow, so the receiver lives only while the window is attached.
		chatBroadCastReceiver = new ChatBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("greatgame.online.service");
		chatContext.registerReceiver(chatBroadCastReceiver, filter);
	}

	public class ChatBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A "personalChat" notice pulls unread rows from the database and reports them read to
			// the server. A "markReaded" notice flips delivered messages to read in the shown
			// list.
			String sysMsgType = intent.getStringExtra("systype");
			if (sysMsgType.equals("personalChat")) {
				// 接受到新的聊天消息
				receiveMsg();
				makeReaded();// 设置已读标记
			} else if (sysMsgType.equals("markReaded")) {
				updateChatMsgList();
			}
		}
	}

	/**
	 * 将列表中状态为1的消息更新为状态3
	 * 
	 */
	private void updateChatMsgList() {
		// Changes only the in-memory maps, not the database: every row with status "1" becomes
		// "3", then the adapter redraws.
		for (int i = 0; i < chatMsgList.size(); i++) {
			HashMap<String, String> map = chatMsgList.get(i);
			if (map.get("msgstatus").equals("1")) {
				map.put("msgstatus", "3");
			}
		}
		handler.sendEmptyMessage(BPWhats.REFRESH_CHAT_ADPAPTER);
	}

	/**
	 * 接受消息后,查找好友发给自己且状态为0的信息
	 */
	private void receiveMsg() {
		// Appends the peer's unread rows (status 0, from friendUid to myUid), then sets status 1
		// on every row from friendUid. The next notice therefore does not append the same rows
		// again, so the status update must follow the read.
		Cursor cursor = db.query("personalchat", null,
				"msgstatus=? and fid=? and tid=?", new String[] { "0",
						friendUid, myUid }, null, null, null);
		while (cursor.moveToNext()) {
			HashMap<String, String> map = getMsgFromCursor(cursor);
			chatMsgList.add(map);
		}
		cursor.close();
		// 更新已接收到的消息状态
		updateReceivedMsgStatus();
		setMessageIsRead(friendUid, myUid);
		handler.sendEmptyMessage(BPWhats.REFRESH_CHAT_ADPAPTER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are checked separately. Choosing an image opens a preview with
		// request code IMAGE_PREVIEW_RESULT_CODE, and the preview's send is recognised when that
		// same value comes back as the result code. preViewPath carries the scaled copy between
		// those two steps.
		super.onActivityResult(requestCode, resultCode, data);
		// 选择图片
		if (requestCode == BPWhats.CHOOSE_IMAGE) {
			if (BPChatHelper.sdCrardExist()) {// SD卡存在
				if (data != null) {
					Uri uri = data.getData();
					preViewPath = getPreViewImagePath(uri);
					// 图片预览
					imagePreView(preViewPath);
				}
			} else {
				showMsg("图片不存在或读取错误，请稍后再试");
			}
		}

		// 点击预览区的发送图片按钮
		if (resultCode == BPWhats.IMAGE_PREVIEW_RESULT_CODE) {
			HashMap<String, String> map = addChatImageMsg(null, preViewPath);
			saveChatMsgToDB(map);// 保存消息到本地数据库
			sendChatMsg(map);// 发送消息到服务器并自动返回缓存发送状态
		}

		// 调用照相机,拍照
		if (requestCode == BPWhats.RESULT_FOR_TAKE_PICTURE && data != null) {
			// Without an output file, the camera returns a small bitmap in the "data" extra. It is
			// saved at full JPEG quality, listed, stored and sent.
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photoBitmap = (Bitmap) extras.get("data");
				String picLocalPath = getPhotoLocalPath(photoBitmap);
				if (picLocalPath == null) {
					showMsg("拍照不成功,请重新拍摄");
					return;
				}
				HashMap<String, String> map = addChatImageMsg(null,
						picLocalPath);
				saveChatMsgToDB(map);// 保存消息到本地数据库
				sendChatMsg(map);// 发送消息到服务器并自动返回缓存发送状态
			}
		}
		// 定位结果
		if (resultCode == BPWhats.RESULT_FOR_LOCATION) {
			// Location results carry "gps" and "position" extras. If either one is missing, the
			// message is dropped and the GPS failure toast is shown.
			String gps = data.getStringExtra("gps");
			String currentPosition = data.getStringExtra("position");
			if (gps == null || currentPosition == null) {
				handler.sendEmptyMessage(BPWhats.FAILED_TO_GET_GPS);
				return;
			}
			HashMap<String, String> map = addChatLocMsg(gps, currentPosition);
			saveChatMsgToDB(map);// 保存消息到本地数据库
			sendChatMsg(map);// 发送消息到服务器并自动返回缓存发送状态
		}
	}

	/**
	 * 添加新消息并显示到聊天列表中
	 * 
	 * @param msgType
	 *            消息类型，目前文字，语音，图片,地图，依次从1---------4
	 * @param msgContent
	 *            文本消息内容
	 * @param picName
	 *            图片名
	 * @param picLocalPath
	 *            图片地址
	 * @param audioName
	 *            语音消息名
	 * @param audioLoacalPath
	 *            语音消息地址
	 * @param soundLength
	 *            语音录制时长（秒）
	 * @param gps
	 *            gps信息
	 * @param position
	 *            具体位置
	 */
	private HashMap<String, String> addNewChatMsg(String msgType,
			String msgContent, String picName, String picLocalPath,
			String audioName, String audioLoacalPath, int soundLength,
			String gps, String position) {
		// Builds the map, appends it to chatMsgList and posts a redraw; the caller still has to
		// store and send it.
		HashMap<String, String> map = addNewMsgNotShow(msgType, msgContent,
				picName, picLocalPath, audioName, audioLoacalPath, soundLength,
				gps, position);
		chatMsgList.add(map);
		handler.sendEmptyMessage(BPWhats.REFRESH_CHAT_ADPAPTER);
		return map;
	}

	/**
	 * 添加新消息，不显示到聊天列表中
	 * 
	 * @param msgType
	 * @param msgContent
	 * @param picName
	 * @param picLocalPath
	 * @param audioName
	 * @param audioLoacalPath
	 * @param soundLength
	 * @param gps
	 * @param position
	 * @return
	 */
	private HashMap<String, String> addNewMsgNotShow(String msgType,
			String msgContent, String picName, String picLocalPath,
			String audioName, String audioLoacalPath, int soundLength,
			String gps, String position) {

		// Every new message starts as the user's own, with status "0" (pending), the user's head
		// image, the current autoResponse flag, and the time in seconds under both "time" and
		// COMPARE_TIME. Type-specific keys follow; a type outside "1" to "4" gets none.
		HashMap<String, String> map = new HashMap<String, String>();
		// 设备MAC地址
		map.put("mac", BPUserInfo.getInstance().getMacAddress());
		map.put("msgtype", msgType);// 先设定消息类型，后续根据消息类型来填充参数
		map.put("ismyMsg", "Y");
		map.put("time", null);
		map.put("msgstatus", "0");
		map.put("image", myHeadImage);
		map.put("autoResponse", autoResponse);// 是否开启了自动回复
		// 以秒为单位的当前时间
		long currentTime = System.currentTimeMillis() / 1000;
		String msgCurrentTime = String.valueOf(currentTime);
		map.put("time", msgCurrentTime);
		map.put(COMPARE_TIME, msgCurrentTime);

		if (msgType.equals("1")) {
			map.put("content", msgContent);
		} else if (msgType.equals("2")) {
			map.put("picname", picName);
			map.put("picLocalPath", picLocalPath);
		} else if (msgType.equals("3")) {
			map.put("soundfile", audioName);
			map.put("audioLocalPath", audioLoacalPath);
			map.put("soundlength", soundLength + "");
		} else if (msgType.equals("4")) {
			map.put("gps", gps);
			map.put("position", position);
		}

		// The first message in an empty list always shows its time. Otherwise showTime is "Y" when
		// currentTime minus getRecentChatMsgTime() is at least 180, and "N" below that.
		if (chatMsgList.isEmpty()) {
			map.put("showTime", "Y");
		} else {
			int size = chatMsgList.size();
			String lastCompareTime;
			boolean compares=chatMsgList.get(size - 1).containsKey(COMPARE_TIME);
			if (compares) {
				lastCompareTime = chatMsgList.get(size - 1).get(COMPARE_TIME);
			}else {
				String lastMsgTime=chatMsgList.get(size - 1).get("time");
				lastCompareTime=lastMsgTime;
				if (lastMsgTime==null) {
					lastCompareTime=chatMsgList.get(size - 1).get("ctime");
				}

			}
			long lastTime = getRecentChatMsgTime();
			if (currentTime - lastTime >= 180) {
				map.put("showTime", "Y");
			} else {
				map.put("showTime", "N");
			}
		}
		return map;
	}

	/**
	 * 添加文本消息
	 * 
	 * @return 该条文本消息的描述信息
	 */
	private HashMap<String, String> addChatTextMsg(String msgContent) {
		HashMap<String, String> map = addNewChatMsg("1", msgContent, null,
				null, null, null, 0, null, null);
		return map;
	}

	/**
	 * 添加文本消息，不显示到列表中（客服类消息使用）
	 * 
	 * @return 该条文本消息的描述信息
	 */
	private HashMap<String, String> addChatTextMsgNotShow(String msgContent) {
		// Builds the same map as addChatTextMsg but does not add it to chatMsgList.
		// smartFaqService uses it so that its "?" request is sent without appearing in the chat.
		HashMap<String, String> map = addNewMsgNotShow("1", msgContent, null,
				null, null, null, 0, null, null);
		return map;
	}

	/**
	 * 添加图片消息
	 * 
	 * @return 该条图片消息的描述信息
	 */
	private HashMap<String, String> addChatImageMsg(String picName,
			String picLocalPath) {
		HashMap<String, String> map = addNewChatMsg("2", null, picName,
				picLocalPath, null, null, 0, null, null);
		return map;
	}

	/**
	 * 添加语音消息
	 * 
	 * @return 该条语音消息的描述信息
	 */
	private HashMap<String, String> addChatAudioMsg(String audioName,
			String audioLoacalPath, int soundLength) {
		HashMap<String, String> map = addNewChatMsg("3", null, null, null,
				audioName, audioLoacalPath, soundLength, null, null);
		return map;
	}

	/**
	 * 添加定位消息
	 * 
	 * @return 该条定位消息的描述信息
	 */
	private HashMap<String, String> addChatLocMsg(String gps, String position) {
		HashMap<String, String> map = addNewChatMsg("4", null, null, null,
				null, null, 0, gps, position);
		return map;
	}

	// 得到数据的总条数
	private void updateChatMsgCount() {
		// AND binds tighter than OR in SQL, so the filter means (fid=me and tid=peer) or (fid=peer
		// and tid=me), which covers both directions of the conversation. The count is the cursor's
		// row count, and no rows give 0.
		Cursor cursor = db
				.rawQuery(
						"select * from personalchat where fid = ? and tid=? or fid = ? and tid=?",
						new String[] { myUid, friendUid, friendUid, myUid });
		if (cursor.moveToNext()) {
			totalNum = cursor.getCount();
		} else {
			totalNum = 0;
		}
		cursor.close();
	}

	/**
	 * 获得最近一条消息记录的时间戳
	 * @return 当前聊天记录最新一条消息时间
	 */
	@SuppressLint("SimpleDateFormat")
	private long getRecentChatMsgTime() {
		// Takes the last row of the conversation in query order and parses its "time" as
		// yyyy-MM-dd HH:mm:ss, returning epoch milliseconds. No rows, a null time or a time in any
		// other form all give 0, because parse errors are swallowed.
		long recentTime = 0l;
		Cursor cursor = db
				.rawQuery(
						"select * from personalchat where fid = ? and tid=? or fid = ? and tid=?",
						new String[] { myUid, friendUid, friendUid, myUid });
		if (cursor.moveToLast()) {
			String msgTime = cursor.getString(cursor.getColumnIndex("time"));
			if (msgTime != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date = sdf.parse(msgTime);
					recentTime = date.getTime();
				} catch (Exception e) {

				}
			}
		}
		cursor.close();
		return recentTime;
	}

	/**
	 * 获取滚动数据
	 * 
	 * @param start
	 *            开始行数
	 * @param count
	 *            获取的行数
	 */
	private void getScrollData(int start, int count) {

		// Reads count rows from row start, in query order, into historyList. It posts
		// LOAD_HISTORY_CHAT_MSG instead of changing chatMsgList directly, so the prepend happens
		// in a later handler pass, after anything the current pass appends.
		if (!historyList.isEmpty()) {
			historyList.clear();
		}

		Cursor cursor = db
				.rawQuery(
						"select * from personalchat where fid = ? and tid=? or fid = ? and tid=? limit ?,?",
						new String[] { myUid, friendUid, friendUid, myUid,
								String.valueOf(start), String.valueOf(count) });
		while (cursor.moveToNext()) {
			HashMap<String, String> map = getMsgFromCursor(cursor);
			historyList.add(map);
		}
		cursor.close();
		handler.sendEmptyMessage(BPWhats.LOAD_HISTORY_CHAT_MSG);
	}

	/**
	 * 从游标中获取描述信息
	 * 
	 * @param cursor
	 *            游标(Cursor)
	 * @return 描述信息
	 */
	private HashMap<String, String> getMsgFromCursor(Cursor cursor) {
		// Copies the common columns and the columns of the row's type into a map shaped like those
		// built by addNewMsgNotShow. "bugid" and COMPARE_TIME are not copied, so callers must not
		// expect them.
		HashMap<String, String> map = new HashMap<String, String>();

		String isMyMsg = cursor
				.getString(cursor.getColumnIndex("ismyMsg"));
		String headsImages = cursor.getString(cursor
				.getColumnIndex("image"));
		String msgTime = cursor.getString(cursor.getColumnIndex("time"));
		String msgStatus = cursor.getString(cursor
				.getColumnIndex("msgstatus"));
		String showTime = cursor.getString(cursor
				.getColumnIndex("showTime"));

		map.put("ismyMsg", isMyMsg);
		map.put("image", headsImages);
		map.put("time", msgTime);
		map.put("msgstatus", msgStatus);
		map.put("showTime", showTime);

		String msgType = cursor.getString(cursor
				.getColumnIndex("msgtype"));
		map.put("msgtype", msgType);
		if (msgType.equals("1")) {
			String msgContent = cursor.getString(cursor
					.getColumnIndex("content"));
			map.put("content", msgContent);
		} else if (msgType.equals("2")) {
			String picName = cursor.getString(cursor
					.getColumnIndex("picname"));
			String picLocalPath = cursor.getString(cursor
					.getColumnIndex("picLocalPath"));
			map.put("picname", picName);
			map.put("picLocalPath", picLocalPath);
		} else if (msgType.equals("3")) {
			String audioName = cursor.getString(cursor
					.getColumnIndex("soundfile"));
			String soundLength = cursor.getString(cursor
					.getColumnIndex("soundlength"));
			String audioLocalPath = cursor.getString(cursor
					.getColumnIndex("audioLocalPath"));
			map.put("soundfile", audioName);
			map.put("soundlength", soundLength);
			map.put("audioLocalPath", audioLocalPath);
		} else if (msgType.equals("4")) {
			String gpsData = cursor.getString(cursor
					.getColumnIndex("gps"));
			String position = cursor.getString(cursor
					.getColumnIndex("position"));
			map.put("gps", gpsData);
			map.put("position", position);
		}

		return map;
	}

	// 解析转化在线客服消息
	private HashMap<String, String> parseOnlineMsg2Local(
			HashMap<String, String> bugMap) {

		// Maps one server report to the shape of a stored row, with status "3". Server type "3" is
		// a service reply, drawn on the peer's side as text with the game icon. Type "1" is the
		// user's own text, and type "2" is the user's image with its server name taken from
		// "images". Example: type "3" with msg "Fixed" gives ismyMsg "N", msgtype "1" and content
		// "Fixed". Keep this in step with saveBugReportToDB, which writes the same columns.
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("fid", myUid);
		values.put("tid", friendUid);
		values.put("bugid", bugMap.get("bugid"));
		values.put("msgstatus", "3");
		values.put("time", bugMap.get("ctime"));

		String msgType = bugMap.get("type");
		if (msgType.equals("3")) {// 如果是客服回复消息,显示客服头像
			values.put("image", BPUserInfo.getInstance().getGameIconUrl());
			values.put("ismyMsg", "N");
			String replyContent = bugMap.get("msg");
			values.put("content", replyContent);
			values.put("msgtype", "1");
		} else {
			values.put("image", myHeadImage);
			values.put("ismyMsg", "Y");// 本地数据库,默认设置从服务器获取的消息都为己发消息
		}

		if (msgType.equals("1")) {
			String msgContent = bugMap.get("msg");
			values.put("content", msgContent);
			values.put("msgtype", "1");
		}

		if (msgType.equals("2")) {
			String picName = bugMap.get("images");
			values.put("picname", picName);
			values.put("msgtype", "2");
		}
		return values;
	}

	/**
	 * 向数据库缓存本次报告记录
	 * 
	 * @param bugMap
	 *            反馈BUG描述信息
	 */
	private void saveBugReportToDB(HashMap<String, String> bugMap) {
		// Inserts a report as a row with status 3, using the same mapping as parseOnlineMsg2Local.
		// It never checks for an existing row with the same bugid, so the refresh paths call
		// clearServerServiceMsg before writing a page.
		ContentValues values = new ContentValues();
		values.put("fid", myUid);
		values.put("tid", friendUid);
		values.put("msgstatus", 3);
		values.put("bugid", bugMap.get("bugid"));
		values.put("time", bugMap.get("ctime"));

		String msgType = bugMap.get("type");
		if (msgType.equals("3")) {
			values.put("image", BPUserInfo.getInstance().getGameIconUrl());
			values.put("ismyMsg", "N");
			String replyContent = bugMap.get("msg");
			values.put("content", replyContent);
			values.put("msgtype", "1");
		} else {
			values.put("image", myHeadImage);
			values.put("ismyMsg", "Y");
		}

		if (msgType.equals("1")) {
			String msgContent = bugMap.get("msg");
			values.put("content", msgContent);
			values.put("msgtype", "1");
		}

		if (msgType.equals("2")) {
			String picName = bugMap.get("images");
			values.put("picname", picName);
			values.put("msgtype", "2");
		}
		db.insert("personalchat", null, values);
	}

	/**
	 * 保存聊天信息到本地数据库
	 * 
	 * @param chatMsgMap
	 *            准备保存的每条聊天对应的信息
	 */
	private void saveChatMsgToDB(HashMap<String, String> chatMsgMap) {
		// Stores an outgoing message as the user's own with status 0, whatever status the map
		// holds. Resend and sendChatMsg depend on that, because updateSendedMsgStatus looks for
		// status 0. Only text and image fields are written; other types keep just the common
		// columns.
		ContentValues values = new ContentValues();
		values.put("fid", myUid);
		values.put("tid", friendUid);
		if (chatMsgMap.get("bugid") != null) {
			values.put("bugid", chatMsgMap.get("bugid"));
		}
		values.put("image", myHeadImage);
		values.put("ismyMsg", "Y");
		values.put("msgstatus", 0);
		values.put("time", chatMsgMap.get("time"));
		values.put("showTime", chatMsgMap.get("showTime"));

		String msgType = chatMsgMap.get("msgtype");
		values.put("msgtype", msgType);
		if (msgType.equals("1")) {
			String msgContent = chatMsgMap.get("content");
			values.put("content", msgContent);
		} else if (msgType.equals("2")) {
			String picName = chatMsgMap.get("picname");
			String picLocalPath = chatMsgMap.get("picLocalPath");
			values.put("picname", picName);
			values.put("picLocalPath", picLocalPath);
		}
		db.insert("personalchat", null, values);
	}

	/**
	 * 即时消息页面最新的一条聊天记录，每新加入(接收/发送)一条消息，都要及时更新列表中的数据
	 * 
	 * @param map
	 *            最近的一条聊天信息
	 */
	private void saveMsgCenterData(HashMap<String, String> map) {
		// 传递图片和音频过来的时候，map中并没有包含文本消息
		ContentValues values = new ContentValues();
		// Keeps one messagecenter row per conversation (uid, fid, type "1") that previews the
		// latest message: the text itself, or a fixed word for image, audio and map messages. An
		// existing row is updated, otherwise one is inserted. Database errors are ignored, and the
		// broadcast goes out either way.
		Cursor cur = null;

		int type = Integer.parseInt(map.get("msgtype"));
		switch (type) { // 给定默认消息
		case 1:
			values.put("content", map.get("content"));
			break;
		case 2:
			values.put("content", "图片");
			break;
		case 3:
			values.put("content", "声音");
			break;
		case 4:
			values.put("content", "地图");
			break;
		}

		values.put("time", map.get("time"));
		values.put("status", "1");
		values.put("nickname", friendNickName);
		values.put("type", "1");
		values.put("image", friendHeadImage);
		values.put("fid", friendUid);
		values.put("uid", myUid);
		values.put("count", "0");

		try {
			cur = db.query("messagecenter", new String[] { "count", "type",
					"fid", "image", "status", "nickname", "content", "time",
					"uid" }, "uid=? and fid=? and type=?", new String[] {
					myUid, friendUid, "1" }, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				db.update("messagecenter", values, "uid=? and fid=? and type=?",
						new String[] { myUid, friendUid, "1" });
			} else {
				db.insert("messagecenter", null, values);
			}
			if (cur != null) {
				cur.close();
			}
		} catch (Exception e) {
		}

		if (cur != null) {
			cur.close();
		}
		sendBroadCast("msgcenterToMenu");
	}

	/**
	 * 按照时间和发送状态删除本地聊天记录
	 * 
	 * @param map
	 */
	private void delMsgFromDB(HashMap<String, String> map) {
		// 删除保存到本地的聊天数据
		String whereClause = "time=? and msgstatus=?";
		// Deletes by time in seconds and by status rather than by row id, so every row of the
		// table with the same second and status is deleted with it.
		String[] whereArgs = { map.get("time"), map.get("msgstatus") };
		db.delete("personalchat", whereClause, whereArgs);
	}

	/**
	 * 发送chat消息到服务器端，并更新发送消息缓存值 1---成功
	 * 
	 * @param chatMsgMap
	 *            聊天的哈希散列
	 */
	private void sendChatMsg(final HashMap<String, String> chatMsgMap) {
		// Updates the messagecenter preview first, then sends on a worker thread. Images are
		// uploaded with their local file, and text goes through sendToServer. On a completed
		// attempt the map ends with msgstatus "1" or "2", the list is redrawn, and the stored row
		// gets the same status.
		saveMsgCenterData(chatMsgMap);
		boolean isNetOk = BPChatHelper.checkNetWorkStatus(chatContext);
		if (isNetOk) {// 网络正常
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						chatMsgMap.put("action", "service");
						chatMsgMap.put("operation", "submitBug");
						chatMsgMap.put("uid", myUid);// 将uid加入到提交到服务器端的属性列表中
						chatMsgMap.put("channelId", BPUserInfo.getInstance()
								.getChannelId());
						chatMsgMap.put("token", BPUserInfo.getInstance()
								.getToken());
						// Images go up through uploadImage with the whole map. If the result is
						// not "0", msgstatus becomes "2", so the message can be resent. Text
						// is sent as a separate map so that only the request fields go to the
						// server.
						if (chatMsgMap.get("msgtype").equals("2")) {// 图片类消息
							chatMsgMap.put("type", "2");
							chatMsgMap.put("msg", "");
							String picLocalPath = chatMsgMap
									.get("picLocalPath");
							String resultCode = BPChatHelper.uploadImage(
									picLocalPath, chatMsgMap);
							// uploadImage answers with JSON: result "0" means success, "img" is
							// the server's file name, and "id" is the new report id, which becomes
							// newestBugId.
							if (new JSONObject(resultCode).getString("result")
									.equals("0")) {
								chatMsgMap.put("msgstatus", "1");// 发送成功的话更新客户端发送状态
								String picName = new JSONObject(resultCode)
										.getString("img");
								chatMsgMap.put("picname", picName);// 更新数据表图片名称为服务端给出的图片名称
								newestBugId = new JSONObject(resultCode)
										.getString("id");
							} else {
								chatMsgMap.put("msgstatus", "2");// 发送失败的话更新客户端发送状态
							}
						} else {
							String msg = chatMsgMap.get("content");
							HashMap<String,String> txtmap=new HashMap<String, String>();
							txtmap.put("action", "service");
							txtmap.put("operation", "submitBug");
							txtmap.put("type", "1");
							txtmap.put("uid", myUid);
							txtmap.put("token", BPUserInfo.getInstance()
									.getToken());
							txtmap.put("channelId", BPUserInfo.getInstance()
									.getChannelId());
							txtmap.put("msg", msg);
							sendToServer(txtmap);
							// sendToServer sets msgstatus to "1" or "2"; a reply that is not valid
							// JSON counts as failed.
							String msgStatus = txtmap.get("msgstatus");
							chatMsgMap.put("msgstatus", msgStatus);
						}
						handler.sendEmptyMessage(BPWhats.REFRESH_CHAT_ADPAPTER); // 修改完毕后,更新本地对象视图
						updateSendedMsgStatus(chatMsgMap);
					} catch (Exception e) {
						// On any exception here, including a reply that is not JSON, the stored
						// row is not updated and only the network toast is shown.
						handler.sendEmptyMessage(BPWhats.NETWORK_BAD);
						e.printStackTrace();
					}
				}
			}).start();
		} else {// 网络不可用
			// Without a network the message is marked failed at once, on the calling thread, so
			// its row can be resent or deleted.
			chatMsgMap.put("msgstatus", "2");// 发送失败的话更新客户端发送状态
			handler.sendEmptyMessage(BPWhats.NETWORK_BAD);
			updateSendedMsgStatus(chatMsgMap);
		}
	}

	public boolean hasEmoji(String content){
		// Matches UTF-16 pairs whose high surrogate is U+D83C or U+D83D (code points U+1F000 to
		// U+1F7FF), and BMP characters U+2600 to U+27FF. One match is enough, so text containing
		// U+2600 is rejected even if the rest is plain.
		Pattern pattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]");
		Matcher matcher = pattern.matcher(content);
		if(matcher.find()){
			return true;
		}
		return false;
	}
	private void printHashmap(HashMap<String, String> map){
		Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String value = entry.getValue();
			String key = entry.getKey();
		}
		System.out.print("}");
	}

	// Posts a text report and writes the outcome into the given map as msgstatus. It is "1" when
	// the result is 0, and "2" for any other result, a reply that is not JSON, a missing field or
	// a failed request. This runs on sendChatMsg's worker thread.
	private void sendToServer(HashMap<String, String> chatMsgMap) {
		try {
			String sendResult = BPChatHelper.sendMsgToServer(
					BPConstant.SDK_SERVER_URL, chatMsgMap);
			// JSON的错误处理
			try {
				JSONObject jsonObject = new JSONObject(sendResult);
				// On success the new id advances newestBugId, so a later pull-up starts after this
				// report.
				if (jsonObject.getInt("result") == 0) {
					chatMsgMap.put("msgstatus", "1");// 发送成功的话更新客户端发送状态
					newestBugId = jsonObject.getString("id");
					// 首次获取列表为空时,把本次提交的bug的id作为serviceId
					if (msgIsEmpty) {
						serviceId = jsonObject.getString("id");
						msgIsEmpty=false;
					}
					
					// A server auto-reply is shown once per activity instance, and only while the
					// "auto_msg_reply" preference is false. Its text is stored under
					// "auto_msg_content" for later greetings. A reply without "auto_reply" makes
					// getString throw, and the catch below then marks the send failed even though
					// the result was 0.
					boolean isAutoReplyExits = PrefUtil.getPref(
							"auto_msg_reply", false);
					if (!isAutoReplyExits) {
						String autoReply = jsonObject.getString("auto_reply");
						if (autoReply != null && !"".equals(autoReply)
								&& !isAutoReplyShown) {
							// The list is the adapter's, so the reply joins it on the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									saveMsgCenterData(generateOnlineMsg(autoReply));
								}
							});
							PrefUtil.setPref("auto_msg_content", autoReply);
							isAutoReplyShown = true;
						}
					}
				} else {
					chatMsgMap.put("msgstatus", "2");// 发送失败的话更新客户端发送状态
				}
			} catch (JSONException e) {
				e.printStackTrace();
				chatMsgMap.put("msgstatus", "2");// 发送失败的话更新客户端发送状态
			}
		} catch (Exception e) {
			e.printStackTrace();
			chatMsgMap.put("msgstatus", "2");// 发送失败的话更新客户端发送状态
		}
	}

	private void endResponse(final HashMap<String, String> chatMsgMap) {
		// While smart FAQ mode is on, a sent "QT" in any letter case turns the mode off and
		// re-enables the more-options button.
		if (autoResponse.equals("1") && chatMsgMap.get("content").equalsIgnoreCase("QT")) {
			autoResponse = "0";// 关闭自动回复标记
			setSmartBtnsEnabled(true);
		}
	}
	private void makeReaded() {
		// Tells the server, on a new thread, that the peer's messages to the user have been read;
		// failures are only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("fid", friendUid);
					map.put("tid", myUid);
					BPChatHelper.sendMsgToServer("http://msg.example/index.php/userchat/markReaded", map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 请求提交完毕后更新缓存消息的状态和时间
	 * 
	 * @param map
	 *            更新对象
	 */
	private void updateSendedMsgStatus(HashMap<String, String> map) {
		// Writes the final status and time to the stored row, found according to type: text by
		// content, image by local path, audio by local audio path, location by gps, each with
		// status 0. Every pending row with that value is updated, so two unsent copies of the same
		// text both take this status. Images also get the server file name.
		ContentValues cv = new ContentValues();
		cv.put("time", map.get("time"));
		cv.put("msgstatus", map.get("msgstatus"));
		String where = null;
		String[] selectionArgs = null;
		String msgType = map.get("msgtype");
		if (msgType.equals("1")) {
			where = "content=? and msgstatus=?";
			selectionArgs = new String[] { map.get("content"), "0" };
		} else if (msgType.equals("2")) {
			cv.put("picname", map.get("picname"));
			where = "picLocalPath=? and msgstatus=?";
			selectionArgs = new String[] { map.get("picLocalPath"), "0" };
		} else if (msgType.equals("3")) {
			cv.put("soundfile", map.get("soundfile"));
			where = "audioLocalPath=? and msgstatus=?";
			selectionArgs = new String[] { map.get("audioLocalPath"), "0" };
		} else if (msgType.equals("4")) {
			where = "gps=? and msgstatus=?";
			selectionArgs = new String[] { map.get("gps"), "0" };
		}
		db.update("personalchat", cv, where, selectionArgs);
	}

	/**
	 * 更新已接受到的消息
	 */
	private void updateReceivedMsgStatus() {
		ContentValues cv = new ContentValues();
		// Sets status 1 on every row sent by friendUid, whatever its previous status was.
		cv.put("msgstatus", 1);
		db.update("personalchat", cv, "fid=?", new String[] { friendUid });
	}

	/**
	 * 打开图片预览页面
	 * 
	 * @param imageFilePath
	 */
	private void imagePreView(String imageFilePath) {
		// Opens BPPublicActivity with tag 17 and the path to preview. Its answer comes back to
		// onActivityResult under request code IMAGE_PREVIEW_RESULT_CODE.
		Intent intent = new Intent(chatContext, BPPublicActivity.class);
		intent.putExtra("tag", 17);
		intent.putExtra("preViewPath", imageFilePath);
		startActivityForResult(intent, BPWhats.IMAGE_PREVIEW_RESULT_CODE);
	}

	/**
	 * 返回预览图片路径
	 * 
	 * @return 预览图片路径
	 */
	private String getPreViewImagePath(Uri uri) {
		// Works in two steps. The picked content is decoded and saved at full quality, then that
		// file is decoded again, scaled to the screen, and saved at quality 60. The second path is
		// returned, or null when the scaled decode gives no bitmap.
		String imageFilePath = parseUriToImageFilePaht(uri);
		String imageLocalPath = getImageLocalPath(imageFilePath);
		return imageLocalPath;
	}

	/**
	 * 将图片缩放后保存到本地
	 * 
	 * @param imageFilePath
	 *            源图片路径
	 * @return 本地该图片路径
	 */
	private String getImageLocalPath(String imageFilePath) {
		String localPath = null;
		Bitmap bmp = getSuitableBmp(imageFilePath);
		if (bmp == null) {
			return localPath;
		}
		File imageFile = saveBmpToFile(bmp, 60);
		localPath = imageFile.getAbsolutePath();
		return localPath;
	}

	/**
	 * 保存拍照后的Bitmap对象
	 * 
	 * @param bmp
	 *            拍照后的Bitmap
	 * @return 拍照后的图片路径
	 */
	private String getPhotoLocalPath(Bitmap bmp) {
		// Saves a bitmap as JPEG at quality 100 under a name built from the current second and
		// returns the file's absolute path.
		File imageFile = saveBmpToFile(bmp, 100);
		return imageFile.getAbsolutePath();
	}

	/**
	 * 通过图片Uri读取图片并保存到本地
	 * 
	 * @param uri
	 *            图片路径
	 * @return 文件路径
	 */
	private String parseUriToImageFilePaht(Uri uri) {
		String photoLocalPath = null;
		// Any failure while opening or decoding the content is printed and gives null.
		try {
			InputStream inputStream = this.getContentResolver()
					.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			photoLocalPath = getPhotoLocalPath(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return photoLocalPath;
	}

	/**
	 * 按屏幕尺寸得到一个缩放过的图片
	 * 
	 * @param imageFilePath
	 *            图片缩放的源文件
	 * @return 被缩放过的图片
	 */
	private Bitmap getSuitableBmp(String imageFilePath) {
		// Reads only the image size first, then decodes with a sample size of three times the
		// larger of the two ratios of image to screen size. Math.ceil makes each ratio at least 1
		// for any readable image. Example: a 3000x4000 image on a 1080x1920 screen gives ratios 3
		// and 3, so inSampleSize is 9. The decoder rounds that down to 8, giving about 375x500.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int dw = displayMetrics.widthPixels;// 得到手机分辨率宽度
		int dh = displayMetrics.heightPixels;// 得到手机分辨率高度
		// 为了用BitmapFactory的方式得到bitmap,需要设置BitmapFactory的Options对象
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);
		int heightRation = (int) Math.ceil(bmpFactoryOptions.outHeight
				/ (float) dh);
		int widthRation = (int) Math.ceil(bmpFactoryOptions.outWidth
				/ (float) dw);
		if (heightRation >= 1 && widthRation >= 1) {
			if (heightRation > widthRation) {
				bmpFactoryOptions.inSampleSize = heightRation * 3;
			} else {
				bmpFactoryOptions.inSampleSize = widthRation * 3;
			}
		}
		bmpFactoryOptions.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);
	}

	/**
	 * 保存位图到文件
	 * 
	 * @param bmp
	 *            需要保存的图片
	 * @return 保存到的文件
	 */
	private File saveBmpToFile(Bitmap bmp, int quality) {
		// Takes the file name from getFileName(2), which ends in .jpg;
		// BPChatHelper.saveBitmapToFile returns the full path.
		String fileName = getFileName(2); // 按当前时间命名文件
		String imageFilePath = BPChatHelper.saveBitmapToFile(fileName, bmp,
				quality);
		File iamgeFile = new File(imageFilePath);
		return iamgeFile;
	}

	/**
	 * 根据当前时间生成文件名
	 * 
	 * @param type
	 *            1返回时间字符串，其他返回.jpg图片文件名
	 */
	@SuppressLint("SimpleDateFormat")
	private String getFileName(int type) {
		Date date = new Date(System.currentTimeMillis());
		// Hyphens replace colons in the time so that the text works as a file name. Type 1 gives
		// yyyy-MM-dd HH-mm-ss, and any other type adds .jpg. Two calls within the same second
		// return the same name.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		return type == 1 ? dateFormat.format(date) : dateFormat.format(date)
				+ ".jpg";
	}

	/**
	 * 
	 * @param change
	 *            为true时隐藏文字输入框
	 */
	private void switchInputTextView(boolean change) {
		// true hides the text field; false shows it and gives it focus.
		if (change) {
			// 隐藏文字输入框
			chatMsgEditText.setVisibility(View.GONE);
		} else {
			// 输入框显示文字输入
			chatMsgEditText.setVisibility(View.VISIBLE);
			// 获取输入焦点
			chatMsgEditText.requestFocus();
		}
	}

	// 拨打电话对话框
	@SuppressLint("NewApi")
	public static void showDialogCall(final Context context, String title,
			final String phoneNum) {
		// Static, so other screens can use it. The button labelled cancel is set as the positive
		// one and does nothing. Dialing sits on the negative button and starts ACTION_CALL, which
		// places the call directly and needs the CALL_PHONE permission.
		AlertDialog.Builder builder = new AlertDialog.Builder(context,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		if (null != title)
			builder.setTitle(title);
		builder.setMessage("是否拨打 " + phoneNum);
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton("拨号", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ phoneNum));
				context.startActivity(intent);
			}
		});
		builder.create().show();
	}

	// 清空在线服务聊天记录
	private void clearOnlineChatMsg() {
		// Asks before clearing. Confirming posts CLEAR_ONLINE_CHAT_MSG, whose handler case empties
		// the list and local storage; cancelling also closes the service menu.
		final BPCommonDialog dialog = new BPCommonDialog(chatContext,
				MResource.findStyle(chatContext, "lable_del_dialog"));
		dialog.show();
		dialog.setTitle("删除客服信息");
		dialog.setTip("确定要删除客服信息");
		dialog.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeOnlineServicePopWindow();
				dialog.dismiss();
			}
		});
		dialog.setOkBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(BPWhats.CLEAR_ONLINE_CHAT_MSG);
				dialog.dismiss();
			}
		});

	}

	// 向服务端发送自助客服Tag
	private void smartFaqService() {
		// autoResponse must be "1" before the map is built, because addNewMsgNotShow copies it
		// into the map. The "?" request is sent and previewed in messagecenter but is neither
		// listed nor stored in personalchat. The more button stays disabled until endResponse sees
		// "QT".
		autoResponse = "1";
		HashMap<String, String> map = addChatTextMsgNotShow("?");
		sendChatMsg(map);
		setSmartBtnsEnabled(false);
	}

	private void setSmartBtnsEnabled(boolean enabled) {
		// The disabled state is shown by lowering the button background's alpha to 100 out of 255;
		// enabling sets it to 225.
		moreImageBtn.setEnabled(enabled);
		if (enabled) {
			moreImageBtn.getBackground().setAlpha(225);
		} else {
			moreImageBtn.getBackground().setAlpha(100);
		}
		hideAllBottonViews();
	}

	// 清空在线客服缓存记录
	private void clearOnlineServiceMsg() {
		db.delete("personalchat", "fid = ? and tid=? or fid = ? and tid=?",
				new String[] { myUid, friendUid, friendUid, myUid });
	}

	// 清除服务端也有的在线客服记录; 自己未发出(0)和发送失败(2)的消息只在本地, 留下
	private void clearServerServiceMsg() {
		// The parentheses are needed: AND binds tighter than OR, so without them the NOT part
		// would apply only to the second direction.
		db.delete("personalchat", "(fid = ? and tid=? or fid = ? and tid=?) and not (ismyMsg=? and msgstatus in (?, ?))",
				new String[] { myUid, friendUid, friendUid, myUid, "Y", "0", "2" });
	}

	// 点击系统回退按钮
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// 进入个人信息界面
	private void enterPersonalInfo(String uid) {

	}

	/**
	 * 进入FAQ界面
	 */
	private void interFAQPage() {
		Intent intent = new Intent(chatContext,BPPublicActivity.class);
		intent.putExtra("tag", 16);
		this.startActivity(intent);
	}

	// 点击后查看大图，和重新发送
	private void handleClick(View view, HashMap<String, String> map) {
		// A tap on the user's own failed message (status "2") opens the resend dialog. Otherwise,
		// a tap on an image opens the viewer: own images use the local path when there is one, and
		// others use the server file name.
		String isMyMsg = map.get("ismyMsg");
		String msgStatus = map.get("msgstatus");
		if (isMyMsg.equalsIgnoreCase("Y") && msgStatus.equalsIgnoreCase("2")) {
			reSendMap = map;
			initReSendDialog();
		} else if (map.get("msgtype").equals("2")) {
			String picName = map.get("picname");
			if (isMyMsg.equalsIgnoreCase("Y") && map.get("picLocalPath") != null) {
				picName = map.get("picLocalPath");
			}
			Intent intent = new Intent(chatContext, BPPublicActivity.class);
			intent.putExtra("tag", 17);
			intent.putExtra("picName", picName);
			startActivity(intent);
		}
	}

	private void initReSendDialog() {
		// Shows the dialog at the bottom, full width, with the share_style window animation.
		Window window = reSendDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(MResource.findStyle(chatContext,
				"share_style"));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		reSendDialog.show();
	}

	// 重新发送消息
	private void reSendChatMsg(HashMap<String, String> sendMap) {
		HashMap<String, String> reSendMap = new HashMap<String, String>();
		// A shallow copy, so the failed entry stays in the list and in the database, and the new
		// attempt gets its own row. The two maps share only string values, so changing one map
		// does not change the other.
		reSendMap = (HashMap<String, String>) sendMap.clone();
		// 为重发的消息设置未发送的标志,一定要放在发送之前!
		reSendMap.put("msgstatus", "0");
		long currentTime = System.currentTimeMillis() / 1000;
		reSendMap.put("time", String.valueOf(currentTime));
		// 1.显示到UI界面 并且刷新界面
		chatMsgList.add(reSendMap);
		// The copy is listed before it is stored and sent, in the same order used for new
		// messages.
		handler.sendEmptyMessage(BPWhats.REFRESH_CHAT_ADPAPTER);
		// 2.重新插入数据库并发送
		saveChatMsgToDB(reSendMap);
		sendChatMsg(reSendMap);
	}

	/**
	 * 隐藏所有底部View的显示,单击消息列表会隐藏
	 */
	private void hideAllBottonViews() {
		// Hides the keyboard and the more-options panel and shows the text field again.
		hideSoftKeyBoard();
		setMoreOperLayoutVisible(false);
		switchInputTextView(false);
	}

	// 选择已有图片发送
	private void choosePicture() {
		// Opens any app that can return an openable image; the result arrives in onActivityResult
		// under CHOOSE_IMAGE.
		Intent intent = new Intent();
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, BPWhats.CHOOSE_IMAGE);
	}

	// 拍照发送图片
	private void takePicture() {
		// No output file is given, so the camera returns only a small bitmap in the result extras.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, BPWhats.RESULT_FOR_TAKE_PICTURE);
	}

	// 上传图片文件到服务器并获取文件名
	private String getPicNameFromSever(File uploadPicFile) {
		String picName = BPChatHelper.uploadFile(1, uploadPicFile,
				"http://msg.example/index.php/files/uploadChatPic");
		return picName;
	}

	/**
	 * 监听moreOperGridView单击事件类
	 */
	public class MoreItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions follow gridViewTitles: 0 picks an image and 1 takes a photo.
			switch (position) {
			case 0:// 图片选择
				choosePicture();
				break;
			case 1:// 拍照
				takePicture();
				break;
			}
		}
	}

	// 设置更多操作布局显示出来
	private void showMoreOperLayout() {
		hideSoftKeyBoard();
		// A new adapter and item listener are set each time the panel opens.
		moreOperGridView.setAdapter(getMoreSimpleAdapter());
		moreOperGridView.setOnItemClickListener(new MoreItemListener());
		setMoreOperLayoutVisible(true);
	}

	/**
	 * 获取更多操作的简单适配器
	 */
	private SimpleAdapter getMoreSimpleAdapter() {
		return new SimpleAdapter(chatContext, this.getMoreOperData(),
				MResource.findLayout(chatContext, "bp_more_oper_grid_view"),
				new String[] { "ItemImage", "ItemText" }, new int[] {
						MResource.findViewId(chatContext, "ItemImage"),
						MResource.findViewId(chatContext, "ItemText") });
	}

	/**
	 * 从更多操作布局中获取数据
	 * 
	 * @return 更多操作的数据
	 */
	private List<HashMap<String, Object>> getMoreOperData() {
		List<HashMap<String, Object>> moreGridData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;

		// Builds one grid item per image id, so gridViewTitles must be at least as long; both
		// arrays hold two entries.
		for (int i = 0; i < gridViewImageId.length; i++) {
			map = new HashMap<String, Object>();
			map.put("ItemImage", gridViewImageId[i]);
			map.put("ItemText", gridViewTitles[i]);
			moreGridData.add(map);
		}
		return moreGridData;
	}

	// 隐藏系统键盘
	private void hideSoftKeyBoard() {
		// Hides the keyboard using the window token of the view that has focus.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 底部操作布局隐藏
	private void hideBottonLayout() {
		setMoreOperLayoutVisible(false);// 隐藏更多操作布局
	}

	// 设置更多操作菜单资源是否可视化
	private void setMoreOperLayoutVisible(boolean visible) {
		if (visible) {
			moreOperRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			moreOperRelativeLayout.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	private void paste(EditText editText, String pasteContent) {
		String content = editText.getText().toString();
		if ("".equals(content)) {
			editText.setText(pasteContent);
		} else {
			// Inserts at the selection start. Example: "abcd" with the cursor at 2 and "XY" pasted
			// gives "abXYcd"; at 0 the paste is prefixed, and at 4 it is appended. Setting the
			// text replaces the whole field.
			int index = editText.getSelectionStart();
			if (index == 0) {
				content = pasteContent + content;
			} else if (index == content.length()) {
				content += pasteContent;
			} else {
				String pre = content.substring(0, index);
				String suf = content.substring(index);
				content = pre + pasteContent + suf;
			}
			editText.setText(content);
		}
	}

	private void getPastePopupWindow() {
		// Builds the popup on first use; otherwise it dismisses the current one, and the
		// long-click handler shows it again right after.
		if (pastePopupWindow != null) {
			pastePopupWindow.dismiss();
		} else {
			initPastePopWindow();
		}
	}

	private void initPastePopWindow() {
		// A focusable popup. Any touch on its view closes it, and when closePastePopWindow closes
		// a showing window it sets the field to null, so the next long press builds a new one.
		pastePopupWindow = new PopupWindow(pasteView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pasteView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closePastePopWindow();
				return false;
			}
		});
	}

	private void closePastePopWindow() {
		if (pastePopupWindow != null && pastePopupWindow.isShowing()) {
			pastePopupWindow.dismiss();
			pastePopupWindow = null;
		}
	}

	private void showCopyDialog(final String copyContent) {
		View dialogView = LayoutInflater.from(chatContext).inflate(
				MResource.findLayout(chatContext, "bp_copy_view"), null);
		final Dialog dialog = new Dialog(chatContext, MResource.findStyle(
				chatContext, "personal_dialog"));
		TextView copyTextView = (TextView) dialogView.findViewById(MResource
				.findViewId(chatContext, "copy_textview"));
		copyTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores the copied text with BPCopyHelper under myUid; the paste action reads it
				// back with the same id.
				copyHelper.saveCopyMsg(copyContent, myUid);
				dialog.dismiss();
				showMsg("复制成功");
			}
		});
		dialog.setContentView(dialogView);
		dialog.show();
	}

	private void showMsg(String msg) {
		BPToast.makeText(this, msg);
	}

	@Override
	public void onAttachedToWindow() {
		// Registering here pairs with unregistering in onDetachedFromWindow, so each attach adds
		// one receiver and each detach removes it.
		this.registerChatBroadCastReceiver();
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		// 注销广播接受器
		unregisterReceiver(chatBroadCastReceiver);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the global ImageLoader disk and memory caches, which affects every user of that
		// loader, not only this screen.
		ImageLoader.getInstance().clearDiscCache();
		ImageLoader.getInstance().clearMemoryCache();
	}

	// 点击返回键直接退出该页面并销毁
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen with the exit animation that matches the entry one, and the key
		// is then still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			if (enterFlag == null) {
				overridePendingTransition(0, MResource.findAnim(chatContext,
						"bp_slide_out_to_bottom"));
			} else {
				overridePendingTransition(0, MResource.findAnim(chatContext,
						"bp_push_right_out"));
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	int toastNum=0;
	int pullNum=1;

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.e("TAG",	"onPullDownToRefresh");
		// isPullDown lets parseBugReportsResult move serviceId to the oldest id of the page;
		// totalNum is recounted before the fetch.
		isPullDown=true;
		updateChatMsgCount();
		// pullNum starts at 1 and only grows here, and the handler's LOAD_HISTORY_CHAT_MSG case reads
		// it to choose the scroll behaviour.
		pullNum++;
		getOldDataTask();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// With isPullDown false, serviceId stays where it is and the page moves only newestBugId.
		isPullDown=false;
		getNewDataTask();

	}

	/**
	 * 异步拉取下拉数据
	 */
	private void getOldDataTask() {
		// Fetches the page before serviceId. A non-empty page is staged in historyList and
		// prepended by LOAD_HISTORY_CHAT_MSG. Result 10008 ends the pull with a too-frequent
		// notice. Other results end it and fall back to local rows, and exceptions only end it.
		boolean isNetOk = BPChatHelper.checkNetWorkStatus(chatContext);
		if (isNetOk) {
			new Thread() {
				@Override
				public void run() {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "service");
					params.put("operation", "getBugList");
					params.put("channelId", BPUserInfo.getInstance()
							.getChannelId());
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("serviceId", serviceId);
					params.put("direction", "up");

					try {
						HttpURLConnection conn = (HttpURLConnection) HttpUtil
								.sendPostRequest(BPConstant.BP_PATH_SEND_CODE,
										params, null);
						String ret = HttpUtil.read2String(
								conn.getInputStream());
						JSONObject jsonObject = new JSONObject(ret);
						int resultCode = jsonObject.getInt("result");
						if (resultCode == 0) {
							String bugs = jsonObject.getJSONArray("bug")
									.toString();
							reportMsgList.clear();
							reportMsgList = new ArrayList<HashMap<String, String>>();
							try {
								reportMsgList = parseBugReportsResult(bugs);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// CLOSE_PULL_FRESH ends the pull animation 300 ms later, whether or not the
							// page was empty.
							handler.sendEmptyMessageDelayed(BPWhats.CLOSE_PULL_FRESH,300);

							if (reportMsgList.size() != 0) {
								//联网成功，清除本地缓存数据（未发出和发送失败的消息除外）
								clearServerServiceMsg();
								// Stored server rows are cleared before the page is written. The
								// database then keeps one row per report and, apart from the
								// user's own pending and failed messages, holds only this page.
								historyList.clear();
								for (int i = 0; i < reportMsgList.size(); i++) {
									// 格式化报告结果,进入一条新消息
									historyList.add(parseOnlineMsg2Local(reportMsgList
											.get(i)));
								}
								for (int j = 0; j < reportMsgList.size(); j++) {
									// 将所有的报告结果存储到本地
									saveBugReportToDB(reportMsgList.get(j));
								}
								// 通知主界面刷新界面列表
								handler.sendEmptyMessage(BPWhats.LOAD_HISTORY_CHAT_MSG);
							} else {
								handler.sendEmptyMessage(BPWhats.LOAD_DATA_OVER);// 数据已加载完
							}
						} else if (10008 == resultCode) {// 刷新过于频繁
							handler.sendEmptyMessage(REFRESH_FREQUENT);
						} else {
							handler.sendEmptyMessage(BPWhats.CLOSE_PULL_FRESH);
							handler.sendEmptyMessage(GET_REPORT_BUG_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(BPWhats.CLOSE_PULL_FRESH);
					}
				}
			}.start();
		} else {
			handler.sendEmptyMessage(BPWhats.NETWORK_BAD);
			handler.sendEmptyMessage(BPWhats.CLOSE_PULL_FRESH);
		}
	}

	/**
	 * 异步拉取上拉数据
	 */
	private void getNewDataTask() {
		// Fetches the reports after newestBugId. New rows are appended on the main thread, and
		// each one also updates the messagecenter preview, which therefore ends on the last row.
		// The same rows are stored in the database from this worker thread. An empty page shows
		// the no-new-data notice.
		boolean isNetOk = BPChatHelper.checkNetWorkStatus(chatContext);
		if (isNetOk) {// 网络正常
			new Thread() {
				@Override
				public void run() {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "service");
					params.put("operation", "getBugList");
					params.put("channelId", BPUserInfo.getInstance()
							.getChannelId());
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("serviceId", newestBugId);
					params.put("direction", "down");

					try {
						HttpURLConnection conn = (HttpURLConnection) HttpUtil
								.sendPostRequest(BPConstant.BP_PATH_SEND_CODE,
										params, null);
						String ret = HttpUtil.read2String(
								conn.getInputStream());
						JSONObject jsonObject = new JSONObject(ret);
						int resultCode = jsonObject.getInt("result");
						if (resultCode == 0) {
							String bugs = jsonObject.getJSONArray("bug")
									.toString();
							reportMsgList.clear();
							reportMsgList = new ArrayList<HashMap<String, String>>();
							try {
								reportMsgList = parseBugReportsResult(bugs);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessageDelayed(BPWhats.CLOSE_PULL_FRESH,300);

							if (reportMsgList.size() != 0) {
								// The list is the adapter's, so the new rows join it on the UI thread.
								final List<HashMap<String, String>> newRows = reportMsgList;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										for (int i = 0; i < newRows.size(); i++) {
											// 格式化报告结果,进入一条新消息
											HashMap<String, String> row = parseOnlineMsg2Local(newRows.get(i));
											chatMsgList.add(row);
											saveMsgCenterData(row);
										}
										// 通知主界面刷新界面列表
										handler.sendEmptyMessage(BPWhats.REFRESH_CHAT_ADPAPTER);
									}
								});

								for (int j = 0; j < newRows.size(); j++) {
									saveBugReportToDB(newRows.get(j));
								}
							} else {
								handler.sendEmptyMessage(BPWhats.LOAD_NO_NEW_DATA);// 暂无新数据
							}
						} else if (10008 == resultCode) {// 刷新过于频繁
							handler.sendEmptyMessage(REFRESH_FREQUENT);
						} else {
							// 返回结果为错误返回，不需要更新本地数据库
							handler.sendEmptyMessage(BPWhats.CLOSE_PULL_FRESH);
							handler.sendEmptyMessage(GET_REPORT_BUG_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(BPWhats.CLOSE_PULL_FRESH);
					}
				}
			}.start();
		} else {// 网络不可用
			handler.sendEmptyMessage(BPWhats.NETWORK_BAD);
			handler.sendEmptyMessage(BPWhats.CLOSE_PULL_FRESH);
		}
	}
	
	//显示在线客服PopWindow
	private void showOnlineServicePopWindow() {
		// Toggles the service menu under the title line, building it on first use or after
		// closeOnlineServicePopWindow has cleared it.
		if (onlineServicePopWindow != null) {
			if (onlineServicePopWindow.isShowing()) {
				onlineServicePopWindow.dismiss();
			} else {
				onlineServicePopWindow.showAsDropDown(lineTextView);
			}
		} else {
			initOnlineServicePopWindow();
			onlineServicePopWindow.showAsDropDown(lineTextView);
		}
	}
	
	private void initOnlineServicePopWindow() {
		// Focusable, so it takes input while open. Touching its content view closes it, and each
		// menu action also closes it.
		onlineServicePopWindow = new PopupWindow(onlineServiceView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		onlineServicePopWindow.setAnimationStyle(MResource.findStyle(
				chatContext, "PauseDialogAnimation"));
		onlineServiceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeOnlineServicePopWindow();
				return false;
			}
		});
	}

	private void closeOnlineServicePopWindow() {
		if (onlineServicePopWindow != null && onlineServicePopWindow.isShowing()) {
			onlineServicePopWindow.dismiss();
			onlineServicePopWindow = null;
		}
	}
	
	public void clearAllCenterMsg() {
		// Deletes the conversation's messagecenter row, then calls setMessageIsRead, which
		// broadcasts; a second broadcast follows here.
		db.delete("messagecenter", "uid=? and fid=? and type=?",
				new String[] { myUid, friendUid, "1" });
		setMessageIsRead(friendUid, myUid);
		sendBroadCast("msgcenterToMenu");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
	}

	/**
	 * 监听键盘的状态,当键盘出现时,滚动指定的view
	 * @param root 最外层的控件
	 * @param needToScrollView 要移动的view
	 */
	private void controlKeyboardLayout(final View root, final View needToScrollView) {
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					private Rect rect = new Rect();

					@Override
					public void onGlobalLayout() {
						getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
						int screenHeight = getWindow().getDecorView()
								.getRootView().getHeight();
						int heightDifference = screenHeight - rect.bottom;
						needToScrollView.scrollBy(0, heightDifference);
					}
				});
	}

}
