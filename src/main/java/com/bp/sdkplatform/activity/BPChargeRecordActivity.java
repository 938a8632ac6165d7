/*
 * Shows the user's charge history as a list. onCreate sets the layout and finds the list, then
 * initView wires the title, the empty view and the back button. initData then requests the
 * records, with mHandler as the callback. When the reply carries result 0, mHandler turns each
 * payInfo entry into a map and sets a new MyAdapter on the list. MyAdapter draws each map into a
 * row, reusing inflated rows through ViewHolder.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.MResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BPChargeRecordActivity extends Activity {

	private ListView lv;
	/**
	 * Rebuilt from scratch on each successful reply and handed to a new adapter, never updated in
	 * place.
	 */
	private List<Map<String, Object>> data;

	private ImageView mTitleLeftBtn;

	private TextView mTitleText, mEmptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		BPPlatformEntry.getInstance().initScreenOrientation(this);
		overridePendingTransition(MResource.findAnim(this, "bp_slide_in_from_bottom"), MResource.findAnim(this, "bp_no_change_animation"));
		setContentView(R.layout.bp_view_chargerecord);
		// The list must be found before initView runs, because initView attaches the empty view to
		// it.
		lv = (ListView) findViewById(R.id.chargerecord_list);
		initView();
		initData();

	}

	/**
	 * UI
	 */
	private void initView() {
		mTitleLeftBtn = (ImageView) findViewById(MResource.findViewId(this, "iv_left_btn"));
		mTitleText = (TextView) findViewById(MResource.findViewId(this, "tv_title"));
		mEmptyText = (TextView) findViewById(MResource.findViewId(this, "empty_view"));

		mTitleText.setText("充值记录");// 标题

		// Until an adapter with rows is set, the list shows mEmptyText. A reply with a non-zero
		// result, or one that fails to parse, leaves it showing.
		lv.setEmptyView(mEmptyText);// 为空时
		/**
		 * 左上角返回事件
		 */
		mTitleLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Called after finish so the closing slide-out animation replaces the default exit
				// transition.
				overridePendingTransition(0, MResource.findAnim(BPChargeRecordActivity.this, "bp_slide_out_to_bottom"));

			}
		});
	}

	/**
	 * Data
	 */
	private void initData() {

		// The reply arrives later through mHandler and is not handled here.
		BPHttpAction.getPurshaseRecord(mHandler);

	}

	/**
	 * Bound to the main looper, so handleMessage can touch views whichever thread posts the reply.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case BPWhats.GET_PURCHASE_RECORD:// 充值记录
				String result = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(result);
					// Only result 0 is treated as success; any other code is ignored without
					// feedback.
					int recode = json.getInt("result");
					if (recode == 0) {
						JSONArray jsonPayInfo = json.getJSONArray("payInfo");
						data = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < jsonPayInfo.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							// Server fields are renamed as they are stored: finish_time becomes
							// time, bank becomes paytype and status becomes order_status. A
							// missing field throws JSONException, so no adapter is set for that
							// reply.
							map.put("time", jsonPayInfo.getJSONObject(i).getString("finish_time"));
							map.put("order_id", jsonPayInfo.getJSONObject(i).getString("order_id"));
							map.put("paytype", jsonPayInfo.getJSONObject(i).getString("bank"));
							map.put("money", jsonPayInfo.getJSONObject(i).getString("money"));
							map.put("order_status", jsonPayInfo.getJSONObject(i).getString("status"));
							data.add(map);
						}
						MyAdapter mAdapter = new MyAdapter(BPChargeRecordActivity.this, data);
						lv.setAdapter(mAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}

		};
	};

	private class MyAdapter extends BaseAdapter {
		/**
		 * This initial list is replaced by the constructor argument, so the adapter shares the
		 * activity's list.
		 */
		private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		private LayoutInflater mInflater;

		public MyAdapter(Context context, List<Map<String, Object>> data) {
			this.mInflater = LayoutInflater.from(context);
			this.data = data;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			// The row position serves as the id, since the records carry no numeric key.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when the ListView has none to recycle; its child views
			// are cached in a ViewHolder stored as the row's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.bp_chargerecord_item, null);
				holder.purchaseTime = (TextView) convertView.findViewById(R.id.purchasetime);
				holder.orderId = (TextView) convertView.findViewById(R.id.order_id);
				holder.purchaseType = (TextView) convertView.findViewById(R.id.purchaseby);
				holder.purchaseMoney = (TextView) convertView.findViewById(R.id.purchasemoney);
				holder.purchaseState = (TextView) convertView.findViewById(R.id.purchasestate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.purchaseTime.setText((String) data.get(position).get("time"));
			// Two leading spaces pad the order id away from its label.
			holder.orderId.setText("  " + data.get(position).get("order_id"));
			String payTypeString = (String) data.get(position).get("paytype");

			holder.purchaseType.setText(payTypeString);

			String purchaseState = (String) data.get(position).get("order_status");
			// Status strings 1, 2 and 3 map to unpaid, paid and credited. Any other value clears
			// the text, so a recycled row does not keep what it last showed.
			if (purchaseState.equals("1")) {
				holder.purchaseState.setTextColor(Color.RED);
				holder.purchaseState.setText("未付款");
			} else if (purchaseState.equals("2")) {
				holder.purchaseState.setTextColor(Color.GREEN);
				holder.purchaseState.setText("已付款");
			} else if (purchaseState.equals("3")) {
				holder.purchaseState.setTextColor(Color.GREEN);
				holder.purchaseState.setText("已到账");
			} else {
				holder.purchaseState.setText("");
			}

			// The amount is shown as sent with a currency suffix, so "30" displays as "30元".
			holder.purchaseMoney.setText(data.get(position).get("money") + "元");
			return convertView;
		}

		public final class ViewHolder {
			public TextView purchaseTime;
			public TextView orderId;
			public TextView purchaseType;
			public TextView purchaseMoney;
			public TextView purchaseState;

		}
	}

}
