// Backend stand-in: lottery activities, the draw (paid in seed points, prizes by their odds), the user's prizes
// and the shipping address of a won physical prize.
package standin.backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LotteryRoutes {
    private LotteryRoutes() {}

    static final int POINTS = 1, PHYSICAL = 2;
    static final int MISSED = 1, WON = 2, AWARDED = 3;

    static final class Prize {
        int id;
        int lotteryActivityId;
        int type = POINTS;
        String name;
        String image;
        BigDecimal pointsValue;
        Integer quantity;
        int wonQuantity;
        String probability;
        int status = 1;
    }

    static final class Activity {
        int id;
        String name;
        String cover;
        String backgroundImage;
        String backgroundVideo;
        int type = 1;
        int status = 1;
        BigDecimal costPoints = BigDecimal.ZERO;
        BigDecimal pointsPool = BigDecimal.ZERO;
        String rules;
        List<Prize> prizes = new ArrayList<>();
        String createdAt;
        String updatedAt;
    }

    static final class Record {
        int id;
        int lotteryActivityId;
        int userId;
        int prizeId;
        BigDecimal contributionPoints;
        int status;
        String shippingAddress;
        String expressCompany;
        String trackingNo;
        String createdAt;
        String updatedAt;
    }

    static void register(Router r, Wallets wallets) {
        Store st = r.store();
        Map<Integer, Activity> activities = new LinkedHashMap<>();
        for (Activity a : st.seedList("lottery_activities", Activity.class)) {
            for (Prize p : a.prizes) p.lotteryActivityId = a.id;
            activities.put(a.id, a);
        }
        List<Record> records = st.seedList("lottery_records", Record.class);
        for (Record x : records) st.seen("lottery_records", List.of(x.id));

        r.add("GET", "/api/v1/lottery-activities", q -> {
            List<Activity> list = new ArrayList<>(activities.values());
            return Reply.page(q, list, 20, a -> activity(q.store, a, records, true));
        });

        r.add("GET", "/api/v1/lottery-activities/{id}", q ->
                Reply.ok(activity(q.store, activity(activities, q.paramInt("id")), records, true)));

        r.add("POST", "/api/v1/lottery-activities/{id}/draw", q -> {
            Store s = q.store;
            int me = q.user().id;
            Activity a = activity(activities, q.paramInt("id"));
            if (a.status != 1) throw ApiError.invalid("lottery_activity_id", "活动未开始或已结束");
            if (wallets.balance(me).compareTo(a.costPoints) < 0) {
                throw ApiError.invalid("points", "积分不足，抽奖需要 " + Wallets.fmt(a.costPoints) + " 积分");
            }
            if (a.costPoints.signum() > 0) wallets.move(me, "抽奖消耗", a.costPoints.negate(), a.name);
            a.pointsPool = a.pointsPool.add(a.costPoints);
            // Each prize in stock (a points prize only while the pool can pay it) wins with its own odds.
            double roll = s.random.nextDouble(), sum = 0;
            Prize won = null;
            for (Prize p : a.prizes) {
                boolean inStock = p.status == 1 && (p.quantity == null || p.wonQuantity < p.quantity)
                        && (p.type != POINTS || a.pointsPool.compareTo(p.pointsValue) >= 0);
                if (!inStock) continue;
                sum += Double.parseDouble(p.probability);
                if (roll < sum) {
                    won = p;
                    break;
                }
            }
            Record x = new Record();
            x.id = s.nextId("lottery_records");
            x.lotteryActivityId = a.id;
            x.userId = me;
            x.contributionPoints = a.costPoints;
            x.status = won == null ? MISSED : won.type == POINTS ? AWARDED : WON;
            x.prizeId = won == null ? 0 : won.id;
            x.createdAt = x.updatedAt = Store.now();
            records.add(x);
            if (won != null) {
                won.wonQuantity++;
                if (won.type == POINTS) {
                    a.pointsPool = a.pointsPool.subtract(won.pointsValue);
                    wallets.move(me, "抽奖奖励", won.pointsValue, a.name + "：" + won.name);
                }
            }
            return Reply.ok(won == null ? "很遗憾，未中奖" : "恭喜中奖", Json.obj(
                    "record", record(s, x, activities), "prize", won == null ? null : prize(won),
                    "cost_points", Wallets.fmt(a.costPoints), "new_balance", Wallets.fmt(wallets.balance(me))));
        });

        r.add("GET", "/api/v1/lottery/my-prizes", q -> {
            int me = q.user().id;
            List<Record> mine = new ArrayList<>();
            for (Record x : records) if (x.userId == me && x.status != MISSED) mine.add(0, x);
            return Reply.page(q, mine, 20, x -> record(q.store, x, activities));
        });

        r.add("PUT", "/api/v1/lottery-records/{id}", q -> {
            int me = q.user().id;
            int id = q.paramInt("id");
            Record x = records.stream().filter(y -> y.id == id).findFirst().orElse(null);
            if (x == null) throw ApiError.notFound("中奖记录不存在");
            if (x.userId != me) throw ApiError.forbidden("只能填写自己奖品的收件地址");
            if (!canEditAddress(x, activities)) throw ApiError.invalid("shipping_address", "该奖品不能修改收件地址");
            x.shippingAddress = q.required("shipping_address", "请输入收件地址").trim();
            x.updatedAt = Store.now();
            return Reply.ok("地址已保存", record(q.store, x, activities));
        });
    }

    private static Activity activity(Map<Integer, Activity> activities, int id) {
        Activity a = activities.get(id);
        if (a == null) throw ApiError.notFound("抽奖活动不存在");
        return a;
    }

    private static Prize prizeOf(Record x, Map<Integer, Activity> activities) {
        Activity a = activities.get(x.lotteryActivityId);
        if (a != null) for (Prize p : a.prizes) if (p.id == x.prizeId) return p;
        return null;
    }

    /** A won physical prize not shipped yet. */
    private static boolean canEditAddress(Record x, Map<Integer, Activity> activities) {
        Prize p = prizeOf(x, activities);
        return x.status == WON && p != null && p.type == PHYSICAL && x.trackingNo == null;
    }

    /**
     * The "image_signed" value repeats the stored image unchanged, as the cover and background
     * "_signed" fields do in activity() below. A backend that signs object URLs would return a
     * signed, expiring link in these fields, but this stub returns the bare stored value.
     */
    private static Map<String, Object> prize(Prize p) {
        return Json.obj("id", p.id, "lottery_activity_id", p.lotteryActivityId, "type", p.type, "name", p.name,
                "image", p.image, "image_signed", p.image, "points_value", Wallets.fmt(p.pointsValue),
                "quantity", p.quantity, "won_quantity", p.wonQuantity, "probability", p.probability,
                "status", p.status);
    }

    private static Map<String, Object> activity(Store s, Activity a, List<Record> records, boolean full) {
        Map<String, Object> m = Json.obj("id", a.id, "name", a.name, "cover", a.cover, "cover_signed", a.cover,
                "background_image", a.backgroundImage, "background_image_signed", a.backgroundImage,
                "background_video", a.backgroundVideo, "background_video_signed", a.backgroundVideo,
                "type", a.type, "status", a.status, "cost_points", Wallets.fmt(a.costPoints),
                "points_pool", Wallets.fmt(a.pointsPool), "rules", a.rules,
                "created_at", a.createdAt, "updated_at", a.updatedAt);
        if (!full) return m;
        List<Object> prizes = new ArrayList<>();
        for (Prize p : a.prizes) prizes.add(prize(p));
        List<Object> wins = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0 && wins.size() < 10; i--) {
            Record x = records.get(i);
            Prize p = x.lotteryActivityId == a.id ? prizeOf(x, Map.of(a.id, a)) : null;
            if (p == null) continue;
            Model.User u = s.users.get(x.userId);
            String name = u == null ? "用户" : u.nickname != null ? u.nickname : u.name;
            wins.add(Json.obj("id", x.id, "user_name", name, "prize_name", p.name, "prize_type", p.type,
                    "created_at", x.createdAt));
        }
        m.put("prizes", prizes);
        m.put("recent_wins", wins);
        return m;
    }

    private static Map<String, Object> record(Store s, Record x, Map<Integer, Activity> activities) {
        Prize p = prizeOf(x, activities);
        Activity a = activities.get(x.lotteryActivityId);
        return Json.obj("id", x.id, "lottery_activity_id", x.lotteryActivityId, "user_id", x.userId,
                "prize_id", x.prizeId, "contribution_points", Wallets.fmt(x.contributionPoints), "status", x.status,
                "shipping_address", x.shippingAddress, "express_company", x.expressCompany,
                "tracking_no", x.trackingNo, "can_edit_address", canEditAddress(x, activities),
                "prize", p == null ? null : prize(p), "activity", a == null ? null : activity(s, a, List.of(), false),
                "created_at", x.createdAt, "updated_at", x.updatedAt);
    }
}
