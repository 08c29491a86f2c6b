/*
 * View contract for the main activity that adds nothing to BaseActivityView.
 */
package fr.torrolix.grandlac.mvp.main;

import fr.torrolix.grandlac.mvp.base.view.BaseActivityView;

public interface MainActivityView extends BaseActivityView {

}
