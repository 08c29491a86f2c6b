/*
 * Lists shop items as ticket rows, each bound to a ShopTicketViewHolder with its item and
 * position. The ShopItemNumberListener is passed to every holder at creation, so all rows report
 * through the same listener. The adapter stores the list it is given and reads it directly for
 * counting and binding.
 */
package fr.torrolix.grandlac.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.callback.ShopItemNumberListener;
import fr.torrolix.grandlac.viewholder.ShopTicketViewHolder;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;

import java.util.List;

public class ShopTicketsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<ShopItem> items;
    private ShopItemNumberListener listener;

    public ShopTicketsAdapter(List<ShopItem> items, ShopItemNumberListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View ticketsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_shop_tickets, parent, false);
        return new ShopTicketViewHolder(ticketsView, listener);
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates ShopTicketViewHolder. A null
     * list gives a count of zero, so binding is never reached with no items.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ShopTicketViewHolder)holder).bindViewHolder(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size(): 0;
    }
}
