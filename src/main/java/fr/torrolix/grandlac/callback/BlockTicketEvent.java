/*
 * Has no fields, so only its type carries meaning wherever it is passed.
 */
package fr.torrolix.grandlac.callback;

public class BlockTicketEvent {
    public BlockTicketEvent() {
    }
}
