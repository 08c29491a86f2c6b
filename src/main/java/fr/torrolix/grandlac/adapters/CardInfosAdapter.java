/*
 * Displays saved bank card entries, one row per EXTRA. Each row's holder is given the
 * BankInfoItemtemListener to report interactions. The list comes in through the three-argument
 * constructor or through setItems, which also redraws.
 */
package fr.torrolix.grandlac.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.listeners.BankInfoItemtemListener;
import fr.torrolix.grandlac.viewholder.BankCardInfosViewHolder;
import fr.torrolix.ticketvirtuelle.library.models.cardlist.EXTRA;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CardInfosAdapter extends RecyclerView.Adapter<BankCardInfosViewHolder> {


    /**
     * Stays null when the two-argument constructor is used, so the list shows no rows until
     * setItems is called.
     */
    private List<EXTRA> items = null;
    Context context;
    private BankInfoItemtemListener listener;

    public CardInfosAdapter(Context context, BankInfoItemtemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public CardInfosAdapter(Context context, ArrayList<EXTRA> items, BankInfoItemtemListener listener) {
        this(context, listener);
        this.items = items;
    }

    public void setItems(List<EXTRA> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public BankCardInfosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_bank_card_infos, parent, false);
        return new BankCardInfosViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(BankCardInfosViewHolder holder, int position) {
        // Passes the index of the final card so the holder can tell the last row apart; four cards
        // give 3.
        holder.bindViewHolder(items.get(position), position, items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
