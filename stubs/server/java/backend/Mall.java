// Replacement for the app's backend: the mall, receiving addresses and orders (written from the app's requests).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static backend.Server.*;

/** Mall orders (channel 2): status 0 awaiting payment, 1 paid, 2 shipped, 3 received, 5 reviewed. */
class Mall {
    static void register(Server s) {
        Store st = s.store;

        s.on("/shop/goodsList/get", r -> {
            String type = r.s("typeId"), name = r.s("goodsName"), pavilion = r.s("pavilionId"), activity = r.s("activityId");
            long now = System.currentTimeMillis();
            List<JsonObject> list = where(st.goods, g -> (type.isEmpty() || type.equals("0") || str(g, "typeId").equals(type))
                    && str(g, "name").contains(name)
                    && (pavilion.isEmpty() || str(g, "pavilionId").equals(pavilion))
                    && (activity.isEmpty() || str(g, "activityId").equals(activity))
                    && (!r.s("recommend").equals("1") || str(g, "recommend").equals("1"))
                    && (r.i("disCountFlag", 0) != 1 || num(g, "goodsType") == 2 && num(g, "endTime") > now));
            String sort = r.s("sort");
            if (sort.equals("price") || sort.equals("salenum")) {
                Comparator<JsonObject> c = Comparator.comparingDouble(g -> num(g, sort));
                list.sort(r.s("upDownFlag").equals("down") ? c.reversed() : c);
            }
            JsonObject page = r.page(list);
            JsonArray shown = new JsonArray();
            page.getAsJsonArray("data").forEach(g -> shown.add(commodity(st, g.getAsJsonObject())));
            page.add("data", shown);
            return page;
        });
        s.on("/shop/goodsInfo/get", r -> commodity(st, goods(st, r.s("id"))));
        s.on("/shop/goodsSpec/get", r -> goods(st, r.s("id")).get("specs"));
        s.on("/shop/goodsPrice/get", r -> {
            JsonObject ask = G.fromJson(r.s("json"), JsonObject.class), g = goods(st, str(ask, "id"));
            JsonObject price = priceOf(g, ask.getAsJsonObject("specs"));
            if (price == null || num(price, "stock") <= 0) {
                return obj("priceId", "", "price", num(g, "price"), "inventoryFlag", false, "inventory", 0);
            }
            return obj("priceId", str(price, "priceId"), "price", num(price, "price"), "inventoryFlag", true,
                    "inventory", (int) num(price, "stock"));
        });
        s.on("/shop/goodsComment/get", r -> {
            List<JsonObject> list = where(st.goodsComments, c -> str(c, "goodsId").equals(r.s("id")));
            list.sort((a, b) -> str(b, "commentTime").compareTo(str(a, "commentTime")));
            return r.page(list);
        });
        s.on("/shop/goodsPavilions", r -> st.pavilions);
        s.on("/shop/goodsType/get", r -> st.goodsTypes);
        s.on("/shop/mallMain/get", r -> obj("flagshipList", array(st.pavilions), "topLineList", array(st.headlines),
                "discountProduct", array(st.discountProduct)));

        s.on("/user/userInfo/address/get", r -> mine(st.addresses, r.user()));
        s.on("/user/userInfo/address/add", r -> {
            JsonObject u = r.user();
            if (mine(st.addresses, u).size() >= 5) {
                throw new Fail(-1, "已经保存5个收货地址，不能再继续添加");
            }
            JsonObject a = obj("id", st.next(), "phoneOwner", str(u, "phone"), "defaultFlag", 0);
            fill(a, r);
            st.addresses.add(a);
            makeDefault(st, u, a, r.s("defaultFlag"));
            return "添加地址成功";
        });
        s.on("/user/userInfo/address/update", r -> {
            JsonObject u = r.user(), a = find(mine(st.addresses, u), "id", r.s("id"), "地址不存在");
            fill(a, r);
            makeDefault(st, u, a, r.s("defaultFlag"));
            return "地址保存成功";
        });
        s.on("/user/userInfo/address/delete", r -> {
            st.addresses.remove(find(mine(st.addresses, r.user()), "id", r.s("id"), "地址不存在"));
            return "删除地址成功";
        });

        s.on("/pay/balance", r -> {
            JsonObject u = r.user();
            checkPassword(u, "SV245HYJH", r.s("password"));
            JsonObject order = newOrder(st, r, u);
            spend(u, num(order, "tranAmount"));
            paid(st, order, u, "余额支付");
            return obj("orderId", str(order, "orderId"));
        });
        s.on("/pay/order/user/createOrder", r -> obj("orderId", str(newOrder(st, r, r.user()), "orderId")));
        s.on("/pay/alipay/user/pay", r -> {
            JsonObject o = pending(st, r.user(), r.s("orderId"));
            // Alipay's app payment takes an order string signed with the merchant's RSA key and
            // carrying fields such as sign_type. Here the sign is only the md5 helper over the
            // order id and the amount.
            return obj("result", "app_id=ali-app&method=alipay.trade.app.pay&out_trade_no=" + str(o, "orderId")
                    + "&total_amount=" + String.format("%.2f", num(o, "tranAmount")) + "&subject=" + str(o, "goodsName")
                    + "&sign=" + md5(str(o, "orderId") + num(o, "tranAmount")));
        });
        s.on("/pay/alipay/user/syn_notify_result", r -> {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("out_trade_no\\W+(\\w+)").matcher(r.s("result"));
            String phone = str(r.user(), "phone");
            boolean paid = m.find() && st.orders.stream().anyMatch(o -> str(o, "phone").equals(phone)
                    && str(o, "orderId").equals(m.group(1)) && num(o, "status") > 0);
            return obj("result", paid);
        });
        s.on("/pay/unionpay", r -> unionPay(newOrder(st, r, r.user())));
        s.on("/pay/blendPay", r -> {
            JsonObject o = newOrder(st, r, r.user());
            o.addProperty("payType", r.i("payType", 0));
            return unionPay(o);
        });
        s.on("/pay/wxpay", r -> weChatPay(str(newOrder(st, r, r.user()), "orderId")));
        s.on("/user/order/confirm", r -> {
            JsonObject u = r.user(), o = pending(st, u, r.s("orderId"));
            checkPassword(u, "PASSWORD_SALT_PLACEHOLDER", r.s("password"));
            JsonObject price = "2".equals(str(o, "channel")) ? priceById(goods(st, str(o, "goodsId")), str(o, "priceId")) : null;
            if (price != null && num(price, "stock") < num(o, "quantity")) {
                throw new Fail(-2, "商品库存不足,订单已失效");
            }
            spend(u, num(o, "tranAmount"));
            paid(st, o, u, "余额支付");
            return str(o, "orderId");
        });

        s.on("/user/order/get", r -> {
            int flag = r.i("searchFlag", 1);
            List<JsonObject> list = where(mineOrders(st, r.user()), o -> {
                int status = (int) num(o, "status"), channel = (int) num(o, "channel");
                if (status == 0 || channel == 3) {
                    return false;
                }
                return flag == 1 || flag == 2 && (channel != 2 || status >= 3) || flag == 3 && channel == 2 && status < 3;
            });
            list.sort((a, b) -> str(b, "tranTime").compareTo(str(a, "tranTime")));
            return r.page(list);
        });
        s.on("/shop/order/update", r -> {
            JsonObject o = find(mineOrders(st, r.user()), "orderId", r.s("orderId"), "订单不存在");
            if (num(o, "channel") != 2 || num(o, "status") != 2) {
                throw new Fail(-1, "该订单还未发货");
            }
            o.addProperty("status", 3);
            return null;
        });
        s.on("/shop/logistics/get", r -> {
            JsonObject l = st.logistics.getAsJsonObject(r.s("logisticsNumber"));
            JsonElement traces = l == null ? new JsonArray() : l.get("Traces");
            return new Raw(obj("Success", l != null, "LogisticCode", r.s("logisticsNumber"),
                    "ShipperCode", r.s("logisticsCompanyCode"), "Traces", traces, "traces", traces));
        });
        s.on("/shop/goodsComment/add", r -> review(st, r, true));
        s.on("/user/comment/add", r -> review(st, r, false));
    }

    static JsonObject goods(Store st, String id) {
        return find(st.goods, "id", id, "商品不存在");
    }

    /** The Commodity model: stock summed over the spec prices, the server's clock for the flash-sale countdown. */
    static JsonObject commodity(Store st, JsonObject g) {
        JsonObject c = copy(g, "specs", "prices", "typeId", "pavilionId", "activityId");
        c.addProperty("totalCommentCount", where(st.goodsComments, x -> str(x, "goodsId").equals(str(g, "id"))).size());
        int stock = 0;
        for (JsonElement p : g.getAsJsonArray("prices")) {
            stock += (int) num(p.getAsJsonObject(), "stock");
        }
        c.addProperty("inventory", stock);
        c.addProperty("inventoryFlag", stock > 0);
        if (g.getAsJsonArray("specs").size() == 0) {   // no spec to choose: the one price is known at once
            c.addProperty("priceId", str(g.getAsJsonArray("prices").get(0).getAsJsonObject(), "priceId"));
        }
        c.addProperty("nowTime", System.currentTimeMillis());
        return c;
    }

    static JsonObject priceOf(JsonObject g, JsonObject specs) {
        for (JsonElement p : g.getAsJsonArray("prices")) {
            if (p.getAsJsonObject().get("specs").equals(specs == null ? new JsonObject() : specs)) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject priceById(JsonObject g, String priceId) {
        for (JsonElement p : g.getAsJsonArray("prices")) {
            if (str(p.getAsJsonObject(), "priceId").equals(priceId)) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    static List<JsonObject> mine(List<JsonObject> list, JsonObject u) {
        return where(list, a -> str(a, "phoneOwner").equals(str(u, "phone")));
    }

    static List<JsonObject> mineOrders(Store st, JsonObject u) {
        return where(st.orders, o -> str(o, "phone").equals(str(u, "phone")));
    }

    static void fill(JsonObject a, Server.Req r) {
        for (String k : new String[]{"name", "province", "city", "zone", "address", "zipCode", "phone"}) {
            if (r.params.containsKey(k)) {
                a.addProperty(k, r.s(k));
            }
        }
    }

    /** defaultFlag 1 makes this address the user's only default. */
    static void makeDefault(Store st, JsonObject u, JsonObject a, String flag) {
        if (flag.equals("1")) {
            mine(st.addresses, u).forEach(x -> x.addProperty("defaultFlag", 0));
        }
        if (!flag.isEmpty()) {
            a.addProperty("defaultFlag", flag.equals("1") ? 1 : 0);
        }
    }

    /** A mall order awaiting payment, after checking the sign, the address, the spec's price and stock and the amount. */
    static JsonObject newOrder(Store st, Server.Req r, JsonObject u) {
        String goodsId = r.s("goodsId");
        if (!md5(goodsId + r.s("quantity") + r.s("tranAmount") + "T2t0X16").equals(r.s("sign"))) {
            throw new Fail(-1, "签名错误");
        }
        JsonObject address = find(mine(st.addresses, u), "id", r.s("addrId"), "请选择收货地址"), g = goods(st, goodsId);
        JsonObject price = priceById(g, r.s("priceId"));
        int quantity = r.i("quantity", 0);
        if (price == null || quantity < 1) {
            throw new Fail(-1, "您所选规格的产品暂时无货!");
        }
        if (num(price, "stock") < quantity) {
            throw new Fail(-2, "商品库存不足,无法支付");
        }
        if (num(g, "goodsType") == 2 && num(g, "endTime") < System.currentTimeMillis()) {
            throw new Fail(-2, "限时抢购已结束");
        }
        double amount = money(num(price, "price") * quantity + num(g, "freight"));
        if (Math.abs(amount - r.d("tranAmount")) > 0.01) {
            throw new Fail(-1, "订单金额错误");
        }
        JsonObject o = obj("orderId", "M" + st.next(), "phone", str(u, "phone"), "channel", 2, "status", 0,
                "goodsId", goodsId, "priceId", r.s("priceId"), "pic", str(g, "coverImage"), "goodsName", str(g, "name"),
                "mchName", str(g, "mchName"), "mchCode", str(g, "mchCode"), "spec", r.s("spec"), "tranTime", now(),
                "quantity", quantity, "tranAmount", amount, "freight", num(g, "freight"), "message", r.s("message"),
                "commentId", "C" + st.next(), "address", str(address, "province") + str(address, "city")
                        + str(address, "zone") + str(address, "address"),
                "logisticsCompany", "", "logisticsNumber", "", "logisticsCompanyCode", "");
        st.orders.add(o);
        return o;
    }

    /** An order awaiting payment of this user; -2 when it can no longer be paid. */
    static JsonObject pending(Store st, JsonObject u, String orderId) {
        JsonObject o = find(mineOrders(st, u), "orderId", orderId, "订单不存在");
        if (num(o, "status") != 0) {
            throw new Fail(-2, "该订单已支付或已失效");
        }
        return o;
    }

    /** Marks a paid order: stock and sales for mall goods, a balance-pay record. */
    static void paid(Store st, JsonObject o, JsonObject u, String way) {
        if (num(o, "channel") == 2) {
            JsonObject g = goods(st, str(o, "goodsId")), price = priceById(g, str(o, "priceId"));
            int q = (int) num(o, "quantity");
            price.addProperty("stock", (int) num(price, "stock") - q);
            g.addProperty("salenum", (int) num(g, "salenum") + q);
            o.addProperty("status", 1);
        } else {
            o.addProperty("status", 3);
        }
        o.addProperty("payWay", way);
        st.records.add(obj("id", st.next(), "kind", "balancePay", "phone", str(u, "phone"), "channel", (int) num(o, "channel"),
                "status", (int) num(o, "channel"), "orderId", str(o, "orderId"), "mchName", str(o, "mchName"),
                "goodsName", str(o, "goodsName"), "title", num(o, "channel") == 2 ? str(o, "goodsName") : str(o, "mchName"),
                "tranAmount", num(o, "tranAmount"), "tranTime", now()));
    }

    static JsonObject unionPay(JsonObject o) {
        // UnionPay issues the tn from its own servers. Here it is the current time in milliseconds
        // followed by the order id without its first letter, and it is also stored on the order.
        String tn = String.valueOf(System.currentTimeMillis()) + o.get("orderId").getAsString().substring(1);
        o.addProperty("tn", tn);
        return obj("tn", tn);
    }

    /** A review of a received mall order (goods comment) or of a paid merchant order (merchant comment). */
    static Object review(Store st, Server.Req r, boolean goods) {
        JsonObject u = r.user(), o = find(mineOrders(st, u), "commentId", r.s("id"), "订单不存在");
        int status = (int) num(o, "status");
        if (goods ? num(o, "channel") != 2 || status != 3 : num(o, "channel") == 2 || status != 3 && status != 4) {
            throw new Fail(-1, "该订单不能评价");
        }
        if (r.s("content").trim().isEmpty()) {
            throw new Fail(-1, "请输入评价内容");
        }
        if (goods) {
            st.goodsComments.add(obj("goodsId", str(o, "goodsId"), "userNickName", str(u, "nickName"),
                    "commentTime", now(), "specStr", str(o, "spec"), "content", r.s("content")));
            o.addProperty("status", 5);
        } else {
            st.mchComments.add(obj("mchCode", str(o, "mchCode"), "createTime", now(), "content", r.s("content"),
                    "replyFlag", 0, "replyContent", ""));
            o.addProperty("status", 9);
        }
        return "评价成功";
    }
}
