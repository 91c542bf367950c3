/*
 * Serves outpatient bills and payment orders from in-memory maps that the constructor fills.
 * listPayment groups unpaid bills by card for comma-separated patient or card codes. paymentBudget
 * totals the chosen bills of one card and stores them under a new invoice number.
 * generatePaySignature checks paytype, the amount (positive, at most two decimals) and the body
 * through the Business of its busType, then stores an order and replies base64 JSON with its
 * SHA-256 hex. cashier flags an order whose sign matches, and payProcessTrade settles only a
 * flagged order, once, so these calls must come in that order.
 */
package hospital;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Outpatient bills (待缴费/已缴费) and the payment orders of every business (registration fee, outpatient bill,
 * inpatient deposit). Bills are the hospital's records per patient (the patientBusCardId of FamilyApi's cards, which
 * the app sends joined as patientCode) and per card (patientBusCardNumber, one tab per card in the app); amounts are
 * computed from the seeded item prices. A payment: generatePaySignature checks the
 * order against its business and opens it, the HealthPay SDK pays it at this server's cashier (hpay/cashier, the
 * reply's appPayUrl), payProcessTrade settles it once, and only once the cashier has it paid.
 */
public class PayApi {
    /** Patients and cards with bills, as FamilyApi seeds them: the demo user (ID 110101199003071233) is patient
     *  P1001 with cards 0000100001 and M00100001; P1002 (ID 110101199205121024) has card 0000100002. */
    public static final String DEMO_PATIENT = "P1001", PATIENT_2 = "P1002";
    public static final String CARD_1 = "0000100001", CARD_2 = "M00100001", CARD_3 = "0000100002";

    /** PayBodyVo.busType of each business. */
    public static final String BUS_APPOINT = "1", BUS_OUTPATIENT = "2", BUS_DEPOSIT = "4";

    /** A business a payment can be for, registered by busType. */
    public interface Business {
        /** Refuses (throws) an order whose body or amount the server doesn't expect. */
        void check(JSONObject body, BigDecimal amount, Req req) throws Reply;

        /** Settles a paid order; called once per order. */
        void settle(Order order) throws Reply;
    }

    /** An order opened by generatePaySignature. */
    public static class Order {
        public String outTradeNo, busType, name, mobile;
        public int paytype;
        public BigDecimal amount;
        public JSONObject body;
        public Account account;
        public boolean paid;
        /** Paid at the cashier (hpay/cashier): only such an order is settled. */
        public boolean cashierPaid;
    }

    static class Detail {
        String costName, costCode, unit;
        int number;
        BigDecimal price;
        boolean executed;

        BigDecimal amount() {
            return price.multiply(BigDecimal.valueOf(number));
        }
    }

    static class Item {
        String mergingName, execute, remark;
        List<Detail> details = new ArrayList<>();

        BigDecimal subtotal() {
            BigDecimal sum = BigDecimal.ZERO;
            for (Detail d : details) {
                sum = sum.add(d.amount());
            }
            return sum;
        }
    }

    static class Bill {
        String patient, card, id, dept, doctor, costdate;
        List<Item> items = new ArrayList<>();
        boolean paid;

        BigDecimal total() {
            BigDecimal sum = BigDecimal.ZERO;
            for (Item i : items) {
                sum = sum.add(i.subtotal());
            }
            return sum;
        }
    }

    static class Budget {
        String invoiceNumber, card, ids;
        List<Bill> bills;
        BigDecimal amount;
    }

    static class Invoice {
        String invoiceNumber, patient, card, patientName, costdate, status = "0";
        List<Bill> bills;
    }

    final HospitalServer server;
    final Map<String, Business> businesses = new LinkedHashMap<>();
    final Map<String, Bill> bills = new LinkedHashMap<>();
    final Map<String, Budget> budgets = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Invoice> invoices = new ArrayList<>();
    private int seq;

    PayApi(HospitalServer server) {
        this.server = server;
        seed();
        register(BUS_OUTPATIENT, new Outpatient());
        register(BUS_APPOINT, new Registration());
        register(BUS_DEPOSIT, new Deposit());
        server.on("auth/diagnosispayment/listPayment", this::listPayment);
        server.on("auth/diagnosispayment/paymentBudget", this::paymentBudget);
        server.on("auth/diagnosispayment/listPaymented", this::listPaymented);
        server.on("auth/agPay/generatePaySignature", this::generatePaySignature);
        server.on("auth/agPay/payProcessTrade", this::payProcessTrade);
        server.on("hpay/cashier", this::cashier);
    }

    /** Whether the bill of that identificationNumber has been paid. */
    public boolean isPaid(String identificationNumber) {
        return bills.get(identificationNumber).paid;
    }

    /** Adds (or replaces) the business of a busType. */
    public void register(String busType, Business business) {
        businesses.put(busType, business);
    }

    /** The unpaid bills of the given patients, one entry per card that has any. */
    private Object listPayment(Req req) throws Reply {
        List<String> codes = codes(req.need("patientCode"));
        Map<String, JSONArray> byCard = new LinkedHashMap<>();
        for (Bill b : bills.values()) {
            if (!b.paid && (codes.contains(b.patient) || codes.contains(b.card))) {
                byCard.computeIfAbsent(b.card, k -> new JSONArray()).add(noPayTotal(b));
            }
        }
        if (byCard.isEmpty()) {
            throw Reply.empty("暂无待缴费记录");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONArray> e : byCard.entrySet()) {
            JSONObject vo = new JSONObject(true);
            vo.put("patientMedicalCardNumber", e.getKey());
            vo.put("costItems", e.getValue());
            list.add(vo);
        }
        return list;
    }

    /** Totals the chosen bills (all unpaid, all of one card) and keeps the budget under a new invoice number. */
    private Object paymentBudget(Req req) throws Reply {
        String ids = req.need("identificationNumbers");
        Budget budget = new Budget();
        budget.bills = new ArrayList<>();
        budget.amount = BigDecimal.ZERO;
        for (String id : ids.split(",")) {
            Bill b = bills.get(id);
            if (b == null || b.paid) {
                throw Reply.fail(500, "缴费项目不存在或已缴费: " + id);
            }
            if (budget.card != null && !budget.card.equals(b.card)) {
                throw Reply.fail(500, "一次只能缴纳同一张就诊卡的费用");
            }
            budget.card = b.card;
            budget.bills.add(b);
            budget.amount = budget.amount.add(b.total());
        }
        budget.ids = ids;
        budget.invoiceNumber = "FP" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++seq);
        budgets.put(budget.invoiceNumber, budget);
        JSONObject vo = new JSONObject(true);
        vo.put("amount", money(budget.amount));
        vo.put("invoiceNumber", budget.invoiceNumber);
        return vo;
    }

    /** The paid invoices of the given cards; diaStatus "3" all, "1" paid today, "2" with items not yet executed. */
    private Object listPaymented(Req req) throws Reply {
        List<String> codes = codes(req.need("patientCode"));
        String diaStatus = req.param("diaStatus");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONArray list = new JSONArray();
        for (Invoice inv : invoices) {
            if (!codes.contains(inv.patient) && !codes.contains(inv.card)) {
                continue;
            }
            JSONObject vo = payed(inv);
            boolean unexecuted = false;
            for (Object o : vo.getJSONArray("costList")) {
                unexecuted |= ((JSONObject) o).getIntValue("executionStatus") == 0;
            }
            if ("1".equals(diaStatus) && !inv.costdate.startsWith(today) || "2".equals(diaStatus) && !unexecuted) {
                continue;
            }
            list.add(vo);
        }
        if (list.isEmpty()) {
            throw Reply.empty("暂无已缴费记录");
        }
        return list;
    }

    /** Opens an order once its business accepts the body and the amount; replies what the HealthPay SDK needs. */
    private Object generatePaySignature(Req req) throws Reply {
        Order order = new Order();
        try {
            order.paytype = Integer.parseInt(req.need("paytype"));
            order.amount = new BigDecimal(req.need("Amt"));
            order.body = JSON.parseObject(req.need("body"));
        } catch (RuntimeException e) {
            throw Reply.fail(500, "支付参数有误");
        }
        if (order.paytype != 2 && order.paytype != 3) {
            throw Reply.fail(500, "请选择支付方式");
        }
        if (order.amount.signum() <= 0 || order.amount.scale() > 2) {
            throw Reply.fail(500, "支付金额有误");
        }
        order.busType = order.body.getString("busType");
        Business business = businesses.get(order.busType);
        if (business == null) {
            throw Reply.fail(500, "不支持的业务类型: " + order.busType);
        }
        business.check(order.body, order.amount, req);
        order.name = req.param("Name");
        order.mobile = req.param("Mobile");
        order.account = req.user();
        order.outTradeNo = "T" + System.currentTimeMillis() + String.format("%04d", ++seq);
        orders.put(order.outTradeNo, order);
        JSONObject data = new JSONObject(true);
        data.put("outTradeNo", order.outTradeNo);
        data.put("amt", money(order.amount));
        data.put("busType", order.busType);
        data.put("paytype", order.paytype);
        JSONObject vo = new JSONObject(true);
        vo.put("developerId", "HP-DALLAVAN-01");
        vo.put("appPayUrl", server.url() + "/api/hpay/cashier");
        vo.put("outTradeNo", order.outTradeNo);
        vo.put("encryptData", Base64.getEncoder().encodeToString(data.toJSONString().getBytes(StandardCharsets.UTF_8)));
        vo.put("sign", sha256(vo.getString("encryptData")));
        return vo;
    }

    /** The HealthPay cashier: takes the payment of an order whose encryptData carries a valid sign. */
    private Object cashier(Req req) throws Reply {
        String encryptData = req.need("encryptData");
        if (!sha256(encryptData).equals(req.need("sign"))) {
            throw Reply.fail(500, "签名错误");
        }
        Order order = orders.get(JSON.parseObject(new String(Base64.getDecoder().decode(encryptData),
                StandardCharsets.UTF_8)).getString("outTradeNo"));
        if (order == null) {
            throw Reply.fail(500, "订单不存在");
        }
        order.cashierPaid = true;
        return order.outTradeNo;
    }

    /** Settles the order paid at the cashier through its business, once; asking again answers the same. */
    private Object payProcessTrade(Req req) throws Reply {
        Order order = orders.get(req.need("outTradeNo"));
        if (order == null || order.account != req.user()) {
            throw Reply.fail(500, "订单不存在");
        }
        if (!order.cashierPaid) {
            throw Reply.fail(500, "订单未支付");
        }
        if (!order.paid) {
            businesses.get(order.busType).settle(order);
            order.paid = true;
        }
        JSONObject vo = new JSONObject(true);
        vo.put("outTradeNo", order.outTradeNo);
        vo.put("tradeStatus", "SUCCESS");
        return vo;
    }

    /** The outpatient bill: the body must be the budget the server made (same card, same ids, same amount). */
    class Outpatient implements Business {
        @Override
        public void check(JSONObject body, BigDecimal amount, Req req) throws Reply {
            Budget budget = budgets.get(body.getString("invoiceNumber"));
            if (budget == null || !budget.card.equals(body.getString("patientCode"))
                    || !budget.ids.equals(body.getString("identificationNumbers")) || budget.amount.compareTo(amount) != 0) {
                throw Reply.fail(500, "缴费信息与预结算不符");
            }
            for (Bill b : budget.bills) {
                if (b.paid) {
                    throw Reply.fail(500, "费用已缴纳");
                }
            }
        }

        @Override
        public void settle(Order order) {
            Budget budget = budgets.get(order.body.getString("invoiceNumber"));
            Invoice inv = new Invoice();
            inv.invoiceNumber = budget.invoiceNumber;
            inv.card = budget.card;
            inv.patient = budget.bills.get(0).patient;
            inv.patientName = order.name;
            inv.costdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            inv.bills = budget.bills;
            for (Bill b : budget.bills) {
                b.paid = true;
            }
            invoices.add(inv);
        }
    }

    /** The registration fee of a booking of this account, still booked and unpaid: AppointApi marks it paid. */
    class Registration implements Business {
        @Override
        public void check(JSONObject body, BigDecimal amount, Req req) throws Reply {
            AppointApi.Booking b = server.appoint.booking(body.getString("hisOrderNumber"));
            if (b == null || b.accountId != req.user().id || b.orderStatus != AppointApi.BOOKED) {
                throw Reply.fail(500, "预约记录不存在或已取消");
            }
            if (b.payStatus == AppointApi.PAID) {
                throw Reply.fail(500, "挂号费已支付");
            }
            if (new BigDecimal(b.regFee).compareTo(amount) != 0) {
                throw Reply.fail(500, "支付金额与挂号费不符");
            }
        }

        @Override
        public void settle(Order order) {
            server.appoint.markPaid(order.body.getString("hisOrderNumber"));
        }
    }

    /** The inpatient deposit of a current stay: InpatientApi keeps it (and refuses a stay that isn't current). */
    class Deposit implements Business {
        @Override
        public void check(JSONObject body, BigDecimal amount, Req req) throws Reply {
            if (body.getString("inHospitalRecordNumber") == null || body.getString("inHospitalRecordNumber").isEmpty()) {
                throw Reply.fail(500, "请确保就诊人为住院患者");
            }
        }

        @Override
        public void settle(Order order) throws Reply {
            if (!server.inpatient.addDeposit(order.body.getString("inHospitalRecordNumber"),
                    order.body.getString("patientIdentityCardNumber"), order.amount.doubleValue(), order.paytype)) {
                throw Reply.fail(500, "住院预交金充值失败");
            }
        }
    }

    private JSONObject noPayTotal(Bill b) {
        JSONObject vo = new JSONObject(true);
        vo.put("identificationNumber", b.id);
        vo.put("departmentName", b.dept);
        vo.put("doctorName", b.doctor);
        vo.put("costdate", b.costdate);
        vo.put("totalCost", money(b.total()));
        JSONArray items = new JSONArray();
        for (Item i : b.items) {
            JSONObject item = new JSONObject(true);
            item.put("mergingName", i.mergingName);
            item.put("mergingSubtota", money(i.subtotal()));
            JSONArray details = new JSONArray();
            for (Detail d : i.details) {
                JSONObject detail = new JSONObject(true);
                detail.put("costName", d.costName);
                detail.put("itemNumber", String.valueOf(d.number));
                detail.put("unit", d.unit);
                detail.put("amount", money(d.amount()));
                details.add(detail);
            }
            item.put("detailsItems", details);
            items.add(item);
        }
        vo.put("mergingItems", items);
        return vo;
    }

    private JSONObject payed(Invoice inv) {
        BigDecimal amount = BigDecimal.ZERO;
        JSONArray costList = new JSONArray();
        for (Bill b : inv.bills) {
            amount = amount.add(b.total());
            for (Item i : b.items) {
                for (Detail d : i.details) {
                    JSONObject cost = new JSONObject(true);
                    cost.put("costName", d.costName);
                    cost.put("costCode", d.costCode);
                    cost.put("executionStatus", d.executed ? 1 : 0);
                    cost.put("execute", i.execute);
                    cost.put("remark", i.remark);
                    costList.add(cost);
                }
            }
        }
        JSONObject vo = new JSONObject(true);
        vo.put("amount", amount);
        vo.put("costdate", inv.costdate);
        vo.put("patientName", inv.patientName);
        vo.put("invoiceNumber", inv.invoiceNumber);
        vo.put("invoiceStatus", inv.status);
        vo.put("costList", costList);
        return vo;
    }

    private static List<String> codes(String patientCode) {
        List<String> codes = new ArrayList<>();
        for (String c : patientCode.split(",")) {
            codes.add(c.trim());
        }
        return codes;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static String sha256(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- seeded reference data: the hospital system's bills ----

    private void seed() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String lastWeek = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 7 * 86400000L));
        Bill b1 = bill(DEMO_PATIENT, CARD_1, "MZ1001", "内科", "王建国", today + " 09:12:00");
        item(b1, "西药费", "西药房", "门诊楼一层西药房",
                detail("阿莫西林胶囊", "X0012", 2, "盒", "18.50"), detail("布洛芬缓释胶囊", "X0031", 1, "盒", "12.00"));
        item(b1, "化验费", "检验科", "门诊楼三层检验科", detail("血常规", "H0001", 1, "次", "25.00"));
        Bill b2 = bill(DEMO_PATIENT, CARD_1, "MZ1002", "放射科", "李明", today + " 10:40:00");
        item(b2, "检查费", "放射科", "医技楼一层放射科", detail("胸部正位片", "J0103", 1, "次", "80.00"));
        Bill b3 = bill(DEMO_PATIENT, CARD_2, "MZ1003", "口腔科", "赵丽", today + " 08:30:00");
        item(b3, "治疗费", "口腔科", "门诊楼四层口腔科", detail("光固化充填", "Z0210", 2, "颗", "75.00"));
        Bill b4 = bill(PATIENT_2, CARD_3, "MZ1004", "皮肤科", "陈静", today + " 14:05:00");
        item(b4, "西药费", "西药房", "门诊楼一层西药房", detail("炉甘石洗剂", "X0107", 1, "瓶", "16.80"));

        // already paid: one last week with an item still to be done, one this morning all done
        Bill p1 = bill(DEMO_PATIENT, CARD_1, "MZ0901", "骨科", "孙强", lastWeek + " 15:20:00");
        item(p1, "检查费", "放射科", "医技楼一层放射科", detail("腰椎正侧位片", "J0121", 1, "次", "120.00"));
        item(p1, "治疗费", "康复科", "门诊楼五层康复科", detail("中频电疗", "K0302", 3, "次", "30.00"));
        p1.items.get(0).details.get(0).executed = true;
        invoice("FP0000000901", lastWeek + " 15:40:00", p1);
        Bill p2 = bill(DEMO_PATIENT, CARD_1, "MZ0902", "内科", "王建国", today + " 08:05:00");
        item(p2, "化验费", "检验科", "门诊楼三层检验科", detail("尿常规", "H0002", 1, "次", "15.00"));
        p2.items.get(0).details.get(0).executed = true;
        invoice("FP0000000902", today + " 08:10:00", p2);
    }

    private Bill bill(String patient, String card, String id, String dept, String doctor, String costdate) {
        Bill b = new Bill();
        b.patient = patient;
        b.card = card;
        b.id = id;
        b.dept = dept;
        b.doctor = doctor;
        b.costdate = costdate;
        bills.put(id, b);
        return b;
    }

    private static void item(Bill b, String name, String execute, String remark, Detail... details) {
        Item i = new Item();
        i.mergingName = name;
        i.execute = execute;
        i.remark = remark;
        i.details.addAll(Arrays.asList(details));
        b.items.add(i);
    }

    private static Detail detail(String name, String code, int number, String unit, String price) {
        Detail d = new Detail();
        d.costName = name;
        d.costCode = code;
        d.number = number;
        d.unit = unit;
        d.price = new BigDecimal(price);
        return d;
    }

    private void invoice(String number, String costdate, Bill... paid) {
        Invoice inv = new Invoice();
        inv.invoiceNumber = number;
        inv.patient = paid[0].patient;
        inv.card = paid[0].card;
        inv.patientName = "张三";
        inv.costdate = costdate;
        inv.bills = Arrays.asList(paid);
        for (Bill b : paid) {
            b.paid = true;
        }
        invoices.add(inv);
    }
}
