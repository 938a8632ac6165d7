/*
 * Holds the outcome of a login: an integer result code, which stays at -1 until it is set, plus an
 * optional BPLoginResultInfo detail object.
 */
package com.bp.sdkplatform.login;

public class BPLoginResult {
	
	private BPLoginResultInfo		resultInfo 	= null;

	private int	result = -1;
	
	public BPLoginResultInfo getResultInfo() {
		return resultInfo;
	}
	public void setResultInfo(BPLoginResultInfo resultInfo) {
		this.resultInfo = resultInfo;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
}
