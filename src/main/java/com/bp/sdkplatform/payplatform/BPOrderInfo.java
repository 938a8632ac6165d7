/*
 * Carries one purchase order from the game into the payment flow and lets it cross Android
 * component boundaries as a Parcelable. writeToParcel writes the fields in a fixed order.
 * CREATOR.createFromParcel reads them back through the setters in that same order. The two
 * sequences must therefore change together: adding a field to one but not the other shifts every
 * later field.
 */
package com.bp.sdkplatform.payplatform;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName BPOrderInfo
 * @Description 订单信息
 */
public class BPOrderInfo implements Parcelable{

	
	
	private String productId;//商品Id
	private String productName;//商品名称
	private int quantity;//商品数目
	private int totalNum;//总价
	private String gameOrderID;//游戏订单Id
	private String callBackUrl;//回调地址
	private int serverId;//角色所在服务器ID
	private String roleId;//角色ID 
	/**
	 * attach is not one of the full constructor's parameters. It stays null unless setAttach is
	 * called or it is read from a parcel.
	 */
	private	String	attach		= null;	//附件
	
	/**
	 * These three fields have package access, so classes in com.bp.sdkplatform.payplatform can
	 * read them without the getters.
	 */
	String payload;
	String sku;
	 String price;


	
	public BPOrderInfo(){
		
	}
	
	/**
	 * The last three parameters are sku, price and payload, in that order. quantity and totalNum
	 * are adjacent ints, so passing them swapped still compiles.
	 */
	public BPOrderInfo(String productId, String productName, int quantity,
			int totalNum, String gameOrderID, String callBackUrl, int serverId,
			String roleId,String sku,String price,String payload) {
		
		this.productId = productId;
		this.productName = productName;
		this.quantity = quantity;
		this.totalNum = totalNum;
		this.gameOrderID = gameOrderID;
		this.callBackUrl = callBackUrl;
		this.serverId = serverId;
		this.roleId = roleId;
		this.sku = sku;
		this.payload = payload;
		this.price = price;
	}
	
	/**
	 * 创建实体类
	 */
	public static final Creator<BPOrderInfo> CREATOR = new Creator<BPOrderInfo>() {
	    	
			@Override
			public BPOrderInfo[] newArray(int size) {
				return new BPOrderInfo[size];
			}
			
			@Override
			public BPOrderInfo createFromParcel(Parcel source) {
				
				// Each read takes the next value in write order: productId, productName, quantity,
				// totalNum, gameOrderID, callBackUrl, serverId, roleId, attach, sku, price,
				// payload.
				BPOrderInfo orderInfo = new BPOrderInfo();
				orderInfo.setProductId(source.readString());
				orderInfo.setProductName(source.readString());
				orderInfo.setQuantity(source.readInt());
				orderInfo.setTotalNum(source.readInt());
				orderInfo.setGameOrderID(source.readString());
				orderInfo.setCallBackUrl(source.readString());
				orderInfo.setServerId(source.readInt());
				orderInfo.setRoleId(source.readString());
				orderInfo.setAttach(source.readString());
				orderInfo.setSku(source.readString());
				orderInfo.setPrice(source.readString());
				orderInfo.setPayload(source.readString());
				return orderInfo;
			}
	};

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors or other special objects.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// writeString accepts null and readString returns null for it, so unset string fields
		// survive a round trip as null.
		dest.writeString(productId);
		dest.writeString(productName);
		dest.writeInt(quantity);
		dest.writeInt(totalNum);
		dest.writeString(gameOrderID);
		dest.writeString(callBackUrl);
		dest.writeInt(serverId);
		dest.writeString(roleId);
		// attach sits between roleId and sku both here and in createFromParcel; keep those two
		// positions in step.
		dest.writeString(attach);
		dest.writeString(sku);
		dest.writeString(price);
		dest.writeString(payload);
	}
	
	
	
	public String getProductId() {
		return productId;
	}



	public void setProductId(String productId) {
		this.productId = productId;
	}



	public String getProductName() {
		return productName;
	}



	public void setProductName(String productName) {
		this.productName = productName;
	}



	public int getQuantity() {
		return quantity;
	}



	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}



	public int getTotalNum() {
		return totalNum;
	}



	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}



	public String getGameOrderID() {
		return gameOrderID;
	}



	public void setGameOrderID(String gameOrderID) {
		this.gameOrderID = gameOrderID;
	}



	public String getCallBackUrl() {
		return callBackUrl;
	}



	public void setCallBackUrl(String callBackUrl) {
		this.callBackUrl = callBackUrl;
	}



	public int getServerId() {
		return serverId;
	}



	public void setServerId(int serverId) {
		this.serverId = serverId;
	}



	public String getRoleId() {
		return roleId;
	}



	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}



	public String getAttach() {
		return attach;
	}



	public void setAttach(String attach) {
		this.attach = attach;
	}
	
	
	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}
	
	

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	@Override
	public String toString() {
		// Covers all twelve fields, but prints payload before sku and price, which is not the
		// parcel order.
		return "BPOrderInfo [productId=" + productId + ", productName="
				+ productName + ", quantity=" + quantity + ", totalNum="
				+ totalNum + ", gameOrderID=" + gameOrderID + ", callBackUrl="
				+ callBackUrl + ", serverId=" + serverId + ", roleId=" + roleId
				+ ", attach=" + attach + ", payload=" + payload + ", sku=" + sku
				+ ", price=" + price + "]";
	}

}
