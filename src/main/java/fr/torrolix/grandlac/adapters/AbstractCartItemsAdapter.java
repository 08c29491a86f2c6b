/*
 * Base RecyclerView adapter for cart lists. It holds the PanierItem list and a formatted grand
 * total in mTotalSomme, and gives each row its item, that total, its position and the index of the
 * last row. Subclasses only supply onCreateViewHolder for their own holder type. The total is
 * recomputed whenever the list is set.
 */
package fr.torrolix.grandlac.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.viewholder.AbstractCartViewHolder;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;

import java.util.List;

/**
 * Abstract class for panier management
 */
@SuppressWarnings("ALL")
public abstract class AbstractCartItemsAdapter<H extends AbstractCartViewHolder>
        extends RecyclerView.Adapter<H> {

    Context context;
    protected String mTotalSomme;
    protected List<PanierItem> items;

    /**
     * @param items   cart items
     * @param context context
     */
    public AbstractCartItemsAdapter(List<PanierItem> items, Context context) {
        this.items = items;
        this.context = context;
        // Computing the total here means the first bind already has mTotalSomme; with a null list
        // it stays null.
        updateTotal();
    }

    public void onBindViewHolder(H viewHolder, final int position) {
        viewHolder.bindViewHolder(items.get(position), mTotalSomme, position, getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * update data of list
     * @param items new cart items
     */
    public void updateData(List<PanierItem> items) {
        this.items = items;
        // The total is updated before notifyDataSetChanged so that the rebound rows get the new
        // sum.
        updateTotal();
        notifyDataSetChanged();
    }

    /**
     * Computes the total price of all items
     */
    protected void updateTotal() {
        // On a null list the previous total is kept unchanged.
        if (items != null) {
            float somme = 0;
            for (PanierItem item : items) {
                somme += AppUtils.calculateTotalForItem(item);
            }
            mTotalSomme = AppUtils.updateWithTwodigits(somme);
        }
    }


}
