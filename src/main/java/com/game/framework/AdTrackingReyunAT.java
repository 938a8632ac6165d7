/*
 * Forwards game analytics calls from the plugin framework to the TrackingIO SDK. The constructor
 * reads the plugin parameters and, on the main thread, initializes TrackingIO with the app key and
 * channel id found there. It also registers activity callbacks that drive the heartbeat and
 * shutdown. Register, login, payment and payment-start calls check their required values and only
 * log when one is missing, and isFunctionSupported lets callers probe the extra public methods by
 * name.
 */
package com.game.framework;

import android.content.Context;
import android.content.Intent;

import com.reyun.sdk.TrackingIO;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdTrackingReyunAT implements InterfaceAdTracking {

	protected static String LOG_TAG = "AdTrackingReyunAT";
	private Context mContext = null;

	private static final String SDK_VERSION = "1.0.1";
	private static final String PLUGIN_VERSION = "2.0.3" + "_" + SDK_VERSION;

	/**
	 * True while a heartbeat has been started for the current foreground period; written only from
	 * the activity callbacks.
	 */
	private boolean isActive = false;
	
	public AdTrackingReyunAT(Context context) {
		
		mContext = context;
		
		Hashtable<String, String> cpInfo = PluginHelper.getParamsInfo();
		configDeveloperInfo(cpInfo);
	}

	/**
	 * Failures inside the framework logger are caught and sent to LogE, so logging does not break
	 * a tracking call.
	 */
	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}

	protected void LogE(String msg, Exception e) {
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {

		LogD("configDeveloperInfo" + cpInfo.toString());
		
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {

				String appkey = cpInfo.get("com.reyunchannel.KEY");
				String channelId = cpInfo.get("com.reyunchannel.CKEY");
				TrackingIO.initWithKeyAndChannelId(mContext, appkey, channelId);

				PluginWrapper.setActivityCallback(new IActivityCallback() {

					@Override
					public void onResume() {

						// The heartbeat starts only on the first resume of a foreground period.
						// onStop clears the flag only when TrackingIO reports the app has left the
						// foreground, so moving between activities does not start a second
						// heartbeat.
						if(!isActive){
							TrackingIO.startHeartBeat(mContext);
							isActive = true;
						}
					}

					@Override
					public void onStop() {

						if(!TrackingIO.isAppOnForeground())
							isActive = false;
					}

					@Override
					public void onPause() {
					}

					@Override
					public void onNewIntent(Intent intent) {
					}

					@Override
					public void onRestart() {
					}

					@Override
					public void onDestroy() {
						
						// TrackingIO is shut down when the hosting activity is destroyed.
						TrackingIO.exitSdk();
					}

					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent data) {
					}

				});
			}
		});
	}

	@Override
	public void onRegister(String AccountID) {
		LogD("onRegister(" + AccountID + ") invoked!");
		
		TrackingIO.setRegisterWithAccountID(AccountID);
	}

	@Override
	public void onLogin(Hashtable<String, String> params) {
		LogD("onLogin(" + params.toString() + ") invoked!");
		try {
			String accountId = params.get("User_Id");
			// Without User_Id the login is only logged, not reported.
			if (accountId == null) {
				LogD("onLogin :User_Id  is null");
			} else {
				TrackingIO.setLoginSuccessBusiness(accountId);
			}
		} catch (Exception e) {
			LogE("onLogin error", e);
		}
	}

	@Override
	public void onPay(Hashtable<String, String> params) {
		LogD("onPay(" + params.toString() + ") invoked!");
		try {
			String transactionId = params.get("Order_Id");
			String currencyAmount = params.get("Currency_Amount");
			String currencyType = params.get("Currency_Type");
			String paymentType = params.get("Payment_Type");
			// The checks run in this order, and the first missing key is the one logged. The
			// amount is parsed as a float, so "6.00" becomes 6.0, and a non-numeric amount throws
			// and is logged by the catch. setPayment takes the payment type before the currency
			// type.
			if (transactionId == null) {
				LogD("onPay :Order_Id  is null");
			} else if (currencyAmount == null) {
				LogD("onPay :Currency_Amount  is null");
			} else if (currencyType == null) {
				LogD("onPay :Currency_Type  is null");
			} else if (paymentType == null) {
				LogD("onPay :Payment_Type  is null");
			} else {
				TrackingIO.setPayment(transactionId, paymentType, currencyType, Float.parseFloat(currencyAmount));
			}
		} catch (Exception e) {
			LogE("onPay error", e);
		}
	}

	@Override
	public void trackEvent(String eventString) {
		LogD("trackEvent(" + eventString + ") invoked!");
		TrackingIO.setEvent(eventString);
	}

	@Override
	public void trackEvent(String eventString, Hashtable<String, String> params) {
		LogD("trackEvent(" + eventString + "," + params.toString() + ") invoked!");
		try {
			// Only the onStartToPay event is handled here, with the same checks as onPay but
			// reported as a payment start; any other event name with parameters is only logged.
			if (eventString.equals("onStartToPay")) {
				String transactionId = params.get("Order_Id");
				String currencyAmount = params.get("Currency_Amount");
				String currencyType = params.get("Currency_Type");
				String paymentType = params.get("Payment_Type");
				if (transactionId == null) {
					LogD("onStartToPay :Order_Id  is null");
				} else if (currencyAmount == null) {
					LogD("onStartToPay :Currency_Amount  is null");
				} else if (currencyType == null) {
					LogD("onStartToPay :Currency_Type  is null");
				} else if (paymentType == null) {
					LogD("onStartToPay :Payment_Type  is null");
				} else {
					TrackingIO.setPaymentStart(transactionId, paymentType,
							currencyType, Float.parseFloat(currencyAmount));
				}
			}
		} catch (Exception e) {
			LogE("onStartToPay error", e);
		}
	}

	@Override
	public boolean isFunctionSupported(String functionName) {
		LogD("isFunctionSupported(" + functionName + ")invoked!");
		boolean ret = false;
		// getMethods lists every public method, inherited ones included, and the match is by name
		// only. So trackEvent matches whatever its parameters, and names inherited from Object
		// such as toString also return true.
		Method[] methods = this.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(functionName)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	@Override
	public String getSDKVersion() {
		return SDK_VERSION;
	}
	
	/**
     * 获取id
     * 
     * @return id
     */
	public String getDeviceId() {
		LogD("getDeviceId() invoked!");
		String deviceId = TrackingIO.getDeviceId();
		return deviceId;
    }

	/**
     * 开始充值
     */
	public void onStartToPay(JSONObject params) {
		LogD("onStartToPay(" + params.toString() + ") invoked!");
		try {
			// On a JSONObject, getString throws when a key is absent, so a missing field ends in
			// the catch and is logged there.
			String transactionId = params.getString("Order_Id");
			String currencyAmount = params.getString("Currency_Amount");
			String currencyType = params.getString("Currency_Type");
			String paymentType = params.getString("Payment_Type");
			if (transactionId == null) {
				LogD("onStartToPay :Order_Id  is null");
			} else if (currencyAmount == null) {
				LogD("onStartToPay :Currency_Amount  is null");
			} else if (currencyType == null) {
				LogD("onStartToPay :Currency_Type  is null");
			} else if (paymentType == null) {
				LogD("onStartToPay :Payment_Type  is null");
			} else {
				TrackingIO.setPaymentStart(transactionId, paymentType, currencyType, Float.parseFloat(currencyAmount));
			}
		} catch (Exception e) {
			LogE("onStartToPay error", e);
		}
	}
	
	/**
     * 设置自定义属性
     */
	public void setProfile(JSONObject json) {
		LogD("setProfile(" + json.toString() + ") invoked!");
		try {
			Map<String, Object> profile = jsonToMap(json);
			TrackingIO.setProfile(profile);
		} catch (Exception e) {
			LogE("onStartToPay error", e);
		}
	}

	private Map<String, Object> jsonToMap(JSONObject jsonObject) {  
	    Map<String, Object> data = new HashMap<String, Object>();  
	      
	    Iterator<String> it = jsonObject.keys();  
	    while(it.hasNext()) {  
	        String key = it.next();  
	        try {  
	            // Each top-level value is cast to String; a non-string value throws
	            // ClassCastException, which this catch does not handle, so it aborts setProfile as
	            // a whole.
	            String value = (String) jsonObject.get(key);  
	            data.put(key, value);  
	        } catch (JSONException e) {  
	            e.printStackTrace();  
	        }  
	    }  
	      
	    return data;  
	}

}
