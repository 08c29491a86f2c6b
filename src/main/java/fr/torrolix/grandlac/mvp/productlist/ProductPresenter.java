/*
 * Loads the shop's product types for a ProductView, preferring the network and falling back to the
 * local database. getLisTOfTickets shows progress and, when a connection is available, fetches
 * through ProductRepository, delivering results on the Android main thread. On a network error, or
 * when offline, it reads stored product types instead. Every view call is guarded by
 * isViewAttached, so results that arrive after the view detaches are dropped. Network
 * subscriptions are collected in a single CompositeDisposable.
 */
package fr.torrolix.grandlac.mvp.productlist;

import android.content.Context;

import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;
import fr.torrolix.grandlac.repository.ProductRepository;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.ProductTypeDaoImpl1_6;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ProductResponse;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ProductType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class ProductPresenter extends BaseFragmentPresenter<ProductView>{

    private ProductRepository productRepository;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Inject
    ProductPresenter(ProductRepository productRepository) {
        this.productRepository=productRepository;
    }


    public void getLisTOfTickets(Context context) {
        if (isViewAttached()) {
            getView().showProgress();
        }
        // With a null context, nothing is fetched or read.
        if(context!=null){
            if(AppUtils.isConnectedTointernet(context)){
                compositeDisposable.add(productRepository.getProducts()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ProductResponse>() {
                            @Override
                            public void accept(ProductResponse response) {
                                // The product type list is passed through unchanged and may be
                                // null; showListOfTicket treats null as empty.
                                List<ProductType> productTypeList = response.getResponse().getProductType();
                                if (isViewAttached()) {
                                    getView().hideProgress();
                                    getView().showListOfTicket(productTypeList);
                                }
                            }

                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Timber.e(throwable);
                                if (isViewAttached()) {
                                    getView().hideProgress();
                                }
                                // A network failure is never reported directly; the stored data is
                                // shown instead.
                                getLisTOfTicketsOffline(context);
                            }
                        })
                );
            }else{
                getLisTOfTicketsOffline(context);
            }
        }

    }


    /**
     * Reads every stored product type, shows it and hides progress. When nothing is stored, it
     * also raises the no-tickets error. A database failure hides progress and raises the same
     * error.
     */
    public void getLisTOfTicketsOffline(Context context){
        try {
            List<ProductType> productTypeList = new ProductTypeDaoImpl1_6(context).getAll();
            if (isViewAttached()) {
                getView().showListOfTicket(productTypeList);
            }
            if (isViewAttached()) {
                getView().hideProgress();
            }
            // Checked after the list is shown, so an empty store leads to both the empty view and
            // the error dialog.
            if (productTypeList.size() == 0) {
                if (isViewAttached()) {
                    getView().showErrorTicketNumber();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            if (isViewAttached()) {
                getView().hideProgress();
            }

            if (isViewAttached()) {
                getView().showErrorTicketNumber();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        compositeDisposable.dispose();
    }
}
