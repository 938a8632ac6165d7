/*
 * Static helpers for input checks, dp conversion, manifest setup, screen transitions and image
 * saving. The verify methods only return a boolean, while checkUserName and checkPwd also toast
 * the first rule that is broken. initChannelId is what fills BPUserInfo's game id, client id, game
 * name and channel id.
 */
package com.bp.sdkplatform.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class BPCommonUtil {
	// 清单 meta-data 中的渠道号、游戏号、客户端号
	private static final String META_CHANNEL_ID = "BP_CHANNEL_ID";
	private static final String META_GAME_ID = "BP_GAME_ID";
	private static final String META_CLIENT_ID = "BP_CLIENT_ID";

	// 大陆手机号：1 开头的 11 位数字
	public static boolean VerifyPhone(String phone) {
		// The second digit must be 3 to 9: 13000000000 passes, while 12000000000 fails, as does
		// any other length.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	public static boolean verifyEmail(String email) {
		// Needs a local part, then @, then dot-separated domain labels ending in a label of at
		// least two letters; a domain without a dot fails.
		return email != null && email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	}

	// 账号只能由字母、数字、下划线组成（长度由调用处检查）
	public static boolean verifyAccount(String account) {
		// Any length of one or more characters passes here.
		return account != null && account.matches("[A-Za-z0-9_]+");
	}

	// 游客账号：ty 加数字
	public static boolean isTYGuestAccount(String account) {
		// Lowercase ty followed by at least one digit: ty123 passes, while TY123 and ty alone
		// fail.
		return account != null && account.matches("ty\\d+");
	}

	// 登录账号：非空，6-18 位，字母数字下划线；不合法时自己提示
	public static boolean checkUserName(Context context, String userName) {
		if (userName == null || userName.length() == 0) {
			BPToast.makeText(context, MResource.findString(context, "bp_login_loginning_empty_acc"));
			return false;
		}
		// Length is checked before format, so abc-defg fails on format while a 20-character name
		// fails on length.
		if (userName.length() < 6 || userName.length() > 18) {
			BPToast.makeText(context, MResource.findString(context, "bp_public_account_illegal"));
			return false;
		}
		if (!verifyAccount(userName)) {
			BPToast.makeText(context, MResource.findString(context, "bp_public_account_illegal_format"));
			return false;
		}
		return true;
	}

	// 密码：非空，6-16 位，可见 ASCII 字符（不含空格）；不合法时自己提示
	public static boolean checkPwd(Context context, String pwd) {
		if (pwd == null || pwd.length() == 0) {
			BPToast.makeText(context, MResource.findString(context, "bp_public_password_illegal_empty"));
			return false;
		}
		if (pwd.length() < 6 || pwd.length() > 16) {
			BPToast.makeText(context, MResource.findString(context, "bp_public_password_illegal"));
			return false;
		}
		// abc 123 passes the length test but fails here because of its space.
		if (!pwd.matches("[\\x21-\\x7e]+")) {
			BPToast.makeText(context, MResource.findString(context, "bp_public_password_illegal_format"));
			return false;
		}
		return true;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	// 渠道号取清单 meta-data，没有时用默认值；同时读入游戏号、客户端号和游戏名
	public static void initChannelId(Context context, String defaultId) {
		String channelId = defaultId;
		BPUserInfo user = BPUserInfo.getInstance();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null) {
				// String.valueOf also covers numeric meta-data, which the Bundle holds as numbers;
				// for example, 1001 becomes "1001".
				if (meta.get(META_CHANNEL_ID) != null) channelId = String.valueOf(meta.get(META_CHANNEL_ID));
				if (meta.get(META_GAME_ID) != null) user.gameId = String.valueOf(meta.get(META_GAME_ID));
				if (meta.get(META_CLIENT_ID) != null) user.clientId = String.valueOf(meta.get(META_CLIENT_ID));
			}
			user.gameName = String.valueOf(context.getPackageManager().getApplicationLabel(info));
		} catch (Exception e) {
			e.printStackTrace();
		}
		user.setChannelId(channelId);
	}

	public static void setActivityAnim(Context context) {
		// Only an Activity can override its transition, and the override applies to the transition
		// just started or finished.
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(MResource.findAnim(context, "bp_slide_in_from_bottom"),
					MResource.findAnim(context, "bp_no_change_animation"));
		}
	}

	// 保存图片到 SD 卡，返回路径，失败返回 ""
	public static String saveToLocal(Bitmap bitmap) {
		try {
			// Each call writes a new head_ file named by the current millisecond, at JPEG quality
			// 90.
			File dir = new File(Environment.getExternalStorageDirectory(), "bpsdk/image");
			dir.mkdirs();
			File file = new File(dir, "head_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
