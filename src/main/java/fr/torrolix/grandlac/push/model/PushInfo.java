/*
 * Wraps one NotifSubscr. isSuccess is true only when the wrapper, its return code and the code's
 * value are all set and the code equals "ok" or "UNSUB_OK", ignoring case, so "OK" and "unsub_ok"
 * both count.
 */
package fr.torrolix.grandlac.push.model;

public class PushInfo {
    private NotifSubscr notifsubscr;

    public NotifSubscr getNotifsubscr() {
        return notifsubscr;
    }

    public void setNotifsubscr(NotifSubscr notifsubscr) {
        this.notifsubscr = notifsubscr;
    }

    public boolean isSuccess() {
        return getNotifsubscr() != null
                && getNotifsubscr().getReturncode() != null
                && ("ok".equalsIgnoreCase(getNotifsubscr().getReturncode().getCode())
                || "UNSUB_OK".equalsIgnoreCase(getNotifsubscr().getReturncode().getCode()));
    }

    @Override
    public String toString() {
        return "PushInfo [notifsubscr=" + notifsubscr + "]";
    }

}
