/*
 * Binds one cart row at the first cart step, with a delete button and, for products that define
 * fields, a nested vertical list of field editors. The constructor looks up the views and wires
 * the delete click once. bindViewHolder hides both total rows, stores the adapter position that
 * the click reads later, and hands the item to the inherited processPanierItem. The
 * processShopItem and processLastItem overrides fill in the field list and the one visible total
 * row. Field choices go to the field listener passed in and are not handled here.
 */
package fr.torrolix.grandlac.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.adapters.ShopItemFieldsAdapter;
import fr.torrolix.grandlac.listeners.CartItemListener;
import fr.torrolix.grandlac.listeners.ShopItemFieldValueSetListener;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;

public class CartViewHolderStep1 extends AbstractCartViewHolder {

    protected ImageView deleteTicket;

    protected RelativeLayout fieldsRelativeLayout;

    protected RecyclerView fieldsRecyclerView;

    private ShopItemFieldsAdapter fieldsAdapter;

    private PanierItem item;

    //The postion of the item in the list adapter
    private int itelmPosition = -1;

    private CartItemListener listener;

    private ShopItemFieldValueSetListener shopItemFieldValueSetListener;

    public CartViewHolderStep1(View itemView) {
        super(itemView);
    }


    /**
     * Both listeners may be null. The delete button is looked up optionally, and if the layout has
     * none, no click is wired.
     */
    public CartViewHolderStep1(View itemView, final CartItemListener listener, ShopItemFieldValueSetListener shopItemFieldValueSetListener) {
        super(itemView);
        this.listener = listener;
        this.shopItemFieldValueSetListener = shopItemFieldValueSetListener;
        deleteTicket = itemView.findViewById(R.id.view_holder_panier_delete);

        fieldsRelativeLayout = itemView.findViewById(R.id.view_holder_middle_container);

        fieldsRecyclerView = itemView.findViewById(R.id.view_holder_middle_container_recyclerview);

        if (deleteTicket != null) {
            deleteTicket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itelmPosition >= 0) {
                        if (listener != null) {
                            listener.deletePanierItem(itelmPosition);
                        }
                    }
                }
            });
        }
    }


    @Override
    public void bindViewHolder(PanierItem panierItem, String s, int position, int lastPosition) {
        // Both total rows are hidden on every bind because a recycled row may still show the total
        // from its previous item; processLastItem shows one of them again when it runs.
        relativeTotalUp.setVisibility(View.GONE);
        relativeTotalDown.setVisibility(View.GONE);
        itelmPosition = position;

        processPanierItem(panierItem, s, position, lastPosition);
    }

    @Override
    protected void processShopItem(ShopItem shopItem) {
        super.processShopItem(shopItem);

        //Init fields
        if (shopItem.getFields() != null && !shopItem.getFields().isEmpty()) {
            // A new adapter is built on each call so the nested list always shows this shop item's
            // fields. With null or empty fields the whole container is hidden instead.
            fieldsAdapter = new ShopItemFieldsAdapter(context, shopItem, shopItemFieldValueSetListener);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            fieldsRecyclerView.setLayoutManager(layoutManager);
            fieldsRecyclerView.setAdapter(fieldsAdapter);
            fieldsRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            fieldsRelativeLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void processLastItem(String s, int lastPosition) {
        RelativeLayout relative = relativeTotalUp;

        TextView textView = textViewTotalUp;

        // lastPosition 0 selects the upper total row; any other value, such as 1 or -1, selects
        // the lower one.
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
        // A null total still shows the row but leaves its previous text in place.
        if (s != null) {
            textView.setText(s);
        }
    }
}
