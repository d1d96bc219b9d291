package learningserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import learningserver.LearningServer.ApiError;
import learningserver.LearningServer.Req;
import learningserver.LearningServer.Resp;

/** Login, session, user details, passwords, sign-up with OTP (learning host, /learning/api). */
class AccountApi {

    static void register(LearningServer s) {
        Store st = s.store;
        String api = "/learning/api";

        s.on("POST", api + "/auth", r -> {
            String login = r.params.getOrDefault("userName", "").trim();
            JsonObject u = login.isEmpty() ? null : st.userByLogin(login);
            if (u == null || !Store.str(u, "password").equals(r.params.get("passWord")))
                throw new ApiError(401, "Invalid user name or password");
            if (Store.expired(u)) throw new ApiError(402, "Your account has expired. Please renew it to continue.");
            JsonObject o = new JsonObject();
            o.addProperty("token", st.newSession(u));
            if (u.has("regTestId")) o.addProperty("testURL", api + "/usertests/" + registrationTest(st, u));
            return Resp.json(o);
        });
        s.on("POST", api + "/logout", r -> {
            String token = r.header("Authorization");
            boolean ended = token != null && st.sessions.remove(token.trim()) != null;
            return Resp.text(String.valueOf(ended));
        });
        s.on("POST", api + "/token_verify", r -> {
            if (Store.expired(st.user(r))) throw new ApiError(402, "Your account has expired. Please renew it to continue.");
            return Resp.text("true");
        });
        s.on("GET", api + "/accounts/renew_account", r -> Resp.text(st.seed.get("renewMessage").getAsString()));

        s.on("GET", api + "/userdetails", r -> Resp.json(user(st, st.user(r))));
        s.on("PUT", api + "/userdetails", r -> {
            JsonObject u = st.user(r), d = r.json();
            for (String f : new String[]{"displayName", "firstName", "lastName", "gender"}) {
                if (d.has(f) && !d.get(f).isJsonNull()) u.addProperty(f, d.get(f).getAsString());
            }
            if (d.has("dateOfBirth") && !d.get("dateOfBirth").isJsonNull()) {
                String dob = d.get("dateOfBirth").getAsString();
                try {
                    new SimpleDateFormat("MMddyyyy HH:mm:ssZ").parse(dob);
                } catch (ParseException e) {
                    throw new ApiError(400, "Date of birth must look like MMddyyyy HH:mm:ssZ");
                }
                u.addProperty("dateOfBirth", dob);
            }
            return Resp.json(user(st, u));
        });
        s.on("GET", api + "/usercontent/profilePic", r -> {
            byte[] pic = st.profilePics.get(st.user(r).get("id").getAsInt());
            return pic == null ? Resp.noContent() : new Resp(200, "image/jpeg", pic);
        });

        s.on("PUT", api + "/changepassword", r -> {
            JsonObject u = st.user(r);
            if (!Store.str(u, "password").equals(r.params.get("oldPassword")))
                throw new ApiError(400, "The old password is not correct");
            u.addProperty("password", checkPassword(r.params.get("newPassword")));
            return Resp.text("true");
        });
        // the forgot-password screen shows an error body as it comes, so these answer errors in plain text
        s.on("POST", api + "/password_otp", plainErrors(r -> {
            JsonObject u = st.userByLogin(r.param("mobile"));
            if (u == null) throw new ApiError(404, "No account has this mobile number");
            st.resetOtps.put(u.get("id").getAsInt(), st.newOtp("password reset", Store.str(u, "mobileNo")));
            return Resp.text("true");
        }));
        s.on("PUT", api + "/resetpassword", plainErrors(r -> {
            JsonObject b = r.json();
            JsonObject u = b.has("mobile") ? st.userByLogin(b.get("mobile").getAsString().trim()) : null;
            if (u == null) throw new ApiError(404, "No account has this mobile number");
            int id = u.get("id").getAsInt();
            String otp = st.resetOtps.get(id);
            if (otp == null || !b.has("otp") || !otp.equals(b.get("otp").getAsString().trim()))
                throw new ApiError(400, "The OTP is not correct");
            u.addProperty("password", checkPassword(Store.str(b, "newPassword")));
            st.resetOtps.remove(id);
            st.sessions.values().removeIf(v -> v == id);
            return Resp.text("true");
        }));

        // sign-up: classes to pick from, the form, then the OTP the server logged
        s.on("GET", api + "/content/classes", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : st.list("classes")) a.add(idName(c));
            return Resp.json(a);
        });
        s.on("POST", api + "/signup", r -> {
            JsonObject reg = r.json();
            for (String f : new String[]{"name", "mobileNo", "email", "password", "cPassword"}) {
                if (Store.str(reg, f) == null || Store.str(reg, f).trim().isEmpty()) throw new ApiError(400, "Please fill in " + f);
            }
            String mobile = reg.get("mobileNo").getAsString().trim();
            if (!mobile.matches("\\d{10}")) throw new ApiError(400, "The mobile number must have 10 digits");
            if (st.userByLogin(mobile) != null) throw new ApiError(409, "This mobile number is already registered");
            checkPassword(Store.str(reg, "password"));
            if (!Store.str(reg, "password").equals(Store.str(reg, "cPassword"))) throw new ApiError(400, "The passwords do not match");
            JsonObject org = null;
            String code = Store.str(reg, "orgCode");
            if (code != null && !code.trim().isEmpty()) {
                org = st.orgByCode(code);
                if (org == null) throw new ApiError(400, "Incorrect teacher code");
            } else {
                for (JsonObject o : st.list("orgs")) if (o.has("b2c") && o.get("b2c").getAsBoolean()) { org = o; break; }
                if (org == null) throw new ApiError(400, "Please enter your teacher code");
            }
            int classId = reg.has("classId") ? reg.get("classId").getAsInt() : 0;
            if (st.byId("classes", classId) == null || !org.getAsJsonArray("classIds").contains(new JsonPrimitive(classId)))
                throw new ApiError(400, "Please select a class");
            JsonObject pending = reg.deepCopy();
            pending.addProperty("mobileNo", mobile);
            pending.addProperty("orgId", org.get("id").getAsInt());
            pending.addProperty("otp", st.newOtp("sign-up", mobile));
            st.signups.put(mobile, pending);
            return Resp.json(registration(pending, false));
        });
        s.on("POST", api + "/resend_otp", r -> {
            JsonObject pending = st.signups.get(r.param("mobile"));
            if (pending == null) throw new ApiError(404, "No sign-up is waiting for this mobile number");
            pending.addProperty("otp", st.newOtp("sign-up", r.param("mobile")));
            return Resp.text("true");
        });
        s.on("POST", api + "/verify_otp", r -> {
            JsonObject b = r.json();
            String mobile = Store.str(b, "mobileNo");
            JsonObject pending = mobile == null ? null : st.signups.get(mobile.trim());
            if (pending == null) throw new ApiError(404, "No sign-up is waiting for this mobile number");
            if (!b.has("otp") || !pending.get("otp").getAsString().equals(b.get("otp").getAsString().trim()))
                throw new ApiError(400, "The OTP is not correct");
            st.signups.remove(pending.get("mobileNo").getAsString());
            JsonObject org = st.get("orgs", pending.get("orgId").getAsInt());
            String name = pending.get("name").getAsString().trim();
            JsonObject u = new JsonObject();
            u.addProperty("id", st.nextId("users"));
            u.addProperty("name", pending.get("mobileNo").getAsString());
            u.addProperty("mobileNo", pending.get("mobileNo").getAsString());
            u.addProperty("email", pending.get("email").getAsString());
            u.addProperty("password", pending.get("password").getAsString());
            u.addProperty("orgId", org.get("id").getAsInt());
            u.addProperty("classId", pending.get("classId").getAsInt());
            u.addProperty("divisionId", 0);
            int sp = name.indexOf(' ');
            u.addProperty("firstName", sp < 0 ? name : name.substring(0, sp));
            u.addProperty("lastName", sp < 0 ? "" : name.substring(sp + 1).trim());
            u.addProperty("displayName", name);
            JsonArray roles = new JsonArray();
            roles.add("student");
            u.add("roles", roles);
            u.addProperty("validUntil", System.currentTimeMillis() + org.get("validityDays").getAsLong() * Store.DAY);
            if (org.has("regTestId")) u.add("regTestId", org.get("regTestId"));
            st.list("users").add(u);
            return Resp.json(registration(pending, true));
        });
    }

    private static LearningServer.Handler plainErrors(LearningServer.Handler h) {
        return r -> {
            try {
                return h.handle(r);
            } catch (ApiError e) {
                return new Resp(e.status, "text/plain; charset=utf-8", e.getMessage().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        };
    }

    /** The user test of the placement test a new user takes before the first login ends; made on first ask. */
    private static int registrationTest(Store st, JsonObject u) {
        for (JsonObject ut : st.where("userTests", "userId", u.get("id").getAsInt())) {
            if (ut.get("testId").equals(u.get("regTestId"))) return ut.get("id").getAsInt();
        }
        return TestApi.newUserTest(st, u, st.get("tests", u.get("regTestId").getAsInt()), 0).get("id").getAsInt();
    }

    private static String checkPassword(String p) {
        if (p == null || p.length() < 4 || p.length() > 20) throw new ApiError(400, "The password must have 4 to 20 characters");
        return p;
    }

    private static JsonObject registration(JsonObject pending, boolean otpStatus) {
        JsonObject o = pending.deepCopy();
        o.remove("otp");
        o.remove("orgId");
        o.addProperty("otpStatus", otpStatus);
        return o;
    }

    static JsonObject idName(JsonObject row) {
        JsonObject o = new JsonObject();
        o.add("id", row.get("id"));
        o.add("name", row.get("name"));
        return o;
    }

    /** The app's User: id, name, validUpTo, collegeDetailExists, roles[{name}], userDetails{...}. */
    static JsonObject user(Store st, JsonObject u) {
        JsonObject o = new JsonObject();
        o.add("id", u.get("id"));
        o.add("name", u.get("name"));
        if (u.has("validUntil")) o.addProperty("validUpTo", LearningServer.date(new Date(u.get("validUntil").getAsLong())));
        o.addProperty("collegeDetailExists", u.has("collegeName"));
        JsonArray roles = new JsonArray();
        for (JsonElement role : u.getAsJsonArray("roles")) {
            JsonObject ro = new JsonObject();
            ro.add("name", role);
            roles.add(ro);
        }
        o.add("roles", roles);
        JsonObject d = new JsonObject();
        for (String f : new String[]{"orgId", "classId", "divisionId", "displayName", "firstName", "lastName", "gender", "dateOfBirth", "deviceId"}) {
            if (u.has(f)) d.add(f, u.get(f));
        }
        d.add("phoneNumber", u.get("mobileNo"));
        JsonObject org = st.get("orgs", u.get("orgId").getAsInt());
        d.addProperty("b2c", org.has("b2c") && org.get("b2c").getAsBoolean());
        o.add("userDetails", d);
        return o;
    }
}
