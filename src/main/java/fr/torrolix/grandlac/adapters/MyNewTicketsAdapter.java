/*
 * Shows ProductMyTickets entries, one MyNewTicketsViewHolder row each, inflated from
 * view_holder_my_tickets. The list is set only by the constructor and cannot be replaced
 * afterwards.
 */
package fr.torrolix.grandlac.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.viewholder.MyNewTicketsViewHolder;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets;

import java.util.List;

public class MyNewTicketsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ProductMyTickets> items;

    /**
     * The list reference is stored, so later changes to that list appear only after the adapter is
     * notified.
     */
    public MyNewTicketsAdapter(List<ProductMyTickets> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_my_tickets, parent, false);
        return new MyNewTicketsViewHolder(view);
    }

    /**
     * Fill holder with item data matching is position.
     *
     * @param holder ViewHolder to fill with item data
     * @param position   item position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ((MyNewTicketsViewHolder)holder).bindViewHolder(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder, which indexes items directly, is never
        // called for it.
        return items != null ? items.size() : 0;
    }
}
