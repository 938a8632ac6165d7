/*
 * Reports the memory that ActivityManager lists as available, in bytes, and returns -1 on any
 * failure.
 */
package com.quaratra.utils.android;

import android.app.ActivityManager;
import android.content.Context;

public class MemInfo {
	
    public static long getFreeMemory(Context c) {

        long freeSize = -1;
    	try {
    		 ActivityManager actManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
    		 ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    		 // getMemoryInfo fills the passed object in place.
    		 actManager.getMemoryInfo(memInfo);
    		 freeSize = memInfo.availMem;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		freeSize = -1;
    	}
    	return freeSize;
    }

}
