package com.quaratra.utils.android;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMInfo {
    
    private TelephonyManager telephonyManager;
    
    public SIMInfo(Context context){
        telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
    }
    
    /**
     * Unlike the other helpers here, these getters let exceptions reach the caller.
     */
    public String getIMSI() 
    {
    	return telephonyManager.getSubscriberId();
    }
    
    public String getPhoneNumber()
    {
    	return telephonyManager.getLine1Number();
    }
}
