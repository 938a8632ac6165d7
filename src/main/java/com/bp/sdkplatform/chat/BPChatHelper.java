/*
 * Static helpers for chat: network and SD-card checks, saving bitmaps as JPEG under BPSDK/chat on
 * external storage, and multipart uploads. uploadImage and uploadFile both go through
 * postMultipart, which sends the params with the file under the part name "file" and returns the
 * reply body as text.
 */
package com.bp.sdkplatform.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPBasicHttp;
import com.bp.sdkplatform.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天系统的网络, 文件工具
 */
public class BPChatHelper {
	// 聊天图片的本地目录
	private static final String IMAGE_DIR = "BPSDK/chat";

	public static boolean checkNetWorkStatus(Context context) {
		return HttpUtil.checkNetWorkStatus(context);
	}

	public static boolean isNotNull(String str) {
		// Null and a zero-length string both count as empty; a string of spaces does not.
		return str != null && str.length() > 0;
	}

	// SD卡是否存在
	public static boolean sdCrardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 保存位图到聊天图片目录
	 * 
	 * @return 文件的绝对路径
	 */
	public static String saveBitmapToFile(String fileName, Bitmap bmp, int quality) {
		// mkdirs runs on every call so the folder exists before writing; an existing folder is
		// left as it is.
		File dir = new File(Environment.getExternalStorageDirectory(), IMAGE_DIR);
		dir.mkdirs();
		File file = new File(dir, fileName);
		// A write error is only logged, and the path is still returned whether or not the file was
		// written.
		try {
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	// 缓存已加载的网络图片
	public static void saveBmpToFile(Bitmap bmp, String fileName) {
		// Saves at JPEG quality 100, the top of the compressor's 0 to 100 range.
		saveBitmapToFile(fileName, bmp, 100);
	}

	public static String sendMsgToServer(String url, HashMap<String, String> params) throws Exception {
		return BPBasicHttp.sendMsgToServer(url, params);
	}

	/**
	 * 上传图片消息 (submitBug), 返回服务端的JSON: {result, img, id}
	 */
	public static String uploadImage(String localPath, HashMap<String, String> params) throws Exception {
		return postMultipart(BPConstant.SDK_SERVER_URL, params, new File(localPath));
	}

	/**
	 * 上传文件, 返回服务端给出的文件名, 失败返回null
	 */
	public static String uploadFile(int type, File file, String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		try {
			// trim drops surrounding whitespace from the reply; any exception, including a failed
			// connection, becomes null.
			return postMultipart(url, params, file).trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String postMultipart(String url, Map<String, String> params, File file) throws Exception {
		HashMap<String, File> files = new HashMap<String, File>();
		files.put("file", file);
		HttpURLConnection conn = (HttpURLConnection) HttpUtil.sendPostRequestMixed(url, params, files);
		// The whole body is read before disconnect releases the connection.
		String result = HttpUtil.read2String(conn.getInputStream());
		conn.disconnect();
		return result;
	}
}
