package hospital;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hospital server's endpoints of this area, with their seeded data and the state users create: the family
 * members of each account (its own user first, relation "0"), their certification and the hospital cards bound to
 * them. The cards registered to an ID number are the hospital's reference data (HIS records, seeded below).
 */
public class FamilyApi {
    /** The demo user's patient code at the hospital (both of its seeded cards belong to it). */
    public static final String DEMO_PATIENT_CODE = "P1001";
    /** At most this many members per account, its own user included. */
    public static final int MAX_MEMBERS = 6;

    final HospitalServer server;
    /** The hospital's patient records by ID number. */
    public final Map<String, HisPatient> his = new HashMap<>();
    /** The members of each account by account id; the account's own row first. */
    public final Map<Long, List<Member>> members = new HashMap<>();
    private int nextId = 1;

    FamilyApi(HospitalServer server) {
        this.server = server;
        his("110101199003071233", "13800138000", null,
                card(DEMO_PATIENT_CODE, "1", "0000100001", "自费", 120.5), card(DEMO_PATIENT_CODE, "5", "M00100001", "医保", 0));
        his("110101199205121024", "13900139001", null, card("P1002", "1", "0000100002", "自费", 35));
        his("110101201508080012", "", "Z2024001", card("P1003", "1", "0000100003", "自费", 0));
        his("310104197811203035", "1390013", null, card("P1004", "1", "0000100004", "自费", 10));
        his("440305198506154215", "13700137004", null,
                card("P1005", "1", "0000100005", "自费", 8), card("P1006", "1", "0000100006", "医保", 0));
        // the demo user is certified with its two cards
        Account demo = server.accounts.get(AccountApi.DEMO_MOBILE);
        if (demo != null) {
            Member self = self(demo);
            for (HisCard c : his.get(demo.idcard).cards) {
                bind(self, c);
            }
            certify(demo, self);
        }

        server.on("auth/ainfo/contact/list", req -> list(req.user()));
        server.on("auth/ainfo/contact/currentuser", req -> self(req.user()));
        server.on("auth/ainfo/contact/add", req -> {
            List<Member> list = list(req.user());
            if (list.size() >= MAX_MEMBERS) {
                throw Reply.fail(500, "最多添加" + MAX_MEMBERS + "位就诊人");
            }
            Member m = new Member();
            m.id = nextId++;
            m.uid = req.user().id;
            fill(m, req, list);
            list.add(m);
            return m;
        });
        server.on("auth/ainfo/contact/update", req -> {
            Member m = member(req.user(), req.need("id"));
            if (m.isSelf() || m.certified()) {
                throw Reply.fail(500, "已实名认证的就诊人不能修改");
            }
            fill(m, req, list(req.user()));
            return m;
        });
        server.on("auth/ainfo/contact/del", req -> {
            Member m = member(req.user(), req.need("fid"));
            if (m.isSelf()) {
                throw Reply.fail(500, "不能删除本人");
            }
            list(req.user()).remove(m);
            return null;
        });
        server.on("auth/ainfo/detail", req -> {
            Account a = req.user();
            JSONObject d = new JSONObject();
            d.put("realname", a.realname);
            d.put("idcard", a.idcard);
            d.put("cardtype", a.cardtype);
            d.put("sexcode", a.sexcode);
            d.put("birthdate", a.birthdate);
            d.put("mobile", a.mobile);
            return d;
        });
        server.on("auth/ainfo/modify", req -> {
            Account a = req.user();
            Member self = self(a);
            if (self.certified()) {
                throw Reply.fail(500, "已实名认证，不能修改个人信息");
            }
            Member m = new Member();
            m.relation = "0";
            List<Member> list = list(a);
            fill(m, req, list.subList(1, list.size()));
            a.realname = m.realname;
            a.idcard = m.idcard;
            a.cardtype = m.cardtype;
            a.sexcode = m.sexcode;
            a.birthdate = m.birthdate;
            return null;
        });
        server.on("auth/register/getHisPhone", req -> {
            HisPatient p = hisOf(member(req.user(), req.param("fid")));
            JSONObject vo = new JSONObject();
            vo.put("phone", p.phone);
            List<JSONObject> cards = new ArrayList<>();
            for (HisCard c : p.cards) {
                JSONObject card = new JSONObject();
                card.put("patientMedicalCardType", c.patientBusCardType);
                card.put("patientMedicalCardNumber", c.patientBusCardNumber);
                card.put("patientNature", c.nature);
                cards.add(card);
            }
            vo.put("listMedicalCard", cards);
            return vo;
        });
        server.on("util/phonecode/verify", req -> {
            if (!server.checkSmsCode(req.need("mobile"), req.need("code"))) {
                throw Reply.fail(500, "验证码错误");
            }
            return null;
        });
        // by the reserved phone: the cards the user chose among the record's cards
        server.on("auth/ainfo/card/adds", req -> {
            Member m = member(req.user(), req.param("fid"));
            HisPatient p = hisOf(m);
            List<JSONObject> chosen = JSON.parseArray(req.need("cards"), JSONObject.class);
            for (JSONObject c : chosen) {
                HisCard card = p.card(c.getString("patientMedicalCardNumber"));
                if (card == null) {
                    throw Reply.fail(500, "就诊卡不属于该就诊人");
                }
                bind(m, card);
            }
            certify(req.user(), m);
            return null;
        });
        // by a card number or an inpatient number of the member's record
        server.on("auth/ainfo/card/add", req -> {
            Member m = member(req.user(), req.param("fid"));
            HisPatient p = hisOf(m);
            String number = req.need("cardnum").trim();
            HisCard card = p.card(number);
            if (card != null) {
                bind(m, card);
            } else if (number.equalsIgnoreCase(p.inhospitalNumber)) {
                m.certificationType = 2;
                m.inhospitalNumber = p.inhospitalNumber;
                if (m.patientcode == null) {
                    m.patientcode = p.cards.get(0).patientBusCardId;
                }
            } else {
                throw Reply.fail(500, "未查询到该卡号的信息，请核对后重新输入");
            }
            certify(req.user(), m);
            return null;
        });
        server.on("auth/ainfo/card/del", req -> {
            Member m = member(req.user(), req.param("fid"));
            String code = req.need("patientCode");
            if ("7".equals(req.param("cardType"))) {
                m.certificationType = m.listHisBusCard.isEmpty() ? 0 : 1;
                m.inhospitalNumber = null;
            } else if (!m.listHisBusCard.removeIf(c -> code.equals(c.patientBusCardId))) {
                throw Reply.fail(500, "未找到该就诊卡");
            }
            if (m.listHisBusCard.isEmpty() && m.certificationType != 2) {
                // nothing left to identify the member by at the hospital
                m.certificationType = 0;
                m.certificationValidityPeriod = null;
                m.patientcode = null;
                if (m.isSelf()) {
                    req.user().certificationValidityPeriod = null;
                }
            } else if (code.equals(m.patientcode)) {
                m.patientcode = m.listHisBusCard.isEmpty() ? null : m.listHisBusCard.get(0).patientBusCardId;
            }
            return null;
        });
    }

    /** The account's members, its own row first and brought up to date with the account. */
    public List<Member> list(Account a) {
        self(a);
        return members.get(a.id);
    }

    /** The account's own row. */
    public Member self(Account a) {
        List<Member> list = members.computeIfAbsent(a.id, k -> new ArrayList<>());
        if (list.isEmpty()) {
            Member m = new Member();
            m.id = nextId++;
            m.relation = "0";
            list.add(m);
        }
        Member self = list.get(0);
        self.uid = a.id;
        self.realname = a.realname;
        self.idcard = a.idcard;
        self.cardtype = a.cardtype;
        self.sexcode = a.sexcode;
        self.birthdate = a.birthdate;
        self.mobile = a.mobile;
        self.certificationValidityPeriod = a.certificationValidityPeriod;
        return self;
    }

    /** A member of the account by id; an empty fid is the account's own row (as the app sends it). */
    private Member member(Account a, String fid) throws Reply {
        if (fid == null || fid.isEmpty()) {
            return self(a);
        }
        for (Member m : list(a)) {
            if (String.valueOf(m.id).equals(fid)) {
                return m;
            }
        }
        throw Reply.fail(500, "就诊人不存在");
    }

    private HisPatient hisOf(Member m) throws Reply {
        HisPatient p = m.idcard == null ? null : his.get(m.idcard.toUpperCase());
        if (p == null) {
            throw Reply.fail(500, "未查询到" + (m.realname == null ? "" : m.realname) + "在本院的建档信息，请到医院窗口建档");
        }
        return p;
    }

    /** The form fields of contact/add, contact/update and modify, checked as the hospital checks them. */
    private static void fill(Member m, Req req, List<Member> list) throws Reply {
        String realname = req.need("realname").trim();
        String cardtype = req.need("cardtype");
        String idcard = req.need("idcard").trim().toUpperCase();
        if ("1".equals(cardtype) && !validIdcard(idcard)) {
            throw Reply.fail(500, "身份证号码不正确");
        }
        for (Member o : list) {
            if (o != m && idcard.equalsIgnoreCase(o.idcard)) {
                throw Reply.fail(500, "该证件号码的就诊人已存在");
            }
        }
        String mobile = req.param("mobile");
        if (!"0".equals(m.relation) && (mobile == null || !mobile.matches("1\\d{10}"))) {
            throw Reply.fail(500, "手机号格式不正确");
        }
        if (!"0".equals(m.relation)) {
            m.relation = req.need("relation");
        }
        m.realname = realname;
        m.cardtype = cardtype;
        m.idcard = idcard;
        m.sexcode = Integer.parseInt(req.need("sexcode"));
        m.mobile = mobile;
        try {
            m.birthdate = new SimpleDateFormat("yyyy-MM-dd").parse(req.need("birthdate")).getTime();
        } catch (ParseException e) {
            throw Reply.fail(500, "出生日期格式不正确");
        }
    }

    /** A mainland ID card number: 18 characters with a valid check character. */
    static boolean validIdcard(String id) {
        if (id == null || !id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private static void bind(Member m, HisCard card) {
        for (HisCard c : m.listHisBusCard) {
            if (c.patientBusCardNumber.equals(card.patientBusCardNumber)) {
                return;
            }
        }
        m.listHisBusCard.add(card);
        if (m.certificationType == 0) {
            m.certificationType = 1;
        }
        if (m.patientcode == null) {
            m.patientcode = card.patientBusCardId;
        }
    }

    private static void certify(Account owner, Member m) {
        m.certificationValidityPeriod = "1";
        if (m.isSelf()) {
            owner.certificationValidityPeriod = "1";
        }
    }

    private void his(String idcard, String phone, String inhospitalNumber, HisCard... cards) {
        HisPatient p = new HisPatient();
        p.phone = phone;
        p.inhospitalNumber = inhospitalNumber;
        for (HisCard c : cards) {
            p.cards.add(c);
        }
        his.put(idcard, p);
    }

    private static HisCard card(String patientId, String type, String number, String nature, double balance) {
        HisCard c = new HisCard();
        c.patientBusCardId = patientId;
        c.patientBusCardType = type;
        c.patientBusCardTypeDes = "5".equals(type) ? "医保卡" : "就诊卡";
        c.patientBusCardNumber = number;
        c.nature = nature;
        c.balance = balance;
        return c;
    }

    /** A patient record of the hospital: the phone reserved there, its cards, its inpatient number. */
    public static class HisPatient {
        public String phone;
        public String inhospitalNumber;
        public final List<HisCard> cards = new ArrayList<>();

        HisCard card(String number) {
            for (HisCard c : cards) {
                if (c.patientBusCardNumber.equalsIgnoreCase(number)) {
                    return c;
                }
            }
            return null;
        }
    }

    /** A hospital card (HisCardVo). */
    public static class HisCard {
        public String patientBusCardId;
        public String patientBusCardNumber;
        public String patientBusCardType;
        public String patientBusCardTypeDes;
        public int patientIsHasBusCard = 1;
        public double balance;
        @JSONField(serialize = false)
        public String nature;
    }

    /** A family member (FamilyVo). */
    public static class Member {
        public int id;
        public long uid;
        public String realname;
        public String idcard;
        public String cardtype = "1";
        public int sexcode;
        public long birthdate;
        public String mobile;
        /** "0": the account's own user. */
        public String relation;
        /** 0 none, 1 by hospital card, 2 by inpatient number. */
        public int certificationType;
        public String inhospitalNumber;
        public String patientcode;
        /** "1": certified and valid. */
        public String certificationValidityPeriod;
        public List<HisCard> listHisBusCard = new ArrayList<>();

        boolean isSelf() {
            return "0".equals(relation);
        }

        boolean certified() {
            return "1".equals(certificationValidityPeriod);
        }
    }
}
