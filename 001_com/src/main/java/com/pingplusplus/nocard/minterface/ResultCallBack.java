package com.pingplusplus.nocard.minterface;

import org.json.JSONObject;

/**
 * 
 * 业务方调用回调接口
 *
 */
public interface ResultCallBack {
	
	/**
	 * 
	 * ping++支付完成回调
	 * @param data 返回描述信息
	 * @param falg 是否成功
	 */
	void payResult(JSONObject data, boolean falg);
	
	/**
	 * 
	 * 业务方卡操作时获取bindtoken后回调
	 * @param cardOperationId
	 * @param card 卡详细信息
	 * @param callback 回调给登卡操作流程    continueOperation方法  ping++特殊处理
	 */
	void getBindToken(int cardOperationId, JSONObject card, CardOperationCallback callback);

}
