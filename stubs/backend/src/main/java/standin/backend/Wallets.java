// Backend stand-in: the seed-points wallets (a balance per user, moved only through logged changes).
package standin.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Wallets {
    static final class Log {
        int id;
        int userId;
        String title;
        BigDecimal change;
        BigDecimal balance;
        String remark;
        String createdAt;
    }

    private final Store s;
    private final Map<Integer, BigDecimal> balances = new HashMap<>();
    private final List<Log> logs = new ArrayList<>();

    /** Starts every balance from the seeded logs (seed2 "seed_points_logs": user_id, title, change, remark, created_at). */
    Wallets(Store s) {
        this.s = s;
        for (Log l : s.seedList("seed_points_logs", Log.class)) move(l.userId, l.title, l.change, l.remark, l.createdAt);
    }

    BigDecimal balance(int userId) {
        return balances.getOrDefault(userId, BigDecimal.ZERO);
    }

    /** Adds the (signed) change to the user's balance and logs it. */
    void move(int userId, String title, BigDecimal change, String remark) {
        move(userId, title, change, remark, Store.now());
    }

    private void move(int userId, String title, BigDecimal change, String remark, String at) {
        Log l = new Log();
        l.id = s.nextId("seed_points_logs");
        l.userId = userId;
        l.title = title;
        l.change = change;
        l.balance = balance(userId).add(change);
        l.remark = remark;
        l.createdAt = at;
        balances.put(userId, l.balance);
        logs.add(l);
    }

    /** The user's logs, latest first. */
    List<Log> logsOf(int userId) {
        List<Log> out = new ArrayList<>();
        for (int i = logs.size() - 1; i >= 0; i--) if (logs.get(i).userId == userId) out.add(logs.get(i));
        return out;
    }

    /** Points as the app shows them: 8 decimals, e.g. "12.50000000". */
    static String fmt(BigDecimal v) {
        return v == null ? null : v.setScale(8, RoundingMode.DOWN).toPlainString();
    }

    static Map<String, Object> view(Log l) {
        String change = fmt(l.change);
        return Json.obj("id", l.id, "title", l.title, "change", l.change.signum() > 0 ? "+" + change : change,
                "balance", fmt(l.balance), "remark", l.remark, "created_at", l.createdAt);
    }
}
