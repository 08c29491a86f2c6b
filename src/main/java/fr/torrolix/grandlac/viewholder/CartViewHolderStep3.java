/*
 * Binds one cart row at the third cart step, with a delete button but no field editors.
 * bindViewHolder clears both total rows, stores the adapter position and then delegates to the
 * inherited processPanierItem. The processShopItem override attaches the delete click, and
 * processLastItem shows one total row.
 */
package fr.torrolix.grandlac.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.listeners.CartItemListener;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;

public class CartViewHolderStep3 extends AbstractCartViewHolder {

    protected ImageView deleteTicket;
    private PanierItem item;

    //The postion of the item in the list adapter
    private int itemPosition = -1;

    private CartItemListener listener;

    public CartViewHolderStep3(View itemView) {
        super(itemView);
    }


    /**
     * The one-argument constructor leaves deleteTicket and listener null, so such a holder never
     * reacts to delete taps.
     */
    public CartViewHolderStep3(View itemView, CartItemListener listener) {
        super(itemView);
        deleteTicket = itemView.findViewById(R.id.view_holder_panier_delete);
        this.listener = listener;
    }


    @Override
    public void bindViewHolder(PanierItem panierItem, String s, int position, int lastPosition) {
        relativeTotalUp.setVisibility(View.GONE);
        relativeTotalDown.setVisibility(View.GONE);
        itemPosition = position;
        processPanierItem(panierItem, s, position, lastPosition);
    }

    @Override
    protected void processShopItem(ShopItem shopItem) {
        super.processShopItem(shopItem);

        // The click listener is replaced on each call. It only forwards when a position is stored
        // and a listener exists.
        if (deleteTicket != null) {
            deleteTicket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemPosition >= 0) {
                        if (listener != null) {
                            listener.deletePanierItem(itemPosition);
                        }
                    }
                }
            });
        }
    }


    @Override
    protected void processLastItem(String s, int lastPosition) {
        RelativeLayout relative = relativeTotalUp;

        TextView textView = textViewTotalUp;

        // 0 picks the upper total row and anything else the lower one; a null text keeps the old
        // label.
        switch (lastPosition) {
            case 0:

                relative = relativeTotalUp;
                textView = textViewTotalUp;
                break;
            default:
                relative = relativeTotalDown;
                textView = textViewTotalDown;
                break;
        }

        relative.setVisibility(View.VISIBLE);
        if (s != null) {
            textView.setText(s);
        }

    }
}
