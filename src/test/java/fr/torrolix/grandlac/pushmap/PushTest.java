package fr.torrolix.grandlac.pushmap;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.PushHelper;
import fr.torrolix.grandlac.mvp.connexion.ConnexionFragment;
import fr.torrolix.grandlac.mvp.document.DocumentFragment;
import fr.torrolix.grandlac.mvp.home.HomeFragmentHolder;
import fr.torrolix.grandlac.mvp.main.MainActivity;
import fr.torrolix.grandlac.push.InstanceIdHandlerService;
import fr.torrolix.grandlac.push.MessagingHandlerService;
import fr.torrolix.grandlac.push.model.PushInfo;
import fr.torrolix.grandlac.push.rest.PushRestClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages (the FCM services handed a message or a token refresh) and the push subscription. */
public class PushTest extends PushMapTestBase {

    /** The push host's part: starts the service with the data payload as extras. */
    private static void deliver(Class<? extends Service> service, String... payload) {
        Intent intent = new Intent(App.getContext(), service);
        for (int i = 0; i < payload.length; i += 2) intent.putExtra(payload[i], payload[i + 1]);
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private static Notification lastNotification() {
        NotificationManager nm = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().get(shadowOf(nm).size() - 1);
    }

    /** The notification's tap: the activity it starts. */
    private static Intent tap(Notification n) throws Exception {
        n.contentIntent.send();
        return shadowOf(App.getInstance()).getNextStartedActivity();
    }

    /** The push back office's answer code for this terminal's subscription. */
    private static String subscription() {
        String token = PushHelper.getPushToken();
        try {
            PushInfo info = PushRestClient.getPushApiService().getRegistered(PushHelper.getAppInfo(App.getContext()),
                    PushHelper.getLocalinfo(), PushHelper.getNotifinfo(token), PushHelper.getSecurityinfo(token),
                    PushHelper.getTerminalinfo(App.getContext(), token)).execute().body();
            return info.getNotifsubscr().getReturncode().getCode();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void unsubscribeOnServer() throws Exception {
        String token = PushHelper.getPushToken();
        PushRestClient.getPushApiService().unRegisterGlobal(PushHelper.getAppInfo(App.getContext()),
                PushHelper.getTerminalinfo(App.getContext(), token), PushHelper.getSecurityinfo(token),
                PushHelper.getLocalinfo(), PushHelper.getNotifinfo(token)).execute();
    }

    @Test
    public void pushMessageJob() throws Exception {
        deliver(MessagingHandlerService.class, "message", "Nouveaux horaires d'été");
        Notification n = lastNotification();
        assertEquals("Nouveaux horaires d'été", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(string(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent started = tap(n);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, started).setup();
        waitFor("login screen", () -> shown() instanceof ConnexionFragment);
    }

    @Test
    public void documentKeyOpensDocumentsOnceSignedIn() throws Exception {
        // The app is open on the home screen: the tap reaches it as a new intent.
        logIn();
        deliver(MessagingHandlerService.class, "doc", "12", "message", "Votre justificatif est validé");
        controller.newIntent(tap(lastNotification()));
        waitFor("documents", () -> shown() instanceof DocumentFragment);
        controller.pause().stop().destroy();

        // The app is closed: the tapped start opens the documents once, then the home again.
        deliver(MessagingHandlerService.class, "doc", "13");
        assertNull(lastNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        controller = Robolectric.buildActivity(MainActivity.class, tap(lastNotification())).setup();
        waitFor("documents", () -> shown() instanceof DocumentFragment);
        controller.get().launchFragment();
        waitFor("home", () -> shown() instanceof HomeFragmentHolder);

        // A message without the key leaves the start as it is.
        deliver(MessagingHandlerService.class, "message", "Info trafic");
        controller.newIntent(tap(lastNotification()));
        idle();
        assertTrue(shown() instanceof HomeFragmentHolder);
    }

    @Test
    public void subscriptionJob() throws Exception {
        String email = logIn();
        waitFor("subscribed e-mail", () -> email.equals(PushHelper.getPushSubscribedEmail()));
        assertTrue(PushHelper.isTokenRegistredOnBO());
        assertEquals("ok", subscription());

        // The instance id service hears of a new token: the terminal is subscribed again.
        unsubscribeOnServer();
        assertEquals("NOT_SUBSCRIBED", subscription());
        deliver(InstanceIdHandlerService.class);
        waitFor("subscribed again", () -> PushHelper.isTokenRegistredOnBO() && "ok".equals(subscription()));
    }

    @Test
    public void subscriptionRulesAndErrors() throws Exception {
        String email = logIn();
        waitFor("subscribed", PushHelper::isTokenRegistredOnBO);

        // Same token and e-mail, marked subscribed: the back office is not asked again.
        unsubscribeOnServer();
        PushHelper.associateUIDWithPushToken();
        settle();
        assertEquals("NOT_SUBSCRIBED", subscription());

        // Back office unreachable: neither the token nor a subscription is recorded; once back,
        // the next call subscribes.
        PushHelper.markTokenUnregistredOnBO();
        App.getContext().getSharedPreferences(PushHelper.INSTANCE.getPUSH_PREFERENCES(), 0).edit()
                .remove(PushHelper.INSTANCE.getKEY_PREFS_ALERTE_SELECTION_TOKEN()).commit();
        associateUnreachable();
        assertNull(PushHelper.getPushToken());
        assertFalse(PushHelper.isTokenRegistredOnBO());
        PushHelper.associateUIDWithPushToken();
        waitFor("subscribed", PushHelper::isTokenRegistredOnBO);
        assertEquals("ok", subscription());
        assertEquals(email, PushHelper.getPushSubscribedEmail());

        // A subscribed terminal whose token changed, with the back office unreachable: the next
        // call still sees the change and subscribes the new token.
        unsubscribeOnServer();
        PushHelper.setPushToken(App.getContext(), "earlier-token");
        associateUnreachable();
        PushHelper.associateUIDWithPushToken();
        waitFor("subscribed anew", () -> "ok".equals(subscription()));

        // The toggle of a subscribed terminal unsubscribes and remembers the user's choice ...
        PushHelper.togglePushSubscribtion().subscribe();
        waitFor("unsubscribed", () -> !PushHelper.isUserInterestedInPushes());
        assertEquals("NOT_SUBSCRIBED", subscription());
        assertFalse(PushHelper.isTokenRegistredOnBO());
        // ... so a later login or token refresh does not subscribe it.
        deliver(InstanceIdHandlerService.class);
        settle();
        assertEquals("NOT_SUBSCRIBED", subscription());
    }

    /** A subscription asked for while the back office can't be reached. */
    private static void associateUnreachable() throws InterruptedException {
        String url = System.getProperty("standin.url");
        System.setProperty("standin.url", "http://localhost:1");
        try {
            PushHelper.associateUIDWithPushToken();
            settle();
        } finally {
            System.setProperty("standin.url", url);
        }
    }

    /** Lets io threads and the main looper run a while (for checks that nothing happened). */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            idle();
            Thread.sleep(20);
        }
    }
}
