package hospital;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The hospital server's endpoints of this area (inpatient stays, daily bills, deposits), with their seeded data and
 * the state users create. Stays are seeded relative to today: the demo patient (ID card {@link #DEMO_IDCARD}) is in
 * hospital now (admitted {@link #CURRENT_STAY_DAYS} days ago) and has two past stays; {@link #PAST_ONLY_IDCARD} has
 * one past stay and no current one. Every figure (day totals, stay totals, deposits, balances) is computed from the
 * seeded cost items and the deposits.
 */
public class InpatientApi {
    public static final String DEMO_IDCARD = "110101199003071233";
    /** A patient without a current stay (one past stay): FamilyApi's HIS patient P1002 (李梅). */
    public static final String PAST_ONLY_IDCARD = "110101199205121024";
    /** The demo patient's current stay: registration number (queries) and hospital number (shown). */
    public static final String CURRENT_NUMBER = "R105321";
    public static final String CURRENT_CODE = "ZY105321";
    public static final int CURRENT_STAY_DAYS = 4;

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final HospitalServer server;
    /** Stays by registration number (inHospitalRecordNumber). */
    public final Map<String, Stay> stays = new LinkedHashMap<>();

    InpatientApi(HospitalServer server) {
        this.server = server;
        seed();
        server.on("auth/hospitalization/listHospitalizationRecord", this::listRecords);
        server.on("auth/onedaybill/listBill", this::listBill);
        server.on("auth/hospitalization/listPaymentHistory", this::listPaymentHistory);
        server.on("auth/hospitalization/listHospitalizationPaymentDate", this::listPaymentDates);
        server.on("auth/hospitalization/listHospitalizationPayment", this::listPayment);
    }

    /**
     * Adds a paid deposit to a current stay; PayApi calls it when payProcessTrade succeeds for an inpatient deposit
     * (pay body busType "4"). payType: 2 Alipay, 3 WeChat. Returns false (nothing stored) when the registration
     * number is not a current stay of that ID card, or the amount is below 0.01.
     */
    public boolean addDeposit(String inHospitalRecordNumber, String idcard, double amount, int payType) {
        Stay s = stays.get(inHospitalRecordNumber);
        if (s == null || s.outDate != null || !s.idcard.equals(idcard) || amount < 0.01) {
            return false;
        }
        s.deposits.add(new Deposit(payType == 2 ? "支付宝" : payType == 3 ? "微信" : "其他", round(amount),
                LocalDateTime.now().withNano(0)));
        return true;
    }

    // ---- seed ----

    private void seed() {
        LocalDate today = LocalDate.now();
        Stay cur = stay(DEMO_IDCARD, "张三", CURRENT_CODE, CURRENT_NUMBER, "心内科",
                today.minusDays(CURRENT_STAY_DAYS).atTime(9, 30), null, 1000);
        cur.deposit("现金", 2000, 0, 10).deposit("支付宝", 1000, 2, 15).deposit("微信", 500, 3, 9);
        Stay a = stay(DEMO_IDCARD, "张三", "ZY098812", "R098812", "呼吸内科",
                today.minusDays(120).atTime(14, 0), today.minusDays(98).atTime(10, 0), 0);
        a.deposit("现金", 3000, 0, 15).deposit("支付宝", 1000, 5, 11).deposit("微信", 1000, 9, 16)
                .deposit("现金", 800, 13, 10).deposit("支付宝", 500, 17, 14).deposit("微信", 300, 20, 9);
        Stay b = stay(DEMO_IDCARD, "张三", "ZY087654", "R087654", "普外科",
                today.minusDays(400).atTime(8, 15), today.minusDays(395).atTime(16, 0), 0);
        b.deposit("现金", 1000, 0, 9).deposit("微信", 500, 2, 10).deposit("支付宝", 200, 4, 17);
        Stay p = stay(PAST_ONLY_IDCARD, "李梅", "ZY091234", "R091234", "骨科",
                today.minusDays(60).atTime(11, 0), today.minusDays(52).atTime(9, 0), 0);
        p.deposit("现金", 2000, 0, 12);
    }

    private Stay stay(String idcard, String name, String code, String number, String dept, LocalDateTime in,
                      LocalDateTime out, double credit) {
        Stay s = new Stay();
        s.idcard = idcard;
        s.name = name;
        s.code = code;
        s.number = number;
        s.dept = dept;
        s.inDate = in;
        s.outDate = out;
        s.credit = credit;
        stays.put(number, s);
        return s;
    }

    /** The cost items of one day of a stay (day 0 = admission day), from the ward's daily template. */
    static List<Item> itemsOf(int day) {
        List<Item> l = new ArrayList<>();
        l.add(new Item("床位费", "普通病房床位费", "天", 1, 50));
        l.add(new Item("护理费", "一级护理", "次", 1, 28));
        l.add(new Item("西药费", "头孢呋辛钠注射液", "支", 2, 18.5));
        if (day % 2 == 0) {
            l.add(new Item("西药费", "0.9%氯化钠注射液", "袋", 1, 4.2));
        }
        if (day == 0) {
            l.add(new Item("检查费", "血常规", "次", 1, 25));
            l.add(new Item("检查费", "胸部CT平扫", "次", 1, 260));
        }
        if (day % 3 == 1) {
            l.add(new Item("治疗费", "静脉输液", "次", 2, 6));
        }
        return l;
    }

    // ---- endpoints ----

    private Object listRecords(Req req) throws Reply {
        String status = req.param("status");
        List<JSONObject> list = new ArrayList<>();
        for (Stay s : staysOf(req.need("patientIdentityCardNumber"))) {
            boolean current = s.outDate == null;
            if ("1".equals(status) && !current || "2".equals(status) && current) {
                continue;
            }
            double total = s.totalFee(), paid = s.prepaid();
            JSONObject o = new JSONObject(true);
            o.put("inHospitalRecordCode", s.code);
            o.put("inHospitalRecordNumber", s.number);
            o.put("departmentName", s.dept);
            o.put("inDate", TIME.format(s.inDate));
            o.put("outDate", current ? null : TIME.format(s.outDate));
            o.put("totalFee", total);
            o.put("prepaidGold", paid);
            o.put("balance", round(paid - total));
            // 费用预警：余额不足 500
            o.put("status", paid - total < 500 ? 1 : 0);
            o.put("otherDescription", current ? "在院" : "已出院");
            list.add(o);
        }
        if (list.isEmpty()) {
            throw Reply.empty("1".equals(status) ? "未查询到住院信息" : "暂无住院记录");
        }
        return list;
    }

    private Object listBill(Req req) throws Reply {
        Stay s = null;
        for (Stay x : staysOf(req.need("patientIdentityCardNumber"))) {
            if (x.outDate == null) {
                s = x;
            }
        }
        if (s == null) {
            throw Reply.empty("未查询到住院信息");
        }
        LocalDate date = LocalDate.parse(req.need("costDate"), DAY);
        Map<String, List<Item>> groups = new LinkedHashMap<>();
        double dayTotal = 0;
        for (Item i : s.itemsOn(date)) {
            groups.computeIfAbsent(i.group, k -> new ArrayList<>()).add(i);
            dayTotal += i.subtotal();
        }
        List<JSONObject> main = new ArrayList<>();
        for (Map.Entry<String, List<Item>> e : groups.entrySet()) {
            List<JSONObject> details = new ArrayList<>();
            double sum = 0;
            for (Item i : e.getValue()) {
                JSONObject d = new JSONObject(true);
                d.put("costName", i.name);
                d.put("costUnit", i.unit);
                d.put("costQuantity", i.quantity);
                d.put("costUnitPrice", i.price);
                d.put("costSubtotal", i.subtotal());
                details.add(d);
                sum += i.subtotal();
            }
            JSONObject g = new JSONObject(true);
            g.put("costName", e.getKey());
            g.put("costTotal", round(sum));
            g.put("costList", details);
            main.add(g);
        }
        double total = s.totalFee();
        JSONObject o = new JSONObject(true);
        o.put("patientName", s.name);
        o.put("departmentName", s.dept);
        o.put("inHospitalRecordCode", s.code);
        o.put("inDate", TIME.format(s.inDate));
        o.put("totalFee", total);
        // HIS 的余额含担保额度，页面显示 balance - credit
        o.put("balance", round(s.prepaid() + s.credit - total));
        o.put("credit", s.credit);
        o.put("totalCost", round(dayTotal));
        o.put("mainCostList", main);
        return Collections.singletonList(o);
    }

    private Object listPaymentHistory(Req req) throws Reply {
        List<Deposit> all = new ArrayList<>();
        for (Stay s : staysOf(req.need("patientIdentityCardNumber"))) {
            all.addAll(s.deposits);
        }
        all.sort(Comparator.comparing((Deposit d) -> d.time).reversed());
        if (all.isEmpty()) {
            throw Reply.empty("暂无缴费记录");
        }
        List<JSONObject> page = new ArrayList<>();
        for (Deposit d : page(all, req)) {
            JSONObject o = new JSONObject(true);
            o.put("paymentChannel", d.channel);
            o.put("payAmount", d.amount);
            o.put("payMode", 1);
            o.put("payedTime", TIME.format(d.time));
            page.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put("paymentRecord", page);
        return Collections.singletonList(o);
    }

    private Object listPaymentDates(Req req) throws Reply {
        Stay s = stays.get(req.need("inHospitalRecordNumber"));
        if (s == null || !s.idcard.equals(req.param("patientIdentityCardNumber"))) {
            throw Reply.empty("未查询到住院费用");
        }
        List<JSONObject> days = new ArrayList<>();
        for (LocalDate d : page(s.days(), req)) {
            JSONObject g = new JSONObject(true);
            g.put("costDate", DAY.format(d));
            days.add(g);
        }
        JSONObject o = new JSONObject(true);
        o.put("departmentName", s.dept);
        o.put("totalFee", s.totalFee());
        o.put("inDate", TIME.format(s.inDate));
        o.put("dailyList", days);
        return Collections.singletonList(o);
    }

    private Object listPayment(Req req) throws Reply {
        Stay s = stays.get(req.need("inHospitalRecordNumber"));
        List<JSONObject> list = new ArrayList<>();
        if (s != null) {
            for (Item i : s.itemsOn(LocalDate.parse(req.need("costDate"), DAY))) {
                JSONObject o = new JSONObject(true);
                o.put("itemName", i.name);
                o.put("itemQuantity", i.quantity);
                o.put("itemUnit", i.unit);
                o.put("itemTotalFee", i.subtotal());
                list.add(o);
            }
        }
        if (list.isEmpty()) {
            throw Reply.empty("未查询到费用详情");
        }
        return list;
    }

    // ---- helpers ----

    private List<Stay> staysOf(String idcard) {
        List<Stay> l = new ArrayList<>();
        for (Stay s : stays.values()) {
            if (s.idcard.equals(idcard)) {
                l.add(s);
            }
        }
        l.sort(Comparator.comparing((Stay s) -> s.inDate).reversed());
        return l;
    }

    /** The page pageNo (1-based) of pageSize rows; past the end, an empty page. */
    private static <T> List<T> page(List<T> all, Req req) throws Reply {
        int no = Math.max(1, Integer.parseInt(req.need("pageNo")));
        int size = Math.max(1, Integer.parseInt(req.need("pageSize")));
        int from = Math.min(all.size(), (no - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** One inpatient stay: current while outDate is null. */
    public static class Stay {
        public String idcard, name, code, number, dept;
        public LocalDateTime inDate, outDate;
        /** 担保额度 */
        public double credit;
        public final List<Deposit> deposits = new ArrayList<>();

        Stay deposit(String channel, double amount, int day, int hour) {
            deposits.add(new Deposit(channel, amount, inDate.toLocalDate().plusDays(day).atTime(hour, 5, 30)));
            return this;
        }

        /** The days with costs: admission day to discharge day, or to today while in hospital. */
        public List<LocalDate> days() {
            List<LocalDate> l = new ArrayList<>();
            LocalDate end = outDate == null ? LocalDate.now() : outDate.toLocalDate();
            for (LocalDate d = inDate.toLocalDate(); !d.isAfter(end); d = d.plusDays(1)) {
                l.add(d);
            }
            return l;
        }

        public List<Item> itemsOn(LocalDate date) {
            int day = (int) (date.toEpochDay() - inDate.toLocalDate().toEpochDay());
            return days().contains(date) ? itemsOf(day) : Collections.emptyList();
        }

        public double totalFee() {
            double t = 0;
            for (LocalDate d : days()) {
                for (Item i : itemsOn(d)) {
                    t += i.subtotal();
                }
            }
            return round(t);
        }

        public double prepaid() {
            double t = 0;
            for (Deposit d : deposits) {
                t += d.amount;
            }
            return round(t);
        }
    }

    /** One cost item of a day. */
    public static class Item {
        public final String group, name, unit;
        public final double quantity, price;

        Item(String group, String name, String unit, double quantity, double price) {
            this.group = group;
            this.name = name;
            this.unit = unit;
            this.quantity = quantity;
            this.price = price;
        }

        public double subtotal() {
            return round(quantity * price);
        }
    }

    /** One paid deposit. */
    public static class Deposit {
        public final String channel;
        public final double amount;
        public final LocalDateTime time;

        Deposit(String channel, double amount, LocalDateTime time) {
            this.channel = channel;
            this.amount = amount;
            this.time = time;
        }
    }
}
