/*
 * Plain data holder with a getter and setter for its security info, notification info and return
 * code. PushInfo reads the return code to decide success.
 */
package fr.torrolix.grandlac.push.model;

public class NotifSubscr {

    private SecurityInfo securityinfo;
    private NotifInfo notifinfo;

    private RetourCode returncode;


    public SecurityInfo getSecurityinfo() {
        return securityinfo;
    }

    public void setSecurityinfo(SecurityInfo securityinfo) {
        this.securityinfo = securityinfo;
    }

    public NotifInfo getNotifinfo() {
        return notifinfo;
    }

    public void setNotifinfo(NotifInfo notifinfo) {
        this.notifinfo = notifinfo;
    }


    public RetourCode getReturncode() {
        return returncode;
    }

    public void setReturncode(RetourCode returncode) {
        this.returncode = returncode;
    }

    @Override
    public String toString() {
        // Builds the text from each part's own toString and prints null for any field that is
        // unset.
        return "NotifSubscr [securityinfo=" + securityinfo + ", notifinfo=" + notifinfo
                + ", returncode=" + returncode + "]";
    }

}
