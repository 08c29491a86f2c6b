/*
 * Declares what presenters may ask of the hosting activity in the Mosby MVP setup: snackbar
 * messages, fragment replacement, toolbar, drawer and full-screen control, progress display,
 * status and action bar sizes, Retrofit call registration and user lookups.
 */
package fr.torrolix.grandlac.mvp.base.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.hannesdorfmann.mosby.mvp.MvpView;

import fr.torrolix.grandlac.config.NavigationDrawerItemInterface;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;

import java.io.File;
import java.util.List;

import retrofit2.Call;

public interface BaseActivityView extends MvpView {
    Context getContext();

    void displaySnakeBar(String text);

    void displaySnakeBar(View view, String text);

    void displaySnakeBar(final View view, final String text, final View.OnClickListener onClickListener);

    /**
     * The replaceFragment overloads differ in what they take: the fragment alone, the fragment
     * plus a clearBackStack flag, or both of those plus a Bundle of arguments.
     */
    void replaceFragment(final Fragment fragmentAdded);

    int updatePopupWindow(boolean isOpened);

    File getExternalFilesDir(String mediaStorageDir);

    int getStatusBarHeight();

    int getActionBarHeight();

    boolean isStatusBarTransparent();

    void setFullScreen();

    void restaureFullScreen();

    void dismissWindow();

    void setDrawerIndicatorEnabled(boolean enabled);

    void updateToolbarTextOrImage(String text);

    void updateToolbarTextOrImage(final Integer drawable);

    void showProgress();

    void hideProgress();

    void closeSideMenu();

    void openSelectMenuItem(final NavigationDrawerItemInterface navigationDrawerItem);

    int getDefaultPaddingForFragment();

    void replaceFragment(final Fragment fragmentAdded, boolean clearBackStack);

    void replaceFragment(final Fragment fragmentAdded, Bundle args, boolean clearBackStack);

    /**
     * addRetrofitCall takes a raw Call, while addRetrofitCalls is generic over the response type
     * so that a typed list can be passed in one call.
     */
    void addRetrofitCall(final Call call);

    <T> void addRetrofitCalls(final List<Call<T>> calls);

    List<User> getAllUsers();

    void launchFragment();

    void addProfilRequest();

    boolean isMapOnTicketActivatedOnShopAndHome();

    boolean requireConnexion(boolean cancelable);
}
