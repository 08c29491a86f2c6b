/*
 * Shop screen fragment that requires authentication. Depending on whether profiling is enabled, it
 * wires its buttons to open the settings fragment for adding or editing a child profile, plus a
 * skip link back to the initial fragment. One shared instance is kept in a static field:
 * getInstance creates it on first use, and newInstance always replaces it. onDestroy clears the
 * field only when the destroyed fragment is still the shared one, so destroying an older instance
 * leaves a newer one in place. Null checks let the layout omit any of the views.
 */
package fr.torrolix.grandlac.mvp.shop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.FeaturesHelper;
import fr.torrolix.grandlac.helper.RedirectionTickethelper;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.grandlac.mvp.base.view.BaseActivityView;
import fr.torrolix.grandlac.mvp.settings.SettingsFragmentKt;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ShopFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ShopFragment extends BaseFragment<ShopView, ShopPresenter, ShopFragment.OnFragmentInteractionListener> implements ShopView {

    /**
     * Static reference returned by getInstance; it stays set until the matching fragment is
     * destroyed.
     */
    static ShopFragment mFragment;

    @Override
    @NonNull
    public ShopPresenter createPresenter() {
        return new ShopPresenter();
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_shop;
    }

    @Override
    protected void bindViews(View view) {

    }

    public ShopFragment() {
        // Required empty public constructor
    }

    public static ShopFragment getInstance() {
        if (mFragment == null) {
            newInstance();
        }
        return mFragment;
    }


    public static ShopFragment newInstance() {
        mFragment = new ShopFragment();

        return mFragment;
    }

    @Override
    public NavigationDrawerItem getMenuItem() {
        // No navigation drawer entry is tied to this screen.
        return null;
    }


    @Override
    public Integer getTitle() {
        return R.string.menu_label_shop_base;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public boolean isProfilSelectControlsShown() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View profilingContainer = view.findViewById(R.id.profiling_enabled_container);
        Button buttonAddKid = (Button) view.findViewById(R.id.button_add_kid);
        Button buttonEditKid = (Button) view.findViewById(R.id.button_edit_kid);
        TextView buttonSkip = (TextView) view.findViewById(R.id.validate_registration_button_skip);

        // With profiling on, the container is shown, add opens a blank settings fragment, and edit
        // opens SettingsFragmentKt.getInstance(true). The add button is wired only when the
        // container exists.
        if (FeaturesHelper.isProfilingEnabled()) {

            if(profilingContainer != null) {
                profilingContainer.setVisibility(View.VISIBLE);
                if(buttonAddKid != null) {
                    buttonAddKid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.replaceFragment(new SettingsFragmentKt());
                        }
                    });
                }
            }

            if(buttonEditKid != null) {
                buttonEditKid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.replaceFragment(SettingsFragmentKt.getInstance(true));
                    }
                });
            }

        } else {
            // With profiling off, the container is hidden and edit opens a blank settings
            // fragment, the same target add uses when profiling is on. The add button gets no
            // listener here.
            if(profilingContainer != null) {
                profilingContainer.setVisibility(View.GONE);
            }

            if(buttonEditKid != null) {
                buttonEditKid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.replaceFragment(new SettingsFragmentKt());
                    }
                });
            }
        }

        if(buttonSkip != null) {
            buttonSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity() is cast to BaseActivityView, so the host activity must
                    // implement it or the click throws ClassCastException.
                    RedirectionTickethelper.openInitFragment(getActivity().getSupportFragmentManager(), (BaseActivityView) getActivity());
                }
            });
        }

    }

    /**
     * Declares nothing of its own; the host only needs what BaseFragment's listener declares, such
     * as the replaceFragment used above.
     */
    public interface OnFragmentInteractionListener extends BaseFragment.OnFragmentInteractionListener {
    }

    @Override
    public void onDestroy() {
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
    }
}
