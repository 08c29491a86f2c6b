/*
 * Shows one shop item passed in the fragment arguments under the key "tickets": its name, its
 * price followed by the default currency string, its description and, when present, an image
 * loaded with Glide. A single instance is kept in a static field. getInstance reuses it,
 * newInstance replaces it, and onDestroy clears it only when the destroyed fragment is the stored
 * one. The screen requires authentication and shows the profile selection controls, but it has no
 * navigation drawer entry.
 */
package fr.torrolix.grandlac.mvp.detailsticket;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;

public class DetailsTicketFragment extends BaseFragment<DetailsTicketView, DetailsTicketPresenter, DetailsTicketFragment.OnFragmentInteractionListener> implements DetailsTicketView  {

    /**
     * This is the bundle key under which the caller stores the ShopItem parcelable that
     * onViewCreated reads.
     */
    public static final String BUNDLE_DETAILFRAGME = "tickets";



    // Attributes
    protected TextView nameOfTicketsDetailsOfFragment;
    protected TextView textPriceDetailsFragment;
    protected TextView descriptionTextDetailTicketsFragment;
    protected ImageView imageTicket;

    static DetailsTicketFragment mFragment;


    @Override
    protected void bindViews(View view) {
        nameOfTicketsDetailsOfFragment = view.findViewById(R.id.name_of_tickets_details_of_fragment);
        textPriceDetailsFragment= view.findViewById(R.id.text_price_details_fragment);
        descriptionTextDetailTicketsFragment= view.findViewById(R.id.description_text_detail_tickets_fragment);
        imageTicket = view.findViewById(R.id.fragment_detail_ticket_image);
    }

    @Override
    public NavigationDrawerItem getMenuItem() {
        // No drawer item is linked to this screen.
        return null;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public boolean isProfilSelectControlsShown(){
        return true;
    }

    /**
     * Method to get an unique (singleton) instance of this fragment
     *
     * @return the running instance of this fragment
     */
    public static DetailsTicketFragment getInstance() {
        if (mFragment == null) {
            mFragment = newInstance();
        }
        return mFragment;
    }

    /**
     * This always creates a fresh fragment and overwrites the stored one, so a later getInstance
     * returns this new instance.
     */
    public static DetailsTicketFragment newInstance() {
        mFragment = new DetailsTicketFragment();
        return mFragment;
    }


    /**
     * @return the fragment title to be displayed in the Action Bar
     */
    @Override
    public Integer getTitle() {
       return R.string.product_seemore_title_ticket;
    }

    @Override
    public DetailsTicketPresenter createPresenter() {
        return new DetailsTicketPresenter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The caller must put the item in the arguments before the fragment is shown. A missing
        // item leaves the views as the layout defines them, because initUI ignores null.
        ShopItem item = getArguments().getParcelable(BUNDLE_DETAILFRAGME);

        initUI(item);
    }

    private void initUI(ShopItem shopItem){
        if (shopItem != null) {
            nameOfTicketsDetailsOfFragment.setText(shopItem.getShopItemName());
            // The price's string form is followed directly by the currency string with no
            // separator, so a price of 2.5 is shown as "2.5" plus that string.
            String price = shopItem.getShopItemPrice() + getString(R.string.default_currency);
            textPriceDetailsFragment.setText(price);
            descriptionTextDetailTicketsFragment.setText(shopItem.getShopItemDescription());
            // The image load is skipped when there is no image reference, which leaves the
            // layout's default in place.
            if (shopItem.getShopItemImage() != null) {
                Glide.with(getActivity()).load(shopItem.getShopItemImage()).into(imageTicket);
            }
        }
    }

    /**
     * @return the fragment layout
     */
    @Override
    public int getLayout() {
        return R.layout.fragment_detail_ticket;
    }

    public interface OnFragmentInteractionListener extends BaseFragment.OnFragmentInteractionListener {


    }

    @Override
    public void onDestroy() {
        // The field is cleared only for the stored instance, so a newer fragment created by
        // newInstance stays registered.
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
    }
}
