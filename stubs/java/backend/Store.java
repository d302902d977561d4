/*
 * In-memory state of the KeepCar stand-in server (see KeepCarServer): customers, their addresses,
 * cars, orders, packages and vouchers. The records' field names and String types are those of the
 * app's own models (model/Login.CustomerMsg, CommonAddressInfo.AddressMsg, PlateCarMsg,
 * OrderInfoMsg, HaveBuyPackage.ComboBuyRecords, Vouchers, ComboInfo), so Gson writes them as the app
 * reads them; transient fields are the server's own bookkeeping and never go out.
 * Not thread-safe on its own: KeepCarServer serialises all access.
 */
package backend;

import java.util.*;

final class Store {

    /** As model/Login.CustomerMsg. */
    static final class Customer {
        String custId, custName, mobile;
        Double balance = 0.0;
        String nickName = "", sex;
        Integer age, captcha;
        String position;
        Integer allWash = 0, partWash = 0, highWax = 0, commWax = 0, awardCount = 0;
        String referCode, wechatNumber, memberLevel, washFavorite, plateNumbers;
        transient String referredBy, empCode;
    }

    /** As model/CommonAddressInfo.AddressMsg. */
    static final class Address { String selectAddress, custId, addrId, addressDetail, lng, lat, isUpDown; }

    /** As model/PlateCarMsg. */
    static final class Car { String pcId, custId, plateNumber, carId, carName, brandId, brandName, color, carType; }

    /** As model/OrderInfoMsg.OrderFollowList; createDate in milliseconds. */
    static final class Follow {
        String orderStatus, createDate;
        Follow(String orderStatus, long millis) { this.orderStatus = orderStatus; this.createDate = String.valueOf(millis); }
    }

    /**
     * As model/OrderInfoMsg. orderStatus: 0 waiting, 1 accepted, 2 worker on the way, 3 washing,
     * 4 washed, 5 finished; CANCELLED once the customer cancelled. Dates are milliseconds.
     */
    static final class Order {
        String orderId, orderNo, custId, custName, mobile, brandId, brandName, carId, carName, color, plateNumber,
                address, addressDetail, isUpDown, serviceTypeName, serviceType, payType, payTypeName, money,
                orderStatus, orderDate, payDate, payStatus, washWorker, washWorkerName, beginDate, endDate,
                serviceStoreId, serviceStoreName, starNumber, comment;
        ArrayList<String> beforeList, afterList;
        String startServiceDate, endServiceDate;
        List<Follow> orderFollowList = new ArrayList<Follow>();
        transient Combo discount; // voucher or package entry this order used up
        transient String addressId, pcId, lat, lng, orderFrom, orderFromName;
    }

    static final String CANCELLED = "-1";

    /** As model/ComboInfo: one service in a package (comboType "1") or a voucher (comboType "2"). */
    static final class Combo {
        String id, infoId, serName, serCode, totleCount, surplusCount, enableMoney, comboType;
        transient Holding owner;
    }

    /** A package or voucher a customer holds; dates in milliseconds, status "1" usable, "0" used up. */
    static class Holding {
        String id, custId, money, status, payOrder, buyDate, dueDate, validMonth;
        List<Combo> comboInfo = new ArrayList<Combo>();
    }

    /** As model/HaveBuyPackage.ComboBuyRecords. */
    static final class PackageRecord extends Holding { String packId, packInfo, reId; }

    /** As model/Vouchers, with its one ComboInfo entry. */
    static final class Voucher extends Holding { String cardName, payDate; }

    /** A package purchase started with ComboBuyinfo type=buy, waiting for WeChat payment. */
    static final class Purchase {
        String pid, custId, packId;
    }

    static final class Captcha {
        String code, smsid;
        long sentAt;
    }

    final Map<String, Customer> customers = new LinkedHashMap<String, Customer>();
    final Map<String, Captcha> captchas = new HashMap<String, Captcha>(); // by mobile
    final List<Address> addresses = new ArrayList<Address>();
    final List<Car> cars = new ArrayList<Car>();
    final Map<String, Order> orders = new LinkedHashMap<String, Order>(); // by orderId, oldest first
    final List<PackageRecord> packages = new ArrayList<PackageRecord>();
    final List<Voucher> vouchers = new ArrayList<Voucher>();
    final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>(); // by pid
    final Set<String> usedCodes = new HashSet<String>();
    final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> errorReports = new ArrayList<Map<String, String>>();

    private final Map<String, Integer> counters = new HashMap<String, Integer>();

    /** Next id of a kind ("cust", "addr", "car", "order", ...), each kind counting from its own start. */
    String nextId(String kind, int start) {
        Integer n = counters.get(kind);
        int next = n == null ? start : n + 1;
        counters.put(kind, next);
        return String.valueOf(next);
    }

    Customer customerByMobile(String mobile) {
        for (Customer c : customers.values()) if (c.mobile.equals(mobile)) return c;
        return null;
    }

    List<Address> addressesOf(String custId) {
        List<Address> out = new ArrayList<Address>();
        for (Address a : addresses) if (a.custId.equals(custId)) out.add(a);
        return out;
    }

    List<Car> carsOf(String custId) {
        List<Car> out = new ArrayList<Car>();
        for (Car c : cars) if (c.custId.equals(custId)) out.add(c);
        return out;
    }

    /** The customer's plate numbers, comma-separated, as Login.CustomerMsg.plateNumbers; null when none. */
    String plateNumbersOf(String custId) {
        StringBuilder sb = new StringBuilder();
        for (Car c : carsOf(custId)) {
            if (sb.indexOf(c.plateNumber) >= 0) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(c.plateNumber);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    Order orderByNo(String orderNo) {
        for (Order o : orders.values()) if (o.orderNo.equals(orderNo)) return o;
        return null;
    }

    /** The package or voucher entry with that id held by the customer, or null. */
    Combo comboOf(String custId, String comboId) {
        List<Holding> held = new ArrayList<Holding>(packages);
        held.addAll(vouchers);
        for (Holding h : held)
            for (Combo c : h.comboInfo) if (h.custId.equals(custId) && c.id.equals(comboId)) return c;
        return null;
    }
}
