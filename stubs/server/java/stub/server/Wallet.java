// Stand-in for the app's back-end server: wallet (A/B coins, e-coupons, e-points, stored-value and credit
// cards), transfers, recharge orders, and the one-yuan lottery with its red packets.
package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers request handlers in its constructor, each under one or more page-and-action names,
 * that read and write shared tables (users, ledger, cards, cardlog, recharges, rounds, tickets,
 * grabs) through helpers of the parent class and answer JSON objects. Balance changes in
 * cash-outs, transfers, ticket purchases and red-packet grabs go through spend. The transfer
 * method checks both members, the optional second password, the amount and the balance before
 * moving funds. Lottery reads pass each round through draw first: draw moves a sold-out round to a
 * countdown and, once its time has passed, picks the winning code from the summed ticket times. A
 * purchase calls draw right after adding its tickets.
 */
abstract class Wallet extends Mall {

    Wallet() {
        // balances and ledgers
        on("my_index_mobile.jsp?action=abe", r -> {
            JsonObject u = find("users", "DUODUO_ID", r.param("duoduoId"));
            return u == null ? err("0214", "未开通钱包") : one(obj("TOTAL_MONEY_A", str(u, "TOTAL_MONEY_A"), "TOTAL_MONEY_B",
                    str(u, "TOTAL_MONEY_B"), "TOTAL_EJIFEN", str(u, "EJIFEN"), "A_RECORD", str(u, "LPQ")));
        });
        on("my_index_mobile.jsp?action=b", r -> one(obj("TOTAL_MONEY", str(find("users", "DUODUO_ID", r.param("duoduoId")), "TOTAL_MONEY_B"))));
        on("my_index_mobile.jsp?action=a_list my_index_mobile.jsp?action=b_list my_index_mobile.jsp?action=e_list "
                + "my_index_mobile.jsp?action=ejf_list", r -> {
            String kind = r.param("action").replace("_list", "").toUpperCase();
            JsonObject u = find("users", "DUODUO_ID", r.param("duoduoId"));
            List<JsonObject> l = filter(where("ledger", "DUODUO_ID", r.param("duoduoId"), "KIND", kind), x ->
                    (!r.has("dotime") || str(x, "ADD_TIME").compareTo(r.param("dotime")) >= 0)
                            && (!r.has("gotime") || str(x, "ADD_TIME").compareTo(r.param("gotime") + "~") <= 0)
                            && (!r.param("select_state").equals("1") || num(x, "ADD_MONEY") > 0)
                            && (!r.param("select_state").equals("2") || num(x, "ADD_MONEY") < 0));
            double in = 0, out = 0; // out is negative: the app adds both for the balance
            for (JsonObject x : l) {
                in += Math.max(0, num(x, "ADD_MONEY"));
                out += Math.min(0, num(x, "ADD_MONEY"));
            }
            String field = kind.equals("A") ? "TOTAL_MONEY_A" : kind.equals("B") ? "TOTAL_MONEY_B" : kind.equals("E") ? "LPQ" : "EJIFEN";
            return list(r, reverse(l), null, "TOTALMONERY_A", str(u, "TOTAL_MONEY_A"), "MONERY_A", str(u, "TOTAL_MONEY_A"),
                    "ADD_MONEY", money(in), "USE_MONEY", money(out), "LPQ_RECORD", str(u, field));
        });
        on("my_index_mobile.jsp?action=abiduixian", r -> {
            JsonObject u = find("users", "DUODUO_ID", r.param("duoduoId"));
            double m = r.numParam("get_money");
            if (u == null || m <= 0 || m > num(u, "TOTAL_MONEY_A")) {
                return err("0001", u == null ? "会员不存在" : m <= 0 ? "请输入正确的金额" : "A币余额不足");
            }
            spend(u, "TOTAL_MONEY_A", "A", -m, "A币兑现", id());
            return ok("MESSAGE", "兑现申请已提交");
        });

        // transfers
        on("dybadmin_mobile.jsp?action=e_duoduoId", r -> {
            List<JsonObject> root = new ArrayList<>();
            for (JsonObject u : rows("users")) {
                if (r.param("inputValue").equals(str(u, "DUODUO_ID")) || r.param("inputValue").equals(str(u, "MOBILE"))) {
                    root.add(obj("TEXT", str(u, "CUS_NAME"), "VAL", str(u, "DUODUO_ID")));
                }
            }
            return root.isEmpty() ? err("0001", "该会员不存在") : ok("REGTYPE", "1", "root", root);
        });
        on("dybadmin_mobile.jsp?action=e_count", r -> ok("DYB_E_TOTAL", str(find("users", "DUODUO_ID", r.param("duoduoId")), "LPQ")));
        on("dybadmin_mobile.jsp?action=e_pass", r -> transfer(r.param("duoduoId"), r.param("inputValue"), r.numParam("money"), "LPQ", "E", null));
        on("dybadmin_mobile.jsp?action=songlpqa", r -> transfer(r.param("duoduoId"), r.param("inputDuoduoid"), r.numParam("inputMoney"), "LPQ", "E",
                r.param("pwd2")));
        on("dybadmin_mobile.jsp?action=songejifen", r -> transfer(r.param("duoduoId"), r.param("inputDuoduoid"), r.numParam("inputMoney"), "EJIFEN",
                "EJF", null));
        on("dybadmin_mobile.jsp?action=checkNoCard", r -> {
            List<JsonObject> l = where("users", "MOBILE", r.param("mobile"));
            return list(r, l, u -> obj("TEXT", str(u, "CUS_NAME"), "VAL", str(u, "DUODUO_ID"), "CUSTOMERID", str(u, "CUSTOMER_ID")),
                    "STATE", "0002", "MESSAGE", "成功", "DYBCOUNT", String.valueOf(l.size()));
        });
        on("dybadmin_mobile.jsp?action=noCard", r -> {
            JsonObject to = r.has("customer") ? user(r.param("customer")) : find("users", "MOBILE", r.param("mobile"));
            if (to == null) {
                if (!r.param("mobile").matches("1\\d{10}")) {
                    return err("0001", "请输入正确的手机号码");
                }
                to = newUser(r.param("mobile"), r.param("mobile").substring(5), r.param("duoduoId"));
                to.addProperty("CUS_NAME", r.has("customerName") ? r.param("customerName") : r.param("mobile"));
            }
            return transfer(r.param("duoduoId"), str(to, "DUODUO_ID"), r.numParam("ebi"), "LPQ", "E", null);
        });

        // recharge orders: paid through the bank stand-ins, which answer unpaid
        on("dybadmin_mobile.jsp?action=recharge_b dybadmin_mobile.jsp?action=DYB_CZK dybadmin_mobile.jsp?action=recharge_e", r -> {
            if (r.numParam("money") <= 0 || find("users", "DUODUO_ID", r.param("duoduoId")) == null) {
                return err("0001", r.numParam("money") <= 0 ? "请输入正确的金额" : "会员不存在");
            }
            JsonObject ord = add("recharges", obj("ORDER_ID", "CZ" + id(), "DUODUO_ID", r.param("duoduoId"), "SHOP_DUODUO_ID",
                    r.param("shop_duoduoId"), "TOTAL_RMB", money(r.numParam("money")), "ABPS", r.param("action"), "STATE", "0", "IN_DATE", now()));
            return ok("ORDER_ID", str(ord, "ORDER_ID"), "TOTAL_RMB", str(ord, "TOTAL_RMB"), "ABPS", str(ord, "ABPS"));
        });

        // stored-value and credit cards held at shops
        on("foodorder_mobile.jsp?action=getMemberCzListByDid foodorder_mobile.jsp?action=getMemberCreditListByDid", r ->
                list(r, where("cards", "DUODUO_ID", r.param("duoduoId"), "KIND", r.param("action").contains("Cz") ? "cz" : "credit"), this::card));
        on("foodorder_mobile.jsp?action=getMemberCzListBy2Did foodorder_mobile.jsp?action=getMemberCreditListBy2Did", r -> {
            String kind = r.param("action").contains("Cz") ? "cz" : "credit";
            List<JsonObject> l = where("cardlog", "DUODUO_ID", r.param("duoduoId"), "SHOP_DUODUO_ID", r.param("shop_duoduoId"), "KIND", kind);
            // each row's amount is in SPEND; TAG 0 is a top-up or repayment (RMB the money paid in), TAG 1 a spending
            double in = 0, paid = 0, out = 0;
            for (JsonObject x : l) {
                if (str(x, "TAG").equals("0")) {
                    in += num(x, "SPEND");
                    paid += num(x, "RMB");
                } else {
                    out += num(x, "SPEND");
                }
            }
            return list(r, reverse(l), x -> put(card(x), "COMPANY_NAME", str(card(x), "SHOP_NAME")), "CZ", money(in), "RMB", money(paid),
                    "HUIKUAN", money(in), "SPEND", money(out));
        });

        // red packets of the lottery
        on("yiyuan_mobile.jsp?action=getMyRp", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject round : rows("rounds")) {
                double mine = 0;
                for (JsonObject g : where("grabs", "ORDER_ID", str(round, "ORDER_ID"), "DUODUO_ID", r.param("duoduoId"))) {
                    mine += num(g, "PROD_E");
                }
                if (mine > 0) {
                    l.add(obj("ORDER_ID", str(round, "ORDER_ID"), "ORDER_NAME", str(round, "ORDER_NAME"), "MY_RP_AMOUNT", mine));
                }
            }
            return list(r, l, null);
        });
        on("yiyuan_mobile.jsp?action=getRpByDetail", r -> {
            JsonObject round = find("rounds", "ORDER_ID", r.param("orderId"));
            List<JsonObject> grabs = where("grabs", "ORDER_ID", r.param("orderId"));
            double mine = 0;
            for (JsonObject g : where("grabs", "ORDER_ID", r.param("orderId"), "DUODUO_ID", r.param("duoduoId"))) {
                mine += num(g, "PROD_E");
            }
            return round == null ? err("0003", "暂无数据") : one(obj("RP_NUM", grabs.size(), "RP_AMOUNT", num(round, "RP_E"),
                    "MY_RP_AMOUNT", mine, "RP_LIST", grabs));
        });
        on("yiyuan_mobile.jsp?action=GrapGiftMoney yiyuan_e_mobile.jsp?action=GrapGiftEjf", r -> {
            JsonObject round = find("rounds", "ORDER_ID", r.param("orderId"));
            JsonObject u = find("users", "DUODUO_ID", r.param("duoduoId"));
            boolean e = r.param("action").endsWith("Ejf");
            int can = canGrab(round, r.param("duoduoId"));
            double left = num(round, "RP_E") - sum(where("grabs", "ORDER_ID", r.param("orderId")), "PROD_E");
            if (u == null || can <= 0) {
                return one(obj("CODE", -1, "E_PV", "0", "PROD_E", 0, "PROD_EJF", 0));
            }
            if (left <= 0) {
                return one(obj("CODE", 0, "E_PV", "0", "PROD_E", 0, "PROD_EJF", 0));
            }
            double got = Math.min(left, Math.round(left * (0.2 + 0.5 * random.nextDouble()) * 100) / 100.0);
            add("grabs", obj("ORDER_ID", r.param("orderId"), "DUODUO_ID", r.param("duoduoId"), "GRAP_DATE", now(), "PROD_E", money(got)));
            spend(u, e ? "EJIFEN" : "LPQ", e ? "EJF" : "E", got, "夺宝红包 " + r.param("orderId"), r.param("orderId"));
            return one(obj("CODE", 1, "E_PV", "0", "PROD_E", got, "PROD_EJF", got));
        });

        // lottery rounds
        on("yiyuan_mobile.jsp?action=getYiYuanProductList yiyuan_e_mobile.jsp?action=getYiYuanEProductList", r ->
                list(r, filter(rounds(r), x -> r.param("type").equals("1") ? state(x) == 0 : !r.param("type").equals("2") || state(x) >= 1),
                        x -> roundView(x, r.param("duoduoId"))));
        on("yiyuan_mobile.jsp?action=getYiYuanDetail", r -> detail(r));
        on("yiyuan_mobile.jsp?action=getYiYuanDetailList", r -> users(r));
        on("yiyuan_e_mobile.jsp?action=getYiYuanEDetailList", r -> r.has("page") ? users(r) : detail(r));
        on("yiyuan_mobile.jsp?action=getMyYiYuan yiyuan_e_mobile.jsp?action=getMyYiYuanE", r -> list(r, filter(rounds(r), x ->
                myTickets(x, r.param("duoduoId")) > 0 && (r.param("type").equals("1") ? state(x) < 2 : !r.param("type").equals("2") || state(x) >= 2)),
                x -> roundView(x, r.param("duoduoId"))));
        on("yiyuan_mobile.jsp?action=getLotteryYiYuanList yiyuan_e_mobile.jsp?action=getLotteryYiYuanEList", r ->
                list(r, filter(rounds(r), x -> r.param("duoduoId").equals(str(x, "LOTTERY_DUODUO_ID"))), x -> roundView(x, r.param("duoduoId"))));
        // one row per ticket of mine in a drawn round; IS_USE 1 once its red packet was grabbed (RP_E the amount), else 0
        on("yiyuan_mobile.jsp?action=getMyFinishYiYuan yiyuan_e_mobile.jsp?action=getMyFinishYiYuanE", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject x : filter(rounds(r), x -> state(x) >= 2)) {
                List<JsonObject> mine = where("tickets", "ORDER_ID", str(x, "ORDER_ID"), "DUODUO_ID", r.param("duoduoId"));
                List<JsonObject> got = where("grabs", "ORDER_ID", str(x, "ORDER_ID"), "DUODUO_ID", r.param("duoduoId"));
                for (int i = 0; i < mine.size(); i++) {
                    l.add(obj("ORDER_ID", str(x, "ORDER_ID"), "ORDER_STATE", str(x, "ORDER_STATE"), "LOTTERY_CODE", str(mine.get(i), "LOTTERY_CODE"),
                            "IS_USE", i < got.size() ? "1" : "0", "ORDER_RP_STATE", canGrab(x, r.param("duoduoId")) > 0 ? "1" : "0",
                            "RP_E", i < got.size() ? str(got.get(i), "PROD_E") : "", "EJF", ""));
                }
            }
            return list(r, l, null);
        });
        on("yiyuan_mobile.jsp?action=getMyLotteryCodeList", r -> list(r, where("tickets", "ORDER_ID", r.param("orderId"),
                "DUODUO_ID", r.param("duoduoId")), null));
        on("pay_YiYuan_mobile.jsp?action=abpdyb pay_YiYuan_mobile.jsp?action=ePay", r -> {
            JsonObject u = user(r.param("customerId"));
            JsonObject round = find("rounds", "ORDER_ID", r.param("ORDER_ID"));
            int n = r.intParam("num", 0);
            boolean e = r.param("action").equals("ePay");
            double price = n * num(round, "UNIT_PRICE");
            if (u == null || round == null || n <= 0 || state(round) != 0) {
                return err("0001", round != null && state(round) != 0 ? "本期已结束" : "参数错误");
            }
            if (n > num(round, "TOTAL_NUM") - where("tickets", "ORDER_ID", str(round, "ORDER_ID")).size()) {
                return err("0005", "剩余份数不足");
            }
            if (e ? price > num(u, "LPQ") : price > num(u, "TOTAL_MONEY_A") + num(u, "TOTAL_MONEY_B")) {
                return err("0006", "余额不足");
            }
            if (e) {
                spend(u, "LPQ", "E", -price, "一元夺宝 " + str(round, "ORDER_ID"), str(round, "ORDER_ID"));
            } else {
                // B coins first, the rest from A coins
                double b = Math.min(price, num(u, "TOTAL_MONEY_B"));
                spend(u, "TOTAL_MONEY_B", "B", -b, "一元夺宝 " + str(round, "ORDER_ID"), str(round, "ORDER_ID"));
                spend(u, "TOTAL_MONEY_A", "A", b - price, "一元夺宝 " + str(round, "ORDER_ID"), str(round, "ORDER_ID"));
            }
            // to the millisecond: the draw sums these times
            String at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new java.util.Date());
            for (int i = 0; i < n; i++) {
                int sold = where("tickets", "ORDER_ID", str(round, "ORDER_ID")).size();
                add("tickets", obj("ORDER_ID", str(round, "ORDER_ID"), "DUODUO_ID", str(u, "DUODUO_ID"), "NICKNAME", str(u, "CUS_NAME"),
                        "LOTTERY_CODE", String.valueOf(10000001 + sold), "ORDER_TIME", at));
            }
            draw(round);
            return ok("MESSAGE", "支付成功");
        });
    }

    List<JsonObject> reverse(List<JsonObject> l) {
        List<JsonObject> out = new ArrayList<>(l);
        java.util.Collections.reverse(out);
        return out;
    }

    static double sum(List<JsonObject> l, String k) {
        double t = 0;
        for (JsonObject o : l) {
            t += num(o, k);
        }
        return t;
    }

    /** Moves an amount of one balance between members; refuses unknown members, bad amounts and overdrafts. */
    JsonObject transfer(String from, String to, double amount, String field, String kind, String pwd2) {
        JsonObject a = find("users", "DUODUO_ID", from), b = find("users", "DUODUO_ID", to);
        if (a == null || b == null) {
            return err("0001", "该会员不存在");
        }
        if (pwd2 != null && !pwd2.equals(str(a, "PASSWORD2"))) {
            return err("0305", "二级密码错误");
        }
        if (amount <= 0 || from.equals(to)) {
            return err("0001", amount <= 0 ? "请输入正确的数量" : "不能转给自己");
        }
        if (amount > num(a, field)) {
            return err("0004", "余额不足");
        }
        spend(a, field, kind, -amount, "转给 " + to, id());
        spend(b, field, kind, amount, "来自 " + from, String.valueOf(seq));
        return ok("MESSAGE", "转账成功");
    }

    JsonObject card(JsonObject c) {
        return put(c.deepCopy(), "SHOP_NAME", str(find("shops", "DUODUO_ID", str(c, "SHOP_DUODUO_ID")), "SHOP_NAME"));
    }

    // ---- lottery ----

    /** Cash rounds for yiyuan_mobile.jsp, e-point rounds for yiyuan_e_mobile.jsp, of one shop when shopId is sent. */
    List<JsonObject> rounds(Req r) {
        rows("rounds").forEach(this::draw);
        return where("rounds", "E", r.jsp.startsWith("yiyuan_e") ? "1" : "0", "SHOP_ID", r.opt("shopId"));
    }

    static int state(JsonObject round) {
        return (int) num(round, "ORDER_STATE");
    }

    int myTickets(JsonObject round, String ddid) {
        return where("tickets", "ORDER_ID", str(round, "ORDER_ID"), "DUODUO_ID", ddid).size();
    }

    /** Red-packet grabs left: one per ticket bought, once the round is drawn. */
    int canGrab(JsonObject round, String ddid) {
        return round == null || state(round) < 2 ? 0
                : myTickets(round, ddid) - where("grabs", "ORDER_ID", str(round, "ORDER_ID"), "DUODUO_ID", ddid).size();
    }

    JsonObject roundView(JsonObject x, String ddid) {
        int mine = myTickets(x, ddid);
        JsonObject v = fill(x.deepCopy(), "LOTTERY_CODE,LOTTERY_CUS_NAME,LOTTERY_DUODUO_ID,LOTTERY_TIME,SSE,CREATE_TIME");
        JsonObject w = find("users", "DUODUO_ID", str(x, "LOTTERY_DUODUO_ID"));
        return put(v, "ORDER_STATE", state(x), "UNIT_PRICE", (int) num(x, "UNIT_PRICE"), "TOTAL_NUM", (int) num(x, "TOTAL_NUM"),
                "BUY_NUM", where("tickets", "ORDER_ID", str(x, "ORDER_ID")).size(), "MY_BUY_NUM", mine, "MY_CAN_NUM", canGrab(x, ddid),
                "IS_USE", canGrab(x, ddid) > 0 ? 0 : 1, "CUS_NAME", str(find("users", "DUODUO_ID", ddid), "CUS_NAME"),
                "DUODUO_ID", ddid, "LOTTERY_CUS_NAME", str(w, "CUS_NAME"), "RP_E", str(x, "RP_E"), "PIC", str(x, "PIC"));
    }

    JsonObject detail(Req r) {
        JsonObject x = find("rounds", "ORDER_ID", r.param("orderId"));
        if (x != null) {
            draw(x);
        }
        return x == null ? err("0003", "本期不存在") : one(roundView(x, r.param("duoduoId")));
    }

    JsonObject users(Req r) {
        return list(r, reverse(where("tickets", "ORDER_ID", r.param("orderId"))), null);
    }

    /**
     * A sold-out round counts down (state 1) to its draw time, ten minutes on; read after that, it is drawn by the
     * rule YiYuanHelpActivity shows (state 3, not yet shipped): the purchase times of the last 20% of the tickets
     * (rounded up), each read as HHmmssSSS, summed, plus the last five digits of an index of our own (SSE), modulo
     * the round's shares, plus 10000001, is the lucky number; its holder wins.
     */
    void draw(JsonObject round) {
        List<JsonObject> sold = where("tickets", "ORDER_ID", str(round, "ORDER_ID"));
        if (state(round) == 0 && sold.size() >= num(round, "TOTAL_NUM")) {
            put(round, "ORDER_STATE", "1", "LOTTERY_TIME",
                    new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() + 600000));
        } else if (state(round) == 1 && str(round, "LOTTERY_TIME").compareTo(now()) <= 0) {
            int index = 300000 + random.nextInt(100000); // in hundredths: 3000.00 to 3999.99
            long sum = index % 100000;
            for (JsonObject t : sold.subList(sold.size() - (sold.size() + 4) / 5, sold.size())) {
                sum += Long.parseLong(str(t, "ORDER_TIME").substring(11).replaceAll("\\D", ""));
            }
            String code = String.valueOf(10000001 + sum % (long) num(round, "TOTAL_NUM"));
            JsonObject win = find("tickets", "ORDER_ID", str(round, "ORDER_ID"), "LOTTERY_CODE", code);
            put(round, "ORDER_STATE", "3", "LOTTERY_CODE", code, "LOTTERY_DUODUO_ID", str(win, "DUODUO_ID"), "SSE", money(index / 100.0));
        }
    }
}
