// Replacement for the app's backend: merchants, ads, merchant payments, wallet, bank card, withdrawals and the lottery (written from the app's requests).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Server.*;

/** Merchant orders (channel 1): status 0 awaiting payment, 3 paid, 9 reviewed. */
class Mch {
    static final Map<Integer, String> BANKS = Map.of(1, "中国银行", 2, "农业银行", 3, "工商银行", 4, "建设银行",
            5, "招商银行", 6, "成都银行", 7, "民生银行", 30, "交通银行");

    static void register(Server s) {
        Store st = s.store;

        s.on("/mch/trades/get", r -> st.trades);
        s.on("/mch/search", r -> {
            String trade = r.s("tradeName"), zone = r.s("zone"), key = r.s("keyword"), seq = r.s("seqId");
            return r.page(views(where(inCity(st, r.s("city")), m -> (trade.isEmpty() || trade.equals("全部") || str(m, "trade").equals(trade))
                    && (zone.isEmpty() || str(m, "zone").equals(zone))
                    && (str(m, "name") + str(m, "desc") + str(m, "address") + str(m, "trade")).contains(key)
                    && (seq.isEmpty() || m.getAsJsonArray("seqIds").toString().contains("\"" + seq + "\"")))));
        });
        s.on("/mch/highQuality/get", r -> {
            List<JsonObject> list = inCity(st, r.s("city"));
            list.sort(Comparator.comparing((JsonObject m) -> !str(m, "recommend").equals("1")).thenComparing(m -> -num(m, "sales")));
            return r.page(views(list));
        });
        s.on("/mch/hot/get", r -> {
            List<JsonObject> list = inCity(st, r.s("city"));
            list.sort(Comparator.comparing(m -> -num(m, "sales")));
            JsonArray hot = new JsonArray();
            list.stream().limit(6).forEach(m -> hot.add(obj("pic", str(m, "pic"), "mchName", str(m, "name"), "mchCode", str(m, "code"))));
            return hot;
        });
        s.on("/mch/personalCustomMade/get", r -> st.customMade);
        s.on("/mch/details/get", r -> {
            JsonObject m = view(merchant(st, r.s("mchCode")));
            m.add("goods", array(shopGoods(st, r.s("mchCode"))));
            return m;
        });
        s.on("/mch/comment/get", r -> {
            merchant(st, r.s("mchCode"));
            List<JsonObject> list = where(st.mchComments, c -> str(c, "mchCode").equals(r.s("mchCode")));
            list.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
            return r.page(list);
        });
        s.on("/mch/goods/get", r -> {
            merchant(st, r.s("mchCode"));
            return r.page(shopGoods(st, r.s("mchCode")));
        });
        s.on("/advert/index/list", r -> where(st.ads, a -> str(a, "city").isEmpty() || str(a, "city").startsWith(r.s("city"))));
        s.on("/activity/index", r -> where(st.cityActivities, a -> str(a, "city").startsWith(r.s("city"))).stream()
                .findFirst().orElseThrow(() -> new Fail(-1, "该城市暂无活动")));
        s.on("/find/advert/list", r -> st.discoverAds);
        s.on("/find/mch/list", r -> st.activity2);
        s.on("/search/hot/get", r -> obj("result", st.hotSearch));
        s.on("/activity/index/getActivity", r -> where(st.banners, b -> r.s("categoryId").isEmpty()
                || str(b, "categoryId").equals(r.s("categoryId"))));
        s.on("/activity/index/getGoodsActivity", r -> st.banners);

        s.on("/pay/user/mch/balance", r -> {
            JsonObject u = r.user();
            if (num(u, "identityFlag") != 1) {
                throw new Fail(-1, "请先进行实名认证");
            }
            JsonObject o = mchOrder(st, r, u);
            checkPassword(u, "SV245HYJH", r.s("password"));
            spend(u, num(o, "tranAmount"));
            st.orders.add(o);
            Mall.paid(st, o, u, "余额支付");
            return str(o, "orderId");
        });
        s.on("/pay/user/mch/wxpay", r -> {
            JsonObject o = mchOrder(st, r, r.user());
            st.orders.add(o);
            return weChatPay(str(o, "orderId"));
        });

        s.on("/user/wallet/balancePay/get", r -> r.page(records(st, r, "balancePay")));
        s.on("/user/wallet/consumRecord/get", r -> r.page(records(st, r, "balancePay")));
        s.on("/user/wallet/feedback/get", r -> r.page(records(st, r, "feedback")));
        s.on("/user/wallet/withdraw/get", r -> r.page(records(st, r, "withdraw")));
        s.on("/user/recommendProfit/mch/get", r -> {
            String phone = str(r.user(), "phone");
            JsonArray mine = new JsonArray();
            where(st.merchants, m -> str(m, "recommender").equals(phone))
                    .forEach(m -> mine.add(obj("mchCode", str(m, "code"), "mchName", str(m, "name"))));
            return mine;
        });
        s.on("/user/recommendProfit/get", r -> {
            String target = r.s("targetMchCode");
            List<JsonObject> list = where(records(st, r, "profit"), p -> target.isEmpty() || str(p, "mchCode").equals(target));
            JsonObject page = r.page(list);
            page.addProperty("totalqueryAmount", money(list.stream().mapToDouble(p -> num(p, "tranAmount")).sum()));
            return page;
        });

        s.on("/user/withdraw/bindBankcard/add", r -> bindCard(r, false));
        s.on("/user/withdraw/bindBankcard/update", r -> bindCard(r, true));
        s.on("/user/withdraw/bindBankcard/get", r -> r.user().get("card"));
        s.on("/user/withdraw/bindBankcard/getBankPoint", r -> {
            JsonObject points = st.bankPoints.has(r.s("bank")) ? st.bankPoints.getAsJsonObject(r.s("bank")) : new JsonObject();
            JsonObject province = points.has(r.s("province")) ? points.getAsJsonObject(r.s("province")) : new JsonObject();
            if (r.s("point").isEmpty()) {
                return obj("points", province.keySet());
            }
            return obj("childs", province.has(r.s("point")) ? province.get(r.s("point")) : new JsonArray());
        });
        s.on("/user/withdraw/add", r -> withdraw(st, r, false));
        s.on("/user/donate/withdraw/add", r -> withdraw(st, r, r.i("flag", 2) == 1));

        s.on("/find/draw/list", r -> {
            r.params.putIfAbsent("pageSize", "10");
            JsonObject page = r.page(st.draws);
            return new Raw(obj("code", 0, "message", "", "data", obj("sysTime", System.currentTimeMillis(), "pageData", page)));
        });
        s.on("/find/draw/buy", r -> {
            JsonObject u = r.user(), d = find(st.draws, "id", r.s("id"), "抽奖活动不存在");
            int n = r.i("num", 0), left = (int) num(d, "countNum");
            if (num(d, "state") != 0 || num(d, "endTime") < System.currentTimeMillis()) {
                throw new Fail(-1, "该期抽奖已结束");
            }
            if (n < 1 || n > left) {
                throw new Fail(-1, "剩余份数不足");
            }
            if (num(d, "zoneFlag") == 1) {
                spend(u, money(num(d, "payAmount") * n));
            }
            d.addProperty("countNum", left - n);
            if (left == n) {
                d.addProperty("state", 1);
            }
            st.lotteryBuys.add(obj("drawId", str(d, "id"), "phone", str(u, "phone"), "num", n, "time", now()));
            return "购买成功";
        });
        s.on("/find/draw/awardWiner", r -> find(st.draws, "id", r.s("id"), "抽奖活动不存在").get("winners"));
    }

    static List<JsonObject> inCity(Store st, String city) {
        return where(st.merchants, m -> str(m, "city").startsWith(city));
    }

    static JsonObject merchant(Store st, String code) {
        return find(st.merchants, "code", code, "商家不存在");
    }

    static JsonObject view(JsonObject m) {
        return copy(m, "trade", "seqIds", "sales", "recommender", "city", "zone");
    }

    static List<JsonObject> views(List<JsonObject> list) {
        list.replaceAll(Mch::view);
        return list;
    }

    static List<JsonObject> shopGoods(Store st, String code) {
        List<JsonObject> list = where(st.goods, g -> str(g, "mchCode").equals(code));
        list.replaceAll(g -> Mall.commodity(st, g));
        return list;
    }

    static List<JsonObject> records(Store st, Server.Req r, String kind) {
        String phone = str(r.user(), "phone");
        List<JsonObject> list = where(st.records, x -> str(x, "kind").equals(kind) && str(x, "phone").equals(phone));
        list.sort((a, b) -> (str(b, "tranTime") + str(b, "successTime")).compareTo(str(a, "tranTime") + str(a, "successTime")));
        return list;
    }

    /** A merchant order (channel 1) awaiting payment. */
    static JsonObject mchOrder(Store st, Server.Req r, JsonObject u) {
        JsonObject m = merchant(st, r.s("mchCode"));
        double amount = money(r.d("money"));
        if (amount <= 0) {
            throw new Fail(-1, "请输入正确的金额");
        }
        return obj("orderId", "P" + st.next(), "phone", str(u, "phone"), "channel", 1, "status", 0, "pic", str(m, "pic"),
                "mchCode", str(m, "code"), "mchName", str(m, "name"), "tranTime", now(), "quantity", 1,
                "tranAmount", amount, "freight", 0, "commentId", "C" + st.next());
    }

    static Object bindCard(Server.Req r, boolean update) {
        JsonObject u = r.user();
        if (update != u.has("card")) {
            throw new Fail(-1, update ? "请先绑定银行卡" : "您已绑定银行卡");
        }
        String bank = BANKS.get(r.i("bankId", 0));
        if (bank == null) {
            throw new Fail(-1, "请选择开户银行");
        }
        if (!r.s("bankAccount").matches("\\d{12,19}")) {
            throw new Fail(-1, "银行卡号格式错误");
        }
        if (r.s("realName").isEmpty() || r.s("bankAccountPro").isEmpty()) {
            throw new Fail(-1, "请填写完整的银行卡信息");
        }
        JsonObject card = obj("bankId", r.i("bankId", 0), "bankName", bank, "withdrawRate", 0,
                "withdrawRateDesc", "提现将收取手续费" + (bank.equals("农业银行") ? 2 : 6) + "元");
        for (String k : new String[]{"bankAccount", "realName", "bankPhone", "bankAccountPro", "identity", "bankBranch",
                "bankBranchNo", "bankPoint", "bankPointBranch"}) {
            card.addProperty(k, r.s(k));
        }
        u.add("card", card);
        u.addProperty("bindingFlag", 1);
        u.addProperty("bankAccount", r.s("bankAccount"));
        u.addProperty("bankAccountRealName", r.s("realName"));
        return update ? "银行卡修改成功" : "银行卡绑定成功";
    }

    /** Withdraws from aviableBalance: login password, a bound card, at least 100 in tens; donate takes 1% to the loving-heart account. */
    static Object withdraw(Store st, Server.Req r, boolean donate) {
        JsonObject u = r.user();
        checkPassword(u, "YOUR_PASSWORD_SALT", r.s("password"));
        if (!u.has("card")) {
            throw new Fail(-1, "请先绑定银行卡");
        }
        int amount = r.i("withdrawAmount", 0);
        if (amount < 100 || amount % 10 != 0) {
            throw new Fail(-1, "提现金额须为不小于100元的10的整倍数");
        }
        if (amount > num(u, "aviableBalance")) {
            throw new Fail(-1, "输入金额大于可提现金额");
        }
        double gift = 0;
        if (donate) {
            JsonObject lovely = u.getAsJsonObject("lovely");
            if (lovely == null) {
                throw new Fail(2048, "您还未加入爱心账户");
            }
            gift = money(amount * 0.01);
            lovely.addProperty("amount", String.format("%.2f", Double.parseDouble(str(lovely, "amount")) + gift));
        }
        u.addProperty("aviableBalance", money(num(u, "aviableBalance") - amount));
        st.records.add(obj("id", st.next(), "kind", "withdraw", "phone", str(u, "phone"), "withdrawAmout", amount - gift,
                "successTime", now(), "state", 0));
        return String.format("%.2f", amount - gift);
    }
}
