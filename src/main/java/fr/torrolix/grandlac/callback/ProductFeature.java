/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package fr.torrolix.grandlac.callback;

public class ProductFeature {
}
