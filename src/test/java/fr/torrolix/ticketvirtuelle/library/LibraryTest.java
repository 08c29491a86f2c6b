/*
 * Checks the library's SQLite layer and its request signer. The database tests build users from
 * JSON, save them with UserDaoImpl, and read back the user, address, parent and document rows. The
 * signing tests compute the expected signature independently: lowercase-hex HMAC-SHA1 over
 * parameter values joined with '*'. They compare it with what KeyGeneratorInterceptor adds to
 * form, JSON and GET requests, and with what it computes directly.
 */
package fr.torrolix.ticketvirtuelle.library;

import android.database.Cursor;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.AppTestBase;
import fr.torrolix.ticketvirtuelle.library.database.DatabaseHelper;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.UserDaoImpl;
import fr.torrolix.ticketvirtuelle.library.interceptors.KeyGeneratorInterceptor;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.DocumentStatus;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserDocument;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The library's local database (table config, users) and its request signing. */
public class LibraryTest extends AppTestBase {

    /**
     * Base URL that each request appends a service path to. Some signing rules depend on that
     * path.
     */
    private static final String FEED = "https://tickets.example/ticket-universel/1.7/feed/";

    // ---------------------------------------------------------------- database

    private static User user(String json) {
        // Single quotes become double quotes so the JSON reads easily in Java strings. An
        // apostrophe inside a value would be turned as well.
        return new Gson().fromJson(json.replace('\'', '"'), User.class);
    }

    @Test
    public void userWithAddressParentAndDocumentsReadsBack() throws Exception {
        DatabaseHelper db = DatabaseHelper.getInstance(App.getContext());
        List<String> tables = new ArrayList<>();
        // sqlite_master lists every table in the database.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        // On failure the message shows the tables actually found.
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("user", "useradress", "parent", "profile_documents", "validatedticket")));

        UserDaoImpl dao = new UserDaoImpl(App.getContext());
        // One user with a nested address, a parent and two documents, one holding only an id and a
        // status.
        dao.save(user("{'userId':'U1','userName':'Ana','isParent':false,'address':{'addressRoute':'Rue du Lac','addressCity':'Annecy'},"
                + "'parent':{'userName':'Paul'},'documents':[{'document_id':'7','document_type_name':'Pièce','status':'VALID'},{'document_id':'8','status':'PENDING'}]}"));

        List<User> read = dao.getUsersByUserId("U1");
        assertEquals(1, read.size());
        User u = read.get(0);
        assertEquals("Ana", u.getUserName());
        assertEquals("Annecy", u.getAddress().getAddressCity());
        assertEquals("Rue du Lac", u.getAddress().getAddressRoute());
        assertEquals("Paul", dao.getParentUser(u).getUserName());
        List<UserDocument> docs = dao.getUserDocuments(u);
        assertEquals(2, docs.size());
        assertEquals("Pièce", docs.get(0).getDocumentTypeName());
        // The status string is read back as the enum value.
        assertEquals(DocumentStatus.PENDING, docs.get(1).getStatus());
    }

    /** Saving again replaces a non-empty document list, keeps the stored one for an empty list; parents get no parent row. */
    @Test
    public void savingAgainReplacesDocumentsAndParentsKeepNoParentRow() throws Exception {
        UserDaoImpl dao = new UserDaoImpl(App.getContext());
        User u = user("{'userId':'U2','isParent':false,'documents':[{'document_id':'1'},{'document_id':'2'}]}");
        // Starts with documents 1 and 2. Saving with only 3 leaves just 3. Saving with an empty
        // list keeps 3, and the user still has one row.
        dao.save(u);
        u.setDocuments(Collections.singletonList(new Gson().fromJson("{\"document_id\":\"3\"}", UserDocument.class)));
        dao.save(u);
        List<UserDocument> docs = dao.getUserDocuments(dao.getUsersByUserId("U2").get(0));
        assertEquals(1, docs.size());
        assertEquals("3", docs.get(0).getDocumentId());
        u.setDocuments(Collections.emptyList());
        dao.save(u);
        assertEquals(1, dao.getUserDocuments(u).size());
        assertEquals(1, dao.getUsersByUserId("U2").size());

        User parent = user("{'userId':'P1','isParent':true,'parent':{'userName':'Paul'}}");
        dao.save(parent);
        // A user marked as a parent gets no parent row, even though its JSON has one.
        assertNull(dao.getParentUser(dao.getUsersByUserId("P1").get(0)));
    }

    // ---------------------------------------------------------------- request signing

    private static String hmac(String signed) throws Exception {
        // The expected signature: HMAC-SHA1 of the UTF-8 text, as 40 lowercase hex digits, two per
        // byte.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("YOUR_HMAC_SECRET_KEY".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String body(Request r) throws Exception {
        Buffer b = new Buffer();
        // Writes the body out as UTF-8. Form bodies encode the same way each time, so the same
        // form can be compared.
        r.body().writeTo(b);
        return b.readUtf8();
    }

    @Test
    public void formAndJsonRequestsAreSignedOverTheirValues() throws Exception {
        KeyGeneratorInterceptor signer = new KeyGeneratorInterceptor();
        // A login form: pairs sorted as sent (device < firebase_token < network_id), values decoded,
        // the JSON value flattened by sorted key.
        FormBody form = new FormBody.Builder().add("network_id", "157").add("firebase_token", "tok en")
                .add("device", "{\"os\":\"android\",\"model\":\"Pixel\"}").build();
        // Signing a form appends an sHMAC pair to the original body.
        Request signed = signer.addSHMAC(new Request.Builder().url(FEED + "Account/login.json").post(form).build());
        String sent = body(new Request.Builder().url(FEED).post(form).build());
        // Values go in key order (device, firebase_token, network_id). The device JSON is
        // flattened by key (model, os), giving Pixel*android, and the space in tok en is signed
        // decoded.
        assertEquals(sent + "&sHMAC=" + hmac("Pixel*android*tok en*157"), body(signed));
        assertEquals("POST", signed.method());

        // A JSON order: the signature is a field of the body.
        String order = "{\"user_id\":\"5\",\"userToken\":\"t\",\"wallet\":[{\"itemId\":\"101\",\"userQuantity\":\"1\"}],\"shipping\":0,\"voucher\":\"DEMI\"}";
        signed = signer.addSHMAC(new Request.Builder().url(FEED + "Order/placeOrder.json")
                .post(RequestBody.create(MediaType.parse("application/json"), order)).build());
        JSONObject out = new JSONObject(body(signed));
        // Keys in String order: shipping, userToken, user_id (uppercase T sorts before _),
        // voucher, then wallet's itemId and userQuantity. That gives 0*t*5*DEMI*101*1.
        assertEquals(hmac("0*t*5*DEMI*101*1"), out.getString("sHMAC"));
        assertEquals("DEMI", out.getString("voucher"));
    }

    @Test
    public void signingRules() throws Exception {
        KeyGeneratorInterceptor signer = new KeyGeneratorInterceptor();
        // Keys in natural String order (upper case first); nested objects and arrays depth-first; scalars as JSON text.
        assertEquals(hmac("2*x*1*true*null*3"),
                signer.generateKeyFromParams("{\"b\":[1,true,null],\"a\":{\"z\":\"x\",\"B\":2},\"c\":3}", FEED + "Order/computeAmount.json"));
        // Uppercase B sorts before b, so its value 1 comes first.
        assertEquals(hmac("1*2"), signer.generateKeyFromParams("b=2&B=1", FEED + "Order/history.json"));
        // On the update service userMail / userPictureUrl are decoded twice, elsewhere once.
        String params = "userName=Jo&userMail=a%2540b.fr";
        assertEquals(hmac("a@b.fr*Jo"), signer.generateKeyFromParams(params, FEED + "Account/update.json"));
        assertEquals(hmac("a%40b.fr*Jo"), signer.generateKeyFromParams(params, FEED + "Account/createProfile.json"));
        // No parameters: the empty string is signed; a GET gets the signature in its query.
        assertEquals(hmac(""), signer.generateKeyFromParams("", FEED + "Account/getCards.json"));
        Request get = signer.addSHMAC(new Request.Builder().url(FEED + "Account/getUser.json").build());
        // A GET has no body, so its empty-parameter signature goes into the sHMAC query parameter.
        assertEquals(hmac(""), get.url().queryParameter("sHMAC"));
    }
}
