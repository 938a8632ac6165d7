/*
 * Renders a chat history in a list, one row per message held as a map of string keys ("ismyMsg",
 * "msgstatus", "image", "time", "showTime", "msgtype", "picLocalPath", "picname", "content").
 * getView reuses a recycled row and shows either the own-message or friend-message container. It
 * then rebinds the adapter's shared view fields to that container's child views. Status mark, time
 * line, head image and text or picture body are filled through those fields, so they point at the
 * current row only while getView runs. Click, long-click, head and resend listeners come from the
 * setters and are read at render time. Separately, isAutoReplyMsg parses QQ-group button markup
 * and joinQQGroup opens QQ by intent.
 */
package com.bp.sdkplatform.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.util.DateUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天信息适配器
 */

public class BPChatMsgAdapter extends BaseAdapter{

	
	/**
	 * Used for inflating rows, resolving resources by name through MResource, starting the QQ
	 * activity and showing toasts.
	 */
	private Context context=null;
	/**
	 * Replaced in the constructor by the caller's list reference, so rows follow that list;
	 * getCount reads its size on every call.
	 */
	private ArrayList<HashMap<String, String>> dataList=new ArrayList<HashMap<String, String>>();
	
	//单条数据
	private HashMap<String, String> map=new HashMap<String, String>();
	//显示时间区域的布局
	private RelativeLayout timeLayout=null;
	//自己的消息布局
	private LinearLayout myMsgLayout=null;
	//显示头像
	private ImageView headImageView=null;
	//显示消息中的图片
	private ImageView myImageView=null;
	//显示时间
	private TextView sendTimeTextView=null;
	//消息发送是否成功的标识
	private TextView msgStatusMark=null;
	//聊天显示的信息文本框
	private TextView chatMsgTextView=null;
	//显示图片消息的布局
	private RelativeLayout picLayout=null;
	//我的位置信息显示
	private TextView positionTextView=null;
	
	//显示正在进行语音播放的信息的显示
	private LinearLayout audioLayout=null;
	//显示语音的长度
	private TextView soundLenthTextView=null;
	//显示播放的图片
	private ImageButton audioButton=null;
	
	//以下为朋友的聊天消息展示区域
	private LinearLayout friendChatMsgLayout=null;
	private LinearLayout guanZhuLayout=null;
	
	private LinearLayout enterCrowLayout=null;
	
	//头像按钮的事件监听对象
	private View.OnClickListener headImageOnClickListener=null;
	
	/**重新发送的事件监听对象*/
	private View.OnClickListener reSendOnClickListener=null;
	
	//消息信息的单击事件
	private View.OnClickListener msgLayoutClickListener=null;
	//消息信息的长按事件
	private View.OnLongClickListener onLongClickListener=null;
	
	//图片加载控制器
	protected ImageLoader imageLoader=null;
	/**设置头像的配置文件*/
	private DisplayImageOptions headOptions=null;
	/**设置图片的配置文件*/
	private DisplayImageOptions imageOptions=null;
	/**设置位置显示图片的配置文件*/
	private DisplayImageOptions locationOptions=null;
	
	/**聊天信息自动回复里的QQ群号*/
	private String qqGroupNum;
	/**聊天信息自动回复里的QQ群号的key*/
	private String qqGroupKey;
	/**聊天信息自动回复的显示信息*/
	private String autoReplyMsg;
	/**匹配特殊消息的正则表达式*/
	private final String qqPatternString="\\[button key=\"(.{32})\"\\]([1-9][0-9]{4,14})\\[/button]";
	
	/**
	 * The three DisplayImageOptions differ only in their placeholder drawable, except that head
	 * options also receive 6; the constructor does not bind any listener.
	 */
	public BPChatMsgAdapter(Context context,
			ArrayList<HashMap<String, String>> dataList) {
		this.context = context;
		// The reference is kept as given, so the caller must keep the list filled with maps that
		// have the keys getView reads.
		this.dataList = dataList;
		
		imageLoader=ImageLoader.getInstance();
		//设置加载头像的配置文件
		headOptions=BPImageOptions.initImageOptions(MResource.findDrawable(context, "bp_head_icon_default"), 6);
		//设置加载图片的配置文件
		imageOptions=BPImageOptions.initImageOptions(MResource.findDrawable(context, "bp_default_chat_pic"));
		
		//设置加载位置信息的配置文件
		locationOptions=BPImageOptions.initImageOptions(MResource.findDrawable(context, "bp_default_location_pic_landscap"));
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map; code needing the message data must use the
		// list or the map stored as a view tag.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder caches only the two top containers; their child views are looked up again on
		// every call by initMyViews or initFriendViews.
		BPChatHolder bpChatHolder=null;
		if(convertView==null){
			bpChatHolder=new BPChatHolder();
			//让bp_chat_msg_adapter布局填充给convertView对象
			convertView=LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_chat_msg_adapter"), null);
			bpChatHolder.myChatLayout=(LinearLayout) convertView.findViewById(MResource.findViewId(context, "personal_my_chat_layout"));
			bpChatHolder.friendChatLayout=(LinearLayout) convertView.findViewById(MResource.findViewId(context, "personal_friend_chat_layout"));
			
			// Stored as the tag so a recycled convertView gives back its holder instead of being
			// inflated again.
			convertView.setTag(bpChatHolder);
		}else{
			bpChatHolder=(BPChatHolder) convertView.getTag();
		}
		
		 // Overwrites the shared map field with this row's data; the tags set below hand that map
		 // to the listeners.
		 map=dataList.get(position);
		
		 //自己的消息标识:“Y”，即为自己的消息；不为“Y”，即为好友的消息
		String isMyMsg=map.get("ismyMsg");
		// "ismyMsg" must be present or equals throws; any value other than exactly "Y", such as
		// "y" or "N", renders as a friend message.
		if(isMyMsg.equals("Y")){
			bpChatHolder.myChatLayout.setVisibility(View.VISIBLE);
			bpChatHolder.friendChatLayout.setVisibility(View.GONE);
			// Must run before the status, time and body steps, which all write through the fields
			// this call rebinds.
			initMyViews(convertView);
			
			//0：正在发送；1：已发送；2：发送失败；3：已读
			String msgStatus=map.get("msgstatus");
			// "msgstatus" must parse as an int; the status mark exists only on own messages, so
			// friend rows skip it.
			this.showMsgStatus(msgStatus,map);
			
			// The row map on the tag is how the shared click and long-click listeners tell which
			// message was touched.
			this.myMsgLayout.setTag(map);
			this.myMsgLayout.setOnClickListener(msgLayoutClickListener);
			this.myMsgLayout.setOnLongClickListener(onLongClickListener);
			
		}else{
			bpChatHolder.friendChatLayout.setVisibility(View.VISIBLE);
			bpChatHolder.myChatLayout.setVisibility(View.GONE);
			initFriendViews(convertView);
		
			this.friendChatMsgLayout.setTag(map);
			this.friendChatMsgLayout.setOnClickListener(msgLayoutClickListener);
			this.friendChatMsgLayout.setOnLongClickListener(onLongClickListener);
			
		}
		
		//头像按钮的事件监听事件
		headImageView.setOnClickListener(headImageOnClickListener);
		//隐藏关注按钮和加入粉丝圈的区域
		switchView();
		
		//获取头像图片名
		String headImageName=map.get("image");
		//加载头像
		imageLoader.displayImage(headImageName, headImageView, headOptions);
		
		//消息产生的时间
		String msgTime=map.get("time");
		//是否显示时间线的标记
		String showTime=map.get("showTime");
		//显示是否聊天消息的发送时间
		this.showMsgTime(msgTime, showTime);
		
		//消息类型:1：文字消息；2：图片消息
		String msgType=map.get("msgtype");
		//若消息类型为“2”，即为图片类型
		if(msgType.equals("2")){
			// Picture message: the text and voice views are hidden, and only the picture area is
			// shown.
			this.setMsgTextViewVisible(false);
			this.setAudioViewVisible(false);
			this.setPicViewVisible(true);
			
			// The location text shares the picture area and is hidden for plain pictures.
			positionTextView.setVisibility(View.GONE);
			// Resets the size to wrap_content, because a recycled row may still carry the pixel
			// size set by an earlier onLoadingComplete.
			myImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			
			// Own pictures prefer the local file; only when "picLocalPath" is null or empty is
			// "picname" used.
			if(isMyMsg.equals("Y") ){
				String picLocalPath=map.get("picLocalPath");
				if(picLocalPath!=null && !"".equals(picLocalPath)){
					//本地图片路径
					picLocalPath="file://"+picLocalPath;
					
					imageLoader.displayImage(picLocalPath, myImageView, imageOptions,new SimpleImageLoadingListener(){
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								super.onLoadingCancelled(imageUri, view);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								
								// Sizes the view to the bitmap in pixels, e.g. a 300×200 bitmap
								// sets width 300 and height 200; with a null bitmap the
								// wrap_content size stays.
								if(loadedImage!=null){
									view.getLayoutParams().width=loadedImage.getWidth();
									view.getLayoutParams().height=loadedImage.getHeight();
								}
								
								super.onLoadingComplete(imageUri, view, loadedImage);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view, failReason);
							}

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								super.onLoadingStarted(imageUri, view);
							}
						});
				
				}else{
					// Here "picname" is passed unchanged, without the base prefix that friend
					// pictures receive.
					String picName=map.get("picname");
					if(picName!=null){
						//获取聊天信息中的图片名图片路径
						imageLoader.displayImage(picName, myImageView, imageOptions,new SimpleImageLoadingListener(){
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								super.onLoadingCancelled(imageUri, view);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								
								if(loadedImage!=null){
									view.getLayoutParams().width=loadedImage.getWidth();
									view.getLayoutParams().height=loadedImage.getHeight();
								}
								
								super.onLoadingComplete(imageUri, view, loadedImage);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view, failReason);
							}

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								super.onLoadingStarted(imageUri, view);
							}
						});
					}
				}
			}else{
				String picName=map.get("picname");
				if(picName!=null){
					//获取聊天信息中的图片名图片路径
					if(!picName.contains("http:") && !picName.contains("https:")){
						picName="http://cdn.example/"+picName;
					}
					// No resize listener here, so friend pictures keep the wrap_content size set
					// above.
					imageLoader.displayImage(picName, myImageView, imageOptions);
				}
			}
			
		}
		else if(msgType.equals("1")){
			// Text message; any msgtype other than "1" or "2" changes none of the body views and
			// leaves them as the recycled row had them.
			this.setPicViewVisible(false);
			this.setAudioViewVisible(false);
			this.chatMsgTextView.setVisibility(View.VISIBLE);
			//聊天信息内容
			String msgContent=map.get("content");
			
			this.chatMsgTextView.setText(msgContent);
		}
		
		return convertView;
	}

	/**
	 * 检查聊天消息是否是自动回复消息，如果是就进行相应处理，携带出自定义消息以及加群的参数
	 * <pre>
	 * 自动回复格式：[button key="群的key值"]QQ群号[/button]
	 * </pre>
	 * @param msg 需要检查的消息
	 * @return 若有匹配成功的自动回复消息才返回true，否则返回false
	 */
	private boolean isAutoReplyMsg(String msg){
		// Loops over every match; each one overwrites the key, number and reply fields, so after
		// several matches only the last one's values remain. The reply is the whole msg with only
		// the current match swapped, e.g. "Hi [button key=\"<32 chars>\"]123456[/button] bye"
		// gives "Hi 我们的QQ群号：123456。 bye".
		boolean isSuccess=false;
		
		Pattern pattern=null;
		try {
			// The pattern needs a key of exactly 32 characters and a group number of 5 to 15
			// digits not starting with 0; it is compiled again on each call.
			pattern = Pattern.compile(qqPatternString);
		} catch (Exception e) {
			Log.e("ChatMsg", "创建匹配正则失败！！");
		}
		
		Matcher matcher=pattern.matcher(msg);
		while(matcher.find()){
			isSuccess=true;
			System.out.println("》》》》匹配成功！");
			
			//1、获取群的key
			qqGroupKey=matcher.group(1);
			System.out.println(">>>qqGroupKey: "+matcher.group(1));
			
			//2、获取群的ID
			qqGroupNum=matcher.group(2);
			System.out.println(">>>>>>qqGroupNum: "+matcher.group(2));
			
			StringBuilder sb=new StringBuilder();
			//3、整合要显示的回复信息
			sb.append(msg.substring(0, matcher.start()));
			sb.append("我们的QQ群号：");
			sb.append(qqGroupNum);
			sb.append("。");
			sb.append(msg.substring(matcher.end(), msg.length()));
			
			autoReplyMsg=sb.toString();//自动回复的信息内容
			
			System.out.println("要显示的自动回复信息为： "+autoReplyMsg);					
		}
		
		return isSuccess;
	}
	
	/**
	 * 加入某一个QQ群
	 * @param qqGroupKey 加群的key
	 * @return true为成功发起加群请求！
	 */
	public boolean joinQQGroup(String qqGroupKey){
		// The key is appended unencoded to the end of the URI's query text.
		boolean isJoinSuccess=false;
		
		Intent intent=new Intent();
		Uri uri=Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqGroupKey);
		intent.setData(uri);
		try {
			// Returns true only if startActivity did not throw, e.g. when no app handles the
			// scheme the toast is shown and false is returned.
			context.startActivity(intent);
			isJoinSuccess=true;
		} catch (Exception e) {
			Toast.makeText(context, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
		}		
		
		return isJoinSuccess;
	}
	
	/**
	 * 显示控制在每条消息上方的时间线
	 * @param msgTime 消息发送的时间值
	 * @param showTime 是否显示时间线
	 */
	private void showMsgTime(String msgTime,String showTime){
		
		// Null-safe; only the exact value "Y" shows the time line.
		if(showTime!=null && showTime.equals("Y")){
			this.timeLayout.setVisibility(View.VISIBLE);
			//判断发送的时间是否为空
			if(BPChatHelper.isNotNull(msgTime)){
				// Length is checked before trimming; a longer value is trimmed and cut to its
				// first 10 characters, e.g. "123456789012" becomes "1234567890", before DateUtil
				// formats it.
				int timeLength=msgTime.length();
				//时间格式化处理，只取前10位
				String time=DateUtil.strToDateFormat((timeLength >10? msgTime.trim().substring(0, 10):msgTime).trim());
				this.sendTimeTextView.setText(time);
			}
		}else{
			// INVISIBLE rather than GONE, so a hidden time line still takes up its space in the
			// row.
			this.timeLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 得到当前消息状态的标识并处理相应的业务逻辑
	 * @param msgStatus 消息状态标识控制值：0：正在发送；1：已发送；2：发送失败；3：已读
	 * @param map 
	 */
	private void showMsgStatus(String msgStatus,HashMap<String, String> map){
		// parseInt throws NumberFormatException on a null or non-numeric status; values outside 0
		// to 3 leave the mark as the recycled row had it.
		int msgStatu=Integer.parseInt(msgStatus);

		if(msgStatu==0){
			this.msgStatusMark.setText("正在发送");
			//设置发送标识为成功标识
			this.msgStatusMark.setBackgroundResource(MResource.findDrawable(context, "bp_send_ok"));
			// Clicks are turned off because a recycled row may still carry the resend listener and
			// tag from an earlier failed message.
			this.msgStatusMark.setClickable(false);
		}else if(msgStatu==1){
			this.msgStatusMark.setText("已发送");
			//设置发送标识为成功标识
			this.msgStatusMark.setBackgroundResource(MResource.findDrawable(context, "bp_send_ok"));
			this.msgStatusMark.setClickable(false);
		}else if(msgStatu==2){//设置消息发送是否成功的标识
			this.msgStatusMark.setText("");
			//设置发送标识为红色标识
			this.msgStatusMark.setBackgroundResource(MResource.findDrawable(context, "bp_alert"));
			// Only a failed message makes the mark clickable; the row map on its tag tells the
			// resend listener what to send again.
			this.msgStatusMark.setClickable(true);
			//将当前消息进行重新发送
			this.msgStatusMark.setTag(map);
			
			//此事件作为消息发送失败时重发消息，相应的事件监听在调用此Adapter的窗口里
			this.msgStatusMark.setOnClickListener(reSendOnClickListener);
		}else if(msgStatu==3){
			this.msgStatusMark.setText("已读");
			//设置发送标识为成功标识
			this.msgStatusMark.setBackgroundResource(MResource.findDrawable(context, "bp_send_ok"));
			this.msgStatusMark.setClickable(false);
		}
	}
	
	/**
	 * 为在adapter里的头像按钮设置点击事件
	 * @param headImageOnClickListener
	 */
	public void setHeadImageOnClickListener(View.OnClickListener headImageOnClickListener) {
		// All four listeners are read inside getView, so setting one only affects rows rendered
		// after it, and rows already shown keep the earlier value until they are rendered again.
		this.headImageOnClickListener = headImageOnClickListener;
	}

	/**
	 * 设置消息重发事件
	 * @param reSendOnClickListener 
	 */
	public void setReSendOnClickListener(View.OnClickListener reSendOnClickListener) {
		this.reSendOnClickListener = reSendOnClickListener;
	}
	
	
	public void setMsgLayoutOnClickListener(
			View.OnClickListener msgLayoutClickListener) {
		this.msgLayoutClickListener = msgLayoutClickListener;
	}
	
	
	public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
		this.onLongClickListener = onLongClickListener;
	}
	
	/**
	 * 隐藏关注功能区域的布局，并显示好友消息布局
	 */
	private void switchView() {
		// Both optional areas are null-checked; friendChatMsgLayout holds whichever friend row was
		// bound last and is made visible if gone.
		if (guanZhuLayout != null && guanZhuLayout.getVisibility() == View.VISIBLE) {
			guanZhuLayout.setVisibility(View.GONE);
		}
		if (enterCrowLayout != null && enterCrowLayout.getVisibility() == View.VISIBLE) {
			enterCrowLayout.setVisibility(View.GONE);
		}
		if (friendChatMsgLayout != null && friendChatMsgLayout.getVisibility() == View.GONE) {
			friendChatMsgLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * 设置正在播放语音的布局是否显示
	 * @param isVisible 是否显示
	 */
	private void setAudioViewVisible(boolean isVisible) {
		// The layout and button are toggled together so the voice area never shows half.
		if(isVisible){
			this.audioLayout.setVisibility(View.VISIBLE);
			this.audioButton.setVisibility(View.VISIBLE);
		}else{
			this.audioLayout.setVisibility(View.GONE);
			this.audioButton.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置显示图片的布局是否显示
	 * @param isVisible 是否显示
	 */
	private void setPicViewVisible(boolean isVisible) {
		// The container and the image are toggled together.
		if(isVisible){
			this.picLayout.setVisibility(View.VISIBLE);
			this.myImageView.setVisibility(View.VISIBLE);
		}else{
			this.picLayout.setVisibility(View.GONE);
			this.myImageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置文本显示的布局是否显示
	 * @param isVisible 是否显示
	 */
	private void setMsgTextViewVisible(boolean isVisible) {
		if(isVisible){
			this.chatMsgTextView.setVisibility(View.VISIBLE);
		}else{
			this.chatMsgTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化自己消息的布局和控件
	 * @param convertView 自己消息的布局的根布局
	 */
	private void initMyViews(View convertView){
		
		// Each lookup resolves an id by name through MResource; the own-message ids differ from
		// the friend ones, so the two containers never share child views.
		this.myMsgLayout=(LinearLayout) convertView.findViewById(MResource.findViewId(context, "hy_chat_msg_show"));
						
				//显示时间区域的布局
				this.timeLayout=(RelativeLayout) convertView.findViewById(MResource.findViewId(context, "my_time_line_layout"));
				this.sendTimeTextView=(TextView) convertView.findViewById(MResource.findViewId(context, "hy_chat_msg_time_textView"));
			
				//聊天显示的信息文本框
				this.chatMsgTextView=(TextView) convertView.findViewById(MResource.findViewId(context, "hy_chat_msg_textView"));
				//显示头像
				this.headImageView=(ImageView) convertView.findViewById(MResource.findViewId(context, "hy_chat_headImage_btn"));
				
				//显示自己发送的图片
				this.myImageView=(ImageView) convertView.findViewById(MResource.findViewId(context, "my_image"));
				this.picLayout=(RelativeLayout) convertView.findViewById(MResource.findViewId(context, "my_pic_layout"));
				
				//显示正在进行语音播放的信息的显示
				this.audioLayout=(LinearLayout) convertView.findViewById(MResource.findViewId(context, "audioLayout"));
				//显示语音的秒数
				this.soundLenthTextView=(TextView) convertView.findViewById(MResource.findViewId(context, "audio_play_time"));
				//显示语音播放的图片
				this.audioButton=(ImageButton) convertView.findViewById(MResource.findViewId(context, "audioShow"));
				
				//显示我当前的位置的状态
				this.positionTextView=(TextView) convertView.findViewById(MResource.findViewId(context, "my_detail_adr"));
				
				//消息发送是否成功的标识
				msgStatusMark=(TextView) convertView.findViewById(MResource.findViewId(context, "msg_mark"));
		
	}
	
	/**
	 * 初始化朋友消息的布局和控件
	 * @param convertView 朋友消息的布局的根布局
	 */
	private void initFriendViews(View convertView){
		//好友消息布局
		friendChatMsgLayout=(LinearLayout) convertView.findViewById(MResource.findViewId(context, "friend_chat_msg_layout"));
						
				//显示时间区域的布局
				timeLayout=(RelativeLayout) convertView.findViewById(MResource.findViewId(context, "friend_time_line_layout"));
				// Unlike initMyViews, this binds no status mark or own-message container; getView
				// reaches those only for own messages.
				sendTimeTextView=(TextView) convertView.findViewById(MResource.findViewId(context, "friend_chat_msg_time_textView"));
			
				//聊天显示的信息文本框
				chatMsgTextView=(TextView) convertView.findViewById(MResource.findViewId(context, "friend_chat_msg_textView"));
				//显示头像
				headImageView=(ImageView) convertView.findViewById(MResource.findViewId(context, "hy_chat_friend_headImage_btn"));
				
				picLayout=(RelativeLayout) convertView.findViewById(MResource.findViewId(context, "friend_pic_layout"));
				
				//显示正在进行语音播放的信息的显示
				audioLayout=(LinearLayout) convertView.findViewById(MResource.findViewId(context, "chat_frient_audioLayout"));
				//显示播放的图片
				audioButton=(ImageButton) convertView.findViewById(MResource.findViewId(context, "chat_friend_audioShow"));
				//显示语音的秒数
				soundLenthTextView=(TextView) convertView.findViewById(MResource.findViewId(context, "friend_audio_play_time"));
				
				// The friend container has its own location text, which image rows hide just as
				// they do for own messages.
				positionTextView=(TextView) convertView.findViewById(MResource.findViewId(context, "friend_detail_adr"));
				//好友发来的聊天图片
				myImageView=(ImageView) convertView.findViewById(MResource.findViewId(context, "friend_image_view"));
		
	}
	 

	/**
	 * Kept as the row's tag; holds only the two top containers whose visibility getView swaps on
	 * each call.
	 */
	public class BPChatHolder{
		public LinearLayout myChatLayout=null;
		public LinearLayout friendChatLayout=null;
		
	}
}
