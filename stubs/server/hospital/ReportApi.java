/*
 * Serves queue numbers and lab and exam reports from lists that the constructor fills. Queues are
 * matched by ID card number, and no match gives an empty list. Reports are matched by ID card and
 * source, copied without those two keys, and returned last-added first. No matching report gives a
 * 404 reply. A lab item's H, L or N flag comes from comparing its result with its "low-high"
 * range: for example, 11.2 against 3.5-9.5 gives H.
 */
package hospital;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The hospital server's endpoints of this area, with their seeded data and the state users create.
 * Queues, lab (inspection) reports and exam (check) reports are the hospital's reference data, keyed by the
 * patient's ID card number (the app's patientIdentityCardNumber). A patient with no reports gets 404; with no
 * queue, an empty list.
 */
public class ReportApi {
    /** The seeded demo patient (AccountApi's demo user) and its outpatient card. */
    static final String DEMO_IDCARD = "110101199003071233";
    static final String DEMO_CARD = "0000100001";

    final HospitalServer server;
    /** The waiting numbers; a department calling its next number raises a queue's current number. */
    public final List<Queue> queues = new ArrayList<>();
    final List<JSONObject> inspections = new ArrayList<>();
    final List<JSONObject> checks = new ArrayList<>();

    ReportApi(HospitalServer server) {
        this.server = server;
        queues.add(new Queue(DEMO_IDCARD, "张三", DEMO_CARD, "内科门诊", "门诊楼2层", "李明", 18, 12, 6.5));
        queues.add(new Queue(DEMO_IDCARD, "张三", DEMO_CARD, "检验科", "门诊楼1层", "王芳", 40, 37, 3));

        inspections.add(inspect(DEMO_IDCARD, 1, "血常规", "检验科", "李明", "2024-03-05 09:12:00", "赵强", "2024-03-05 11:30:00",
                item("白细胞计数(WBC)", "11.2", "3.5-9.5"), item("血红蛋白(HGB)", "135", "130-175"),
                item("血小板计数(PLT)", "98", "125-350")));
        inspections.add(inspect(DEMO_IDCARD, 1, "肝功能", "检验科", "李明", "2024-03-05 09:15:00", "赵强", "2024-03-05 14:02:00",
                item("谷丙转氨酶(ALT)", "32", "9-50"), item("谷草转氨酶(AST)", "28", "15-40")));
        inspections.add(inspect(DEMO_IDCARD, 2, "尿常规", "检验科", "陈刚", "2024-01-10 07:40:00", "赵强", "2024-01-10 10:05:00",
                item("尿比重(SG)", "1.020", "1.003-1.030"), item("酸碱度(pH)", "8.5", "4.5-8.0")));

        checks.add(check(DEMO_IDCARD, 1, "胸部正位X线", "放射科", "李明", "2024-03-05 10:20:00", "孙伟", "2024-03-05 15:40:00",
                "检查所见", "两肺纹理清晰，未见实质性病变，心影大小形态正常。", "诊断意见", "胸部未见明显异常。"));
        checks.add(check(DEMO_IDCARD, 2, "腹部彩超", "超声科", "陈刚", "2024-01-11 08:30:00", "周敏", "2024-01-11 09:10:00",
                "检查所见", "肝脏大小形态正常，包膜光滑，胆囊壁毛糙。", "诊断意见", "胆囊炎声像。"));

        server.on("auth/queues/listQueues", req -> {
            String idcard = req.need("patientIdentityCardNumber");
            List<JSONObject> list = new ArrayList<>();
            for (Queue q : queues) {
                if (q.idcard.equals(idcard)) {
                    list.add(q.toJson());
                }
            }
            return list;
        });
        server.on("auth/inspectionreport/listInspectionReport", req -> list(inspections, req, "暂无检验报告"));
        server.on("auth/checkreport/listCheckReport", req -> list(checks, req, "暂无检查报告"));
    }

    /** The reports of the patient (ID card) from the source asked for (1 outpatient, 2 inpatient), newest first. */
    private static List<JSONObject> list(List<JSONObject> reports, Req req, String none) throws Reply {
        String idcard = req.need("patientIdentityCardNumber");
        String source = req.need("source");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : reports) {
            if (idcard.equals(r.getString("idcard")) && source.equals(r.getString("source"))) {
                JSONObject vo = (JSONObject) r.clone();
                vo.remove("idcard");
                vo.remove("source");
                list.add(0, vo);
            }
        }
        if (list.isEmpty()) {
            throw Reply.empty(none);
        }
        return list;
    }

    private static JSONObject report(String idcard, int source, String dept, String doctor, String reporter, String reportTime) {
        JSONObject r = new JSONObject(true);
        r.put("idcard", idcard);
        r.put("source", String.valueOf(source));
        r.put("departmentName", dept);
        r.put("doctorName", doctor);
        r.put("reporter", reporter);
        r.put("reportTime", reportTime);
        return r;
    }

    private static JSONObject inspect(String idcard, int source, String name, String dept, String doctor, String time,
                                      String reporter, String reportTime, JSONObject... items) {
        JSONObject r = report(idcard, source, dept, doctor, reporter, reportTime);
        r.put("inspectName", name);
        r.put("inspectTime", time);
        r.put("inspectionItems", items);
        return r;
    }

    /** A lab item; its flag (H above, L below the reference range "low-high") is computed from the result. */
    private static JSONObject item(String name, String result, String refRange) {
        JSONObject i = new JSONObject(true);
        i.put("itemName", name);
        i.put("result", result);
        i.put("refRange", refRange);
        String[] range = refRange.split("-");
        double value = Double.parseDouble(result);
        i.put("resultFlag", value > Double.parseDouble(range[1]) ? "H" : value < Double.parseDouble(range[0]) ? "L" : "N");
        return i;
    }

    private static JSONObject check(String idcard, int source, String name, String dept, String doctor, String time,
                                    String reporter, String reportTime, String... contents) {
        JSONObject r = report(idcard, source, dept, doctor, reporter, reportTime);
        r.put("checkName", name);
        r.put("checkTime", time);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i + 1 < contents.length; i += 2) {
            JSONObject c = new JSONObject(true);
            c.put("itemName", contents[i]);
            c.put("itemContent", contents[i + 1]);
            list.add(c);
        }
        r.put("reportContents", list);
        return r;
    }

    /** One waiting number of a patient in a department's queue. */
    public static class Queue {
        final String idcard, patientName, cardNumber, dept, location, doctor;
        final int mine;
        public int current;
        final double avgMinutes;

        Queue(String idcard, String patientName, String cardNumber, String dept, String location, String doctor,
              int mine, int current, double avgMinutes) {
            this.idcard = idcard;
            this.patientName = patientName;
            this.cardNumber = cardNumber;
            this.dept = dept;
            this.location = location;
            this.doctor = doctor;
            this.mine = mine;
            this.current = current;
            this.avgMinutes = avgMinutes;
        }

        JSONObject toJson() {
            int waiting = Math.max(0, mine - current);
            JSONObject q = new JSONObject(true);
            q.put("departmentName", dept);
            q.put("departmentLocation", location);
            q.put("doctorName", doctor);
            q.put("serialNumber", String.valueOf(mine));
            q.put("currentNumber", String.valueOf(current));
            q.put("frontNumber", Math.max(0, waiting - 1));
            q.put("avgTime", avgMinutes);
            q.put("expectTime", Math.round(waiting * avgMinutes) + "分钟");
            q.put("waitingNumber", waiting);
            q.put("patientName", patientName);
            q.put("queuesUpdateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            q.put("patientMedicalCardNumber", cardNumber);
            q.put("patientMedicalCardType", "1");
            return q;
        }
    }
}
