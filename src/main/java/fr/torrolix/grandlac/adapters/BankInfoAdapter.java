/*
 * Lists saved bank cards as radio-style rows, plus one extra last row for a new card, and reports
 * the choice to a BankCardInfosListener. Each holder gets this adapter as its RadioButtonListener,
 * so a tap comes back through setSelect. setSelect tells the listener which card was chosen and
 * deselects every other tracked holder. Bound holders are kept by position in bankCardInfosSelects
 * for that purpose.
 */
package fr.torrolix.grandlac.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.listeners.BankCardInfosListener;
import fr.torrolix.grandlac.listeners.RadioButtonListener;
import fr.torrolix.grandlac.viewholder.BankCardInfosSelectViewHolder;
import fr.torrolix.ticketvirtuelle.library.models.cardlist.EXTRA;

import java.util.ArrayList;
import java.util.List;

public class BankInfoAdapter extends RecyclerView.Adapter<BankCardInfosSelectViewHolder> implements RadioButtonListener {

    private List<EXTRA>                items             = null;
    private Context                          context;
    private BankCardInfosListener            listener;
    /**
     * Holders indexed by the position they were last bound to; setSelect walks this list.
     */
    ArrayList<BankCardInfosSelectViewHolder> bankCardInfosSelects = new ArrayList<>();

    public BankInfoAdapter(ArrayList<EXTRA> items, Context context, BankCardInfosListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public BankCardInfosSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View  view         = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_bank_card_infos_select, parent, false);
        BankCardInfosSelectViewHolder holder = new BankCardInfosSelectViewHolder(view, this);
        return holder;
    }

    @Override
    public void setSelect(int pos, boolean b) {
        // Loop on the holders and catch the one chosen by the user
        for (int i = 0; i < bankCardInfosSelects.size(); i++) {

            // Notify the listener of the chosen card (existing or new one)
            if (pos == i) {
                // Positions below items.size() are saved cards, and the one past the end is the
                // new-card row; with two cards, pos 2 calls useNewBankCard.
                if (i < items.size())
                    listener.useExistingBankCard(items.get(i).getCardId());
                else
                    listener.useNewBankCard();
            }

            // Deny other choice
            else {
                // Every holder except the chosen one gets false; the chosen holder itself is left
                // as it is.
                bankCardInfosSelects.get(i).setSelect(i, false);
            }
        }

    }


    @Override
    public void onBindViewHolder(BankCardInfosSelectViewHolder holder, int position) {
        // The extra last row gets a null card; items.size() - 1 is passed as the index of the last
        // card.
        holder.bindViewHolder(position < items.size() ? items.get(position) : null, position, items.size() - 1);

        // Keep track of bound holders
        if (bankCardInfosSelects.size() > position)
            bankCardInfosSelects.set(position, holder);
        else
            bankCardInfosSelects.add(holder);


    }

    @Override
    public int getItemCount() {
        // One more than the card count, for the new-card row; a null list gives zero rows.
        return items != null ? items.size() +1 : 0;
    }
}
