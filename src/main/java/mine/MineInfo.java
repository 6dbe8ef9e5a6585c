/*
 * Holds the mine page account data, split into user, balance and vip parts, which parse fills from
 * one flat JSON object.
 */
package mine;

import org.json.JSONObject;

/**
 * “我的”页的账户信息
 */
public class MineInfo {

    /**
     * The parts start non-null, so callers can read them before or without parse.
     */
    public UserInfo userInfo = new UserInfo();
    public Balance balance = new Balance();
    public Vip vip = new Vip();

    public static class UserInfo {
        public String nick;
        public String avatar;
        public int level;
    }

    public static class Balance {
        public int coins;
        public int vouchers;
    }

    public static class Vip {
        public String desc = "";
    }

    /**
     * body：{"nick","avatar","level","coins","vouchers","vipDesc"}
     */
    public static MineInfo parse(JSONObject body) {
        // Missing keys give "" for strings and 0 for numbers, so none of these fields is left
        // null; body itself must not be null.
        MineInfo info = new MineInfo();
        info.userInfo.nick = body.optString("nick");
        info.userInfo.avatar = body.optString("avatar");
        info.userInfo.level = body.optInt("level");
        info.balance.coins = body.optInt("coins");
        info.balance.vouchers = body.optInt("vouchers");
        info.vip.desc = body.optString("vipDesc");
        return info;
    }
}
