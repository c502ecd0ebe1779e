package com.pingplusplus.nocard.minterface;

/**
 * 提供给银行卡管理SDK返回银行卡信息时调用
 */
public interface ManagerCallBack {
    /**
     * 返回卡信息
     * @param cardJson 记录卡数据的Json串
     */
    public void manageCard(String cardJson);
}
