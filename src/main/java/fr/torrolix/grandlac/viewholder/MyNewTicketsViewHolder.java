/*
 * Displays one owned ticket product with its name, remaining quantity and image, plus an activate
 * button. Binding stores the product. Tapping the button posts an ActivateTicketEvent carrying
 * that product on the default EventBus, so whichever subscriber is registered handles activation;
 * nothing is posted before the first bind.
 */
package fr.torrolix.grandlac.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.callback.ActivateTicketEvent;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets;

import org.greenrobot.eventbus.EventBus;

public class MyNewTicketsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


    private ImageView mImageTicket;
    private TextView mTextQuantite;
    private TextView mTextNameProduct;
    /**
     * Set only by bindViewHolder; onClick checks it for null so a tap before binding is ignored.
     */
    private ProductMyTickets mItemType;
    private RelativeLayout mLayoutButtonActivate;
    private TextView remaininTextLabel;

    public MyNewTicketsViewHolder(View itemView) {
        super(itemView);

        this.mImageTicket = itemView.findViewById(R.id.viewholder_my_ticket_image_ticket);
        this.mTextNameProduct = itemView.findViewById(R.id.viewholder_my_ticket_name_text);
        this.mTextQuantite = itemView.findViewById(R.id.viewholder_my_ticket_number_restant);
        this.mLayoutButtonActivate = itemView.findViewById(R.id.button_activate_ticket);
        this.remaininTextLabel = itemView.findViewById(R.id.viewholder_my_ticket_number_text);
        this.mLayoutButtonActivate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mItemType != null) {
            EventBus.getDefault().post(new ActivateTicketEvent(mItemType));
        }
    }


    /**
     * item must be non-null, since its name is read right away.
     */
    public void bindViewHolder(ProductMyTickets item) {
        mItemType = item;
        mTextNameProduct.setText(mItemType.getProductName());
        if (mItemType.getMyTickets() != null) {
            Integer userQuantity = mItemType.getMyTickets().getUserQuantity();
            if (userQuantity != null) {
                mTextQuantite.setText(userQuantity.toString());
                // A quantity above 1 picks the plural label, while 0 or 1 picks the singular one.
                // A missing quantity leaves both texts as they were.
                if (userQuantity > 1) {
                    remaininTextLabel.setText(R.string.all_tickets_label_travels_many_base);
                } else {
                    remaininTextLabel.setText(R.string.all_tickets_label_travels_base);
                }
            }
        }


        // Glide first shows a thumbnail at half the full size while the full image loads into the
        // view.
        Glide
                .with(mImageTicket.getContext())
                .load(mItemType.getProductImageURL())
                .thumbnail(0.5f)
                .into(mImageTicket);
    }
}
