/*
 * Carries six public strings for ticket validation: user id, token, ticket id, latitude and
 * longitude as text, and QR code content. It makes no checks, and the no-arg constructor leaves
 * every field null so they can be filled one by one.
 */
package fr.torrolix.ticketvirtuelle.library.models.bodyparams;

public class ValidateTicketPrams {
    public String user_id;
    public String userToken;
    public String ticketId;
    public String lat;
    public String lng;
    public String qrcode;

    public ValidateTicketPrams() {
    }

    public ValidateTicketPrams(String user_id, String userToken, String ticketId, String lat, String lng, String qrcode) {
        this.user_id = user_id;
        this.userToken = userToken;
        this.ticketId = ticketId;
        this.lat = lat;
        this.lng = lng;
        this.qrcode = qrcode;
    }
}
