/*
 * Callback contract to choose between an existing card, given by its number, and a new card.
 */
package fr.torrolix.grandlac.listeners;

public interface BankCardInfosListener {

    void useExistingBankCard(String cardNumber);

    void useNewBankCard();
}
