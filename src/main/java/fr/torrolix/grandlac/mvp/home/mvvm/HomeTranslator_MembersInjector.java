/*
 * Fills the productRepository field of an already built HomeTranslator from a Provider held since
 * construction; create and the constructor only store that provider.
 */
package fr.torrolix.grandlac.mvp.home.mvvm;

import dagger.MembersInjector;

import fr.torrolix.grandlac.repository.ProductRepository;

import javax.inject.Provider;

public final class HomeTranslator_MembersInjector implements MembersInjector<HomeTranslator> {
  private final Provider<ProductRepository> productRepositoryProvider;

  public HomeTranslator_MembersInjector(Provider<ProductRepository> productRepositoryProvider) {
    this.productRepositoryProvider = productRepositoryProvider;
  }

  public static MembersInjector<HomeTranslator> create(
      Provider<ProductRepository> productRepositoryProvider) {
    return new HomeTranslator_MembersInjector(productRepositoryProvider);
  }

  @Override
  public void injectMembers(HomeTranslator instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Provider.get() runs on each call, so each injected instance receives whatever the provider
    // returns at that moment.
    instance.productRepository = productRepositoryProvider.get();
  }
}
