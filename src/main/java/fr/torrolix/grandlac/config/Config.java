/*
 * Defines shared string constants, grouped by prefix: intent extra names, preference keys with
 * dotted lowercase values, card labels and card type tags, error codes, and flags for messages
 * already shown. The class has no state and no methods. Code that writes a key and code that reads
 * it both use these fields, so they agree on one exact string.
 */
package fr.torrolix.grandlac.config;

/**
 * Contains App global parameters
 */
public class Config {

    public final static String INTENT_PROFIL_CREATE_USER = "INTENT_PROFIL_CREATE_USER";
    /**
     * The name and value both spell PASWORD this way, so a search must use that spelling.
     */
    public static final String INTENT_CHANGE_PASWORD_USER_EMAIL = "INTENT_CHANGE_PASWORD_USER_EMAIL";

    /**
     * Keys are grouped by value prefix, "user." here and "parent." below. Matching depends on the
     * value, not the field name, so editing a value changes the key.
     */
    public static String PREF_USER_CONNECTED = "user.connected";
    public static String PREF_STAY_CONNECTED = "user.stayconnected";
    public static String PREF_USER_EMAIL = "user.mail";
    public static String PREF_USER_PUSH_SUBSCRIBED_EMAIL = "user.push.subscribed.mail";
    public static String PREF_USER_TOKEN = "user.token";
    public static String PREF_USER_FACEBOOK = "user.facebook";
    public static String PREF_USER_ID = "user.id";
    /**
     * The name and value differ here: PREF_USER_FIREBASE_TOKEN holds "user.uid", so searching the
     * code by value finds it under that string.
     */
    public static String PREF_USER_FIREBASE_TOKEN = "user.uid";
    public static String PREF_TIMESTAMP = "user.currenttimestamp";
    public static String PREF_TIMESTAMP_SERVER = "user.servertimestamp";

    public static String PREF_PARENT_ADDRESS = "parent.address";
    public static String PREF_PARENT_MAIL= "parent.mail";


    /**
     * Card labels are bare names, and the TYPE_ variants below add "CardSelected" to them, e.g.
     * "Visa" and "CardSelectedVisa", so the two sets never share a value.
     */
    public static final String CARD_SELECTED_CB = "CB";
    public static final String CARD_SELECTED_MASTERCARD = "MasterCard";
    public static final String CARD_SELECTED_VISA = "Visa";
    public static final String CARD_SELECTED_AUTRE = "Autre";

    public static final String TYPE_CARD_SELECTED_CB  = "CardSelectedCB";
    public static final String TYPE_CARD_SELECTED_MASTERCARD  = "CardSelectedMasterCard";
    public static final String TYPE_CARD_SELECTED_VISA  = "CardSelectedVisa";
    public static final String TYPE_CARD_SELECTED_AUTRE  = "CardSelectedAutre";

    public static String MY_SELECTED_CERD = "MY_SELECTED_CERD";
    public static String MY_VALID_TICKET = "user_valid_ticket";

    public static final String PREF_USER_IS_PARENT = "user.isparent";
    public static String MY_VALID_TICKET_BUNDLE = "MY_VALID_TICKET_BUNDLE";
    public static String USE_ML_KIT = "use_ml_kit";
    public static String TOUSE_TICKET = "user_touse_ticket";

    /**
     * Error codes do not always echo the field name; ITEM_PANIER_INVALIDE_ERROR holds
     * "REQUESTED_ITEM_INVALID", so compare against the values, not the names.
     */
    public static String FIREBASE_INVALIDE_TOKEN_ERROR = "FIREBASE_INVALID";
    public static String TOKEN_INVALIDE_ERROR = "TOKEN_INVALID";
    public static String TICKET_INVALIDE_ERROR = "TICKET_INVALID";
    public static String TICKET_QRCODE_INVALID = "QRCODE_INVALID";
    public static String ITEM_PANIER_INVALIDE_ERROR = "REQUESTED_ITEM_INVALID";
    public static String BUNDLE_PICTURE = "BUNDLE_PICTURE";

    /**
     * Holds the same value as NavigationDrawerItem.NAVIGATION_POSITION, "NavigationPosition", so
     * both constants name the same key.
     */
    public static final String NAVIGATION_POSITION = "NavigationPosition";
    public static final String PREF_CONTACT_CONTENT = "PREF_CONTACT_CONTENT";
    public static final String NETWORK_BUNDLE = "NETWORK_ITEM";
    public static final String FRAGMENT_TAG_NAME = "fragment_tagname";
    public static final String INTENT_EDITING_MODE = "INTENT_EDITING_MODE";
    public static final String INTENT_EDITING_MODE_FROM_PRODUCT_LIST = "INTENT_EDITING_MODE_FROM_PRODUCT_LIST";

    /**
     * Payment keys carry their step number in both name and value, from STEP1 to STEP3.
     */
    public static final String INTENT_PAYMENT_ACTIVATED_STEPS ="INTENT_PAYMENT_ACTIVATED_STEPS";
    public static final String INTENT_PAYMENT_METHODE_STEP2 ="INTENT_PAYMENT_METHODE_STEP2";
    public static final String INTENT_PAYMENT_METHODE_ADDRESS_STEP2="INTENT_PAYMENT_METHODE_ADDRESS_STEP2";
    public static final String INTENT_PAYMENT_FIELDS_STEP1 ="INTENT_PAYMENT_FIELDS_STEP1";

    public static final String INTENT_PAYMENT_SAVING_NEW_CARD ="INTENT_PAYMENT_SAVING_NEW_CARD";
    public static final String INTENT_PAYMENT_CARD_TO_USE_ID ="INTENT_PAYMENT_CARD_TO_USE_ID";
    public static final String INTENT_PAYMENT_BANK_CARD_ID ="INTENT_PAYMENT_BANK_CARD_ID";
    public static final String INTENT_PAYMENT_BANK_INFOS_IBAN_STEP3 ="INTENT_PAYMENT_BANK_INFOS_IBAN_STEP3";
    public static final String INTENT_PAYMENT_BANK_INFOS_BIC_STEP3 ="INTENT_PAYMENT_BANK_INFOS_BIC_STEP3";
    public static final String INTENT_PAYMENT_INSTALLMENTS_STEP3 ="INTENT_PAYMENT_INSTALLMENTS_STEP3";

    /**
     * One flag key per message, each equal to its own field name.
     */
    public static final String MESSAGE_SHOWN_PROFIL1 ="MESSAGE_SHOWN_PROFIL1";
    public static final String MESSAGE_SHOWN_PROFIL2 ="MESSAGE_SHOWN_PROFIL2";
    public static final String MESSAGE_SHOWN_INSCRIPTION ="MESSAGE_SHOWN_INSCRIPTION";

    public static final String MESSAGE_SHOWN_SETTINGS ="MESSAGE_SHOWN_SETTINGS";


}
