// Stand-in for the app's back-end server: merchants and their pages, hotel, dining-room and beauty
// bookings, and the restaurant ordering system (tables, dishes, bills and their payment).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

abstract class Shops extends Wallet {
    static final String SHOP_ALIAS = "SHOP_NAME=TITLE=CUS_NAME=NICKNAME;ADDRESS=ADDRESS_DL;MOBILE=MOBILE_DL;"
            + "DUODUO_ID=SELLER_DUODUOID;FILEPATH=LOGO";
    static final String FOOD_KEYS = "ORDER_ID,ORDER_STATE,ROOMNO,ROOM_NAME,IN_DATE,MARK,DISCOUNT,SERVICE_CHARGE,EXTRA_CHARGE,CUS_NAME,"
            + "CUS_MOBILE,OPERATOR,PAY_OPERATOR,PAY_WAY,TUANGOU,IS_PRINT";

    static final String DISH_KEYS = "DISCOUNT,MARK,IS_WAIT,IS_CUSTOM,IS_FREE,IS_TUANGOU,NEED_WEIGHT,PRODUCT_TYPE1,PRO_ATTR,ATTACH_NAME,TC_ID2";

    Shops() {
        // merchants
        on("dyb_mobile.jsp?action=dyb", r -> list(r, rows("shops"), this::shop));
        on("dyb_mobile.jsp?action=induty", r -> list(r, rows("industries"), null));
        on("dyb_mobile.jsp?action=typedyb", r -> list(r, sorted(filter(rows("shops"), h -> (!r.has("ind_name")
                || r.param("ind_name").equals(str(h, "IND_NAME")) || r.param("ind_name").equals(str(h, "IND_ID")))
                && (!r.has("city") || r.param("city").equals(str(h, "CITY"))) && (!r.has("area") || r.param("area").equals(str(h, "AREA")))),
                r.param("orderby")), this::shop));
        on("dyb_mobile.jsp?action=searchDyb", r -> list(r, filter(rows("shops"), h -> str(h, "SHOP_NAME").contains(r.param("keyword"))), this::shop));
        on("dyb_mobile.jsp?action=mydyb&single=my dyb_mobile.jsp?action=mydyb&single=introduce dyb_mobile.jsp?action=mydyb&single=isGroup",
                r -> {
                JsonObject h = find("shops", "DUODUO_ID", r.param("duoduoId"));
                return h == null ? err("0003", "商家不存在") : put(one(shop(h)), "INTRODUCE", str(h, "INTRODUCE"), "ISGROUP", str(h, "ISGROUP"),
                        "FATHER_DUODUO_ID", str(h, "FATHER_DUODUO_ID"), "GROUPNAME", str(h, "GROUPNAME"), "ADDRESS", str(h, "ADDRESS"),
                        "CITY", str(h, "CITY"));
            });
        on("dyb_mobile.jsp?action=mydyb&single=groupList", r -> list(r, where("shops", "FATHER_DUODUO_ID", r.param("duoduoId")), this::shop));
        on("dyb_mobile.jsp?action=mydyb&single=dybproType", r -> list(r, where("shopkinds", "DUODUO_ID", r.param("duoduoId"),
                "PARENT", r.has("productType") ? r.param("productType") : "0"), null));
        on("dyb_mobile.jsp?action=mydyb&single=newdybproType", r -> list(r, where("shopkinds", "DUODUO_ID", r.param("duoduoId"), "PARENT", "0"),
                k -> put(k.deepCopy(), "product_list", where("shopkinds", "PARENT", str(k, "KIND_ID")))));
        on("dyb_mobile.jsp?action=mydyb&single=product_type", r -> list(r, filter(where("products", "MENU", r.param("duoduoId")), p ->
                r.param("product_type").isEmpty() || r.param("product_type").equals(str(p, "PRODUCT_TYPE"))
                        || r.param("product_type").equals(str(find("shopkinds", "KIND_ID", str(p, "PRODUCT_TYPE")), "PARENT"))), this::dishView));
        on("dyb_mobile.jsp?action=mydyb&single=photo_list1", r -> list(r, where("photos", "DUODUO_ID", r.param("duoduoId")), null,
                "TITLE", str(find("shops", "DUODUO_ID", r.param("duoduoId")), "SHOP_NAME")));
        on("horizontal_alliances_mobile.jsp?action=getHAlist", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (String dd : str(find("shops", "DUODUO_ID", r.param("shop_duoduoId")), "PARTNERS").split(",")) {
                JsonObject h = find("shops", "DUODUO_ID", dd);
                if (h != null) {
                    l.add(obj("TG_DUODUO_ID_NAME", str(h, "SHOP_NAME"), "TG_DUODUO_ID_LOGO", str(h, "FILEPATH"), "TG_DUODUO_ID_HREF",
                            "http://m.shop-portal.example/dybindex/" + dd));
                }
            }
            return list(r, l, null);
        });
        on("genapk_mobile.jsp", r -> ok());

        // hotel rooms: bought as products, then booked day by day
        on("dyb_hotel_mobile.jsp?action=getHotelNameList", r -> list(r, filter(where("products", "MENU", r.param("shop_duoduoId")),
                p -> !where("rooms", "KIND", "hotel", "ROOM_TYPE", str(p, "NAME")).isEmpty()),
                p -> obj("PROD_NAME", str(p, "NAME"), "ORDER_ID", "", "RECEIVER", "", "MOBILE", "",
                        "USABLE", String.valueOf(where("rooms", "KIND", "hotel", "ROOM_TYPE", str(p, "NAME")).size()))));
        on("dyb_hotel_mobile.jsp?action=getHotelOrderList", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject x : lines(where("orders", "CUSTOMER_ID", cid(r), "SELLER_DUODUOID", r.param("shop_duoduoId"), "STATE", "1"))) {
                if (!where("rooms", "KIND", "hotel", "ROOM_TYPE", str(x, "PROD_NAME")).isEmpty()) {
                    int used = where("bookings", "ORDER_ID", str(x, "ORDER_ID"), "MO_STATE", "0").size();
                    l.add(obj("PROD_NAME", str(x, "PROD_NAME"), "ORDER_ID", str(x, "ORDER_ID"), "RECEIVER", str(x, "RECEIVER"),
                            "MOBILE", str(x, "MOBILE"), "USABLE", String.valueOf((int) num(x, "AMOUNT") - used)));
                }
            }
            return list(r, l, null);
        });
        on("dyb_hotel_mobile.jsp?action=getCanBookList", r -> {
            List<JsonObject> l = new ArrayList<>();
            int days = r.intParam("howday", 29);
            for (JsonObject room : where("rooms", "KIND", "hotel", "DUODUO_ID", r.param("shop_duoduoId"), "ROOM_TYPE", r.param("proName"))) {
                Calendar c = Calendar.getInstance();
                for (int i = 0; i < days; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
                    String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
                    boolean taken = find("bookings", "ROOM_ID", str(room, "ID"), "START_TIME", day, "MO_STATE", "0") != null;
                    l.add(put(fill(room.deepCopy(), "ROOM_LEVEL,REMARK,PIC_URL,IS_WINDOW"), "THETIME", day, "CANBOOK", taken ? "1" : "0",
                            "STATUS", taken ? "1" : "0", "RN", String.valueOf(c.get(Calendar.DAY_OF_MONTH))));
                }
            }
            return list(r, l, null);
        });
        on("dyb_hotel_mobile.jsp?action=BookHotel", r -> {
            JsonObject ord = find("orders", "ORDER_ID", r.param("orderId"), "CUSTOMER_ID", cid(r), "STATE", "1");
            String[] days = r.param("BookMess").split(";");
            if (ord == null) {
                return err("0001", "订单不存在");
            }
            if (days.length > totalAmount(ord) - where("bookings", "ORDER_ID", r.param("orderId"), "MO_STATE", "0").size()) {
                return err("0005", "可订房间数不足");
            }
            for (String m : days) {
                String[] f = m.split("_");
                if (f.length < 4 || find("bookings", "ROOM_ID", f[0], "START_TIME", f[3], "MO_STATE", "0") != null) {
                    return err("0004", "此日期房间已被订");
                }
            }
            for (String m : days) {
                String[] f = m.split("_");
                JsonObject room = find("rooms", "ID", f[0]);
                book(r, "4", room, f[3], "", r.param("cusName"), r.param("mobile"), r.param("shop_duoduoId")).addProperty("ORDER_ID", r.param("orderId"));
            }
            return ok("MESSAGE", "预订成功");
        });
        on("dyb_hotel_mobile.jsp?action=getMybookHotelList", r -> list(r, where("bookings", "IND_TYPE", "4", "CUSTOMER_ID", cid(r),
                "SHOP_DUODUO_ID", r.param("shop_duoduoId")), this::booking));

        // dining rooms
        on("dyb_mobile.jsp?action=mydyb&single=roomList", r -> list(r, where("rooms", "KIND", "dining", "DUODUO_ID", r.param("duoduoId"),
                "CAP_CLASS", r.opt("roomCapacity"), "ROOM_TYPE", r.opt("roomType")), room -> put(fill(room.deepCopy(), "REMARK,PIC_URL,IS_TOILET"),
                "STATUS", taken(room, r.param("bookdate"), r.param("busihours")) ? "1" : "0", "BUSI_HOURS", r.param("busihours"))));
        on("dyb_mobile.jsp?action=mydyb&single=createRoom", r -> {
            JsonObject room = find("rooms", "ID", r.param("roomId"));
            JsonObject u = user(r.param("customerId"));
            if (room == null || u == null) {
                return err("0001", room == null ? "房间不存在" : "请先登录");
            }
            if (taken(room, r.param("bookdate"), r.param("busihours"))) {
                return err("0004", "该时段房间已被预订");
            }
            book(r, "3", room, r.param("bookdate"), r.param("busihours"), str(u, "CUS_NAME"), str(u, "MOBILE"), r.param("duoduoId"));
            return ok("MESSAGE", "预订成功");
        });
        // "my room bookings" read DUODUO_ID as the shop's
        on("dyb_mobile.jsp?action=mydyb&single=historyRoom", r -> list(r, filter(where("bookings", "IND_TYPE", "3", "CUSTOMER_ID", cid(r)),
                b -> inRange(b, r)), b -> put(booking(b), "DUODUO_ID", str(b, "SHOP_DUODUO_ID"))));
        on("foodorder_mobile.jsp?action=getMealTime", r -> ok("MEALTIME", str(find("shops", "DUODUO_ID", r.param("shop_duoduoId")), "MEALTIME")));
        on("foodorder_mobile.jsp?action=AddBookRoom foodorder_mobile.jsp?action=YYDD", r -> {
            JsonObject room = find("rooms", "KIND", "dining", "DUODUO_ID", r.param("shop_duoduoId"), "ROOM_CODE", r.param("RoomNo"));
            if (r.param("action").equals("YYDD") && find("orders", "ORDER_PWD", r.param("YZM"), "SELLER_DUODUOID", r.param("shop_duoduoId")) == null) {
                return err("0001", "订单验证码错误");
            }
            // room_time is the day and the meal period, "yyyyMMdd" + "1".."4"; lists read it back with a trailing "0"
            String day = day(r.param("room_time")), period = r.param("room_time").substring(Math.min(8, r.param("room_time").length()));
            if (room == null || taken(room, day, period)) {
                return err("0004", room == null ? "房间不存在" : "该时段房间已被预订");
            }
            JsonObject b = book(r, "3", room, day, period, r.param("cus_name"), r.param("mobile"), r.param("shop_duoduoId"));
            put(b, "DUODUO_ID", r.param("duoduoId"), "CUSTOMER_ID", str(user(r.param("duoduoId")), "CUSTOMER_ID"), "DD_TIME", r.param("dd_time"),
                    "END_TIME", day + period + "0");
            return ok("MESSAGE", "预订成功");
        });
        on("foodorder_mobile.jsp?action=getMyBookList", r -> list(r, filter(where("bookings", "DUODUO_ID", r.param("duoduoId"),
                "IND_TYPE", r.opt("IND_TYPE")), b -> day(str(b, "START_TIME")).compareTo(day(r.param("book_date1"))) >= 0
                && (!r.has("book_date2") || day(str(b, "START_TIME")).compareTo(day(r.param("book_date2"))) <= 0)), this::booking));
        on("foodorder_mobile.jsp?action=DelBookRoom foodorder_mobile.jsp?action=DelBookRoom_new", r -> {
            for (JsonObject b : where("bookings", "DUODUO_ID", r.param("duoduoId"), "SHOP_DUODUO_ID", r.param("shop_duoduoId"),
                    "ROOM_CODE", r.param("RoomNo"), "MO_STATE", "0")) {
                if (day(str(b, "START_TIME")).equals(day(r.param("room_time")))) {
                    b.addProperty("MO_STATE", "2");
                    return ok("MESSAGE", "已取消预订");
                }
            }
            return err("0001", "预订不存在");
        });

        // beauty bookings
        on("dyb_look_mobile.jsp?action=mydyb&single=roomList", r -> {
            JsonObject res = ok("root1", where("services", "DUODUO_ID", r.param("duoduoId")), "root2", where("staff", "DUODUO_ID", r.param("duoduoId")));
            List<JsonObject> rooms = new ArrayList<>();
            for (JsonObject room : where("rooms", "KIND", "beauty", "DUODUO_ID", r.param("duoduoId"))) {
                rooms.add(put(room.deepCopy(), "ROOMNUM", str(room, "ROOM_CODE"), "ROOMNAME", str(room, "ROOM_NAME"), "HOLDNUM",
                        str(room, "ROOM_CAPACITY"), "RN", str(room, "ID"), "STATE", taken(room, r.param("bookdate"), "") ? "1" : "0"));
            }
            return put(res, "root3", rooms);
        });
        on("dyb_look_mobile.jsp?action=mydyb&single=createRoom meirong_mobile.jsp?action=ProjectReserve", r -> {
            String shop = r.has("shop_duoduoId") ? r.param("shop_duoduoId") : r.param("duoduoId");
            JsonObject room = find("rooms", "KIND", "beauty", "DUODUO_ID", shop, "ROOM_CODE", r.param("bookcheckString"));
            JsonObject svc = find("services", "PROJECTNUM", r.param("service"));
            JsonObject staff = find("staff", "BEAUTYNUM", r.param("beauty"));
            if (svc == null || staff == null || !r.has("reservedate")) {
                return err("0001", svc == null ? "请选择项目" : staff == null ? "请选择美容师" : "请选择时间");
            }
            if (room != null && taken(room, r.param("reservedate"), "")) {
                return err("0004", "该房间已被预订");
            }
            if (find("bookings", "IND_TYPE", "2", "SHOP_DUODUO_ID", shop, "BEAUTYNUM", str(staff, "BEAUTYNUM"), "START_TIME",
                    r.param("reservedate"), "MO_STATE", "0") != null) {
                return err("0004", "该美容师此时间已被预约");
            }
            JsonObject b = book(r, "2", room == null ? new JsonObject() : room, r.param("reservedate"), "", r.param("linkman"), r.param("contactTel"), shop);
            put(b, "PROJECTNAME", str(svc, "DESCR"), "BEAUTYNUM", str(staff, "BEAUTYNUM"), "BEAUTYNAME", str(staff, "BEAUTYNAME"), "HOLDNUM", r.param("holdnum"));
            if (!r.has("customerId")) {
                put(b, "DUODUO_ID", r.param("duoduoId"), "CUSTOMER_ID", str(user(r.param("duoduoId")), "CUSTOMER_ID"));
            }
            return ok("MESSAGE", "预约成功");
        });
        on("dyb_look_mobile.jsp?action=mydyb&single=historyRoom", r -> list(r, filter(where("bookings", "IND_TYPE", "2",
                "CUSTOMER_ID", str(user(r.param("cusname")), "CUSTOMER_ID"), "SHOP_DUODUO_ID", r.param("duoduoId")), b -> inRange(b, r)), this::booking));
        on("meirong_mobile.jsp?action=getProjectReserveList", r -> list(r, filter(where("bookings", "IND_TYPE", "2",
                "DUODUO_ID", r.param("duoduoId"), "SHOP_DUODUO_ID", r.param("shop_duoduoId")), b -> inRange(b, r)), this::booking));
        on("meirong_mobile.jsp?action=getBeautyProduct", r -> list(r, filter(rows("services"), x -> r.param("shopId").equals(str(x, "SHOP_ID")) || r.param("shopId").equals(str(x, "DUODUO_ID"))), x ->
                put(x.deepCopy(), "PRODUCT_ID", str(x, "PROJECTNUM"), "PRODUCT_NAME", str(x, "DESCR"), "TC_PIDS", "", "PRODUCT_LIST", new JsonArray())));
        on("meirong_mobile.jsp?action=getBeautyStaff", r -> list(r, where("staff", "DUODUO_ID", r.param("shop_duoduoId")),
                x -> put(x.deepCopy(), "ID", str(x, "BEAUTYNUM"))));

        // restaurant ordering system
        on("foodorder_mobile.jsp?action=getRoomMsg", r -> bill(food(r)));
        on("foodorder_mobile.jsp?action=getMyJinXingZhongList", r -> list(r, filter(rows("foodorders"), f -> !str(f, "ORDER_STATE").equals("2")
                && has(str(f, "GUESTS"), r.param("duoduoId"))), f -> put(f.deepCopy(), "SHOP_NAME", str(find("shops", "DUODUO_ID",
                str(f, "SHOP_DUODUO_ID")), "SHOP_NAME"))));
        on("foodorder_mobile.jsp?action=AddOrder", r -> {
            JsonObject f = food(r);
            if (f == null) {
                return err("0004", "订单错误");
            }
            String[] waits = r.param("waitMsg").split(",");
            String[] items = r.param("msg").split(",");
            StringBuilder failed = new StringBuilder();
            for (int i = 0; i < items.length; i++) {
                String[] x = items[i].split("_");
                JsonObject p = find("products", "PRODUCT_ID", x[0]);
                if (p == null) {
                    return err("0005", "商品ID有错误");
                }
                if (num(p, "STOCK") < Double.parseDouble(x.length > 1 ? x[1] : "1")) {
                    failed.append(str(p, "NAME")).append("库存不足;");
                    continue;
                }
                JsonObject line = dish(f, p, x.length > 1 ? x[1] : "1", x.length > 2 ? x[2] : "", "0");
                put(line, "IS_WAIT", i < waits.length && waits[i].equals("1") || r.param("isWait").equals("true") ? "1" : "0",
                        "PRO_ATTR", x.length > 3 ? x[3] : "", "ATTACH_NAME", items[i].contains("_ATTACH") ? items[i].replaceAll(".*_ATTACH", "") : "");
                for (String pid : r.param("TC" + x[0]).split("[,;_]")) {
                    JsonObject c = find("products", "PRODUCT_ID", pid);
                    if (c != null) {
                        put(dish(f, c, str(line, "AMOUNT"), "", "0"), "TC_ID2", str(line, "SO_ROWID"), "PRICE", "0", "UNIT_PRICE", "0");
                    }
                }
            }
            if (r.has("duoduoId") && !has(str(f, "GUESTS"), r.param("duoduoId"))) {
                f.addProperty("GUESTS", str(f, "GUESTS") + "," + r.param("duoduoId"));
            }
            if (r.has("mark")) {
                f.addProperty("MARK", str(f, "MARK") + ";" + r.param("mark"));
            }
            return ok("MESSAGE", "下单成功", "PRO_MESSAGE", failed.toString());
        });
        on("foodorder_mobile.jsp?action=UpdateOrder foodorder_mobile.jsp?action=UpdateOrder_New", r -> {
            JsonObject f = food(r);
            if (f == null) {
                return err("0004", "订单错误");
            }
            for (String item : r.param("msg").split(",")) {
                String[] x = item.split("_");
                JsonObject line = null;
                for (JsonObject l : items(f, "lines")) {
                    if (str(l, "SO_ROWID").equals(x[Math.max(0, x.length - 2)]) || x.length < 3 && str(l, "PRODUCT_ID").equals(x[0])) {
                        line = l;
                    }
                }
                if (line == null) {
                    return err("0005", "商品ID有错误");
                }
                String st = r.param("state");
                if (st.startsWith("-") && str(line, "ISLINE").equals("1")) {
                    return err("0006", "线上购买的菜不能退");
                }
                double q = x.length > 1 ? Double.parseDouble(x[x.length - 1]) : num(line, "AMOUNT");
                if (st.startsWith("-") && q < num(line, "AMOUNT")) {
                    amount(line, num(line, "AMOUNT") - q);
                    line = dish(f, find("products", "PRODUCT_ID", str(line, "PRODUCT_ID")), String.valueOf(q), str(line, "MARK"), "0");
                } else if (st.equals("0")) {
                    amount(line, q);
                }
                line.addProperty("STATE", st);
            }
            return bill(f);
        });
        on("foodorder_mobile.jsp?action=YZM", r -> {
            JsonObject f = food(r);
            JsonObject ord = find("orders", "ORDER_PWD", r.param("YZM"), "SELLER_DUODUOID", r.param("shop_duoduoId"), "OFFLINE_ORDER_STATE", "1");
            if (f == null || ord == null || str(ord, "STATE").equals("0")) {
                return err("0001", "验证码错误");
            }
            for (JsonObject l : items(ord, "lines")) {
                JsonObject p = find("products", "PRODUCT_ID", str(l, "PRODUCT_ID"));
                dish(f, p == null ? obj("PRODUCT_ID", str(l, "PRODUCT_ID"), "NAME", str(l, "PROD_NAME")) : p, str(l, "AMOUNT"), "", "1")
                        .addProperty("ISLINE", "1");
            }
            put(ord, "OFFLINE_ORDER_STATE", "5", "MID_ORDER_STATE", "1", "OFFLINE_ORDER_ID", str(f, "ORDER_ID"));
            f.addProperty("GUESTS", str(f, "GUESTS") + "," + str(ord, "DUODUO_ID"));
            return bill(f);
        });
        on("foodorder_mobile.jsp?action=ReqPrint foodorder_mobile.jsp?action=Call", r -> {
            add("calls", obj("ACTION", r.param("action"), "SHOP_DUODUO_ID", r.param("shop_duoduoId"), "ORDER_ID", r.param("orderId"),
                    "ROOMNO", r.param("RoomNo"), "TYPE", r.param("type"), "DUODUO_ID", r.param("duoduoId"), "IN_DATE", now()));
            JsonObject f = food(r);
            if (f != null && r.param("action").equals("ReqPrint")) {
                f.addProperty("IS_PRINT", "1");
            }
            return ok("MESSAGE", r.param("action").equals("Call") ? "已呼叫服务员" : "已发送打印");
        });
        on("foodorder_mobile.jsp?action=getVerCode", r -> {
            String code = String.valueOf(100000 + random.nextInt(900000));
            arr("codes").add(obj("TO", r.param("mobile"), "CODE", code, "TIME", now()));
            System.err.println("back-end stand-in: payment code for " + r.param("mobile") + " is " + code);
            return ok("MESSAGE", "验证码已发送");
        });
        on("foodorder_mobile.jsp?action=isEnough", r -> {
            JsonObject f = food(r), u = find("users", "MOBILE", r.param("mobile"));
            return u == null ? err("0001", "会员不存在") : f == null ? err("0004", "订单错误")
                    : num(u, "TOTAL_MONEY_A") + num(u, "TOTAL_MONEY_B") >= due(f) ? ok() : err("0006", "余额不足");
        });
        on("foodorder_mobile.jsp?action=OffLinePay foodorder_mobile.jsp?action=OrderPay", r -> {
            JsonObject f = food(r);
            if (f == null || str(f, "ORDER_STATE").equals("2")) {
                return err("0004", "订单错误");
            }
            if (r.param("type").equals("5")) {
                JsonObject u = find("users", "MOBILE", r.has("cusmobile") ? r.param("cusmobile") : r.param("mobile"));
                double due = due(f);
                if (find("codes", "TO", str(u, "MOBILE"), "CODE", r.param("yzm")) == null) {
                    return err("0001", "验证码错误");
                }
                if (num(u, "TOTAL_MONEY_A") + num(u, "TOTAL_MONEY_B") < due) {
                    return err("0006", "余额不足");
                }
                double a = Math.min(due, num(u, "TOTAL_MONEY_A"));
                spend(u, "TOTAL_MONEY_A", "A", -a, "餐费 " + str(f, "ORDER_ID"), str(f, "ORDER_ID"));
                spend(u, "TOTAL_MONEY_B", "B", a - due, "餐费 " + str(f, "ORDER_ID"), str(f, "ORDER_ID"));
            } else if (r.param("action").equals("OrderPay") && due(f) > 0) {
                return err("0006", "还有未付金额");
            }
            put(f, "ORDER_STATE", "2", "PAY_WAY", r.param("type"), "PAY_OPERATOR", r.param("duoduoId"), "PAY_TIME", now());
            return ok("MESSAGE", "结账成功");
        });
        on("foodorder_mobile.jsp?action=PayToShopPending", r -> food(r) == null ? err("0004", "订单错误")
                : ok("IMG", "/images/qr/up" + id() + ".png"));
        on("foodorder_mobile.jsp?action=getCzRemainByddId", r -> {
            JsonObject card = czCard(r.param("cus_duoduoId"), r.param("shop_duoduoId"));
            return card == null ? err("0003", "暂无预存") : ok("REMAIN", str(card, "REMAIN"));
        });
        on("foodorder_mobile.jsp?action=getCZPayEWM", r -> {
            JsonObject u = find("users", "DUODUO_ID", r.param("cus_duoduoId"));
            if (u == null || !r.param("cus_text").equals(str(u, "CUS_TEXT"))) {
                return err("0001", "会员验证失败");
            }
            String text = "DYPAY" + str(u, "DUODUO_ID") + (100000 + random.nextInt(900000));
            add("paycodes", obj("TEXT", text, "DUODUO_ID", str(u, "DUODUO_ID"), "IN_DATE", now()));
            return ok("TEXT", text);
        });
        on("foodorder_mobile.jsp?action=CzPayByPass foodorder_mobile.jsp?action=CzPayByEWM", r -> {
            JsonObject f = food(r);
            JsonObject code = find("paycodes", "TEXT", r.param("TEXT"));
            JsonObject u = r.has("TEXT") ? find("users", "DUODUO_ID", str(code, "DUODUO_ID")) : find("users", "DUODUO_ID", r.param("cus_duoduoId"));
            if (f == null || u == null || !r.has("TEXT") && !r.param("cus_text").equals(str(u, "CUS_TEXT"))) {
                return err("0001", f == null ? "订单错误" : "会员验证失败");
            }
            JsonObject card = czCard(str(u, "DUODUO_ID"), r.param("shop_duoduoId"));
            double due = due(f);
            if (card == null || num(card, "REMAIN") < due) {
                return err("0006", "预存余额不足");
            }
            card.addProperty("REMAIN", money(num(card, "REMAIN") - due));
            add("cardlog", obj("DUODUO_ID", str(u, "DUODUO_ID"), "SHOP_DUODUO_ID", r.param("shop_duoduoId"), "KIND", "cz", "IN_DATE", now(),
                    "MARK", "餐费 " + str(f, "ORDER_ID"), "RMB", "0", "SPEND", money(due), "REMAIN", str(card, "REMAIN"), "TAG", "1"));
            put(f, "ORDER_STATE", "2", "PAY_WAY", "5", "PAY_TIME", now());
            if (code != null) {
                remove("paycodes", code);
            }
            return ok("MESSAGE", "支付成功");
        });
        on("foodorder_mobile.jsp?action=getAttach", r -> {
            JsonObject p = find("products", "PRODUCT_ID", r.param("productId"));
            return p == null ? err("0003", "菜品不存在") : one(dishView(p));
        });
        on("foodorder_mobile.jsp?action=updateCustomPro", r -> {
            JsonObject p = find("products", "PRODUCT_ID", r.param("pId"), "MENU", r.param("shop_duoduoId"));
            if (p == null || r.numParam("price") < 0) {
                return err("0001", p == null ? "菜品不存在" : "价格有误");
            }
            put(p, "NAME", r.param("pro_name"), "PRODUCT_PRICE", money(r.numParam("price")), "UNIT", r.param("unit"), "MARK", r.param("mark"));
            return ok("MESSAGE", "修改成功");
        });
        on("foodorder_mobile.jsp?action=getProBySearchPY", r -> list(r, filter(rows("products"), p -> !str(p, "MENU").isEmpty()
                && (str(p, "MENU").equals(r.param("shopId")) || str(p, "SHOP_ID").equals(r.param("shopId")))
                && (str(p, "NAME").contains(r.param("keyword")) || str(p, "PY").toLowerCase().contains(r.param("keyword").toLowerCase()))), this::dishView));
        on("foodorder_mobile.jsp?action=invoice", r -> {
            JsonObject f = find("foodorders", "ORDER_ID", r.param("orderId"));
            if (f == null || !r.has("title")) {
                return err("0001", f == null ? "订单错误" : "请输入发票抬头");
            }
            f.addProperty("INVOICE", r.param("title"));
            return ok("MESSAGE", "已开发票");
        });
    }

    JsonObject shop(JsonObject h) {
        return put(fill(alias(h, SHOP_ALIAS), "IND_ID,IND_NAME,CITY,MARQUEE_TITLE,EMAIL,PLAQUE_DL,PV,VISITORS,IN_DATE,CLICK,STYLE,TYPES"),
                "ERWEIMA_PATH", "/images/qr/" + str(h, "DUODUO_ID") + ".png", "MDYB_ERWEIMA_PATH", "/images/qr/m" + str(h, "DUODUO_ID") + ".png",
                "IS_DYB", "1");
    }

    /** Shops in the merchant list's chosen order: best rated first, or lowest price per person first. */
    static List<JsonObject> sorted(List<JsonObject> l, String by) {
        if (by.equals("好评优先")) {
            l.sort(Comparator.comparingDouble(h -> -num(h, "SCORE")));
        } else if (by.equals("人均最低")) {
            l.sort(Comparator.comparingDouble(h -> num(h, "AVG_PRICE")));
        }
        return l;
    }

    // ---- bookings ----

    /** The day of a date or time in any of the app's forms ("2024-05-01 12:00", "2024050112"): its first 8 digits. */
    static String day(String t) {
        String digits = t.replaceAll("\\D", "");
        return digits.substring(0, Math.min(8, digits.length()));
    }

    boolean taken(JsonObject room, String date, String hours) {
        for (JsonObject b : where("bookings", "ROOM_ID", str(room, "ID"), "MO_STATE", "0")) {
            if (day(str(b, "START_TIME")).equals(day(date)) && (hours.isEmpty() || str(b, "BUSIHOURS").isEmpty() || hours.equals(str(b, "BUSIHOURS")))) {
                return true;
            }
        }
        return false;
    }

    JsonObject book(Req r, String type, JsonObject room, String start, String hours, String name, String mobile, String shop) {
        JsonObject u = user(r.param("customerId"));
        return add("bookings", obj("ID", id(), "IND_TYPE", type, "ROOM_ID", str(room, "ID"), "ROOM_CODE", str(room, "ROOM_CODE"),
                "ROOM_NAME", str(room, "ROOM_NAME"), "ROOM_TYPE", str(room, "ROOM_TYPE"), "ROOM_CAPACITY", str(room, "ROOM_CAPACITY"),
                "MINI_CONSUME", str(room, "MINI_CONSUME"), "START_TIME", start, "END_TIME", start, "BUSIHOURS", hours, "DD_TIME", now(),
                "CUS_NAME", name, "MOBILE", mobile, "MO_STATE", "0", "SHOP_DUODUO_ID", shop, "CUSTOMER_ID", str(u, "CUSTOMER_ID"),
                "DUODUO_ID", str(u, "DUODUO_ID"), "PASSWD", String.valueOf(100000 + random.nextInt(900000))));
    }

    static boolean inRange(JsonObject b, Req r) {
        String d = day(str(b, "START_TIME"));
        return (!r.has("startTime") || d.compareTo(day(r.param("startTime"))) >= 0) && (!r.has("endTime") || d.compareTo(day(r.param("endTime"))) <= 0);
    }

    /** A booking as each booking list reads it. */
    JsonObject booking(JsonObject b) {
        String shop = str(find("shops", "DUODUO_ID", str(b, "SHOP_DUODUO_ID")), "SHOP_NAME");
        return put(b.deepCopy(), "SHOP_NAME", shop, "ROOM_TIME", str(b, "START_TIME"), "ROOM_TIME2", str(b, "END_TIME"), "BUSIHOURS",
                str(b, "BUSIHOURS"), "CHECKIN_NAME", str(b, "CUS_NAME"), "CHECKIN_MOBILE", str(b, "MOBILE"), "CONFIRM", str(b, "MO_STATE"),
                "ROOMNAME", str(b, "ROOM_NAME"), "BOOK_DATE", str(b, "START_TIME"), "CREATE_DATE", str(b, "DD_TIME"), "LINKMAN", str(b, "CUS_NAME"),
                "CONTACT_TEL", str(b, "MOBILE"), "STATE", str(b, "MO_STATE"), "PRO_NAME", str(b, "PROJECTNAME"), "RN", str(b, "ID"),
                "STATE_NAME", str(b, "MO_STATE").equals("0") ? "已预约" : "已取消", "FIELD1", str(b, "BUSIHOURS"), "FIELD2", str(b, "END_TIME"),
                "FIELD3", str(b, "ROOM_CODE"));
    }

    static int totalAmount(JsonObject ord) {
        int n = 0;
        for (JsonObject l : items(ord, "lines")) {
            n += (int) num(l, "AMOUNT");
        }
        return n;
    }

    // ---- restaurant tables ----

    JsonObject food(Req r) {
        return find("foodorders", "ORDER_ID", r.param("orderId"));
    }

    /** A menu item as the ordering screens read it: PNUM is its stock. */
    JsonObject dishView(JsonObject p) {
        return put(prod(p), "PNUM", str(p, "STOCK"));
    }

    JsonObject czCard(String ddid, String shop) {
        return find("cards", "DUODUO_ID", ddid, "SHOP_DUODUO_ID", shop, "KIND", "cz");
    }

    /** Adds a dish line to a table's order. */
    JsonObject dish(JsonObject f, JsonObject p, String count, String mark, String online) {
        JsonObject l = obj("SO_ROWID", id(), "ORDER_ID", str(f, "ORDER_ID"), "PRODUCT_ID", str(p, "PRODUCT_ID"), "NAME", str(p, "NAME"),
                "UNIT_PRICE", str(p, "PRODUCT_PRICE"), "UNIT", str(p, "UNIT"), "DISCOUNT", "1", "MARK", mark, "STATE", "0", "IS_WAIT", "0",
                "ISLINE", online, "IS_CUSTOM", str(p, "IS_CUSTOM"), "IS_FREE", "0", "IS_TUANGOU", "0", "NEED_WEIGHT", "0",
                "PRO_TYPE", str(p, "PRODUCT_TYPE"), "PRODUCT_TYPE1", str(p, "PRODUCT_TYPE1"), "PRO_ATTR", "", "ATTACH_NAME", "", "TC_ID2", "",
                "SHOP_DUODUO_ID", str(f, "SHOP_DUODUO_ID"), "IN_DATE", now());
        l.addProperty("ID", str(l, "SO_ROWID"));
        amount(l, Double.parseDouble(count.isEmpty() ? "1" : count));
        f.getAsJsonArray("lines").add(l);
        return l;
    }

    static void amount(JsonObject l, double n) {
        put(l, "AMOUNT", n == (int) n ? String.valueOf((int) n) : String.valueOf(n),
                "PRICE", money(n * num(l, "UNIT_PRICE")));
    }

    /** Cash still due on a table: its dishes, less returned ones and those paid online. */
    static double due(JsonObject f) {
        double t = 0;
        for (JsonObject l : items(f, "lines")) {
            if (!str(l, "STATE").startsWith("-") && !str(l, "ISLINE").equals("1")) {
                t += num(l, "PRICE");
            }
        }
        return t;
    }

    JsonObject bill(JsonObject f) {
        if (f == null) {
            return err("0004", "订单错误");
        }
        double total = 0, online = 0;
        JsonArray root = new JsonArray();
        for (JsonObject l : items(f, "lines")) {
            if (!str(l, "STATE").startsWith("-")) {
                total += num(l, "PRICE");
                online += str(l, "ISLINE").equals("1") ? num(l, "PRICE") : 0;
            }
            root.add(fill(l, DISH_KEYS));
        }
        JsonObject res = ok();
        for (String k : FOOD_KEYS.split(",")) {
            res.addProperty(k, str(f, k));
        }
        return put(res, "TOTAL_PRICE", money(total), "ONLINE_PRICE", money(online), "OFFLINE_PRICE", money(total - online),
                "TOTALNUM", root.size(), "root", root);
    }
}
