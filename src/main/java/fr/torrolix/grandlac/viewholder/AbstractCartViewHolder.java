/*
 * Binds one cart line in a RecyclerView. bindViewHolder hides both total rows, then
 * processPanierItem shows the selected count and looks up the matching ShopItem in the local
 * database by ID. processShopItem fills the name, price and image from it. On the line whose
 * position equals the cart size, processLastItem reveals the total above or below. These steps are
 * protected, and the class is not final, so subclasses may override them and use the same views.
 */
package fr.torrolix.grandlac.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fr.torrolix.grandlac.R;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.ShopItemDaoI;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;

import java.sql.SQLException;

public class AbstractCartViewHolder extends RecyclerView.ViewHolder {

    protected final Context context;

    protected TextView nameTicket;
    protected TextView prixTicket;
    protected TextView numberSelectedOfTicket;
    protected ImageView imageTicket;
    protected TextView textViewTotalUp;
    protected RelativeLayout relativeTotalUp;
    protected TextView textViewTotalDown;
    protected RelativeLayout relativeTotalDown;
    protected RelativeLayout relativeSelectNumbreTicket;
    protected RelativeLayout relativePrincipal;

    /**
     * Each view is looked up once here. The total rows are null-checked wherever they are used, so
     * a layout may leave them out; the name, price, count and image views are used without checks
     * and must exist.
     */
    protected AbstractCartViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        this.nameTicket = (TextView) itemView.findViewById(R.id.view_holder_panier_name);
        this.prixTicket = (TextView) itemView.findViewById(R.id.view_holder_panier_price);
        this.numberSelectedOfTicket = (TextView) itemView.findViewById(R.id.view_holder_panier_number_selected);
        this.imageTicket = (ImageView) itemView.findViewById(R.id.view_holder_panier_image_ticket);
        this.textViewTotalUp = (TextView) itemView.findViewById(R.id.view_holder_panier_total_chiffre_up);
        this.relativeTotalUp = (RelativeLayout) itemView.findViewById(R.id.view_holder_panier_relative_total_up);
        this.textViewTotalDown = (TextView) itemView.findViewById(R.id.view_holder_panier_total_chiffre_down);
        this.relativeTotalDown = (RelativeLayout) itemView.findViewById(R.id.view_holder_panier_relative_total_down);
        this.relativeSelectNumbreTicket = (RelativeLayout) itemView.findViewById(R.id.view_holder_panier_select_number);
        this.relativePrincipal = (RelativeLayout) itemView.findViewById(R.id.panier_view_holder_relative);


    }

    /**
     * Hides both total rows first because holders are recycled: without this, a total row shown
     * for the last item would stay visible after the holder is rebound to another position.
     */
    public void bindViewHolder(PanierItem item
            , String total
            , int position
            , int size) {

        if(this.relativeTotalUp != null){
            this.relativeTotalUp.setVisibility(View.GONE);
        }

        if(this.relativeTotalDown != null){
            this.relativeTotalDown.setVisibility(View.GONE);
        }

        processPanierItem(item, total, position, size);
    }

    /**
     * A null item leaves every view as it was, apart from the total rows the caller has already
     * hidden.
     */
    protected void processPanierItem(PanierItem item, String total, int cartItemPosition, int cartSize) {
        if (item != null) {
            // Shows the item's shopItemMaxBuy text as the count, or a blank when it is null.
            this.numberSelectedOfTicket.setText((item.getShopItemMaxBuy() != null) ? item.getShopItemMaxBuy() : "");

            ShopItem shopItem = null;
            try {
                ShopItemDaoI shopItemDaoI = new ShopItemDaoI(this.itemView.getContext());
                // Reads the shop item synchronously on the binding thread. A non-numeric shop item
                // ID throws NumberFormatException, which is not caught here; a SQLException is
                // only logged and leaves shopItem null.
                shopItem = shopItemDaoI.getByID(Integer.parseInt(item.getShopItemId()));
            } catch (SQLException _e) {
                _e.printStackTrace();
            }

            // When the lookup finds nothing, the name, price and image are cleared.
            if (shopItem != null) {
                processShopItem(shopItem);
            } else {
                this.nameTicket.setText("");
                this.prixTicket.setText("");
                // Loading a null model through Glide clears any image left in the view from a
                // previous binding.
                Glide.with(this.itemView.getContext()).load((String) null).into(this.imageTicket);
            }

            // Position and size must be on the same scale for the total to appear. With position 2
            // and size 2 the row gets the total; with position 2 and size 3 it does not.
            if (cartSize == cartItemPosition) {
                processLastItem(total, cartItemPosition);
            }
        }
    }

    /**
     * Position 0 puts the total in the upper row and any other position uses the lower row. For
     * example, a match at 0 shows relativeTotalUp and a match at 4 shows relativeTotalDown. A null
     * total still shows the row but leaves its text unchanged.
     */
    protected void processLastItem(String total, int cartItemPosition) {

        RelativeLayout relativeLayoutToShow;
        TextView textViewToUpdateTotal;
        if(cartItemPosition == 0){
            relativeLayoutToShow = this.relativeTotalUp;
            textViewToUpdateTotal = this.textViewTotalUp;
        }else{
            relativeLayoutToShow = this.relativeTotalDown;
            textViewToUpdateTotal = this.textViewTotalDown;
        }

        if (relativeLayoutToShow != null) {
            relativeLayoutToShow.setVisibility(View.VISIBLE);
        }
        if(total != null && textViewToUpdateTotal != null) {
            textViewToUpdateTotal.setText(total);
        }

    }

    /**
     * A null image URL keeps whatever the ImageView already held. The not-found branch of
     * processPanierItem clears the image instead.
     */
    protected void processShopItem(ShopItem shopItem) {
        this.nameTicket.setText((shopItem.getShopItemName() != null) ? shopItem.getShopItemName() : "");
        this.prixTicket.setText((shopItem.getShopItemPrice() != null) ? shopItem.getShopItemPrice() : "");
        if (shopItem.getShopItemImage() != null) {
            Glide.with(this.itemView.getContext())
                    .load(shopItem.getShopItemImage())
                    .into(this.imageTicket);
        }
    }

}
