/*
 * Single-method callback asking the receiver to unregister the bank card at a list position.
 */
package fr.torrolix.grandlac.listeners;

public interface BankInfoItemtemListener {

    void unregisterBankCard(int position);
}
