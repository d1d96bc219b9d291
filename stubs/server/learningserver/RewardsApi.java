package learningserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import learningserver.LearningServer.ApiError;
import learningserver.LearningServer.Req;
import learningserver.LearningServer.Resp;

/**
 * MyPal cash (gamification host): points from the stored rewards (group TEST for a user test, GAME
 * for the game) less the redemptions, the seeded product catalog, redeeming, and game points.
 */
class RewardsApi {

    static void register(LearningServer s) {
        Store st = s.store;
        String g = "/gamification";

        s.on("GET", g + "/rewards/total", r -> points(balance(st, userId(st, r))));
        s.on("GET", g + "/rewards/groups", r -> {
            Map<String, Double> groups = new TreeMap<>();
            for (JsonObject w : st.where("rewards", "userId", userId(st, r))) {
                groups.merge(w.get("rewardGroup").getAsString(), w.get("points").getAsDouble(), Double::sum);
            }
            JsonArray a = new JsonArray();
            groups.forEach((group, points) -> {
                JsonObject o = new JsonObject();
                o.addProperty("rewardGroup", group);
                o.addProperty("points", points);
                a.add(o);
            });
            return Resp.json(a);
        });
        s.on("GET", g + "/rewards/usertests/{id}", r -> {
            double sum = 0;
            for (JsonObject w : st.where("rewards", "userId", userId(st, r))) {
                if ("TEST".equals(Store.str(w, "rewardGroup")) && w.get("refId").getAsInt() == r.pathInt(0)) sum += w.get("points").getAsDouble();
            }
            return points(sum);
        });
        // RewardsRequestModel {requestType GAME, id, userId, bonusType}: points as seeded per bonus type
        s.on("POST", g + "/rewards", r -> {
            int userId = userId(st, r);
            JsonObject b = r.json(), bonus = st.seed.getAsJsonObject("gamePoints");
            if (!"GAME".equals(Store.str(b, "requestType"))) throw new ApiError(400, "Unknown request type");
            if (!b.has("userId") || b.get("userId").getAsInt() != userId) throw new ApiError(403, "You can claim only your own rewards");
            String type = Store.str(b, "bonusType");
            if (type == null || !bonus.has(type)) throw new ApiError(400, "Unknown bonus type");
            int refId = b.has("id") ? b.get("id").getAsInt() : 0;
            return points(reward(st, userId, "GAME", refId, bonus.get(type).getAsDouble()).get("points").getAsDouble());
        });

        s.on("GET", g + "/products", r -> {
            userId(st, r);
            JsonObject page = new JsonObject();
            JsonArray items = new JsonArray();
            for (JsonObject p : st.list("products")) items.add(p);
            page.add("items", items);
            page.addProperty("currentPage", 1);
            page.addProperty("totalPages", 1);
            return Resp.json(page);
        });
        s.on("GET", g + "/products/{id}", r -> {
            userId(st, r);
            JsonObject p = product(st, r.path(0));
            if (p == null) throw new ApiError(404, "No such product");
            return Resp.json(p);
        });

        s.on("GET", g + "/rewards/redemptions", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject d : st.where("redemptions", "userId", userId(st, r))) {
                JsonObject o = new JsonObject();
                o.add("points", d.get("points"));
                o.add("productCatalog", product(st, d.get("productId").getAsString()));
                o.add("requestId", d.get("requestId"));
                o.add("redeemedOn", d.get("redeemedOn"));
                a.add(o);
            }
            return Resp.json(a);
        });
        // RedeemModel {productCatalogId}; the app reads a refusal from "mesage"
        s.on("POST", g + "/rewards/redemptions", r -> {
            int userId = userId(st, r);
            JsonObject p = product(st, Store.str(r.json(), "productCatalogId"));
            if (p == null) return refuse(404, "This product is not in the catalog");
            double price = p.get("points").getAsDouble(), balance = balance(st, userId);
            if (balance < price) return refuse(400, "You need " + (int) Math.ceil(price - balance) + " more points for " + p.get("name").getAsString());
            JsonObject d = new JsonObject();
            int id = st.nextId("redemptions");
            d.addProperty("id", id);
            d.addProperty("userId", userId);
            d.add("productId", p.get("id"));
            d.addProperty("points", price);
            d.addProperty("requestId", String.format("RDM%05d", id));
            d.addProperty("redeemedOn", LearningServer.date(new Date()));
            st.list("redemptions").add(d);
            JsonObject o = new JsonObject();
            o.add("requestId", d.get("requestId"));
            return Resp.json(o);
        });
    }

    /** Stores points a user earned: group TEST with the user test's id, GAME with the contest question's id (or 0). */
    static JsonObject reward(Store st, int userId, String group, int refId, double points) {
        JsonObject w = new JsonObject();
        w.addProperty("id", st.nextId("rewards"));
        w.addProperty("userId", userId);
        w.addProperty("rewardGroup", group);
        w.addProperty("refId", refId);
        w.addProperty("points", points);
        w.addProperty("earnedOn", LearningServer.date(new Date()));
        st.list("rewards").add(w);
        return w;
    }

    static double balance(Store st, int userId) {
        double sum = 0;
        for (JsonObject w : st.where("rewards", "userId", userId)) sum += w.get("points").getAsDouble();
        for (JsonObject d : st.where("redemptions", "userId", userId)) sum -= d.get("points").getAsDouble();
        return sum;
    }

    private static int userId(Store st, Req r) {
        return st.user(r).get("id").getAsInt();
    }

    private static JsonObject product(Store st, String id) {
        for (JsonObject p : st.list("products")) if (p.get("id").getAsString().equals(id)) return p;
        return null;
    }

    private static Resp points(double points) {
        JsonObject o = new JsonObject();
        o.addProperty("points", points);
        return Resp.json(o);
    }

    private static Resp refuse(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("mesage", msg);
        return Resp.json(status, o);
    }
}
