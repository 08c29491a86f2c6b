// Stand-in part: the data of the ticketing web service (accounts and profiles, catalogue, orders,
// wallets and validations, cards, documents, push subscriptions), kept in memory and seeded from
// seed.json. Each method computes one answer of the web service from a request and this state.
package fr.torrolix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    static final String TOKEN_INVALID = "TOKEN_INVALID";
    static final String ITEM_INVALID = "REQUESTED_ITEM_INVALID";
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

    private static final class Ticket {
        String id, productId, userPhoto;
        int quantity;
    }

    private static final class Validation {
        String id, fleetId, signature, lat, lng;
        Ticket ticket;
        long start, end;
        int remaining;
    }

    private static final class Doc {
        int id;
        String typeId, typeName, name, url, status;
    }

    private static final class Line {
        JsonObject item;
        int quantity;
    }

    private static final class Order {
        String id, paymentToken, voucher, cardId;
        Profile profile;
        List<Line> lines;
        JsonElement fields, shippingAddress, bankInfos;
        BigDecimal amount;
        boolean registerCard;
        int installments, shipping;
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
    private final Map<String, byte[]> media = new HashMap<>();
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

    // ---------------------------------------------------------------- helpers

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

    private String iso(long epoch) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(zone).format(Instant.ofEpochSecond(epoch));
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
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private void checkNetwork(String networkId) {
        if (networkId != null && !networkId.equals(net)) throw new ApiError("3", ITEM_INVALID);
    }

    private Profile byToken(String token) {
        Profile p = token == null ? null : profilesByToken.get(token);
        if (p == null) throw new ApiError("2", TOKEN_INVALID);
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

    // ---------------------------------------------------------------- accounts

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
        JsonArray networks = new JsonArray();
        networks.add(Integer.parseInt(net));
        u.add("userNetworksId", networks);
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
        JsonObject out = new JsonObject();
        String userId = r.p("user_id");
        if (userId != null) {
            Profile p = profilesById.get(userId);
            if (p == null || p.account != a) throw new ApiError("3", ITEM_INVALID);
            out.add("user", profileJson(p, true, r.base));
        } else {
            JsonArray profiles = new JsonArray();
            for (Profile p : a.profiles) profiles.add(profileJson(p, false, r.base));
            out.add("profiles", profiles);
        }
        return out;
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
        JsonObject out = new JsonObject();
        out.add("user", profileJson(p, true, r.base));
        return out;
    }

    synchronized JsonObject logout(Req r) {
        Profile p = byToken(r.p("userToken"));
        if (r.p("user_id") != null && !r.p("user_id").equals(p.id)) throw new ApiError("3", ITEM_INVALID);
        profilesByToken.remove(p.token);
        p.token = null;
        JsonObject message = new JsonObject();
        message.addProperty("userId", p.id);
        message.addProperty("text", "LOGGED_OUT");
        JsonObject out = new JsonObject();
        out.add("message", message);
        return out;
    }

    // ---------------------------------------------------------------- catalogue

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
        JsonObject out = new JsonObject();
        out.add("productType", types);
        return out;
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
            JsonObject pr = new JsonObject();
            pr.addProperty("productId", productId);
            pr.add("productName", seedProduct.get("productName"));
            pr.add("photoMandatory", seedProduct.get("photoMandatory"));
            pr.addProperty("productImageURL", image(base, seedProduct));
            pr.addProperty("qtyOwned", String.valueOf(p == null ? 0 : owned(p, productId)));
            pr.addProperty("maxOwned", seedProduct.get("maxOwned").getAsString());
            JsonObject products1 = new JsonObject();
            products1.addProperty("shopQuantity", e.getAsJsonObject().get("shopQuantity").getAsString());
            products1.add("product", pr);
            products.add(products1);
            if (!s.has("shopItemImage")) s.addProperty("shopItemImage", image(base, seedProduct));
        }
        s.add("products", products);
        JsonArray documents = new JsonArray();
        for (JsonElement e : item.getAsJsonArray("documents")) {
            String typeId = e.getAsString();
            Doc latest = null;
            if (p != null) for (Doc d : p.docs) if (d.typeId.equals(typeId) && d.status != null) latest = d;
            JsonObject userDocument;
            if (latest != null) {
                userDocument = docJson(latest);
            } else {
                userDocument = new JsonObject();
                userDocument.addProperty("document_type_id", typeId);
                userDocument.addProperty("document_type_name", documentTypeName(typeId));
                userDocument.addProperty("status", "EMPTY");
            }
            JsonObject required = new JsonObject();
            required.addProperty("document_type_id", typeId);
            required.addProperty("document_type_name", documentTypeName(typeId));
            required.add("status", userDocument.get("status"));
            required.add("user_document", userDocument);
            documents.add(required);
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
        JsonObject out = new JsonObject();
        out.add("status", seed.get("profileStatus"));
        return out;
    }

    JsonObject getDocuments(Req r) {
        checkNetwork(r.p("networkId"));
        JsonObject out = new JsonObject();
        out.add("documents", seed.get("documentTypes"));
        return out;
    }

    JsonObject getTermsOfUse(Req r) {
        String networkId = r.p("networkId") == null ? net : r.p("networkId");
        JsonObject terms = seed.getAsJsonObject("terms");
        if (!terms.has(networkId)) throw new ApiError("3", ITEM_INVALID);
        JsonObject out = new JsonObject();
        out.addProperty("terms", terms.get(networkId).getAsString());
        return out;
    }

    JsonObject getContact(Req r) {
        JsonObject contacts = seed.getAsJsonObject("contact");
        String lang = r.p("lang") != null && contacts.has(r.p("lang")) ? r.p("lang") : "fr";
        JsonObject contact = new JsonObject();
        contact.addProperty("content", contacts.get(lang).getAsString());
        JsonObject out = new JsonObject();
        out.add("contact", contact);
        return out;
    }

    JsonObject getAllStations(Req r) {
        JsonObject out = new JsonObject();
        out.add("stations", seed.get("stations"));
        return out;
    }

    // ---------------------------------------------------------------- orders

    private List<Line> lines(String walletText) {
        JsonElement wallet = json(walletText);
        if (wallet == null || !wallet.isJsonArray() || wallet.getAsJsonArray().size() == 0) throw new ApiError("3", "EMPTY_WALLET");
        List<Line> lines = new ArrayList<>();
        for (JsonElement e : wallet.getAsJsonArray()) {
            Line line = new Line();
            line.item = shopItem(str(e.getAsJsonObject(), "itemId"));
            line.quantity = toInt(str(e.getAsJsonObject(), "userQuantity"), 0);
            if (line.item == null || line.quantity <= 0) throw new ApiError("3", ITEM_INVALID);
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
        List<Line> lines = lines(r.p("wallet"));
        BigDecimal[] amount = amount(lines, voucherPercent(r.p("voucher")));
        JsonObject out = new JsonObject();
        out.addProperty("amount", amount[0]);
        out.addProperty("amount_ht", amount[1]);
        if (r.p("voucher") != null) out.addProperty("code", r.p("voucher").trim());
        return out;
    }

    synchronized JsonObject placeOrder(Req r, boolean paymentsSucceed) {
        Profile p = byToken(r.p("userToken"));
        if (r.p("user_id") != null && !r.p("user_id").equals(p.id)) throw new ApiError("3", ITEM_INVALID);
        Order o = new Order();
        o.profile = p;
        o.lines = lines(r.p("wallet"));
        o.fields = json(r.p("fields"));
        Map<String, Integer> adding = new HashMap<>();
        for (Line line : o.lines) {
            checkFields(line.item, o.fields);
            for (JsonElement e : line.item.getAsJsonArray("products")) {
                String productId = e.getAsJsonObject().get("productId").getAsString();
                int n = line.quantity * e.getAsJsonObject().get("shopQuantity").getAsInt();
                adding.merge(productId, n, Integer::sum);
            }
        }
        for (Map.Entry<String, Integer> e : adding.entrySet()) {
            if (owned(p, e.getKey()) + e.getValue() > product(e.getKey()).get("maxOwned").getAsInt()) throw new ApiError("3", "MAX_OWNED_REACHED");
        }
        o.shipping = toInt(r.p("shipping"), 0);
        o.shippingAddress = json(r.p("shipping_address"));
        if (o.shipping == 1 && (o.shippingAddress == null || !o.shippingAddress.isJsonObject())) throw new ApiError("3", "SHIPPING_ADDRESS_MISSING");
        o.installments = toInt(r.p("installments"), 1);
        o.bankInfos = json(r.p("bank_infos"));
        if (o.installments > 1 && (o.bankInfos == null || !o.bankInfos.isJsonObject() || str(o.bankInfos.getAsJsonObject(), "iban") == null)) throw new ApiError("3", "BANK_INFOS_MISSING");
        o.registerCard = "1".equals(r.p("register_card"));
        o.cardId = r.p("cardId");
        o.voucher = r.p("voucher");
        o.amount = amount(o.lines, voucherPercent(o.voucher))[0];
        JsonObject card = null;
        if (o.cardId != null && !o.cardId.isEmpty()) {
            for (JsonObject c : p.account.cards) if (c.get("ID").getAsString().equals(o.cardId)) card = c;
            if (card == null) throw new ApiError("3", ITEM_INVALID);
        }
        o.id = "ORD" + next();
        o.paymentToken = newToken();
        o.date = now();
        orders.put(o.id, o);
        ordersByPaymentToken.put(o.paymentToken, o);
        // Free orders are paid at once; a saved card is charged through the billing stand-in.
        if (o.amount.signum() == 0 || (card != null && paymentsSucceed)) deliver(o);
        JsonObject user = new JsonObject();
        user.addProperty("access_token", o.id);
        user.addProperty("payment_token", o.paymentToken);
        user.addProperty("payment_url", r.base + "/payment/" + o.paymentToken);
        user.addProperty("paid", o.status.equals("paid") ? 1 : 0);
        JsonObject out = new JsonObject();
        out.add("user", user);
        return out;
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
            boolean known = !field.has("values") || field.getAsJsonArray("values").size() == 0;
            if (field.has("values")) {
                for (JsonElement v : field.getAsJsonArray("values")) known |= value.equals(str(v.getAsJsonObject(), "id"));
            }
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
            JsonObject extra = new JsonObject();
            extra.addProperty("IS3DS", "1");
            extra.addProperty("CTRY", "FRA");
            extra.addProperty("AUTH", String.format("%06d", random.nextInt(1000000)));
            extra.addProperty("NUM", "4970XXXXXXXX" + String.format("%04d", Integer.parseInt(id.substring(1)) % 10000));
            extra.addProperty("EXP", DateTimeFormatter.ofPattern("MM/yy").withZone(zone).format(Instant.ofEpochSecond(now() + 3 * 365 * DAY)));
            extra.addProperty("TYP", "CB");
            JsonArray ids = new JsonArray();
            ids.add(id);
            extra.add("ids", ids);
            JsonObject card = new JsonObject();
            card.addProperty("ID", id);
            card.add("IDS", ids.deepCopy());
            card.add("EXTRA", extra);
            o.profile.account.cards.add(card);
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
            JsonObject h = new JsonObject();
            h.addProperty("networkId", net);
            h.addProperty("total", o.amount);
            h.addProperty("date", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(zone).format(Instant.ofEpochSecond(o.date)));
            JsonArray items = new JsonArray();
            for (Line line : o.lines) {
                JsonObject item = new JsonObject();
                item.addProperty("title", line.quantity + " x " + str(line.item, "shopItemName"));
                items.add(item);
            }
            h.add("items", items);
            history.add(h);
        }
        JsonObject out = new JsonObject();
        out.add("history", history);
        return out;
    }

    synchronized JsonObject getCards(Req r) {
        Profile p = byToken(r.p("userToken"));
        checkNetwork(r.p("network_id"));
        JsonArray cards = new JsonArray();
        for (JsonObject c : p.account.cards) cards.add(c);
        JsonObject out = new JsonObject();
        out.add("CARDS", cards);
        return out;
    }

    synchronized JsonObject unregisterCard(Req r) {
        Profile p = byToken(r.p("userToken"));
        List<String> ids = r.params.get("cardId");
        if (ids == null || ids.isEmpty()) throw new ApiError("3", ITEM_INVALID);
        JsonObject removed = null;
        for (String id : ids) {
            removed = null;
            for (JsonObject c : p.account.cards) if (c.get("ID").getAsString().equals(id)) removed = c;
            if (removed == null) throw new ApiError("3", ITEM_INVALID);
            p.account.cards.remove(removed);
        }
        return removed;
    }

    // ---------------------------------------------------------------- wallet and validation

    private JsonObject productJson(String productId, String base) {
        JsonObject seedProduct = product(productId);
        JsonObject pr = new JsonObject();
        pr.addProperty("productId", Integer.parseInt(productId));
        pr.add("productName", seedProduct.get("productName"));
        pr.addProperty("productImageURL", image(base, seedProduct));
        pr.add("photoMandatory", seedProduct.get("photoMandatory"));
        return pr;
    }

    private JsonObject ticketJson(Ticket t, String base) {
        JsonObject s = new JsonObject();
        s.addProperty("ticketId", t.id);
        s.addProperty("userQuantity", t.quantity);
        s.addProperty("remainingPunches", t.quantity);
        s.addProperty("punched", 0);
        s.addProperty("networkId", net);
        s.addProperty("backgroundImage", image(base, product(t.productId)));
        s.addProperty("networkTicketImage", image(base, product(t.productId)));
        s.add("product", productJson(t.productId, base));
        if (t.userPhoto != null) s.addProperty("userPhoto", t.userPhoto);
        s.add("colors", product(t.productId).get("colors"));
        return s;
    }

    private JsonObject ticketInfo(Validation v) {
        JsonObject info = new JsonObject();
        info.addProperty("startDate", iso(v.start));
        info.addProperty("endDate", iso(v.end));
        info.addProperty("ticketStartDate", iso(v.start));
        info.addProperty("ticketEndDate", iso(v.end));
        info.addProperty("fleetId", v.fleetId);
        info.addProperty("timezone", zone.getId());
        return info;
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
        JsonObject o = new JsonObject();
        o.add(net, list);
        return o;
    }

    synchronized JsonObject getWallet(Req r) {
        Profile p = byToken(r.p("userToken"));
        String type = r.p("type");
        if (type != null && !type.equals("in_use") && !type.equals("to_use")) throw new ApiError("3", ITEM_INVALID);
        JsonObject out = new JsonObject();
        out.add("wallet", walletJson(p, type, r.base));
        return out;
    }

    synchronized JsonObject punchTicket(Req r) throws Exception {
        Profile p = byToken(r.p("userToken"));
        if (r.p("user_id") != null && !r.p("user_id").equals(p.id)) throw new ApiError("2", TOKEN_INVALID);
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

        JsonObject torrolixTicket = new JsonObject();
        torrolixTicket.addProperty("ticketId", v.id);
        torrolixTicket.addProperty("networkId", net);
        torrolixTicket.add("colors", product(ticket.productId).get("colors"));
        torrolixTicket.addProperty("remainingPunches", String.valueOf(v.remaining));
        torrolixTicket.addProperty("signature", v.signature);
        torrolixTicket.addProperty("backgroundImage", image(r.base, product(ticket.productId)));
        torrolixTicket.addProperty("imageValidTicket", image(r.base, product(ticket.productId)));
        torrolixTicket.addProperty("timezone", zone.getId());
        torrolixTicket.add("photoMandatory", product(ticket.productId).get("photoMandatory"));
        if (ticket.userPhoto != null) torrolixTicket.addProperty("userPhoto", ticket.userPhoto);
        torrolixTicket.add("ticketInfo", ticketInfo(v));
        JsonObject user = new JsonObject();
        user.add("torrolixTicket", torrolixTicket);
        user.add("wallet", walletJson(p, "to_use", r.base));
        JsonObject out = new JsonObject();
        out.add("user", user);
        return out;
    }

    /** HS256 JWT of the validation, signed with the key the app checks it with. */
    private String jwt(Validation v, Profile p) throws Exception {
        JsonObject claims = new JsonObject();
        claims.addProperty("ticketId", v.id);
        claims.addProperty("userId", p.id);
        claims.addProperty("productId", v.ticket.productId);
        claims.addProperty("networkId", net);
        claims.addProperty("start", v.start);
        claims.addProperty("end", v.end);
        claims.addProperty("fleetId", v.fleetId);
        claims.addProperty("iat", v.start);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String content = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(seed.get("jwtKey").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return content + "." + b64.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    // ---------------------------------------------------------------- documents and media

    private static String contentType(byte[] d) {
        if (d.length > 3 && d[0] == '%' && d[1] == 'P' && d[2] == 'D' && d[3] == 'F') return "application/pdf";
        if (d.length > 1 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8) return "image/jpeg";
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 1 && d[0] == 'P' && d[1] == 'K') return "application/zip";
        return "application/octet-stream";
    }

    private String store(Multipart.Part part, String base) throws Exception {
        String name = part.filename == null || part.filename.isEmpty() ? "file" : part.filename;
        String path = "/media/" + next() + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        media.put(path, part.data);
        return base + path;
    }

    /** {content type, bytes} of an uploaded file, or null. */
    synchronized Object[] media(String path) {
        byte[] data = media.get(path);
        return data == null ? null : new Object[]{contentType(data), data};
    }

    synchronized JsonObject uploadMedia(Req r) throws Exception {
        byToken(r.p("userToken"));
        Multipart.Part part = Multipart.parse(r.body, r.contentType).get("media");
        if (part == null) throw new ApiError("3", ITEM_INVALID);
        JsonObject out = new JsonObject();
        out.addProperty("url", store(part, r.base));
        return out;
    }

    synchronized JsonObject uploadDocument(Req r) throws Exception {
        Profile p = byToken(r.p("userToken"));
        Multipart.Part part = Multipart.parse(r.body, r.contentType).get("document");
        String typeName = documentTypeName(r.p("document_type"));
        if (part == null || typeName == null) throw new ApiError("3", ITEM_INVALID);
        Doc d = new Doc();
        d.id = Integer.parseInt(next());
        d.typeId = r.p("document_type");
        d.typeName = typeName;
        d.name = part.filename;
        d.url = store(part, r.base);
        p.docs.add(d);
        JsonObject out = new JsonObject();
        out.addProperty("url", d.url);
        out.addProperty("documentId", d.id);
        return out;
    }

    private static JsonObject docJson(Doc d) {
        JsonObject o = new JsonObject();
        o.addProperty("document_id", String.valueOf(d.id));
        o.addProperty("document_type_id", d.typeId);
        o.addProperty("document_type_name", d.typeName);
        o.addProperty("document_name", d.name);
        o.addProperty("status", d.status == null ? "EMPTY" : d.status);
        o.addProperty("url", d.url);
        return o;
    }

    synchronized JsonObject createDocumentsSubmission(Req r) {
        Profile p = byToken(r.p("userToken"));
        JsonElement ids = json(r.p("document_ids"));
        if (shopItem(r.p("item_id")) == null || ids == null || !ids.isJsonArray()) throw new ApiError("3", ITEM_INVALID);
        List<Doc> docs = new ArrayList<>();
        for (JsonElement id : ids.getAsJsonArray()) {
            Doc found = null;
            for (Doc d : p.docs) if (String.valueOf(d.id).equals(id.getAsString())) found = d;
            if (found == null) throw new ApiError("3", ITEM_INVALID);
            docs.add(found);
        }
        JsonObject submission = new JsonObject();
        submission.addProperty("id", Integer.parseInt(next()));
        submission.addProperty("item_id", r.p("item_id"));
        submission.addProperty("userId", p.id);
        submission.add("document_ids", ids);
        submissions.add(submission);
        for (Doc d : docs) if (!"VALID".equals(d.status)) d.status = "PENDING";
        JsonObject out = new JsonObject();
        out.add("id", submission.get("id"));
        return out;
    }

    // ---------------------------------------------------------------- geolocation, version, push

    synchronized JsonObject sendGeolocation(Req r) {
        Profile p = byToken(r.p("userToken"));
        JsonObject point = new JsonObject();
        try {
            point.addProperty("lat", Double.parseDouble(r.p("lat")));
            point.addProperty("lng", Double.parseDouble(r.p("lng")));
        } catch (RuntimeException e) {
            throw new ApiError("3", ITEM_INVALID);
        }
        point.addProperty("userId", p.id);
        point.addProperty("action", r.p("action"));
        point.addProperty("time", now());
        geolocations.add(point);
        JsonObject out = new JsonObject();
        out.addProperty("ok", true);
        return out;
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
        if (version == null) throw new ApiError("3", ITEM_INVALID);
        JsonObject out = new JsonObject();
        out.addProperty("updateAvailable", compareVersions(version, cv.get("latest").getAsString()) < 0 ? 1 : 0);
        out.addProperty("updateRequired", compareVersions(version, cv.get("minimum").getAsString()) < 0 ? 1 : 0);
        out.add("updateUri", cv.get("updateUri"));
        out.addProperty("timestamp", String.valueOf(now()));
        return out;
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
        JsonObject returncode = new JsonObject();
        returncode.addProperty("code", code);
        answer.add("returncode", returncode);
        if (security != null && security.isJsonObject()) {
            JsonObject si = new JsonObject();
            si.add("userid", security.getAsJsonObject().get("userid"));
            si.add("date", security.getAsJsonObject().get("date"));
            answer.add("securityinfo", si);
        }
        if (notif != null) answer.add("notifinfo", notif);
        return answer;
    }
}
