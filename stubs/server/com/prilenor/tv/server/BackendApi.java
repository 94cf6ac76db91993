package com.prilenor.tv.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

/**
 * The answers of the backend stand-in, one handler per path of the app's request classes. Answers
 * use the envelope of bean.response.BaseResponse: {@code status} "1" success, "0" failure, "-999"
 * token invalid, plus {@code message}. The caller is the account whose token the request carries;
 * the device is its {@code device_id}. What the app posts (plays, plan joins, check-ins, follows,
 * device orders, account changes, logs) is kept in memory for later answers. Device orders are
 * created unpaid and stay unpaid; QR logins stay unconfirmed.
 */
final class BackendApi {

    /** Device order state of a new order; the app waits for 8 or 9 (paid), which this server never sets. */
    private static final int ORDER_UNPAID = 1;
    private static final String[] VENDOR_PAYMENT_PATHS = {"/getAlipayTvPaymentInfo2", "/getLeTvPaymentInfo2",
            "/getDomyPaymentInfo", "/getHisenseTvPaymentInfo", "/getBesTvPaymentInfo", "/getDangBeiTvPaymentInfo",
            "/getDangBei2TvPaymentInfo", "/getFunTvPaymentInfo", "/getHuanTvPaymentInfo", "/getJimiTvPaymentInfo",
            "/getLenovoTvPaymentInfo", "/getSelnolixTvPaymentInfo", "/getShafaPaymentInfo", "/getWangSuTvPaymentInfo",
            "/getYuemePaymentInfo"};

    /** One request: its parameters (repeated keys kept) and the caller they name. */
    static final class Call {
        final Map<String, List<String>> params;
        final JsonObject account;
        final boolean badToken;

        Call(Map<String, List<String>> params, JsonObject account, boolean badToken) {
            this.params = params;
            this.account = account;
            this.badToken = badToken;
        }

        String p(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** All values of a repeated key, each also split at commas, as numbers; bad ones are skipped. */
        List<Long> ids(String key) {
            List<Long> out = new ArrayList<>();
            for (String v : params.getOrDefault(key, Collections.<String>emptyList())) {
                for (String s : v.split(",")) {
                    try {
                        out.add(Long.parseLong(s.trim()));
                    } catch (NumberFormatException ignored) {
                        // not a number: not an id
                    }
                }
            }
            return out;
        }

        Long num(String key) {
            List<Long> v = ids(key);
            return v.isEmpty() ? null : v.get(0);
        }

        long userId() {
            return account == null ? 0L : account.get("id").getAsLong();
        }

        String device() {
            return String.valueOf(p("device_id"));
        }
    }

    private final Map<String, Function<Call, JsonObject>> handlers = new HashMap<>();
    private final String base;
    private final JsonObject data;
    private final List<JsonObject> accounts = new ArrayList<>();
    private final Map<Long, JsonObject> programs = new LinkedHashMap<>();
    private final Map<Long, JsonObject> dailies = new HashMap<>();
    private final Map<Long, Long> dailyProgram = new HashMap<>();
    private final Map<Long, JsonObject> videos = new LinkedHashMap<>();
    private final Map<Long, JsonObject> products = new LinkedHashMap<>();
    /** QR login session uuid -> the account that confirmed it (only a test confirms one) */
    private final Map<String, JsonObject> qrLogins = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    // what the app posted
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final List<JsonObject> plays = new ArrayList<>();
    /** user id -> program id -> plan record {programId, lastDailyId, time, updateTime, history{dailyId: time}} */
    private final Map<Long, Map<Long, JsonObject>> plans = new HashMap<>();
    /** "u"+user id or "d"+device id -> current check-in poster */
    private final Map<String, JsonObject> checkins = new HashMap<>();
    private final List<JsonObject> follows = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, List<Map<String, List<String>>>> posted = new HashMap<>();
    private long nextId = 1;
    private long nextOrderId = 1;

    BackendApi(JsonObject data, String base) {
        this.data = data;
        this.base = base;
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            accounts.add(e.getAsJsonObject());
        }
        for (JsonObject p : objects("programs")) {
            programs.put(p.get("id").getAsLong(), p);
            for (JsonElement d : p.getAsJsonArray("programDailyList")) {
                dailies.put(d.getAsJsonObject().get("id").getAsLong(), d.getAsJsonObject());
                dailyProgram.put(d.getAsJsonObject().get("id").getAsLong(), p.get("id").getAsLong());
            }
        }
        for (JsonObject v : objects("videos")) {
            videos.put(v.get("id").getAsLong(), v);
        }
        for (JsonObject p : objects("products")) {
            products.put(p.get("id").getAsLong(), p);
        }
        registerAccountPaths();
        registerContentPaths();
        registerSnsPaths();
        registerEcPaths();
    }

    /** The answer for a path, or null when the path is unknown. */
    synchronized JsonObject call(String path, Map<String, List<String>> params) {
        Function<Call, JsonObject> h = handlers.get(path);
        if (h == null) {
            return null;
        }
        String token = first(params, "token");
        JsonObject account = token == null ? null : find("token", token);
        return h.apply(new Call(params, account, token != null && !token.isEmpty() && account == null));
    }

    synchronized void record(String kind, Map<String, List<String>> params) {
        posted.computeIfAbsent(kind, k -> new ArrayList<>()).add(params);
    }

    synchronized void setOrderStatus(long orderId, int status) {
        JsonObject o = order(orderId);
        if (o != null) {
            o.addProperty("status", status);
        }
    }

    synchronized void setConfig(String name, String value) {
        data.getAsJsonObject("config").addProperty(name, value);
    }

    synchronized void confirmQrLogin(String uuid, String mobile) {
        qrLogins.put(uuid, find("mobile", mobile));
    }

    synchronized String getVerifyCode(String account) {
        return verifyCodes.get(account);
    }

    /** The web and payment pages: plain HTML that tells what they stand for. */
    synchronized String page(String path, Map<String, List<String>> params) {
        String body;
        JsonObject order = order(parseLong(first(params, "order")));
        if (path.startsWith("/pay/") && order != null) {
            body = "<h3>Order " + order.get("id") + ": " + order.get("productName").getAsString() + ", "
                    + order.get("price") + "</h3><p>Status: " + (isPaid(order) ? "paid" : "unpaid") + "</p>";
        } else {
            body = "<h3>" + path.substring(path.lastIndexOf('/') + 1) + "</h3>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }

    // ---- envelope

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.addProperty("message", "ok");
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject with(JsonObject o, String key, JsonElement value) {
        o.add(key, value);
        return o;
    }

    private void on(Function<Call, JsonObject> h, String... paths) {
        for (String p : paths) {
            handlers.put(p, h);
        }
    }

    /** Paths that act for the caller: without a valid token they fail, with "-999" when the token is unknown. */
    private void onLogin(Function<Call, JsonObject> h, String... paths) {
        on(c -> {
            if (c.account != null) {
                return h.apply(c);
            }
            if (c.badToken) {
                JsonObject o = fail("token invalid, please log in again");
                o.addProperty("status", "-999");
                return o;
            }
            return fail("please log in first");
        }, paths);
    }

    /** Paths that only store what the app sent. */
    private void onPost(String... paths) {
        for (String p : paths) {
            on(c -> {
                posted.computeIfAbsent(p, k -> new ArrayList<>()).add(c.params);
                return ok();
            }, p);
        }
    }

    // ---- accounts

    private void registerAccountPaths() {
        on(c -> {
            JsonObject a = find("mobile", c.p("mobile"));
            if (a == null || !passwordMatches(str(a, "password"), c.p("password"))) {
                return fail("wrong mobile number or password");
            }
            return with(ok(), "user", user(a, true));
        }, "/mobileLogin");
        on(c -> register(c, "mobile"), "/mobileRegister");
        on(c -> register(c, "email"), "/emailRegister");
        on(c -> {
            String mobile = c.p("mobile");
            if (!takeCode(mobile, c.p("code"))) {
                return fail("wrong verification code");
            }
            JsonObject a = find("mobile", mobile);
            return with(ok(), "user", user(a != null ? a : newAccount("mobile", mobile, c.p("password")), true));
        }, "/mobileRegisterOrLogin");
        on(c -> {
            JsonObject a = find("uid", c.p("uid"));
            return a == null ? fail("unknown uid") : with(ok(), "user", user(a, true));
        }, "/uidLogin");
        on(c -> {
            String key = c.p("mobile") != null ? c.p("mobile") : c.p("email");
            if (key == null || key.trim().isEmpty()) {
                return fail("mobile number or e-mail missing");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            verifyCodes.put(key, code);
            System.out.println("[backend] verification code for " + key + ": " + code);
            return ok();
        }, "/getVerifyCode");
        on(c -> {
            String field = c.p("mobile") != null ? "mobile" : "email";
            JsonObject a = find(field, c.p(field));
            if (a == null) {
                return fail("no account with this " + field);
            }
            if (!takeCode(c.p(field), c.p("code"))) {
                return fail("wrong verification code");
            }
            a.addProperty("password", c.p("password"));
            return ok();
        }, "/changePassword");
        onLogin(c -> {
            JsonObject other = find("mobile", c.p("mobile"));
            if (other != null && other != c.account) {
                return fail("this mobile number is bound to another account");
            }
            if (!takeCode(c.p("mobile"), c.p("code"))) {
                return fail("wrong verification code");
            }
            c.account.addProperty("mobile", c.p("mobile"));
            if (c.p("password") != null) {
                c.account.addProperty("password", c.p("password"));
            }
            return ok();
        }, "/bindMobile");
        on(c -> {
            if (c.p("uuid") == null) {
                return fail("uuid missing");
            }
            JsonObject o = ok();
            o.addProperty("url", base + "/qr/login-" + encode(c.p("uuid")) + ".png");
            return o;
        }, "/wx/requestLoginQR", "/wxyg/requestLoginQR");
        on(c -> {
            // Nobody scans the QR codes here: a session is confirmed only by a test's confirmQrLogin.
            JsonObject a = qrLogins.get(c.p("uuid"));
            JsonObject qr = new JsonObject();
            qr.addProperty("dakaStatus", a == null ? 0 : 1);
            JsonObject o = with(ok(), "tvQRCode", qr);
            if (a == null) {
                o.addProperty("message", "waiting for the phone to confirm");
                return o;
            }
            return with(o, "user", user(a, true));
        }, "/wx/checkUserLogin", "/wxyg/checkUserLogin");
        on(c -> {
            JsonObject o = ok();
            o.addProperty("vip", c.account != null && isMember(c.account) ? 1 : 0);
            o.add("billboard", data.get("billboard"));
            o.add("unions", new JsonArray());
            o.add("planIds", new JsonArray());
            o.addProperty("topicHasPublish", 0);
            o.addProperty("topicHasPraise", 0);
            o.addProperty("topicHasComment", 0);
            return o;
        }, "/startup");
        onLogin(c -> with(with(ok(), "user", user(c.account, true)), "stat", quota(c.userId())), "/loadMyProfile");
        on(c -> {
            if (c.account != null) {
                c.account.addProperty("deviceToken", c.p("device_token"));
            }
            posted.computeIfAbsent("/updateDeviceToken", k -> new ArrayList<>()).add(c.params);
            return ok();
        }, "/updateDeviceToken");
        on(c -> {
            JsonArray users = new JsonArray();
            for (long id : c.ids("id")) {
                JsonObject a = find("id", String.valueOf(id));
                if (a != null) {
                    users.add(user(a, false));
                    continue;
                }
                // coaches are users too: the programs name them (coachId, coachName, coachPhoto)
                for (JsonObject p : programs.values()) {
                    if (p.has("coachId") && p.get("coachId").getAsString().equals(String.valueOf(id))) {
                        JsonObject coach = new JsonObject();
                        coach.addProperty("id", id);
                        coach.add("username", p.get("coachName"));
                        coach.add("avatar", p.get("coachPhoto"));
                        coach.addProperty("fake", false);
                        users.add(coach);
                        break;
                    }
                }
            }
            return with(ok(), "users", users);
        }, "/getUserByIds");
        onPost("/feedback", "/eventLog", "/webLog", "/startMeditation");
    }

    private JsonObject register(Call c, String field) {
        String key = c.p(field);
        if (key == null || key.trim().isEmpty()) {
            return fail(field + " missing");
        }
        if (find(field, key) != null) {
            return fail("this " + field + " is already registered");
        }
        if (!takeCode(key, c.p("code"))) {
            return fail("wrong verification code");
        }
        return with(ok(), "user", user(newAccount(field, key, c.p("password")), true));
    }

    private JsonObject newAccount(String field, String key, String password) {
        long id = 0;
        for (JsonObject a : accounts) {
            id = Math.max(id, a.get("id").getAsLong());
        }
        id++;
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty(field, key);
        a.addProperty("password", password);
        a.addProperty("token", "tk-" + id + "-" + UUID.randomUUID().toString().substring(0, 8));
        a.addProperty("username", "User" + id);
        a.addProperty("gender", 0);
        a.addProperty("avatar", base + "/images/avatar-" + id + ".png");
        a.addProperty("createTime", System.currentTimeMillis());
        a.addProperty("memberUntil", 0);
        accounts.add(a);
        return a;
    }

    private boolean takeCode(String key, String code) {
        if (key == null || code == null || !code.equals(verifyCodes.get(key))) {
            return false;
        }
        verifyCodes.remove(key);
        return true;
    }

    /** The app sends the password through StringUtils.encryptPassword: plain, MD5 or SHA-1 hex of the stored one match. */
    private static boolean passwordMatches(String stored, String sent) {
        return stored != null && sent != null && (sent.equals(stored)
                || sent.equalsIgnoreCase(hex("MD5", stored)) || sent.equalsIgnoreCase(hex("SHA-1", stored)));
    }

    private JsonObject user(JsonObject a, boolean own) {
        JsonObject u = new JsonObject();
        for (String k : own ? new String[]{"id", "token", "username", "avatar", "gender", "adcode", "mobile", "email", "createTime"}
                : new String[]{"id", "username", "avatar", "gender"}) {
            if (a.has(k)) {
                u.add(k, a.get(k));
            }
        }
        u.addProperty("fake", false);
        return u;
    }

    private boolean isMember(JsonObject account) {
        return account.has("memberUntil") && account.get("memberUntil").getAsLong() > System.currentTimeMillis();
    }

    // ---- programs, videos, plays, meditation, adverts, config

    private void registerContentPaths() {
        on(c -> {
            List<Long> statuses = c.ids("status").isEmpty() ? Collections.singletonList(1L) : c.ids("status");
            boolean fee = "1".equals(c.p("fee"));
            JsonArray list = new JsonArray();
            for (JsonObject p : programs.values()) {
                if (statuses.contains(p.get("status").getAsLong()) && (fee || p.get("flagFee").getAsInt() == 0)) {
                    list.add(program(p));
                }
            }
            return with(ok(), "programs", list);
        }, "/getPrograms");
        on(c -> {
            JsonArray list = new JsonArray();
            for (long id : c.ids("id")) {
                if (programs.containsKey(id)) {
                    list.add(program(programs.get(id)));
                }
            }
            return with(ok(), "programs", list);
        }, "/getProgramByIds");
        on(c -> with(ok(), "videos", array(videos.values())), "/getAllVideos");
        on(c -> with(ok(), "videos", byIds(videos, c.ids("id"))), "/getVideos");
        on(c -> with(ok(), "plans", data.get("meditationPlans")), "/listMeditationPlans");
        on(c -> with(ok(), "meditations", c.ids("id").isEmpty() ? data.get("meditations") : byIds(objects("meditations"), c.ids("id"))),
                "/getMeditations");
        on(c -> {
            JsonObject o = with(ok(), "movements", c.ids("id").isEmpty() ? data.get("movements") : byIds(objects("movements"), c.ids("id")));
            o.add("partCats", new JsonArray());
            o.add("instrumentCats", new JsonArray());
            return o;
        }, "/getMovements", "/getMovementByIds");
        on(c -> with(ok(), "posters", data.get("posters")), "/listSharePosters");
        on(c -> {
            JsonObject ck = new JsonObject();
            ck.addProperty("title", c.p("title"));
            ck.addProperty("postId", c.num("post_id"));
            ck.addProperty("second", c.num("second"));
            ck.addProperty("kcal", c.num("kcal"));
            ck.addProperty("time", System.currentTimeMillis());
            ck.addProperty("read", false);
            checkins.put(owner(c), ck);
            return ok();
        }, "/setCurrentShownPoster");
        on(c -> {
            JsonObject ck = checkins.get(owner(c));
            if (ck == null) {
                return fail("no check-in poster shown");
            }
            JsonObject o = ok();
            o.addProperty("result", ck.get("read").getAsBoolean());
            return o;
        }, "/checkReadCurrentShownPoster");

        on(c -> play(c, true), "/startProgramDaily");
        on(c -> play(c, false), "/finishProgramDaily");
        on(c -> {
            JsonObject v = videos.get(c.num("video_id"));
            if (v == null) {
                return fail("no such video");
            }
            return trainingStat(c, addPlay(c, 0, 0, v));
        }, "/finishSingleVideoTraining");
        on(c -> playStats(c, "programDailyId"), "/getUserProgramStats");
        on(c -> playStats(c, "videoId"), "/getUserVideoStats");
        onLogin(c -> {
            JsonArray list = new JsonArray();
            for (JsonObject plan : plans(c.userId()).values()) {
                JsonObject r = new JsonObject();
                r.add("programId", plan.get("programId"));
                r.add("lastDailyId", plan.get("lastDailyId"));
                r.add("updateTime", plan.get("updateTime"));
                list.add(r);
            }
            return with(ok(), "userPrograms", list);
        }, "/listProgramPlan");
        onLogin(c -> {
            JsonArray records = new JsonArray();
            for (JsonObject plan : plans(c.userId()).values()) {
                JsonObject r = new JsonObject();
                r.add("programId", plan.get("programId"));
                r.addProperty("mode", 1);
                r.addProperty("round", 1);
                r.addProperty("state", 1);
                r.add("time", plan.get("time"));
                r.add("updateTime", plan.get("updateTime"));
                r.addProperty("remindTime", 0);
                r.addProperty("remindDisabled", false);
                r.addProperty("unlock", false);
                JsonArray history = new JsonArray();
                JsonObject last = null;
                for (Map.Entry<String, JsonElement> h : plan.getAsJsonObject("history").entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("dailyId", Long.parseLong(h.getKey()));
                    item.add("time", h.getValue());
                    history.add(item);
                    if (last == null || last.get("time").getAsLong() < h.getValue().getAsLong()) {
                        last = item;
                    }
                }
                r.add("history", history);
                if (last != null) {
                    r.add("freeHistory", last);
                }
                records.add(r);
            }
            JsonObject o = ok();
            o.addProperty("program", records.toString());
            return o;
        }, "/recoverProgram");
        onLogin(c -> {
            for (long programId : c.ids("program_id")) {
                if (programs.containsKey(programId)) {
                    plan(c.userId(), programId);
                }
            }
            for (long dailyId : c.ids("daily_id")) {
                if (dailyProgram.containsKey(dailyId)) {
                    plan(c.userId(), dailyProgram.get(dailyId)).addProperty("lastDailyId", dailyId);
                }
            }
            return ok();
        }, "/batchProgramPlanJoin");
        onLogin(c -> ok(), "/loadUserTrainingPlan");
        on(c -> with(ok(), "trainings", new JsonArray()), "/getStructuredTrainings", "/loadStructuredTrainings");
        on(c -> {
            JsonArray list = new JsonArray();
            for (JsonObject play : plays) {
                if (!play.get("start").getAsBoolean() && c.ids("id").contains(play.get("userId").getAsLong())) {
                    list.add(play);
                }
            }
            return with(ok(), "histories", list);
        }, "/loadUserTrainingHistories");

        on(c -> {
            List<JsonObject> list = new ArrayList<>();
            long count = c.num("adv_count") == null ? 1 : c.num("adv_count");
            for (JsonObject adv : objects("adverts")) {
                if (adv.get("position").getAsString().equals(c.p("position")) && list.size() < count) {
                    JsonObject a = adv.deepCopy();
                    a.addProperty("createTime", System.currentTimeMillis());
                    list.add(a);
                }
            }
            JsonObject o = with(ok(), "advers", array(list));
            o.addProperty("startIndex", 0);
            o.addProperty("interval", 0);
            return o;
        }, "/getAdvers");
        on(c -> with(ok(), "pasters", data.get("pasters")), "/listProgramPasters");
        on(c -> with(ok(), "infos", byIds(objects("infos"), c.ids("id"))), "/getInfoByIds");
        on(c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : objects("recommends")) {
                if (String.valueOf(r.get("pos").getAsLong()).equals(c.p("pos"))) {
                    list.add(r);
                }
            }
            return with(ok(), "recommends", array(list));
        }, "/listRecommends");
        on(c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : objects("exitRecommends")) {
                if (!r.has("vip") || r.get("vip").getAsString().equals(c.p("vip"))) {
                    list.add(r);
                }
            }
            return with(ok(), "recommends", array(list));
        }, "/listRecommends4TvExit");
        on(c -> with(ok(), "configs", data.get("config")), "/systemConfig");
        on(c -> with(ok(), "activities", data.get("activities")), "/getCurrentActivities");
    }

    /** A program with its play count grown by the lessons finished here. */
    private JsonObject program(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.addProperty("playCount", p.get("playCount").getAsLong() + finishedPlays(p.get("id").getAsLong()));
        return o;
    }

    private long finishedPlays(long programId) {
        long n = 0;
        for (JsonObject play : plays) {
            if (!play.get("start").getAsBoolean() && play.get("programId").getAsLong() == programId) {
                n++;
            }
        }
        return n;
    }

    private JsonObject play(Call c, boolean start) {
        Long programId = c.num("program_id");
        Long dailyId = c.num("program_daily_id");
        if (programId == null || dailyId == null || !programId.equals(dailyProgram.get(dailyId))) {
            return fail("no such lesson in this program");
        }
        JsonObject video = videos.get(dailies.get(dailyId).get("videoId").getAsLong());
        JsonObject play = addPlay(c, programId, dailyId, video);
        play.addProperty("start", start);
        if (c.account != null) {
            JsonObject plan = plan(c.userId(), programId);
            plan.addProperty("lastDailyId", dailyId);
            plan.addProperty("updateTime", play.get("createTime").getAsLong());
            if (!start) {
                plan.getAsJsonObject("history").addProperty(String.valueOf(dailyId), play.get("createTime").getAsLong());
            }
        }
        return start ? ok() : trainingStat(c, play);
    }

    private JsonObject addPlay(Call c, long programId, long dailyId, JsonObject video) {
        JsonObject play = new JsonObject();
        play.addProperty("id", nextId++);
        play.addProperty("userId", c.userId());
        play.addProperty("deviceId", c.device());
        play.addProperty("programId", programId);
        play.addProperty("programDailyId", dailyId);
        play.addProperty("videoId", video.get("id").getAsLong());
        play.addProperty("costTime", video.get("time").getAsLong());
        play.addProperty("kcal", video.get("kcal").getAsLong());
        play.addProperty("createTime", System.currentTimeMillis());
        play.addProperty("start", false);
        plays.add(play);
        return play;
    }

    private JsonObject trainingStat(Call c, JsonObject play) {
        JsonObject o = with(ok(), "trainingStat", quota(c.userId()));
        o.add("userTrainingId", play.get("id"));
        o.add("length", play.get("costTime"));
        return o;
    }

    /** Finished plays of user_id (or the caller) counted per lesson or per video. */
    private JsonObject playStats(Call c, String key) {
        long userId = c.num("user_id") != null ? c.num("user_id") : c.userId();
        Map<Long, JsonObject> stats = new TreeMap<>();
        for (JsonObject play : plays) {
            long k = play.get(key).getAsLong();
            if (play.get("start").getAsBoolean() || play.get("userId").getAsLong() != userId || userId == 0 || k == 0) {
                continue;
            }
            JsonObject s = stats.get(k);
            if (s == null) {
                s = new JsonObject();
                if (key.equals("programDailyId")) {
                    s.addProperty("programDailyId", k);
                }
                s.add("videoId", play.get("videoId"));
                s.addProperty("userId", userId);
                s.addProperty("count", 0);
                stats.put(k, s);
            }
            s.addProperty("count", s.get("count").getAsInt() + 1);
            s.add("updateTime", play.get("createTime"));
        }
        return with(ok(), "stats", array(stats.values()));
    }

    private Map<Long, JsonObject> plans(long userId) {
        return plans.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    private JsonObject plan(long userId, long programId) {
        return plans(userId).computeIfAbsent(programId, k -> {
            JsonObject plan = new JsonObject();
            long now = System.currentTimeMillis();
            plan.addProperty("programId", programId);
            plan.addProperty("lastDailyId", 0);
            plan.addProperty("time", now);
            plan.addProperty("updateTime", now);
            plan.add("history", new JsonObject());
            return plan;
        });
    }

    /** Seconds trained by a user since a time. */
    private long trainedSince(long userId, long since) {
        long sum = 0;
        for (JsonObject play : plays) {
            if (!play.get("start").getAsBoolean() && play.get("userId").getAsLong() == userId
                    && play.get("createTime").getAsLong() >= since) {
                sum += play.get("costTime").getAsLong();
            }
        }
        return sum;
    }

    /** The LevelQuota of a user: time trained today, this week, this month, and the share of accounts it beats. */
    private JsonObject quota(long userId) {
        LocalDate today = LocalDate.now();
        ZoneId zone = ZoneId.systemDefault();
        JsonObject q = new JsonObject();
        q.addProperty("id", userId);
        q.addProperty("maxVideoTotalTimeDaily", trainedSince(userId, today.atStartOfDay(zone).toInstant().toEpochMilli()));
        q.addProperty("maxVideoTotalTimeWeekly", trainedSince(userId, today.with(DayOfWeek.MONDAY).atStartOfDay(zone).toInstant().toEpochMilli()));
        q.addProperty("maxVideoTotalTimeMonthly", trainedSince(userId, today.withDayOfMonth(1).atStartOfDay(zone).toInstant().toEpochMilli()));
        long mine = trainedSince(userId, 0);
        int below = 0;
        for (JsonObject a : accounts) {
            if (trainedSince(a.get("id").getAsLong(), 0) < mine) {
                below++;
            }
        }
        q.addProperty("exceed", accounts.size() <= 1 ? 0 : below * 100 / (accounts.size() - 1));
        return q;
    }

    // ---- sns

    private void registerSnsPaths() {
        on(c -> {
            Long id = c.num("program_id");
            return id == null || !programs.containsKey(id) ? fail("no such program") : with(ok(), "programStat", programStat(id));
        }, "/getProgramStat");
        on(c -> {
            JsonArray list = new JsonArray();
            for (long id : c.ids("id")) {
                if (programs.containsKey(id)) {
                    list.add(programStat(id));
                }
            }
            return with(ok(), "stats", list);
        }, "/getProgramStats");
        onLogin(c -> followTrains(c, LocalDate.now().with(DayOfWeek.MONDAY)), "/followsWeekTrainingTotal");
        onLogin(c -> followTrains(c, LocalDate.now().withDayOfMonth(1)), "/followsMonthTrainingTotal");
        on(c -> {
            List<Long> types = c.ids("type");
            Long minId = c.num("minId");
            long size = c.num("page_size") == null ? 20 : c.num("page_size");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : objects("messages")) {
                long userId = m.has("userId") ? m.get("userId").getAsLong() : 0;
                if ((types.isEmpty() || types.contains(m.get("type").getAsLong())) && (minId == null || m.get("id").getAsLong() > minId)
                        && (userId == 0 || userId == c.userId()) && list.size() < size) {
                    list.add(m);
                }
            }
            return with(ok(), "messages", array(list));
        }, "/refreshMessages");
        on(c -> {
            JsonArray list = new JsonArray();
            for (long id : c.ids("id")) {
                if (find("id", String.valueOf(id)) != null) {
                    list.add(userStat(id, c.userId()));
                }
            }
            return with(ok(), "userStats", list);
        }, "/getUserStatByIds");
        onLogin(c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : follows) {
                if (f.get("toUserId").getAsLong() == c.userId()) {
                    list.add(f);
                }
            }
            return with(ok(), "follows", array(list));
        }, "/refreshNewFans");
        onLogin(c -> {
            for (long id : c.ids("user_id")) {
                if (id != c.userId() && find("id", String.valueOf(id)) != null && !isFollowing(c.userId(), id)) {
                    JsonObject f = new JsonObject();
                    f.addProperty("fromUserId", c.userId());
                    f.addProperty("toUserId", id);
                    f.addProperty("createTime", System.currentTimeMillis());
                    follows.add(f);
                }
            }
            return ok();
        }, "/follow");
        on(c -> {
            JsonObject o = with(ok(), "feeds", byIds(objects("feeds"), c.ids("id")));
            o.addProperty("loadMoreType", 0);
            return o;
        }, "/getFeedByIds");
        on(c -> with(ok(), "groupTopics", byIds(objects("topics"), c.ids("id"))), "/getTopicByIds");
        on(c -> with(ok(), "coupons", data.get("coupons")), "/coupon/getAll");
    }

    private JsonObject programStat(long id) {
        JsonObject s = new JsonObject();
        s.addProperty("programId", id);
        s.addProperty("commentCount", 0);
        s.addProperty("praiseCount", 0);
        s.addProperty("playCount", program(programs.get(id)).get("playCount").getAsLong());
        return s;
    }

    private boolean isFollowing(long from, long to) {
        for (JsonObject f : follows) {
            if (f.get("fromUserId").getAsLong() == from && f.get("toUserId").getAsLong() == to) {
                return true;
            }
        }
        return false;
    }

    private JsonObject followTrains(Call c, LocalDate since) {
        long from = since.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        List<Long> ids = new ArrayList<>(Collections.singletonList(c.userId()));
        for (JsonObject f : follows) {
            if (f.get("fromUserId").getAsLong() == c.userId()) {
                ids.add(f.get("toUserId").getAsLong());
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (long id : ids) {
            JsonObject t = new JsonObject();
            t.addProperty("userId", id);
            t.addProperty("totalTime", trainedSince(id, from));
            list.add(t);
        }
        list.sort((a, b) -> Long.compare(b.get("totalTime").getAsLong(), a.get("totalTime").getAsLong()));
        return with(ok(), "followTrains", array(list));
    }

    /** UserStats of a user from the plays posted here, with follow counts and the viewer's relation to it. */
    private JsonObject userStat(long userId, long viewer) {
        Set<LocalDate> days = new HashSet<>();
        long counts = 0, kcal = 0, time = 0, last = 0;
        for (JsonObject play : plays) {
            if (!play.get("start").getAsBoolean() && play.get("userId").getAsLong() == userId) {
                long t = play.get("createTime").getAsLong();
                days.add(java.time.Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDate());
                counts++;
                kcal += play.get("kcal").getAsLong();
                time += play.get("costTime").getAsLong();
                last = Math.max(last, t);
            }
        }
        long fans = 0, following = 0;
        for (JsonObject f : follows) {
            fans += f.get("toUserId").getAsLong() == userId ? 1 : 0;
            following += f.get("fromUserId").getAsLong() == userId ? 1 : 0;
        }
        JsonObject s = new JsonObject();
        s.addProperty("userId", userId);
        s.addProperty("totalDays", days.size());
        s.addProperty("videoTotalDays", days.size());
        s.addProperty("totalCounts", counts);
        s.addProperty("videoTotalCounts", counts);
        s.addProperty("totalCal", kcal);
        s.addProperty("videoTotalCal", kcal);
        s.addProperty("totalTime", time);
        s.addProperty("videoTotalTime", time);
        if (last > 0) {
            s.addProperty("updateTime", last);
        }
        s.addProperty("fansCount", fans);
        s.addProperty("followCount", following);
        s.addProperty("relation", isFollowing(viewer, userId) ? 1 : 0);
        return s;
    }

    // ---- membership, products, device orders, payment info

    private void registerEcPaths() {
        on(c -> {
            JsonObject a = c.account != null ? c.account : find("id", c.p("user_id"));
            if (a == null) {
                return fail("no such user");
            }
            JsonObject m = new JsonObject();
            m.add("userId", a.get("id"));
            m.addProperty("vip", isMember(a) ? 1 : 0);
            if (a.get("memberUntil").getAsLong() > 0) {
                m.add("failureTime", a.get("memberUntil"));
            }
            return with(ok(), "payMember", m);
        }, "/getPayMember");
        on(c -> {
            Long id = c.num("id");
            if (id == null || !programs.containsKey(id)) {
                return fail("no such program");
            }
            JsonObject o = purchase(c, "programId", id, "payProgram");
            JsonObject product = productWhere("programId", id);
            if (product != null) {
                o.add("programProduct", product);
            }
            return o;
        }, "/checkProgramPurchase");
        on(c -> {
            Long id = c.num("tp_id");
            if (id == null) {
                return fail("tp_id missing");
            }
            JsonObject o = purchase(c, "tpId", id, "payTrainingPlan");
            JsonObject product = productWhere("tpId", id);
            if (product != null) {
                o.add("trainingPlanProduct", product);
            }
            return o;
        }, "/checkTrainingPlanPurchase");
        on(c -> {
            JsonObject product = products.get(c.num("product_id"));
            if (product == null) {
                return fail("no such product");
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", nextOrderId++);
            o.addProperty("status", ORDER_UNPAID);
            o.addProperty("createTime", System.currentTimeMillis());
            o.add("productId", product.get("id"));
            o.add("productName", product.get("name"));
            o.add("price", product.get("price"));
            o.addProperty("addMemberTimeMonth", product.has("addMemberTimeMonth") ? product.get("addMemberTimeMonth").getAsInt() : 0);
            o.addProperty("addMemberTimeDay", product.has("addMemberTimeDay") ? product.get("addMemberTimeDay").getAsInt() : 0);
            for (String[] k : new String[][]{{"payWay", "pay_way"}, {"from", "from"}, {"fromId", "from_id"}}) {
                if (c.num(k[1]) != null) {
                    o.addProperty(k[0], c.num(k[1]));
                }
            }
            o.addProperty("deviceId", c.device());
            if (c.account != null) {
                o.addProperty("userId", c.userId());
            }
            orders.add(o);
            return with(ok(), "deviceOrder", o);
        }, "/orderWithDevice");
        on(c -> {
            JsonObject o = order(c.num("device_order_id"));
            return o == null ? fail("no such order") : with(ok(), "deviceOrder", o);
        }, "/queryDeviceOrder");
        on(c -> {
            JsonObject o = order(c.num("device_order_id"));
            if (o == null) {
                return fail("no such order");
            }
            posted.computeIfAbsent("/finishPayVerifyWithDevice", k -> new ArrayList<>()).add(c.params);
            return isPaid(o) ? ok() : fail("order " + o.get("id") + " is not paid");
        }, "/finishPayVerifyWithDevice");
        on(c -> {
            JsonObject o = order(c.num("order_id"));
            if (o == null) {
                return fail("no such order");
            }
            if (!o.has("failLogs")) {
                o.add("failLogs", new JsonArray());
            }
            JsonObject log = new JsonObject();
            for (String k : Arrays.asList("pay_way", "error_code", "error_message", "fail_type", "description")) {
                log.addProperty(k, c.p(k));
            }
            o.getAsJsonArray("failLogs").add(log);
            return ok();
        }, "/addDeviceOrderFailLog");
        on(c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : orders) {
                if (o.get("deviceId").getAsString().equals(c.device()) && isPaid(o) && !o.has("userId")) {
                    list.add(o);
                }
            }
            return with(ok(), "orders", array(list));
        }, "/getUnbindDeviceOrders");
        onLogin(c -> {
            for (JsonObject o : orders) {
                if (o.get("deviceId").getAsString().equals(c.device()) && isPaid(o) && !o.has("userId")) {
                    o.addProperty("userId", c.userId());
                    LocalDate from = java.time.Instant.ofEpochMilli(Math.max(System.currentTimeMillis(),
                            c.account.get("memberUntil").getAsLong())).atZone(ZoneId.systemDefault()).toLocalDate();
                    LocalDate until = from.plusMonths(o.get("addMemberTimeMonth").getAsInt()).plusDays(o.get("addMemberTimeDay").getAsInt());
                    c.account.addProperty("memberUntil", until.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
                }
            }
            return ok();
        }, "/bindUserWithDevice");
        on(c -> {
            JsonObject o = order(c.num("order_id"));
            if (o == null) {
                return fail("no such order");
            }
            JsonObject info = ok();
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("payment").entrySet()) {
                info.add(e.getKey(), e.getValue());
            }
            String tradeNo = "osyg-" + o.get("id");
            String key = data.getAsJsonObject("payment").get("md5Key").getAsString();
            info.addProperty("outTradeNo", tradeNo);
            info.addProperty("notifyUrl", base + "/pay/notify?order=" + o.get("id"));
            info.addProperty("paymentMD5Key", key);
            info.add("price", o.get("price"));
            JsonObject extra = new JsonObject();
            extra.add("orderId", o.get("id"));
            extra.add("productId", o.get("productId"));
            info.addProperty("extra", extra.toString());
            info.addProperty("sign", hex("MD5", tradeNo + "&" + o.get("price") + "&" + key));
            return info;
        }, VENDOR_PAYMENT_PATHS);
        on(c -> {
            JsonObject o = order(c.num("device_order_id"));
            if (o == null) {
                return fail("no such order");
            }
            JsonObject info = ok();
            info.addProperty("payUrl", base + "/pay/alipay?order=" + o.get("id"));
            return info;
        }, "/getAlipayWebQrPaymentInfoWithDeviceOrder");
        on(c -> {
            JsonObject o = order(c.num("order_id"));
            if (o == null) {
                return fail("no such order");
            }
            JsonObject payInfo = new JsonObject();
            payInfo.addProperty("qrCode", base + "/pay/wechat?order=" + o.get("id"));
            return with(ok(), "paynfo", payInfo);
        }, "/getWeChatTvQrPaymentInfo_Platform");
        on(c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : products.values()) {
                if (String.valueOf(p.get("categoryId").getAsLong()).equals(c.p("category_id"))) {
                    list.add(p);
                }
            }
            return with(ok(), "products", array(list));
        }, "/listProducts");
        on(c -> with(ok(), "products", byIds(products, c.ids("id"))), "/getProductByIds");
        on(c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : products.values()) {
                if (p.has("programId") && c.ids("program_id").contains(p.get("programId").getAsLong())) {
                    list.add(p);
                }
            }
            return with(ok(), "products", array(list));
        }, "/getProductByProgramIds");
    }

    /** The purchase state of a program or training plan: paid only through a paid device order of the caller. */
    private JsonObject purchase(Call c, String field, long id, String payKey) {
        JsonObject paid = null;
        for (JsonObject o : orders) {
            JsonObject product = products.get(o.get("productId").getAsLong());
            boolean mine = c.account != null ? o.has("userId") && o.get("userId").getAsLong() == c.userId()
                    : o.get("deviceId").getAsString().equals(c.device());
            if (mine && isPaid(o) && product.has(field) && product.get(field).getAsLong() == id) {
                paid = o;
            }
        }
        JsonObject r = ok();
        r.addProperty("purchaseStatus", paid != null ? 1 : 2);
        if (paid != null) {
            JsonObject pay = new JsonObject();
            pay.addProperty(field, id);
            pay.add("orderId", paid.get("id"));
            r.add(payKey, pay);
        }
        List<JsonObject> members = new ArrayList<>();
        for (JsonObject p : products.values()) {
            if (p.get("categoryId").getAsLong() == 3) {
                members.add(p);
            }
        }
        r.add("memberProducts", array(members));
        return r;
    }

    private JsonObject productWhere(String field, long value) {
        for (JsonObject p : products.values()) {
            if (p.has(field) && p.get(field).getAsLong() == value) {
                return p;
            }
        }
        return null;
    }

    private JsonObject order(Long id) {
        for (JsonObject o : orders) {
            if (id != null && o.get("id").getAsLong() == id) {
                return o;
            }
        }
        return null;
    }

    private static boolean isPaid(JsonObject order) {
        int s = order.get("status").getAsInt();
        return s == 8 || s == 9;
    }

    // ---- helpers

    private String owner(Call c) {
        return c.account != null ? "u" + c.userId() : "d" + c.device();
    }

    private JsonObject find(String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject a : accounts) {
            if (a.has(field) && !a.get(field).isJsonNull() && a.get(field).getAsString().equals(value)) {
                return a;
            }
        }
        return null;
    }

    private List<JsonObject> objects(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonArray byIds(List<JsonObject> items, List<Long> ids) {
        Map<Long, JsonObject> map = new LinkedHashMap<>();
        for (JsonObject o : items) {
            map.put(o.get("id").getAsLong(), o);
        }
        return byIds(map, ids);
    }

    private static JsonArray byIds(Map<Long, JsonObject> items, List<Long> ids) {
        JsonArray out = new JsonArray();
        for (long id : new java.util.LinkedHashSet<>(ids)) {
            if (items.containsKey(id)) {
                out.add(items.get(id));
            }
        }
        return out;
    }

    private static JsonArray array(Iterable<JsonObject> items) {
        JsonArray out = new JsonArray();
        for (JsonObject o : items) {
            out.add(o);
        }
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> v = params.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static Long parseLong(String s) {
        try {
            return s == null ? null : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String hex(String algorithm, String s) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%0" + (d.length * 2) + "x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
