/*
 * Binds one selectable bank card row. Positions at or below lastBankCardInfoPosition show a
 * numbered label with the card number and expiry; later positions show the other-card label with
 * the details hidden. Tapping the row marks this holder selected, redraws its radio image and
 * reports the position to the shared RadioButtonListener. The holder also implements that
 * interface: its setSelect stores the flag and redraws, ignoring callerPosition.
 */
package fr.torrolix.grandlac.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.listeners.RadioButtonListener;
import fr.torrolix.ticketvirtuelle.library.models.cardlist.EXTRA;

public class BankCardInfosSelectViewHolder extends RecyclerView.ViewHolder implements RadioButtonListener {
    private Context context;
    private RadioButtonListener radioButtonListener;
    ImageView bankCardRadioButton;
    TextView bankCardLabel;
    TextInputEditText bankCardNumber;
    TextInputEditText bankCardDate;
    View bankCardInfosContentContainer;
    /**
     * Stays -1 until the first bind. The click handler reads this field at click time, so after
     * recycling it reports the position bound most recently.
     */
    int position = -1;
    /**
     * Not reset in bindViewHolder, and the image is redrawn only in setSelect, so a rebound holder
     * shows its last radio state until setSelect is called again.
     */
    private boolean selected = false;

    public BankCardInfosSelectViewHolder(View itemView, RadioButtonListener radioButtonListener) {
        super(itemView);
        this.context = itemView.getContext();
        this.radioButtonListener = radioButtonListener;
        bankCardRadioButton = (ImageView) itemView.findViewById(R.id.bank_card_radio_button);
        bankCardLabel = (TextView) itemView.findViewById(R.id.bank_card_label);
        bankCardNumber = (TextInputEditText) itemView.findViewById(fr.passcongres.lia.R.id.bank_card_number);
        bankCardDate = (TextInputEditText) itemView.findViewById(fr.passcongres.lia.R.id.bank_card_date);
        bankCardInfosContentContainer = itemView.findViewById(R.id.bank_card_infos_content_container);
    }

    private void updateImageButton() {
        Drawable drawble = (selected)
                ? context.getResources().getDrawable(R.drawable.button_radio_selected)
                : context.getResources().getDrawable(R.drawable.button_radio_unselected);
        bankCardRadioButton.setImageDrawable(drawble);
    }

    public void bindViewHolder(EXTRA extra, int position, int lastBankCardInfoPosition) {

        this.position = position;

        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap always passes true, so tapping a row that is already selected reports the
                // selection again rather than toggling it off.
                setSelect(BankCardInfosSelectViewHolder.this.position, true);
                radioButtonListener.setSelect(BankCardInfosSelectViewHolder.this.position, selected);
            }
        });

        if(this.position <= lastBankCardInfoPosition){
            // Labels count from 1, so position 0 shows as card 1.
            bankCardLabel.setText(context.getString(R.string.checkout_select_card_label_list_opt, position + 1));
            bankCardNumber.setText(extra.getNUM());
            bankCardDate.setText(extra.getEXP());
            bankCardInfosContentContainer.setVisibility(View.VISIBLE);
        }else{
            bankCardInfosContentContainer.setVisibility(View.GONE);
            bankCardLabel.setText(R.string.checkout_select_card_button_other_card_opt);
        }


    }

    public int getViewHolderPosition() {
        return position;
    }

    @Override
    public void setSelect(int callerPosition, boolean select) {
        selected = select;
        updateImageButton();
    }
}
