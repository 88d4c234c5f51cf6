// Backend stand-in: part 2's endpoints (AI chat, lives, daily greeting, seed products, orders, wallet, lottery).
package standin.backend;

import com.google.gson.JsonElement;

public final class Part2Routes {
    private Part2Routes() {}

    /** Registers part 2's routes (written by part 2). */
    public static void register(Router r) {
        Wallets wallets = new Wallets(r.store());
        AiRoutes.register(r);
        LiveRoutes.register(r);
        SeedRoutes.register(r, wallets);
        LotteryRoutes.register(r, wallets);
    }

    /** A value of seed2.json's "part2_settings" (fees, rates, the life product page), or def. */
    static String conf(Store s, String key, String def) {
        JsonElement o = s.seed("part2_settings");
        JsonElement e = o == null ? null : o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }
}
