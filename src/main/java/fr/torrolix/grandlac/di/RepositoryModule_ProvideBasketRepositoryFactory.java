/*
 * Adapts RepositoryModule.provideBasketRepository() to a Dagger Factory so the component can wrap
 * it in DoubleCheck. Each get() calls the module again.
 */
package fr.torrolix.grandlac.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import fr.torrolix.grandlac.repository.BasketRepository;

public final class RepositoryModule_ProvideBasketRepositoryFactory
    implements Factory<BasketRepository> {
  private final RepositoryModule module;

  public RepositoryModule_ProvideBasketRepositoryFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public BasketRepository get() {
    // A null from the module throws NullPointerException with this message instead of reaching
    // injected fields.
    return Preconditions.checkNotNull(
        module.provideBasketRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BasketRepository> create(RepositoryModule module) {
    return new RepositoryModule_ProvideBasketRepositoryFactory(module);
  }
}
