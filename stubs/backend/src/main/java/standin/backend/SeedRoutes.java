// Backend stand-in: seed products (list, detail, stats), life products and their login ticket, seed orders,
// shopping applications and the seed-points wallet (balance, logs, transfer).
package standin.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

final class SeedRoutes {
    private SeedRoutes() {}

    static final class Product {
        int id;
        String title;
        String price;
        String pic;
        List<String> images;
        Integer platformSource;
        String shortCode;
        String longCode;
        int status = 1;
        String recommendReason;
        Integer recommenderId;
    }

    static final class LifeProduct {
        int id;
        String name;
        String pic;
        String sellPrice;
    }

    static final class Order {
        int id;
        int userId;
        int seedProductId;
        Integer seedUserId;
        String outTradeNo;
        Integer platformSource;
        BigDecimal buyerPoints;
        BigDecimal seedPoints;
        int pointsStatus = 1;
        String voidReason;
        String createdAt;
    }

    static final class Application {
        int id;
        int userId;
        String originalContent;
        String recommendReason;
        int auditStatus = 1;
        String rejectReason;
        Integer seedProductId;
        String createdAt;
    }

    static void register(Router r, Wallets wallets) {
        Store st = r.store();
        Map<Integer, Product> products = new LinkedHashMap<>();
        for (Product p : st.seedList("seed_products", Product.class)) products.put(p.id, p);
        List<LifeProduct> lifeProducts = st.seedList("life_products", LifeProduct.class);
        Map<Integer, Map<String, Integer>> stats = new HashMap<>();
        List<Order> orders = new ArrayList<>();
        for (Order o : st.seedList("seed_orders", Order.class)) {
            orders.add(priced(st, o, products.get(o.seedProductId)));
            st.seen("seed_orders", List.of(o.id));
        }
        Map<Integer, Application> applications = new LinkedHashMap<>();
        for (Application a : st.seedList("shopping_applications", Application.class)) applications.put(a.id, a);
        st.seen("shopping_applications", applications.keySet());
        // The points mall's account: the receiver of a transfer that names no user.
        Model.User mall = Json.read(st.seed("points_mall_account"), Model.User.class);
        mall.id = st.nextId("users");
        st.users.put(mall.id, mall);

        // ---- seed products ----

        r.add("GET", "/api/v1/seed-products", q -> {
            String kw = q.query("q") != null ? q.query("q") : q.query("search");
            Integer platform = q.query("platform_source") == null ? null : q.queryInt("platform_source", -1);
            List<Product> list = new ArrayList<>();
            for (Product p : products.values()) {
                if (p.status != 1 || platform != null && !platform.equals(p.platformSource)) continue;
                if (kw != null && !contains(p.title, kw) && !contains(p.recommendReason, kw)) continue;
                list.add(0, p);
            }
            return Reply.page(q, list, 20, p -> product(q.store, p));
        });

        r.add("GET", "/api/v1/seed-products/{id}", q -> Reply.ok(product(q.store, listed(products, q.paramInt("id")))));

        r.add("POST", "/api/v1/seed-products/{id}/stats", q -> {
            Product p = listed(products, q.paramInt("id"));
            String action = q.str("action");
            if (!"click".equals(action) && !"copy".equals(action)) throw ApiError.invalid("action", "action 无效");
            int n = stats.computeIfAbsent(p.id, k -> new HashMap<>()).merge(action, 1, Integer::sum);
            return Reply.ok(Json.obj("action", action, "count", n));
        });

        // ---- life products ----

        r.add("GET", "/api/v1/life/products", q -> {
            int page = q.page(), size = q.perPage(20);
            List<Object> list = new ArrayList<>();
            for (LifeProduct p : lifeProducts.subList(Math.min(lifeProducts.size(), (page - 1) * size),
                    Math.min(lifeProducts.size(), page * size))) {
                list.add(Json.obj("id", p.id, "name", p.name, "pic", p.pic, "sell_price", p.sellPrice));
            }
            return Reply.ok(Json.obj("list", list, "total", lifeProducts.size(), "page", page, "page_size", size));
        });

        r.add("POST", "/api/v1/life/login-ticket", q -> {
            q.user();
            Integer id = q.integer("product_id");
            if (lifeProducts.stream().noneMatch(p -> Objects.equals(p.id, id))) {
                throw ApiError.invalid("product_id", "商品不存在");
            }
            byte[] ticket = new byte[16];
            q.store.random.nextBytes(ticket);
            String base = ServiceRoutes.conf(q.store, "life_product_page_url", "");
            return Reply.ok(Json.obj("url", base + id + "&ticket=" + HexFormat.of().formatHex(ticket)));
        });

        // ---- seed orders ----

        r.add("POST", "/api/v1/seed-orders", q -> {
            Model.User me = q.user();
            Integer productId = q.integer("seed_product_id");
            Product p = productId == null ? null : products.get(productId);
            if (p == null || p.status != 1) throw ApiError.invalid("seed_product_id", "商品不存在或已下架");
            String no = q.required("out_trade_no", "请输入外部订单号").trim();
            for (Order o : orders) {
                if (o.outTradeNo.equals(no) && Objects.equals(o.platformSource, p.platformSource)) {
                    throw ApiError.invalid("out_trade_no", "该订单号已提交");
                }
            }
            Order o = new Order();
            o.id = q.store.nextId("seed_orders");
            o.userId = me.id;
            o.seedProductId = p.id;
            o.outTradeNo = no;
            o.createdAt = Store.now();
            orders.add(priced(q.store, o, p));
            return Reply.created("订单已提交", order(o, o.buyerPoints));
        });

        r.add("GET", "/api/v1/seed-orders", q -> {
            int me = q.user().id;
            String role = q.query("role") == null ? "buyer" : q.query("role");
            if (!role.equals("buyer") && !role.equals("seed")) throw ApiError.invalid("role", "role 无效");
            List<Order> mine = new ArrayList<>();
            for (Order o : orders) {
                if (role.equals("buyer") ? o.userId == me : Objects.equals(o.seedUserId, me)) mine.add(0, o);
            }
            return Reply.page(q, mine, 20, o -> order(o, role.equals("buyer") ? o.buyerPoints : o.seedPoints));
        });

        // ---- shopping applications ----

        r.add("POST", "/api/v1/shopping-applications", q -> {
            Application a = new Application();
            a.userId = q.user().id;
            a.originalContent = q.required("original_content", "请输入商品链接或口令").trim();
            a.recommendReason = q.str("recommend_reason");
            a.id = q.store.nextId("shopping_applications");
            a.createdAt = Store.now();
            applications.put(a.id, a);
            return Reply.created("提交成功，等待审核", application(q.store, a, products));
        });

        r.add("GET", "/api/v1/shopping-applications", q -> {
            int me = q.user().id;
            List<Application> mine = new ArrayList<>();
            for (Application a : applications.values()) if (a.userId == me) mine.add(0, a);
            return Reply.page(q, mine, 20, a -> application(q.store, a, products));
        });

        r.add("DELETE", "/api/v1/shopping-applications/{id}", q -> {
            int me = q.user().id;
            Application a = applications.get(q.paramInt("id"));
            if (a == null) throw ApiError.notFound("申请不存在");
            if (a.userId != me) throw ApiError.forbidden("只能删除自己的申请");
            applications.remove(a.id);
            return Reply.ok("已删除", null);
        });

        // ---- seed-points wallet ----

        r.add("GET", "/api/v1/seed-points-wallet", q -> {
            int me = q.user().id;
            return Reply.ok(Json.obj("id", me, "balance", Wallets.fmt(wallets.balance(me)),
                    "points_transfer_fee", transferFee(q.store).doubleValue()));
        });

        r.add("GET", "/api/v1/seed-points-wallet/logs", q ->
                Reply.page(q, wallets.logsOf(q.user().id), 20, Wallets::view));

        // To the user named by to_user_id, else to the points mall's account ("划转至商城"); the fee (percent) is
        // taken from what the receiver gets.
        r.add("POST", "/api/v1/seed-points-wallet/transfer", q -> {
            Store s = q.store;
            Model.User me = q.user();
            BigDecimal points;
            try {
                points = new BigDecimal(q.str("points", "points_amount")).setScale(8, RoundingMode.DOWN);
            } catch (RuntimeException e) {
                throw ApiError.invalid("points", "请输入划转积分");
            }
            BigDecimal min = new BigDecimal(ServiceRoutes.conf(s, "points_transfer_min", "100"));
            if (points.compareTo(min) < 0) throw ApiError.invalid("points", "划转积分最低 " + min.toPlainString());
            if (points.compareTo(wallets.balance(me.id)) > 0) throw ApiError.invalid("points", "积分余额不足");
            Integer to = q.integer("to_user_id");
            Model.User receiver = s.users.get(to == null ? mall.id : to);
            if (receiver == null || receiver.id == me.id) throw ApiError.invalid("to_user_id", "收款账户无效");
            BigDecimal rate = transferFee(s);
            BigDecimal fee = points.multiply(rate).divide(BigDecimal.valueOf(100), 8, RoundingMode.DOWN);
            BigDecimal credit = points.subtract(fee);
            if (credit.signum() <= 0) throw ApiError.invalid("points", "扣除手续费后实际到账必须大于 0");
            String name = receiver.nickname != null ? receiver.nickname : receiver.name;
            wallets.move(me.id, "划转至" + name, points.negate(), "手续费 " + Wallets.fmt(fee));
            String from = me.nickname != null ? me.nickname : me.name;
            wallets.move(receiver.id, "收到划转", credit, "来自 " + from);
            return Reply.ok("划转成功", Json.obj("points", Wallets.fmt(points), "fee", Wallets.fmt(fee),
                    "credit", Wallets.fmt(credit), "fee_rate", rate.doubleValue()));
        });
    }

    private static BigDecimal transferFee(Store s) {
        return new BigDecimal(ServiceRoutes.conf(s, "points_transfer_fee", "0"));
    }

    private static boolean contains(String text, String kw) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(kw.toLowerCase(Locale.ROOT));
    }

    private static Product listed(Map<Integer, Product> products, int id) {
        Product p = products.get(id);
        if (p == null || p.status != 1) throw ApiError.notFound("好物不存在或已下架");
        return p;
    }

    /** Fills the order's recommender and the points each side earns (seed2 "seed_order_points_rate": buyer, seed). */
    private static Order priced(Store s, Order o, Product p) {
        BigDecimal price = new BigDecimal(p.price);
        o.seedUserId = p.recommenderId;
        o.platformSource = p.platformSource;
        o.buyerPoints = price.multiply(new BigDecimal(ServiceRoutes.conf(s, "seed_order_buyer_rate", "0")));
        o.seedPoints = price.multiply(new BigDecimal(ServiceRoutes.conf(s, "seed_order_seed_rate", "0")));
        return o;
    }

    private static Map<String, Object> order(Order o, BigDecimal points) {
        return Json.obj("id", o.id, "out_trade_no", o.outTradeNo, "platform_source", o.platformSource,
                "points", Wallets.fmt(points), "display_points", points.setScale(2, RoundingMode.DOWN).toPlainString(),
                "points_status", o.pointsStatus, "void_reason", o.voidReason, "created_at", o.createdAt);
    }

    static Map<String, Object> product(Store s, Product p) {
        Model.User u = p.recommenderId == null ? null : s.users.get(p.recommenderId);
        Map<String, Object> user = u == null ? null
                : Json.obj("id", u.id, "nickname", u.nickname, "avatar", u.avatar, "avatar_signed", u.avatar);
        return Json.obj("id", p.id, "title", p.title, "price", p.price, "pic", p.pic, "pic_signed", p.pic,
                "images", p.images, "images_signed", p.images, "platform_source", p.platformSource,
                "short_code", p.shortCode, "long_code", p.longCode, "status", p.status,
                "recommendation", p.recommendReason == null ? null
                        : Json.obj("recommend_reason", p.recommendReason, "user", user));
    }

    private static Map<String, Object> application(Store s, Application a, Map<Integer, Product> products) {
        Product p = a.seedProductId == null ? null : products.get(a.seedProductId);
        return Json.obj("id", a.id, "recommend_reason", a.recommendReason, "original_content", a.originalContent,
                "audit_status", a.auditStatus, "reject_reason", a.rejectReason,
                "seed_product", p == null ? null : product(s, p), "created_at", a.createdAt);
    }
}
