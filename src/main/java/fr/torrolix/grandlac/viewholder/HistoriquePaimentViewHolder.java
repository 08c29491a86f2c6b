/*
 * Shows one payment history entry: the amount with the app's default currency, the transaction
 * date, and the title of the first purchased item. Each bind rewrites these texts from the given
 * History, and a null History leaves the row untouched.
 */
package fr.torrolix.grandlac.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.TimeHelper;
import fr.torrolix.grandlac.utils.DateUtilsKt;
import fr.torrolix.ticketvirtuelle.library.models.historyreponse.History;
import fr.torrolix.ticketvirtuelle.library.models.historyreponse.Item;

import java.util.Date;
import java.util.TimeZone;

public class HistoriquePaimentViewHolder extends RecyclerView.ViewHolder {

    private TextView mTextMontant;
    private TextView mTextDate;
    private TextView mTextProductName;
    private History mySelectTrans;

    public HistoriquePaimentViewHolder(View itemView) {
        super(itemView);

        mTextMontant = itemView.findViewById(R.id.montant_of_transaction);
        mTextDate = itemView.findViewById(R.id.date_of_transaction);
        mTextProductName = itemView.findViewById(R.id.hitory_product_name);
    }

    public void bindViewHolder(History myselAnnonce) {
        mySelectTrans = myselAnnonce;
        if (mySelectTrans != null) {
            // The total can arrive as the literal text "null". It is skipped like a real null, and
            // the view is then cleared.
            if (mySelectTrans.getTotal() != null && !mySelectTrans.getTotal().equals("null")) {
                // For example, a total of 12.50 becomes "12.50", then a space, then the currency
                // string.
                String montantPayement = mySelectTrans.getTotal() + " " + itemView.getContext().getString(R.string.default_currency);
                mTextMontant.setText(montantPayement);
            } else {
                mTextMontant.setText("");
            }

            // The date string is parsed by TimeHelper and then rendered in the device's default
            // time zone.
            final Date transDate = TimeHelper.formatStringToBirthdayDate(mySelectTrans.getDate());
            String transDateText = DateUtilsKt.getDateText(transDate, TimeZone.getDefault());

            mTextDate.setText(transDateText);

            // Only the first item's title is shown. With no items the product text is not reset,
            // so a recycled row keeps its previous title.
            if (mySelectTrans.getItems() != null && mySelectTrans.getItems().size() > 0) {
                mTextProductName.setText(((Item) mySelectTrans.getItems().get(0)).getTitle());
            }

        }
    }
}
