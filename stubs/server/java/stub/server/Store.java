// A replacement of the app's backend, for runs and tests on this machine (not the real service):
// the in-memory state (catalogue from seed.json, users and everything they own) and its rules.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Loads the catalogue and a starting-user template from seed.json on the classpath at
 * construction, then creates each seed user through newUser with that user's fixed token. newUser
 * copies the template's balances, boxes, cabinet items, coupons, favourites, addresses and ledger
 * rows into a new User and registers it in both users and byToken. Ids of items, coupons,
 * favourites and addresses share one counter starting at 1, and uids count up from 10001. Cabinet
 * entries are inserted at the front of the list, one Item per unopened box. draw picks a box entry
 * with probability proportional to its weight. usable keeps coupons that are unused, not past
 * their end day, of template type 1 or of the type matching the order kind (2 for kind "2", else
 * 3), and whose threshold does not exceed the amount. Nothing here locks, and BackendServer
 * synchronizes on the store around its access.
 */
public class Store {
    static final Gson GSON = new Gson();

    public static class Goods {
        public int id, category_id, bean_price, sales, good_type = 2;
        public double cash_price, cost;
        public String name, image;
        public Map<String, List<String>> specs = new LinkedHashMap<>(); // color / size / model
    }

    public static class BoxGoods { public int goods_id, level, weight; }

    public static class Box {
        public int id, bonus;
        public double price;
        public String name, icon, icon_5, icon_10, outline;
        public List<String> labels = new ArrayList<>();
        public List<BoxGoods> goods = new ArrayList<>();
    }

    public static class CouponTpl { public int id, type; public double money, money_limit; public String title, introl; }

    public static class Tier { public double cash, coin, discount; }

    public static class Ledger { public String num, time, title; public int type; }

    public static class Address { public int id, is_default, member_id; public String user_name, mobile, address, created, updated; }

    public static class Fav { public int id, goods_id; public String created; }

    /** One cabinet entry. Wait-open (tab 0) entries are single unopened boxes (box_id set). */
    public static class Item {
        public int mg_id, box_id, goods_id, nums = 1, tab, status, address_id;
        public String express_no, created;
        public boolean specChosen;
        public Map<String, String> attr = new LinkedHashMap<>();
    }

    public static class UserCoupon { public int id, tpl; public String end, created; public boolean used; }

    public static class Order {
        public String order_no, created;
        public int uid, type, pay_type, box_id, nums, cm_id;
        public double amount, integral;
        public boolean paid;
        public JsonArray body;
    }

    public static class User {
        public int uid;
        public String token, nickname, mobile = "", headerpic = "", signDate;
        public double beans, coins, money;
        public boolean recovered;
        public List<Ledger> ledger = new ArrayList<>();
        public List<Address> addresses = new ArrayList<>();
        public List<Fav> favs = new ArrayList<>();
        public List<Item> items = new ArrayList<>();
        public List<UserCoupon> coupons = new ArrayList<>();
    }

    // catalogue (from the seed)
    public final Map<String, Double> config = new HashMap<>();
    public final Map<String, String> texts = new HashMap<>();
    public JsonArray categories, priceRanges, banners, questions, mineOptions;
    public final Map<Integer, Goods> goods = new LinkedHashMap<>();
    public final Map<Integer, Box> boxes = new LinkedHashMap<>();
    public final Map<Integer, CouponTpl> couponTpls = new LinkedHashMap<>();
    public final List<Tier> tiers = new ArrayList<>();
    JsonObject newUser;
    // per-user state
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, User> byToken = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, String> codes = new HashMap<>(); // mobile -> last code sent
    public final Random rnd = new Random();
    int nextUid = 10001, nextId = 1;

    static class Seed {
        Map<String, Double> config; Map<String, String> texts;
        JsonArray categories, price_ranges, banners, questions, mine_options;
        List<Goods> goods; List<Box> boxes; List<CouponTpl> coupons; List<Tier> recharge;
        JsonObject new_user; List<JsonObject> users;
    }

    public Store() {
        Seed s = GSON.fromJson(new InputStreamReader(
                Objects.requireNonNull(Store.class.getResourceAsStream("seed.json"), "seed.json"), StandardCharsets.UTF_8), Seed.class);
        config.putAll(s.config);
        texts.putAll(s.texts);
        categories = s.categories; priceRanges = s.price_ranges; banners = s.banners;
        questions = s.questions; mineOptions = s.mine_options;
        for (Goods g : s.goods) goods.put(g.id, g);
        for (Box b : s.boxes) boxes.put(b.id, b);
        for (CouponTpl c : s.coupons) couponTpls.put(c.id, c);
        tiers.addAll(s.recharge);
        newUser = s.new_user;
        for (JsonObject u : s.users) {
            User user = newUser(u.get("token").getAsString());
            if (u.has("nickname")) user.nickname = u.get("nickname").getAsString();
            if (u.has("mobile")) user.mobile = u.get("mobile").getAsString();
        }
    }

    public double cfg(String key) { return config.getOrDefault(key, 0d); }

    int id() { return nextId++; }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static double r2(double v) { return Math.round(v * 100) / 100d; }

    String token() {
        String t;
        do { t = UUID.randomUUID().toString().replace("-", ""); } while (byToken.containsKey(t));
        return t;
    }

    /** A new user holding the seed's starting state (balances, boxes, cabinet, coupons, address...). */
    public User newUser(String token) {
        User u = new User();
        u.uid = nextUid++;
        u.token = token == null ? token() : token;
        u.nickname = "游客" + u.uid;
        u.headerpic = "img/avatar" + u.uid % 4 + ".png";
        JsonObject n = newUser;
        u.beans = n.get("beans").getAsDouble();
        u.coins = n.get("coins").getAsDouble();
        u.money = n.get("money").getAsDouble();
        for (JsonElement e : n.getAsJsonArray("boxes")) {
            JsonObject o = e.getAsJsonObject();
            addBoxes(u, o.get("box_id").getAsInt(), o.get("nums").getAsInt());
        }
        for (JsonElement e : n.getAsJsonArray("items")) {
            JsonObject o = e.getAsJsonObject();
            Item it = addGoodsItem(u, o.get("goods_id").getAsInt(), 1, o.get("status").getAsInt());
            if (o.has("row_status")) it.status = o.get("row_status").getAsInt();
            if (o.has("express_no")) it.express_no = o.get("express_no").getAsString();
        }
        for (JsonElement e : n.getAsJsonArray("coupons")) {
            JsonObject o = e.getAsJsonObject();
            UserCoupon c = new UserCoupon();
            c.id = id(); c.tpl = o.get("tpl").getAsInt(); c.end = day(o.get("days").getAsInt());
            c.created = now(); c.used = o.has("used") && o.get("used").getAsBoolean();
            u.coupons.add(c);
        }
        for (JsonElement e : n.getAsJsonArray("favourites")) {
            Fav f = new Fav(); f.id = id(); f.goods_id = e.getAsInt(); f.created = now();
            u.favs.add(f);
        }
        for (JsonElement e : n.getAsJsonArray("addresses")) {
            Address a = GSON.fromJson(e, Address.class);
            a.id = id(); a.member_id = u.uid; a.created = a.updated = now();
            u.addresses.add(a);
        }
        for (JsonElement e : n.getAsJsonArray("ledger")) {
            JsonObject o = e.getAsJsonObject();
            ledger(u, o.get("type").getAsInt(), o.get("title").getAsString(), o.get("num").getAsString());
        }
        users.put(u.uid, u);
        byToken.put(u.token, u);
        return u;
    }

    /** Ledger types: 1 box records, 2 coins, 3 beans (MyBillActivity tabs). */
    public void ledger(User u, int type, String title, String num) {
        Ledger l = new Ledger();
        l.type = type; l.title = title; l.num = num; l.time = now();
        u.ledger.add(0, l);
    }

    public void addBoxes(User u, int boxId, int nums) {
        for (int i = 0; i < nums; i++) {
            Item it = new Item();
            it.mg_id = id(); it.box_id = boxId; it.tab = it.status = 0; it.created = now();
            u.items.add(0, it);
        }
    }

    public Item addGoodsItem(User u, int goodsId, int nums, int tab) {
        Item it = new Item();
        it.mg_id = id(); it.goods_id = goodsId; it.nums = nums; it.tab = it.status = tab; it.created = now();
        it.specChosen = tab > 1;
        u.items.add(0, it);
        return it;
    }

    public Item item(User u, int mgId) {
        for (Item it : u.items) if (it.mg_id == mgId) return it;
        return null;
    }

    /** Recycle value of one goods unit. */
    public int exchangeBean(Goods g) { return (int) Math.round(g.bean_price * cfg("recover_bean_scale")); }

    public double exchangeCoin(Goods g) { return Math.round(g.cash_price * cfg("coin_scale")); }

    /** One goods of the box, drawn by the weights of its entries. */
    public BoxGoods draw(Box b) {
        int total = 0;
        for (BoxGoods bg : b.goods) total += bg.weight;
        int r = rnd.nextInt(Math.max(total, 1));
        for (BoxGoods bg : b.goods) if ((r -= bg.weight) < 0) return bg;
        return b.goods.get(0);
    }

    public Box cheapestBox() {
        Box c = null;
        for (Box b : boxes.values()) if (c == null || b.price < c.price) c = b;
        return c;
    }

    public boolean couponValid(UserCoupon c) { return !c.used && c.end.compareTo(day(0)) >= 0; }

    /** Coupons usable for an order kind ("2" blind box, else goods) at that goods amount. */
    public List<UserCoupon> usable(User u, String kind, double amount) {
        List<UserCoupon> l = new ArrayList<>();
        int t = "2".equals(kind) ? 2 : 3;
        for (UserCoupon c : u.coupons) {
            CouponTpl tpl = couponTpls.get(c.tpl);
            if (couponValid(c) && (tpl.type == 1 || tpl.type == t) && tpl.money_limit <= amount) l.add(c);
        }
        return l;
    }
}
