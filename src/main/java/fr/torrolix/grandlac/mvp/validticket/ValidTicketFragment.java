package fr.torrolix.grandlac.mvp.validticket;

import android.support.v4.app.Fragment;

import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.grandlac.ui.validticket.TicketDetailFragment;

/**
 * The validated-ticket screen as the older home (HomeFragment) opens it: the same screen the
 * current home opens, ui.validticket.TicketDetailFragment, which reads the ticket under
 * Config.MY_VALID_TICKET from the arguments the caller sets.
 */
public final class ValidTicketFragment {

    private ValidTicketFragment() {
    }

    public static Fragment newInstance() {
        return TicketDetailFragment.Companion.newInstance(null);
    }

    public interface OnFragmentInteractionListener extends BaseFragment.OnFragmentInteractionListener {
    }
}
