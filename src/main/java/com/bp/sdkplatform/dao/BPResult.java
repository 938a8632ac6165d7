/*
 * Holds a result string and an rid string with plain getters and setters; both stay null until
 * set.
 */
package com.bp.sdkplatform.dao;

public class BPResult {
	private String result;
	private String rid;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}
}
