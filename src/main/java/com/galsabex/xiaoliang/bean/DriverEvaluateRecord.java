/*
 * Summary of a driver's ratings: the average grade and how many rated.
 */
package com.galsabex.xiaoliang.bean;

/**
 * 司机的评价汇总
 */
public class DriverEvaluateRecord {
	public double grade;// 平均评分
	public int totalEvaluateCount;// 评价人数

	public double getGrade() {
		return grade;
	}

	public int getTotalEvaluateCount() {
		return totalEvaluateCount;
	}
}
