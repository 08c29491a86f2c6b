/*
 * Lets LastPurchasesPresenter hand the loaded payment history to the screen that displays it.
 */
package fr.torrolix.grandlac.mvp.lastpurchases;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;
import fr.torrolix.ticketvirtuelle.library.models.historyreponse.History;

import java.util.ArrayList;

public interface LastPurchasesView extends BaseFragmentView {

    void showHistoryList(ArrayList<History> history);
}
