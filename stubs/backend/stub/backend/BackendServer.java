// Stand-in for the app's backend server (the real one can't be had): JDK HTTP server + Gson, state in
// memory, uploads in a temp dir served back under http://localhost:<port>/files/. Main and push paths on
// one port. Seed data (drivers, car sources, lines, evaluations): stubs/backend/seed.json (or -Dxiaoliang.seed).
// Also holds the driver side's stand-in (grab, tracking, location, finish, overdue), as Java methods and
// under /driverStub/.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import stub.backend.Model.*;

public class BackendServer {
	static final int PAGE = 5;
	static final double RADIUS_KM = 20;
	static final String WAIT_FOR_GRAB = "WAIT_FOR_GRAB", WAIT_FOR_CHOICE = "WAIT_FOR_CHOICE", ON_GOING = "ON_GOING",
			DONE = "DONE", CANCELED = "CANCELED", OVERDUE = "OVERDUE";

	/** A refused request: answered with code 1 and this message. */
	public static class Fail extends RuntimeException {
		public Fail(String msg) { super(msg); }
	}

	interface Route { Object run(Req q) throws IOException; }

	final Gson gson = new Gson();
	final Map<String, Route> routes = new HashMap<String, Route>();
	HttpServer http;
	Path files;
	long seq = 1000;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Driver> drivers = new LinkedHashMap<String, Driver>();
	final Map<String, Location> locations = new HashMap<String, Location>();
	final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	final List<CarSource> carSources = new ArrayList<CarSource>();
	final List<ListenLine> listenLines = new ArrayList<ListenLine>();
	final List<Evaluate> evaluations = new ArrayList<Evaluate>();
	final List<Address> addresses = new ArrayList<Address>();
	final List<Feedback> feedback = new ArrayList<Feedback>();
	final List<TradeRecord> tradeRecords = new ArrayList<TradeRecord>();
	final List<UserCoupon> coupons = new ArrayList<UserCoupon>();
	final List<RechargeOrder> rechargeOrders = new ArrayList<RechargeOrder>();
	final List<String> confirmedRecharges = new ArrayList<String>();
	final Map<String, String> aliases = new HashMap<String, String>();
	Advertisement advertisement;
	Version version;

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
	}

	/** Starts a server on port (0 = any free port), loopback only. */
	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer();
		s.files = Files.createTempDirectory("xiaoliang-files");
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.seed(Paths.get(System.getProperty("xiaoliang.seed", "stubs/backend/seed.json")));
		s.routes();
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		File[] dirs = files.toFile().listFiles();
		for (File d : dirs == null ? new File[0] : dirs) {
			File[] fs = d.listFiles();
			for (File f : fs == null ? new File[0] : fs) f.delete();
			d.delete();
		}
		files.toFile().delete();
	}

	public int port() { return http.getAddress().getPort(); }

	public String baseUrl() { return "http://localhost:" + port(); }

	// ---------------------------------------------------------------- HTTP

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				Path p = files.resolve(path.substring(7)).normalize();
				if (p.startsWith(files) && Files.isRegularFile(p)) {
					String type = Files.probeContentType(p);
					send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(p));
				} else {
					send(ex, 404, "text/plain; charset=UTF-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			Route r = routes.get(path);
			if (r == null) {
				send(ex, 404, "text/plain; charset=UTF-8", ("没有这个接口：" + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			JsonObject env = new JsonObject();
			try {
				Req q = new Req(ex);
				Object data;
				synchronized (this) {
					data = r.run(q);
				}
				env.addProperty("code", 0);
				env.addProperty("msg", "成功");
				if (data != null) env.add("data", data instanceof String ? new JsonPrimitive((String) data) : gson.toJsonTree(data));
			} catch (Fail f) {
				env.addProperty("code", 1);
				env.addProperty("msg", f.getMessage());
			} catch (JsonParseException e) {
				env.addProperty("code", 1);
				env.addProperty("msg", "数据格式错误");
			} catch (RuntimeException | IOException e) {
				e.printStackTrace();
				env.addProperty("code", 2);
				env.addProperty("msg", "服务器内部错误");
			}
			send(ex, 200, "application/json; charset=UTF-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	void on(String path, Route r) { routes.put(path, r); }

	String url(String rel) { return baseUrl() + "/files/" + rel; }

	String save(String dir, String name, byte[] data) throws IOException {
		Files.createDirectories(files.resolve(dir));
		Files.write(files.resolve(dir).resolve(name), data);
		return url(dir + "/" + name);
	}

	// ---------------------------------------------------------------- seed

	void seed(Path file) throws IOException {
		JsonObject s;
		try (Reader in = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
			s = JsonParser.parseReader(in).getAsJsonObject();
		}
		for (Driver d : gson.fromJson(s.get("drivers"), Driver[].class)) drivers.put(d.account.id, d);
		for (JsonElement e : s.getAsJsonArray("locations")) {
			JsonObject l = e.getAsJsonObject();
			locations.put(l.get("accountId").getAsString(), new Location(l.get("latitude").getAsDouble(), l.get("longitude").getAsDouble()));
		}
		for (CarSource c : gson.fromJson(s.get("carSources"), CarSource[].class)) {
			c.driver = byDriverId(c.driver.id);
			carSources.add(c);
		}
		for (ListenLine l : gson.fromJson(s.get("listenLines"), ListenLine[].class)) {
			l.driver = byDriverId(l.driver.id);
			listenLines.add(l);
		}
		for (Evaluate e : gson.fromJson(s.get("evaluations"), Evaluate[].class)) {
			e.beenEvaluateAccount = drivers.get(e.beenEvaluateAccount.id).account;
			evaluations.add(e);
		}
		for (Driver d : drivers.values()) updateReputation(d);
		version = gson.fromJson(s.get("version"), Version.class);
		advertisement = gson.fromJson(s.get("advertisement"), Advertisement.class);
		BufferedImage img = new BufferedImage(48, 80, BufferedImage.TYPE_INT_RGB);
		Files.createDirectories(files.resolve("ad"));
		ImageIO.write(img, "png", files.resolve("ad/splash.png").toFile());
		advertisement.minImageURL = advertisement.middleImageURL = advertisement.bigImageURL =
				advertisement.superBigImageURL = url("ad/splash.png");
	}

	Driver byDriverId(String id) {
		for (Driver d : drivers.values()) if (d.id.equals(id)) return d;
		throw new IllegalStateException("seed: no driver " + id);
	}

	// ---------------------------------------------------------------- helpers

	String nid() { return String.valueOf(++seq); }

	static long now() { return System.currentTimeMillis(); }

	User needUser(String accountId) {
		User u = users.get(accountId);
		if (u == null) throw new Fail("账号不存在");
		return u;
	}

	User byMobile(String mobile) {
		for (User u : users.values()) if (u.account.account.equals(mobile)) return u;
		return null;
	}

	Driver needDriver(String accountId) {
		Driver d = drivers.get(accountId);
		if (d == null) throw new Fail("司机不存在");
		return d;
	}

	Order needOrder(String id) {
		Order o = orders.get(id);
		if (o == null) throw new Fail("订单不存在");
		return o;
	}

	/** The order of the request, which must belong to its accountId. */
	Order own(Req q) {
		Order o = needOrder(q.s("orderId"));
		if (!o.booker.id.equals(q.s("accountId"))) throw new Fail("无权操作该订单");
		return o;
	}

	static <T> List<T> page(List<T> all, int page) {
		int from = (Math.max(page, 1) - 1) * PAGE;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE)));
	}

	static boolean eq(String filter, String value) { return filter == null || filter.equals(value); }

	/** An amount rounded to the fen. */
	static double cents(double v) { return Math.round(v * 100) / 100.0; }

	static double gross(Order o) { return o.price + o.pickupFee + o.homeDeliveryFee; }

	static double distanceKm(Location a, double lat, double lng) {
		double dx = (a.longitude - lng) * 111.32 * Math.cos(Math.toRadians(lat)), dy = (a.latitude - lat) * 110.57;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** Drivers' positions near a point; orderType null = all drivers. */
	List<Location> near(String orderType, double lat, double lng) {
		List<Location> r = new ArrayList<Location>();
		for (Driver d : drivers.values()) {
			Location l = locations.get(d.account.id);
			if (l != null && (orderType == null || orderType.equals(d.listenType)) && distanceKm(l, lat, lng) <= RADIUS_KM) r.add(l);
		}
		return r;
	}

	Map<String, Object> published(Order o, List<Location> near) {
		List<LocationBean> loc = new ArrayList<LocationBean>();
		for (Location l : near) loc.add(new LocationBean(l));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("order", out(o));
		m.put("location", loc);
		return m;
	}

	/** The coupon the next payment of this account applies: its largest unused one. */
	UserCoupon bestCoupon(String accountId) {
		UserCoupon best = null;
		for (UserCoupon c : coupons)
			if (c.ownerId.equals(accountId) && !c.used && (best == null || c.coupon.money > best.coupon.money)) best = c;
		return best;
	}

	/** An unpaid order on its way carries the trade record its payment would make (gross amount, coupon to apply). */
	Order out(Order o) {
		if (!o.payed) {
			o.tradeRecord = null;
			if (ON_GOING.equals(o.shipperOrderStatus)) {
				o.tradeRecord = new TradeRecord();
				o.tradeRecord.money = gross(o);
				o.tradeRecord.userCoupon = bestCoupon(o.booker.id);
			}
		}
		return o;
	}

	List<Order> out(List<Order> os) {
		for (Order o : os) out(o);
		return os;
	}

	OrderReceiver receiverOf(Order o) {
		OrderReceiver r = new OrderReceiver();
		r.order = out(o);
		r.staffs = o.grabs;
		return r;
	}

	UserCoupon giveCoupon(String accountId, double money) {
		UserCoupon c = new UserCoupon();
		c.id = nid();
		c.ownerId = accountId;
		c.coupon.money = money;
		c.createDate = now();
		coupons.add(c);
		return c;
	}

	void payable(Order o) {
		if (o.payed) throw new Fail("订单已付款");
		if (!ON_GOING.equals(o.shipperOrderStatus)) throw new Fail("订单当前不能付款");
	}

	static void checkPayPassword(User u, String pwd) {
		if (u.account.payPassword == null) throw new Fail("请先设置支付密码");
		if (!u.account.payPassword.equals(pwd)) throw new Fail("支付密码错误");
	}

	UserCoupon usableCoupon(String id, User u) {
		if (id == null) return null;
		for (UserCoupon c : coupons) if (c.id.equals(id) && c.ownerId.equals(u.account.id) && !c.used) return c;
		throw new Fail("优惠券不可用");
	}

	static double due(Order o, UserCoupon c) { return Math.max(0, gross(o) - (c == null ? 0 : c.coupon.money)); }

	TradeRecord record(String accountId, double money, String type, UserCoupon c, String payWay, String orderId) {
		TradeRecord t = new TradeRecord();
		t.id = nid();
		t.accountId = accountId;
		t.money = money;
		t.consumptionType = type;
		t.userCoupon = c;
		t.payWay = payWay;
		t.orderId = orderId;
		t.tradeDate = now();
		tradeRecords.add(t);
		return t;
	}

	void paid(Order o, UserCoupon c, String payWay) {
		if (c != null) c.used = true;
		o.tradeRecord = record(o.booker.id, gross(o), "CONSUMPTION", c, payWay, o.id);
		o.payed = true;
		o.payWay = payWay;
	}

	void payByBalance(User u, Order o, UserCoupon c) {
		double due = due(o, c);
		if (u.balance + 1e-9 < due) throw new Fail("余额不足，请先充值");
		u.balance = cents(u.balance - due);
		paid(o, c, "PAY_WITH_BALANCE");
	}

	void updateReputation(Driver d) {
		DriverEvaluateRecord r = grade(d.account.id);
		d.reputation = r.grade;
	}

	DriverEvaluateRecord grade(String driverAccountId) {
		DriverEvaluateRecord r = new DriverEvaluateRecord();
		double sum = 0;
		for (Evaluate e : evaluations)
			if (e.beenEvaluateAccount.id.equals(driverAccountId)) {
				sum += e.grade;
				r.totalEvaluateCount++;
			}
		r.grade = r.totalEvaluateCount == 0 ? 0 : Math.round(sum / r.totalEvaluateCount * 10) / 10.0;
		return r;
	}

	Order publish(Req q) throws IOException {
		Order o = gson.fromJson(q.s("orderJson"), Order.class);
		if (o == null || o.booker == null) throw new Fail("请先登录");
		User u = needUser(o.booker.id);
		if (!"WHOLE".equals(o.orderType) && !"BULKLOAD".equals(o.orderType)) throw new Fail("订单类型错误");
		if (o.startPointProvince == null || o.destinationProvince == null) throw new Fail("请填写起点和终点");
		if (o.goodsName == null || o.goodsName.trim().isEmpty()) throw new Fail("请填写货物名称");
		o.id = nid();
		o.booker = u.account;
		o.receiver = null;
		o.shipperOrderStatus = WAIT_FOR_GRAB;
		o.payWay = null;
		o.payed = o.evaluated = o.hidden = false;
		o.pickupFee = o.homeDeliveryFee = o.insuranceFee = 0;
		o.tradeRecord = null;
		if (o.appointmentDate == 0) o.appointmentDate = now();
		byte[] audio = q.files.get("audioFile");
		o.fileURL = audio == null ? null : save("audio", o.id + "-" + nid() + ".mp3", audio);
		o.notifyNum = near(o.orderType, o.latitude, o.longitude).size();
		orders.put(o.id, o);
		return o;
	}

	// ---------------------------------------------------------------- app endpoints

	void routes() {
		on("/accountController/userLogin", q -> {
			User u = byMobile(q.s("account"));
			if (u == null || !u.account.password.equals(q.s("password"))) throw new Fail("账号或密码错误");
			if (u.account.freeze) throw new Fail("账号已被冻结");
			return u;
		});
		on("/accountController/registerUser", q -> {
			String mobile = q.s("mobile");
			q.s("captcha");
			if (byMobile(mobile) != null) throw new Fail("该手机号已注册");
			User u = new User();
			u.account = new Account();
			u.account.id = nid();
			u.account.account = mobile;
			u.account.password = q.s("password");
			u.account.promotionPersonnel = q.opt("promotionPersonnel");
			u.account.registerDate = now();
			users.put(u.account.id, u);
			return null;
		});
		on("/accountController/resetPassword", q -> {
			User u = byMobile(q.s("mobile"));
			q.s("captcha");
			if (u == null) throw new Fail("该手机号未注册");
			u.account.password = q.s("password");
			return null;
		});
		on("/accountController/userSetPayPassword", q -> {
			User u = needUser(q.s("accountId"));
			if (!q.s("captcha").matches("\\d{4}")) throw new Fail("验证码错误");
			u.account.payPassword = q.s("payPassword");
			return null;
		});
		on("/accountController/userUploadHeadImg", q -> {
			User u = needUser(q.s("accountId"));
			byte[] img = q.files.get("headImg");
			if (img == null) throw new Fail("请选择头像图片");
			u.headImg = save("head", u.account.id + "-" + nid() + ".jpg", img);
			return u;
		});
		on("/accountController/userUploadImages", q -> {
			User u = needUser(q.s("accountId"));
			byte[] idCard = q.files.get("idCard"), license = q.files.get("license");
			if (idCard == null && u.idCardImg == null) throw new Fail("请上传身份证照片");
			if (idCard != null) u.idCardImg = save("idcard", u.account.id + "-" + nid() + ".jpg", idCard);
			if (license != null) u.licenseImg = save("license", u.account.id + "-" + nid() + ".jpg", license);
			if (q.opt("userName") != null) u.userName = q.opt("userName");
			u.account.verifyStatus = "UN_VERIFY";
			return u;
		});
		on("/invitationCodeController/getInvitationCode", q -> "XL" + needUser(q.s("accountId")).account.id);
		on("/invitationCodeController/acceptInvite", q -> {
			User u = needUser(q.s("accountId"));
			String code = q.s("code").trim().toUpperCase();
			User inviter = code.startsWith("XL") ? users.get(code.substring(2)) : null;
			if (inviter == null) throw new Fail("邀请码无效");
			if (inviter == u) throw new Fail("不能填写自己的邀请码");
			if (u.inviterId != null) throw new Fail("您已填写过邀请码");
			u.inviterId = inviter.account.id;
			giveCoupon(u.account.id, 10);
			giveCoupon(inviter.account.id, 10);
			return null;
		});
		on("/locationController/getAroundDrivers", q -> near(null, q.d("latitude"), q.d("longitude")));
		on("/locationController/getDriverCurrentLocation", q -> {
			Order o = needOrder(q.s("orderId"));
			Location l = o.receiver == null ? null : locations.get(o.receiver.id);
			if (l == null) throw new Fail("暂无司机位置");
			return new LocationBean(l);
		});
		on("/driver/getDriver", q -> needDriver(q.s("accountId")));
		on("/listenLineController/shipperGetLine", q -> {
			List<ListenLine> r = new ArrayList<ListenLine>();
			double rep = q.d("reputation", 0);
			for (ListenLine l : listenLines)
				if (eq(q.opt("startPointProvince"), l.startPointProvince) && eq(q.opt("startPointCity"), l.startPointCity)
						&& eq(q.opt("destinationProvince"), l.destinationProvince) && eq(q.opt("destinationCity"), l.destinationCity)
						&& l.driver.reputation >= rep) r.add(l);
			return page(r, q.i("currentPage", 1));
		});
		on("/carSource/shipperGetCarSource", q -> {
			List<CarSource> r = new ArrayList<CarSource>();
			double rep = q.d("reputation", 0);
			String type = q.opt("carType"), size = q.opt("carSize");
			for (CarSource c : carSources) {
				c.reputation = String.valueOf(c.driver.reputation);
				if (eq(q.opt("startPointProvince"), c.startPointProvince) && eq(q.opt("startPointCity"), c.startPointCity)
						&& eq(q.opt("destinationProvince"), c.destinationProvince) && eq(q.opt("destinationCity"), c.destinationCity)
						&& ("不限".equals(type) || eq(type, c.carType)) && ("不限".equals(size) || eq(size, c.carSize))
						&& eq(q.opt("canLoadDate"), c.canLoadingDate) && c.driver.reputation >= rep) r.add(c);
			}
			return page(r, q.i("currentPage", 1));
		});
		on("/address/getAddress", q -> addresses(needUser(q.s("accountId")).account.id));
		on("/address/addAddress", q -> {
			Address a = gson.fromJson(q.s("addressJsonString"), Address.class);
			if (a == null || a.account == null) throw new Fail("请先登录");
			a.account = needUser(a.account.id).account;
			checkAddress(a);
			a.id = nid();
			addresses.add(a);
			return a.id;
		});
		on("/address/updateAddress", q -> {
			Address a = gson.fromJson(q.s("addressJsonString"), Address.class), old = null;
			for (Address x : addresses) if (a != null && x.id.equals(a.id)) old = x;
			if (old == null) throw new Fail("地址不存在");
			a.account = old.account;
			checkAddress(a);
			addresses.set(addresses.indexOf(old), a);
			return null;
		});
		on("/address/deleteAddress", q -> {
			for (Address a : addresses)
				if (a.id.equals(q.s("addressId"))) {
					addresses.remove(a);
					return null;
				}
			throw new Fail("地址不存在");
		});
		on("/advertisementController/getSplashScreensAdvertisement", q -> advertisement);
		on("/versionController/getConsumerAppVersion", q -> version);
		on("/evaluateController/getStaffEvaluateRecord", q -> grade(needDriver(q.s("accountId")).account.id));
		on("/evaluateController/getStaffEvaluateRecords", q -> {
			List<Evaluate> r = evaluations(needDriver(q.s("accountId")).account.id);
			Collections.reverse(r);
			return page(r, q.i("pageIndex", 1));
		});
		on("/evaluateController/addEvaluate", q -> {
			Order o = own(q);
			if (!DONE.equals(o.shipperOrderStatus)) throw new Fail("订单未完成，不能评价");
			if (o.evaluated) throw new Fail("该订单已评价");
			double grade = q.d("grade");
			if (grade <= 0 || grade > 5) throw new Fail("请先选择评价星数");
			Evaluate e = new Evaluate();
			e.id = nid();
			e.order = o;
			e.grade = grade;
			e.description = q.opt("describe") == null ? "" : q.opt("describe");
			e.evaluateDate = now();
			e.evaluateAccount = o.booker;
			e.beenEvaluateAccount = o.receiver;
			evaluations.add(e);
			o.evaluated = true;
			updateReputation(needDriver(o.receiver.id));
			return out(o);
		});
		on("/evaluateController/getOrderEvaluate", q -> {
			for (Evaluate e : evaluations) if (e.order != null && e.order.id.equals(q.s("orderId"))) return e;
			throw new Fail("该订单还没有评价");
		});
		on("/feedbackController/submitFeedback", q -> {
			Feedback f = new Feedback();
			f.accountId = needUser(q.s("accountId")).account.id;
			f.content = q.s("content").trim();
			f.time = now();
			feedback.add(f);
			return null;
		});
		on("/orderController/getMyOrders", q -> {
			String id = needUser(q.s("accountId")).account.id, status = q.s("status");
			List<Order> r = new ArrayList<Order>();
			for (Order o : orders.values())
				if (!o.hidden && o.booker.id.equals(id) && status.equals(o.shipperOrderStatus)) r.add(0, o);
			return out(page(r, q.i("pageIndex", 1)));
		});
		on("/orderController/deleteBookerOrderRecord", q -> {
			own(q).hidden = true;
			return null;
		});
		on("/orderController/publishOrder", q -> {
			Order o = publish(q);
			return published(o, near(o.orderType, o.latitude, o.longitude));
		});
		routes.put("/orderController/publishOrderWithoutAudio", routes.get("/orderController/publishOrder"));
		on("/orderController/rePublishOrder", q -> {
			Order o = own(q);
			if (!WAIT_FOR_GRAB.equals(o.shipperOrderStatus)) throw new Fail("只有等待抢单的订单可以重发");
			List<Location> near = near(o.orderType, o.latitude, o.longitude);
			o.notifyNum += near.size();
			return published(o, near);
		});
		on("/orderController/cancelOrder", q -> {
			Order o = own(q);
			String s = o.shipperOrderStatus;
			if (!WAIT_FOR_GRAB.equals(s) && !WAIT_FOR_CHOICE.equals(s) && !ON_GOING.equals(s)) throw new Fail("订单当前不能取消");
			if (o.payed) throw new Fail("订单已付款，不能取消");
			o.shipperOrderStatus = CANCELED;
			return null;
		});
		on("/orderController/getOrderReceiver", q -> receiverOf(needOrder(q.s("orderId"))));
		on("/orderController/choiceReceiver", q -> {
			Order o = own(q);
			if (!WAIT_FOR_CHOICE.equals(o.shipperOrderStatus)) throw new Fail("订单当前不能选择司机");
			for (GrabBean g : o.grabs)
				if (g.driver.account.id.equals(q.s("receiverId"))) {
					o.receiver = g.driver.account;
					o.price = g.deliveryFee;
					o.pickupFee = g.pickupFee;
					o.homeDeliveryFee = g.homeDeliveryFee;
					o.shipperOrderStatus = ON_GOING;
					return out(o);
				}
			throw new Fail("该司机没有抢此订单");
		});
		on("/logisticsInfo/getLogisticsInfo", q -> needOrder(q.s("orderId")).tracking);
		on("/payController/payWithOffline", q -> {
			Order o = own(q);
			payable(o);
			String way = q.s("payWay");
			if (!way.equals("PAY_OFFLINE_DELIVERY") && !way.equals("PAY_OFFLINE_RECEIVER")) throw new Fail("支付方式错误");
			paid(o, null, way);
			return out(o);
		});
		on("/payController/payWithBalance", q -> {
			Order o = own(q);
			User u = needUser(o.booker.id);
			payable(o);
			checkPayPassword(u, q.s("payPassword"));
			payByBalance(u, o, usableCoupon(q.opt("userCouponId"), u));
			return out(o);
		});
		on("/payController/payWithAli", q -> {
			Order o = own(q);
			payable(o);
			Map<String, String> m = new HashMap<String, String>();
			m.put("needAliPayMoney", String.valueOf(cents(due(o, usableCoupon(q.opt("userCouponId"), needUser(o.booker.id))))));
			return m;
		});
		on("/payController/enSurePay", q -> {
			Order o = own(q);
			User u = needUser(o.booker.id);
			if (!ON_GOING.equals(o.shipperOrderStatus)) throw new Fail("订单当前不能确认");
			checkPayPassword(u, q.s("payPassword"));
			if (!o.payed) payByBalance(u, o, bestCoupon(u.account.id));
			o.shipperOrderStatus = DONE;
			return out(o);
		});
		on("/balanceController/recharge", q -> {
			User u = needUser(q.s("accountId"));
			double m = q.d("money");
			if (!(m > 0)) throw new Fail("充值金额必须大于0");
			RechargeOrder r = new RechargeOrder();
			r.id = "R" + nid();
			r.money = m;
			r.accountId = u.account.id;
			r.createDate = now();
			rechargeOrders.add(r);
			return r;
		});
		on("/balanceController/getBalance", q -> needUser(q.s("accountId")).balance);
		on("/tradeRecordController/shipperGetTradeRecord", q -> {
			String id = needUser(q.s("accountId")).account.id, type = q.opt("consumptionType");
			List<TradeRecord> r = new ArrayList<TradeRecord>();
			for (TradeRecord t : tradeRecords) if (t.accountId.equals(id) && eq(type, t.consumptionType)) r.add(0, t);
			return page(r, q.i("pageIndex", 1));
		});
		on("/tradeRecordController/deleteTradeRecord", q -> {
			String id = needUser(q.s("accountId")).account.id;
			for (TradeRecord t : tradeRecords)
				if (t.id.equals(q.s("recordId")) && t.accountId.equals(id)) {
					tradeRecords.remove(t);
					return null;
				}
			throw new Fail("记录不存在");
		});
		on("/userCouponController/getUserCoupons", q -> {
			List<UserCoupon> r = coupons(needUser(q.s("accountId")).account.id);
			Collections.reverse(r);
			return page(r, q.i("pageIndex", 1));
		});
		on("/userCouponController/getCouponOfPay", q -> bestCoupon(needUser(q.s("accountId")).account.id));

		on("/GTPushController/bindAlias", q -> {
			q.s("appId");
			aliases.put(q.s("alias"), q.opt("clientId"));
			return null;
		});

		on("/driverStub/grab", q -> grab(q.s("orderId"), q.s("driverId"), q.d("deliveryFee"), q.d("pickupFee", 0), q.d("homeDeliveryFee", 0)));
		on("/driverStub/addTracking", q -> addTracking(q.s("orderId"), q.s("descriptionStr")));
		on("/driverStub/reportLocation", q -> {
			reportLocation(q.s("driverId"), q.d("latitude"), q.d("longitude"));
			return null;
		});
		on("/driverStub/finish", q -> finish(q.s("orderId")));
		on("/driverStub/overdue", q -> overdue(q.s("orderId")));
		on("/driverStub/pushPayload", q -> grabPushPayload(q.s("orderId")));
	}

	void checkAddress(Address a) {
		if (!"SEND_ADDRESS".equals(a.type) && !"RECEIVER_ADDRESS".equals(a.type)) throw new Fail("地址类型错误");
		if (a.defaultAddress)
			for (Address x : addresses)
				if (x.account.id.equals(a.account.id) && a.type.equals(x.type) && !x.id.equals(a.id)) x.defaultAddress = false;
	}

	// ---------------------------------------------------------------- driver side's stand-in

	/** A driver (by Account id) grabs an order with a bid: WAIT_FOR_GRAB/WAIT_FOR_CHOICE → WAIT_FOR_CHOICE. */
	public synchronized Order grab(String orderId, String driverAccountId, double deliveryFee, double pickupFee, double homeDeliveryFee) {
		Order o = needOrder(orderId);
		Driver d = needDriver(driverAccountId);
		if (!WAIT_FOR_GRAB.equals(o.shipperOrderStatus) && !WAIT_FOR_CHOICE.equals(o.shipperOrderStatus)) throw new Fail("订单当前不能抢单");
		if (!o.orderType.equals(d.listenType)) throw new Fail("该司机不接此类订单");
		for (GrabBean g : o.grabs)
			if (g.driver == d) {
				o.grabs.remove(g);
				break;
			}
		GrabBean g = new GrabBean();
		g.driver = d;
		g.deliveryFee = deliveryFee;
		g.pickupFee = pickupFee;
		g.homeDeliveryFee = homeDeliveryFee;
		o.grabs.add(g);
		o.shipperOrderStatus = WAIT_FOR_CHOICE;
		return out(o);
	}

	/** The push (type 12) the app gets when an order is grabbed: the payload bytes' text. */
	public synchronized String grabPushPayload(String orderId) {
		OrderReceiver r = receiverOf(needOrder(orderId));
		JsonObject j = new JsonObject();
		j.addProperty("push_type", 12);
		j.addProperty("order_receiver", gson.toJson(r));
		j.addProperty("order", gson.toJson(r.order));
		return j.toString();
	}

	/** The chosen driver adds a tracking entry to an order on its way. */
	public synchronized List<LogisticsInfo> addTracking(String orderId, String descriptionStr) {
		Order o = needOrder(orderId);
		if (!ON_GOING.equals(o.shipperOrderStatus)) throw new Fail("订单不在运输中");
		LogisticsInfo l = new LogisticsInfo();
		l.id = nid();
		l.descriptionStr = descriptionStr;
		l.updateDate = now();
		o.tracking.add(l);
		return o.tracking;
	}

	/** A driver (by Account id) reports where it is. */
	public synchronized void reportLocation(String driverAccountId, double latitude, double longitude) {
		locations.put(needDriver(driverAccountId).account.id, new Location(latitude, longitude));
	}

	/** The chosen driver delivered a paid order: ON_GOING → DONE. */
	public synchronized Order finish(String orderId) {
		Order o = needOrder(orderId);
		if (!ON_GOING.equals(o.shipperOrderStatus)) throw new Fail("订单不在运输中");
		if (!o.payed) throw new Fail("订单尚未付款");
		o.shipperOrderStatus = DONE;
		return out(o);
	}

	/** An order nobody took in time: WAIT_FOR_GRAB/WAIT_FOR_CHOICE → OVERDUE. */
	public synchronized Order overdue(String orderId) {
		Order o = needOrder(orderId);
		if (!WAIT_FOR_GRAB.equals(o.shipperOrderStatus) && !WAIT_FOR_CHOICE.equals(o.shipperOrderStatus)) throw new Fail("订单当前不能过期");
		o.shipperOrderStatus = OVERDUE;
		return out(o);
	}

	/** What Alipay's notice of a paid recharge order would do: credits the balance once, with a RECHARGE
	 *  record. Alipay is billing and its stand-in answers unpaid, so only tests call this. */
	public synchronized User confirmRecharge(String rechargeId) {
		for (RechargeOrder r : rechargeOrders)
			if (r.id.equals(rechargeId)) {
				if (confirmedRecharges.contains(r.id)) throw new Fail("充值已到账");
				confirmedRecharges.add(r.id);
				User u = needUser(r.accountId);
				u.balance = cents(u.balance + r.money);
				record(u.account.id, r.money, "RECHARGE", null, "PAY_ONLINE_WITH_ALIPAY", null);
				return u;
			}
		throw new Fail("充值订单不存在");
	}

	// ---------------------------------------------------------------- state, for tests

	public synchronized List<User> users() { return new ArrayList<User>(users.values()); }

	public synchronized User userByMobile(String mobile) { return byMobile(mobile); }

	public synchronized User user(String accountId) { return users.get(accountId); }

	public synchronized double balance(String accountId) { return needUser(accountId).balance; }

	public synchronized void setBalance(String accountId, double balance) { needUser(accountId).balance = balance; }

	public synchronized List<Order> orders() { return new ArrayList<Order>(orders.values()); }

	public synchronized Order order(String orderId) { return orders.get(orderId); }

	/** Push aliases bound through /GTPushController/bindAlias: alias → client id. */
	public synchronized Map<String, String> aliases() { return new HashMap<String, String>(aliases); }

	public synchronized List<Address> addresses(String accountId) {
		return where(addresses, a -> a.account.id.equals(accountId));
	}

	public synchronized List<Feedback> feedback() { return new ArrayList<Feedback>(feedback); }

	/** The version the update check answers (seed: 1, the manifest's). */
	public synchronized void setVersionCode(int versionCode) { version.versionCode = versionCode; }

	/** The address the update check answers (seed: an http one). */
	public synchronized void setDownloadURL(String downloadURL) { version.downloadURL = downloadURL; }

	public synchronized List<TradeRecord> tradeRecords(String accountId) {
		return where(tradeRecords, t -> t.accountId.equals(accountId));
	}

	public synchronized List<UserCoupon> coupons(String accountId) {
		return where(coupons, c -> c.ownerId.equals(accountId));
	}

	public synchronized UserCoupon addCoupon(String accountId, double money) { return giveCoupon(needUser(accountId).account.id, money); }

	public synchronized List<RechargeOrder> rechargeOrders(String accountId) {
		return where(rechargeOrders, o -> o.accountId.equals(accountId));
	}

	public synchronized List<Evaluate> evaluations(String driverAccountId) {
		return where(evaluations, e -> e.beenEvaluateAccount.id.equals(driverAccountId));
	}

	/** The entries of list that match, in the list's order. */
	static <T> List<T> where(List<T> list, Predicate<T> match) {
		List<T> r = new ArrayList<T>();
		for (T t : list) if (match.test(t)) r.add(t);
		return r;
	}

	// ---------------------------------------------------------------- request parsing

	/** Parameters of a request: query string, url-encoded form or multipart form (file parts in files). */
	static class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Req(HttpExchange ex) throws IOException {
			form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			int b = ct == null ? -1 : ct.indexOf("boundary=");
			if (ct != null && ct.startsWith("multipart/form-data") && b >= 0) {
				multipart(body, ct.substring(b + 9).split(";")[0].replace("\"", "").trim());
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.UTF_8));
			}
		}

		static byte[] readAll(HttpExchange ex) throws IOException {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
			return out.toByteArray();
		}

		void form(String s) throws IOException {
			if (s == null) return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.put(java.net.URLDecoder.decode(kv.substring(0, i), "UTF-8"), java.net.URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}

		void multipart(byte[] b, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(b, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length + 2, next = indexOf(b, delim, start), hdrEnd = indexOf(b, crlf2, start);
				if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
				String headers = new String(b, start, hdrEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(b, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
				String name = attr(headers, "name");
				if (attr(headers, "filename") != null) files.put(name, content);
				else if (name != null) p.put(name, new String(content, StandardCharsets.UTF_8));
				pos = next;
			}
		}

		static String attr(String headers, String key) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
			return m.find() ? m.group(1) : null;
		}

		static int indexOf(byte[] b, byte[] sub, int from) {
			outer:
			for (int i = Math.max(from, 0); i <= b.length - sub.length; i++) {
				for (int j = 0; j < sub.length; j++) if (b[i + j] != sub[j]) continue outer;
				return i;
			}
			return -1;
		}

		String opt(String name) {
			String v = p.get(name);
			return v == null || v.trim().isEmpty() ? null : v;
		}

		String s(String name) {
			String v = opt(name);
			if (v == null) throw new Fail("缺少参数：" + name);
			return v;
		}

		double d(String name) {
			try {
				return Double.parseDouble(s(name));
			} catch (NumberFormatException e) {
				throw new Fail("参数格式错误：" + name);
			}
		}

		double d(String name, double def) { return opt(name) == null ? def : d(name); }

		int i(String name, int def) {
			try {
				return opt(name) == null ? def : Integer.parseInt(s(name).trim());
			} catch (NumberFormatException e) {
				throw new Fail("参数格式错误：" + name);
			}
		}
	}
}
