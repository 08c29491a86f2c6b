package fr.torrolix.grandlac.push.model;

/**
 * returncode of a push subscription response: "ok" after a subscription, "UNSUB_OK" after an
 * unsubscription (PushInfo.isSuccess).
 */
public class RetourCode {
    private String code;

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "RetourCode [code=" + code + "]";
    }
}
