/*
 * Keeps the signed-in session in shared preferences through PreferenceTicketHelper and looks up
 * the matching User rows in the local database by the stored user id. A login or a web-service
 * refresh stores the user's token, id, email and parent flag and publishes true on the token
 * replay subject; signOut publishes false, then clears the same preferences and the database once
 * the remote sign-out reports back. The connection checks combine these preferences with Firebase
 * auth state, so they only pass after both the Firebase token and the user data have been stored.
 */
package fr.torrolix.grandlac.helper;

import android.content.Context;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.config.Config;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.callback.UserProfilLoggedCallback;
import fr.torrolix.ticketvirtuelle.library.database.DatabaseHelper;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.UserDaoImpl;
import fr.torrolix.ticketvirtuelle.library.databasehelper.DataHelper;
import fr.torrolix.ticketvirtuelle.library.helpers.PreferenceTicketHelper;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.LoginResponse;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserParent;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

import timber.log.Timber;

public class LoginHelper {

    /**
     * Both connection flags are written even when user is null; the user fields and the push
     * association run only for a non-null user. The replay subject gets true only after every
     * preference write above it.
     */
    public static void setUserProfilConnected(User user) {

        PreferenceTicketHelper.getInstance(App.getContext()).putBooleanPreference(Config.PREF_STAY_CONNECTED, true);
        PreferenceTicketHelper.getInstance(App.getContext()).putBooleanPreference(Config.PREF_USER_CONNECTED, true);

        if (user != null) {
            PreferenceTicketHelper.getInstance(App.getContext()).putStringPreference(Config.PREF_USER_TOKEN, user.getUserToken());
            PreferenceTicketHelper.getInstance(App.getContext()).putStringPreference(Config.PREF_USER_ID, user.getUserId());
            PreferenceTicketHelper.getInstance(App.getContext()).putStringPreference(Config.PREF_USER_EMAIL, user.getUserMail());
            // getParent() returns a Boolean, so the flag is true only when it is non-null and
            // TRUE. The same literal key is read by isParent and removed by markAsDisconnected, so
            // all three must stay in step.
            PreferenceTicketHelper.getInstance(App.getContext()).putBooleanPreference("user.isparent", user.getParent() != null && user.getParent());
            PushHelper.associateUIDWithPushToken();
        }

        ApplicationLifeParams.getTokenReplaySubject().onNext(true);
    }

    public static boolean isParent() {
        return PreferenceTicketHelper.getInstance(App.getContext()).getBooleanPreference("user.isparent");
    }

    public static boolean isConnectedWithFacebook() {
        return (AccessToken.getCurrentAccessToken() == null);
    }

    /**
     * The int timestamp is widened and stored as a long preference.
     */
    public static void setTimestamp(Context context, int serverTimestamp) {
        PreferenceTicketHelper.getInstance(context).putLongPreference(Config.PREF_TIMESTAMP_SERVER, serverTimestamp);
    }

    public static void setFireBaseToken(Context context, String token) {
        PreferenceTicketHelper.getInstance(context).putStringPreference(Config.PREF_USER_FIREBASE_TOKEN, token);
    }

    /**
     * These overloads just chain the two setters; the ones without a Context use App.getContext().
     */
    public static void setFireBaseToken(Context context, String token, int serverTimestamp) {
        setFireBaseToken(context, token);
        setTimestamp(context, serverTimestamp);
    }

    public static void setFireBaseToken(String token, int serverTimestamp) {
        setFireBaseToken(App.getContext(), token);
        setTimestamp(App.getContext(), serverTimestamp);
    }

    public static void setTimestamp(int serverTimestamp) {
        setTimestamp(App.getContext(), serverTimestamp);
    }

    public static void setFireBaseToken(String token) {
        setFireBaseToken(App.getContext(), token);
    }


    /**
     * Every condition must hold: a local User row for the stored id, the connected flag, a passed
     * step 1, and a non-empty token and id. Because && short-circuits, the database lookup runs
     * first and the later checks run only if it finds a user; that lookup uses App.getContext(),
     * not the context argument.
     */
    public static boolean isConnectedStep2(Context context) {
        final boolean loggedUser = PreferenceTicketHelper.getInstance(context).getBooleanPreference(Config.PREF_USER_CONNECTED);
        final String ticketCenterUserToken = PreferenceTicketHelper.getInstance(context).getStringPreference(Config.PREF_USER_TOKEN);
        final String ticketCenterUserId = PreferenceTicketHelper.getInstance(context).getStringPreference(Config.PREF_USER_ID);


        return (getConnectedUser() != null && loggedUser && isConnectedStep1(context) && !ticketCenterUserToken.isEmpty() && !ticketCenterUserId.isEmpty());
    }

    /**
     * Passes only when a Firebase token has been stored and Firebase auth also reports a current
     * user; either one alone is not enough.
     */
    public static boolean isConnectedStep1(Context context) {
        return !PreferenceTicketHelper.getInstance(context).getStringPreference(Config.PREF_USER_FIREBASE_TOKEN).isEmpty() && DataHelper.getFirebaseAuthReference().getCurrentUser() != null;
    }

    public static User getConnectedUser() {
        return getConnectedUser(App.getContext());
    }

    /**
     * Returns null when no user id is stored, when no row matches it, or when the query throws
     * SQLException, which is only printed. With several matches the first row in list order is
     * returned.
     */
    public static User getConnectedUser(Context context) {
        try {
            final String ticketCenterUserId = PreferenceTicketHelper.getInstance(context).getStringPreference(Config.PREF_USER_ID);

            if (ticketCenterUserId != null && !ticketCenterUserId.isEmpty()) {
                List<User> user = new UserDaoImpl(context).getUsersByUserId(ticketCenterUserId);
                if (user != null && user.size() > 0) {
                    return user.get(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace(System.err);
        }
        return null;
    }

    /**
     * Same query as getParentUser(User); the two differ only in how an SQLException is logged, and
     * both then return null.
     */
    public static UserParent getUserParent(User user) {
        try {
            return (new UserDaoImpl(App.getContext())).getParentUser(user);
        } catch (SQLException e) {
            e.printStackTrace(System.err);
        }
        return null;
    }


    /**
     * When nobody is connected, null is passed straight on to getUserParent.
     */
    public static UserParent getUserParent() {
        return getUserParent(getConnectedUser());
    }

    public static UserParent getParentUser(User local) {
        try {
            return (new UserDaoImpl(App.getContext())).getParentUser(local);
        } catch (SQLException e) {
            Log.e("Parent", e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when no user id is stored or the query fails.
     */
    public static List<User> getOtherUsers(Context context) {
        try {
            final String ticketCenterUserId = PreferenceTicketHelper.getInstance(context).getStringPreference(Config.PREF_USER_ID);

            if (ticketCenterUserId != null && !ticketCenterUserId.isEmpty()) {
                return new UserDaoImpl(context).getOtherUsersByUserId(ticketCenterUserId);
            }
        } catch (SQLException e) {
            e.printStackTrace(System.err);
        }
        return null;
    }

    /**
     * Never returns null: an SQLException is logged through Timber and an empty list is returned.
     */
    @NotNull
    public static List<User> getAllUsers(Context context) {
        try {
            return new UserDaoImpl(context).getAllUsers();
        } catch (SQLException e) {
            Timber.e(e);
        }
        return new ArrayList<>();
    }

    /**
     * Starts the refresh without a listener, so its result shows up only in the stored
     * preferences.
     */
    public static void updateUserDataFormWS() {
        updateUserDataFormWS(null);
    }

    /**
     * Sends the stored user id, the Firebase token and the network id as a string. A non-empty
     * result makes users.get(0) the connected profile before the listener gets it; an empty or
     * null list reports onError with an empty message. The listener may be null, and the returned
     * Retrofit Call lets the caller cancel or track the request.
     */
    public static Call<LoginResponse> updateUserDataFormWS(CompletListener completListener) {
        return RestWSCalls.getLoggedProfileUserFromWS(App.getContext(), ConfigurationHelper.getVirtuelTicketURL(), PreferenceTicketHelper.getInstance(App.getContext()).getStringPreference(Config.PREF_USER_ID), PreferenceTicketHelper.getInstance(App.getContext()).getStringPreference(Config.PREF_USER_FIREBASE_TOKEN), String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()), new UserProfilLoggedCallback() {
            @Override
            public void successUserProfilLogged(List<User> users, int currentTimestamp) {
                if (users != null && users.size() > 0) {

                    LoginHelper.setUserProfilConnected(users.get(0));

                    if (completListener != null) {
                        completListener.onComplete(users.get(0));
                    }
                } else {
                    if (completListener != null) {
                        completListener.onError("");
                    }
                }

            }

            @Override
            public void errorUserProfilLogged(String errorMessage) {
                if (completListener != null) {
                    completListener.onError(errorMessage);
                }
            }

        });

    }

    public static String getUserToken() {
        return PreferenceTicketHelper.getInstance(App.getContext()).getStringPreference(Config.PREF_USER_TOKEN);
    }

    public static String getUserID() {
        return PreferenceTicketHelper.getInstance(App.getContext()).getStringPreference(Config.PREF_USER_ID);
    }

    public static String getUserFirebaseToken() {
        return PreferenceTicketHelper.getInstance(App.getContext()).getStringPreference(Config.PREF_USER_FIREBASE_TOKEN);
    }

    /**
     * Falls back to the database user's mail when the preference is null or empty; the result can
     * still be null if no user is connected.
     */
    public static String getUserMail() {
        String mail = PreferenceTicketHelper.getInstance(App.getContext()).getStringPreference(Config.PREF_USER_EMAIL);
        if (mail == null || mail.isEmpty()) {
            User user = LoginHelper.getConnectedUser();
            if (user != null) {
                mail = user.getUserMail();
            }
        }

        return mail;
    }

    /**
     * Removes the session entries but leaves PREF_STAY_CONNECTED, PREF_USER_EMAIL and the server
     * timestamp in place. Clearing the database afterwards makes getConnectedUser return null from
     * then on.
     */
    public static void markAsDisconnected() {

        PreferenceTicketHelper.getInstance(App.getContext()).removeEntry(Config.PREF_USER_CONNECTED);
        PreferenceTicketHelper.getInstance(App.getContext()).removeEntry(Config.PREF_USER_FACEBOOK);
        PreferenceTicketHelper.getInstance(App.getContext()).removeEntry(Config.PREF_USER_TOKEN);
        PreferenceTicketHelper.getInstance(App.getContext()).removeEntry(Config.PREF_USER_FIREBASE_TOKEN);
        PreferenceTicketHelper.getInstance(App.getContext()).removeEntry(Config.PREF_USER_ID);
        PreferenceTicketHelper.getInstance(App.getContext()).removeEntry("user.isparent");
        DatabaseHelper.getInstance(App.getContext()).clearDatabaseData();
    }


    /**
     * True only when a connected user exists and its picture URL is neither null nor empty.
     */
    public static boolean hasProfilPicture() {

        User user = LoginHelper.getConnectedUser(App.getContext());

        if (user != null && user.getUserPictureUrl() != null && !user.getUserPictureUrl().isEmpty()) {
            return true;
        }

        return false;
    }


    /**
     * Cleared again by markAsDisconnected.
     */
    public static void setFacebookProfile() {
        PreferenceTicketHelper.getInstance(App.getContext()).putBooleanPreference(Config.PREF_USER_FACEBOOK, true);
    }

    public static boolean isFacebookUser() {
        return PreferenceTicketHelper.getInstance(App.getContext()).getBooleanPreference(Config.PREF_USER_FACEBOOK);
    }



    /**
     * False is published before the remote sign-out finishes. Success and failure both log out of
     * Facebook and clear local state, so the device always ends up signed out; on failure the
     * caller gets an empty message instead of the original error. The callback may be null.
     */
    public static void signOut(CompletListener callback) {
        ApplicationLifeParams.getTokenReplaySubject().onNext(false);
        DataHelper.SignOutUser(new CompletListener() {
            @Override
            public void onComplete(Object... args) {
                LoginManager.getInstance().logOut();
                markAsDisconnected();

                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(String error) {

                LoginManager.getInstance().logOut();
                markAsDisconnected();

                if (callback != null) {
                    callback.onError("");
                }
            }
        });
    }
}
