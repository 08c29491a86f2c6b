package fr.torrolix.ticketvirtuelle.library.helpers;

import android.content.Context;

import fr.torrolix.ticketvirtuelle.library.database.daoimp.ProductMyTicketsDaoImpl;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.TorrolixTicketsDaoImpl;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Products;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TicketHelper {

    private static final String TAG = "LIB." + TicketHelper.class.getSimpleName();

    /**
     * Keeps a local copy of a ticket background in the app's files folder, downloaded once on a
     * background thread. The file is named after the URL and written under a temporary name
     * first, so a failed download leaves nothing behind.
     */
    public static void downloadBackgroundImageIfNotExisting(Context context, final String url) {
        if (url == null || url.isEmpty()) return;
        final File file = new File(context.getFilesDir(), "ticket_background_" + Integer.toHexString(url.hashCode()));
        if (file.exists()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File part = new File(file.getPath() + ".part");
                try {
                    FileDownloadHelper.Companion.download(url, part);
                    if (part.exists() && !part.renameTo(file)) part.delete();
                } catch (Exception e) {
                    part.delete();
                    TicketLogger.e(TAG, e);
                }
            }
        }).start();
    }

    public static List<ProductMyTickets> getListOfTickets(Context context, String networkId) {
        try {
            return new ProductMyTicketsDaoImpl(context).getAll(networkId);
        } catch (SQLException e) {
            TicketLogger.e(TAG, e);
            return new ArrayList<>();
        }
    }

    public static List<TorrolixTicket> getValidTicketByUser(Context context, String userId, String networkId) {
        try {
            return new TorrolixTicketsDaoImpl(context).getAll(userId, networkId);
        } catch (SQLException e) {
            TicketLogger.e(TAG, e);
            return new ArrayList<>();
        }
    }

    /**
     * True when the item is flagged or any of its products needs a photo.
     */
    public static boolean isPhotoMandatory(ShopItem shopItem) {
        if (shopItem.isPhotoMandatory()) return true;
        if (shopItem.getProducts() != null) {
            for (Products products : shopItem.getProducts()) {
                if (products.getProduct() != null && products.getProduct().getPhotoMandatory()) return true;
            }
        }
        return false;
    }
}
