package com.bp.sdkplatform.view;

/**
 * 手机绑定验证结果监听
 */
public interface BpPhoneVerifyListener {
	/**
	 * @param result 0 绑定成功；-1 未绑定即关闭
	 * @param phone  绑定成功的手机号码，其他情况为 null
	 */
	void onPhoneVerifyResult(int result, String phone);
}
