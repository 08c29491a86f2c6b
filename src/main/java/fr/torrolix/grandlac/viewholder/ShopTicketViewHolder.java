/*
 * Binds a shop item to a list row for buying tickets: name, price with currency, an image loaded
 * through Glide, a document-status badge and a quantity selector. The quantity lives only as the
 * text of mTextNumberSelected. Each bind resets it to "1", the number-picker dialog or
 * ShowNewNumberSelected can change it, and the add-to-basket click parses it back. That click
 * passes the quantity to the listener with the bound position, the item's ItemType and the item.
 * The ItemType comes from the statuses of the item's documents and also chooses the badge text,
 * colour and icon. In event mode, adding is allowed only while the owned quantity is below the
 * maximum, and the quantity picker is switched off.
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
import fr.torrolix.grandlac.callback.ShopItemNumberListener;
import fr.torrolix.grandlac.callback.ShowPageDetail;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.ItemType;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.DocumentStatus;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserDocument;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class ShopTicketViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected TextView mTextNameOfProduct;
    protected TextView mTextProceOfProduct;
    protected TextView mTextvoriPlus;
    protected RelativeLayout mLauoutselexctAchat;
    protected TextView mTextNumberSelected;
    protected ImageView imageTicket;
    protected RelativeLayout mRelativeAddInPanier;
    protected RelativeLayout relativePrincipal;
    protected ImageView mVouchersImg;
    protected ImageView mVouchersStatus;
    protected TextView mVouchersTV;
    protected ImageView ivAddToBasket;
    protected ImageView ivChangeNumberSelected;
    ShopItemNumberListener listener;
    /**
     * Adapter position from the last bind, -1 until then. ShowNewNumberSelected compares against
     * it so that only the matching row updates.
     */
    private int itelmPosition = -1;
    /**
     * Item from the last non-null bind. The "see more" click reads it when tapped, so a recycled
     * holder always posts its current item.
     */
    private ShopItem mItemInAction;
    private int position = -1;

    public ShopTicketViewHolder(View itemView, ShopItemNumberListener listener) {
        super(itemView);
        mTextNameOfProduct = (TextView) itemView.findViewById(R.id.name_of_tickets);
        mTextProceOfProduct = (TextView) itemView.findViewById(R.id.text_price_viewholder_accheter);
        mTextvoriPlus = (TextView) itemView.findViewById(R.id.voir_plus_acheter_ciewholder_textview);
        mLauoutselexctAchat = (RelativeLayout) itemView.findViewById(R.id.select_number_ticket_shop_viewholder);
        mTextNumberSelected = (TextView) itemView.findViewById(R.id.text_shopviewholder_number);
        imageTicket = (ImageView) itemView.findViewById(R.id.view_holder_shop_ticket_image_ticket);
        mRelativeAddInPanier = (RelativeLayout) itemView.findViewById(R.id.view_holder_shop_ticket_add_panier);
        relativePrincipal = (RelativeLayout) itemView.findViewById(R.id.shop_ticket_view_holder_relative);
        mVouchersImg = (ImageView) itemView.findViewById(R.id.iv_add_attachment);
        mVouchersStatus = (ImageView) itemView.findViewById(R.id.img_document_status);
        mVouchersTV = (TextView) itemView.findViewById(R.id.tv_documents_status);
        ivAddToBasket = (ImageView) itemView.findViewById(R.id.img_add_basket);
        ivChangeNumberSelected = (ImageView) itemView.findViewById(R.id.view_holder_shop_icon_select);

        this.listener = listener;

        itemView.setOnClickListener(this);
        mTextvoriPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ShowPageDetail(mItemInAction, null));

            }
        });
        mLauoutselexctAchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no context, no dialog opens and the count stays as it is.
                Context context = null;
                try {
                    context = itemView.getContext();
                } catch (Exception e) {
                }
                // The picker starts from the count shown on screen: "3" opens it at 3. Text that
                // does not parse as a number falls back to 1.
                int defaultValue = 1;
                try {
                    defaultValue = Integer.valueOf(mTextNumberSelected.getText().toString());
                } catch (Exception e) {
                }
                if (context != null) {
                    // Values run from 1 to 9 and wrap around. The choice is written back only when
                    // OK is pressed, so closing the dialog any other way keeps the old count.
                    final MaterialNumberPicker numberPicker = new MaterialNumberPicker.Builder(context)
                            .minValue(1)
                            .maxValue(9)
                            .defaultValue(defaultValue)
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
                                    mTextNumberSelected.setText("" + numberPicker.getValue());
                                }
                            })
                            .show();

                }

            }
        });
    }


    /**
     * Click listeners are rebuilt on every bind and capture the item and its type, so a recycled
     * row never adds the previous item. A null item changes nothing except the stored positions.
     */
    public void bindViewHolder(ShopItem shopItem, int position) {
        this.position = position;
        itelmPosition = this.position;

        if (shopItem != null) {

            ItemType type = getTypeOfItemShop(shopItem);
            show(type);
            mRelativeAddInPanier.setOnClickListener(addToPanier(shopItem, type));
            mVouchersImg.setOnClickListener(goToDocument(shopItem));

            mItemInAction = shopItem;
            // An item with no products is faded to 0.4 alpha. Its listeners stay attached.
            if (mItemInAction.getProducts() != null && mItemInAction.getProducts().size() > 0) {
                itemView.setAlpha(1.0f);
            } else {
                itemView.setAlpha(0.4f);
            }
            mTextNameOfProduct.setText(shopItem.getShopItemName() != null ? shopItem.getShopItemName() : "");
            // The price is the raw value, a space, then the currency string; a null price gives an
            // empty label.
            String price = shopItem.getShopItemPrice() != null ? shopItem.getShopItemPrice() + " " + itemView.getContext().getString(R.string.default_currency) : "";
            mTextProceOfProduct.setText(price);
            if (shopItem.getShopItemImage() != null) {
                Glide.with(itemView.getContext()).load(shopItem.getShopItemImage()).into(imageTicket);
            } else {
                // Loading a null model still issues a request for this view, so a recycled row
                // does not keep the previous item's picture.
                Glide.with(itemView.getContext()).load((String) null).into(imageTicket);
            }
            if (ConfigurationHelper.isAppEvent()) {
                // adding is allowed only while the owned quantity is below the maximum
                boolean isAddOK = false;
                // Uses only the first product. With maxOwned "5" and qtyOwned "3", 5 - 3 = 2 > 0
                // and adding is enabled. A missing product, a null value or a non-numeric string
                // throws, and adding stays disabled.
                try {
                    isAddOK = Integer.parseInt(shopItem.getProducts().get(0).getProduct().getMaxOwned()) - Integer.parseInt(shopItem.getProducts().get(0).getProduct().getQtyOwned()) > 0;
                } catch (Exception e) {
                }
                if (isAddOK) {
                    mRelativeAddInPanier.setEnabled(true);
                    ivAddToBasket.setImageAlpha(255);
                    ivChangeNumberSelected.setImageAlpha(255);
                    mTextNumberSelected.setAlpha(1f);
                } else {
                    mRelativeAddInPanier.setEnabled(false);
                    ivAddToBasket.setImageAlpha(125);
                    ivChangeNumberSelected.setImageAlpha(125);
                    mTextNumberSelected.setAlpha(.4f);
                }
                // A disabled view gets no clicks, so in event mode the quantity changes only
                // through ShowNewNumberSelected.
                mLauoutselexctAchat.setEnabled(false);
            }


            mItemInAction = shopItem;

            // Resets the count on every bind, discarding any choice left on a recycled row.
            mTextNumberSelected.setText("1");
        }
    }

    @NotNull
    private View.OnClickListener goToDocument(final ShopItem shopItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.goToDocumentFragment(shopItem);
            }
        };
    }

    @NotNull
    private View.OnClickListener addToPanier(final ShopItem shopItem, final ItemType itemType) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.addInPanier(position, Integer.valueOf(mTextNumberSelected.getText().toString()), itemType, shopItem);
                }
            }
        };
    }

    /**
     * Does nothing before the first bind with an item, and when the positions differ. For example,
     * (4, 2) changes only the holder last bound at position 2.
     */
    public void ShowNewNumberSelected(int number, int itelmPosition) {
        if (mItemInAction != null) {
            if (itelmPosition == this.itelmPosition) {
                mTextNumberSelected.setText(String.valueOf(number));
            }

        }

    }

    /**
     * DIRECT hides the attachment icon and the status circle and sets the label to INVISIBLE,
     * which keeps its layout space. The other three types show all three views, each with its own
     * text, colour and circle drawable.
     */
    private void show(ItemType type) {
        switch (type) {
            case DIRECT:
                mVouchersTV.setText(R.string.home_shop_label_direct_purchase);
                mVouchersTV.setVisibility(View.INVISIBLE);
                mVouchersTV.setTextColor(itemView.getContext().getResources().getColor(R.color.tickets_c4));
                mVouchersImg.setVisibility(View.GONE);
                mVouchersStatus.setVisibility(View.GONE);
                break;
            case MANDATORY:
                mVouchersTV.setText(R.string.home_shop_label_doc_mandatory);
                mVouchersTV.setVisibility(View.VISIBLE);
                mVouchersTV.setTextColor(itemView.getContext().getResources().getColor(R.color.color_pink));
                mVouchersImg.setVisibility(View.VISIBLE);
                mVouchersStatus.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.ic_boutique_circle_pink));
                mVouchersStatus.setVisibility(View.VISIBLE);
                break;
            case PROGRESS:
                mVouchersTV.setText(R.string.home_shop_label_doc_progress);
                mVouchersTV.setVisibility(View.VISIBLE);
                mVouchersTV.setTextColor(itemView.getContext().getResources().getColor(R.color.color_purple_progress));
                mVouchersImg.setVisibility(View.VISIBLE);
                mVouchersStatus.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.ic_boutique_circle_attente));
                mVouchersStatus.setVisibility(View.VISIBLE);
                break;
            case UPDATE:
                mVouchersTV.setText(R.string.home_shop_label_doc_update);
                mVouchersTV.setVisibility(View.VISIBLE);
                mVouchersTV.setTextColor(itemView.getContext().getResources().getColor(R.color.color_orange_update));
                mVouchersImg.setVisibility(View.VISIBLE);
                mVouchersStatus.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.ic_boutique_circle_nok));
                mVouchersStatus.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * No documents, or every document VALID, gives DIRECT. Otherwise an EXPIRED or INVALID
     * document gives UPDATE, then a PENDING or VALIDATING one gives PROGRESS, and anything else
     * stays MANDATORY. For example, documents [VALID, PENDING] are not all valid and none is
     * expired, so the result is PROGRESS.
     */
    private ItemType getTypeOfItemShop(ShopItem shopItem) {
        ItemType type = ItemType.MANDATORY;
        if (!hasNoDocument(shopItem) && !hasAllDocumentsValid(shopItem)) {
            if (hasDocumentToUpdate(shopItem)) {
                type = ItemType.UPDATE;
            } else if (hasDocumentInProgress(shopItem)) {
                type = ItemType.PROGRESS;
            }
        } else {
            type = ItemType.DIRECT;
        }
        return type;
    }

    /**
     * Scans documents in order and returns false at the first one without a user document,
     * whatever statuses come after it.
     */
    private boolean hasDocumentToUpdate(ShopItem shopItem) {
        for (UserDocument documents : shopItem.getDocuments()) {
            UserDocument userDocument = documents.getUserDocument();
            if (userDocument == null) {
                return false;
            }
            if (userDocument.getStatus().equals(DocumentStatus.EXPIRED) || userDocument.getStatus().equals(DocumentStatus.INVALID)) {
                return true;

            }
        }
        return false;
    }

    /**
     * Uses the same early stop on a missing user document as hasDocumentToUpdate, here looking for
     * PENDING or VALIDATING.
     */
    private boolean hasDocumentInProgress(ShopItem shopItem) {
        for (UserDocument documents : shopItem.getDocuments()) {
            UserDocument userDocument = documents.getUserDocument();
            if (userDocument == null) {
                return false;
            }
            if (userDocument.getStatus().equals(DocumentStatus.PENDING) || userDocument.getStatus().equals(DocumentStatus.VALIDATING)) {
                return true;

            }
        }
        return false;
    }

    /**
     * An empty document list makes the item a direct purchase.
     */
    private boolean hasNoDocument(ShopItem shopItem) {
        return shopItem.getDocuments().size() == 0;
    }

    /**
     * Returns true for an empty list, because the loop never runs. A document without a user
     * document counts as not valid.
     */
    private boolean hasAllDocumentsValid(ShopItem shopItem) {
        for (UserDocument documents : shopItem.getDocuments()) {
            UserDocument userDocument = documents.getUserDocument();
            if (userDocument == null) {
                return false;
            }
            if (!userDocument.getStatus().equals(DocumentStatus.VALID)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Taps on the whole row arrive here and trigger nothing; every action is attached to a child
     * view.
     */
    @Override
    public void onClick(View v) {
    }

}
