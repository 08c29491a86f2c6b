/*
 * View contract for the news screen that adds no methods to BaseFragmentView.
 */
package fr.torrolix.grandlac.mvp.actualite;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;

public interface ActualiteView extends BaseFragmentView {

}
