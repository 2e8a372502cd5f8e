/*
 * Stand-in for the app's server, which cannot be had: a small HTTP server on the JDK's
 * com.sun.net.httpserver that does its work for every path the app calls (/webresources/... and
 * /wav?fname=). Users are kept by phone, in memory; answers are JSON (Gson) in the shapes of the
 * app's own model classes, every one computed from what was asked before. It is linked with the SIP
 * engine's stand-in (org.linphone.core.Core) in the same process: that one checks SIP accounts here
 * and tells when a call connects and ends, so that each call is timed and charged as the real server does.
 */
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.raltavo.andorid.voicechanger.api.models.ApiResult;
import net.raltavo.andorid.voicechanger.api.models.CallCDR;
import net.raltavo.andorid.voicechanger.api.models.CallLog;
import net.raltavo.andorid.voicechanger.api.models.RatesResult;
import net.raltavo.andorid.voicechanger.api.models.User;
import net.raltavo.andorid.voicechanger.api.models.VoiceSetup;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

    /** The format CallActivity parses call log dates with. */
    private static final String LOG_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    private static final Pattern USER_STEP = Pattern.compile("POST /webresources/user/([^/]+)/(pin|callme|verify)");

    /** Rate in ten-thousandths per started minute. */
    private record Rate(String prefix, String country, String countryRu, int rate) {}

    /** Longest prefixes first. */
    private static final Rate[] RATES = {
            new Rate("996", "KG", "Кыргызстан", 2000),
            new Rate("44", "GB", "Великобритания", 800),
            new Rate("49", "DE", "Германия", 900),
            new Rate("7", "KZ", "Казахстан", 1500),
            new Rate("1", "US", "США", 500)};

    /** The server started last and not stopped: the one the SIP stand-in checks and tells of calls. */
    private static volatile AppServer running;

    /**
     * A user's current call: opened when the SIP stand-in tells it connected, replacing any open one, or, when
     * none is open, by a voice/noise/recording request; closed by history/last. Only a connected call is timed
     * and charged.
     */
    private static class Call {
        final long opened = System.currentTimeMillis();
        boolean connected;
        int seconds;
        String calledId;
        boolean recording;
        boolean recorded;
        final List<CallLog> logs = new ArrayList<>();
    }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, User> users = new HashMap<>();
    /** The PIN request of a phone, its sms holding the PIN issued. */
    private final Map<String, User> pins = new HashMap<>();
    private final Map<String, Integer> rewardsLeft = new HashMap<>();
    private final Map<String, Call> calls = new HashMap<>();
    /** Record file -> seconds of call. */
    private final Map<String, Integer> recordings = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private boolean failNext;
    private long nextId = 1;

    private AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        running = this;
    }

    public static AppServer start(int port) {
        try {
            return new AppServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        if (running == this) {
            running = null;
        }
    }

    /** For the SIP stand-in: true when the running server has a user with this SIP login and password. */
    public static boolean isSipAccount(String login, String password) {
        AppServer server = running;
        return server != null && password != null && server.sipUser(login, password) != null;
    }

    /** For the SIP stand-in: a call of this SIP login to calledId connected; it is timed from now. */
    public static void callConnected(String login, String calledId) {
        AppServer server = running;
        if (server != null) {
            server.connected(login, calledId);
        }
    }

    /** For the SIP stand-in: the call of this SIP login ended. */
    public static void callEnded(String login) {
        AppServer server = running;
        if (server != null) {
            server.ended(login);
        }
    }

    /** The user with this SIP login and, unless null, this SIP password. */
    private synchronized User sipUser(String login, String password) {
        for (User u : users.values()) {
            if (u.getSipLogin() != null && u.getSipLogin().equals(login)
                    && (password == null || password.equals(u.getSipPassword()))) {
                return u;
            }
        }
        return null;
    }

    private synchronized void connected(String login, String calledId) {
        User u = sipUser(login, null);
        if (u != null) {
            Call call = new Call();
            call.connected = true;
            call.calledId = calledId;
            calls.put(u.getPhone(), call);
        }
    }

    private synchronized void ended(String login) {
        User u = sipUser(login, null);
        Call call = u == null ? null : calls.get(u.getPhone());
        if (call != null && call.connected) {
            call.seconds = (int) ((System.currentTimeMillis() - call.opened) / 1000);
        }
    }

    public synchronized String pinOf(String phone) {
        User pinRequest = pins.get(phone);
        return pinRequest == null ? null : pinRequest.getSms();
    }

    public synchronized User user(String phone) {
        return users.get(phone);
    }

    public synchronized void putUser(User u) {
        users.put(u.getPhone(), u);
    }

    /** The next request answers error 1, whatever it asks. */
    public synchronized void failNext() {
        failNext = true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object answer = answer(route, query(exchange.getRequestURI().getRawQuery()), body);
            if (answer == null) {
                status = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                type = "audio/wav";
                out = (byte[]) answer;
            } else {
                out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** An answer to serialize, WAV bytes, or null for an unknown path. */
    private synchronized Object answer(String route, Map<String, String> q, String body) {
        if (failNext) {
            failNext = false;
            return result(1, "server failure");
        }
        switch (route) {
            case "GET /webresources/rates":
                return rateOf(q.get("phone"));
            case "GET /wav":
                Integer seconds = recordings.get(q.get("fname"));
                return seconds == null ? null : wav(seconds);
            case "POST /webresources/user/sync":
                return asUser(bodyUser(body), AppServer::ok);
            case "POST /webresources/subscription":
                return asUser(bodyUser(body), this::subscribe);
            case "DELETE /webresources/subscription":
                return asUser(queryUser(q), u -> {
                    u.setSubscriptionStatus(3);
                    return ok(u);
                });
            case "PUT /webresources/recording":
            case "DELETE /webresources/recording":
                return asUser(bodyUser(body), u -> {
                    Call call = call(u);
                    call.recording = route.startsWith("PUT");
                    call.recorded |= call.recording;
                    return ok(u);
                });
            case "PUT /webresources/voice":
            case "PUT /webresources/noise":
                VoiceSetup setup = gson.fromJson(body, VoiceSetup.class);
                boolean voice = route.endsWith("voice");
                return asUser(setup == null ? null : setup.getUser(),
                        u -> log(u, voice ? 1 : 2, voice ? setup.getVoice() : setup.getNoise()));
            case "POST /webresources/history/last":
                return asUser(bodyUser(body), u -> closeCall(u, q.get("calledid")));
            case "POST /webresources/rewards":
                return asUser(bodyUser(body), this::reward);
            case "POST /webresources/purchase":
                return asUser(bodyUser(body), u -> purchase(u, q.get("token")));
            default:
                Matcher m = USER_STEP.matcher(route);
                return m.matches() ? userStep(m.group(1), m.group(2), bodyUser(body)) : null;
        }
    }

    /** Runs the action for the stored user whose phone and sipPassword the claimed user carries, else error 2. */
    private ApiResult asUser(User claimed, Function<User, ApiResult> action) {
        User u = claimed == null ? null : users.get(claimed.getPhone());
        if (u == null || claimed.getSipPassword() == null || !claimed.getSipPassword().equals(u.getSipPassword())) {
            return result(2, "auth");
        }
        return action.apply(u);
    }

    private ApiResult userStep(String phone, String step, User body) {
        User pinRequest = pins.get(phone);
        switch (step) {
            case "pin":
                User request = body == null ? new User() : body;
                request.setPhone(phone);
                request.setSms(String.format("%04d", random.nextInt(10000)));
                pins.put(phone, request);
                return result(0, null);
            case "callme":
                // The PIN would be spoken to the phone in a call.
                return pinRequest == null ? result(1, "no pin") : result(0, null);
            default:
                if (pinRequest == null || body == null || !pinRequest.getSms().equals(body.getSms())) {
                    return result(1, "wrong pin");
                }
                pins.remove(phone);
                User u = users.get(phone);
                if (u == null) {
                    u = new User();
                    u.setPhone(phone);
                    u.setLanguage(pinRequest.getLanguage());
                    u.setAppPlatform(pinRequest.getAppPlatform());
                    u.setOperator(operatorOf(phone));
                    u.setRewardsAllowed("other".equals(u.getOperator()));
                    u.setSipLogin(phone);
                    u.setSipPassword(Long.toString(random.nextLong() & Long.MAX_VALUE, 36));
                    u.setFreeSeconds(60);
                    users.put(phone, u);
                }
                return ok(u);
        }
    }

    private ApiResult subscribe(User u) {
        if (!u.canSubscribe()) {
            return result(3, "operator");
        }
        if (u.getBalance() >= 500) {
            u.setBalance(u.getBalance() - 500);
            u.setSubscriptionStatus(6);
        } else {
            u.setSubscriptionStatus(7);
        }
        return ok(u);
    }

    private Call call(User u) {
        return calls.computeIfAbsent(u.getPhone(), phone -> new Call());
    }

    /** Voice (type 1) or noise (type 2) change of the current call; the voice "normal" adds no log. */
    private ApiResult log(User u, int type, String value) {
        Call call = call(u);
        if (type == 2 || !"normal".equals(value)) {
            CallLog log = new CallLog();
            log.setId(nextId++);
            log.setLogDate(new SimpleDateFormat(LOG_DATE).format(new Date()));
            log.setLogType(type);
            log.setLogValue(value);
            call.logs.add(log);
        }
        return ok(u);
    }

    private ApiResult closeCall(User u, String calledId) {
        Call call = calls.remove(u.getPhone());
        if (call != null && call.calledId != null) {
            calledId = call.calledId;
        }
        RatesResult rate = rateOf(calledId);
        CallCDR cdr = new CallCDR();
        cdr.setId(nextId++);
        cdr.setCalledId(calledId);
        cdr.setCallerId(u.getPhone());
        cdr.setCountry(rate.getCountry());
        cdr.setFinished(true);
        cdr.setCalldate(new Date(call == null ? System.currentTimeMillis() : call.opened));
        if (call != null) {
            int seconds = call.seconds;
            cdr.setDuration(seconds);
            cdr.setCallLogs(call.logs);
            if (call.recorded) {
                cdr.setRecorded(true);
                cdr.setRecordFile("/var/rec/" + u.getPhone() + "-" + call.opened + ".wav");
                recordings.put(cdr.getRecordFile(), seconds);
            }
            if (call.connected) {
                cdr.setChargedAmount(rate.getRate() * Math.max(1, (seconds + 59) / 60));
                if (u.getFreeSeconds() >= seconds) {
                    u.setFreeSeconds(u.getFreeSeconds() - seconds);
                } else {
                    u.setFreeSeconds(0);
                    u.setBalance(Math.max(0, u.getBalance() - cdr.getChargedAmount()));
                }
            }
        }
        cdr.setBalance(u.getBalance());
        ApiResult result = ok(u);
        result.setCallCdr(cdr);
        return result;
    }

    private ApiResult reward(User u) {
        int left = rewardsLeft.getOrDefault(u.getPhone(), 3);
        ApiResult result;
        if (left > 0) {
            u.setFreeSeconds(u.getFreeSeconds() + 60);
            rewardsLeft.put(u.getPhone(), --left);
            result = ok(u);
        } else {
            result = result(4, "no rewards left");
        }
        result.setRewardsLeft(left);
        return result;
    }

    private ApiResult purchase(User u, String token) {
        if (token == null || !tokens.add(token)) {
            return result(5, "token used");
        }
        u.setBalance(u.getBalance() + 10000);
        return ok(u);
    }

    /** By the first (longest) matching prefix of the number's digits; unknown -> country null, rate 0. */
    private static RatesResult rateOf(String number) {
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        RatesResult result = new RatesResult();
        for (Rate rate : RATES) {
            if (digits.startsWith(rate.prefix())) {
                result.setCountry(rate.country());
                result.setCountry_ru(rate.countryRu());
                result.setRate(rate.rate());
                break;
            }
        }
        return result;
    }

    private static String operatorOf(String phone) {
        String digits = phone.replaceAll("\\D", "");
        return digits.matches("77(00|07|47|08).*") ? "tele2" : digits.matches("996(55|75|99).*") ? "megacom"
                : digits.matches("77(01|02|05|71|75|76|77|78).*") ? "altel" : "other";
    }

    /** 8 kHz mono 16-bit PCM, one second of silence per second of call, at least one. */
    private static byte[] wav(int seconds) {
        int data = Math.max(1, seconds) * 8000 * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        return wav.array();
    }

    private User bodyUser(String body) {
        return gson.fromJson(body, User.class);
    }

    private static User queryUser(Map<String, String> q) {
        User u = new User();
        u.setPhone(q.get("phone"));
        u.setSipPassword(q.get("pwd"));
        return u;
    }

    private static ApiResult ok(User u) {
        ApiResult result = result(0, null);
        result.setUser(u);
        return result;
    }

    private static ApiResult result(int error, String errorDesc) {
        ApiResult result = new ApiResult();
        result.setError(error);
        result.setErrorDesc(errorDesc);
        return result;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    // The app sends phone numbers unencoded, so a raw '+' stays a '+'.
                    q.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }
}
