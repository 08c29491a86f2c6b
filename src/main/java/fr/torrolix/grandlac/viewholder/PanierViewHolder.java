/*
 * Binds one basket row: product name, unit price, subtotal, VAT rate, quantity, image, an optional
 * basket total, a delete button and a quantity picker. The constructor wires the click handlers
 * once; they read itelmPosition when tapped, so they act on whichever item the row was last bound
 * to. bindViewHolder loads the matching ShopItem from the local database by id and fills the texts
 * from it. Quantity changes and deletions go to the PanierItemNumberListener, and the "see more"
 * link posts a ShowPageDetail event on the default EventBus.
 */
package fr.torrolix.grandlac.viewholder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.bumptech.glide.Glide;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.callback.ShowPageDetail;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.listeners.PanierItemNumberListener;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.ShopItemDaoI;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;

import java.sql.SQLException;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

public class PanierViewHolder extends RecyclerView.ViewHolder {


    protected TextView nameTicket;
    protected TextView prixTicket;
    protected TextView numberSelectedOfTicket;
    protected ImageView deleteTicket;
    protected ImageView imageTicket;
    protected TextView prixUnite;
    protected TextView quantite;
    protected TextView sousTotal;
    protected TextView textViewTotal;
    protected RelativeLayout relativeTotal;
    protected RelativeLayout relativeSelectNumbreTicket;
    protected RelativeLayout relativePrincipal;
    protected TextView mTextvoriPlus;
    protected TextView vtaRate;
    private PanierItem item;

    //The postion of the item in the list adapter
    private int itelmPosition = -1;

    private PanierItemNumberListener listener;

    /**
     * The listener may be null; then a delete tap does nothing and a quantity choice only updates
     * the visible count.
     */
    public PanierViewHolder(View itemView, final PanierItemNumberListener listener) {
        super(itemView);

        nameTicket = itemView.findViewById(R.id.view_holder_panier_name);
        prixTicket = itemView.findViewById(R.id.view_holder_panier_price);
        numberSelectedOfTicket = itemView.findViewById(R.id.view_holder_panier_number_selected);
        deleteTicket = itemView.findViewById(R.id.view_holder_panier_delete);
        imageTicket = itemView.findViewById(R.id.view_holder_panier_image_ticket);
        prixUnite = itemView.findViewById(R.id.view_holder_panier_prix_unite_chiffre);
        quantite = itemView.findViewById(R.id.view_holder_panier_quantite_chiffre);
        sousTotal = itemView.findViewById(R.id.view_holder_panier_sous_total_chiffre);
        textViewTotal = itemView.findViewById(R.id.view_holder_panier_total_chiffre);
        relativeTotal = itemView.findViewById(R.id.view_holder_panier_relative_total);
        relativeSelectNumbreTicket = itemView.findViewById(R.id.view_holder_panier_select_number);
        relativePrincipal = itemView.findViewById(R.id.panier_view_holder_relative);

        mTextvoriPlus = itemView.findViewById(R.id.voir_plus_acheter_ciewholder_textview);
        vtaRate = itemView.findViewById(R.id.view_holder_panier_tva_chiffre);

        this.listener = listener;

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

        relativeSelectNumbreTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lookups here swallow their failures: without a context no dialog opens, and
                // unreadable text falls back to 1.
                Context context = null;
                try {
                    context = itemView.getContext();
                } catch (Exception e) {

                }

                // The current count seeds the picker. For example, the text "3" opens it at 3,
                // while empty or non-numeric text opens it at 1.
                int oldValueNumber = 1;
                try {
                    oldValueNumber = Integer.valueOf(numberSelectedOfTicket.getText().toString());
                } catch (Exception e) {

                }


                if (context != null) {

                    // The picker offers 1 to 9 and wraps from 9 back to 1.
                    final MaterialNumberPicker numberPicker = new MaterialNumberPicker.Builder(context)
                            .minValue(1)
                            .maxValue(9)
                            .defaultValue(oldValueNumber)
                            .separatorColor(R.color.tickets_c2)
                            .textColor(R.color.tickets_c4)
                            .enableFocusability(false)
                            .wrapSelectorWheel(true)
                            .build();
                    new AlertDialog.Builder(context)
                            .setView(numberPicker)
                            .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The text is updated before the listener call, so the row
                                    // shows the new count even when no listener is set.
                                    numberSelectedOfTicket.setText(numberPicker.getValue() + "");

                                    if (itelmPosition >= 0) {
                                        if (listener != null) {
                                            listener.changePanierItem(itelmPosition, numberPicker.getValue());
                                        }
                                    }
                                }
                            })
                            .show();
                }
            }
        });
    }


    /**
     * With a null item only the total row is hidden and the position stored; the other views keep
     * their previous content.
     */
    public void bindViewHolder(PanierItem item, String totalAmout, Boolean totalWillshow, int postion) {

        relativeTotal.setVisibility(View.GONE);
        itelmPosition = postion;

        if (item != null) {
            this.item = item;
            // The value from getShopItemMaxBuy fills both the picker count and the quantity field;
            // null shows empty text.
            numberSelectedOfTicket.setText(item.getShopItemMaxBuy() != null ? item.getShopItemMaxBuy() : "");
            quantite.setText(item.getShopItemMaxBuy() != null ? item.getShopItemMaxBuy() : "");

            ShopItem shopItem = null;

            try {
                // The item's id string must parse as an integer. Only SQLException from the lookup
                // is caught here, and it leaves shopItem null.
                shopItem = new ShopItemDaoI(itemView.getContext()).getByID(Integer.parseInt(item.getShopItemId()));

                // A final copy is needed for the anonymous listener; when shopItem turns out null,
                // the branch below removes this listener again.
                final ShopItem shopItemFinal = shopItem;

                mTextvoriPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new ShowPageDetail(shopItemFinal, null));
                    }
                });

            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (shopItem != null) {
                nameTicket.setText(shopItem.getShopItemName() != null ? shopItem.getShopItemName() : "");
                // The currency string follows the price directly with no space, so "2.5" is shown
                // as "2.5" immediately followed by the currency.
                prixTicket.setText(shopItem.getShopItemPrice() != null ? String.format("%s%s", shopItem.getShopItemPrice(), itemView.getContext().getString(R.string.default_currency)) : "");
                prixUnite.setText(shopItem.getShopItemPrice() != null ? shopItem.getShopItemPrice() : "");

                vtaRate.setText(shopItem.getShopItemVAT() != null ? shopItem.getShopItemVAT() : "");

                // Subtotal is price times quantity, both parsed as floats. Price "2.5" and
                // quantity "3" give 7.5, which AppUtils.updateWithTwodigits formats.
                if (shopItem.getShopItemPrice() != null && item.getShopItemMaxBuy() != null) {
                    DecimalFormat form = new DecimalFormat();
                    form.setMaximumFractionDigits(2);
                    Float total = Float.parseFloat(shopItem.getShopItemPrice()) * Float.parseFloat(item.getShopItemMaxBuy());
                    if (total != null) {
                        sousTotal.setText(AppUtils.updateWithTwodigits(total));
                    }
                } else {
                    sousTotal.setText("");
                }

                if (shopItem.getShopItemImage() != null) {

                    Glide.with(itemView.getContext())
                            .load(shopItem
                                    .getShopItemImage())
                            .into(imageTicket);
                } else {
                    // Loading null through Glide clears whatever image a recycled row still shows.
                    Glide.with(itemView.getContext()).load((String) null).into(imageTicket);
                }
            } else {
                // No product was found, so every product text is blanked and the detail link is
                // disabled, keeping the row from opening the previous item's page.
                nameTicket.setText("");
                prixTicket.setText("");
                prixUnite.setText("");
                vtaRate.setText("");
                sousTotal.setText("");
                Glide.with(itemView.getContext()).load((String) null).into(imageTicket);
                mTextvoriPlus.setOnClickListener(null);
            }

            // totalWillshow is unboxed here, so it must be non-null. A null totalAmout shows the
            // row with its old text.
            if (totalWillshow) {
                relativeTotal.setVisibility(View.VISIBLE);
                if (totalAmout != null) {
                    textViewTotal.setText(totalAmout);
                }
            }
        }
    }
}
