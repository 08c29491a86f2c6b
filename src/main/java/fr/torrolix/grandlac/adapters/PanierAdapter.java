/*
 * Shows cart rows, each with a PanierViewHolder, and a grand total that is priced from the local
 * shop item database rather than through AbstractCartItemsAdapter. For each cart entry,
 * updateTotal looks up the ShopItem by its numeric id and multiplies the stored price by the
 * entry's quantity field. It sums these products and formats the result, and each row receives
 * that total and a flag marking the last row. updateData replaces the list, recomputes the total,
 * then redraws.
 */
package fr.torrolix.grandlac.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.listeners.PanierItemNumberListener;
import fr.torrolix.grandlac.viewholder.PanierViewHolder;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.ShopItemDaoI;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;

import java.sql.SQLException;
import java.util.List;

public class PanierAdapter extends RecyclerView.Adapter<PanierViewHolder> {
    private List<PanierItem> items;
    Context context;
    private String mTotalSomme;
    private PanierItemNumberListener listener;

    public PanierAdapter(List<PanierItem> items, Context context, PanierItemNumberListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        updateTotal();
    }

    @Override
    public PanierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_cart, parent, false);
        return new PanierViewHolder(view, listener);
    }

    /**
     * Fill holder with item data matching is position.
     *
     * @param viewHolder ViewHolder to fill with item data
     * @param position   item position
     */
    @Override
    public void onBindViewHolder(PanierViewHolder viewHolder, final int position) {
        // The boolean is true only for the final row, for example position 2 of three items.
        viewHolder.bindViewHolder(items.get(position), mTotalSomme, position == getItemCount() - 1, position);

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void updateData(List<PanierItem> items) {
        this.items = items;
        updateTotal();
        notifyDataSetChanged();
    }

    /**
     * Computes the total price from the stored shop item prices and quantities
     */
    private void updateTotal() {
        if (items != null) {
            float somme = 0;

            for (PanierItem item : items) {
                // Starts as a new ShopItem so that a SQLException leaves this object in place; an
                // item whose shop item or price is null adds nothing to the sum.
                ShopItem shopItem = new ShopItem();
                try {
                    // getShopItemId is a string and must parse as an integer; a non-numeric id
                    // throws NumberFormatException, which this catch does not handle.
                    shopItem = new ShopItemDaoI(context).getByID(Integer.parseInt(item.getShopItemId()));
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (shopItem != null && shopItem.getShopItemPrice() != null) {
                    // Price times getShopItemMaxBuy, both parsed from strings; a price of 2.50
                    // with 3 adds 7.5.
                    somme += Float.parseFloat(shopItem.getShopItemPrice())
                            * Float.parseFloat(item.getShopItemMaxBuy());
                }
            }

            mTotalSomme = AppUtils.updateWithTwodigits(somme);
        }
    }


}
