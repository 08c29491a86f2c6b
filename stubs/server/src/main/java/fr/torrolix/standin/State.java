// Stand-in part: the data of the ticketing web service (accounts and profiles, catalogue, orders,
// wallets and validations, cards, documents, push subscriptions), kept in memory and seeded from
// seed.json. Each method computes one answer of the web service from a request and this state.
package fr.torrolix.standin;

import com.google.gson.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class State {

    /** An answer carrying response.error {code, message}. */
    static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static ApiError bad() {
        return new ApiError("3", "REQUESTED_ITEM_INVALID");
    }

    /** One request: its parameters (query, form or JSON body), the raw body and the URL base. */
    static final class Req {
        final Map<String, List<String>> params = new LinkedHashMap<>();
        byte[] body = new byte[0];
        String contentType = "";
        String base = "";

        String p(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }
    }

    static final long DAY = 86400;

    private static final class Account {
        String uid, email, paymentId;
        final List<Profile> profiles = new ArrayList<>();
        final List<JsonObject> cards = new ArrayList<>();
    }

    private static final class Profile {
        String id, token;
        boolean parent;
        Account account;
        JsonObject data = new JsonObject();
        JsonElement device;
        final List<Ticket> tickets = new ArrayList<>();
        final List<Validation> validations = new ArrayList<>();
        final List<Doc> docs = new ArrayList<>();
    }

    private static final class Ticket { String id, productId, userPhoto; int quantity; }

    private static final class Validation { String id, fleetId, signature, lat, lng; Ticket ticket; long start, end; int remaining; }

    private static final class Doc { int id; String typeId, typeName, name, url, status; }

    private static final class Line { JsonObject item; int quantity; }

    private static final class Order {
        String id, paymentToken, voucher, cardId;
        Profile profile;
        List<Line> lines;
        JsonElement fields;
        BigDecimal amount;
        boolean registerCard;
        long date;
        String status = "unpaid";
    }

    final JsonObject seed;
    final String net;
    final ZoneId zone;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Profile> profilesById = new HashMap<>();
    private final Map<String, Profile> profilesByToken = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Order> ordersByPaymentToken = new HashMap<>();
    private final Map<String, Object[]> media = new HashMap<>();
    private final List<JsonObject> submissions = new ArrayList<>();
    private final List<JsonObject> geolocations = new ArrayList<>();
    private final Map<String, JsonObject> pushTerminals = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int sequence = 1000;

    State(JsonObject seed) {
        this.seed = seed;
        this.net = seed.get("networkId").getAsString();
        this.zone = ZoneId.of(seed.get("timezone").getAsString());
    }

    // --- helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String next() {
        return String.valueOf(++sequence);
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private String date(String pattern, long epoch) {
        return DateTimeFormatter.ofPattern(pattern).withZone(zone).format(Instant.ofEpochSecond(epoch));
    }

    private String iso(long epoch) {
        return date("yyyy-MM-dd'T'HH:mm:ssZ", epoch);
    }

    private static JsonElement json(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        try {
            return new JsonParser().parse(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private void checkNetwork(String networkId) {
        if (networkId != null && !networkId.equals(net)) throw bad();
    }

    private Profile byToken(String token) {
        Profile p = token == null ? null : profilesByToken.get(token);
        if (p == null) throw new ApiError("2", "TOKEN_INVALID");
        return p;
    }

    private JsonObject product(String productId) {
        return seed.getAsJsonObject("products").getAsJsonObject(productId);
    }

    private JsonObject shopItem(String id) {
        for (JsonElement type : seed.getAsJsonArray("productTypes")) {
            for (JsonElement item : type.getAsJsonObject().getAsJsonArray("shopItem")) {
                if (item.getAsJsonObject().get("shopItemId").getAsString().equals(id)) return item.getAsJsonObject();
            }
        }
        return null;
    }

    private String documentTypeName(String typeId) {
        for (JsonElement t : seed.getAsJsonArray("documentTypes")) {
            if (t.getAsJsonObject().get("id").getAsString().equals(typeId)) return t.getAsJsonObject().get("name").getAsString();
        }
        return null;
    }

    private String image(String base, JsonObject product) {
        return base + "/img/" + product.getAsJsonArray("colors").get(0).getAsString().replace("#", "") + ".png";
    }

    // --- accounts

    /** The ID token issued by the Firebase Auth stand-in: standin.&lt;base64url(email)&gt;.&lt;uid&gt;. */
    private static String[] readIdToken(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.", 3);
        if (parts.length != 3 || !parts[0].equals("standin") || parts[2].isEmpty()) throw new ApiError("1", "FIREBASE_INVALID");
        try {
            return new String[]{new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), parts[2]};
        } catch (IllegalArgumentException e) {
            throw new ApiError("1", "FIREBASE_INVALID");
        }
    }

    private Profile newProfile(Account account, boolean parent) {
        Profile p = new Profile();
        p.id = next();
        p.parent = parent;
        p.account = account;
        p.data.addProperty("userStatus", seed.get("defaultUserStatus").getAsString());
        account.profiles.add(p);
        profilesById.put(p.id, p);
        return p;
    }

    private void openSession(Profile p) {
        if (p.token == null) {
            p.token = newToken();
            profilesByToken.put(p.token, p);
        }
    }

    private JsonObject profileJson(Profile p, boolean withWallet, String base) {
        JsonObject u = p.data.deepCopy();
        u.addProperty("userId", p.id);
        if (p.token != null) u.addProperty("userToken", p.token);
        if (!u.has("userMail") && p.parent) u.addProperty("userMail", p.account.email);
        u.addProperty("userPaymentId", p.account.paymentId);
        u.addProperty("isParent", p.parent);
        u.add("userNetworksId", new JsonParser().parse("[" + net + "]"));
        JsonArray docs = new JsonArray();
        for (Doc d : p.docs) if (d.status != null) docs.add(docJson(d));
        u.add("documents", docs);
        if (withWallet) u.add("wallet", walletJson(p, null, base));
        return u;
    }

    synchronized JsonObject login(Req r) {
        String[] identity = readIdToken(r.p("firebase_token"));
        checkNetwork(r.p("network_id"));
        Account a = accounts.get(identity[1]);
        if (a == null) {
            a = new Account();
            a.uid = identity[1];
            a.email = identity[0];
            a.paymentId = "PAY" + next();
            accounts.put(a.uid, a);
            newProfile(a, true);
        }
        for (Profile p : a.profiles) {
            openSession(p);
            if (r.p("device") != null) p.device = json(r.p("device"));
        }
        String userId = r.p("user_id");
        if (userId != null) {
            Profile p = profilesById.get(userId);
            if (p == null || p.account != a) throw bad();
            return obj("user", profileJson(p, true, r.base));
        }
        JsonArray profiles = new JsonArray();
        for (Profile p : a.profiles) profiles.add(profileJson(p, false, r.base));
        return obj("profiles", profiles);
    }

    synchronized JsonObject createProfile(Req r) {
        Profile caller = byToken(r.p("userToken"));
        checkNetwork(r.p("network_id"));
        Profile p = newProfile(caller.account, false);
        for (String key : new String[]{"userName", "userLastname", "userPhoneNumber", "userBirthday"}) {
            if (r.p(key) != null) p.data.addProperty(key, r.p(key));
        }
        p.device = json(r.p("device"));
        openSession(p);
        return profileJson(p, false, r.base);
    }

    synchronized JsonObject update(Req r) throws Exception {
        Profile p = byToken(r.p("userToken"));
        for (String key : new String[]{"userName", "userLastname", "userBirthday", "userPhoneNumber"}) {
            if (r.p(key) != null) p.data.addProperty(key, r.p(key));
        }
        // The app URL-encodes these two before the form encoding: decode them once more.
        for (String key : new String[]{"userMail", "userPictureUrl"}) {
            if (r.p(key) != null) p.data.addProperty(key, URLDecoder.decode(r.p(key), "UTF-8"));
        }
        for (String key : new String[]{"address", "parent"}) {
            JsonElement e = json(r.p(key));
            if (e != null && e.isJsonObject()) p.data.add(key, e);
        }
        return obj("user", profileJson(p, true, r.base));
    }

    synchronized JsonObject logout(Req r) {
        Profile p = byToken(r.p("userToken"));
        if (r.p("user_id") != null && !r.p("user_id").equals(p.id)) throw bad();
        profilesByToken.remove(p.token);
        p.token = null;
        return obj("message", obj("userId", p.id, "text", "LOGGED_OUT"));
    }

    // --- catalogue

    synchronized JsonObject getProducts(Req r) {
        checkNetwork(r.p("network_id"));
        String token = r.p("userToken");
        Profile p = token == null || token.isEmpty() ? null : byToken(token);
        JsonArray types = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("productTypes")) {
            JsonObject type = e.getAsJsonObject();
            if (r.p("type") != null && !type.get("type").getAsString().equals(r.p("type"))) continue;
            JsonObject t = new JsonObject();
            for (String key : new String[]{"productTypeId", "productTypeIndex", "productTypeName"}) t.add(key, type.get(key));
            JsonArray items = new JsonArray();
            for (JsonElement i : type.getAsJsonArray("shopItem")) {
                JsonObject item = i.getAsJsonObject();
                if (r.p("od") != null && !item.get("od").getAsString().equals(r.p("od"))) continue;
                items.add(shopItemJson(item, p, r.base));
            }
            t.add("shopItem", items);
            types.add(t);
        }
        return obj("productType", types);
    }

    private JsonObject shopItemJson(JsonObject item, Profile p, String base) {
        JsonObject s = new JsonObject();
        for (String key : new String[]{"shopItemId", "shopItemName", "shopItemDescription", "shopItemPrice", "shopItemPromoPrice", "shopItemCoef", "shopItemVAT", "fields"}) {
            if (item.has(key)) s.add(key, item.get(key));
        }
        JsonArray products = new JsonArray();
        for (JsonElement e : item.getAsJsonArray("products")) {
            String productId = e.getAsJsonObject().get("productId").getAsString();
            JsonObject seedProduct = product(productId);
            products.add(obj("shopQuantity", e.getAsJsonObject().get("shopQuantity").getAsString(), "product", obj("productId", productId,
                    "productName", seedProduct.get("productName"), "photoMandatory", seedProduct.get("photoMandatory"), "productImageURL", image(base, seedProduct),
                    "qtyOwned", String.valueOf(p == null ? 0 : owned(p, productId)), "maxOwned", seedProduct.get("maxOwned").getAsString())));
            if (!s.has("shopItemImage")) s.addProperty("shopItemImage", image(base, seedProduct));
        }
        s.add("products", products);
        JsonArray documents = new JsonArray();
        for (JsonElement e : item.getAsJsonArray("documents")) {
            String typeId = e.getAsString();
            Doc latest = null;
            if (p != null) for (Doc d : p.docs) if (d.typeId.equals(typeId) && d.status != null) latest = d;
            JsonObject userDocument = latest != null ? docJson(latest) : obj("document_type_id", typeId, "document_type_name", documentTypeName(typeId), "status", "EMPTY");
            documents.add(obj("document_type_id", typeId, "document_type_name", documentTypeName(typeId), "status", userDocument.get("status"), "user_document", userDocument));
        }
        s.add("documents", documents);
        return s;
    }

    private int owned(Profile p, String productId) {
        int n = 0;
        for (Ticket t : p.tickets) if (t.productId.equals(productId)) n += t.quantity;
        return n;
    }

    JsonObject getProfileStatus(Req r) {
        checkNetwork(r.p("network_id"));
        return obj("status", seed.get("profileStatus"));
    }

    JsonObject getDocuments(Req r) {
        checkNetwork(r.p("networkId"));
        return obj("documents", seed.get("documentTypes"));
    }

    JsonObject getTermsOfUse(Req r) {
        String networkId = r.p("networkId") == null ? net : r.p("networkId");
        JsonObject terms = seed.getAsJsonObject("terms");
        if (!terms.has(networkId)) throw bad();
        return obj("terms", terms.get(networkId));
    }

    JsonObject getContact(Req r) {
        JsonObject contacts = seed.getAsJsonObject("contact");
        String lang = r.p("lang") != null && contacts.has(r.p("lang")) ? r.p("lang") : "fr";
        return obj("contact", obj("content", contacts.get(lang)));
    }

    JsonObject getAllStations(Req r) {
        return obj("stations", seed.get("stations"));
    }

    // --- orders

    private List<Line> lines(String walletText) {
        JsonElement wallet = json(walletText);
        if (wallet == null || !wallet.isJsonArray() || wallet.getAsJsonArray().size() == 0) throw new ApiError("3", "EMPTY_WALLET");
        List<Line> lines = new ArrayList<>();
        for (JsonElement e : wallet.getAsJsonArray()) {
            Line line = new Line();
            line.item = shopItem(str(e.getAsJsonObject(), "itemId"));
            line.quantity = toInt(str(e.getAsJsonObject(), "userQuantity"), 0);
            if (line.item == null || line.quantity <= 0) throw bad();
            lines.add(line);
        }
        return lines;
    }

    private static BigDecimal price(JsonObject item) {
        String promo = str(item, "shopItemPromoPrice");
        return new BigDecimal(promo != null && !promo.isEmpty() ? promo : str(item, "shopItemPrice"));
    }

    /** Percentage of the voucher; no voucher gives 0, an unknown one error 2100. */
    private int voucherPercent(String voucher) {
        if (voucher == null) return 0;
        JsonObject codes = seed.getAsJsonObject("promoCodes");
        for (Map.Entry<String, JsonElement> code : codes.entrySet()) {
            if (code.getKey().equalsIgnoreCase(voucher.trim())) return code.getValue().getAsInt();
        }
        throw new ApiError("2100", "VOUCHER_INVALID");
    }

    /** {total, total excluding tax} of the lines after the voucher's percentage. */
    private static BigDecimal[] amount(List<Line> lines, int percent) {
        BigDecimal factor = BigDecimal.valueOf(100 - percent).divide(BigDecimal.valueOf(100));
        BigDecimal total = BigDecimal.ZERO, excludingTax = BigDecimal.ZERO;
        for (Line line : lines) {
            BigDecimal lineTotal = price(line.item).multiply(BigDecimal.valueOf(line.quantity)).multiply(factor);
            BigDecimal vat = new BigDecimal(str(line.item, "shopItemVAT") == null ? "0" : str(line.item, "shopItemVAT"));
            total = total.add(lineTotal);
            excludingTax = excludingTax.add(lineTotal.multiply(BigDecimal.valueOf(100)).divide(vat.add(BigDecimal.valueOf(100)), 4, RoundingMode.HALF_UP));
        }
        return new BigDecimal[]{total.setScale(2, RoundingMode.HALF_UP), excludingTax.setScale(2, RoundingMode.HALF_UP)};
    }

    synchronized JsonObject computeAmount(Req r) {
        byToken(r.p("userToken"));
        BigDecimal[] amount = amount(lines(r.p("wallet")), voucherPercent(r.p("voucher")));
        return obj("amount", amount[0], "amount_ht", amount[1], "code", r.p("voucher") == null ? null : r.p("voucher").trim());
    }

    synchronized JsonObject placeOrder(Req r, boolean paymentsSucceed) {
        Profile p = byToken(r.p("userToken"));
        if (r.p("user_id") != null && !r.p("user_id").equals(p.id)) throw bad();
        Order o = new Order();
        o.profile = p;
        o.lines = lines(r.p("wallet"));
        o.fields = json(r.p("fields"));
        Map<String, Integer> adding = new HashMap<>();
        for (Line line : o.lines) {
            checkFields(line.item, o.fields);
            for (JsonElement e : line.item.getAsJsonArray("products")) {
                adding.merge(e.getAsJsonObject().get("productId").getAsString(), line.quantity * e.getAsJsonObject().get("shopQuantity").getAsInt(), Integer::sum);
            }
        }
        for (Map.Entry<String, Integer> e : adding.entrySet()) {
            if (owned(p, e.getKey()) + e.getValue() > product(e.getKey()).get("maxOwned").getAsInt()) throw new ApiError("3", "MAX_OWNED_REACHED");
        }
        o.registerCard = "1".equals(r.p("register_card"));
        o.cardId = r.p("cardId");
        o.voucher = r.p("voucher");
        o.amount = amount(o.lines, voucherPercent(o.voucher))[0];
        JsonObject card = null;
        if (o.cardId != null && !o.cardId.isEmpty()) {
            for (JsonObject c : p.account.cards) if (c.get("ID").getAsString().equals(o.cardId)) card = c;
            if (card == null) throw bad();
        }
        o.id = "ORD" + next();
        o.paymentToken = newToken();
        o.date = now();
        orders.put(o.id, o);
        ordersByPaymentToken.put(o.paymentToken, o);
        // Free orders are paid at once; a saved card is charged through the billing stand-in.
        if (o.amount.signum() == 0 || (card != null && paymentsSucceed)) deliver(o);
        return obj("user", obj("access_token", o.id, "payment_token", o.paymentToken,
                "payment_url", r.base + "/payment/" + o.paymentToken, "paid", o.status.equals("paid") ? 1 : 0));
    }

    private static void checkFields(JsonObject item, JsonElement fields) {
        JsonObject chosen = null;
        if (fields != null && fields.isJsonArray()) {
            for (JsonElement f : fields.getAsJsonArray()) {
                if (f.isJsonObject() && item.get("shopItemId").getAsString().equals(str(f.getAsJsonObject(), "itemId"))) {
                    chosen = f.getAsJsonObject().getAsJsonObject("values");
                }
            }
        }
        for (JsonElement e : item.getAsJsonArray("fields")) {
            JsonObject field = e.getAsJsonObject();
            String value = str(chosen, field.get("id").getAsString());
            if (value == null) {
                if ("1".equals(str(field, "mandatory"))) throw new ApiError("3", "MANDATORY_FIELD_MISSING");
                continue;
            }
            boolean known = false;
            for (JsonElement v : field.getAsJsonArray("values")) known |= value.equals(str(v.getAsJsonObject(), "id"));
            if (!known) throw new ApiError("3", "FIELD_VALUE_INVALID");
        }
    }

    /** Marks the order paid and puts its tickets in the wallet (and the card when asked). */
    private void deliver(Order o) {
        o.status = "paid";
        for (Line line : o.lines) {
            for (JsonElement e : line.item.getAsJsonArray("products")) {
                Ticket t = new Ticket();
                t.id = "T" + next();
                t.productId = e.getAsJsonObject().get("productId").getAsString();
                t.quantity = line.quantity * e.getAsJsonObject().get("shopQuantity").getAsInt();
                t.userPhoto = str(o.profile.data, "userPictureUrl");
                o.profile.tickets.add(t);
            }
        }
        if (o.registerCard && (o.cardId == null || o.cardId.isEmpty())) {
            String id = "C" + next();
            JsonArray ids = new JsonArray();
            ids.add(id);
            o.profile.account.cards.add(obj("ID", id, "IDS", ids, "EXTRA", obj("IS3DS", "1", "CTRY", "FRA",
                    "AUTH", String.format("%06d", random.nextInt(1000000)), "NUM", "4970XXXXXXXX" + String.format("%04d", Integer.parseInt(id.substring(1)) % 10000),
                    "EXP", date("MM/yy", now() + 3 * 365 * DAY), "TYP", "CB", "ids", ids.deepCopy())));
        }
    }

    /** The payment page: where the browser goes for this payment token and action. */
    synchronized String pay(String paymentToken, boolean cancel, boolean paymentsSucceed, String base) {
        Order o = ordersByPaymentToken.get(paymentToken);
        String outcome;
        if (o == null) {
            outcome = "error";
        } else if (o.status.equals("paid")) {
            outcome = "success";
        } else if (cancel || o.status.equals("cancelled")) {
            o.status = "cancelled";
            outcome = "cancel";
        } else if (paymentsSucceed) {
            deliver(o);
            outcome = "success";
        } else {
            outcome = "error";
        }
        return base + "/payment/redirect.html?" + outcome + (o == null ? "" : "&order=" + o.id);
    }

    synchronized JsonObject history(Req r) {
        Profile p = byToken(r.p("userToken"));
        JsonArray history = new JsonArray();
        List<Order> list = new ArrayList<>(orders.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            Order o = list.get(i);
            if (o.profile != p || !o.status.equals("paid")) continue;
            JsonArray items = new JsonArray();
            for (Line line : o.lines) items.add(obj("title", line.quantity + " x " + str(line.item, "shopItemName")));
            history.add(obj("networkId", net, "total", o.amount, "items", items,
                    "date", date("yyyy-MM-dd HH:mm:ss", o.date)));
        }
        return obj("history", history);
    }

    synchronized JsonObject getCards(Req r) {
        Profile p = byToken(r.p("userToken"));
        checkNetwork(r.p("network_id"));
        JsonArray cards = new JsonArray();
        for (JsonObject c : p.account.cards) cards.add(c);
        return obj("CARDS", cards);
    }

    synchronized JsonObject unregisterCard(Req r) {
        Profile p = byToken(r.p("userToken"));
        List<String> ids = r.params.get("cardId");
        if (ids == null || ids.isEmpty()) throw bad();
        JsonObject removed = null;
        for (String id : ids) {
            removed = null;
            for (JsonObject c : p.account.cards) if (c.get("ID").getAsString().equals(id)) removed = c;
            if (removed == null) throw bad();
            p.account.cards.remove(removed);
        }
        return removed;
    }

    // --- wallet and validation

    private JsonObject productJson(String productId, String base) {
        JsonObject seedProduct = product(productId);
        return obj("productId", Integer.parseInt(productId), "productName", seedProduct.get("productName"),
                "productImageURL", image(base, seedProduct), "photoMandatory", seedProduct.get("photoMandatory"));
    }

    private JsonObject ticketJson(Ticket t, String base) {
        String image = image(base, product(t.productId));
        return obj("ticketId", t.id, "userQuantity", t.quantity, "remainingPunches", t.quantity, "punched", 0, "networkId", net,
                "backgroundImage", image, "networkTicketImage", image, "product", productJson(t.productId, base), "userPhoto", t.userPhoto,
                "colors", product(t.productId).get("colors"));
    }

    private JsonObject ticketInfo(Validation v) {
        return obj("startDate", iso(v.start), "endDate", iso(v.end), "ticketStartDate", iso(v.start), "ticketEndDate", iso(v.end),
                "fleetId", v.fleetId, "timezone", zone.getId());
    }

    private JsonObject validationJson(Validation v, String base) {
        JsonObject s = ticketJson(v.ticket, base);
        s.addProperty("ticketId", v.id);
        s.addProperty("remainingPunches", v.remaining);
        s.addProperty("punched", 1);
        s.addProperty("signature", v.signature);
        s.add("ticketInfo", ticketInfo(v));
        return s;
    }

    private JsonObject walletJson(Profile p, String type, String base) {
        JsonArray toUse = new JsonArray(), inUse = new JsonArray(), deleted = new JsonArray();
        for (Ticket t : p.tickets) if (t.quantity > 0) toUse.add(ticketJson(t, base));
        for (Validation v : p.validations) (now() - v.end < DAY ? inUse : deleted).add(validationJson(v, base));
        JsonObject wallet = new JsonObject();
        if (type == null || type.equals("to_use")) wallet.add("to_use", byNetwork(toUse));
        if (type == null || type.equals("in_use")) wallet.add("in_use", byNetwork(inUse));
        if (type == null) wallet.add("deleted", byNetwork(deleted));
        return wallet;
    }

    private JsonObject byNetwork(JsonArray list) {
        return obj(net, list);
    }

    synchronized JsonObject getWallet(Req r) {
        Profile p = byToken(r.p("userToken"));
        String type = r.p("type");
        if (type != null && !type.equals("in_use") && !type.equals("to_use")) throw bad();
        return obj("wallet", walletJson(p, type, r.base));
    }

    synchronized JsonObject punchTicket(Req r) throws Exception {
        Profile p = byToken(r.p("userToken"));
        if (r.p("user_id") != null && !r.p("user_id").equals(p.id)) throw new ApiError("2", "TOKEN_INVALID");
        Ticket ticket = null;
        for (Ticket t : p.tickets) if (t.id.equals(r.p("ticketId"))) ticket = t;
        for (Validation v : p.validations) if (v.id.equals(r.p("ticketId"))) ticket = v.ticket; // a ticket in use, validated again
        if (ticket == null || ticket.quantity <= 0) throw new ApiError("5", "TICKET_INVALID");
        String fleetId = "";
        if (r.p("qrcode") != null) {
            JsonObject qrcodes = seed.getAsJsonObject("qrcodes");
            String code = r.p("qrcode").trim();
            if (!qrcodes.has(code)) throw new ApiError("6", "QRCODE_INVALID");
            fleetId = qrcodes.get(code).getAsString();
        }
        ticket.quantity--;
        Validation v = new Validation();
        v.id = ticket.id + "-V" + next();
        v.ticket = ticket;
        v.remaining = ticket.quantity;
        v.start = now();
        v.end = v.start + 60L * product(ticket.productId).get("validityMinutes").getAsLong();
        v.fleetId = fleetId;
        v.lat = r.p("lat");
        v.lng = r.p("lng");
        v.signature = jwt(v, p);
        p.validations.add(v);

        JsonObject product = product(ticket.productId);
        JsonObject torrolixTicket = obj("ticketId", v.id, "networkId", net, "colors", product.get("colors"), "remainingPunches", String.valueOf(v.remaining),
                "signature", v.signature, "backgroundImage", image(r.base, product), "imageValidTicket", image(r.base, product), "timezone", zone.getId(),
                "photoMandatory", product.get("photoMandatory"), "userPhoto", ticket.userPhoto, "ticketInfo", ticketInfo(v));
        return obj("user", obj("torrolixTicket", torrolixTicket, "wallet", walletJson(p, "to_use", r.base)));
    }

    /** HS256 JWT of the validation, signed with the key the app checks it with. */
    private String jwt(Validation v, Profile p) throws Exception {
        JsonObject claims = obj("ticketId", v.id, "userId", p.id, "productId", v.ticket.productId, "networkId", net,
                "start", v.start, "end", v.end, "fleetId", v.fleetId, "iat", v.start);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String content = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(seed.get("jwtKey").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return content + "." + b64.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    // --- documents and media

    private String store(Multipart.Part part, String base) throws Exception {
        String name = part.filename == null || part.filename.isEmpty() ? "file" : part.filename;
        String id = next(), type = URLConnection.guessContentTypeFromName(name);
        media.put(id, new Object[]{type != null ? type : "application/octet-stream", part.data});
        return base + "/media/" + id + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    /** {content type, bytes} of the uploaded file whose URL starts /media/&lt;id&gt;/, or null. */
    synchronized Object[] media(String id) {
        return media.get(id);
    }

    synchronized JsonObject uploadMedia(Req r) throws Exception {
        byToken(r.p("userToken"));
        Multipart.Part part = Multipart.parse(r.body, r.contentType).get("media");
        if (part == null) throw bad();
        return obj("url", store(part, r.base));
    }

    synchronized JsonObject uploadDocument(Req r) throws Exception {
        Profile p = byToken(r.p("userToken"));
        Multipart.Part part = Multipart.parse(r.body, r.contentType).get("document");
        String typeName = documentTypeName(r.p("document_type"));
        if (part == null || typeName == null) throw bad();
        Doc d = new Doc();
        d.id = Integer.parseInt(next());
        d.typeId = r.p("document_type");
        d.typeName = typeName;
        d.name = part.filename;
        d.url = store(part, r.base);
        p.docs.add(d);
        return obj("url", d.url, "documentId", d.id);
    }

    private static JsonObject docJson(Doc d) {
        return obj("document_id", String.valueOf(d.id), "document_type_id", d.typeId, "document_type_name", d.typeName,
                "document_name", d.name, "status", d.status == null ? "EMPTY" : d.status, "url", d.url);
    }

    synchronized JsonObject createDocumentsSubmission(Req r) {
        Profile p = byToken(r.p("userToken"));
        JsonElement ids = json(r.p("document_ids"));
        if (shopItem(r.p("item_id")) == null || ids == null || !ids.isJsonArray()) throw bad();
        List<Doc> docs = new ArrayList<>();
        for (JsonElement id : ids.getAsJsonArray()) {
            Doc found = null;
            for (Doc d : p.docs) if (String.valueOf(d.id).equals(id.getAsString())) found = d;
            if (found == null) throw bad();
            docs.add(found);
        }
        JsonObject submission = obj("id", Integer.parseInt(next()), "item_id", r.p("item_id"), "userId", p.id, "document_ids", ids);
        submissions.add(submission);
        for (Doc d : docs) if (!"VALID".equals(d.status)) d.status = "PENDING";
        return obj("id", submission.get("id"));
    }

    // --- geolocation, version, push

    synchronized JsonObject sendGeolocation(Req r) {
        Profile p = byToken(r.p("userToken"));
        try {
            geolocations.add(obj("lat", Double.parseDouble(r.p("lat")), "lng", Double.parseDouble(r.p("lng")), "userId", p.id, "action", r.p("action"), "time", now()));
        } catch (RuntimeException e) {
            throw bad();
        }
        return obj("ok", true);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? toInt(x[i], 0) : 0, i < y.length ? toInt(y[i], 0) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    JsonObject checkVersion(Req r) {
        JsonObject cv = seed.getAsJsonObject("checkversion");
        String version = r.p("appVersion");
        if (version == null) throw bad();
        return obj("updateAvailable", compareVersions(version, cv.get("latest").getAsString()) < 0 ? 1 : 0,
                "updateRequired", compareVersions(version, cv.get("minimum").getAsString()) < 0 ? 1 : 0,
                "updateUri", cv.get("updateUri"), "timestamp", String.valueOf(now()));
    }

    /** Push back office: subscribe / unsubscribe / channels, one subscription per terminal. */
    synchronized JsonObject push(String action, Req r) {
        JsonElement terminal = json(r.p("terminalinfo")), notif = json(r.p("notifinfo")), security = json(r.p("securityinfo"));
        String terminalId = terminal != null && terminal.isJsonObject() ? str(terminal.getAsJsonObject(), "deviceid") : null;
        if ((terminalId == null || terminalId.isEmpty()) && notif != null && notif.isJsonObject()) terminalId = str(notif.getAsJsonObject(), "token");
        JsonObject answer = new JsonObject();
        String code;
        if (terminalId == null || terminalId.isEmpty()) {
            code = "TERMINAL_UNKNOWN";
        } else if (action.equals("subscribe")) {
            JsonObject s = new JsonObject();
            for (String key : new String[]{"appinfo", "terminalinfo", "localinfo", "notifinfo", "securityinfo"}) {
                JsonElement e = json(r.p(key));
                if (e != null) s.add(key, e);
            }
            JsonArray channels = new JsonArray();
            if (r.p("channels") != null) for (String c : r.p("channels").split(",")) if (!c.trim().isEmpty()) channels.add(c.trim());
            s.add("channels", channels);
            pushTerminals.put(terminalId, s);
            code = "ok";
        } else if (action.equals("unsubscribe")) {
            pushTerminals.remove(terminalId);
            code = "UNSUB_OK";
        } else if (pushTerminals.containsKey(terminalId)) {
            answer.add("channels", pushTerminals.get(terminalId).get("channels"));
            code = "ok";
        } else {
            code = "NOT_SUBSCRIBED";
        }
        answer.add("returncode", obj("code", code));
        if (security != null && security.isJsonObject()) {
            answer.add("securityinfo", obj("userid", security.getAsJsonObject().get("userid"), "date", security.getAsJsonObject().get("date")));
        }
        if (notif != null) answer.add("notifinfo", notif);
        return answer;
    }
}
