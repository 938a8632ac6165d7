/*
 * Shows and edits the signed-in user's profile: head picture, nickname, birthday shown as age and
 * constellation, region and sex. init fills the widgets from the BPUserInfo singleton and from a
 * cached head image, then wires the listeners. The wheel popups change the birthday, province and
 * city fields only when the user confirms, and the slip button changes sex. updataUserInfo
 * compares these fields with the singleton, builds mParams, attaches any pending picture in
 * picName, and posts the request through BPUserHttpUtil. mHandler receives the reply; on success
 * it copies the sent values into the singleton, refreshes the account manager view and goes back.
 * dealPhoto must run before the OK press for a new picture to be sent.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserHttpUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.DateUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PopupWindowView;
import com.bp.sdkplatform.wheelview.WheelCity;
import com.bp.sdkplatform.wheelview.WheelMain;
import com.bp.sdkplatform.widget.BPSlipButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户个人信息界面
 * 
 */
@SuppressLint("HandlerLeak")
public class BPUserInfoView extends RelativeLayout {

	private static final int BTN_BACK = 1;
	
	private static final String TAG = "BPUserInfoView";
	/**
	 * The cached head picture is read from headPath + username + ".jpg" in init.
	 */
	private static String headPath = "/sdcard/BPSDK/";
	
	/**
	 * Used as the message what code both when sending the request and when matching the reply in
	 * mHandler.
	 */
	private static final int UPDATE_OK = 0;
	private Context mContext;
	private RelativeLayout mView;
	private TextView mTitle;
	private ImageView mHeadImageView;
	private RelativeLayout mBack_layout;
	private EditText mNickNameEditText;
	private TextView mAge;
	private EditText mRegionEditText;
	private BPSlipButton mSexSlipButton;
	private PopupWindowView mPopupWindowView;
	private Bitmap head;
	private RelativeLayout mAge_layout;
	private RelativeLayout mRegion_layout;
	
	private PopupWindow popupWindow;
	
	/**
	 * These fields hold the pending edits. init loads them from the singleton, the popups and slip
	 * button change them, and updataUserInfo compares them with the singleton to decide what to
	 * send.
	 */
	private String nickname = "";
	private String sex = "";
	private String birthday = "";
	private String province = "";
	private String city = "";
	/**
	 * Rebuilt on each updataUserInfo call and kept as a field so that mHandler can tell which keys
	 * were sent.
	 */
	private Map<String, String> mParams = new HashMap<String, String>();
	/**
	 * msg.obj carries the response text. result 0 means success, 10004 shows the network error
	 * toast, and any other code shows the failure toast. A JSON parse error only prints a stack
	 * trace and shows no toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_OK:
				try {
					String rst = msg.obj.toString();
					System.out.printf("------update UserInfo ret=%s\n", rst);
					Log.d(TAG, "update user info callback : "+rst);
					JSONObject userJson = new JSONObject(rst);
					userJson.optJSONObject("userInfo");
					BPUserInfo user = BPUserInfo.getInstance();
					// getInt throws JSONException when "result" is absent, and the catch below
					// handles it.
					int ret = userJson.getInt("result");
					if (ret == 0) {
						BPToast.makeText(mContext.getApplicationContext(),
								MResource
								.findString(
										mContext,
										"bp_user_info_fix_successed"
										)
											);
						// The nickname key is present whenever a request was sent, because
						// updataUserInfo always adds it. So the nickname is written back even when
						// it was unchanged, while birthday, sex and region are copied only when
						// they differed. The sent head picture is no longer pending.
						if(mParams.containsKey("nickname")){
							user.setNickName(nickname);
						}
						if(mParams.containsKey("birthday")){
							user.setBirthday(birthday);
						}
						if(mParams.containsKey("sex")){
							user.setSex(sex);
						}
						if(mParams.containsKey("province")){
							user.setProvince(province);
							user.setCity(city);
						}
						// After a success with no pending picture, the next updataUserInfo with
						// unchanged fields reports that there is nothing to update.
						picName = "";
						
						// The account manager view is refreshed only if BPViewHelper still holds
						// it, so that its head, nickname and sex match the new values.
						BPAccManagerView view = (BPAccManagerView) BPViewHelper.getView(BPViewHelper.VIEW_ID_ACC_MANAGER);
						if(null != view){
							view.initHeadImage();
							view.initNickName();
							view.initSex();
						}
						hideKeyBorad();
						System.out.println("-------跳转到用户信息界面----");
						BPViewHelper.showPrevious(mContext);
						
					} else if (ret == 10004) {
						Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_err_network_error"), Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_user_info_fix_failed"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private DisplayImageOptions options;

	public BPUserInfoView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public BPUserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	public ImageView getHeadImageView(){
		return mHeadImageView;
	}

	private void init() {
		Log.d(TAG, "-----init view user info------");
		// With a non-null root, inflate attaches the layout to this view and returns that root, so
		// mView is this same RelativeLayout.
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_view_user_info"), this);
		mTitle = (TextView)mView.findViewById(MResource.findViewId(mContext, "tv_title"));
		mTitle.setText(MResource.findString(mContext, "user_info_layout_string_title"));
		
		/* 设置回显的头像 */
		String username = BPUserInfo.getInstance().getUserName();
		String filename = username+".jpg";
		final String filePath = headPath + filename;
		mHeadImageView = (ImageView) mView.findViewById(MResource.findViewId(mContext, "bp_ui_user_info_head_imageview"));
		// decodeFile yields null when the file is missing or can't be decoded, and the default
		// icon is shown in that case.
		Bitmap bt = BitmapFactory.decodeFile(filePath);
		if(bt != null){
			@SuppressWarnings("deprecation")
			Drawable drawable= new BitmapDrawable(bt);
			mHeadImageView.setImageDrawable(drawable);
		}else{
			/* 如果本地没有头像，则显示默认头像 */
			mHeadImageView.setImageDrawable(getResources().getDrawable(MResource.findDrawable(mContext, "bp_head_icon_default")));
		}
		
		//弹出框
		mPopupWindowView  = (PopupWindowView) findViewById(MResource.findViewId(mContext, "bp_bottom_pop_win"));
		String xiangche = mContext.getResources().getString(MResource.findString(mContext, "bp_user_info_albums"));
		String paizhao = mContext.getResources().getString(MResource.findString(mContext, "bp_user_info_photograph"));
		String cancel = mContext.getResources().getString(MResource.findString(mContext, "bp_user_info_cancel"));
		// The order fixes the item positions used in the click handler: 0 album, 1 camera, 2
		// cancel.
		String[] list = new String[] { xiangche, paizhao, cancel };
        mPopupWindowView.init(list);   
        mPopupWindowView.setVisibility(View.GONE);
        
		 /* 初始化年龄 */
	    mAge = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_age"));
	    birthday = BPUserInfo.getInstance().getBirthday();
	    String tage = mContext.getResources().getString(MResource.findString(mContext, "bp_user_info_age"));
	    // The text is the age, the localized age suffix, a slash and the constellation. The date
	    // confirm handler rebuilds it with a literal "岁/" instead.
	    mAge.setText(DateUtil.string2Age(birthday)+tage+"/"+DateUtil.date2Constellation(birthday));
		
		/* 初始化昵称  */
		mNickNameEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_nickname"));
		mNickNameEditText.setText(BPUserInfo.getInstance().getNickName());

		 /* 初始化地区 */
	    mRegionEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_region"));
	    province = BPUserInfo.getInstance().getProvince();
        city = BPUserInfo.getInstance().getCity();
	    mRegionEditText.setText(province+" "+city);
	    
	    /* 初始化性别 */
	    mSexSlipButton = (BPSlipButton) mView.findViewById(MResource.findViewId(mContext, "sex_btn"));
	    BPSlipButton.OnChangedListener changeListener = new 
		BPSlipButton.OnChangedListener() {
			public void OnChanged(boolean CheckState) {
				// A checked slip button stores sex as "1", an unchecked one as "2". The comparison
				// below uses the same codes.
				sex = (CheckState)?"1":"2";
			}
		};
		sex = BPUserInfo.getInstance().getSex();
		// Only the code "1" turns the button on. sex keeps the stored value until the button
		// changes, so an untouched button sends nothing.
		boolean chooseFlag = sex.equals("1");
		mSexSlipButton.setNowChoose(chooseFlag);
		mSexSlipButton.SetOnChangedListener(changeListener);
		
		/* 对完按钮的处理 */
		ImageView mOkImagView = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_right_btn"));
		mOkImagView.setVisibility(View.VISIBLE);
		// The OK button is the only path that sends changes to the server.
		mOkImagView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "-----you click updata user info------");
				updataUserInfo();
			}
		});
		
		/* 点击退出 */
		mBack_layout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "layout_logout"));
		// Both this layout and the left button go back without sending, so any edits in the fields
		// are not submitted.
		mBack_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBorad();
				BPViewHelper.showPrevious(mContext);
			}
		});

		ImageView mBackImageView = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_left_btn"));
		mBackImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBorad();
				BPViewHelper.showPrevious(mContext);
			}
		});
		
		//年龄点击事件
		mAge_layout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "layout_age"));
		mAge_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "-----updata age user info------");
				showDateTimePicker(v);
			}
		});
		
		//地区点击事件
		mRegion_layout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "layout_region"));
		mRegion_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "-----updata region user info------");
				showCityDialog(v);
			}
		});
		
		//地区点击事件
		mRegionEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "-----updata region user info------");
				showCityDialog(v);
			}
		});
		
		//头像点击事件
		mHeadImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindowView.showPopupWindow();
			}});
		
		// Position 0 picks an image from the internal media store with request code PHOTOZOOM.
		// Position 1 asks the camera to write temp.jpg on external storage with MAKEPHOTO. Any
		// other position only hides the popup. mContext must be an Activity, and the results go to
		// that Activity rather than to this view.
		mPopupWindowView.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "-----updata headimg user info------");
				if (position == 0) {// 从相册中选取图片
					Intent i = new Intent(Intent.ACTION_PICK );    
					i.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");//相片类型   
					((Activity)mContext).startActivityForResult(i,PHOTOZOOM);   
					
				}else if(1 == position){//拍照获取图片
					Intent i = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);    
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment  
							.getExternalStorageDirectory(), "/temp.jpg")));   
					((Activity)mContext).startActivityForResult(i, MAKEPHOTO);
				}
				mPopupWindowView.hidePopupWindow();
			}
		});
		
	}
	
	/**
	 * 日期
	 */
	private void showDateTimePicker(View v) {
        // Inflates the date wheel into a full-width popup shown at the bottom of the window of v.
        View  popupWindow_view = LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_wheel_time"), null);
    	// Focusable true lets the popup take touches and the back key.
    	popupWindow = new PopupWindow(popupWindow_view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
    	popupWindow.setAnimationStyle(MResource.findAnim(mContext, "bp_wheel_anim"));
    	popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    
    	final WheelMain main = new WheelMain(popupWindow,popupWindow_view,mContext);
    	Calendar calendar = Calendar.getInstance();
		// 获取当前系统时间的年份
    	int startYear = calendar.get(Calendar.YEAR) - 80;    //起始年为当前年份前80年
        main.setSTART_YEAR(startYear);
		main.setEND_YEAR(calendar.get(Calendar.YEAR));
		// An empty birthday makes the wheel start at 1990-10-10. The field itself changes only on
		// confirm.
		String time = "".equals(birthday)?"1990-10-10":birthday;
		main.setTime(time);
        main.showDateTimePicker(v);
		Button btn_sure = (Button)popupWindow_view.findViewById(MResource.findViewId(mContext, "btn_datetime_sure"));
		Button btn_cancel = (Button)popupWindow_view.findViewById(MResource.findViewId(mContext, "btn_datetime_cancel"));
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both popups share the popupWindow field, and each confirm or cancel clears it
				// after dismissing.
				popupWindow.dismiss();
				birthday = main.getTime();
				mAge.setText(DateUtil.string2Age(birthday)+"岁/"+DateUtil.date2Constellation(birthday));
				popupWindow = null;
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});

    }
	
	/**
	 * 地区
	 */
	private void showCityDialog(View v) {
		// The cast requires mContext to be an Activity.
		View  popupWindow_view = ((Activity) mContext).getLayoutInflater().inflate(MResource.findLayout(mContext, "bp_wheel_city"), null,false);
		popupWindow = new PopupWindow(popupWindow_view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
    	popupWindow.setAnimationStyle(MResource.findAnim(mContext, "bp_wheel_anim"));
    	popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		final WheelCity wheelCity = new WheelCity(popupWindow, popupWindow_view, mContext);
		
		// The wheel opens at the current pending region, not at the saved one.
		wheelCity.setProvinceAndCity(province, city);
		wheelCity.showCityDialog(v);
		Button btn_sure = (Button)popupWindow_view.findViewById(MResource.findViewId(mContext, "btn_datetime_sure"));
		Button btn_cancel = (Button)popupWindow_view.findViewById(MResource.findViewId(mContext, "btn_datetime_cancel"));
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				province = wheelCity.getProvince();
				city = wheelCity.getCity();
				mRegionEditText.setText(province+" "+city);
				popupWindow = null;
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}
	//修改资料
	String picName = "";
	public void updataUserInfo(){
		Log.d(TAG, "-----11111updata user info------");
		BPUserInfo user = BPUserInfo.getInstance();
		// The map is cleared first so that keys from an earlier attempt are not sent again.
		mParams.clear();
		// The text is trimmed before comparing, so a nickname of only spaces becomes "".
		nickname = mNickNameEditText.getText().toString().trim();
		if(!nickname.equals(user.getNickName())){
			mParams.put("nickname", nickname);
			System.out.printf("----nickname changed to %s\n", nickname);
		}
		if(!birthday.equals(user.getBirthday())){
			mParams.put("birthday", birthday);
		}
		if(!sex.equals(user.getSex())){
			mParams.put("sex", sex);
			System.out.printf("----sex=%s\n", sex);
		}
		// Province and city are always sent together. For example, the same province with a new
		// city adds both keys.
		if(!province.equals(user.getProvince()) || !city.equals(user.getCity())){
			mParams.put("province", province);
			mParams.put("city", city);
		}
		
		Log.d(TAG, "-----setup user info------");
		// With no changed field and no pending picture, only a toast is shown and no request is
		// made.
		if(true == mParams.isEmpty() && "".equals(picName)){
			Toast.makeText(mContext.getApplicationContext(), "没有什么要更新的", Toast.LENGTH_SHORT).show();
		}else{
			Log.d(TAG, "-----updata user info------");
			// A picture-only update therefore still carries the nickname, taken from the
			// singleton.
			if(nickname.equals(user.getNickName())){
				mParams.put("nickname", user.getNickName());
			}
			
			// uid, token and channelId come from the singleton. action and operation select the
			// profile change, and constellation is always sent empty.
			mParams.put("uid", BPUserInfo.getInstance().getUid());
			mParams.put("action", "user");
			mParams.put("operation", "changeUserInfo");
			mParams.put("token", BPUserInfo.getInstance().getToken());
			mParams.put("constellation", "");
			mParams.put("channelId", BPUserInfo.getInstance().getChannelId());
			Map<String, File> files = new HashMap<String, File>();
			// The files map stays empty when no picture is pending.
			if(!"".equals(picName)){
				files.put("image", new File(picName));
			}
			// The call returns at once, and the reply arrives later in mHandler under UPDATE_OK.
			BPUserHttpUtil.updataUserInfo(mParams, files, mHandler, UPDATE_OK);
		}
	}
	String path;

	//从相册中选择图片
	public void getPictureSelect(Intent data) {
		// Looks up the DATA column for the picked uri and stores the file path in path. A null
		// cursor returns early, and a missing column leaves path as it was. data must be non-null.
		Uri originalUri = data.getData();        //获得图片的uri 
		ContentResolver resolver = mContext.getContentResolver();
        String[] proj = {MediaStore.Images.Media.DATA}; 
        Cursor cursor = resolver.query(originalUri, proj, null, null, null);
        if(cursor == null){
        	return;
        }
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if(-1 != column_index){
        	cursor.moveToFirst();
            path =cursor.getString(column_index);
        }
        cursor.close();
	}
	//处理 获取到的iamgbitmap
	public void  dealPhoto(Bitmap photo){
		// The unscaled bitmap is shown right away, while the saved copy is scaled to 640x640
		// without keeping the aspect ratio, so for example a 1280x960 image is stretched to a
		// square.
		mHeadImageView.setImageBitmap(photo);
		Bitmap nbmp = Bitmap.createScaledBitmap(photo, 640, 640, true);
		//保存原来裁减过的图片 为本地的缓存图片 如果存 就删除  如果更新头像并没有提交 并且半次想更新头像，就先删除原来的本地缓存图片
		if(!"".equals(picName)){
			File file = new File(picName);
			if(file.exists()){
				file.delete();
			}
		}
		// The path returned by saveToLocal becomes pending and is attached on the next submit.
		picName = BPCommonUtil.saveToLocal(nbmp);
	}
	/**
	 * 隐藏软键盘
	 */
	private void hideKeyBorad() {
		InputMethodManager imm=(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
		// The keyboard is hidden through this view's window token.
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
	}
	
	
	/** 调用照相机返回图片文件 */
	public static final  int MAKEPHOTO = 100;
	/** 请求相册 */
	public static final  int PHOTOZOOM = 101;  
	/** 结果 */
	public static final  int PHOTOZOOM_RESULT = 103;
	
	
}
