/*
 * Stand-in for the cashless app's server (not to be had here): a small HTTP server that keeps
 * users, location groups and wristbands in memory, seeded from seed.json beside this file, and
 * answers the four paths the app calls from what it holds and what it is sent. It expects the
 * app's own Authorization value and decrypts the X-Auth-* headers with the app's key set; both,
 * and the port, come from the app's files (strings.xml's server_url and api_authentication,
 * assets/keys).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.keyczar.Crypter;
import org.keyczar.KeyczarFileReader;
import org.keyczar.exceptions.KeyczarException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CashlessServer {
    private static final Pattern USERS = Pattern.compile("/api/v1/users");
    private static final Pattern SEARCH_UID = Pattern.compile("/api/v1/locationGroups/(\\d+)/uid/([^/]+)");
    private static final Pattern WRISTBANDS = Pattern.compile("/api/v1/locationGroups/(\\d+)/wristbands(?:/(\\d+))?");

    // Wire values of the app's enums
    private static final String TAG_IN_USE = "1";
    private static final String OPEN_LOOP_ACTIVE = "1";
    private static final String VISA = "0", MASTER_CARD = "1", DISCOVER = "2", AMERICAN_EXPRESS = "3", UNKNOWN = "4";

    static class Seed {
        List<User> users = new ArrayList<>();
        List<JsonObject> locationGroups = new ArrayList<>();
        List<Tag> wristbands = new ArrayList<>();
    }

    static class User {
        long id;
        String username;
        String password;
    }

    static class Tag {
        long id;
        String uid;
        long locationGroupId;
        String status;
        String humanReadableNumber;
        String nickname;
        String pin;
        long updatedAt;
        JsonObject patron;
        OpenLoop openLoop;
        ClosedLoop closedLoop;
    }

    static class OpenLoop {
        long id;
        long cashlessTagId;
        String status;
        String creditCardType;
        long lastUpdated;
    }

    static class ClosedLoop {
        Funds patronLoadedFunds;
        JsonArray sponsorLoadedFunds = new JsonArray();
        JsonArray itemTokens = new JsonArray();
    }

    static class Funds {
        long id;
        long cashlessTagId;
        double balance;
        double amountLoaded;
        double amountSpent;
    }

    /** The request body the app sends: its Registration. */
    static class Registration {
        JsonObject wristband;
        JsonObject patron;
        JsonObject patronLoadedFunds;
        JsonObject openLoopRegistration;
    }

    private final Gson gson = new Gson();
    private final Seed data;
    private final String authorization;
    private final Crypter crypter;
    private final HttpServer server;
    private final AtomicLong nextId = new AtomicLong(10000);
    private final Map<String, Long> tablets = new HashMap<>();
    private final Map<String, String> appliedRequests = new HashMap<>();

    /**
     * Starts the server on the port of the app's server_url, with the app's settings and keys
     * read from {@code app} (the project folder) and its data from {@code seed}.
     */
    public static CashlessServer start(File app, File seed) throws IOException, KeyczarException {
        return new CashlessServer(app, seed);
    }

    private CashlessServer(File app, File seed) throws IOException, KeyczarException {
        String strings = new String(Files.readAllBytes(new File(app, "src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
        authorization = stringResource(strings, "api_authentication");
        int port = Integer.parseInt(stringResource(strings, "server_url").replaceAll(".*:", ""));
        crypter = new Crypter(new KeyczarFileReader(new File(app, "src/main/assets/keys").getPath()));
        try (Reader reader = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Seed.class);
        }

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static String stringResource(String strings, String name) {
        Matcher matcher = Pattern.compile("<string name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(strings);
        if (!matcher.find()) {
            throw new IllegalStateException("strings.xml has no " + name);
        }
        return matcher.group(1);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        JsonObject answer;
        Matcher matcher;
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "{}");
            return;
        } else if (method.equals("GET") && USERS.matcher(path).matches()) {
            answer = authenticate(exchange);
        } else if (method.equals("GET") && (matcher = SEARCH_UID.matcher(path)).matches()) {
            answer = searchUid(Long.parseLong(matcher.group(1)), matcher.group(2));
        } else if ((matcher = WRISTBANDS.matcher(path)).matches()
                && (method.equals("POST") && matcher.group(2) == null || method.equals("PUT") && matcher.group(2) != null)) {
            Registration registration;
            try (InputStream body = exchange.getRequestBody()) {
                registration = gson.fromJson(new String(readAll(body), StandardCharsets.UTF_8), Registration.class);
            }
            answer = saveWristband(Long.parseLong(matcher.group(1)), matcher.group(2) == null ? 0 : Long.parseLong(matcher.group(2)), registration);
        } else {
            send(exchange, 404, "{}");
            return;
        }
        send(exchange, 200, gson.toJson(answer));
    }

    private JsonObject authenticate(HttpExchange exchange) {
        String username, password, mac;
        try {
            username = crypter.decrypt(exchange.getRequestHeaders().getFirst("X-Auth-Username"));
            password = crypter.decrypt(exchange.getRequestHeaders().getFirst("X-Auth-Password"));
            mac = crypter.decrypt(exchange.getRequestHeaders().getFirst("X-Auth-Tablet"));
        } catch (KeyczarException | RuntimeException e) {
            return failure("Unreadable credentials");
        }
        for (User user : data.users) {
            if (user.username.equals(username) && user.password.equals(password)) {
                Long tabletId = tablets.get(mac);
                if (tabletId == null) {
                    tabletId = nextId.getAndIncrement();
                    tablets.put(mac, tabletId);
                }
                JsonObject content = new JsonObject();
                content.addProperty("userId", user.id);
                content.addProperty("tabletId", tabletId);
                content.add("locationGroups", gson.toJsonTree(data.locationGroups));
                return success(content);
            }
        }
        return failure("Unknown user or wrong password");
    }

    private JsonObject searchUid(long groupId, String uid) {
        if (findGroup(groupId) == null) {
            return failure("Unknown location group " + groupId);
        }
        for (Tag tag : data.wristbands) {
            if (tag.locationGroupId == groupId && tag.uid.equalsIgnoreCase(uid)) {
                return success(gson.toJsonTree(tag));
            }
        }
        return success(null);
    }

    /**
     * POST (id 0) makes a wristband from the registration, PUT changes a stored one. A request id
     * already applied gets the answer it got then, and is not applied again.
     */
    private JsonObject saveWristband(long groupId, long id, Registration registration) {
        JsonObject funds = registration.patronLoadedFunds;
        String requestId = funds != null && funds.has("requestId") ? funds.get("requestId").getAsString() : null;
        if (requestId != null && appliedRequests.containsKey(requestId)) {
            return gson.fromJson(appliedRequests.get(requestId), JsonObject.class);
        }
        if (findGroup(groupId) == null) {
            return failure("Unknown location group " + groupId);
        }

        String uid = text(registration.wristband, "uid");
        Tag tag = null;
        for (Tag stored : data.wristbands) {
            if (stored.locationGroupId == groupId && (id > 0 ? stored.id == id : stored.uid.equalsIgnoreCase(uid))) {
                tag = stored;
            }
        }
        if (id > 0 && tag == null) {
            return failure("Unknown wristband " + id);
        } else if (id == 0 && tag != null) {
            return failure("Wristband " + uid + " is already registered");
        } else if (registration.openLoopRegistration != null && tag != null && tag.openLoop != null
                && OPEN_LOOP_ACTIVE.equals(tag.openLoop.status)) {
            return failure("Wristband " + tag.uid + " already has a card");
        }

        double amount = funds != null && funds.has("amount") ? funds.get("amount").getAsDouble() : 0;
        boolean refund = funds != null && funds.has("refund") && funds.get("refund").getAsBoolean();
        if (refund && (tag == null || tag.closedLoop == null || tag.closedLoop.patronLoadedFunds == null
                || amount > tag.closedLoop.patronLoadedFunds.balance)) {
            return failure("The refund is larger than the balance");
        }

        long now = System.currentTimeMillis();
        if (tag == null) {
            tag = new Tag();
            tag.id = nextId.getAndIncrement();
            tag.uid = uid;
            tag.locationGroupId = groupId;
            tag.status = TAG_IN_USE;
            data.wristbands.add(tag);
        }
        tag.updatedAt = now;
        if (text(registration.wristband, "pin") != null) {
            tag.pin = text(registration.wristband, "pin");
        }
        if (text(registration.wristband, "nickname") != null) {
            tag.nickname = text(registration.wristband, "nickname");
        }
        if (text(registration.patron, "email") != null) {
            if (tag.patron == null) {
                tag.patron = new JsonObject();
                tag.patron.addProperty("id", nextId.getAndIncrement());
            }
            tag.patron.addProperty("email", text(registration.patron, "email"));
            tag.patron.addProperty("lastUpdated", now);
        }
        if (funds != null) {
            if (tag.closedLoop == null) {
                tag.closedLoop = new ClosedLoop();
            }
            if (tag.closedLoop.patronLoadedFunds == null) {
                tag.closedLoop.patronLoadedFunds = new Funds();
                tag.closedLoop.patronLoadedFunds.id = nextId.getAndIncrement();
                tag.closedLoop.patronLoadedFunds.cashlessTagId = tag.id;
            }
            Funds patronFunds = tag.closedLoop.patronLoadedFunds;
            if (refund) {
                patronFunds.balance -= amount;
            } else {
                patronFunds.balance += amount;
                patronFunds.amountLoaded += amount;
            }
        }
        if (registration.openLoopRegistration != null) {
            tag.openLoop = new OpenLoop();
            tag.openLoop.id = nextId.getAndIncrement();
            tag.openLoop.cashlessTagId = tag.id;
            tag.openLoop.status = OPEN_LOOP_ACTIVE;
            tag.openLoop.creditCardType = cardType(registration.openLoopRegistration);
            tag.openLoop.lastUpdated = now;
        }

        JsonObject answer = success(gson.toJsonTree(tag));
        if (requestId != null) {
            appliedRequests.put(requestId, gson.toJson(answer));
        }
        return answer;
    }

    /**
     * The type a typed or swiped card was given, or for an EMV swipe the type of its masked PAN's
     * first digits.
     */
    private static String cardType(JsonObject openLoopRegistration) {
        JsonObject card = openLoopRegistration.getAsJsonObject("creditCardInfo");
        if (card != null && card.has("type")) {
            return card.get("type").getAsString();
        }
        String pan = text(openLoopRegistration.getAsJsonObject("emvSwipeData"), "maskedPAN");
        if (pan == null || pan.isEmpty()) {
            return UNKNOWN;
        } else if (pan.startsWith("4")) {
            return VISA;
        } else if (pan.startsWith("34") || pan.startsWith("37")) {
            return AMERICAN_EXPRESS;
        } else if (pan.startsWith("5") || pan.startsWith("2")) {
            return MASTER_CARD;
        } else if (pan.startsWith("6")) {
            return DISCOVER;
        }
        return UNKNOWN;
    }

    private JsonObject findGroup(long groupId) {
        for (JsonObject group : data.locationGroups) {
            if (group.get("id").getAsLong() == groupId) {
                return group;
            }
        }
        return null;
    }

    private static String text(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static JsonObject success(JsonElement content) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "OK");
        answer.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        if (content != null) {
            answer.add("content", content);
        }
        return answer;
    }

    private static JsonObject failure(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "ERROR");
        answer.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        answer.addProperty("message", message);
        return answer;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Runs the server until it is stopped: arguments are the project folder and the seed file,
     * by default the current folder and stubs/stubserver/seed.json.
     */
    public static void main(String[] args) throws Exception {
        File app = new File(args.length > 0 ? args[0] : ".");
        File seed = args.length > 1 ? new File(args[1]) : new File(app, "stubs/stubserver/seed.json");
        start(app, seed);
        System.out.println("Server stand-in listening; stop it with Ctrl-C");
    }
}
