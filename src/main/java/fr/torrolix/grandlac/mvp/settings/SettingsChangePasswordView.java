/*
 * Adds a callback the presenter invokes after the password changes.
 */
package fr.torrolix.grandlac.mvp.settings;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;

interface SettingsChangePasswordView  extends BaseFragmentView {

    void changePasswordSuccess();
}
