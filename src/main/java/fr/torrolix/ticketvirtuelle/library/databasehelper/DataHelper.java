/*
 * Thin wrappers over the shared FirebaseAuth instance for account sign-in, sign-up, password
 * reset, password check and change, and sign-out. Each asynchronous call reports exactly once to
 * its callback or listener, when the service task completes. Both sign-in overloads share one
 * chain that signs in and then fetches a fresh ID token. The password check and change act on the
 * current user, so they need someone signed in first.
 */
package fr.torrolix.ticketvirtuelle.library.databasehelper;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import fr.torrolix.ticketvirtuelle.library.R;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.callback.UserFirebaseLoggedCallback;

/**
 * Sign-in service calls. Errors reach the callers as texts they compare: for sign-in, the
 * wrong-mail and wrong-password strings, else the exception's class name; for sign-up, the
 * mail-in-use string, else the class name.
 */
public class DataHelper {

    /**
     * Every method goes through this one default instance, so they all read and change the same
     * signed-in state.
     */
    public static FirebaseAuth getFirebaseAuthReference() {
        return FirebaseAuth.getInstance();
    }

    /**
     * Null when nobody is signed in; checkCurrentPassword and ChangePassword call methods on it
     * directly.
     */
    public static FirebaseUser getCurrentUser() {
        return getFirebaseAuthReference().getCurrentUser();
    }

    /**
     * Success passes the signed-in user's ID token.
     */
    public static void LoginUser(Activity activity, String mail, String password, UserFirebaseLoggedCallback callback) {
        sendIdToken(activity, getFirebaseAuthReference().signInWithEmailAndPassword(mail, password), callback);
    }

    /**
     * Takes the same path as the mail sign-in for an already built credential, so its errors map
     * to the same texts.
     */
    public static void LoginUser(Activity activity, AuthCredential credential, UserFirebaseLoggedCallback callback) {
        sendIdToken(activity, getFirebaseAuthReference().signInWithCredential(credential), callback);
    }

    /**
     * The callback fires once, from whichever of the two steps ends the chain: a failed sign-in,
     * or the token fetch that follows a successful one.
     */
    private static void sendIdToken(final Context context, Task<AuthResult> signIn, final UserFirebaseLoggedCallback callback) {
        signIn.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    Exception e = task.getException();
                    // No account matches the mail, or the account cannot sign in.
                    if (e instanceof FirebaseAuthInvalidUserException) {
                        callback.errorFirebaseUserLogged(context.getString(R.string.authentification_erreur_faut_email));
                    } else if (e instanceof FirebaseAuthInvalidCredentialsException) {
                        // The account exists but the password or credential was refused.
                        callback.errorFirebaseUserLogged(context.getString(R.string.authentification_erreur_faut_password));
                    } else {
                        callback.errorFirebaseUserLogged(name(e));
                    }
                    // Stops here so no token is fetched for a failed sign-in.
                    return;
                }
                // Passing true forces a fresh token from the service instead of a cached one; a
                // failure here reports the class name of the fetch's exception.
                task.getResult().getUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> tokenTask) {
                        if (tokenTask.isSuccessful()) {
                            callback.successFirebaseUserLogged(tokenTask.getResult().getToken());
                        } else {
                            callback.errorFirebaseUserLogged(name(tokenTask.getException()));
                        }
                    }
                });
            }
        });
    }

    /**
     * Success passes the new account's uid; the account is then signed in.
     */
    public static void createUserWithEmailAdress(final Activity activity, String mail, String password, final UserFirebaseLoggedCallback callback) {
        getFirebaseAuthReference().createUserWithEmailAndPassword(mail, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Passes the uid, not a token as the sign-in paths do.
                    callback.successFirebaseUserLogged(task.getResult().getUser().getUid());
                } else if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                    callback.errorFirebaseUserLogged(activity.getString(R.string.create_account_erreur_same_email));
                } else {
                    callback.errorFirebaseUserLogged(name(task.getException()));
                }
            }
        });
    }

    /**
     * Errors pass the exception's class name.
     */
    public static void ResetPassword(Activity activity, String mail, final CompletListener listener) {
        getFirebaseAuthReference().sendPasswordResetEmail(mail).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    listener.onComplete();
                } else {
                    listener.onError(name(task.getException()));
                }
            }
        });
    }

    /**
     * Checks the password against the signed-in account. A wrong password gives onError(""),
     * another failure the exception's class name.
     */
    public static void checkCurrentPassword(String mail, String password, final CompletListener listener) {
        // Reauthenticating with the mail and password proves the password without changing the
        // signed-in user.
        getCurrentUser().reauthenticate(EmailAuthProvider.getCredential(mail, password)).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    listener.onComplete();
                } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                    // The empty text sets a wrong password apart from other failures, which always
                    // arrive as a non-empty class name.
                    listener.onError("");
                } else {
                    listener.onError(name(task.getException()));
                }
            }
        });
    }

    /**
     * Errors pass the exception's simple class name.
     */
    public static void ChangePassword(Context context, String newPassword, final CompletListener listener) {
        getCurrentUser().updatePassword(newPassword).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    listener.onComplete();
                } else {
                    // Unlike name(), this drops the package: a weak-password failure gives
                    // "FirebaseAuthWeakPasswordException" rather than
                    // "com.google.firebase.auth.FirebaseAuthWeakPasswordException".
                    listener.onError(task.getException() == null ? "" : task.getException().getClass().getSimpleName());
                }
            }
        });
    }

    public static void SignOutUser(CompletListener listener) {
        // signOut() completes locally, so the listener is called right away on the caller's
        // thread.
        getFirebaseAuthReference().signOut();
        listener.onComplete();
    }

    private static String name(Exception e) {
        // Full class name with its package, for example
        // "com.google.firebase.FirebaseNetworkException"; a task that fails without an exception
        // gives "".
        return e == null ? "" : e.getClass().getName();
    }
}
