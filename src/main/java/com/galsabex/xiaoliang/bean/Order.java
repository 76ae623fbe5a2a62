/*
 * Serializable record of one shipment order: both parties, route, goods, timing, fees, payment and
 * status.
 */
package com.galsabex.xiaoliang.bean;

import com.galsabex.xiaoliang.enums.AppointmentType;
import com.galsabex.xiaoliang.enums.OrderType;
import com.galsabex.xiaoliang.enums.PayWay;
import com.galsabex.xiaoliang.enums.ShipperOrderStatus;

import java.io.Serializable;

/**
 * 订单
 */
public class Order implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public Account booker;// 发货人(货主)
	public Account receiver;// 接单司机
	public String startPointProvince;
	public String startPointCity;
	public String startPointDetail;
	public String destinationProvince;
	public String destinationCity;
	public String destinationDetail;
	public String bookerName;
	public String bookerContactTel;
	public String receiverName;// 收货人
	public String receiverContactTel;
	public String goodsName;
	public double weight;
	public double volume;
	public int number;
	/**
	 * dateOfArrival is kept as text, whereas appointmentDate is a number of milliseconds.
	 */
	public String dateOfArrival;
	public String remark;
	public AppointmentType appointmentType;
	public long appointmentDate;// 预约时间(毫秒)
	public OrderType orderType;
	public double latitude;
	public double longitude;
	public String carType;
	public String carSize;
	/**
	 * The price is stored apart from the pickup, delivery and insurance fees; nothing in this
	 * class adds them into a total.
	 */
	public double price;
	public double pickupFee;// 提货费
	public double homeDeliveryFee;// 送货费
	public double insuranceFee;
	/**
	 * These flags pair with pickupFee and homeDeliveryFee above.
	 */
	public boolean needPickUp;
	public boolean needHomeDelivery;
	/**
	 * payed is the only field with a setter; all the other fields are public and written directly.
	 */
	public boolean payed;
	public boolean evaluated;
	public PayWay payWay;
	public ShipperOrderStatus shipperOrderStatus;
	/**
	 * Links the amount paid and any UserCoupon used; it is Serializable as well, so the Order
	 * stays serializable.
	 */
	public TradeRecord tradeRecord;
	public int notifyNum;// 通知到的司机数
	public String fileURL;// 语音地址

	public String getId() {
		return id;
	}

	public Account getBooker() {
		return booker;
	}

	public Account getReceiver() {
		return receiver;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getRemark() {
		return remark;
	}

	public String getBookerName() {
		return bookerName;
	}

	public String getBookerContactTel() {
		return bookerContactTel;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getReceiverContactTel() {
		return receiverContactTel;
	}

	public long getAppointmentDate() {
		return appointmentDate;
	}

	public TradeRecord getTradeRecord() {
		return tradeRecord;
	}

	public boolean isEvaluated() {
		return evaluated;
	}

	public void setPayed(boolean payed) {
		this.payed = payed;
	}
}
