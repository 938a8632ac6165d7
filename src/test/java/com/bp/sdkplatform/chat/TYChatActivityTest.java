/*
 * Exercises the customer-service chat screen as a player reaches it from the game. Each test logs
 * in a fresh player against the stub platform server and opens TYChatActivity through
 * BPPlatformEntry.startChat. It then works the screen through views looked up by resource name
 * with MResource. The list is read by asking its adapter for every row view and collecting their
 * texts, and storage is checked by counting personalchat rows. Failures come from an expired
 * token, an HTTP proxy port that refuses connections, or no active network; the token and proxy
 * changes are put back afterwards. Network work is asynchronous, so steps wait with idleUntil.
 */
package com.bp.sdkplatform.chat;

import static com.evtarex.dmxklApp.TestSupport.idleUntil;
import static com.evtarex.dmxklApp.TestSupport.latestDialog;
import static com.evtarex.dmxklApp.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bp.sdkplatform.activity.BPPublicActivity;
import com.bp.sdkplatform.db.BPDBUtil;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.listener.BPPlatformExitListener;
import com.bp.sdkplatform.stub.PlatformServer;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.evtarex.dmxklApp.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TYChatActivityTest {
	private PlatformServer server;
	private Activity game;
	private String uid;

	/**
	 * Runs before every test; the nanoTime suffix keeps account names distinct on the shared
	 * server.
	 */
	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		uid = TestSupport.login(game, "chat" + System.nanoTime() % 1000000);
	}

	/** Opens the chat as the game does and waits for the conversation. */
	private TYChatActivity open() throws Exception {
		// startChat only records the launch intent on the game activity, so the chat is built from
		// that intent by hand. Waiting for the 游戏Bug反馈区 row makes sure the conversation has loaded
		// before tests read it.
		BPChatParams params = new BPChatParams();
		params.setEnterFlag("msgCenter");
		BPPlatformEntry.getInstance().startChat(game, params);
		TYChatActivity chat = Robolectric.buildActivity(TYChatActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		idleUntil(() -> rows(chat).contains("游戏Bug反馈区"));
		shadowOf(chat).setCurrentFocus(view(chat, "ty_chat_msg_editText"));
		return chat;
	}

	/**
	 * Ids are resolved by name at run time, from the activity or from a plain view's context, so a
	 * misspelled name is not caught when compiling.
	 */
	private static View view(Object in, String id) {
		if (in instanceof Activity) {
			return ((Activity) in).findViewById(MResource.findViewId((Activity) in, id));
		}
		return ((View) in).findViewById(MResource.findViewId(((View) in).getContext(), id));
	}

	/** The conversation's rows as the list draws them, without the pull headers. */
	private static List<View> rowViews(TYChatActivity chat) {
		ListView list = ((PullToRefreshListView) view(chat, "ty_chat_msg_listView")).getRefreshableView();
		List<View> rows = new ArrayList<View>();
		// The list's count includes the pull-to-refresh header and footer views, so only the
		// indexes between them are rows. With one header, one footer and five rows the count is 7
		// and i runs from 1 to 5.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			// A null convertView makes the adapter build new views from its current data, not the
			// ones on screen. Listeners the adapter sets on them still fire when tests click them.
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/** The texts of the conversation's rows, one row a line. */
	private static String rows(TYChatActivity chat) {
		StringBuilder sb = new StringBuilder();
		for (View row : rowViews(chat)) {
			// Line breaks inside a row become spaces, so a sent row reads as "已发送 text" on one
			// line. contains("x\n") then matches a row whose text ends with x.
			sb.append(texts(row).trim().replace('\n', ' ')).append('\n');
		}
		return sb.toString();
	}

	/** The newest row whose texts contain the text. */
	private static View row(TYChatActivity chat, String text) {
		View found = null;
		for (View row : rowViews(chat)) {
			// Later matches overwrite earlier ones, so the newest matching row wins; null if none
			// match.
			found = texts(row).contains(text) ? row : found;
		}
		return found;
	}

	/** Whether a toast (the SDK's own view toast or a plain one) showed the text. */
	private static boolean toasted(String text) {
		// Toasts with a custom view are matched on the whole trimmed text of that view; plain
		// toasts fall through to ShadowToast's message check.
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (t.getView() != null && texts(t.getView()).trim().equals(text)) {
				return true;
			}
		}
		return ShadowToast.showedToast(text);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Only fills the box and clicks send; the send finishes later, so callers wait on the row's
	 * state.
	 */
	private static void send(TYChatActivity chat, String text) {
		((EditText) view(chat, "ty_chat_msg_editText")).setText(text);
		view(chat, "ty_msg_send_btn").performClick();
	}

	/**
	 * Counts rows straight from the SDK's database, independent of what the list shows.
	 */
	private static int count(String sql, String... args) {
		android.database.Cursor c = BPDBUtil.getInstance().getSqLiteDatabase().rawQuery(sql, args);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void openingLoadsTheConversationAndTextIsSent() throws Exception {
		server.addServiceReply(uid, "您的问题已处理");
		TYChatActivity chat = open();
		assertTrue(rows(chat), rows(chat).contains("您的问题已处理\n"));
		// The button is disabled while the box is empty, but performClick runs the listener
		// anyway, so the sends below still reach the screen's checks.
		assertFalse(view(chat, "ty_msg_send_btn").isEnabled());

		// Whitespace-only text is refused with the empty-content toast, and a surrogate pair (an
		// emoji) with the emoji toast.
		send(chat, "   ");
		assertTrue(toasted("内容不能为空"));
		send(chat, "卡住了\ud83d\ude00");
		assertTrue(toasted("目前暂不支持emoji表情"));
		send(chat, "登录后卡在加载页");
		// A successful send prefixes the row with 已发送, brings the service auto-reply, clears the
		// box and stores the row with msgstatus 1.
		idleUntil(() -> rows(chat).contains("已发送 登录后卡在加载页"));
		assertTrue(rows(chat).contains("您的问题已收到"));
		assertEquals("", ((EditText) view(chat, "ty_chat_msg_editText")).getText().toString());
		assertEquals(1, count("select * from personalchat where content=? and msgstatus=?", "登录后卡在加载页", "1"));
	}

	@Test
	public void aFailedMessageStaysAndTheCacheShowsWithoutTheServerOrTheNetwork() throws Exception {
		TYChatActivity chat = open();
		String token = BPUserInfo.getInstance().getToken();
		// An expired token makes the server refuse the send. The row's mark turning clickable is
		// the sign it was marked failed, and reopening shows the row is kept.
		BPUserInfo.getInstance().setToken("expired");
		send(chat, "没能发出的一条");
		idleUntil(() -> view(row(chat, "没能发出的一条"), "msg_mark").isClickable());
		BPUserInfo.getInstance().setToken(token);
		assertTrue(rows(open()).contains("没能发出的一条"));

		String port = System.getProperty("http.proxyPort");
		// A port just bound and then closed refuses connections, so this open can only show cached
		// rows. The old port is restored in finally so later requests go through the proxy as
		// before.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			assertTrue(rows(open()).contains("没能发出的一条"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// With no active network the cached rows must still show.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(rows(open()).contains("没能发出的一条"));
	}

	@Test
	public void aFailedMessageIsResentOrDeleted() throws Exception {
		// The picture path used below needs external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TYChatActivity chat = open();
		String token = BPUserInfo.getInstance().getToken();
		BPUserInfo.getInstance().setToken("expired");
		send(chat, "第一条");
		send(chat, "第二条");
		idleUntil(() -> view(row(chat, "第一条"), "msg_mark").isClickable()
				&& view(row(chat, "第二条"), "msg_mark").isClickable());
		// Grid item 1 is the camera. A bitmap returned under "data" while the token is still
		// expired leaves one failed picture row (msgtype 2, msgstatus 2).
		view(chat, "ty_more_imageBtn").performClick();
		((GridView) view(chat, "ty_more_operate_grid_view")).performItemClick(null, 1, 1);
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888)));
		idleUntil(() -> count("select * from personalchat where fid=? and msgtype=? and msgstatus=?", uid, "2", "2") == 1);
		// The real token is back before the resend, so the resend can succeed.
		BPUserInfo.getInstance().setToken(token);

		// Clicking a failed row's mark opens a dialog whose resend button sends it again and
		// closes the dialog. Clicking the bubble opens one whose delete removes the row from the
		// list and from the table.
		view(row(chat, "第一条"), "msg_mark").performClick();
		view(latestDialog().getWindow().getDecorView(), "resend_msg").performClick();
		idleUntil(() -> rows(chat).contains("已发送 第一条"));
		assertFalse(latestDialog().isShowing());

		view(row(chat, "第二条"), "hy_chat_msg_show").performClick();
		view(latestDialog().getWindow().getDecorView(), "delete_msg").performClick();
		idleUntil(() -> !rows(chat).contains("第二条"));
		assertEquals(0, count("select * from personalchat where content=?", "第二条"));
		assertEquals(1, count("select * from personalchat where content=? and msgstatus=?", "第一条", "1"));

		// A reply to the next submitBug that is not the expected data must also leave the message
		// marked failed.
		server.replyOnce("submitBug", "<html>502 Bad Gateway</html>");
		send(chat, "第三条");
		idleUntil(() -> view(row(chat, "第三条"), "msg_mark").isClickable());
	}

	@Test
	public void picturesAreSentFromTheGalleryOrTheCameraAndViewedFullSize() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TYChatActivity chat = open();
		// The more button shows the grid's parent panel; item 0 is the picture entry and item 1
		// the camera.
		view(chat, "ty_more_imageBtn").performClick();
		GridView grid = (GridView) view(chat, "ty_more_operate_grid_view");
		assertEquals(View.VISIBLE, ((View) grid.getParent()).getVisibility());
		assertEquals("图片\n", texts(grid.getAdapter().getView(0, null, grid)));

		grid.performItemClick(null, 0, 0);
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A real JPEG is written so the gallery result points at a file that decodes.
		File photo = new File(chat.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The gallery result is delivered twice, and each opens a preview page (tag 17) that the
		// button finishes. The page's result is handed back to the chat. The later count of two
		// uploads, one of them from the camera, shows the cancelled pick sent nothing.
		for (String button : new String[] { "cancelToSend", "okToSend" }) {
			shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			Intent preview = shadowOf(chat).getNextStartedActivity();
			assertEquals(17, preview.getIntExtra("tag", 0));
			BPPublicActivity page = Robolectric.buildActivity(BPPublicActivity.class, preview).setup().get();
			view(page, button).performClick();
			assertTrue(page.isFinishing());
			shadowOf(chat).receiveResult(preview, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		}
		grid.performItemClick(null, 1, 1);
		Intent camera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888)));
		// Waits until both uploads arrive and no row still reads 正在发送. Every upload must carry
		// type 2, and both rows are stored as sent pictures.
		idleUntil(() -> server.received("submitBug").size() == 2 && !rows(chat).contains("正在发送"));
		for (Map<String, String> p : server.received("submitBug")) {
			assertEquals("2", p.get("type"));
		}
		assertEquals(2, count("select * from personalchat where msgtype=? and msgstatus=?", "2", "1"));
		// Clearing the memory cache forces the row's image to load again; the wait treats a
		// positive layout width as the image having been set.
		ImageLoader.getInstance().clearMemoryCache();
		List<View> local = rowViews(chat);
		idleUntil(() -> view(local.get(1), "my_image").getLayoutParams().width > 0);

		// 重新打开时图片来自服务器: 点开看大图并长按保存
		TYChatActivity again = open();
		ImageLoader.getInstance().clearMemoryCache();
		List<View> remote = rowViews(again);
		idleUntil(() -> view(remote.get(0), "my_image").getLayoutParams().width > 0);
		// The big-picture intent names a thumbnail address containing /th_. The full image is
		// expected at the same name without th_, which the final check looks for.
		view(rowViews(again).get(0), "hy_chat_msg_show").performClick();
		Intent big = shadowOf(again).getNextStartedActivity();
		String name = big.getStringExtra("picName");
		assertTrue(name, name.startsWith("http://") && name.contains("/th_"));
		BPPublicActivity page = Robolectric.buildActivity(BPPublicActivity.class, big).setup().get();
		View image = view(page, "chat_big_pic");
		// A press held for one second of looper time and then released must leave a dialog showing
		// without closing the page.
		long down = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		image.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(latestDialog().isShowing() && !page.isFinishing());
		// The long click and save are retried inside the poll until either result toast appears;
		// only the success toast passes.
		idleUntil(() -> {
			image.performLongClick();
			view(latestDialog().getWindow().getDecorView(), "save_to_local_textview").performClick();
			return toasted("保存成功") || toasted("保存失败");
		});
		assertTrue(toasted("保存成功"));
		// Keeps the last path segment and drops th_: ".../th_a.jpg" checks that a request for
		// "a.jpg" was received.
		assertFalse(server.received(name.substring(name.lastIndexOf('/') + 1).replace("th_", "")).isEmpty());
	}

	@Test
	public void pullingDownLoadsOlderMessagesAndPullingUpNewerOnes() throws Exception {
		// With twelve replies seeded, the first load shows 回复3 onward but not 回复1 or 回复2.
		for (int i = 1; i <= 12; i++) {
			server.addServiceReply(uid, "回复" + i);
		}
		TYChatActivity chat = open();
		assertFalse(rows(chat).contains("回复2\n"));
		assertTrue(rows(chat).contains("回复3\n"));
		PullToRefreshListView ptr = (PullToRefreshListView) view(chat, "ty_chat_msg_listView");

		server.addServiceReply(uid, "回复13");
		// Pulling up fetches 回复13 and stores fetched rows; a second pull with nothing new gives
		// the no-new-data toast.
		chat.onPullUpToRefresh(ptr);
		idleUntil(() -> rows(chat).contains("回复13\n"));
		idleUntil(() -> count("select * from personalchat where fid=? and content=?", uid, "回复13") == 1
				&& count("select * from personalchat where fid=? and content=?", uid, "回复5") == 1);
		chat.onPullUpToRefresh(ptr);
		idleUntil(() -> toasted("暂无新数据，请耐心等待反馈结果"));

		// Pulling down puts 回复1 and 回复2 first without repeating rows already shown, and stores
		// them as received. A second pull with nothing older gives the all-loaded toast.
		chat.onPullDownToRefresh(ptr);
		idleUntil(() -> rows(chat).contains("回复1\n") && rows(chat).contains("回复2\n"));
		// The -1 limit keeps trailing empty parts, so the number of occurrences is parts minus
		// one: a single 回复5 gives two parts.
		assertEquals(1, rows(chat).split("回复5\n", -1).length - 1);
		assertTrue(rows(chat), rows(chat).startsWith("回复1\n回复2\n回复3\n"));
		assertEquals(1, count("select * from personalchat where fid=? and content=? and ismyMsg=?", uid, "回复1", "N"));
		chat.onPullDownToRefresh(ptr);
		idleUntil(() -> toasted("数据已加载完"));

		// 没有网络时刷新也收起
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// In this pull-to-refresh library setRefreshing(false) enters the refreshing state without
		// scrolling. The wait therefore shows that the offline pull ends it.
		ptr.setRefreshing(false);
		chat.onPullDownToRefresh(ptr);
		idleUntil(() -> !ptr.isRefreshing());
	}

	@Test
	public void aMessageIsCopiedAndPastedAndTheMoreMenuCallsOpensAndClears() throws Exception {
		server.addServiceReply(uid, "请提供截图");
		// The stored phone number and website feed the menu's call and website entries.
		PrefUtil.setCsPhone(game, "4008001234");
		PrefUtil.setWebsite(game, "www.game.example");
		TYChatActivity chat = open();

		// A long press on the reply's bubble offers copy. A long press on the box then offers
		// paste, which inserts at the cursor.
		view(row(chat, "请提供截图"), "friend_chat_msg_layout").performLongClick();
		view(latestDialog().getWindow().getDecorView(), "copy_textview").performClick();
		assertTrue(toasted("复制成功"));
		EditText input = (EditText) view(chat, "ty_chat_msg_editText");
		input.setText("内容：");
		// The cursor is after the three characters of 内容：, so the pasted text lands at the end.
		input.setSelection(3);
		input.performLongClick();
		PopupWindow paste = popup();
		paste.getContentView().findViewById(MResource.findViewId(chat, "paste_textview")).performClick();
		assertEquals("内容：请提供截图", input.getText().toString());

		view(chat, "common_right_imageview").performClick();
		View menu = popup().getContentView();
		assertEquals("拨打客服电话\n清空聊天记录\n官方网站\n", texts(menu));
		view(menu, "call_servicer_textview").performClick();
		AlertDialog call = (AlertDialog) latestDialog();
		// The negative button is the one that dials; the looper is idled so work the click posted
		// runs before the started activity is read.
		call.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());

		view(chat, "common_right_imageview").performClick();
		view(popup().getContentView(), "about_us_website").performClick();
		Intent site = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.game.example", site.getDataString());

		view(chat, "common_right_imageview").performClick();
		view(popup().getContentView(), "clear_chat_memory_textview").performClick();
		View confirm = latestDialog().getWindow().getDecorView();
		assertTrue(texts(confirm).contains("确定要删除客服信息"));
		view(confirm, "ok_textview").performClick();
		// Confirming the clear empties the list and deletes every personalchat row sent by or to
		// this player.
		idleUntil(() -> rowViews(chat).isEmpty());
		assertEquals(0, count("select * from personalchat where fid=? or tid=?", uid, uid));
	}

	@Test
	public void theBackButtonReturnsToTheGameAndAUserWithoutUidIsTurnedAway() throws Exception {
		// A one-element array lets the anonymous listener count its calls.
		final int[] exits = { 0 };
		BPPlatformEntry.getInstance().BPPlatformExit(new BPPlatformExitListener() {
			@Override
			public void callback() {
				exits[0]++;
			}
		});
		TYChatActivity chat = open();
		// Back on the title bar finishes the chat and fires the exit listener exactly once.
		view(chat, "common_left_imageview").performClick();
		assertTrue(chat.isFinishing());
		assertEquals(1, exits[0]);

		// With an empty uid the chat closes at once with the upload-role-info toast. The uid is
		// restored in finally so later steps see it again.
		BPUserInfo.getInstance().setUid("");
		try {
			BPPlatformEntry.getInstance().startChat(game, new BPChatParams());
			TYChatActivity none = Robolectric.buildActivity(TYChatActivity.class,
					shadowOf(game).getNextStartedActivity()).setup().get();
			assertTrue(none.isFinishing());
			assertTrue(toasted("请先上传角色信息"));
		} finally {
			BPUserInfo.getInstance().setUid(uid);
		}
	}
}
