// Stand-in for the app's backend (the real server can't be had): the records it keeps in memory.
// Field names are the JSON keys of the app's beans; enums travel as their constant names.
// Transient fields are server-side only and never sent.
package stub.backend;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups plain record classes whose state is public mutable fields, with no methods other than
 * constructors, so all lookup, update and linking of records happens in outside code. Records
 * refer to each other directly. An Order holds its booker and receiver Accounts, its TradeRecord
 * and its grab offers, and an Evaluate points back to the Order it rates.
 */
public final class Model {
	private Model() {}

	public static class Account {
		public String id, account, promotionPersonnel;
		public String roleType = "USER", verifyStatus = "UN_VERIFY";
		public boolean freeze;
		public long registerDate;
		public transient String password, payPassword;
	}

	/** A shipper: the login answer. */
	public static class User {
		public Account account;
		public String userName, headImg, idCardImg, licenseImg;
		public transient double balance;
		public transient String inviterId;
	}

	public static class Driver {
		public String id, listenType, carId, driverName, headImg, contactMobile, contactTel, backupContactTel;
		public String carType, carSize, companyName, contactPerson, registeredAddress;
		public Account account;
		public long registerDate;
		public double reputation;
	}

	public static class Location {
		public double latitude, longitude;
		public Location(double latitude, double longitude) { this.latitude = latitude; this.longitude = longitude; }
	}

	public static class LocationBean {
		public Location location;
		public LocationBean(Location location) { this.location = location; }
	}

	public static class CarSource {
		public String id, carType, carSize, startPointProvince, startPointCity, destinationProvince, destinationCity;
		public String hopePrice, tel, canLoadingDate, reputation, descriptionStr;
		public Driver driver;
		public long releaseTime;
	}

	public static class ListenLine {
		public String id, startPointProvince, startPointCity, destinationProvince, destinationCity;
		public String startPointDetailPosition, destinationDetailPosition, mobile, tel;
		public Driver driver;
	}

	public static class LogisticsInfo {
		public String id, descriptionStr;
		public long updateDate;
	}

	public static class Evaluate {
		public String id, description;
		public Order order;
		public double grade;
		public long evaluateDate;
		public Account evaluateAccount, beenEvaluateAccount;
	}

	public static class DriverEvaluateRecord {
		public double grade;
		public int totalEvaluateCount;
	}

	public static class Coupon {
		public double money;
		public String type = "VOUCHER";
	}

	public static class UserCoupon {
		public String id;
		public Coupon coupon = new Coupon();
		public boolean used;
		public long createDate;
		public transient String ownerId;
	}

	public static class TradeRecord {
		public String id, consumptionType, payWay, orderId;
		public double money;
		public UserCoupon userCoupon;
		public long tradeDate;
		public transient String accountId;
	}

	public static class RechargeOrder {
		public String id;
		public double money;
		public long createDate;
		public transient String accountId;
	}

	public static class GrabBean {
		public Driver driver;
		public double deliveryFee, pickupFee, homeDeliveryFee;
	}

	public static class OrderReceiver {
		public Order order;
		public List<GrabBean> staffs;
	}

	public static class Order {
		public String id, bookerName, bookerContactTel, startPointProvince, startPointCity, startPointDetail;
		public String destinationProvince, destinationCity, destinationDetail, receiverName, receiverContactTel;
		public String goodsName, remark, dateOfArrival, orderType, appointmentType, carType, carSize;
		public String fileURL, shipperOrderStatus, payWay;
		public Account booker, receiver;
		public double weight, volume, latitude, longitude, price, pickupFee, homeDeliveryFee, insuranceFee;
		public int number, notifyNum;
		public long appointmentDate;
		public boolean needPickUp, needHomeDelivery, payed, evaluated;
		public TradeRecord tradeRecord;
		public transient List<GrabBean> grabs = new ArrayList<GrabBean>();
		public transient List<LogisticsInfo> tracking = new ArrayList<LogisticsInfo>();
		/** Removed from the shipper's lists (deleteBookerOrderRecord). */
		public transient boolean hidden;
	}

	public static class Address {
		public String id, province, city, detail, contactUser, contactTel, type;
		public boolean defaultAddress;
		public Account account;
	}

	public static class Feedback {
		public String accountId, content;
		public long time;
	}

	public static class Advertisement {
		public String id, minImageURL, middleImageURL, bigImageURL, superBigImageURL, clickURL;
		public int version;
	}

	public static class Version {
		public int versionCode;
		public String downloadURL;
	}
}
