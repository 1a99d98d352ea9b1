// A replacement of the app's backend, for runs and tests on this machine (not the real service):
// the api/* endpoints. Shapes follow the app's entities (com.lanvilin.melvilia.entity.**) field by field.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stub.server.BackendServer.ApiError;
import stub.server.Store.*;

import java.text.SimpleDateFormat;
import java.util.*;

class Api {
    static final String[][] SPECS = {{"color", "类别"}, {"size", "尺寸"}, {"model", "型号"}};
    static final Map<Integer, String> LABELS = Map.of(0, "待开盒", 1, "待提货", 2, "待发货", 3, "运输中", 4, "已签收",
            5, "已完成", 7, "缺货", 8, "已换货", -2, "退款中");
    final BackendServer srv;
    final Store s;

    Api(BackendServer srv) { this.srv = srv; this.s = srv.store; }

    static ApiError err(int code, String msg) { return new ApiError(code, msg); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static int num(Map<String, String> p, String k, int def) {
        try { return (int) Double.parseDouble(p.get(k)); } catch (Exception e) { return def; }
    }

    static int req(Map<String, String> p, String k) {
        int v = num(p, k, Integer.MIN_VALUE);
        if (v == Integer.MIN_VALUE) throw err(400, "参数错误：" + k);
        return v;
    }

    static JsonArray arr(Map<String, String> p, String k) {
        try { return JsonParser.parseString(p.get(k)).getAsJsonArray(); } catch (Exception e) { throw err(400, "参数错误：" + k); }
    }

    static <T> List<T> page(List<T> l, Map<String, String> p, int size) {
        int pg = Math.max(1, num(p, "page", 1)), sz = Math.max(1, num(p, "size", size));
        int from = Math.min(l.size(), (pg - 1) * sz);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + sz)));
    }

    static String money(double v) {
        v = Store.r2(v);
        return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** attr_conf as the app sends it: a JSON object, its text, or nothing. */
    static Map<String, String> attr(JsonElement e) {
        Map<String, String> m = new LinkedHashMap<>();
        try {
            if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
            if (e != null && e.isJsonObject())
                for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
                    if (!en.getValue().isJsonNull() && !en.getValue().getAsString().isEmpty()) m.put(en.getKey(), en.getValue().getAsString());
        } catch (Exception ex) { throw err(400, "参数错误：attr_conf"); }
        return m;
    }

    Object call(String path, Map<String, String> p, String token) {
        if (path.equals("api/login") || path.equals("api/expire_token")) {
            String et = p.getOrDefault("expire_token", "");
            User u = et.isEmpty() ? s.newUser(null) : s.byToken.get(et);
            if (u == null) throw err(401, "登录已失效，请重新登录");
            return userJson(u);
        }
        User u = s.byToken.get(token);
        if (u == null) throw err(401, "请先登录");
        switch (path) {
            case "api/mine_index": {
                int waitSend = 0;
                for (Item it : u.items) if (it.tab == 2) waitSend += it.nums;
                return m("member_info", m("headerpic", u.headerpic, "mobile", u.mobile, "nickname", u.nickname, "uid", u.uid),
                        "money", (int) u.money, "money1", (int) u.coins, "money2", (int) u.beans, "wait_send", waitSend);
            }
            case "api/my_icon": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : s.mineOptions) if (e.getAsJsonObject().get("status").getAsInt() == 1) l.add(e.getAsJsonObject());
                l.sort(Comparator.comparingInt(o -> o.get("sort").getAsInt()));
                return l;
            }
            case "api/sign_send": {
                if (Store.day(0).equals(u.signDate)) throw err(400, "今日已签到，明天再来吧");
                int award = (int) s.cfg("sign_award");
                u.signDate = Store.day(0);
                u.beans += award;
                s.ledger(u, 3, "每日签到", "+" + award);
                return m("award", m("money2", award), "sign_date", u.signDate);
            }
            case "api/mine_credits": {
                int type = req(p, "type");
                List<Ledger> l = new ArrayList<>();
                for (Ledger g : u.ledger) if (g.type == type) l.add(g);
                return m("list", page(l, p, 10));
            }
            case "api/send_code": {
                String mobile = mobile(p);
                int len = 4 + s.rnd.nextInt(3);
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < len; i++) code.append(s.rnd.nextInt(10));
                s.codes.put(mobile, code.toString());
                // The code never leaves this stub server: it is only printed on the console and
                // kept in codes for bind_m to check, whereas the real backend sends it to the
                // phone.
                System.out.println("[stub-server] 验证码 " + mobile + " : " + code);
                return m("mobile", mobile);
            }
            case "api/bind_m": {
                String mobile = mobile(p), code = p.getOrDefault("code", "");
                if (code.isEmpty() || !code.equals(s.codes.get(mobile))) throw err(400, "验证码错误");
                for (User o : s.users.values()) if (o != u && mobile.equals(o.mobile)) throw err(400, "该手机号已绑定其他账号");
                s.codes.remove(mobile);
                u.mobile = mobile;
                return userJson(u);
            }
            case "api/address_list": return m("list", u.addresses);
            case "api/address_add": case "api/address_edit": return saveAddress(u, p, path.endsWith("add"));
            case "api/address_delete": {
                Address a = address(u, req(p, "id"));
                u.addresses.remove(a);
                fixDefault(u, null);
                return m("id", a.id);
            }
            case "api/address_default": {
                Address a = address(u, req(p, "id"));
                fixDefault(u, a);
                return a;
            }
            case "api/goods/category": return m("list", s.categories, "screen", s.priceRanges, "money2", Store.r2(u.beans));
            case "api/goods/banner": return m("list", s.banners);
            case "api/goods/list": case "api/goods/search": {
                int cat = num(p, "category_id", 0), screen = num(p, "screen_id", 0);
                String kw = p.getOrDefault("keyword", "").trim();
                List<Object> l = new ArrayList<>();
                for (Goods g : s.goods.values())
                    if ((cat == 0 || g.category_id == cat) && inRange(g, screen) && g.name.contains(kw)) l.add(goodsEntity(g, g.id, 0, null));
                return path.endsWith("list") ? m("list", page(l, p, 10))
                        : m("list", page(l, p, 10), "screen", s.priceRanges, "money2", Store.r2(u.beans));
            }
            case "api/collect_list": {
                List<Object> l = new ArrayList<>();
                for (Fav f : u.favs) l.add(goodsEntity(s.goods.get(f.goods_id), f.id, u.uid, f.created));
                return m("list", page(l, p, 10));
            }
            case "api/collect_del": {
                int gid = req(p, "goods_id");
                if (!u.favs.removeIf(f -> f.goods_id == gid)) throw err(404, "未收藏该商品");
                return m("goods_id", gid);
            }
            case "api/goods/get_attr_conf": {
                int gid = p.containsKey("goods_id") ? req(p, "goods_id") : goodsItem(u, req(p, "mg_id")).goods_id;
                Goods g = goods(gid);
                Map<String, Object> conf = new LinkedHashMap<>();
                for (String[] k : SPECS) conf.put(k[0], g.specs.getOrDefault(k[0], List.of()));
                return m("attr_conf", conf, "goods_id", g.id, "id", g.id, "list_image", g.image, "name", g.name,
                        "sell_price", g.cash_price, "integral_price", g.bean_price, "good_cost", g.cost);
            }
            case "api/goods/set_attr_conf": {
                Item it = goodsItem(u, req(p, "mg_id"));
                if (it.tab > 1) throw err(400, "该商品已下单，不能修改规格");
                Map<String, String> a = attr(JsonParser.parseString(p.getOrDefault("attr_conf", "{}")));
                Goods g = goods(it.goods_id);
                for (String[] k : SPECS) {
                    List<String> opts = g.specs.getOrDefault(k[0], List.of());
                    if (!opts.isEmpty() && !a.containsKey(k[0])) throw err(400, "请选择" + k[1]);
                    if (a.containsKey(k[0]) && !opts.contains(a.get(k[0]))) throw err(400, k[1] + "不存在");
                }
                it.attr = a;
                it.specChosen = true;
                return m("mg_id", it.mg_id, "attr_conf", a);
            }
            case "api/box/list": {
                List<Object> l = new ArrayList<>();
                for (Box b : s.boxes.values()) l.add(boxEntity(b));
                return page(l, p, 10);
            }
            case "api/box/cabinet": return page(cabinet(u, req(p, "status")), p, 20);
            case "api/box/open": return open(u, p);
            case "api/box/try_play": {
                List<Box> bl = new ArrayList<>(s.boxes.values());
                Box b = bl.get(s.rnd.nextInt(bl.size()));
                BoxGoods bg = s.draw(b);
                return m("bean_nums", 0, "goods", List.of(openResult(goods(bg.goods_id), bg.level)), "wait_open_nums", 0,
                        "cheap_box_id", b.id, "cheap_box_price", b.price);
            }
            case "api/box/recover_detail": case "api/box/recover": {
                List<Item> items = new ArrayList<>();
                for (JsonElement e : arr(p, "ids")) {
                    Item it = goodsItem(u, e.getAsInt());
                    if (it.tab != 1) throw err(400, "只能回收待提货的商品");
                    if (!items.contains(it)) items.add(it);
                }
                if (items.isEmpty()) throw err(400, "请选中商品后选择回收");
                double coinScale = u.recovered ? s.cfg("coin_scale") : s.cfg("new_coin_scale");
                double bean = 0, coin = 0;
                for (Item it : items) {
                    Goods g = goods(it.goods_id);
                    bean += s.exchangeBean(g) * it.nums;
                    coin += Math.round(g.cash_price * coinScale) * it.nums;
                }
                if (path.endsWith("detail"))
                    return m("bean", bean, "bean_scale", s.cfg("recover_bean_scale"), "coin", coin, "coin_scale", s.cfg("coin_scale"),
                            "is_new", u.recovered ? 0 : 1, "new_coin_scale", s.cfg("new_coin_scale"));
                boolean toCoin = num(p, "type", 1) == 2;
                u.items.removeAll(items);
                u.recovered = true;
                if (toCoin) u.coins += coin; else u.beans += bean;
                s.ledger(u, toCoin ? 2 : 3, "回收商品" + items.size() + "件", "+" + money(toCoin ? coin : bean));
                return m("nums", toCoin ? coin : bean);
            }
            case "api/box/exchange_detail": {
                Item it = stockOut(u, p);
                Goods g = goods(it.goods_id);
                return m("exchange_bean", s.exchangeBean(g) * it.nums, "exchange_coin", (int) s.exchangeCoin(g) * it.nums,
                        "good_type", g.good_type, "goods_name", g.name, "list_image", g.image, "mg_id", String.valueOf(it.mg_id));
            }
            case "api/box/exchange": {
                Item it = stockOut(u, p);
                Goods g = goods(it.goods_id);
                if (g.good_type == 3) {
                    it.status = -2;
                    return m("mg_id", it.mg_id, "nums", 0);
                }
                int mode = req(p, "mode");
                if (mode == 1 && g.good_type == 2) throw err(400, "该商品只能兑换彩豆");
                double n = mode == 1 ? (int) s.exchangeCoin(g) * it.nums : s.exchangeBean(g) * it.nums;
                if (mode == 1) u.coins += n; else u.beans += n;
                s.ledger(u, mode == 1 ? 2 : 3, "缺货兑换-" + g.name, "+" + money(n));
                it.status = 8;
                it.tab = 5;
                return m("mg_id", it.mg_id, "nums", n);
            }
            case "api/box/query": {
                Order o = s.orders.get(p.getOrDefault("order_no", ""));
                if (o == null || o.uid != u.uid || o.type != 2) throw err(404, "订单不存在");
                if (!o.paid) throw err(400, "订单尚未支付");
                int left = 0;
                for (Item it : u.items) if (it.tab == 0 && it.box_id == o.box_id) left++;
                Box b = s.boxes.get(o.box_id);
                return m("order_no", o.order_no, "box_id", o.box_id, "nums", Math.min(left, o.nums), "name", b.name, "icon", b.icon);
            }
            case "api/order/amount": return quote(u, req(p, "type"), arr(p, "body"), num(p, "pay_type", 0)).entity;
            case "api/goods/pay": {
                JsonObject o = new JsonObject();
                o.addProperty("id", req(p, "goods_id"));
                o.addProperty("nums", num(p, "goods_num", 1));
                if (p.containsKey("attr_conf")) o.addProperty("attr_conf", p.get("attr_conf"));
                JsonArray body = new JsonArray();
                body.add(o);
                int type = req(p, "type");
                if (type != 1 && type != 5) throw err(400, "参数错误：type");
                return quote(u, type, body, num(p, "pay_type", 0)).entity;
            }
            case "api/order/place": return place(u, p);
            case "api/order/buy_coin": {
                List<Object> l = new ArrayList<>();
                for (Tier t : s.tiers) l.add(m("cash", t.cash, "coin", t.coin, "discount", t.discount, "check", false));
                return m("list", l, "my_coin", Store.r2(u.coins));
            }
            case "api/coupon/member": {
                int st = req(p, "status");
                String today = Store.day(0), soon = Store.day((int) s.cfg("coupon_soon_days"));
                List<UserCoupon> l = new ArrayList<>();
                for (UserCoupon c : u.coupons)
                    if (st == 1 ? s.couponValid(c) : st == 2 ? s.couponValid(c) && c.end.compareTo(soon) <= 0
                            : st == 3 ? !c.used && c.end.compareTo(today) < 0 : c.used) l.add(c);
                if (st == 2) l.sort(Comparator.comparing(c -> c.end));
                else l.sort((a, b) -> b.id - a.id);
                List<Object> out = new ArrayList<>();
                for (UserCoupon c : page(l, p, 10)) out.add(coupon(c));
                return m("list", out);
            }
            case "api/coupon/usable": {
                List<Object> out = new ArrayList<>();
                double amount;
                try { amount = Double.parseDouble(p.get("amount")); } catch (Exception e) { throw err(400, "参数错误：amount"); }
                for (UserCoupon c : s.usable(u, p.getOrDefault("type", "1"), amount)) out.add(coupon(c));
                return m("list", out);
            }
            case "api/question/list": return s.questions;
            case "api/configwd/content": {
                String key = p.getOrDefault("key", "");
                return m("key", key, "content", s.texts.getOrDefault(key, ""));
            }
            default: throw err(404, "接口不存在");
        }
    }

    static Map<String, Object> userJson(User u) {
        return m("token", u.token, "uid", u.uid, "nickname", u.nickname, "mobile", u.mobile, "headerpic", u.headerpic);
    }

    static String mobile(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "").trim();
        if (!mobile.matches("1\\d{10}")) throw err(400, "手机号格式不正确");
        return mobile;
    }

    Address address(User u, int id) {
        for (Address a : u.addresses) if (a.id == id) return a;
        throw err(404, "地址不存在");
    }

    /** Keeps exactly one default address: {@code def} when given, else the present one or the first. */
    static void fixDefault(User u, Address def) {
        if (def == null) for (Address a : u.addresses) if (a.is_default == 1) { def = a; break; }
        if (def == null && !u.addresses.isEmpty()) def = u.addresses.get(0);
        for (Address a : u.addresses) a.is_default = a == def ? 1 : 0;
    }

    Address saveAddress(User u, Map<String, String> p, boolean add) {
        String name = p.getOrDefault("name", "").trim(), addr = p.getOrDefault("address", "").trim();
        if (name.isEmpty()) throw err(400, "收货人不能为空");
        String mobile = mobile(p);
        if (addr.isEmpty()) throw err(400, "详细地址不能为空");
        Address a;
        if (add) {
            a = new Address();
            a.id = s.id();
            a.member_id = u.uid;
            a.created = Store.now();
            u.addresses.add(0, a);
        } else a = address(u, req(p, "id"));
        boolean wasDefault = a.is_default == 1;
        a.user_name = name; a.mobile = mobile; a.address = addr; a.updated = Store.now();
        a.is_default = num(p, "is_default", 0) == 1 ? 1 : 0;
        if (a.is_default == 1) fixDefault(u, a);
        else if (wasDefault) fixDefault(u, u.addresses.stream().filter(x -> x != a).findFirst().orElse(a));
        else fixDefault(u, null);
        return a;
    }

    Goods goods(int id) {
        Goods g = s.goods.get(id);
        if (g == null) throw err(404, "商品不存在");
        return g;
    }

    Item goodsItem(User u, int mgId) {
        Item it = s.item(u, mgId);
        if (it == null || it.box_id != 0) throw err(404, "商品不存在");
        return it;
    }

    Item stockOut(User u, Map<String, String> p) {
        Item it = goodsItem(u, req(p, "mg_id"));
        if (it.status != 7) throw err(400, "该商品不是缺货状态");
        return it;
    }

    boolean inRange(Goods g, int screen) {
        if (screen == 0) return true;
        for (JsonElement e : s.priceRanges) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("id").getAsInt() == screen) {
                int min = r.get("min").getAsInt(), max = r.get("max").getAsInt();
                return g.bean_price >= min && (max == 0 || g.bean_price <= max);
            }
        }
        return true;
    }

    static Map<String, Object> goodsEntity(Goods g, int id, int uid, String created) {
        String t = created == null ? "2026-01-01 00:00:00" : created;
        return m("id", id, "obj_id", g.id, "integral_price", g.bean_price, "list_image", g.image, "name", g.name, "sell_num", g.sales,
                "member_id", uid, "type", g.good_type, "status", 1, "created", t, "updated", t, "sell_price", money(g.cash_price));
    }

    Map<String, Object> boxEntity(Box b) {
        List<Object> gl = new ArrayList<>();
        double min = Double.MAX_VALUE, max = 0;
        for (BoxGoods bg : b.goods) {
            Goods g = goods(bg.goods_id);
            min = Math.min(min, g.cash_price);
            max = Math.max(max, g.cash_price);
            gl.add(m("goods_id", g.id, "goods_level", bg.level, "goods_name", g.name, "list_image", g.image));
        }
        return m("id", b.id, "box_id", b.id, "name", b.name, "icon", b.icon, "icon_5", b.icon_5, "icon_10", b.icon_10, "labels", b.labels,
                "outline", b.outline, "price", b.price, "min_price", gl.isEmpty() ? 0 : min, "max_price", max, "goods", gl);
    }

    static Map<String, Object> openResult(Goods g, int level) {
        return m("goods_id", g.id, "goods_name", g.name, "integral_price", g.bean_price, "list_image", g.image,
                "sell_price", money(g.cash_price), "type", g.good_type, "goods_level", level);
    }

    Map<String, Object> coupon(UserCoupon c) {
        CouponTpl t = s.couponTpls.get(c.tpl);
        return m("id", c.id, "title", t.title, "money", t.money, "money_limit", t.money_limit, "type", t.type, "end", c.end, "introl", t.introl);
    }

    /** Rows of one cabinet tab (CABINET_TAB_* = status); unopened boxes are grouped per box (id = box_id, nums = count). */
    List<Object> cabinet(User u, int tab) {
        List<Object> rows = new ArrayList<>();
        Map<Integer, Map<String, Object>> boxRows = new HashMap<>();
        for (Item it : u.items) {
            if (it.tab != tab) continue;
            Map<String, Object> r = m("selsctor", false, "mg_id", it.mg_id, "nums", it.nums, "status", it.status,
                    "status_label", LABELS.getOrDefault(it.status, ""), "express_no", it.express_no, "isTip", false, "attr_conf", it.attr);
            if (it.box_id != 0) {
                Map<String, Object> prev = boxRows.get(it.box_id);
                if (prev != null) { prev.put("nums", (int) prev.get("nums") + 1); continue; }
                Box b = s.boxes.get(it.box_id);
                r.putAll(m("id", b.id, "name", b.name, "icon", b.icon, "type", "box", "exchange_bean", 0, "exchange_coin", 0,
                        "bean_price", "0", "sell_price", money(b.price), "bean_amount", 0, "order_amount", b.price,
                        "show_sel_specs", 0, "user_sel_specs", 0, "good_type", 0));
                boxRows.put(it.box_id, r);
            } else {
                Goods g = goods(it.goods_id);
                boolean specs = false;
                for (List<String> l : g.specs.values()) specs |= !l.isEmpty();
                r.putAll(m("id", g.id, "name", g.name, "icon", g.image, "type", "goods", "exchange_bean", s.exchangeBean(g) * it.nums,
                        "exchange_coin", s.exchangeCoin(g) * it.nums, "bean_price", String.valueOf(g.bean_price),
                        "sell_price", money(g.cash_price), "bean_amount", g.bean_price * it.nums, "order_amount", Store.r2(g.cash_price * it.nums),
                        "show_sel_specs", specs ? 1 : 0, "user_sel_specs", it.specChosen ? 1 : 0, "good_type", g.good_type));
            }
            rows.add(r);
        }
        return rows;
    }

    Map<String, Object> open(User u, Map<String, String> p) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonElement e : arr(p, "ids")) ids.add(e.getAsInt());
        Item unit = null;
        for (int id : ids) {
            for (int i = u.items.size() - 1; i >= 0 && unit == null; i--) {
                Item it = u.items.get(i);
                if (it.tab == 0 && it.box_id == id) unit = it;
            }
            if (unit != null) break;
        }
        if (unit == null) throw err(400, "没有可开启的盲盒");
        Box b = s.boxes.get(unit.box_id);
        BoxGoods bg = s.draw(b);
        Goods g = goods(bg.goods_id);
        u.items.remove(unit);
        s.addGoodsItem(u, g.id, 1, 1);
        int bonus = b.bonus > 0 ? s.rnd.nextInt(b.bonus + 1) : 0;
        if (bonus > 0) {
            u.beans += bonus;
            s.ledger(u, 3, "开盒奖励-" + b.name, "+" + bonus);
        }
        s.ledger(u, 1, "开启" + b.name + "，获得" + g.name, "x1");
        int left = 0;
        for (Item it : u.items) if (it.tab == 0 && ids.contains(it.box_id)) left++;
        Box cheap = s.cheapestBox();
        return m("bean_nums", bonus, "goods", List.of(openResult(g, bg.level)), "wait_open_nums", left,
                "cheap_box_id", cheap.id, "cheap_box_price", cheap.price);
    }

    static class Quote {
        Map<String, Object> entity;
        int nums;
        double goodsAmount, orderAmount, integral, beansGoods;
        Goods goods;
        Box box;
        Map<String, String> attr = new LinkedHashMap<>();
        List<Item> items = new ArrayList<>();
    }

    /** Price of an order: type 1 cash goods, 2 blind box, 3 coins, 4 freight of cabinet items, 5 bean goods. */
    Quote quote(User u, int type, JsonArray body, int payType) {
        if (body.isEmpty()) throw err(400, "参数错误：body");
        Quote q = new Quote();
        JsonObject first = body.get(0).getAsJsonObject();
        int id = first.has("id") ? first.get("id").getAsInt() : 0;
        double fare = 0, n = first.has("nums") ? first.get("nums").getAsDouble() : 1;
        String name, img = "", sell = "0", tips = "";
        double integralPrice = 0;
        if (type != 4 && n <= 0) throw err(400, "数量有误");
        switch (type) {
            case 1: case 5:
                q.goods = goods(id);
                q.attr = attr(first.get("attr_conf"));
                name = q.goods.name; img = q.goods.image; sell = money(q.goods.cash_price); integralPrice = q.goods.bean_price;
                if (type == 1) { q.goodsAmount = q.goods.cash_price * n; fare = s.cfg("goods_fare"); }
                else { q.beansGoods = q.goods.bean_price * n; fare = s.cfg("bean_goods_fare"); }
                break;
            case 2:
                q.box = s.boxes.get(id);
                if (q.box == null) throw err(404, "盲盒不存在");
                name = q.box.name; img = q.box.icon; sell = money(q.box.price); q.goodsAmount = q.box.price * n;
                break;
            case 3:
                q.goodsAmount = n;
                for (Tier t : s.tiers) if (t.coin == n) q.goodsAmount = t.cash;
                name = money(n) + "彩币";
                break;
            case 4:
                n = 0;
                for (JsonElement e : body) {
                    Item it = goodsItem(u, e.getAsJsonObject().get("id").getAsInt());
                    if (it.tab != 1) throw err(400, "请选择待提货的商品");
                    for (List<String> l : goods(it.goods_id).specs.values())
                        if (!l.isEmpty() && !it.specChosen) throw err(400, "请选择商品规格");
                    q.items.add(it);
                    n += it.nums;
                }
                int free = (int) s.cfg("free_fare_nums");
                fare = n >= free ? 0 : s.cfg("fare");
                name = "运费";
                tips = fare > 0 ? "满" + free + "件包邮" : "已包邮";
                break;
            default: throw err(400, "参数错误：type");
        }
        q.nums = (int) n;
        q.orderAmount = Store.r2(q.goodsAmount + fare);
        q.integral = Math.round(type == 5 ? q.beansGoods + fare * s.cfg("bean_per_yuan") : q.orderAmount * s.cfg("bean_per_yuan"));
        int coupons = type == 1 || type == 2 ? s.usable(u, String.valueOf(type), q.goodsAmount).size() : 0;
        q.entity = m("id", id, "name", name, "list_image", img, "nums", money(n), "sell_price", sell, "integral_price", integralPrice,
                "goods_amount", Store.r2(q.goodsAmount), "fare", fare, "discount_amount", 0, "order_amount", q.orderAmount,
                "integral_amount", q.integral, "pay_type", payType, "type", String.valueOf(type), "buy_tips", tips,
                "coupon_num", coupons, "attr_conf", q.attr);
        return q;
    }

    Map<String, Object> place(User u, Map<String, String> p) {
        int type = req(p, "type"), pay = req(p, "pay_type");
        Quote q = quote(u, type, arr(p, "body"), pay);
        int addressId = 0;
        if (type == 1 || type == 4 || type == 5) {
            int aid = num(p, "members_address_id", 0);
            if (u.addresses.stream().noneMatch(a -> a.id == aid)) throw err(400, "请选择收货地址");
            addressId = aid;
        }
        if (pay < 1 || pay > 5) throw err(400, "请选择支付方式");
        if (type == 3 && pay > 3) throw err(400, "充值仅支持现金支付");
        UserCoupon coupon = null;
        if (p.containsKey("cm_id")) {
            if (pay > 3) throw err(400, "优惠券仅支持现金支付");
            int cm = req(p, "cm_id");
            for (UserCoupon c : s.usable(u, String.valueOf(type), q.goodsAmount)) if (c.id == cm && (type == 1 || type == 2)) coupon = c;
            if (coupon == null) throw err(400, "优惠券不可用");
        }
        Order o = new Order();
        o.order_no = "SO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.id();
        o.uid = u.uid; o.type = type; o.pay_type = pay; o.nums = q.nums; o.created = Store.now();
        o.box_id = q.box == null ? 0 : q.box.id;
        o.amount = Store.r2(Math.max(0, q.orderAmount - (coupon == null ? 0 : s.couponTpls.get(coupon.tpl).money)));
        o.integral = q.integral;
        o.cm_id = coupon == null ? 0 : coupon.id;
        o.body = arr(p, "body");
        String title = type == 1 ? "购买商品-" + q.goods.name : type == 2 ? "购买盲盒-" + q.box.name
                : type == 5 ? "兑换商品-" + q.goods.name : type == 4 ? "支付运费" : "充值";
        double beans = pay == 4 ? q.integral : q.beansGoods, coins = pay == 5 ? q.orderAmount : 0;
        if (pay <= 3 && o.amount > 0) {
            s.orders.put(o.order_no, o);
            // Cash payments are not taken here: the returned content is a pay/page address on this
            // stub server itself, not the payment data a real payment provider would return, and
            // the order stays unpaid in orders.
            return m("order_no", o.order_no, "content", srv.baseUrl() + "pay/page?order_no=" + o.order_no, "pay_type", pay, "amount", o.amount);
        }
        if (u.beans < beans) throw err(400, "彩豆不足");
        if (u.coins < coins) throw err(400, "彩币不足");
        u.beans -= beans;
        u.coins -= coins;
        if (beans > 0) s.ledger(u, 3, title, "-" + money(beans));
        if (coins > 0) s.ledger(u, 2, title, "-" + money(coins));
        if (coupon != null) coupon.used = true;
        o.paid = true;
        s.orders.put(o.order_no, o);
        switch (type) {
            case 1: case 5: {
                Item it = s.addGoodsItem(u, q.goods.id, q.nums, 2);
                it.attr = q.attr;
                it.address_id = addressId;
                break;
            }
            case 2:
                s.addBoxes(u, q.box.id, q.nums);
                s.ledger(u, 1, title, "x" + q.nums);
                break;
            case 3:
                u.coins += q.nums;
                s.ledger(u, 2, title, "+" + q.nums);
                break;
            case 4:
                for (Item it : q.items) { it.tab = it.status = 2; it.address_id = addressId; }
                break;
        }
        return m("order_no", o.order_no, "content", "", "pay_type", pay, "amount", o.amount);
    }
}
