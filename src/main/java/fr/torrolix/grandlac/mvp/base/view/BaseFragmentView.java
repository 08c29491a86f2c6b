/*
 * Declares what fragment presenters may ask of their view: progress display, an error on a
 * TextInputLayout, snackbar messages, registration of Retrofit calls and RxJava subscriptions, and
 * a connection check.
 */
package fr.torrolix.grandlac.mvp.base.view;

import android.support.design.widget.TextInputLayout;
import android.view.View;

import com.hannesdorfmann.mosby.mvp.MvpView;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableObserver;

import java.util.List;

import retrofit2.Call;

public interface BaseFragmentView extends MvpView{
    void showProgress();

    void hideProgress();

    void showError(TextInputLayout layout, String msg);

    void addRetrofitCall(final Call call);

    <T> void addRetrofitCalls(final List<Call<T>> calls);

    <T> DisposableObserver<T> subscribe(Observable<T> observable, DisposableObserver<T> disposableObserver);

    /**
     * Both subscribe overloads return a disposable observer; this one takes an Action and a
     * completable observer, so it suits work that emits no values.
     */
    DisposableCompletableObserver subscribe(Action action, DisposableCompletableObserver disposableCompletableObserver);

    void launchFragment();

    void displaySnakeBar(String text);

    void displaySnakeBar(View view, String text);

    boolean requireConnexion(boolean cancelable);
}
