/*
 * Records one tracking update for an order: a text description and the time of the update in
 * milliseconds, with completeness checked by isDataFull.
 */
package com.galsabex.xiaoliang.bean;

public class LogisticsInfo {
    public String id;
    public Order order;
    public String descriptionStr;
    /**
     * Defaults to the creation time; the three-argument constructor replaces it with the caller's
     * value, which may be 0.
     */
    public long updateDate = System.currentTimeMillis();

    /**
     *  Constructor
     * */
    public LogisticsInfo() {}

    /**
     *  构建物流信息
     *  @param order            订单
     *  @param descriptionStr   描述
     *  @param updateDate       更新日期
     */
    public LogisticsInfo(Order order, String descriptionStr, long updateDate) {
        this.order = order;
        this.descriptionStr = descriptionStr;
        this.updateDate = updateDate;
    }

    /**
     *  Set and Get
     * */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public String getDescriptionStr() {
        return descriptionStr;
    }

    public void setDescriptionStr(String descriptionStr) {
        this.descriptionStr = descriptionStr;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    /**
     *  判断物流信息的信息是否完整
     * */
    public boolean isDataFull() {
        // True only when order is set and descriptionStr is non-blank after trimming; updateDate
        // and id are not checked. Example: a description of " " gives false.
        return !(this.order == null ||
                this.descriptionStr == null || this.descriptionStr.trim().equals(""));
    }
}
