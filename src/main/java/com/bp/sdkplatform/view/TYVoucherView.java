/*
 * Shows the current user's vouchers in a read-only list. Constructing the view inflates the layout
 * and asks BPHttpAction.getVoucherDetail for data, with this view's handler as the callback. When
 * the GET_VOUCHER_NUM message arrives, the handler parses the JSON, saves the voucher count under
 * "voucher_num" in PrefUtil, and builds one map per voucher for a new MyAdapter. The back button
 * returns to the previous view and tells the account manager view to refresh its voucher count.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TYVoucherView extends RelativeLayout {
	private Context mContext;
	private RelativeLayout mView;
	private ImageView mBackIv = null;
	private ImageView mEmptyView = null;
	private TextView mListEndTv = null;
	private ListView mVoucherList;
	/**
	 * Rebuilt on every successful response; each map holds the keys description, expire_time and
	 * money as strings.
	 */
	private List<Map<String, String>> mData;


	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// voucher detail request succeeded
			case BPWhats.GET_VOUCHER_NUM:
				// msg.obj carries the response body as JSON text.
				String voucherInfo = msg.obj.toString();
				Log.i("VoucherInfo",voucherInfo);

				try {
					 JSONObject jsonObject =  new JSONObject(voucherInfo);
					  int result = jsonObject.getInt("result");
					  // When result is non-zero, no adapter is set, so the list keeps its previous
					  // state.
					  if(result == 0){
						  JSONArray jsonVoucherInfo = jsonObject.getJSONArray("list");
						  // Stored before the rows are parsed, so a list of 3 entries saves 3 even
						  // if a later row fails to parse.
						  PrefUtil.setPref("voucher_num", jsonVoucherInfo.length()); 
						  mData = new ArrayList<Map<String,String>>(); 
						  for(int i = 0; i < jsonVoucherInfo.length(); i++){  
							  Map<String, String> map = new HashMap<String, String>(); 
							  // A missing field makes getString throw JSONException; the catch
							  // below then skips the adapter for this response, although the count
							  // was already saved.
							  map.put("description", jsonVoucherInfo.getJSONObject(i).getString("description"));
							  map.put("expire_time", jsonVoucherInfo.getJSONObject(i).getString("expire_time"));
							  map.put("money", jsonVoucherInfo.getJSONObject(i).getString("money"));
							  mData.add(map);
						  }  
						  // mData was just created, so only isEmpty decides: the end-of-list text
						  // is hidden when there are no vouchers, leaving only the empty image.
						  if(mData==null || mData.isEmpty()){
							  mListEndTv.setVisibility(View.GONE);
						  }else{
							  mListEndTv.setVisibility(View.VISIBLE);
						  }
						  // Each response gets a new adapter rather than an update to the existing
						  // one.
						  MyAdapter myAdapter = new MyAdapter(mContext,mData);
						  mVoucherList.setAdapter(myAdapter);
					  }
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}

		}

	};
	public TYVoucherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
		initData();
	}

	public TYVoucherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
		initData();
	}

	public TYVoucherView(Context context) {
		super(context);
		mContext = context;
		initView();
		initData();
	}
	
	private void initView() {
		mView = (RelativeLayout)LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "ty_view_acc_manager_voucher"), this);
		mEmptyView = (ImageView)mView.findViewById(MResource.findViewId(mContext, "voucher_empty_view"));
		mListEndTv = (TextView)mView.findViewById(MResource.findViewId(mContext, "ty_acc_voucher_list_end_tv"));
		mBackIv = (ImageView) mView.findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));
		mBackIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back first, then asks the account manager view to refresh its voucher
				// count.
				TYAccManagerViewsHelper.showPrevious();
				TYAccManagerSmallView managerSmallView = (TYAccManagerSmallView) TYAccManagerViewsHelper.getView(TYAccManagerViewsHelper.VIEW_ID_ACC_MANAGER);
				managerSmallView.refreshVoucherNum();
			}
		});
		mVoucherList = (ListView) mView.findViewById(MResource.findViewId(mContext, "ty_acc_voucher_list"));
		// ListView shows mEmptyView while the adapter is null or empty, both before the response
		// arrives and when there are no vouchers.
		mVoucherList.setEmptyView(mEmptyView);
	}
	private void initData() {
		// Asynchronous: the result comes back later as a message to mHandler.
		BPHttpAction.getVoucherDetail(mHandler);
	}

	private class MyAdapter extends BaseAdapter  {
		private List<Map<String, String>> data = new ArrayList<Map<String,String>>();   
		private LayoutInflater mInflater; 
		
		public MyAdapter(Context context, List<Map<String, String>> data){              
			this.mInflater = LayoutInflater.from(mContext);  
			this.data = data;  
		}  
		   
		@Override  
		public int getCount() {  
			return data.size();  
		}
		@Override  
		public Object getItem(int position) {  
			return data.get(position);  
		}  
		@Override  
		public long getItemId(int position) {  
			return position;  
		}  
		
		@Override  
		public View getView(int position, View convertView, ViewGroup parent) {  
			ViewHolder holder = null;
			// A row is inflated and its child views looked up only once; the ViewHolder kept in
			// the tag lets recycled rows skip findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.ty_view_voucher_item, null);                
				holder.voucherMoney = (TextView)convertView.findViewById(R.id.ty_voucher_item_money_value_tv);  
				holder.voucherDescription = (TextView)convertView.findViewById(R.id.ty_voucher_item_usecase_tv);  
				holder.voucherExpiration = (TextView)convertView.findViewById(R.id.ty_voucher_item_expiration_tv); 
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.voucherMoney.setText(data.get(position).get("money"));
			holder.voucherDescription.setText(data.get(position).get("description"));
			// expire_time is shown as the server sent it, after a fixed label.
			holder.voucherExpiration.setText("有效期至 " + data.get(position).get("expire_time"));

			return convertView;  
		} 
		
		
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		public final class ViewHolder{  
			public TextView voucherMoney;
			public TextView voucherDescription;
			public TextView voucherExpiration;
		}  
	}
}
