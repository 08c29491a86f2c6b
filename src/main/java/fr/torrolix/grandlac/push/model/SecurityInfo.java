package fr.torrolix.grandlac.push.model;

/**
 * securityinfo echoed in a push subscription response: the date, user id and token the request
 * was signed with. Filled by Gson; nothing reads it yet.
 */
public class SecurityInfo {
    private String date;
    private String userid;
    private String token;

    @Override
    public String toString() {
        return "SecurityInfo [date=" + date + ", userid=" + userid + ", token=" + token + "]";
    }
}
