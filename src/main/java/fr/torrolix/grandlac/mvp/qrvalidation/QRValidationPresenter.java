/*
 * Validates a ticket from scanned QR data: it checks connectivity first, then either tells the
 * attached view that there is no network or hands every argument to the inherited sendValidTicket.
 */
package fr.torrolix.grandlac.mvp.qrvalidation;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.mvp.home.TicketValidatorPresenter;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ShopType;

public class QRValidationPresenter extends TicketValidatorPresenter<QRValidationView> {
    private static final String TAG = "QRValidationP";

    /*
    * Send the request to validate a ticket from its QR code, or report a network error when offline
    * */
    public void validateTicketWithQR(Context context, FragmentManager manager,  String url, String userId, String userToken, ShopType shop, String qrcodeData) {
        // Connectivity is checked with the application context, not the passed one. When the
        // device is offline and no view is attached, nothing is reported, so the fragment's
        // processingTicket flag stays set.
        if (!AppUtils.isConnectedTointernet(App.getContext())) {
            if (isViewAttached()) getView().showNoNetworkError();
        } else {
            sendValidTicket( context,  manager,   url,   userId,   userToken,   shop,   qrcodeData);
        }
    }
}
