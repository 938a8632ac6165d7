/*
 * Shows a feed of posts one at a time, with paging, follow, praise and photo viewing. allDynList
 * holds every post fetched so far, and index points at the one on show. dynList, the adapter's
 * list, holds only that post, and rUidList holds followed user ids. Every request passes the
 * shared handler, which dismisses the loading dialog and dispatches on msg.what to update these
 * lists and the bottom bar. Paging down past the last fetched post requests another batch, keyed
 * by the id of the last post held.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.common.BPCommonBottonView;
import com.bp.sdkplatform.common.BPCommonTitleView;
import com.bp.sdkplatform.dao.BPDyn;
import com.bp.sdkplatform.dao.BPResult;
import com.bp.sdkplatform.dao.Comment;
import com.bp.sdkplatform.dao.Praise;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.DialogUtil;
import com.bp.sdkplatform.util.MResource;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BPDynActivity extends Activity {

	private Context context = null;

	private BPCommonTitleView commonTitleView = null;
	private BPCommonBottonView commonBottonView = null;

	private ListView listView = null;
	private BPDynAdapter adapter = null;

	// 当前的动态（用于页码翻页显示）
	private ArrayList<BPDyn> dynList = new ArrayList<BPDyn>();
	// 所有的动态
	private ArrayList<BPDyn> allDynList = new ArrayList<BPDyn>();
	// 关注
	private ArrayList<String> rUidList = new ArrayList<String>();

	// 当前索引
	private int index = 0;

	private DialogUtil mDialogUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(MResource.findLayout(context, "bp_dyn_view"));
		overridePendingTransition(MResource.findAnim(context, "bp_slide_in_from_bottom"), MResource.findAnim(context, "bp_no_change_animation"));
		BPPlatformEntry.getInstance().initScreenOrientation(context);
		initViews();

		// The loading dialog is shown before the two requests, and the first reply of any kind
		// hides it.
		showLoading();
		initData();
	}

	private void initViews() {

		commonTitleView = (BPCommonTitleView) findViewById(MResource.findViewId(context, "bp_common_title_view"));
		commonTitleView.setLeftBtnText("回游戏");
		commonTitleView.setCenterTitle("心得");
		commonTitleView.setRightBtnText("写一条");
		commonTitleView.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		commonTitleView.setRightBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BPPublicActivity.class);
				startActivity(intent);
			}
		});

		commonBottonView = (BPCommonBottonView) findViewById(MResource.findViewId(context, "bp_common_botton_view"));
		commonBottonView.setPageUpImageBackgroundResource(MResource.findDrawable(context, "bp_page_up_p"));
		// Praise starts disabled; the first GET_DYNAMIC reply with posts enables it, and
		// checkPraise then keeps it in step with the shown post.
		commonBottonView.setPraiseEnabled(false);

		listView = (ListView) findViewById(MResource.findViewId(context, "bp_dyn_listview"));
		adapter = new BPDynAdapter(context, dynList);
		adapter.setAddAttentionListener(attentionListener);
		adapter.setPhotoListener(photoListener);
		listView.setAdapter(adapter);

		commonBottonView.setPageUpOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPageUp();
			}
		});

		commonBottonView.setPageDownOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPageDown();
			}
		});

		commonBottonView.setPraiseOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guards against a click before any post has loaded.
				if (!allDynList.isEmpty() && index < allDynList.size()) {
					BPDyn dynamic = allDynList.get(index);
					String dynamicId = dynamic.getId();
					BPHttpAction.praiseDyn(dynamicId, handler);
				}

			}
		});

		commonBottonView.setRefreshOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only redraws the current post from local data; nothing is fetched again.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initData() {
		// The first argument is "1" here and "2" when loading more, where the second is the id of
		// the last post held. Both replies come back through the same handler in whichever order
		// they arrive.
		BPHttpAction.getDynamic("1", "0", handler);
		BPHttpAction.getRelation(handler);
	}

	View.OnClickListener attentionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's tag is read as the target user's id; following one's own id is
			// skipped.
			String rid = (String) v.getTag();

			String uid = BPUserInfo.getInstance().getUid();
			if (!uid.equals(rid)) {
				BPHttpAction.addAttention(rid, handler);
			}
		}
	};

	BPPhotoListener photoListener = new BPPhotoListener() {
		@Override
		public void onPhotoClickListener(ArrayList<String> photossList, int position) {
			Intent intent = new Intent(context, BPPublicActivity.class);
			intent.putExtra("tag", 13);
			intent.putStringArrayListExtra("photolist", photossList);
			intent.putExtra("position", position);
			startActivity(intent);
		}
	};

	private void onPageUp() {

		// Example: with 5 posts and index 2, upIndex is 1, the second post is shown and the page
		// text reads "2/5". At index 0, upIndex is -1, so nothing moves and the up button gets its
		// inactive drawable.
		boolean isEmpty = allDynList.isEmpty();
		if (!isEmpty) {
			int upIndex = index - 1;
			if (upIndex >= 0) {
				index = upIndex;
				changeContent(index);
				setPageIndex(allDynList, index);
				commonBottonView.setPageUpImageBackgroundResource(MResource.findDrawable(context, "bp_page_up_selctor"));
			} else {
				commonBottonView.setPageUpImageBackgroundResource(MResource.findDrawable(context, "bp_page_up_p"));
			}
			// After any page-up press a later post exists, or can be fetched, so page down is
			// always re-enabled.
			commonBottonView.setPageDownEnabled(true);
			commonBottonView.setPageDownImageBackgroundResource(MResource.findDrawable(context, "bp_page_down_selector"));
		}
	}

	private void onPageDown() {

		boolean isEmpty = allDynList.isEmpty();
		if (!isEmpty) {
			// Example: with 5 posts, index 3 moves to 4. From index 4, nextIndex 5 is not below 5,
			// so another batch is requested and index stays at 4 until the user presses again.
			int nextIndex = index + 1;
			int size = allDynList.size();
			if (nextIndex < size) {
				index = nextIndex;
				changeContent(index);
				setPageIndex(allDynList, index);
				commonBottonView.setPageDownImageBackgroundResource(MResource.findDrawable(context, "bp_page_down_selector"));
			} else {
				showLoading();
				BPDyn dynamic = allDynList.get(size - 1);
				String dynamicId = dynamic.getId();
				// Loading more uses the id of the last held post, allDynList.get(size - 1), as the
				// position to continue from.
				BPHttpAction.getDynamic("2", dynamicId, handler);
				BPHttpAction.getRelation(handler);
				commonBottonView.setPageDownImageBackgroundResource(MResource.findDrawable(context, "bp_page_down_p"));
			}
			commonBottonView.setPageUpImageBackgroundResource(MResource.findDrawable(context, "bp_page_up_selctor"));
		}
	}

	/**
	 * Sets the post's follow flag from rUidList, makes it the only entry in dynList, redraws it,
	 * and updates the praise button for it.
	 */
	private void changeContent(int newIndex) {
		BPDyn bpDyn = allDynList.get(newIndex);

		String uid = bpDyn.getUid();
		if (rUidList.contains(uid)) {
			// "0" marks an author the user follows (present in rUidList), "1" one not followed;
			// ADD_ATTENTION applies the same rule after a follow succeeds.
			bpDyn.setRelation("0");
		} else {
			bpDyn.setRelation("1");
		}

		dynList.clear();
		dynList.add(bpDyn);
		adapter.notifyDataSetChanged();

		checkPraise(bpDyn);
	}

	private void setPageIndex(ArrayList<BPDyn> newDynmicList, int index) {
		int size = allDynList.size();
		// Shows a 1-based position over the total count read from allDynList; index 0 of 5 gives
		// "1/5".
		String indexFlag = new StringBuilder(String.valueOf(index + 1)).append("/").append(size).toString();
		commonBottonView.setPageIndexText(indexFlag);
	}

	private void checkPraise(BPDyn bpDyn) {
		ArrayList<Praise> praiseList = bpDyn.getPraiseList();
		if (praiseList.isEmpty()) {
			commonBottonView.setPraiseEnabled(true);
			commonBottonView.setPraiseImageBackgroundResource(MResource.findDrawable(context, "bp_praise_selector"));
		} else {
			// A probe holding only the current user's uid is matched against the praise list
			// through Praise.equals. A match disables the button and shows the praised drawable.
			Praise praise = new Praise();
			praise.setUid(BPUserInfo.getInstance().getUid());
			if (praiseList.contains(praise)) {
				commonBottonView.setPraiseEnabled(false);
				commonBottonView.setPraiseImageBackgroundResource(MResource.findDrawable(context, "bp_praised"));
			} else {
				commonBottonView.setPraiseEnabled(true);
				commonBottonView.setPraiseImageBackgroundResource(MResource.findDrawable(context, "bp_praise_selector"));
			}
		}
	}

	// 处理网络请求
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every reply, including RELATION and PRAISE_DYNAMIC, so whichever reply
			// arrives first hides the dialog.
			dismissLoading();
			switch (msg.what) {
			case BPWhats.GET_DYNAMIC:// 得到用户的动态
				String result = String.valueOf(msg.obj);
				ArrayList<BPDyn> newGetDynList = parseDynamic(result);
				int oldSize = allDynList.size();
				allDynList.addAll(newGetDynList);
				int newSize = allDynList.size();
				// parseDynamic drops posts already held, so a batch of only repeats leaves the
				// size unchanged and disables page down. For example, 10 held plus 10 repeats
				// gives 10 and 10.
				if (newSize == oldSize) {
					commonBottonView.setPageDownEnabled(false);
				} else {
					commonBottonView.setPageDownEnabled(true);
				}

				if (allDynList.isEmpty()) {
					commonBottonView.setPageDownImageBackgroundResource(MResource.findDrawable(context, "bp_page_down_p"));
				} else {
					commonBottonView.setPageDownImageBackgroundResource(MResource.findDrawable(context, "bp_page_down_selector"));
					commonBottonView.setPraiseEnabled(true);
					// Redraws the post at the unchanged index: 0 on the first load, or the last
					// held post after loading more.
					changeContent(index);
					setPageIndex(allDynList, index);
				}
				break;

			case BPWhats.RELATION:// 得到用户关注列表
				String relationResult = String.valueOf(msg.obj);
				ArrayList<String> rids = parseRelation(relationResult);
				rUidList.addAll(rids);
				break;

			case BPWhats.ADD_ATTENTION:// 关注好友
				BPResult bpResult = (BPResult) msg.obj;
				String attentionResult = bpResult.getResult();
				// Only the string "1" counts as success here; any other result leaves rUidList and
				// the posts unchanged.
				if ("1".equals(attentionResult)) {
					String rid = bpResult.getRid();
					rUidList.add(rid);

					int size = allDynList.size();
					// Every held post by the newly followed author is marked, not just the one on
					// show.
					for (int i = 0; i < size; i++) {
						BPDyn dyn = allDynList.get(i);
						String uid = dyn.getUid();
						if (uid.equals(rid)) {
							dyn.setRelation("0");
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;

			case BPWhats.PRAISE_DYNAMIC:// 点赞动态
				String praiseDynamicResult = String.valueOf(msg.obj);
				parsePraiseDynmic(praiseDynamicResult);
				break;
			}
		}
	};

	/**
	 * Only result 1 yields posts. If a field is missing, the exception is caught and the posts
	 * built before that entry are still returned.
	 */
	private ArrayList<BPDyn> parseDynamic(String dynamicResult) {
		ArrayList<BPDyn> dynamicList = new ArrayList<BPDyn>();
		try {
			JSONObject jsonObject = new JSONObject(dynamicResult);
			int result = jsonObject.getInt("result");
			if (1 == result) {
				JSONArray jsonArray = jsonObject.getJSONArray("json");
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject dynObj = jsonArray.getJSONObject(i);

					String id = dynObj.getString("id");
					String uid = dynObj.getString("uid");
					String nickname = dynObj.getString("nickname");
					String userImage = dynObj.getString("userImage");
					String authenticate = dynObj.getString("authenticate");
					String praiseCount = dynObj.getString("praiseCount");
					String commentCount = dynObj.getString("commentCount");
					String sound = dynObj.getString("sound");
					String soundLength = dynObj.getString("soundLength");
					String createTime = dynObj.getString("createTime");
					String labelType = dynObj.getString("labelType");
					String labelName = dynObj.getString("labelName");
					String dataType = dynObj.getString("dataType");
					String isPublic = dynObj.getString("isPublic");
					String status = dynObj.getString("status");
					String isTop = dynObj.getString("isTop");
					String longitude = dynObj.getString("longitude");
					String latitude = dynObj.getString("latitude");
					String location = dynObj.getString("location");
					String content = dynObj.getString("content");
					JSONArray commentArray = dynObj.getJSONArray("commentJson");
					JSONArray praiseArray = dynObj.getJSONArray("praiseJson");
					JSONArray photoArray = dynObj.getJSONArray("json");

					ArrayList<Comment> commentList = parseComments(commentArray);
					ArrayList<Praise> praiseList = parsePraise(praiseArray);
					ArrayList<String> photoList = parsePhotos(photoArray);

					BPDyn dynamic = new BPDyn();
					dynamic.setId(id);
					dynamic.setUid(uid);
					dynamic.setNickName(nickname);
					dynamic.setUserImage(userImage);
					dynamic.setAuthenticate(authenticate);
					dynamic.setPraiseCount(praiseCount);
					dynamic.setCommentCount(commentCount);
					dynamic.setSound(sound);
					dynamic.setSoundLength(soundLength);
					dynamic.setCreateTime(createTime);
					dynamic.setLabelType(labelType);
					dynamic.setLabelName(labelName);
					dynamic.setDataType(dataType);
					dynamic.setIsPublic(isPublic);
					dynamic.setStatus(status);
					dynamic.setIsTop(isTop);
					dynamic.setLongitude(longitude);
					dynamic.setLatitude(latitude);
					dynamic.setLocation(location);
					dynamic.setContent(content);
					dynamic.setCommentList(commentList);
					dynamic.setPraiseList(praiseList);
					dynamic.setPhotos(photoList);

					// Relies on BPDyn.equals to skip posts already in allDynList; repeats within
					// the same reply are not compared with each other.
					if (!allDynList.contains(dynamic)) {
						dynamicList.add(dynamic);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dynamicList;
	}

	/**
	 * Exceptions are swallowed, so a malformed entry ends parsing and the comments read before it
	 * are returned.
	 */
	private ArrayList<Comment> parseComments(JSONArray commentArray) {
		ArrayList<Comment> commentList = new ArrayList<Comment>();
		try {
			int length = commentArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = commentArray.getJSONObject(i);
				String type = jsonObject.getString("type");
				String commentId = jsonObject.getString("commentId");
				String uid = jsonObject.getString("uid");
				String nickname = jsonObject.getString("nickname");
				String content = jsonObject.getString("content");
				String createTime = jsonObject.getString("createTime");

				Comment comment = new Comment();
				comment.setType(type);
				comment.setCommentId(commentId);
				comment.setUid(uid);
				comment.setNickname(nickname);
				comment.setContent(content);
				comment.setCreateTime(createTime);

				commentList.add(comment);
			}
		} catch (Exception e) {

		}
		return commentList;
	}

	/**
	 * Only the uid, nickname and image of each praiser are kept. As with comments, a malformed
	 * entry ends parsing quietly.
	 */
	private ArrayList<Praise> parsePraise(JSONArray praiseArray) {
		ArrayList<Praise> praiseList = new ArrayList<Praise>();
		try {
			int length = praiseArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = praiseArray.getJSONObject(i);
				String uid = jsonObject.getString("uid");
				String nickname = jsonObject.getString("nickname");
				String image = jsonObject.getString("image");

				Praise praise = new Praise();
				praise.setUid(uid);
				praise.setNickname(nickname);
				praise.setImage(image);

				praiseList.add(praise);
			}
		} catch (Exception e) {

		}
		return praiseList;
	}

	/**
	 * Each photo entry is an object whose image field is kept as a plain string, and the order of
	 * the reply is preserved.
	 */
	private ArrayList<String> parsePhotos(JSONArray photoArray) {
		ArrayList<String> photoList = new ArrayList<String>();
		try {
			int length = photoArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = photoArray.getJSONObject(i);
				String image = jsonObject.getString("image");

				photoList.add(image);
			}
		} catch (Exception e) {

		}
		return photoList;
	}

	/**
	 * Expects the reply to be a top-level JSON array of objects, each with a rid field holding a
	 * followed user's id.
	 */
	private ArrayList<String> parseRelation(String relationJson) {
		ArrayList<String> ridList = new ArrayList<String>();
		try {
			JSONArray jsonArray = new JSONArray(relationJson);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String rid = jsonObject.getString("rid");
				ridList.add(rid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ridList;
	}

	/**
	 * On result 1, the user's praise is added to the local list of the post at index, with no
	 * refetch. checkPraise then disables the button; praiseCount itself is not changed.
	 */
	private void parsePraiseDynmic(String praiseDynJson) {
		try {
			JSONObject jsonObject = new JSONObject(praiseDynJson);
			int result = jsonObject.getInt("result");
			if (1 == result) {
				Praise praise = new Praise();
				praise.setUid(BPUserInfo.getInstance().getUid());

				BPDyn dynamic = allDynList.get(index);
				ArrayList<Praise> praises = dynamic.getPraiseList();
				praises.add(praise);

				checkPraise(dynamic);
			}
		} catch (Exception e) {
		}
	}

	private void showLoading() {
		// The dialog helper is created on first use and reused for later loads.
		if (mDialogUtil == null) {
			mDialogUtil = new DialogUtil();
		}
		mDialogUtil.showLoading(context, "加载中...");
	}

	private void dismissLoading() {
		// Does nothing if showLoading has never run.
		if (mDialogUtil != null) {
			mDialogUtil.hideLoading();
		}
	}
}
