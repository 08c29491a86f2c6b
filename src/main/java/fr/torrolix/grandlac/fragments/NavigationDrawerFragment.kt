/*
 * Empty subclass, so it behaves exactly like NavigationDrawerFragmentKt.
 */
package fr.torrolix.grandlac.fragments

@Deprecated(message = "do not use this class!!")
class NavigationDrawerFragment : NavigationDrawerFragmentKt()
