/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package fr.torrolix.grandlac.events;

public class UserProfilConnected {
}
