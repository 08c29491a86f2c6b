/*
 * Dagger members injector for VoucherTranslator. It keeps one provider per repository, and
 * injectMembers fills the instance's basketRepo and then productRepo fields with the value each
 * provider's get() returns.
 */
package fr.torrolix.grandlac.mvp.voucher.mvvm;

import dagger.MembersInjector;

import fr.torrolix.grandlac.repository.BasketRepository;
import fr.torrolix.grandlac.repository.ProductRepository;

import javax.inject.Provider;

public final class VoucherTranslator_MembersInjector implements MembersInjector<VoucherTranslator> {
  private final Provider<BasketRepository> basketRepoProvider;

  private final Provider<ProductRepository> productRepoProvider;

  public VoucherTranslator_MembersInjector(
      Provider<BasketRepository> basketRepoProvider,
      Provider<ProductRepository> productRepoProvider) {
    this.basketRepoProvider = basketRepoProvider;
    this.productRepoProvider = productRepoProvider;
  }

  public static MembersInjector<VoucherTranslator> create(
      Provider<BasketRepository> basketRepoProvider,
      Provider<ProductRepository> productRepoProvider) {
    return new VoucherTranslator_MembersInjector(basketRepoProvider, productRepoProvider);
  }

  @Override
  public void injectMembers(VoucherTranslator instance) {
    // A null instance fails at once with a NullPointerException, before either provider is asked
    // for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.basketRepo = basketRepoProvider.get();
    instance.productRepo = productRepoProvider.get();
  }
}
