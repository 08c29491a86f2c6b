/*
 * Creates ProductPresenter instances for Dagger. Each get() builds a new presenter from the
 * repository provider's current value and then runs the members injector over it before returning
 * it. The static create method is shorthand for the constructor.
 */
package fr.torrolix.grandlac.mvp.productlist;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import fr.torrolix.grandlac.repository.ProductRepository;

import javax.inject.Provider;

public final class ProductPresenter_Factory implements Factory<ProductPresenter> {
  private final MembersInjector<ProductPresenter> productPresenterMembersInjector;

  private final Provider<ProductRepository> productRepositoryProvider;

  public ProductPresenter_Factory(
      MembersInjector<ProductPresenter> productPresenterMembersInjector,
      Provider<ProductRepository> productRepositoryProvider) {
    this.productPresenterMembersInjector = productPresenterMembersInjector;
    this.productRepositoryProvider = productRepositoryProvider;
  }

  @Override
  public ProductPresenter get() {
    // The constructor dependency is resolved first, and field injection is then applied to the
    // constructed presenter.
    return MembersInjectors.injectMembers(
        productPresenterMembersInjector, new ProductPresenter(productRepositoryProvider.get()));
  }

  public static Factory<ProductPresenter> create(
      MembersInjector<ProductPresenter> productPresenterMembersInjector,
      Provider<ProductRepository> productRepositoryProvider) {
    return new ProductPresenter_Factory(productPresenterMembersInjector, productRepositoryProvider);
  }
}
