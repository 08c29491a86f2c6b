/*
 * Exposes static feature flags and decides which payment steps apply. Each flag getter returns its
 * private field or a default when the field is null. Geolocation defaults to true, and every other
 * flag defaults to false. Nothing in this class assigns the fields. Step 1 depends on the basket's
 * shop items having form fields, read through a DAO per item. Steps 2 and 3 simply mirror the
 * postal-send and multipayment flags.
 */
package fr.torrolix.grandlac.helper;

import android.content.Context;

import fr.torrolix.ticketvirtuelle.library.database.daoimp.ShopItemDaoI;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;

import java.sql.SQLException;
import java.util.List;

public class FeaturesHelper {
    private static Boolean phoneMandatory;
    private static Boolean birthDateMandatory;

    private static Boolean multipaymentEnabled;
    private static Boolean postalSendEnabled;

    // Lemon way card saving
    private static Boolean bankCardSavingEnabled;

    // Profiling
    private static Boolean profilingEnabled;

    // Signup with facebook
    private static Boolean facebookConnectEnabled;

    // QR code activation enabled
    private static Boolean QRActivationEnabled;

    // Geolocalisation enabled
    private static Boolean geolocalisationEnabled;

    public static boolean isPhoneMandatory() {
        return phoneMandatory != null ? phoneMandatory : false;
    }

    public static boolean isBirthDateMandatory() {
        return birthDateMandatory != null ? birthDateMandatory : false;
    }

    public static Boolean isMultipaymentEnabled() {
        return multipaymentEnabled != null ? multipaymentEnabled : false;
    }

    public static Boolean isPostalSendEnabled() {
        return postalSendEnabled != null ? postalSendEnabled : false;
    }

    public static Boolean isBankCardSavingEnabled() {return bankCardSavingEnabled != null ? bankCardSavingEnabled : false;}

    /**
     * Constant false, with no backing field.
     */
    public static Boolean isSavingCardPopupEnabled() {return false;}

    public static Boolean isProfilingEnabled() {return profilingEnabled != null ? profilingEnabled : false;}

    public static Boolean isFacebookConnectEnabled() {return facebookConnectEnabled != null ? facebookConnectEnabled : false;}

    /**
     * The only flag here that defaults to true when unset.
     */
    public static boolean isGeolocalisationEnabled() {return geolocalisationEnabled != null ? geolocalisationEnabled : true;}

    /**
     * Return true if step 1 is required
     */
    public static boolean hasPaymentStep1(Context ctx, List<PanierItem> panierItemArrayList) {
        // A null or empty basket means no step 1.
        if (panierItemArrayList != null) {
            for (PanierItem panierItem : panierItemArrayList) {
                ShopItemDaoI shopItemDaoI = null;

                try {
                    // A new DAO is built for each basket item.
                    shopItemDaoI = new ShopItemDaoI(ctx);
                    // The item's shop id is a string parsed as an int. A non-numeric id throws
                    // NumberFormatException, which is not caught here.
                    ShopItem shopItem = shopItemDaoI.getByID(Integer.parseInt(panierItem.getShopItemId()));

                    // Stops at the first item whose shop item has fields.
                    if (hasFields(shopItem)) {
                        return true;
                    }
                } catch (SQLException e) {
                    // A database error is only printed, so that item counts as having no fields
                    // and the loop goes on to the next one.
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Check if ShopItem has fields
     */
    public static boolean hasFields(ShopItem shopItem) {
        // A null shop item, or one with a null or empty field list, counts as having no fields.
        if (shopItem != null) {
            if (shopItem.getFields() != null && !shopItem.getFields().isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Return true if step 2 is required
     */
    public static boolean hasPaymentStep2() {
        return isPostalSendEnabled();
    }

    /**
     * Return true if step 3 is required
     */
    public static boolean hasPaymentStep3() {
        return isMultipaymentEnabled();
    }

    public static boolean isQRActivationEnabled() {return QRActivationEnabled != null ? QRActivationEnabled : false;}
}
