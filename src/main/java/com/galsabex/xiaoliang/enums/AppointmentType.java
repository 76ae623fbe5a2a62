/*
 * Ship now or at a booked time; Order.appointmentType holds it.
 */
package com.galsabex.xiaoliang.enums;

/**
 * 发货时间类型: 立即发货/预约
 */
public enum AppointmentType {
	IMMEDIATELY, APPOINTMENT
}
