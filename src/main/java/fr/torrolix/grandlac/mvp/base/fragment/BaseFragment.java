/*
 * Common base for the app's MVP fragments. It inflates each subclass's layout, sets its top
 * padding from a host value, and forwards progress, snackbar, keyboard and navigation requests to
 * the host activity, which onAttach casts to L. Background work goes through subscribe, which runs
 * on a new thread, delivers on the main thread and tracks the observer in a CompositeDisposable.
 * Retrofit calls go to a RetrofitCallsHandler. Both are cleared in onDestroyView and again in
 * onDestroy, and wacherEnabled is true only between onResume and onPause.
 */
package fr.torrolix.grandlac.mvp.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.mosby.mvp.MvpFragment;

import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.helper.Logger;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.helper.RetrofitCallsHandler;
import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;
import fr.torrolix.grandlac.mvp.base.view.BaseActivityView;
import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;
import fr.torrolix.grandlac.mvp.connexion.ConnexionFragment;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Call;

public abstract class BaseFragment<T extends BaseFragmentView, P extends BaseFragmentPresenter<T>, L extends BaseFragment.OnFragmentInteractionListener> extends MvpFragment<T, P> implements BaseFragmentView {
    private static final String TAG = "BaseFragment";
    /**
     * Host set in onAttach and reset to null in onDetach, which is why the forwarding methods
     * check it for null.
     */
    protected L mListener;
    /**
     * Cleared rather than disposed on destruction, so the container stays usable and later
     * additions are still tracked.
     */
    protected CompositeDisposable mCompositeDisposable;
    /**
     * True only between onResume and onPause; subclasses can read it to ignore events while the
     * fragment is not resumed.
     */
    protected boolean wacherEnabled = false;
    /**
     * Collects calls registered through addRetrofitCall and addRetrofitCalls so they can be
     * disposed together with the view.
     */
    protected RetrofitCallsHandler retrofitCallsHandler = new RetrofitCallsHandler();

    /**
     * Replaces all four margins, and only when the layout params support margins; otherwise the
     * view is left unchanged.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Adds to the existing margins, with a null side counting as 0. For example, left 8 on a
     * leftMargin of 16 gives 24, while a null top keeps topMargin as it was.
     */
    public static void addMargins(View view, Integer left, Integer top, Integer right, Integer bottom) {

        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(p.leftMargin + (left == null ? 0 : left), p.topMargin + (top == null ? 0 : top), p.rightMargin + (right == null ? 0 : right), p.bottomMargin + (bottom == null ? 0 : bottom));
            view.requestLayout();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate: " + this.getClass().getName());
        // Created on each onCreate, before any subscribe call can add to it; subscribe depends on
        // this having run.
        mCompositeDisposable = new CompositeDisposable();
        // A subclass that needs login, opened while LoginHelper reports step 2 not reached, makes
        // the host launch a fragment. This relies on mListener, which onAttach sets before
        // onCreate runs.
        if (isAuthenticationRequired() && !LoginHelper.isConnectedStep2(getContext())) {
            mListener.launchFragment();

        }

        // A wrong time zone is detected here, but nothing is shown to the user
        if (!(this instanceof ConnexionFragment) && !AppUtils.isTimeZoneOk()) {
            if (getActivity() instanceof BaseActivityView) {
            }
        }
    }

    @Override
    public boolean requireConnexion(boolean fromMenuAction) {
        // Returns false while detached; otherwise the host decides.
        return mListener != null && mListener.requireConnexion(fromMenuAction);
    }

    public abstract boolean isAuthenticationRequired();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView: " + this.getClass().getName());
        // attachToRoot is false because the fragment manager, not the inflater, adds the returned
        // view to container.
        View rootView = inflater.inflate(getLayout(), container, false);
        bindViews(rootView);
        // Only top padding is set, and it replaces any padding the layout put on its root. For
        // example, a host value of 56 gives padding (0, 56, 0, 0).
        if (applyDefaultPadding()) {
            int defaultPadding = getDefaultPaddingForFragment();
            rootView.setPadding(0, defaultPadding, 0, 0);
            Log.d(TAG, "padding applyied on " + this.getClass().getSimpleName() + " : " + defaultPadding);
        } else
            Log.d(TAG, "no padding applyied on " + this.getClass().getSimpleName());
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        wacherEnabled = true;
    }

    @Override
    public void onPause() {
        wacherEnabled = false;
        super.onPause();
    }

    /**
     * Only valid while attached, because mListener is null before onAttach and after onDetach.
     */
    public int getDefaultPaddingForFragment() {
        return mListener.getDefaultPaddingForFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.d(TAG, "onAttach: " + this.getClass().getName());
        try {
            // The cast is unchecked because of erasure, so at runtime it only checks
            // OnFragmentInteractionListener, not the subclass's exact L.
            mListener = (L) context;
        } catch (Exception e) {
            // A failed cast is only logged and leaves mListener null.
            Logger.e(TAG, e);
        }
    }

    @Override
    public void onDetach() {
        Logger.d(TAG, "onDetach: " + this.getClass().getName());
        super.onDetach();
        // Reset after super.onDetach, so the null-checked forwarding methods below do nothing once
        // the fragment is detached.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        Logger.d(TAG, "onDestroyView: " + this.getClass().getName());
        super.onDestroyView();
        // Ends subscriptions and pending calls tied to the destroyed view; onDestroy repeats both
        // steps for anything registered after this point.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed())
            mCompositeDisposable.clear();
        if (retrofitCallsHandler != null)
            retrofitCallsHandler.dispose();
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy: " + this.getClass().getName());
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed())
            mCompositeDisposable.clear();
        if (retrofitCallsHandler != null)
            retrofitCallsHandler.dispose();
        super.onDestroy();
    }

    @Override
    public void addRetrofitCall(Call call) {
        // Calls registered here are disposed in onDestroyView and onDestroy.
        retrofitCallsHandler.addCall(call);
    }

    public <T> void addRetrofitCalls(List<Call<T>> calls) {
        retrofitCallsHandler.addCalls(calls);
    }

    @Override
    public DisposableCompletableObserver subscribe(Action action, DisposableCompletableObserver disposableObserver) {
        // The action runs on a new thread for each subscription, and completion arrives on the
        // main thread. The observer is added to mCompositeDisposable so it is cleared with the
        // view, and mCompositeDisposable must already exist from onCreate.
        DisposableCompletableObserver disposableCompletableObserver = Completable.fromAction(action)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Only logs; inside this anonymous Action, getClass returns the Action's
                        // class, not the fragment's.
                        Log.d(TAG, getClass().getName() + "run: disposed");
                    }
                })
                .subscribeWith(disposableObserver);

        mCompositeDisposable.add(disposableCompletableObserver);

        return disposableCompletableObserver;
    }

    @Override
    public <T> DisposableObserver<T> subscribe(Observable<T> observable, DisposableObserver<T> disposableObserver) {

        // Same threading as the Action variant: subscription on a new thread, delivery on the main
        // thread, with the observer tracked in mCompositeDisposable.
        DisposableObserver<T> disposableObserverrr = observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(disposableObserver);

        mCompositeDisposable.add(disposableObserverrr);

        return disposableObserverrr;
    }

    /**
     * Subclasses return false to keep the layout's own root padding.
     */
    protected boolean applyDefaultPadding() {
        return true;
    }

    /**
     * Display flags that default to false; subclasses override the ones they need turned on.
     */
    public boolean isLogoutDisplayed() {
        return false;
    }

    public boolean isBackIndicatorDisplayed() {
        return false;
    }

    public boolean isProfilePictureDisplayed() {
        return false;
    }

    /**
     * Abstract, so every subclass must state whether the profile selection controls appear.
     */
    public abstract boolean isProfilSelectControlsShown();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: " + this.getClass().getName());
        // Hides the keyboard for each newly created view; this needs an attached host.
        mListener.hideKeyboard(view);
    }

    /**
     * Layout resource that onCreateView inflates.
     */
    public abstract int getLayout();

    @Deprecated
    protected abstract void bindViews(View rootView);

    /**
     * Title as a string resource id; ActualiteFragment, for example, returns
     * R.string.menu_label_news.
     */
    public abstract Integer getTitle();
    public abstract NavigationDrawerItem getMenuItem();

    public void showError(TextInputLayout til, final String message) {
        AppUtils.setError(til, message);
    }

    @Override
    public void showProgress() {
        Log.d(TAG, "showProgress: " + this.getClass().getName());
        // This and the forwarding methods below do nothing while detached, because mListener is
        // null then.
        if (mListener != null) {
            mListener.showProgress();
        }
    }

    @Override
    public void hideProgress() {
        if (mListener != null) {
            mListener.hideProgress();
        }
    }

    @Override
    public void launchFragment() {
        if (mListener != null) {
            mListener.launchFragment();
        }
    }

    @Override
    public void displaySnakeBar(View rootView, String msg) {
        if (mListener != null) {
            mListener.displaySnakeBar(rootView, msg);
        }
    }

    @Override
    public void displaySnakeBar(String msg) {

        if (mListener != null) {
            // Hides the keyboard for this fragment's view first, then passes null as the root
            // view, unlike the two-argument variant.
            mListener.hideKeyboard(getView());
            mListener.displaySnakeBar(null, msg);
        }
    }

    /**
     * Contract the host activity implements. L extends it, and this base class calls
     * getDefaultPaddingForFragment, hideKeyboard, requireConnexion, launchFragment and the
     * progress and snackbar methods on it.
     */
    public interface OnFragmentInteractionListener extends BaseActivityView {


        int getDefaultPaddingForFragment();

        int getStatusBarHeight();

        int getActionBarHeight();

        int getNavigationBarHeight();

        void onBackPressed();

        void hideKeyboard(View view);

        void removeBackStack(int number);

        boolean requireConnexion(boolean fromMenuItem);
    }
}
