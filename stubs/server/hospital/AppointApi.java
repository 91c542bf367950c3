package hospital;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The hospital server's endpoints of this area, with their seeded data and the state users create.
 * Seeded: departments in groups, their doctors, a 7-day schedule cycle starting today (morning/afternoon
 * half-days, each with its numbers). Bookings are kept per account; a booked number is gone for others
 * until the booking is cancelled. Payment of the registration fee is set by {@link #markPaid(String)}.
 * List endpoints answer an empty list with code 200 and [] (the appoint screens show their empty state for an
 * empty success and an error view for a failure).
 */
public class AppointApi {
    /** orderStatus of a booking: 1 booked, 2 cancelled, 4 registered (fee paid). payStatus: 1 unpaid, 2 paid. */
    public static final int BOOKED = 1, CANCELLED = 2, REGISTERED = 4, UNPAID = 1, PAID = 2;

    final HospitalServer server;
    /** Group name -> departments (code -> name). */
    final Map<String, Map<String, String>> groups = new LinkedHashMap<>();
    final Map<String, Doctor> doctors = new LinkedHashMap<>();
    /** Half-day schedules; numbers by serialNumber. */
    final List<Schedule> schedules = new ArrayList<>();
    final Map<String, Slot> slots = new LinkedHashMap<>();
    /** Bookings by hisOrderNumber, in booking order. */
    public final Map<String, Booking> bookings = new LinkedHashMap<>();
    private int nextOrder = 1;

    /** A doctor of the seed. */
    public static class Doctor {
        public String doctorCode, doctorName, doctorLevel, doctorGoodAt, doctorResume, departmentCode, visitAddress;
        public int doctorType;
        public double regFee;
    }

    /** One half-day of a doctor (timeFlag 1 morning, 2 afternoon). */
    public static class Schedule {
        public Doctor doctor;
        public String date;
        public int timeFlag;
        public boolean stopped;
        public final List<Slot> slots = new ArrayList<>();
    }

    /** One number (time slot) of a schedule. */
    public static class Slot {
        public Schedule schedule;
        public String serialNumber, beginTime, endTime;
        /** hisOrderNumber of the booking holding it, or null when free. */
        public String bookedBy;
    }

    /** A booking; public fields are the record the app lists (AppointRecordVo). */
    public static class Booking {
        public transient long accountId;
        public transient Slot slot;
        public String hisOrderNumber, outOrderNumber, patientCode, patientName, patientMobile, patientIdentityCardNumber;
        public String departmentCode, departmentName, doctorCode, doctorName, doctorLevel;
        public String scheduleDate, beginTime, endTime, commitTime, currentDate, regFee, refundReason;
        public String patientMedicalCardNumber, patientMedicalCardType;
        public int appointmentType, orderStatus = BOOKED, payStatus = UNPAID, payMode;
    }

    AppointApi(HospitalServer server) {
        this.server = server;
        seed();
        server.on("auth/appointment/listDepartment", req -> listDepartment());
        server.on("auth/appointment/queryDeptAndDoctor", this::queryDeptAndDoctor);
        server.on("auth/appointment/listScheduleCycle", req -> listScheduleCycle());
        server.on("auth/appointment/listDoctor", this::listDoctor);
        server.on("auth/appointment/getDoctorHomePage", this::getDoctorHomePage);
        server.on("auth/appointment/listNumber", this::listNumber);
        server.on("auth/appointment/confirmAppointment", this::confirmAppointment);
        server.on("auth/appointment/listAppointmentWait", this::listAppointmentWait);
        server.on("auth/appointment/appointmentPayCancel", this::appointmentPayCancel);
    }

    /** The pay side: the registration fee of this booking has been paid. */
    public synchronized void markPaid(String hisOrderNumber) {
        Booking b = bookings.get(hisOrderNumber);
        if (b != null) {
            b.payStatus = PAID;
            b.orderStatus = REGISTERED;
        }
    }

    /** The booking of that order number, or null. */
    public Booking booking(String hisOrderNumber) {
        return bookings.get(hisOrderNumber);
    }

    /** The day i days from today, yyyy-MM-dd. */
    public static String day(int i) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, i);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    private void seed() {
        dept("内科", "0101", "心血管内科");
        dept("内科", "0102", "消化内科");
        dept("内科", "0103", "呼吸内科");
        dept("外科", "0201", "普通外科");
        dept("外科", "0202", "骨科");
        dept("妇儿科", "0301", "妇科");
        dept("妇儿科", "0302", "儿科");
        dept("五官科", "0401", "眼科");
        doctor("D001", "王建国", "主任医师", 1, 30, "0101", "冠心病、高血压、心律失常的诊治", "从事心血管内科临床工作三十年，擅长冠心病介入治疗。");
        doctor("D002", "李秀梅", "副主任医师", 1, 20, "0101", "心力衰竭、心肌病", "心血管内科副主任医师，从事心衰规范化治疗。");
        doctor("D003", "张伟", "主治医师", 2, 10, "0102", "胃炎、消化道溃疡、胃肠镜检查", "消化内科主治医师，擅长内镜诊疗。");
        doctor("D004", "刘芳", "主任医师", 1, 30, "0103", "慢阻肺、哮喘、肺部感染", "呼吸内科主任医师。");
        doctor("D005", "陈强", "副主任医师", 1, 20, "0201", "甲状腺、乳腺及疝的手术治疗", "普通外科副主任医师。");
        doctor("D006", "杨帆", "主治医师", 2, 10, "0202", "骨折、关节损伤", "骨科主治医师。");
        doctor("D007", "赵静", "主任医师", 1, 30, "0301", "妇科肿瘤、月经失调", "妇科主任医师。");
        doctor("D008", "孙丽", "主治医师", 2, 10, "0302", "小儿呼吸道及消化道疾病", "儿科主治医师。");
        int i = 0;
        for (Doctor d : doctors.values()) {
            for (int k = 0; k < 7; k++) {
                // D001 sees patients both half-days every day but the last, one afternoon is stopped;
                // D002 is fully booked; the others follow a pattern.
                boolean morning = i < 2 ? k < 6 : (i + k) % 3 != 0;
                boolean afternoon = i < 2 ? k < 6 : (i + k) % 2 == 1;
                if (morning) schedule(d, day(k), 1, false, i == 1 ? 0 : 4);
                if (afternoon) schedule(d, day(k), 2, i == 0 && k == 3, i == 1 ? 0 : 4);
            }
            i++;
        }
    }

    private void dept(String group, String code, String name) {
        groups.computeIfAbsent(group, g -> new LinkedHashMap<>()).put(code, name);
    }

    private void doctor(String code, String name, String level, int type, double fee, String dept, String goodAt, String resume) {
        Doctor d = new Doctor();
        d.doctorCode = code;
        d.doctorName = name;
        d.doctorLevel = level;
        d.doctorType = type;
        d.regFee = fee;
        d.departmentCode = dept;
        d.doctorGoodAt = goodAt;
        d.doctorResume = resume;
        d.visitAddress = "门诊楼" + dept.charAt(1) + "楼" + deptName(dept) + "诊区";
        doctors.put(code, d);
    }

    private void schedule(Doctor d, String date, int timeFlag, boolean stopped, int numbers) {
        Schedule s = new Schedule();
        s.doctor = d;
        s.date = date;
        s.timeFlag = timeFlag;
        s.stopped = stopped;
        for (int n = 0; n < numbers; n++) {
            Slot slot = new Slot();
            slot.schedule = s;
            int minutes = (timeFlag == 1 ? 8 * 60 : 14 * 60) + n * 30;
            slot.serialNumber = d.doctorCode + "-" + date.replace("-", "") + "-" + timeFlag + "-" + (n + 1);
            slot.beginTime = date + String.format(Locale.US, " %02d:%02d:00", minutes / 60, minutes % 60);
            slot.endTime = date + String.format(Locale.US, " %02d:%02d:00", (minutes + 30) / 60, (minutes + 30) % 60);
            s.slots.add(slot);
            slots.put(slot.serialNumber, slot);
        }
        schedules.add(s);
    }

    String deptName(String code) {
        for (Map<String, String> depts : groups.values()) {
            if (depts.containsKey(code)) return depts.get(code);
        }
        return null;
    }

    private static int free(Schedule s) {
        int n = 0;
        for (Slot slot : s.slots) {
            if (slot.bookedBy == null) n++;
        }
        return s.stopped ? 0 : n;
    }

    private Object listDepartment() {
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> g : groups.entrySet()) {
            List<JSONObject> child = new ArrayList<>();
            for (Map.Entry<String, String> d : g.getValue().entrySet()) {
                child.add(obj("departmentCode", d.getKey(), "departmentName", d.getValue()));
            }
            list.add(obj("departmentName", g.getKey(), "child", child));
        }
        return list;
    }

    private Object queryDeptAndDoctor(Req req) {
        String q = req.param("query");
        List<JSONObject> list = new ArrayList<>();
        if (q == null || q.isEmpty()) return list;
        for (Map<String, String> depts : groups.values()) {
            for (Map.Entry<String, String> d : depts.entrySet()) {
                if (d.getValue().contains(q)) list.add(obj("departmentCode", d.getKey(), "departmentName", d.getValue()));
            }
        }
        for (Doctor d : doctors.values()) {
            if (d.doctorName.contains(q)) {
                list.add(obj("departmentCode", d.departmentCode, "departmentName", deptName(d.departmentCode),
                        "doctorCode", d.doctorCode, "doctorName", d.doctorName));
            }
        }
        return list;
    }

    private Object listScheduleCycle() {
        String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        List<JSONObject> list = new ArrayList<>();
        for (int k = 0; k < 7; k++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, k);
            list.add(obj("date", day(k), "weekOfDay", weeks[c.get(Calendar.DAY_OF_WEEK) - 1]));
        }
        return list;
    }

    private Object listDoctor(Req req) {
        String dept = req.param("departmentCode");
        String date = req.param("scheduleDate");
        boolean all = date == null || date.isEmpty() || "null".equals(date);
        List<JSONObject> list = new ArrayList<>();
        for (Doctor d : doctors.values()) {
            if (!d.departmentCode.equals(dept)) continue;
            boolean scheduled = false;
            int free = 0;
            for (Schedule s : schedules) {
                if (s.doctor == d && (all || s.date.equals(date))) {
                    scheduled = true;
                    free += free(s);
                }
            }
            if (scheduled) {
                JSONObject o = doc(d);
                o.put("sourceState", free > 0 ? "1" : "2");
                list.add(o);
            }
        }
        return list;
    }

    private JSONObject doc(Doctor d) {
        return obj("doctorCode", d.doctorCode, "doctorName", d.doctorName, "doctorLevel", d.doctorLevel,
                "doctorGoodAt", d.doctorGoodAt, "doctorType", d.doctorType, "visitAddress", d.visitAddress,
                "regFee", d.regFee);
    }

    private Doctor doctor(Req req) throws Reply {
        Doctor d = doctors.get(req.param("doctorCode"));
        if (d == null) throw Reply.fail(500, "医生不存在");
        return d;
    }

    private Object getDoctorHomePage(Req req) throws Reply {
        Doctor d = doctor(req);
        List<JSONObject> list = new ArrayList<>();
        for (Schedule s : schedules) {
            if (s.doctor != d) continue;
            list.add(obj("departmentCode", d.departmentCode, "departmentName", deptName(d.departmentCode),
                    "isStop", s.stopped ? 1 : 0, "regFee", d.regFee, "scheduleDate", s.date, "timeFlag", s.timeFlag,
                    "visitAddress", d.visitAddress, "scheduleCount", free(s)));
        }
        return obj("doctorGoodAt", d.doctorGoodAt, "doctorResume", d.doctorResume, "doctorType", d.doctorType,
                "departmentCode", d.departmentCode, "departmentName", deptName(d.departmentCode), "listSchedule", list);
    }

    /** The free numbers of one half-day; [] when there are none (the app then tries the other half-day). */
    private Object listNumber(Req req) throws Reply {
        Doctor d = doctor(req);
        String date = req.need("schedulingDate");
        int timeFlag = Integer.parseInt(req.need("timeFlag"));
        List<JSONObject> list = new ArrayList<>();
        for (Schedule s : schedules) {
            if (s.doctor != d || !s.date.equals(date) || s.timeFlag != timeFlag || s.stopped) continue;
            int left = free(s);
            for (Slot slot : s.slots) {
                if (slot.bookedBy != null) continue;
                list.add(obj("serialNumber", slot.serialNumber, "beginTime", slot.beginTime, "endTime", slot.endTime,
                        "timeFlag", timeFlag, "regFee", d.regFee, "totalNumber", s.slots.size(), "leftNumber", left,
                        "numberStatus", 1, "recordStatus", 0));
            }
        }
        return list;
    }

    /** Books a free number for the account (the confirm screen's request does this too). */
    public Booking book(Account account, String serialNumber, String patientName) throws Reply {
        Slot slot = slots.get(serialNumber);
        if (slot == null || slot.schedule.stopped) throw Reply.fail(500, "号源不存在或已停诊");
        if (slot.bookedBy != null) throw Reply.fail(500, "该号源已被预约，请重新选择");
        Doctor d = slot.schedule.doctor;
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        Booking b = new Booking();
        b.accountId = account.id;
        b.slot = slot;
        b.hisOrderNumber = "HIS" + String.format(Locale.US, "%06d", nextOrder++);
        b.outOrderNumber = "APPT" + b.hisOrderNumber.substring(3);
        b.patientName = patientName;
        b.patientMedicalCardNumber = "APP" + b.hisOrderNumber.substring(3);
        b.departmentCode = d.departmentCode;
        b.departmentName = deptName(d.departmentCode);
        b.doctorCode = d.doctorCode;
        b.doctorName = d.doctorName;
        b.doctorLevel = d.doctorLevel;
        b.appointmentType = d.doctorType;
        b.scheduleDate = slot.schedule.date;
        b.beginTime = slot.beginTime;
        b.endTime = slot.endTime;
        b.commitTime = now;
        b.currentDate = now;
        b.regFee = String.valueOf(d.regFee);
        slot.bookedBy = b.hisOrderNumber;
        bookings.put(b.hisOrderNumber, b);
        return b;
    }

    /** The serialNumber of the n-th number (from 1) of a doctor's half-day, days from today. */
    public static String serial(String doctorCode, int day, int timeFlag, int n) {
        return doctorCode + "-" + day(day).replace("-", "") + "-" + timeFlag + "-" + n;
    }

    private Object confirmAppointment(Req req) throws Reply {
        Booking b = book(req.user(), req.need("scheduleDetailId"), req.need("patientName"));
        Doctor d = b.slot.schedule.doctor;
        b.patientCode = req.param("patientCode");
        b.patientMobile = req.param("patientMobile");
        b.patientIdentityCardNumber = req.param("patientIdentityCardNumber");
        String card = req.param("patientMedicalCardNumber");
        if (card != null && !card.isEmpty()) b.patientMedicalCardNumber = card;
        b.patientMedicalCardType = req.param("patientMedicalCardType");
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, 30);
        return obj("hospitalCode", req.param("hospitalCode"), "hospitalName", "示例市人民医院",
                "hisOrderNumber", b.hisOrderNumber, "source", "APP", "workId", b.slot.serialNumber,
                "serialNumber", b.slot.serialNumber, "clinicLocation", d.visitAddress,
                "clinicDescription", b.departmentName + " " + d.doctorName, "regFee", b.regFee,
                "endPayTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(end.getTime()),
                "patientCode", b.patientCode, "scheduleDate", b.scheduleDate,
                "message", "2".equals(req.param("noCardType")) ? "就诊人尚未实名认证，就诊当日请携带有效证件到窗口核验身份" : "");
    }

    /** visitStatus 1: bookings still to be seen (booked or registered); 2: all. Newest first. */
    private Object listAppointmentWait(Req req) {
        boolean waiting = "1".equals(req.param("visitStatus"));
        List<Booking> list = new ArrayList<>();
        for (Booking b : bookings.values()) {
            if (b.accountId != req.user().id) continue;
            if (waiting && b.orderStatus != BOOKED && b.orderStatus != REGISTERED) continue;
            list.add(0, b);
        }
        return list;
    }

    private Object appointmentPayCancel(Req req) throws Reply {
        Booking b = bookings.get(req.need("hisOrderNumber"));
        if (b == null || b.accountId != req.user().id) throw Reply.fail(500, "预约记录不存在");
        if (b.orderStatus != BOOKED && b.orderStatus != REGISTERED) throw Reply.fail(500, "该预约不能取消");
        b.refundReason = req.need("refundReason");
        b.orderStatus = CANCELLED;
        b.slot.bookedBy = null;
        return null;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }
}
