/*
 * Thin wrappers over the library TicketHelper that fill in this app's network ID as a string, plus
 * the logged-in user's ID where needed, so callers pass only a context or a shop item.
 */
package fr.torrolix.grandlac.helper;

import android.content.Context;

import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket;

import java.util.List;

public class TicketHelper {

	public static List<ProductMyTickets> getListOfTickets(Context context) {
		return fr.torrolix.ticketvirtuelle.library.helpers.TicketHelper.getListOfTickets(context, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()));
	}

    /**
     * The user ID is read from LoginHelper at call time, so it reflects whoever is logged in at
     * that moment.
     */
    public static List<TorrolixTicket> getValidTicketByUser(Context context) {
        return fr.torrolix.ticketvirtuelle.library.helpers.TicketHelper.getValidTicketByUser(context, LoginHelper.getUserID(), String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()));
    }

    /**
     * Delegates unchanged, with no app configuration added.
     */
    public static boolean isPhotoMandatory(ShopItem shopItem) {
        return fr.torrolix.ticketvirtuelle.library.helpers.TicketHelper.isPhotoMandatory(shopItem);
    }

}
