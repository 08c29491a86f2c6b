/*
 * Binds a read-only cart row for the overview step, showing the row's total price and, for
 * products with fields, the values the user picked. The userChoices map is given once at
 * construction and handed to each new field adapter, so every row built with the same map reads
 * the same selections. bindViewHolder goes straight to processPanierItem, whose override runs the
 * inherited binding first and then writes the per-item total.
 */
package fr.torrolix.grandlac.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.adapters.ShopItemFieldAdapterOverview;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.helper.FeaturesHelper;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;

import java.util.HashMap;

public class CartViewHolderStep4 extends AbstractCartViewHolder {


    protected RecyclerView fieldsRecyclerView;

    protected RelativeLayout fieldsRelativeLayout;

    /**
     * Nested map of choices supplied by the caller; this holder only passes it on to the field
     * adapter.
     */
    HashMap<String, HashMap<String, String>> userChoices;


    private ShopItemFieldAdapterOverview fieldsAdapter;

    private PanierItem item;


    TextView priceTotalForItem;

    public CartViewHolderStep4(View itemView, HashMap<String, HashMap<String, String>> userChoices) {
        super(itemView);
        this.userChoices = userChoices;
        fieldsRecyclerView = itemView.findViewById(R.id.view_holder_middle_container_recyclerview);

        priceTotalForItem = itemView.findViewById(R.id.view_holder_panier_price_total_text);

        fieldsRelativeLayout = itemView.findViewById(R.id.view_holder_middle_container);
    }


    @Override
    public void bindViewHolder(PanierItem panierItem, String s, int position, int lastPosition) {
        // Unlike the step 1 and step 3 holders, this one hides no total rows before binding.
        processPanierItem(panierItem, s, position, lastPosition);
    }


    @Override
    protected void processPanierItem(PanierItem panierItem, String s, int position, int lastPosition) {
        super.processPanierItem(panierItem, s, position, lastPosition);

        // Runs after the inherited binding, so the per-item total is written last.
        initTotalFormItem(panierItem);

    }

    private void initTotalFormItem(PanierItem panierItem) {

        // The total comes from AppUtils.calculateTotalForItem and is shown with the helper that
        // does not force two decimals.
        float totalItemCal = AppUtils.calculateTotalForItem(panierItem);

        priceTotalForItem.setText(AppUtils.updateWithoutTwodigits(totalItemCal));

    }

    @Override
    protected void processShopItem(ShopItem shopItem) {
        super.processShopItem(shopItem);

        // FeaturesHelper.hasFields decides first. When it returns false the field container is
        // hidden; otherwise a fresh overview adapter is attached only if the field list is
        // non-null and non-empty.
        if (FeaturesHelper.hasFields(shopItem)) {
            //Init fields
            if (shopItem.getFields() != null && !shopItem.getFields().isEmpty()) {
                fieldsAdapter = new ShopItemFieldAdapterOverview(context, shopItem, userChoices);

                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                fieldsRecyclerView.setLayoutManager(layoutManager);
                fieldsRecyclerView.setAdapter(fieldsAdapter);
                fieldsRelativeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            fieldsRelativeLayout.setVisibility(View.GONE);
        }
    }

}
