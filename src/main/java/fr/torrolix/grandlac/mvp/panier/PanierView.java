/*
 * Callbacks a cart view receives from the saved-card lookup: the non-empty card list, no saved
 * card, or a failed request.
 */
package fr.torrolix.grandlac.mvp.panier;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;
import fr.torrolix.ticketvirtuelle.library.models.cardlist.EXTRA;

import java.util.ArrayList;

public interface PanierView extends BaseFragmentView {
    public void requestWithCardToUse(ArrayList<EXTRA> leList);
    public void noRegistredCard();
    public void errorRetrievingCards();
}
