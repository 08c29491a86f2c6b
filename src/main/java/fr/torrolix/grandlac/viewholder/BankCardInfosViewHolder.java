/*
 * Deprecated holder for a saved bank card row that shows the card number and expiry and lets the
 * user remove the card. bindViewHolder records the position and wires one click handler to both
 * the delete icon and its text. The handler passes that position to the BankInfoItemtemListener's
 * unregisterBankCard.
 */
package fr.torrolix.grandlac.viewholder;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.listeners.BankInfoItemtemListener;
import fr.torrolix.ticketvirtuelle.library.models.cardlist.EXTRA;

@Deprecated
public class BankCardInfosViewHolder extends RecyclerView.ViewHolder {
    private BankInfoItemtemListener listener;
    protected ImageView deleteBankCardButton;
    protected TextView deleteBankCardText;
    protected TextInputLayout numberLayout;
    protected TextInputEditText number;
    protected TextInputLayout dateLayout;
    protected TextInputEditText date;
    /**
     * -1 means the holder is not yet bound; the handler ignores clicks until a bind sets a
     * non-negative position.
     */
    private int itemPosition = -1;

    public BankCardInfosViewHolder(View itemView, BankInfoItemtemListener listener) {
        super(itemView);
        this.listener = listener;
        this.deleteBankCardButton = (ImageView) itemView.findViewById(R.id.bank_card_unregister_button);
        this.deleteBankCardText = (TextView) itemView.findViewById(R.id.bank_card_unregister_text);
        this.numberLayout = (TextInputLayout) itemView.findViewById(R.id.bank_card_number_layout);
        this.number = (TextInputEditText) itemView.findViewById(fr.passcongres.lia.R.id.bank_card_number);
        this.dateLayout = (TextInputLayout) itemView.findViewById(R.id.bank_card_date_layout);
        this.date = (TextInputEditText) itemView.findViewById(fr.passcongres.lia.R.id.bank_card_date);

    }

    public void bindViewHolder(EXTRA extra, int position, int lastBankCardInfoPosition) {

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads itemPosition at click time, not when the handler is created, so a recycled
                // holder reports its latest binding. A null listener makes taps do nothing.
                if(BankCardInfosViewHolder.this.itemPosition >= 0
                        && listener != null
                        && BankCardInfosViewHolder.this.listener != null){
                    BankCardInfosViewHolder.this.listener.unregisterBankCard(BankCardInfosViewHolder.this.itemPosition);
                }
            }
        };

        this.itemPosition = position;
        this.deleteBankCardButton.setOnClickListener(onClickListener);
        this.deleteBankCardText.setOnClickListener(onClickListener);


        // extra must be non-null; its NUM and EXP values go straight into the number and date
        // fields.
        this.number.setText(extra.getNUM());
        this.date.setText(extra.getEXP());

    }
}
