// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served): a sign-in
// service kept on the device. Accounts created through it live in the app's SharedPreferences
// (file "standin_firebase_auth": uid, e-mail and SHA-256 of the password per account, and the
// signed-in account). Tasks complete at once; their listeners run on the main thread, as the
// real ones do.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static final String TAG = "FirebaseAuthStandIn";
    private static final String PREFERENCES = "standin_firebase_auth";
    private static final String CURRENT = "current";
    private static final String UID = "#uid";
    private static final String EMAIL = "#email";
    private static final String PASSWORD = "#password";

    private static FirebaseAuth instance;

    private final Context context;
    private final SharedPreferences accounts;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();

    private FirebaseAuth(Context context) {
        this.context = context;
        this.accounts = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * No FirebaseApp is set up here: the application context comes from the running process.
     */
    public static synchronized FirebaseAuth getInstance() {
        Context application = currentApplication();
        if (instance == null || instance.context != application) {
            instance = new FirebaseAuth(application);
        }
        return instance;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No running application", e);
        }
    }

    public FirebaseUser getCurrentUser() {
        String key = accounts.getString(CURRENT, null);
        return key == null ? null : user(key);
    }

    /**
     * As with the real service, the listener also hears the current state once after being added.
     */
    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // The real service throws IllegalArgumentException for an empty or null e-mail or
        // password. Here such input is accepted, and a null address or password is treated as
        // empty.
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    /**
     * An e-mail credential must match an account made by createUserWithEmailAndPassword; another
     * provider's credential makes its account on first use.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String key = key(credential.provider, credential.identifier);
        if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            if (!accounts.contains(key + UID)) return Tasks.forException(unknownUser());
            if (!hash(credential.secret).equals(accounts.getString(key + PASSWORD, null))) return Tasks.forException(wrongPassword());
        } else if (!accounts.contains(key + UID)) {
            store(key, null, null);
        }
        return signedIn(key);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = key(EmailAuthProvider.PROVIDER_ID, email);
        if (accounts.contains(key + UID)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
        }
        // No check is made on the address format or the password length, whereas the real service
        // rejects a password under six characters with a weak-password error.
        store(key, email, password);
        return signedIn(key);
    }

    /**
     * No mail service stands behind this: a known address is answered with success and logged.
     */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.contains(key(EmailAuthProvider.PROVIDER_ID, email) + UID)) return Tasks.forException(unknownUser());
        Log.i(TAG, "Password reset requested for " + email);
        return Tasks.forResult(null);
    }

    public void signOut() {
        if (accounts.contains(CURRENT)) {
            accounts.edit().remove(CURRENT).apply();
            for (AuthStateListener listener : listeners) post(listener);
        }
    }

    Task<Void> reauthenticate(FirebaseUser user, AuthCredential credential) {
        String key = key(credential.provider, credential.identifier);
        if (!key.equals(user.key)) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH", "The supplied credentials do not correspond to the previously signed in user."));
        }
        if (!hash(credential.secret).equals(accounts.getString(key + PASSWORD, null))) return Tasks.forException(wrongPassword());
        return Tasks.forResult(null);
    }

    Task<Void> updatePassword(FirebaseUser user, String password) {
        // The new password is written at once, without the recent-login and strength checks that
        // the real service applies.
        accounts.edit().putString(user.key + PASSWORD, hash(password)).apply();
        return Tasks.forResult(null);
    }

    private Task<AuthResult> signedIn(String key) {
        accounts.edit().putString(CURRENT, key).apply();
        for (AuthStateListener listener : listeners) post(listener);
        final FirebaseUser user = user(key);
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private FirebaseUser user(String key) {
        String uid = accounts.getString(key + UID, null);
        return uid == null ? null : new FirebaseUser(this, key, uid, accounts.getString(key + EMAIL, null));
    }

    private void store(String key, String email, String password) {
        // The uid is the first 28 hex characters of a random UUID. That matches the length of real
        // Firebase uids, though real ones are not limited to hex.
        String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        accounts.edit()
                .putString(key + UID, uid)
                .putString(key + EMAIL, email)
                .putString(key + PASSWORD, password == null ? null : hash(password))
                .apply();
    }

    private void post(final AuthStateListener listener) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    /**
     * E-mail addresses are matched without regard to case.
     */
    private static String key(String provider, String identifier) {
        String id = identifier == null ? "" : identifier;
        return provider + ":" + (EmailAuthProvider.PROVIDER_ID.equals(provider) ? id.toLowerCase(Locale.ROOT) : id);
    }

    private static String hash(String secret) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((secret == null ? "" : secret).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static FirebaseAuthInvalidUserException unknownUser() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    private static FirebaseAuthInvalidCredentialsException wrongPassword() {
        return new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.");
    }
}
