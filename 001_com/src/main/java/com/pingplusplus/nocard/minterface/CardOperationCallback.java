package com.pingplusplus.nocard.minterface;

/**
 * Lets the host app hand a card token back into a paused card operation.
 */
public interface CardOperationCallback {
	
	/**
	 * 用于将card的tokenId及其他交易字段插入到流程中
	 * @param tokenIdObject
	 * @param flag  流程中断标志
	 * @param message 失败字符串 
	 */
	void continueOperation(String tokenIdObject, boolean flag, String message);

}
