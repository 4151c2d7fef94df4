// Stand-in for the app's back-end server: home page, products, categories, search, favourites, cart,
// orders and paying orders from the member's own balances.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the app's mall requests from in-memory JSON tables: each on(...) call ties one or more
 * request names to a handler that reads, filters, sorts or updates rows. The constructor first
 * totals every stored order, then registers the handlers. At checkout, cart_down_mobile.jsp turns
 * the cart message into lines with cartLines and choice and groups them into one order per shop
 * with newOrder and total. abpdyb then uses payment to work out what the member's balances cover,
 * deducts them with spend, marks the orders paid and passes referral awards up to three levels
 * through award.
 */
abstract class Mall extends Accounts {
    static final String PRODUCT_ALIAS = "PRODUCT_ID=PID=ID=PRO_ID;NAME=PRODUCT_NAME=PNAME=PRO_NAME=PROD_NAME;"
            + "PRODUCT_PIC=PIC=PIC_URL=IMG_URL;PRODUCT_PRICE=VIP_PRICE=PRICE;REALPAY=CASH;PV=DYB=P_PV;"
            + "PRODUCT_MARKET_PRICE=MARKET_PRICE;TYPES=P_TYPE;SHOP_TITLE=SHOP_NAME";
    static final String PRODUCT_KEYS = "PRODUCT_VIDEO,TYPE_ID,CITY,ATTR_PROPERTY,SALE_NUM,PROD_STATE,PROD_TYPE,HTMLPATH,A_PRICE,"
            + "proIntro,SHOP_INFO,SHOP_STATE,CLICK,INTRO,PNUM,PROVINCE,IS_SALE,ADDRESS,J_PV,TOTALEBI,BUY_TYPE,SHOPINFO,"
            + "MAIL_PRICE,ATTR,CTL,INSTRUCTIONS,IS_DYB_PRODUCT,P2,PIC1,PIC2,PIC3,PIC4,MULTI_ATTR_PRICE,IS_MULTIATTR,IS_ATTR,RN";
    static final String LINE_ALIAS = "ORDER_ID=orderId;PROD_NAME=prodName;IN_DATE=in_date;SHOP_ID=shopId;PRODUCT_ID=productId;"
            + "AMOUNT=nums;SHOP_TITLE=shopName=COMPANYNAME=SHOP_NAME=SELLER_NAME;PRICE=perPrice;MOD_PRICE=modPrice;PIC=pic;"
            + "PV_PRICE=pv_price=PV;YOUHUI=youhui;RECEIPT=receipt;SEND_MONEY=sendMoney;ISLPQ=is_lpq";
    static final String ORDER_KEYS = "SHOP_TITLE,PAY_WAY,ORDER_ID,HTMLPATH,RN,PV_PRICE,AMOUNT,PV,YOUHUI,MOD_PRICE,COMPANYNAME,"
            + "IN_DATE,PIC,SEND_MONEY,STATE,PRODUCT_ID,RECEIPT_TITLE,SHOP_ID,PROD_NAME,ISLPQ,RECEIPT,ATTR,SHOP_NAME,RECEIVER,"
            + "PHONE,MOBILE,POST,PROVINCE,CITY,DISTRICT,ADDRESS,SEND,PRICE,PAY_TIME,RECKON_TIME,ORDER_STATE,OFFLINE_ORDER_ID,"
            + "OFFLINE_ORDER_STATE,ORDER_PWD,ROOMNO,ROOM_NAME,ROOM_TIME,SELLER_NAME,SELLER_DUODUOID,SELLER_ID,PAY_RMB,PROD_E,"
            + "PROD_PRICE,ORDER_PRICE,ORDER_TIME,DYB_A,DYB_B,CTL,NEWSTATE,MID_ORDER_STATE,PAY_ID,CREATOR,SEND_TIME,COME_PRICE,"
            + "PRESENT_E,TYPES,WULIU_CODE,WULIU_NUMBER,CS,CS_LOG,TOTAL_PRICE,CREATE_DATE,SHOP_MOBILE,orderId,prodName,in_date,"
            + "shopId,productId,nums,shopName,perPrice,modPrice,pic,pv_price,LPQ_PV,is_lpq,LPQ_B,LPQ_E,youhui,duoying_money,"
            + "receipt,sendMoney";

    Mall() {
        for (JsonObject ord : rows("orders")) {
            total(ord);
        }
        // home page, products, categories
        on("product_index_mobile.jsp?action=index", r -> list(r, limit(where("ads", "POSITION", r.opt("position"),
                "POSITION_PARENT", r.opt("position_parent")), r.intParam("num", 100)), null));
        on("product_index_mobile.jsp?action=index_ad", r -> list(r, where("ads", "POSITION", r.has("position") ? r.param("position") : "INDEX_AD"), null));
        on("product_index_mobile.jsp?action=index_lg", r -> list(r, where("ads", "POSITION", "INDEX_LG"), null));
        on("product_index_mobile.jsp?action=guessLikeProduct product_index_mobile.jsp?action=index_f", r -> list(r, mallGoods(), this::prod));
        on("product_index_mobile.jsp?action=index_tj", r -> list(r, limit(sort(mallGoods(), "SALE_NUM", true), 6), this::prod));
        on("ebi_mobile.jsp?action=index", r -> list(r, sorted(r, filter(mallGoods(), p -> has(str(p, "EBI"), r.has("type") ? r.param("type") : "")),
                r.param("order")), this::prod));
        on("product_index_mobile.jsp?action=kind_list", r -> {
            List<JsonObject> kids = where("kinds", "PARENT", r.has("id") ? r.param("id") : "0");
            // pid=2 asks for the third level: below a top kind that is its grandchildren
            if (r.param("pid").equals("2") && str(find("kinds", "KIND_ID", r.param("id")), "PARENT").equals("0")) {
                List<JsonObject> third = new ArrayList<>();
                for (JsonObject k : kids) {
                    third.addAll(where("kinds", "PARENT", str(k, "KIND_ID")));
                }
                kids = third;
            }
            return list(r, kids, null, "KIND_NAME", str(find("kinds", "KIND_ID", r.param("id")), "KIND_NAME"));
        });
        on("product_index_mobile.jsp?action=prod_list", r -> list(r, sorted(r, filter(mallGoods(), p -> inKind(p, r.param("id"))), r.param("type")), this::prod));
        on("product_index_mobile.jsp?action=getEjfProductList", r -> list(r, sorted(r, filter(mallGoods(), p ->
                str(p, "TYPES").equals("4") && inKind(p, r.param("id"))), r.param("type")), this::prod));
        on("product_mobile.jsp", r -> {
            JsonObject p = find("products", "PRODUCT_ID", r.param("product_id"));
            return p == null ? err("0003", "商品不存在") : one(prod(p));
        });
        on("getAttr.jsp", r -> {
            JsonObject p = find("products", "PRODUCT_ID", r.param("id"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : p == null ? List.<JsonObject>of() : items(p, "ATTR_PRICES")) {
                boolean all = num(a, "STOCK") > 0;
                // attrStr is "name:value;name2:value2"; each value is one of the row's ATTR values
                for (String pair : r.param("attrStr").split(";")) {
                    all &= has(str(a, "ATTR"), pair.substring(pair.lastIndexOf(':') + 1).trim());
                }
                if (all) {
                    rows.add(a);
                }
            }
            JsonObject res = obj("STATE", "002", "MESSAGE", "成功", "attrsStr", new JsonArray());
            for (JsonObject a : sort(rows, "VIP_PRICE", false)) {
                res.getAsJsonArray("attrsStr").add(str(a, "ATTR"));
            }
            if (!rows.isEmpty()) {
                JsonObject lo = sort(rows, "VIP_PRICE", false).get(0), hi = sort(rows, "VIP_PRICE", true).get(0);
                put(res, "Min_TYPES", str(lo, "TYPES"), "Max_TYPES", str(hi, "TYPES"), "Min_VIP_PRICE", num(lo, "VIP_PRICE"),
                        "Max_VIP_PRICE", num(hi, "VIP_PRICE"), "Min_CASH", num(lo, "CASH"), "Max_CASH", num(hi, "CASH"),
                        "Min_LPQ_E", num(lo, "LPQ_E"), "Max_LPQ_E", num(hi, "LPQ_E"));
            }
            return res;
        });
        on("product_comment_mobile.jsp?action=getProFrontNewComm product_comment_mobile.jsp?action=getProductComment", r -> {
            List<JsonObject> all = where("comments", "PRODUCT_ID", r.param("id"));
            String f = r.param("filter");
            List<JsonObject> l = filter(all, c -> f.isEmpty() || f.equals("0") || f.equals("4") && !str(c, "COMMENT_PIC").isEmpty()
                    || f.equals(grade(c)));
            return list(r, l, null, "RECORD_COUNT", all.size(), "GOOD_COUNT", count(all, "1"), "MEDIUM_COUNT", count(all, "2"),
                    "BAD_COUNT", count(all, "3"), "PIC_COUNT", filter(all, c -> !str(c, "COMMENT_PIC").isEmpty()).size());
        });
        on("search_mobile.jsp", r -> {
            List<JsonObject> l = filter(mallGoods(), p -> str(p, "NAME").contains(r.param("keyword")));
            return l.isEmpty() && r.path.contains("/shopmobile/") ? "0003" : list(r, l, this::prod);
        });
        on("ProductListByShopid_mobile.jsp", r -> list(r, filter(mallGoods(), p -> str(p, "SHOP_ID").equals(r.param("id"))), this::prod));
        on("shop_mobile.jsp?action=getQQService", r -> {
            // one row per QQ number of the shop (a comma list); none means web chat
            List<JsonObject> qq = new ArrayList<>();
            for (String n : str(find("shops", "SHOP_ID", r.param("shopId")), "QQ").split(",")) {
                if (!n.isBlank()) {
                    qq.add(obj("QQ", n.trim()));
                }
            }
            return qq.isEmpty() ? err("0003", "暂无客服") : list(r, qq, null);
        });

        // favourites: type "0" is a shop, other types are products
        on("favorite_mobile.jsp?action=isMyFavorite", r -> ok("IS_FAV", fav(r, r.param("id")) == null ? "0" : "1"));
        on("favorite_mobile.jsp?action=addMyFavorite favorite_mobile.jsp?action=addMyFavoriteBatch", r -> {
            if (user(r.param("customerId")) == null) {
                return err("0004", "请先登录");
            }
            for (String item : r.param("id").split(",")) {
                String id = item.split("_")[0]; // the cart's batch sends "pid_type"
                if (!id.isEmpty() && fav(r, id) == null) {
                    add("favorites", obj("CUSTOMER_ID", cid(r), "TYPE", kindOfFav(r), "ID", id, "IN_DATE", now()));
                }
            }
            return ok("IS_FAV", "1", "MESSAGE", "收藏成功");
        });
        on("favorite_mobile.jsp?action=delMyFavorite", r -> {
            JsonObject f = fav(r, r.param("id"));
            if (f == null) {
                return err("0001", "未收藏");
            }
            remove("favorites", f);
            return ok("IS_FAV", "0", "MESSAGE", "已取消收藏");
        });
        on("favorite_mobile.jsp?action=getMyProFavorite favorite_mobile.jsp?action=getMyShopFavorite", r -> {
            String type = r.param("action").equals("getMyShopFavorite") ? "shop" : "product";
            return list(r, where("favorites", "CUSTOMER_ID", cid(r), "TYPE", type), f -> {
                JsonObject p = type.equals("product") ? find("products", "PRODUCT_ID", str(f, "ID")) : null;
                JsonObject h = find("shops", "SHOP_ID", p == null ? str(f, "ID") : str(p, "SHOP_ID"));
                JsonObject v = fill(p == null ? new JsonObject() : prod(p), "PRO_ID,PRO_NAME,PIC,A_PRICE,CASH,DYB,VIP_PRICE,TYPES");
                return put(v, "PR0_STATE", "1", "SHOP_ID", str(h, "SHOP_ID"), "SHOP_NAME", str(h, "SHOP_NAME"), "LOGO", str(h, "FILEPATH"),
                        "IS_DYB", "1", "SHOP_STATE", "1");
            });
        });

        // cart, orders, payment
        on("cart_insert_mobile.jsp", r -> {
            JsonObject p = find("products", "PRODUCT_ID", r.param("product_id"));
            int n = r.intParam("num", 0);
            if (n <= 0 || p == null || str(p, "IS_MULTIATTR").equals("1") && !r.has("item_attr")) {
                return n <= 0 || p == null ? "0179" : "0181";
            }
            JsonObject c = choice(p, r.param("item_attr"));
            return c == null || n > num(c, "STOCK") ? "0180" : "0002";
        });
        on("cart_mail_mobile.jsp", r -> {
            JsonObject a = find("addresses", "ID", r.param("addressId"));
            JsonArray root = new JsonArray();
            for (JsonObject line : cartLines(r.param("msg"))) {
                root.add(line);
            }
            if (root.size() == 0) {
                return err("0001", "购物车为空");
            }
            JsonObject res = ok("root", root);
            for (String k : "CUS_NAME,PROVINCE,CITY,DISTRICT,ADDRESS,POST,PHONE,MOBILE".split(",")) {
                res.addProperty(k, str(a, k));
            }
            return res;
        });
        on("cart_down_mobile.jsp", r -> {
            JsonObject u = user(r.param("customerId"));
            JsonObject a = find("addresses", "ID", r.param("addressId"));
            List<JsonObject> lines = cartLines(r.param("msg"));
            if (u == null || lines.isEmpty() || a == null && !r.param("addressId").equals("CTL")) {
                return err("0001", u == null ? "请重新登录" : lines.isEmpty() ? "购物车为空" : "请选择收货地址");
            }
            Map<String, JsonObject> byShop = new LinkedHashMap<>();
            for (JsonObject l : lines) {
                JsonObject p = find("products", "PRODUCT_ID", str(l, "ID")), c = choice(p, str(l, "ATTR"));
                if (num(l, "NUM") > num(l, "STOCK")) {
                    return err("0180", str(p, "NAME") + " 库存不足");
                }
                JsonObject ord = byShop.computeIfAbsent(str(l, "SHOP_ID"), k -> newOrder(u, a, l, r.param("addressId").equals("CTL")));
                String send = r.param(str(l, "ID") + "_sendType");
                put(ord, "SEND_MONEY", money(num(ord, "SEND_MONEY") + r.numParam(str(l, "ID") + "_sendMoney")), "SEND_TYPE", send,
                        "SEND", send.contains("快递") ? "K" : send.contains("同城") ? "T" : send.contains("EMS") ? "E"
                                : send.contains("平邮") ? "P" : "Z");
                ord.getAsJsonArray("lines").add(obj("PRODUCT_ID", str(l, "ID"), "PROD_NAME", str(l, "NAME"), "PIC", str(l, "PIC"),
                        "AMOUNT", str(l, "NUM"), "PRICE", str(l, "PRICE"), "PV_PRICE", str(l, "DYB"), "TYPES", str(l, "TYPES"),
                        "ATTR", str(l, "ATTR"), "HTMLPATH", str(l, "HTMLPATH")));
                p.addProperty("STOCK", String.valueOf((int) (num(p, "STOCK") - num(l, "NUM"))));
                p.addProperty("SALE_NUM", String.valueOf((int) (num(p, "SALE_NUM") + num(l, "NUM"))));
                if (c != p) {
                    c.addProperty("STOCK", String.valueOf((int) (num(c, "STOCK") - num(l, "NUM"))));
                }
            }
            for (JsonObject ord : byShop.values()) {
                add("orders", total(ord));
            }
            return ok("MESSAGE", "下单成功");
        });
        on("order_index_mobile.jsp?action=tobe_order", r -> {
            List<JsonObject> orders = where("orders", "CUSTOMER_ID", cid(r), "STATE", "0");
            if (orders.isEmpty()) {
                return err("0003", "暂无待付款订单");
            }
            return merge(list(r, lines(orders), null), payment(orders, user(r.param("customerId"))));
        });
        on("order_index_mobile.jsp?action=all_order", r -> list(r, lines(where("orders", "CUSTOMER_ID", cid(r))), null));
        on("order_index_mobile.jsp?action=order", r -> {
            JsonObject ord = find("orders", "ORDER_ID", r.param("orderId"), "CUSTOMER_ID", cid(r));
            return ord == null ? err("0003", "订单不存在") : one(lines(List.of(ord)).get(0));
        });
        on("order_index_mobile.jsp?action=del_order", r -> {
            JsonObject ord = find("orders", "ORDER_ID", r.param("orderId"), "CUSTOMER_ID", cid(r), "STATE", "0");
            boolean json = r.path.contains("/mallmobile/");
            if (ord == null) {
                return json ? err("0001", "订单不存在") : "0001";
            }
            remove("orders", ord);
            return json ? ok("MESSAGE", "订单已取消") : "0002";
        });
        on("order_index_mobile.jsp?action=middle_order order_index_mobile.jsp?action=middle_order_new", r -> {
            if (r.has("id")) {
                return list(r, lines(where("orders", "ORDER_ID", r.param("id"), "CUSTOMER_ID", cid(r))), null);
            }
            String st = r.has("is_complete") ? r.opt("is_complete") : r.opt("new_state");
            return list(r, filter(where("orders", "CUSTOMER_ID", cid(r), "CTL", r.opt("o_ctl"), "MID_ORDER_STATE", st,
                    "OFFLINE_ORDER_STATE", r.opt("o_state")), o -> !str(o, "STATE").equals("0")), this::orderView);
        });
        on("order_index_mobile.jsp?action=middle_byPid_order", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (String id : r.param("id").split(",")) {
                JsonObject ord = find("orders", "ORDER_ID", id);
                if (ord != null) {
                    l.add(ord);
                }
            }
            return list(r, l, this::orderView);
        });
        on("pay_abpdyb_mobile.jsp?action=abpdyb", r -> {
            JsonObject u = user(r.param("duoduoId"));
            List<JsonObject> orders = new ArrayList<>();
            for (String id : r.param("ORDER_ID").split(",")) {
                orders.addAll(where("orders", "ORDER_ID", id, "STATE", "0"));
            }
            if (u == null || orders.isEmpty()) {
                return err("0001", "订单不存在");
            }
            JsonObject pay = payment(orders, u);
            if (num(pay, "PAY_MONEY") > 0 || num(pay, "USE_E") > num(u, "LPQ") || num(pay, "USEPV") > num(u, "EJIFEN")) {
                return err("0006", "余额不足");
            }
            String[][] uses = {{"GET_MONEYA", "TOTAL_MONEY_A", "A"}, {"USE_B", "TOTAL_MONEY_B", "B"}, {"USE_E", "LPQ", "E"},
                {"USEPV", "EJIFEN", "EJF"}};
            for (String[] x : uses) {
                spend(u, x[1], x[2], -num(pay, x[0]), "购物订单 " + r.param("ORDER_ID"), r.param("ORDER_ID"));
            }
            double a = num(pay, "GET_MONEYA");
            for (JsonObject ord : orders) {
                double oa = Math.min(a, num(ord, "ORDER_PRICE"));
                a -= oa;
                put(ord, "STATE", "1", "NEWSTATE", "1", "PAY_TIME", now(), "PAY_WAY", "4", // wholly in coins: 全额币
                        "DYB_A", money(oa), "DYB_B", money(num(ord, "ORDER_PRICE") - oa), "PAY_RMB", "0");
                award(ord);
            }
            return ok("MESSAGE", "支付成功");
        });
        on("logistics_info_mobile.jsp?action=getLogisticsInfo", r -> {
            for (JsonObject ord : rows("orders")) {
                if (r.param("com").equals(str(ord, "WULIU_CODE")) && r.param("nu").equals(str(ord, "WULIU_NUMBER"))) {
                    return obj("status", "1", "message", "ok", "com_name", str(ord, "WULIU_NAME"), "nu", r.param("nu"),
                            "comcontact", str(ord, "WULIU_PHONE"), "data", ord.has("TRACK") ? ord.get("TRACK") : new JsonArray());
                }
            }
            return obj("status", "0", "message", "暂无物流信息");
        });
        // billing: WeChat and UnionPay only hand out a payment request; the payment SDK stand-ins answer unpaid
        on("cart_tn_mobile.jsp", r -> ok("TN", "TN" + System.currentTimeMillis() + id()));
        // prepayid is made locally rather than issued by WeChat Pay, appid and partnerid are
        // fixed, and sign is a random id rather than the signature WeChat Pay's app API computes
        // over the other fields with the merchant key.
        on("weixinpay.htm weixinpayFoodOrderByApp.htm weixinpayYiYuan.htm", r -> obj("retcode", "0", "retmsg", "ok",
                "appid", "wx-stand-in", "partnerid", "1900000000", "prepayid", "wx" + id(), "noncestr", id(),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", id()));
        on("weixinpayShopPending.htm weixinpayFoodOrder.htm", r -> obj("result", "00", "reason", "/images/qr/wx" + id() + ".png"));
        on("shopPendingPay_mobile.jsp?action=genbarcode", r -> r.numParam("amount") <= 0 ? err("0001", "请输入正确的金额")
                : ok("IMG", "/images/qr/up" + id() + ".png"));
    }

    // ---- products ----

    JsonObject prod(JsonObject p) {
        JsonObject v = fill(alias(p, PRODUCT_ALIAS), PRODUCT_KEYS);
        JsonObject h = find("shops", "SHOP_ID", str(p, "SHOP_ID"));
        put(v, "SHOP_TITLE", str(h, "SHOP_NAME"), "SHOP_NAME", str(h, "SHOP_NAME"), "DUODUO_ID", str(h, "DUODUO_ID"),
                "SHOP_CUS_INFO", obj("DUODUO_ID", str(h, "DUODUO_ID"), "IS_DYB", str(h, "IS_DYB"), "CUS_NAME", str(h, "SHOP_NAME")),
                "proIntro", str(p, "INTRO"), "IS_ATTR", str(v, "IS_MULTIATTR"), "RN", str(p, "PRODUCT_ID"), "ADDRESS", str(h, "ADDRESS"),
                "CITY", str(h, "CITY"), "AREA", str(h, "AREA"));
        for (String k : "MULTI_ATTR,MULTI_ATTR_PROPERTY,ATTACH_CLASS_PROPERTY,PRODUCT_LIST".split(",")) {
            if (!v.has(k)) {
                v.add(k, new JsonArray());
            }
        }
        return v;
    }

    /** Goods of the mall, that is products not on a shop's own menu. */
    List<JsonObject> mallGoods() {
        return filter(rows("products"), p -> str(p, "MENU").isEmpty());
    }

    boolean inKind(JsonObject p, String kind) {
        for (String k = str(p, "KIND_ID"); !k.isEmpty() && !k.equals("0"); k = str(find("kinds", "KIND_ID", k), "PARENT")) {
            if (k.equals(kind)) {
                return true;
            }
        }
        return kind.isEmpty();
    }

    static boolean has(String commaList, String v) {
        return v.isEmpty() ? !commaList.isEmpty() : ("," + commaList + ",").contains("," + v + ",");
    }

    static List<JsonObject> limit(List<JsonObject> l, int n) {
        return l.subList(0, Math.min(n, l.size()));
    }

    static List<JsonObject> sort(List<JsonObject> l, String key, boolean desc) {
        if (key.isEmpty()) {
            return l;
        }
        List<JsonObject> out = new ArrayList<>(l);
        Comparator<JsonObject> c = Comparator.comparingDouble(o -> num(o, key));
        out.sort(desc ? c.reversed() : c);
        return out;
    }

    /** A product list's order: prod_list's type (price, ebi = price, sale, time, comment) or ebi_mobile's order (p, h, t, c);
     *  descending unless desc=asc. A price order with flag=ebflag goes by the coupon part (PV). */
    List<JsonObject> sorted(Req r, List<JsonObject> l, String by) {
        boolean desc = !r.param("desc").equals("asc");
        if (by.matches("comment|c")) {
            List<JsonObject> out = new ArrayList<>(l);
            Comparator<JsonObject> c = Comparator.comparingInt(p -> where("comments", "PRODUCT_ID", str(p, "PRODUCT_ID")).size());
            out.sort(desc ? c.reversed() : c);
            return out;
        }
        return sort(l, by.matches("price|ebi|p") ? (r.param("flag").equals("ebflag") ? "PV" : "PRODUCT_PRICE") : by.matches("sale|h") ? "SALE_NUM" : by.isEmpty() ? "" : "PRODUCT_ID", desc);
    }

    static List<JsonObject> items(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        if (o != null && o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    static String grade(JsonObject c) {
        double lv = num(c, "PRO_LEVEL");
        return lv >= 4 ? "1" : lv >= 2 ? "2" : "3";
    }

    static int count(List<JsonObject> l, String g) {
        return filter(l, c -> grade(c).equals(g)).size();
    }

    JsonObject fav(Req r, String id) {
        return find("favorites", "CUSTOMER_ID", cid(r), "TYPE", kindOfFav(r), "ID", id);
    }

    static String kindOfFav(Req r) {
        return r.param("type").equals("0") ? "shop" : "product";
    }

    // ---- cart and orders ----

    /** The cart message "pid_[attr;][paytype],num'..." as YoufeiInfo lines. */
    List<JsonObject> cartLines(String msg) {
        List<JsonObject> out = new ArrayList<>();
        for (String item : msg.split("'")) {
            int us = item.indexOf('_'), comma = item.lastIndexOf(',');
            JsonObject p = us < 0 || comma < us ? null : find("products", "PRODUCT_ID", item.substring(0, us));
            if (p == null) {
                continue;
            }
            String mid = item.substring(us + 1, comma);
            int semi = mid.lastIndexOf(';'); // "attr;paytype", "paytype" or, for cash goods, "attr" alone
            String attr = mid.startsWith("多赢宝") ? "" : mid.substring(semi + 1).startsWith("多赢宝") ? mid.substring(0, semi) : mid;
            String types = str(p, "TYPES");
            JsonObject h = find("shops", "SHOP_ID", str(p, "SHOP_ID")), c = choice(p, attr);
            if (c != p) { // an attribute choice: its row's price, coupons and stock, or no stock when no row has it
                p = c == null ? put(p.deepCopy(), "STOCK", "0") : put(p.deepCopy(), "PRODUCT_PRICE", str(c, "VIP_PRICE"),
                        "REALPAY", str(c, "CASH"), types.matches("[23]") ? "A_PRICE" : "PV", str(c, "LPQ_E"), "STOCK", str(c, "STOCK"));
            }
            out.add(obj("ID", str(p, "PRODUCT_ID"), "NAME", str(p, "NAME"), "PIC", str(p, "PRODUCT_PIC"), "NUM", item.substring(comma + 1).trim(),
                    "TYPES", types, "PRICE", types.equals("0") ? str(p, "PRODUCT_PRICE") : types.matches("[14]") ? str(p, "REALPAY") : "0",
                    "DYB", types.matches("[14]") ? str(p, "PV") : str(p, "A_PRICE"), "A_PRICE", str(p, "A_PRICE"),
                    "VIP_PRICE", str(p, "PRODUCT_PRICE"), "CASH", str(p, "REALPAY"), "EBI", str(p, "PV"), "KEDI", "0", "PV", str(p, "PV"),
                    "TOTAL_EBI", str(p, "PV"), "ATTR", attr, "CTL", str(p, "CTL"), "HTMLPATH", str(p, "HTMLPATH"), "SHOP_ID", str(p, "SHOP_ID"),
                    "SHOP_TITLE", str(h, "SHOP_NAME"), "YOUHUI", "0", "IS_TAKE", "0", "IS_USE", "1", "BUY_TYPE", types,
                    "PRICE_LIST", h != null && h.has("PRICE_LIST") ? h.get("PRICE_LIST") : new JsonArray(), "STOCK", str(p, "STOCK")));
        }
        return out;
    }

    /** The ATTR_PRICES row whose ATTR holds the chosen values ("name:value;name2:value2"), the product itself when it
     *  has no such rows, or null. */
    static JsonObject choice(JsonObject p, String attr) {
        List<JsonObject> rows = items(p, "ATTR_PRICES");
        if (rows.isEmpty()) {
            return p;
        }
        List<String> chosen = new ArrayList<>();
        for (String pair : attr.split(";")) {
            chosen.add(pair.substring(pair.lastIndexOf(':') + 1).trim());
        }
        for (JsonObject a : rows) {
            List<String> values = List.of(str(a, "ATTR").split(","));
            if (values.size() == chosen.size() && values.containsAll(chosen)) {
                return a;
            }
        }
        return null;
    }

    JsonObject newOrder(JsonObject u, JsonObject a, JsonObject line, boolean ctl) {
        JsonObject h = find("shops", "SHOP_ID", str(line, "SHOP_ID"));
        return obj("ORDER_ID", id(), "CUSTOMER_ID", str(u, "CUSTOMER_ID"), "DUODUO_ID", str(u, "DUODUO_ID"), "SHOP_ID", str(h, "SHOP_ID"),
                "SHOP_TITLE", str(h, "SHOP_NAME"), "SELLER_DUODUOID", str(h, "DUODUO_ID"), "SHOP_MOBILE", str(h, "MOBILE"), "STATE", "0",
                "IN_DATE", now(), "CTL", ctl ? "2" : "1", "RECEIVER", str(a, "CUS_NAME"), "MOBILE", str(a, "MOBILE"), "PHONE", str(a, "PHONE"),
                "POST", str(a, "POST"), "PROVINCE", str(a, "PROVINCE"), "CITY", str(a, "CITY"), "DISTRICT", str(a, "DISTRICT"),
                "ADDRESS", str(a, "ADDRESS"), "SEND_MONEY", "0", "MID_ORDER_STATE", "0", "NEWSTATE", "0", "OFFLINE_ORDER_STATE", "1",
                "ORDER_PWD", String.valueOf(100000 + random.nextInt(900000)), "YOUHUI", "0", "MOD_PRICE", "0", "lines", new JsonArray());
    }

    /** Sums an order's cash, e-coupons and e-points from its lines. */
    static JsonObject total(JsonObject ord) {
        if (!ord.has("DYB_A")) {
            put(ord, "DYB_A", "0", "DYB_B", "0");
        }
        double cash = num(ord, "SEND_MONEY"), e = 0, ejf = 0;
        for (JsonObject l : items(ord, "lines")) {
            cash += num(l, "PRICE") * num(l, "AMOUNT");
            if (str(l, "TYPES").equals("4")) {
                ejf += num(l, "PV_PRICE") * num(l, "AMOUNT");
            } else {
                e += num(l, "PV_PRICE") * num(l, "AMOUNT");
            }
        }
        return put(ord, "ORDER_PRICE", money(cash), "PROD_PRICE", money(cash - num(ord, "SEND_MONEY")), "PROD_E", money(e),
                "PROD_EJF", money(ejf), "TOTAL_PRICE", money(cash), "PAY_RMB", money(cash));
    }

    /** What paying these orders takes: cash (from A, then B coins, the rest by bank), e-coupons and e-points. */
    static JsonObject payment(List<JsonObject> orders, JsonObject u) {
        double cash = 0, e = 0, ejf = 0;
        List<String> ids = new ArrayList<>();
        for (JsonObject ord : orders) {
            cash += num(ord, "ORDER_PRICE");
            e += num(ord, "PROD_E");
            ejf += num(ord, "PROD_EJF");
            ids.add(str(ord, "ORDER_ID"));
        }
        double a = Math.min(cash, num(u, "TOTAL_MONEY_A")), b = Math.min(cash - a, num(u, "TOTAL_MONEY_B"));
        String id = String.join(",", ids);
        return obj("ORDER_ID", id, "TOTAL_RMB", money(cash), "GET_MONEY", money(a + b), "GET_MONEYA", money(a), "USE_B", money(b),
                "USE_E", money(e), "USEPV", money(ejf), "PAY_MONEY", money(cash - a - b), "ABPS", "abps", "SHUZU", id,
                "MD5KEY", Integer.toHexString((id + cash).hashCode()));
    }

    /** One row per order line: the order's header, the line, and the names each reader uses. */
    List<JsonObject> lines(List<JsonObject> orders) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ord : orders) {
            for (JsonObject l : items(ord, "lines")) {
                JsonObject v = merge(ord.deepCopy(), l);
                v.remove("lines");
                v.addProperty("RN", String.valueOf(out.size() + 1));
                boolean ejf = str(l, "TYPES").equals("4"); // a line's unit e-points, or else e-coupons
                v.addProperty("ORDER_PRICE", str(ord, "PAY_RMB")); // the part paid (or due) in money, beside DYB_A and DYB_B
                put(v, "LPQ_PV", ejf ? str(l, "PV_PRICE") : "0", "LPQ_E", ejf ? "0" : str(l, "PV_PRICE"), "LPQ_B", "0",
                        "MOD_PRICE", money(num(l, "PRICE") * num(l, "AMOUNT") + num(l, "PV_PRICE"))); // less PV_PRICE: the line's cash
                out.add(fill(alias(v, LINE_ALIAS), ORDER_KEYS));
            }
        }
        return out;
    }

    JsonObject orderView(JsonObject ord) {
        JsonObject v = fill(alias(ord, "SHOP_TITLE=SELLER_NAME=SHOP_NAME;SHOP_ID=SELLER_ID;IN_DATE=ORDER_TIME=CREATE_DATE;"
                + "MID_ORDER_STATE=ORDER_STATE;ORDER_ID=OFFLINE_ORDER_ID=PAY_ID;DUODUO_ID=CREATOR"), ORDER_KEYS);
        JsonArray l = new JsonArray();
        for (JsonObject x : lines(List.of(ord))) {
            l.add(x);
        }
        v.add("PRODUCT_LIST", l);
        v.remove("lines");
        return v;
    }

    /** Adds amount to a balance and writes the ledger entry. */
    void spend(JsonObject u, String field, String kind, double amount, String remark, String orderId) {
        if (amount == 0) {
            return;
        }
        double total = num(u, field) + amount;
        u.addProperty(field, money(total));
        add("ledger", obj("DUODUO_ID", str(u, "DUODUO_ID"), "KIND", kind, "ORDER_ID", orderId, "ADD_TIME", now(),
                "ADD_MONEY", money(amount), "ADD_PV", money(amount), "TOTAL_MONEY", money(total), "REMARK", remark,
                "END_TIME", now().substring(0, 10)));
    }

    /** Referral awards of a paid order: 5%, 3% and 1% of its cash, in B coins, to the buyer's three upline levels. */
    void award(JsonObject ord) {
        JsonObject u = user(str(ord, "DUODUO_ID"));
        double[] rate = {0.05, 0.03, 0.01};
        for (int lev = 1; lev <= 3 && u != null; lev++) {
            JsonObject up = find("users", "DUODUO_ID", str(u, "FATHER_ID"));
            if (up == null) {
                break;
            }
            double amount = Math.round(num(ord, "ORDER_PRICE") * rate[lev - 1] * 100) / 100.0;
            add("awards", obj("DUODUO_ID", str(up, "DUODUO_ID"), "ORDER_ID", str(ord, "ORDER_ID"), "ORDER_PRICE", str(ord, "ORDER_PRICE"),
                    "CUSTOMER_ID", str(ord, "CUSTOMER_ID"), "AWARD_DATE", now(), "AWARD_TYPE", "消费奖励", "AWARD_LEVEL", String.valueOf(lev),
                    "AWARD_FROM", str(ord, "DUODUO_ID"), "AWARD_DYB", money(amount), "AWARD_E", "0"));
            spend(up, "TOTAL_MONEY_B", "B", amount, "推荐奖励 " + str(ord, "ORDER_ID"), str(ord, "ORDER_ID"));
            u = up;
        }
    }
}
