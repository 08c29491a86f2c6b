/*
 * Builds one dependency graph from a RepositoryModule and gives its product and basket
 * repositories to several translators and the product fragment. The Builder must receive the
 * module before build(), and the constructor then wires every provider once in initialize(). Each
 * inject() call fills one target from that shared wiring. Both repositories are cached per
 * component instance, so targets injected by the same component share the same repository objects.
 */
package fr.torrolix.grandlac.di;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import fr.torrolix.grandlac.mvp.document.mvvm.DocumentTranslator;
import fr.torrolix.grandlac.mvp.document.mvvm.DocumentTranslator_MembersInjector;
import fr.torrolix.grandlac.mvp.home.mvvm.HomeTranslator;
import fr.torrolix.grandlac.mvp.home.mvvm.HomeTranslator_MembersInjector;
import fr.torrolix.grandlac.mvp.productlist.ProductFragment;
import fr.torrolix.grandlac.mvp.productlist.ProductFragment_MembersInjector;
import fr.torrolix.grandlac.mvp.productlist.ProductPresenter;
import fr.torrolix.grandlac.mvp.productlist.ProductPresenter_Factory;
import fr.torrolix.grandlac.mvp.voucher.mvvm.VoucherTranslator;
import fr.torrolix.grandlac.mvp.voucher.mvvm.VoucherTranslator_MembersInjector;
import fr.torrolix.grandlac.repository.BasketRepository;
import fr.torrolix.grandlac.repository.ProductRepository;
import fr.torrolix.grandlac.ui.validticket.ValidTicketTranslator;

import javax.inject.Provider;

public final class DaggerRepositoryComponent implements RepositoryComponent {
  private Provider<ProductRepository> provideProductRepositoryProvider;

  private MembersInjector<HomeTranslator> homeTranslatorMembersInjector;

  private MembersInjector<DocumentTranslator> documentTranslatorMembersInjector;

  private Provider<ProductPresenter> productPresenterProvider;

  private MembersInjector<ProductFragment> productFragmentMembersInjector;

  private Provider<BasketRepository> provideBasketRepositoryProvider;

  private MembersInjector<VoucherTranslator> voucherTranslatorMembersInjector;

  private DaggerRepositoryComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // DoubleCheck calls the module only on the first get() and returns that same result
    // afterwards. This provider must exist before the injectors below, which take it when they are
    // created.
    this.provideProductRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideProductRepositoryFactory.create(builder.repositoryModule));

    this.homeTranslatorMembersInjector =
        HomeTranslator_MembersInjector.create(provideProductRepositoryProvider);

    this.documentTranslatorMembersInjector =
        DocumentTranslator_MembersInjector.create(provideProductRepositoryProvider);

    // The presenter provider is not wrapped in DoubleCheck, so nothing here caches presenters.
    // noOp skips members injection on the presenter.
    this.productPresenterProvider =
        ProductPresenter_Factory.create(
            MembersInjectors.<ProductPresenter>noOp(), provideProductRepositoryProvider);

    this.productFragmentMembersInjector =
        ProductFragment_MembersInjector.create(productPresenterProvider);

    // Created before the voucher injector that follows, because that injector needs both
    // repository providers.
    this.provideBasketRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideBasketRepositoryFactory.create(builder.repositoryModule));

    this.voucherTranslatorMembersInjector =
        VoucherTranslator_MembersInjector.create(
            provideBasketRepositoryProvider, provideProductRepositoryProvider);
  }

  @Override
  public void inject(HomeTranslator activity) {
    homeTranslatorMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ValidTicketTranslator activity) {
    // No injector was built for this type, so the call leaves the target unchanged.
    MembersInjectors.<ValidTicketTranslator>noOp().injectMembers(activity);
  }

  @Override
  public void inject(DocumentTranslator activity) {
    documentTranslatorMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ProductFragment fragment) {
    productFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(VoucherTranslator activity) {
    voucherTranslatorMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private RepositoryModule repositoryModule;

    private Builder() {}

    public RepositoryComponent build() {
      // A missing module fails here with IllegalStateException rather than later inside a
      // provider.
      if (repositoryModule == null) {
        throw new IllegalStateException(RepositoryModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerRepositoryComponent(this);
    }

    public Builder repositoryModule(RepositoryModule repositoryModule) {
      // A null module throws NullPointerException at once, so build() sees null only when this
      // setter was never called.
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }
  }
}
