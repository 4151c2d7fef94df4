// Stand-in for the app's back-end server: account, profile, address, news, referral, feedback and
// version endpoints.
package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

abstract class Accounts extends Base {
    static final String USER_KEYS = "DUODUO_ID,CUS_NAME,MOBILE,CUSTOMER_ID,CUSTOMERTYPES,EMAIL,FEE,SHOPID,ISSALE,HAS_DYB,"
            + "IS_DYB,LOGINTYPE,LEVELS,TYPES,ISSHIFT,PWD2,CUS_DYB,FATHER_ID,SZ,SHOP_DUODUO_ID,IS_OPERATE,IS_MONEY,IS_FREE,"
            + "IS_ADMIN,IS_WAREHOUSE,IS_CAIGOU,IS_CAIGOU_APPROVE,IS_CHECK,IS_CASH,IMG,WECHAT,CUS_TEXT,NICKNAME,SEX,IDCARD,"
            + "MONEY_ACCOUNT,QQ,ADDRESS,PHONE,MY_ACCOUNT,REG_DATE";
    static final String ADDRESS_KEYS = "ID,CUS_NAME,MOBILE,PHONE,PROVINCE,CITY,DISTRICT,ADDRESS,CODE,POST,IS_DEFAULT,IN_DATE,RN,"
            + "CUSTOMER_ID";
    final Random random = new Random();

    Accounts() {
        // login, register, profile
        on("login_mobile.jsp", r -> {
            JsonObject u = user(r.param("customerId"));
            if (u == null) {
                return err("0001", "用户不存在");
            }
            return r.param("password").equals(str(u, "PASSWORD")) ? one(userView(u)) : err("0005", "密码错误");
        });
        on("duoduoid_cname.jsp?action=check", r -> {
            List<JsonObject> root = new ArrayList<>();
            for (JsonObject u : rows("users")) {
                String k = r.param("duoduoId");
                if (k.equals(str(u, "CUSTOMER_ID")) || k.equals(str(u, "DUODUO_ID")) || k.equals(str(u, "MOBILE"))) {
                    root.add(obj("text", str(u, "CUS_NAME"), "val", str(u, "DUODUO_ID")));
                }
            }
            return ok("dybcount", String.valueOf(root.size()), "root", root);
        });
        on("register_vip_new_mobile.jsp?action=checkCustomerId", r -> {
            String c = r.param("customerId");
            if (user(c) != null) {
                return err("0005", "该账号已被注册");
            }
            return c.matches("1\\d{10}|[^@\\s]+@[^@\\s]+") ? ok() : err("0004", "用户名不合法");
        });
        // no inviter is allowed: the app sends an empty code straight to register and checks a filled one here
        on("register_vip_new_mobile.jsp?action=checkduoduoId", r -> !r.has("duoduoId")
                || find("users", "DUODUO_ID", r.param("duoduoId")) != null ? ok() : err("0001", "推荐人多赢码不存在"));
        on("register_vip_new_mobile.jsp?action=checkSendMobile register_vip_new_mobile.jsp?action=checkSendEmail", r -> {
            String c = r.param("customerId");
            if (r.has("kind") && user(c) == null) {
                return err("0001", "用户不存在");
            }
            String code = String.valueOf(100000 + random.nextInt(900000));
            arr("codes").add(obj("TO", c, "CODE", code, "TIME", now()));
            // Nothing reaches the phone or mailbox. The code is kept only in the codes table and
            // printed to standard error, where a test can read it, yet the reply still says it was
            // sent.
            System.err.println("back-end stand-in: verification code for " + c + " is " + code);
            return ok("MESSAGE", "验证码已发送");
        });
        on("register_vip_new_mobile.jsp?action=register", r -> {
            if (!codeOk(r)) {
                return err("0001", "验证码错误");
            }
            if (user(r.param("customerId")) != null) {
                return err("0005", "该账号已被注册");
            }
            if (r.has("duoduoId") && find("users", "DUODUO_ID", r.param("duoduoId")) == null) {
                return err("0001", "推荐人多赢码不存在");
            }
            JsonObject u = newUser(r.param("customerId"), r.param("password"), r.param("duoduoId"));
            return ok("DUODUO_ID", str(u, "DUODUO_ID"), "MOBLE", str(u, "MOBILE"));
        });
        on("register_vip_new_mobile.jsp?action=updatePwd basic_mobile.jsp?action=updatePwd2", r -> {
            JsonObject u = user(r.has("duoduoId") ? r.param("duoduoId") : r.param("customerId"));
            if (u == null) {
                return err("0001", "用户不存在");
            }
            if (!codeOk(r)) {
                return err("0001", "验证码错误");
            }
            u.addProperty(r.param("action").equals("updatePwd") ? "PASSWORD" : "PASSWORD2", r.param("password"));
            return ok("DUODUO_ID", str(u, "DUODUO_ID"), "MOBLE", str(u, "MOBILE"));
        });
        on("register_mobile.jsp register_vip_mobile.jsp", r -> {
            JsonObject u = user(r.param("customerId"));
            if (u != null && r.jsp.equals("register_mobile.jsp")) {
                return err("0001", "用户名已存在");
            }
            if (r.has("password2") && !r.param("password").equals(r.param("password2"))) {
                return err("0001", "两次密码不一致");
            }
            if (u == null) {
                u = newUser(r.param("customerId"), r.param("password"), r.param("duoduoId"));
            }
            put(u, "EMAIL", r.param("email"), "QQ", r.param("qq"), "IDCARD", r.param("idcard"), "SEX", r.param("sex"));
            if (r.has("customerName")) {
                put(u, "CUS_NAME", r.param("customerName"), "MOBILE", r.param("mobile"));
            }
            return ok("MESSAGE", "注册成功");
        });
        on("basic_mobile.jsp?action=tobe", r -> {
            JsonObject u = user(r.param("customerId"));
            return u == null ? err("0004", "请重新登录") : one(userView(u));
        });
        on("basic_mobile.jsp?action=updateBasic", r -> {
            JsonObject u = user(r.param("customerId"));
            if (u == null) {
                return "0004";
            }
            String[] map = {"name", "CUS_NAME", "nickname", "NICKNAME", "sex", "SEX", "email", "EMAIL", "idcard", "IDCARD",
                "moneyAccount", "MONEY_ACCOUNT", "qq", "QQ", "address", "ADDRESS", "mobile", "MOBILE", "phone", "PHONE"};
            for (int i = 0; i < map.length; i += 2) {
                if (r.params.containsKey(map[i])) {
                    u.addProperty(map[i + 1], r.param(map[i]));
                }
            }
            u.addProperty("CUS_DYB", "0052");
            return "0002";
        });
        on("basic_mobile.jsp?action=updateEmail", r -> {
            JsonObject u = user(r.param("customerId"));
            if (u == null) {
                return "0004";
            }
            u.addProperty("EMAIL", r.param("newEmail"));
            return "0002";
        });
        on("basic_mobile.jsp?action=updatePassword basic_mobile.jsp?action=updatePassword2", r -> {
            JsonObject u = user(r.param("customerId"));
            String k = r.param("action").endsWith("2") ? "PASSWORD2" : "PASSWORD";
            if (u == null) {
                return "0004";
            }
            if (!r.param("oldPassword").equals(str(u, k))) {
                return "0305";
            }
            u.addProperty(k, r.param("newPassword"));
            return "0002";
        });
        on("basic_mobile.jsp?action=checkPassword2", r -> {
            JsonObject u = user(r.param("customerId"));
            return u == null ? "0004" : str(u, "PASSWORD2").isEmpty() ? "0005"
                    : r.param("password2").equals(str(u, "PASSWORD2")) ? "0002" : "0305";
        });
        on("basic_mobile.jsp?action=setPassword2", r -> {
            JsonObject u = user(r.param("customerId"));
            if (u == null) {
                return "0004";
            }
            // the app sends the new second password twice
            if (!r.param("password").equals(r.param("password2"))) {
                return "0005";
            }
            u.addProperty("PASSWORD2", r.param("password2"));
            return "0002";
        });
        on("basic_mobile_uploadImg.jsp?action=uploadImg", r -> {
            JsonObject u = user(r.param("duoduoId"));
            if (u == null || r.file == null) {
                return err("0001", "上传失败");
            }
            String img = "/images/head/" + str(u, "DUODUO_ID") + "_" + id() + ".jpg";
            uploads.put(img, r.file);
            u.addProperty("IMG", img);
            return one(obj("IMG", img));
        });

        // addresses
        on("address_index_mobile.jsp?action=list", r -> list(r, where("addresses", "CUSTOMER_ID", cid(r)), this::address));
        on("address_index_mobile.jsp?action=getDefault", r -> {
            List<JsonObject> l = where("addresses", "CUSTOMER_ID", cid(r));
            List<JsonObject> d = where("addresses", "CUSTOMER_ID", cid(r), "IS_DEFAULT", "1");
            return l.isEmpty() ? err("0003", "暂无收货地址") : put(address((d.isEmpty() ? l : d).get(0)), "STATE", "0002", "MESSAGE", "成功");
        });
        on("address_index_mobile.jsp?action=insert address_index_mobile.jsp?action=update address_index_mobile.jsp?action=del", r -> {
            boolean plain = !r.isNew() && r.query.contains("action");
            String a = r.param("action");
            JsonObject row = a.equals("insert") ? null : find("addresses", "ID", r.param("id"), "CUSTOMER_ID", cid(r));
            if (user(r.param("customerId")) == null || (row == null && !a.equals("insert"))) {
                return plain ? (a.equals("del") ? "0004" : "0005") : err("0001", "地址不存在");
            }
            if (a.equals("del")) {
                remove("addresses", row);
            } else {
                if (row == null) {
                    row = add("addresses", obj("ID", id(), "CUSTOMER_ID", cid(r), "IN_DATE", now()));
                }
                if ("1".equals(r.param("IS_DEFAULT"))) {
                    for (JsonObject other : where("addresses", "CUSTOMER_ID", cid(r))) {
                        other.addProperty("IS_DEFAULT", "0");
                    }
                }
                // an update keeps what it does not send (the old edit screen leaves out an unchanged region)
                String[] map = {"name", "CUS_NAME", "addr", "ADDRESS", "postNum", "POST", "mobilePhone", "MOBILE",
                    "province", "PROVINCE", "city", "CITY", "area", "DISTRICT", "address", "CODE"};
                for (int i = 0; i < map.length; i += 2) {
                    if (a.equals("insert") || r.params.containsKey(map[i])) {
                        row.addProperty(map[i + 1], r.param(map[i]));
                    }
                }
                if (a.equals("insert") || r.params.containsKey("phone1")) {
                    row.addProperty("PHONE", String.join("-", java.util.stream.Stream.of(r.param("phone1"), r.param("phone2"),
                            r.param("phone3")).filter(x -> !x.isEmpty()).toList()));
                }
                row.addProperty("IS_DEFAULT", r.has("IS_DEFAULT") ? r.param("IS_DEFAULT") : str(row, "IS_DEFAULT"));
            }
            // a saved address comes back whole: the checkout's 保存并使用 uses it as the chosen address
            return plain ? "0002" : a.equals("del") ? ok() : put(address(row), "STATE", "0002", "MESSAGE", "成功");
        });
        on("address_find.jsp", r -> {
            String code = r.has("code") ? r.param("code") : "0";
            List<JsonObject> root = new ArrayList<>();
            for (JsonObject a : where("regions", "parent", code)) {
                root.add(obj("text", str(a, "text"), "value", str(a, "value")));
            }
            return ok("root", root);
        });

        // news
        on("newlist_mobile.jsp", r -> list(r, rows("news"), null));
        on("newcontent_mobile.jsp", r -> {
            JsonObject n = find("news", "ID", r.param("id"));
            return n == null ? err("0003", "文章不存在") : one(obj("CONTENT", str(n, "CONTENT")));
        });
        on("news_mobile.jsp?action=view", r -> {
            JsonObject n = find("news", "ID", r.param("contId"));
            return n == null ? err("0003", "文章不存在") : one(fill(n.deepCopy(), NEWS_KEYS));
        });
        on("news_mobile.jsp?action=list", r -> list(r, where("news", "MENU_ID", r.param("menuId")), n -> fill(n.deepCopy(), NEWS_KEYS + ",RN")));
        on("news_mobile.jsp?action=menuInfo", r -> {
            JsonObject m = find("menus", "ID", r.param("menuId"));
            return m == null ? err("0003", "栏目不存在") : one(fill(m.deepCopy(), "ID,DESCRIPTION,SETNUM,MENU_ALIAS,MENU_URL,MENU_NAME"));
        });
        on("fsctchina_mobile.jsp?action=menu", r -> list(r, where("menus", "DUODUO_ID", r.param("duoduoId")), m -> {
            JsonObject first = find("news", "MENU_ID", str(m, "ID"));
            return obj("CONTID", str(first, "ID"), "MENU_NAME", str(m, "MENU_NAME"));
        }));
        on("fsctchina_mobile.jsp?action=showList", r -> list(r, where("news", "DUODUO_ID", r.param("duoduoId")),
                n -> obj("ID", str(n, "MENU_ID"), "CONTID", str(n, "ID"), "MENU_NAME", str(find("menus", "ID", str(n, "MENU_ID")), "MENU_NAME"),
                        "SUMMARY", str(n, "TITLE"))));

        // referral
        on("distribution_mobile.jsp?action=getMyXiaXianList", r -> list(r, filter(downline(r.param("duoduoId")), u ->
                (str(u, "CUS_NAME") + str(u, "MOBILE") + str(u, "DUODUO_ID")).contains(r.param("keywords"))
                        && (!r.has("lev") || r.param("lev").equals(str(u, "LEV")))
                        && (!r.has("from") || str(u, "REG_DATE").compareTo(r.param("from")) >= 0)
                        && (!r.has("to") || str(u, "REG_DATE").compareTo(r.param("to") + "~") <= 0)), null));
        on("distribution_mobile.jsp?action=getConsumeList", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject u : downline(r.param("duoduoId"))) {
                for (JsonObject m : where("orders", "DUODUO_ID", str(u, "DUODUO_ID"), "STATE", "1")) {
                    rows.add(obj("ORDER_ID", str(m, "ORDER_ID"), "SHOP_TITLE", str(m, "SHOP_TITLE"), "MONEY", str(m, "ORDER_PRICE"),
                            "PAY_TIME", str(m, "PAY_TIME"), "LEV", str(u, "LEV"), "DUODUO_ID", str(u, "DUODUO_ID")));
                }
            }
            return list(r, rows, null);
        });
        on("distribution_mobile.jsp?action=getAwardDetailList", r -> {
            List<JsonObject> l = filter(where("awards", "DUODUO_ID", r.param("duoduoId")), a ->
                    (str(a, "ORDER_ID") + str(a, "AWARD_FROM")).contains(r.param("keywords"))
                            && (!r.has("lev") || r.param("lev").equals(str(a, "AWARD_LEVEL")))
                            && (!r.has("from") || str(a, "AWARD_DATE").compareTo(r.param("from")) >= 0)
                            && (!r.has("to") || str(a, "AWARD_DATE").compareTo(r.param("to") + "~") <= 0));
            double rmb = 0, e = 0;
            for (JsonObject a : l) {
                rmb += num(a, "AWARD_DYB");
                e += num(a, "AWARD_E");
            }
            return list(r, l, null, "RMB", money(rmb), "E", money(e));
        });
        on("distribution_mobile.jsp?action=getConsumeByOrderId", r -> {
            List<JsonObject> l = where("awards", "ORDER_ID", r.param("OrderId"));
            if (l.isEmpty()) {
                return err("0003", "暂无数据");
            }
            JsonObject v = l.get(0).deepCopy();
            // A level without an award row reads "0", which the screen shows as (暂无).
            for (int n = 1; n <= 3; n++) {
                put(v, "DUODUO_ID_" + n, "0", "A" + n, "0", "AWARD_DYB_" + n, "0", "AWARD_E_" + n, "0");
            }
            for (JsonObject a : l) {
                String n = str(a, "AWARD_LEVEL");
                // An is the reward's share of the order in percent.
                double share = num(a, "0".equals(str(a, "AWARD_TYPE")) ? "AWARD_DYB" : "AWARD_E") * 100 / num(a, "ORDER_PRICE");
                put(v, "DUODUO_ID_" + n, str(a, "DUODUO_ID"), "A" + n, money(share), "AWARD_DYB_" + n, str(a, "AWARD_DYB"),
                        "AWARD_E_" + n, str(a, "AWARD_E"));
            }
            return one(v);
        });
        on("mybusiness_mobile.jsp?action=myagent mybusiness_mobile.jsp?action=myjxs mybusiness_mobile.jsp?action=mybsj", r ->
                list(r, where("users", "FATHER_ID", r.param("duoduoId"), "ROLE", r.param("action")), this::userView));
        on("mybusiness_mobile.jsp?action=mysupplier", r -> list(r, where("shops", "FATHER_ID", r.param("duoduoId")),
                h -> obj("SHOP_TITLE", str(h, "SHOP_NAME"), "COMPANYID", str(h, "SHOP_ID"), "REG_DATE", str(h, "REG_DATE"))));

        // other
        on("version_mobile.jsp", r -> {
            JsonObject v = db.getAsJsonObject("version");
            return ok("VERSIONCODE", str(v, "VERSIONCODE"), "VERSIONNAME", str(v, "VERSIONNAME"), "root", List.of(v));
        });
        on("message_mobile.jsp?action=insert", r -> {
            add("feedback", obj("CUSTOMER_ID", r.param("customerId"), "EMAIL", r.param("shopId"), "SUMMARY", r.param("summary"), "IN_DATE", now()));
            return ok("MESSAGE", "提交成功");
        });
    }

    static final String NEWS_KEYS = "SUMMARY,AUTHOR,DUODUO_ID,MENU_ID,INFOKEY,TITLE,PIC_URL2,ID,MODEL_TYPE,CREATE_TIME,PIC_URL,UPDATE_TIME,CONTENT";

    final java.util.Map<String, byte[]> uploads = new java.util.HashMap<>();

    /** The member's login name whichever of its names was sent as customerId. */
    String cid(Req r) {
        JsonObject u = user(r.param("customerId"));
        return u == null ? r.param("customerId") : str(u, "CUSTOMER_ID");
    }

    boolean codeOk(Req r) {
        return find("codes", "TO", r.param("customerId"), "CODE", r.param("sendNumber")) != null;
    }

    JsonObject newUser(String cid, String pwd, String father) {
        String ddid = "10" + id();
        return add("users", obj("CUSTOMER_ID", cid, "PASSWORD", pwd, "DUODUO_ID", ddid, "FATHER_ID", father,
                "CUS_NAME", cid, "MOBILE", cid.contains("@") ? "" : cid, "EMAIL", cid.contains("@") ? cid : "",
                "CUS_DYB", "0051", "TYPES", "1", "CUSTOMERTYPES", "1", "REG_DATE", now(), "TOTAL_MONEY_A", "0.00",
                "TOTAL_MONEY_B", "0.00", "LPQ", "0", "EJIFEN", "0", "CUS_TEXT", "CUS" + ddid));
    }

    /** The member as login and profile read it, without its passwords; PWD2 tells whether one is set. */
    JsonObject userView(JsonObject u) {
        JsonObject v = fill(u.deepCopy(), USER_KEYS);
        v.remove("PASSWORD");
        v.remove("PASSWORD2");
        v.addProperty("PWD2", str(u, "PASSWORD2").isEmpty() ? "0213" : "0212");
        if (str(u, "SEX").isEmpty()) {
            v.addProperty("SEX", "0");
        }
        return v;
    }

    JsonObject address(JsonObject a) {
        return put(fill(a.deepCopy(), ADDRESS_KEYS), "RN", str(a, "ID"));
    }

    /** Members up to three levels below a member code, each with its LEV. */
    List<JsonObject> downline(String ddid) {
        List<JsonObject> out = new ArrayList<>();
        List<String> level = List.of(ddid);
        for (int lev = 1; lev <= 3; lev++) {
            List<String> next = new ArrayList<>();
            for (JsonObject u : rows("users")) {
                if (!str(u, "DUODUO_ID").isEmpty() && level.contains(str(u, "FATHER_ID"))) {
                    out.add(put(userView(u), "LEV", String.valueOf(lev)));
                    next.add(str(u, "DUODUO_ID"));
                }
            }
            level = next;
        }
        return out;
    }
}
