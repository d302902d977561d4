/*
 * Small working replacement for the app's own back end (the server behind
 * WebApi.getWebApiPortalUrl()), written for this project: in memory, on the JDK's
 * com.sun.net.httpserver and Gson, doing the real work from the requests and its state.
 *
 * The app POSTs application/x-www-form-urlencoded UTF-8 forms to <base>/<endpoint>, where <base> is
 * getUrl() ("http://127.0.0.1:<port>/keepCar/"); query-string parameters (as in
 * "ComboBuyinfo?type=money") are merged with the body's. Every answer is JSON in the shape of the
 * app's own classes in webapi/responses and model/, with the success code each caller checks.
 * Catalogue facts (services, packages, exchange codes, weather, service area, version, pay key)
 * come from stubs/data/keepcar.json (directory overridable with -Dkeepcar.server.data=DIR); the
 * wash photos and the update apk of that directory are served by GET <base>files/<name>.
 * Captcha codes are "texted" by printing "SMS to <mobile>: <code>" on System.out.
 *
 * Run: java -cp <classes>:<gson.jar> backend.KeepCarServer [port]   (default 8088)
 * In tests: KeepCarServer s = KeepCarServer.start(0); System.setProperty("keepcar.server", s.getUrl());
 * currDate answers the machine's clock; a test may fix its answer with s.setCurrDate(seconds) and
 * give the clock back with s.setCurrDate(null).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.text.SimpleDateFormat;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;

public final class KeepCarServer {

    public static final String DATA_PROPERTY = "keepcar.server.data";
    static final String BASE = "/keepCar/";
    static final long CAPTCHA_TTL = 30 * 60 * 1000L;
    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final ZoneId zone = ZoneId.systemDefault();
    private final Store store = new Store();
    private final Path dataDir;
    private final Catalog catalog;
    private final HttpServer http;
    private Long currDate; // set by tests through setCurrDate; null: System.currentTimeMillis()

    private KeepCarServer(int port) throws IOException {
        dataDir = Paths.get(System.getProperty(DATA_PROPERTY, "stubs/data")).toAbsolutePath();
        catalog = Catalog.load(dataDir.resolve("keepcar.json"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(BASE, this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "keepcar-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server on that port (0 = a free one) and returns it running. */
    public static KeepCarServer start(int port) {
        try {
            return new KeepCarServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() { return http.getAddress().getPort(); }

    /** The base URL the app appends endpoint names to, e.g. "http://127.0.0.1:8088/keepCar/". */
    public String getUrl() { return "http://127.0.0.1:" + getPort() + BASE; }

    /** Fixes what currDate answers (seconds), for tests of the appointment times; null gives the clock's time again. */
    public synchronized void setCurrDate(Long seconds) { currDate = seconds; }

    /** The code last "texted" to that number and not yet used, or null: for tests that log in. */
    public synchronized String lastCaptcha(String mobile) {
        Store.Captcha c = store.captchas.get(mobile);
        return c == null ? null : c.code;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        KeepCarServer server = start(port);
        System.out.println("KeepCar stand-in server at " + server.getUrl()
                + "  (point the app at it with -Dkeepcar.server=" + server.getUrl() + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith(BASE + "files/") && "GET".equals(ex.getRequestMethod())) {
                serveFile(ex, name);
                return;
            }
            Map<String, String> p = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            Object reply;
            synchronized (this) {
                reply = dispatch(name, p, baseUrl(ex));
            }
            int status = reply == null ? 404 : 200;
            if (reply == null) reply = fail("unknown endpoint: " + name);
            send(ex, status, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json;charset=UTF-8", gson.toJson(fail("server error: " + e)).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) { /* the client is gone */ }
        } finally {
            ex.close();
        }
    }

    private Object dispatch(String name, Map<String, String> p, String base) {
        switch (name) {
            case "sendCaptcha": return sendCaptcha(p);
            case "clientLogin": return clientLogin(p);
            case "custFavorite": return updateCustomer(p, true);
            case "modifyCust": return updateCustomer(p, false);
            case "lastDays": return lastDays(p);
            case "todayWeather": return todayWeather();
            case "versionUpdate": return versionUpdate(base);
            case "currDate": return ok("1").with("currTime", String.valueOf(currDate != null ? currDate : System.currentTimeMillis() / 1000));
            case "dictList": return dictList(p);
            case "judgeDistance": return judgeDistance(p);
            case "select": return select(p);
            case "addAddress": return addAddress(p);
            case "addCar": return addCar(p);
            case "delData": return delData(p);
            case "addOrder": return addOrder(p);
            case "historyOrder": return historyOrder(p);
            case "custCancel": return custCancel(p);
            case "workOut": return workOut(p, base);
            case "comment": return comment(p);
            case "appPay": return appPay(p);
            case "appPayPack": return appPayPack(p);
            case "PackageInfo": return packageInfo();
            case "ComboBuyinfo": return comboBuyInfo(p);
            case "exchange": return exchange(p);
            case "feedback": return record(store.feedback, p, "msg");
            case "appErrorRecord": return record(store.errorReports, p, "error_type");
            default: return null;
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        List<String> served = Arrays.asList(catalog.version.apk, catalog.photos.before, catalog.photos.after);
        Path file = dataDir.resolve(name);
        if (!served.contains(name) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain;charset=UTF-8", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The base URL as the client reached it (its Host header), so served file URLs work from its side too. */
    private String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? getUrl() : "http://" + host + BASE;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.putIfAbsent(key, value); // a repeated parameter: the first one wins, as a servlet reads it
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    /** A JSON object answer: returnCode, returnMsg and whatever else is put with with(). */
    static final class Reply extends LinkedHashMap<String, Object> {
        private static final long serialVersionUID = 1L;
        Reply with(String key, Object value) { put(key, value); return this; }
    }

    private static Reply ok(String code) { return new Reply().with("returnCode", code).with("returnMsg", "成功"); }

    private static Reply fail(String msg) { return new Reply().with("returnCode", "0").with("returnMsg", msg); }

    /** The parameter trimmed; "" when absent or sent as "null". */
    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || "null".equals(v.trim()) ? "" : v.trim();
    }

    private static long now() { return System.currentTimeMillis(); }

    private static Long parseLong(String v) {
        try { return Long.valueOf(v); } catch (NumberFormatException e) { return null; }
    }

    private static int parseInt(String v, int fallback) {
        try { return Integer.parseInt(v); } catch (NumberFormatException e) { return fallback; }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private String plusMonths(long millis, String months) {
        return String.valueOf(ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), zone)
                .plusMonths(parseInt(months, 12)).toInstant().toEpochMilli());
    }

    private static boolean expired(String dueDate) {
        Long due = parseLong(dueDate);
        return due != null && due < now();
    }

    /** Copies the named form parameters into the same-named String fields of a record. */
    private static <T> T fill(T record, Map<String, String> p, String... fields) {
        for (String field : fields) {
            try {
                record.getClass().getDeclaredField(field).set(record, s(p, field));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return record;
    }

    private Store.Customer customer(Map<String, String> p) { return store.customers.get(s(p, "custId")); }

    // ---------------------------------------------------------------- customers

    private Object sendCaptcha(Map<String, String> p) {
        String mobile = s(p, "mobile");
        Reply r = new Reply();
        if (!mobile.matches("\\d{11}")) {
            return r.with("code", "4085").with("msg", "手机号码格式不正确，应为11位数字");
        }
        Store.Captcha c = new Store.Captcha();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.smsid = store.nextId("sms", 700001);
        c.sentAt = now();
        store.captchas.put(mobile, c);
        System.out.println("SMS to " + mobile + ": " + c.code);
        return r.with("code", "2").with("msg", "发送成功").with("smsid", c.smsid);
    }

    private Object clientLogin(Map<String, String> p) {
        String mobile = s(p, "mobile");
        Store.Captcha c = store.captchas.get(mobile);
        if (c == null || !c.code.equals(s(p, "captcha")) || now() - c.sentAt > CAPTCHA_TTL) {
            return fail("验证码错误或已过期");
        }
        store.captchas.remove(mobile); // a code logs in once
        Store.Customer cu = store.customerByMobile(mobile);
        if (cu == null) {
            cu = new Store.Customer();
            cu.custId = store.nextId("cust", 10001);
            cu.custName = mobile;
            cu.mobile = mobile;
            cu.memberLevel = "普通会员";
            cu.referCode = "KC" + cu.custId;
            cu.referredBy = s(p, "referCode");
            cu.empCode = s(p, "empCode");
            store.customers.put(cu.custId, cu);
        }
        cu.plateNumbers = store.plateNumbersOf(cu.custId);
        return ok("1").with("result", cu);
    }

    /** custFavorite (nickName, sex and two washing favourites, kept as "one,two") and modifyCust (nickName, sex). */
    private Object updateCustomer(Map<String, String> p, boolean favourites) {
        Store.Customer cu = customer(p);
        if (cu == null) return fail("用户不存在");
        if (s(p, "nickName").isEmpty()) return fail("昵称不能为空");
        cu.nickName = s(p, "nickName");
        if (!s(p, "sex").isEmpty()) cu.sex = s(p, "sex");
        if (favourites) cu.washFavorite = s(p, "washFavOne") + "," + s(p, "washFavTwo");
        return ok("1");
    }

    /** Whole days since the customer's last wash (recorded when an order reached status 4 or 5). */
    private Object lastDays(Map<String, String> p) {
        long last = -1;
        for (Store.Order o : store.orders.values()) {
            Long washed = parseLong(o.endServiceDate);
            if (o.custId.equals(s(p, "custId")) && washed != null && washed > last) last = washed;
        }
        if (last < 0) return ok("1").with("days", "-1");
        LocalDate washDay = Instant.ofEpochMilli(last).atZone(zone).toLocalDate();
        return ok("1").with("days", String.valueOf(ChronoUnit.DAYS.between(washDay, LocalDate.now(zone))));
    }

    // ---------------------------------------------------------------- catalogue answers

    private Object todayWeather() {
        ZonedDateTime today = ZonedDateTime.now(zone);
        Catalog.Weather w = catalog.weatherByMonth.get(today.getMonthValue() - 1);
        Map<String, String> msg = new LinkedHashMap<String, String>(); // as model/WeatherMsg
        msg.put("weather", w.weather);
        msg.put("wind", w.wind);
        msg.put("temperature", w.temperature);
        // the app shows the first nine characters: "周六 12月12日"
        msg.put("date", String.format("%s %02d月%02d日 (实时：%s℃)", WEEKDAYS[today.getDayOfWeek().getValue() - 1],
                today.getMonthValue(), today.getDayOfMonth(), w.now));
        return ok("0").with("result", msg);
    }

    private Object versionUpdate(String base) {
        return ok("0").with("version", String.valueOf(catalog.version.versionCode))
                .with("remark", catalog.version.remark).with("url", base + "files/" + catalog.version.apk);
    }

    private Object dictList(Map<String, String> p) {
        if (!"t01".equals(s(p, "type"))) return fail("未知的字典类型: " + s(p, "type"));
        return ok("1").with("result", catalog.services);
    }

    private Object judgeDistance(Map<String, String> p) {
        double lat, lng;
        try {
            lat = Double.parseDouble(s(p, "lat"));
            lng = Double.parseDouble(s(p, "lng"));
        } catch (NumberFormatException e) {
            return fail("坐标无效");
        }
        Catalog.Area a = catalog.serviceArea;
        double dLat = Math.toRadians(lat - a.lat), dLng = Math.toRadians(lng - a.lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.lat))
                * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double km = 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
        return km <= a.radiusKm ? ok("1") : fail("该地址不在服务范围内（距" + a.city + "中心" + Math.round(km) + "公里）");
    }

    private Object packageInfo() {
        List<Catalog.Pack> list = catalog.packages;
        return ok("1").with("RecTotal", String.valueOf(list.size())).with("PageTotal", "1").with("list", list);
    }

    // ---------------------------------------------------------------- addresses and cars

    private Object select(Map<String, String> p) {
        Store.Customer cu = customer(p);
        if (cu == null) return fail("用户不存在");
        if ("0".equals(s(p, "type"))) return ok("1").with("result", store.addressesOf(cu.custId));
        if ("1".equals(s(p, "type"))) return ok("1").with("result", store.carsOf(cu.custId));
        return fail("未知的查询类型: " + s(p, "type"));
    }

    private Object addAddress(Map<String, String> p) {
        Store.Customer cu = customer(p);
        if (cu == null) return fail("用户不存在");
        if (s(p, "selectAddress").isEmpty()) return fail("地址不能为空");
        Store.Address a = fill(new Store.Address(), p, "selectAddress", "addressDetail", "lng", "lat");
        a.addrId = store.nextId("addr", 1);
        a.custId = cu.custId;
        String upDown = s(p, "isUpDown"); // the app sends "true"/"false"; kept as "1"/"0" as orders use it
        a.isUpDown = "true".equals(upDown) || "1".equals(upDown) ? "1" : "0";
        store.addresses.add(a);
        return ok("1").with("addrId", a.addrId);
    }

    private Object addCar(Map<String, String> p) {
        Store.Customer cu = customer(p);
        if (cu == null) return fail("用户不存在");
        if (s(p, "plateNumber").isEmpty()) return fail("车牌号不能为空");
        Store.Car c = fill(new Store.Car(), p, "plateNumber", "brandId", "brandName", "carId", "carName", "color");
        c.pcId = store.nextId("car", 1);
        c.custId = cu.custId;
        store.cars.add(c);
        return ok("1").with("pcId", c.pcId);
    }

    private Object delData(Map<String, String> p) {
        String id = s(p, "delId"), type = s(p, "type");
        List<?> list = "0".equals(type) ? store.addresses : "1".equals(type) ? store.cars : null;
        if (list == null) return fail("未知的删除类型: " + type);
        for (Object o : list) {
            String oid = o instanceof Store.Address ? ((Store.Address) o).addrId : ((Store.Car) o).pcId;
            if (oid.equals(id)) {
                list.remove(o);
                return ok("1");
            }
        }
        return fail("记录不存在: " + id);
    }

    // ---------------------------------------------------------------- orders

    private static final String[] ORDER_FIELDS = {"custName", "mobile", "address", "addressDetail", "isUpDown",
            "plateNumber", "brandId", "brandName", "carId", "carName", "color", "serviceTypeName", "money", "payType",
            "payTypeName", "addressId", "pcId", "lat", "lng", "orderFrom", "orderFromName"};

    private Object addOrder(Map<String, String> p) {
        Store.Customer cu = customer(p);
        if (cu == null) return fail("用户不存在");
        if (s(p, "address").isEmpty()) return fail("请选择服务地址");
        if (s(p, "plateNumber").isEmpty()) return fail("请选择车辆");
        Long begin = parseLong(s(p, "beginDate")), end = parseLong(s(p, "endDate"));
        if (begin == null || end == null || end <= begin) return fail("请选择预约时间");
        Catalog.Service service = catalog.service(s(p, "serviceType"));
        if (service == null) return fail("请选择服务项目");
        Store.Combo discount = null;
        String discountId = s(p, "discountId");
        if (!discountId.isEmpty()) {
            discount = store.comboOf(cu.custId, discountId);
            if (discount == null || !service.dictId.equals(discount.serCode)
                    || parseInt(discount.surplusCount, 0) <= 0 || expired(discount.owner.dueDate)) {
                return fail("优惠券或套餐不可用于该服务");
            }
            useCombo(discount, -1);
        }
        long t = now();
        Store.Order o = fill(new Store.Order(), p, ORDER_FIELDS); // the fields sent, kept as sent
        o.orderId = store.nextId("order", 1);
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(t)) + String.format("%04d", parseInt(o.orderId, 0) % 10000);
        o.custId = cu.custId;
        if (o.custName.isEmpty()) o.custName = cu.nickName;
        if (o.mobile.isEmpty()) o.mobile = cu.mobile;
        if (o.serviceTypeName.isEmpty()) o.serviceTypeName = service.name;
        if (o.money.isEmpty()) o.money = service.money;
        o.serviceType = service.dictId;
        // the app sends seconds; OrderInfoMsg carries milliseconds (Commons.getAppointmentTime)
        o.beginDate = String.valueOf(begin < 100000000000L ? begin * 1000 : begin);
        o.endDate = String.valueOf(end < 100000000000L ? end * 1000 : end);
        o.orderDate = String.valueOf(t);
        o.orderStatus = "0";
        o.payStatus = "0";
        if (!s(p, "storeCode").isEmpty()) o.serviceStoreId = s(p, "storeCode");
        o.orderFollowList.add(new Store.Follow("0", t));
        o.discount = discount;
        store.orders.put(o.orderId, o);
        return ok("1").with("result", o);
    }

    /** Takes one use from (delta -1) or gives one back to (delta +1) a package entry or voucher. */
    private void useCombo(Store.Combo c, int delta) {
        int left = parseInt(c.surplusCount, 0) + delta;
        c.surplusCount = String.valueOf(left);
        if (c.owner instanceof Store.Voucher) c.owner.status = left > 0 ? "1" : "0";
    }

    /** Tab "0": in progress (status 0 to 4); "1": finished, not rated; "2": finished and rated. Newest first. */
    private Object historyOrder(Map<String, String> p) {
        String tab = s(p, "orderStatus"), custId = s(p, "custId");
        if (!Arrays.asList("0", "1", "2").contains(tab)) return fail("未知的订单状态: " + tab);
        List<Store.Order> out = new ArrayList<Store.Order>();
        for (Store.Order o : store.orders.values()) {
            if (!o.custId.equals(custId)) continue;
            int status = parseInt(o.orderStatus, -1);
            boolean rated = o.starNumber != null;
            if ("0".equals(tab) ? status >= 0 && status <= 4 : status == 5 && rated == "2".equals(tab)) out.add(o);
        }
        Collections.reverse(out);
        return ok("1").with("result", out);
    }

    private Object custCancel(Map<String, String> p) {
        Store.Order o = store.orders.get(s(p, "orderId"));
        if (o == null || !o.custId.equals(s(p, "custId"))) return fail("订单不存在");
        if (Store.CANCELLED.equals(o.orderStatus)) return fail("订单已取消");
        if (!"0".equals(o.orderStatus) && !"1".equals(o.orderStatus)) return fail("洗车工已出发，订单不能取消");
        o.orderStatus = Store.CANCELLED;
        o.orderFollowList.add(new Store.Follow(Store.CANCELLED, now()));
        if (o.discount != null) {
            useCombo(o.discount, +1); // the voucher or package count comes back
            o.discount = null;
        }
        return ok("1").with("returnMsg", "订单已取消");
    }

    /**
     * The worker's side (WebApi.WORK): moves the order on to orderStatus (1 to 5, forward only) and
     * appends it to orderFollowList. Starting to wash (3) takes the before photo; the wash done
     * (4, or 5 directly) records the wash date in endServiceDate and takes the after photo.
     */
    private Object workOut(Map<String, String> p, String base) {
        Store.Order o = store.orders.get(s(p, "orderId"));
        if (o == null) return fail("订单不存在");
        int from = parseInt(o.orderStatus, -1), to = parseInt(s(p, "orderStatus"), -1);
        if (from < 0) return fail("订单已取消");
        if (to <= from || to > 5) return fail("订单状态不能从" + from + "变为" + s(p, "orderStatus"));
        long t = now();
        o.orderStatus = String.valueOf(to);
        o.orderFollowList.add(new Store.Follow(o.orderStatus, t));
        if (to >= 3 && o.startServiceDate == null) {
            o.startServiceDate = String.valueOf(t);
            o.beforeList = new ArrayList<String>(Collections.singletonList(base + "files/" + catalog.photos.before));
        }
        if (to >= 4 && o.endServiceDate == null) {
            o.endServiceDate = String.valueOf(t);
            o.afterList = new ArrayList<String>(Collections.singletonList(base + "files/" + catalog.photos.after));
        }
        return ok("1").with("result", o);
    }

    private Object comment(Map<String, String> p) {
        Store.Order o = store.orders.get(s(p, "orderId"));
        int stars = parseInt(s(p, "starNumber"), 0);
        if (o == null) return fail("订单不存在");
        if (!"5".equals(o.orderStatus)) return fail("订单尚未完成");
        if (o.starNumber != null) return fail("订单已评价");
        if (stars < 1 || stars > 5) return fail("评价星级应为1到5");
        o.starNumber = String.valueOf(stars);
        return ok("1");
    }

    // ---------------------------------------------------------------- payment (WeChat's; never marked paid here)

    private Object appPay(Map<String, String> p) {
        Store.Order o = store.orderByNo(s(p, "orderNo"));
        if (o == null) return fail("订单不存在");
        if (!"0".equals(o.payStatus) || Store.CANCELLED.equals(o.orderStatus)) return fail("订单无需支付");
        return ok("1").with("result", payMsg());
    }

    private Object appPayPack(Map<String, String> p) {
        if (!store.purchases.containsKey(s(p, "orderNo"))) return fail("套餐订单不存在");
        return ok("1").with("result", payMsg());
    }

    /** As model/PayMsg, signed as WeChat's app pay request is: MD5 over the sorted fields and the key. */
    private Map<String, String> payMsg() {
        Catalog.Pay pay = catalog.pay;
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("appId", pay.appId);
        m.put("timestamp", String.valueOf(now() / 1000));
        m.put("nonceStr", randomHex(16));
        m.put("prepayId", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + randomHex(8));
        String signed = "appid=" + pay.appId + "&noncestr=" + m.get("nonceStr") + "&package=Sign=WXPay&partnerid="
                + pay.partnerId + "&prepayid=" + m.get("prepayId") + "&timestamp=" + m.get("timestamp") + "&key=" + pay.key;
        m.put("sign", md5(signed).toUpperCase());
        return m;
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- packages and vouchers

    private Object comboBuyInfo(Map<String, String> p) {
        Store.Customer cu = customer(p);
        if (cu == null) return fail("用户不存在");
        String type = s(p, "type"), serCode = s(p, "serCode");
        if ("buy".equals(type)) {
            Catalog.Pack pack = catalog.pack(s(p, "packId"));
            if (pack == null) return fail("套餐不存在");
            Store.Purchase pu = new Store.Purchase();
            pu.pid = "P" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + store.nextId("purchase", 1001);
            pu.custId = cu.custId;
            pu.packId = pack.packId;
            store.purchases.put(pu.pid, pu);
            return ok("1").with("pid", pu.pid);
        }
        if ("money".equals(type)) {
            List<Store.Voucher> out = new ArrayList<Store.Voucher>();
            for (Store.Voucher v : store.vouchers) {
                Store.Combo c = v.comboInfo.get(0);
                if (v.custId.equals(cu.custId) && parseInt(c.surplusCount, 0) > 0 && !expired(v.dueDate)
                        && (serCode.isEmpty() || serCode.equals(c.serCode))) out.add(v);
            }
            return ok("1").with("list", out);
        }
        if (!"all".equals(type) && !"find".equals(type)) return fail("未知的查询类型: " + type);
        List<Store.PackageRecord> out = new ArrayList<Store.PackageRecord>();
        for (Store.PackageRecord r : store.packages) {
            if (!r.custId.equals(cu.custId)) continue;
            if ("all".equals(type)) {
                out.add(r);
                continue;
            }
            if (expired(r.dueDate)) continue;
            Store.PackageRecord usable = gson.fromJson(gson.toJson(r), Store.PackageRecord.class);
            usable.comboInfo.clear(); // only the entries with uses left for that service
            for (Store.Combo c : r.comboInfo)
                if (parseInt(c.surplusCount, 0) > 0 && (serCode.isEmpty() || serCode.equals(c.serCode))) usable.comboInfo.add(c);
            if (!usable.comboInfo.isEmpty()) out.add(usable);
        }
        return ok("1").with("RecTotal", String.valueOf(out.size())).with("PageTotal", "1").with("list", out);
    }

    /** A code of the catalogue, usable once: 7 characters give a package, 6 a voucher. */
    private Object exchange(Map<String, String> p) {
        Store.Customer cu = customer(p);
        if (cu == null) return fail("用户不存在");
        String code = s(p, "discountCode");
        Catalog.Code c = catalog.code(code);
        if (c == null || (c.packId != null ? code.length() != 7 : code.length() != 6)) return fail("兑换码无效");
        if (!store.usedCodes.add(c.code)) return fail("兑换码已被使用");
        if (c.packId != null) {
            Catalog.Pack pack = catalog.pack(c.packId);
            Store.PackageRecord r = hold(new Store.PackageRecord(), cu.custId, c.code, pack.packPrice, pack.validMonth);
            r.id = store.nextId("package", 1);
            r.packId = pack.packId;
            r.packInfo = pack.packName;
            r.reId = "";
            for (Catalog.PackCount pc : pack.countList) combo(r, pc.packCountId, pc.serviceTypeId, pc.count, "0", "1");
            store.packages.add(r);
            return ok("1").with("returnMsg", "已兑换套餐：" + pack.packName);
        }
        Store.Voucher v = hold(new Store.Voucher(), cu.custId, c.code, c.money, c.validMonth);
        v.id = store.nextId("voucher", 1);
        v.cardName = c.cardName;
        v.payDate = v.buyDate;
        combo(v, v.id, c.serCode, "1", c.money, "2");
        store.vouchers.add(v);
        return ok("1").with("returnMsg", "已兑换代金券：" + c.cardName);
    }

    /** Fills in what packages and vouchers share: held from now for that many months, usable. */
    private <H extends Store.Holding> H hold(H h, String custId, String code, String money, String months) {
        long t = now();
        h.custId = custId;
        h.money = money;
        h.status = "1";
        h.payOrder = code;
        h.buyDate = String.valueOf(t);
        h.validMonth = months;
        h.dueDate = plusMonths(t, months);
        return h;
    }

    /** Adds an entry of count uses of serCode to the holding; entry ids are addOrder's discountId. */
    private void combo(Store.Holding owner, String infoId, String serCode, String count, String money, String comboType) {
        Catalog.Service service = catalog.service(serCode);
        Store.Combo c = new Store.Combo();
        c.id = store.nextId("combo", 1); // one sequence for package entries and vouchers
        c.infoId = infoId;
        c.serCode = serCode;
        c.serName = service == null ? serCode : service.name;
        c.totleCount = c.surplusCount = count;
        c.enableMoney = money;
        c.comboType = comboType;
        c.owner = owner;
        owner.comboInfo.add(c);
    }

    // ---------------------------------------------------------------- feedback and crash reports

    private Object record(List<Map<String, String>> into, Map<String, String> p, String required) {
        if (s(p, required).isEmpty()) return fail(required + " 不能为空");
        Map<String, String> entry = new LinkedHashMap<String, String>(p);
        entry.put("receivedAt", String.valueOf(now()));
        into.add(entry);
        return ok("1");
    }
}
