/*
 * Shows payment history entries, one HistoriquePaimentViewHolder per History item. The adapter
 * declares the generic RecyclerView.ViewHolder type, so binding casts each holder back. The cast
 * holds because onCreateViewHolder only ever creates HistoriquePaimentViewHolder.
 */
package fr.torrolix.grandlac.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.viewholder.HistoriquePaimentViewHolder;
import fr.torrolix.ticketvirtuelle.library.models.historyreponse.History;

import java.util.ArrayList;

public class HistoriquePaiementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<History> items;


    public HistoriquePaiementAdapter(ArrayList<History> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_historique_paiment, parent, false);
        return new HistoriquePaimentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HistoriquePaimentViewHolder)holder).bindViewHolder(items.get(position));
    }

    public void setListOfHistory(ArrayList<History> items) {
        // Only swaps the list; the caller has to notify the adapter for the RecyclerView to
        // redraw.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size(): 0;
    }
}
