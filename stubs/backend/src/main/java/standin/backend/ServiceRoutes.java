// Backend stand-in: the endpoints of the services whose data is in seed2.json (AI chat, lives, daily greeting, seed
// products, orders, wallet, lottery).
package standin.backend;

import com.google.gson.JsonElement;

public final class ServiceRoutes {
    private ServiceRoutes() {}

    /** Registers these services' routes. */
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
