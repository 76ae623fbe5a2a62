/*
 * Serializable rating that one account gives another for an order, with a numeric grade, a
 * free-text description and the time of evaluation. isDataFull both validates and stamps
 * evaluateDate, so that call fixes the recorded time.
 */
package com.galsabex.xiaoliang.bean;

import java.io.Serializable;

public class Evaluate implements Serializable {
    private static final long serialVersionUID = 6388069032410788323L;

    public String id;
    public Order order;// 订单
    /**
     * Starts at 3.0 when not set; setGrade enforces no range.
     */
    public double grade = 3.0;// 等级
    public long evaluateDate;// 评价日期
    public String description;// 描述
    public Account evaluateAccount;// 进行评价的人
    public Account beenEvaluateAccount; // 被评价的人

    /**
     * Set and Get
     */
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

    public double getGrade() {
        return grade;
    }

    public void setGrade(double grade) {
        this.grade = grade;
    }

    public long getEvaluateDate() {
        return evaluateDate;
    }

    public void setEvaluateDate(long evaluateDate) {
        this.evaluateDate = evaluateDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Account getEvaluateAccount() {
        return evaluateAccount;
    }

    public void setEvaluateAccount(Account evaluateAccount) {
        this.evaluateAccount = evaluateAccount;
    }

    public Account getBeenEvaluateAccount() {
        return beenEvaluateAccount;
    }

    public void setBeenEvaluateAccount(Account beenEvaluateAccount) {
        this.beenEvaluateAccount = beenEvaluateAccount;
    }

    /**
     * 判断评价的信息是否完整
     */
    public boolean isDataFull() {
        // The order is the only required field; the evaluating account, the evaluated account, the
        // grade and the description may be null or left at their defaults.
        if (this.order == null) {
            return false;
        }
        // Reached only when the check passes. Each call resets the date to the current time in
        // milliseconds, overwriting any value set earlier.
        this.evaluateDate = System.currentTimeMillis();
        return true;
    }
}
