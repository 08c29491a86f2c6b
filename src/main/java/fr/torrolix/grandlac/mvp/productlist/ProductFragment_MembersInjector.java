/*
 * Sets ProductFragment's productPresenter field from a ProductPresenter provider. injectMembers
 * rejects a null fragment with a NullPointerException, while the static injectProductPresenter
 * performs the same assignment without that check.
 */
package fr.torrolix.grandlac.mvp.productlist;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProductFragment_MembersInjector implements MembersInjector<ProductFragment> {
  private final Provider<ProductPresenter> productPresenterProvider;

  public ProductFragment_MembersInjector(Provider<ProductPresenter> productPresenterProvider) {
    this.productPresenterProvider = productPresenterProvider;
  }

  public static MembersInjector<ProductFragment> create(
      Provider<ProductPresenter> productPresenterProvider) {
    return new ProductFragment_MembersInjector(productPresenterProvider);
  }

  @Override
  public void injectMembers(ProductFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on every injection, so whether fragments share a presenter depends on
    // its scope.
    instance.productPresenter = productPresenterProvider.get();
  }

  public static void injectProductPresenter(
      ProductFragment instance, Provider<ProductPresenter> productPresenterProvider) {
    instance.productPresenter = productPresenterProvider.get();
  }
}
