/*
 * Watches activity lifecycle and memory-trim callbacks so that the signed-in user's Firebase ID
 * token is refreshed each time the app comes back to the foreground. onTrimMemory (when the UI is
 * hidden) and onActivityPaused set the shared static flag isInBackground. onActivityResumed reads
 * and clears that flag, then starts a forced token fetch when no refresh is already running and
 * there is a network connection and a current Firebase user. Progress goes out through the token
 * replay subject: false when a refresh starts or fails, true when it finishes. The refreshingToken
 * flag blocks overlapping refreshes and is reset on each of its callback paths.
 */
package fr.torrolix.grandlac.helper;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.GetTokenResult;

import fr.torrolix.RiseAndShine;
import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.config.Config;
import fr.torrolix.grandlac.mvp.base.view.BaseActivityView;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.database.DatabaseHelper;
import fr.torrolix.ticketvirtuelle.library.databasehelper.DataHelper;
import fr.torrolix.ticketvirtuelle.library.helpers.PreferenceTicketHelper;
import fr.torrolix.ticketvirtuelle.library.helpers.TimeUtils;

import java.util.concurrent.TimeUnit;

public class ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Boolean used to determine if background refresh is already performed or not.
     */
    protected static Boolean isInBackground = true;

    /**
     * Whether a token refresh is in progress.
     */
    @Deprecated
    protected static volatile Boolean refreshingToken = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        RiseAndShine.riseAndShine(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {}

    @Override
    public void onLowMemory() {}

    @Override
    public void onTrimMemory(int level) {
        // Acts only when the whole UI has gone to the background and the stored preference marks
        // the user as connected.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && PreferenceTicketHelper.getInstance(App.getContext()).getBooleanPreference(Config.PREF_USER_CONNECTED)) {
            String currentTimeStamp = TimeUtils.geTcurrentTimeStap();

            // The current time string is parsed as a long, so a non-numeric value throws
            // NumberFormatException. The local timestamp is overwritten only when the stored
            // server timestamp is earlier than now.
            if (PreferenceTicketHelper.getInstance(App.getContext()).getLongPreference(Config.PREF_TIMESTAMP_SERVER) < Long.parseLong(currentTimeStamp))
                PreferenceTicketHelper.getInstance(App.getContext()).putLongPreference(Config.PREF_TIMESTAMP, Long.parseLong(currentTimeStamp));

            // Arms the next onActivityResumed to attempt a token refresh.
            isInBackground = true;
        }
    }

    /**
     * Whether a token refresh is in progress.
     */
    @Deprecated
    public static Boolean isRefreshingToken() {
        return refreshingToken;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {
        // Set on every pause, so moving from one activity to another (pause of the old, then
        // resume of the new) also goes through the refresh check.
        synchronized (isInBackground) {
            isInBackground = true;
        }
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        // The flag is cleared before the network and Firebase checks below. If those checks fail,
        // no retry happens until the next pause or UI-hidden trim sets it again.
        if (App.isTokenUnlocked() && isInBackground && PreferenceTicketHelper.getInstance(App.getContext()).getBooleanPreference(Config.PREF_USER_CONNECTED)) {
            synchronized (isInBackground) {
                isInBackground = false;
            }

            // refreshingToken keeps a second resume from starting a parallel fetch while one is
            // still pending.
            if (!refreshingToken && AppUtils.isConnectedTointernet(App.getContext()) && DataHelper.getFirebaseAuthReference() != null && DataHelper.getFirebaseAuthReference().getCurrentUser() != null) {
                refreshingToken = true;
                // Tells subscribers that the token is being renewed and is not usable yet.
                ApplicationLifeParams.getTokenReplaySubject().onNext(false);

                // Migrate the 1.5 database of the current user.
                String uid = LoginHelper.getUserID();
                // The local database migration runs only for a non-null, non-empty user id, and it
                // runs before the token request is sent.
                if (uid != null && !uid.isEmpty()) {
                    DatabaseHelper.getInstance(App.getContext()).migrateFrom15(uid);
                }

                // Passing true forces Firebase to fetch a new token from the server instead of
                // returning the cached one.
                DataHelper.getFirebaseAuthReference().getCurrentUser().getIdToken(true)
                    .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                        @Override
                        public void onSuccess(GetTokenResult result) {
                            String idToken = result.getToken();
                            // The Firebase token is stored only in connection step 1. Step 2 also
                            // reloads the user data from the web service before the refresh is
                            // reported as done.
                            if (LoginHelper.isConnectedStep1(App.getContext())) {
                                LoginHelper.setFireBaseToken(App.getContext(), idToken);
                            }

                            if (LoginHelper.isConnectedStep2(App.getContext())) {
                                // Refresh ws token
                                LoginHelper.updateUserDataFormWS(new CompletListener() {
                                    @Override
                                    public void onComplete(Object... obj) {
                                        // Success and error of the web-service update both end the
                                        // refresh with true, so subscribers are released even when
                                        // that update fails.
                                        refreshingToken = false;
                                        ApplicationLifeParams.getTokenReplaySubject().onNext(true);
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                        refreshingToken = false;
                                        ApplicationLifeParams.getTokenReplaySubject().onNext(true);
                                    }
                                });
                            } else {
                                refreshingToken = false;
                                ApplicationLifeParams.getTokenReplaySubject().onNext(true);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Only a FirebaseException whose message contains "EXPIRED" logs the
                            // user out. It shows the invalid-token message on a BaseActivityView
                            // and, when that activity is a FragmentActivity, redirects it to the
                            // init screen.
                            if (exception instanceof FirebaseException && exception.getMessage().contains("EXPIRED")) {
                                LoginHelper.markAsDisconnected();

                                if (activity != null && activity instanceof BaseActivityView) {
                                    BaseActivityView initActivity = (BaseActivityView) activity;
                                    initActivity.displaySnakeBar(activity.getString(R.string.common_error_token_invalide));

                                    if (activity instanceof FragmentActivity) {
                                        RedirectionTickethelper.openInitFragment(((FragmentActivity) activity).getSupportFragmentManager(), initActivity);
                                    }
                                }
                            }

                            refreshingToken = false;
                            // Unlike the success paths, a failure publishes false, so subscribers
                            // keep treating the token as unavailable.
                            ApplicationLifeParams.getTokenReplaySubject().onNext(false);
                            Log.e("FIREBASE", exception.getMessage(), exception);
                        }
                    });
            }
        }
    }

    /**
     * Returns date2 minus date1 in milliseconds, converted with truncation toward zero. For
     * example, 90 000 ms in MINUTES gives 1, and the result is negative when date2 is earlier than
     * date1.
     */
    public static long getDateDiff(long date1, long date2, TimeUnit timeUnit) {
        long diffInMillisec = date2 - date1;
        return timeUnit.convert(diffInMillisec, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}
}
