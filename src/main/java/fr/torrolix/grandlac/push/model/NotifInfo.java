package fr.torrolix.grandlac.push.model;

/**
 * notifinfo echoed in a push subscription response: the FCM token. Filled by Gson; nothing reads
 * it yet.
 */
public class NotifInfo {
    private String token;

    @Override
    public String toString() {
        return "NotifInfo [token=" + token + "]";
    }
}
