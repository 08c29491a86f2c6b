/*
 * Adapts RepositoryModule.provideProductRepository() to a Dagger Factory so the component can wrap
 * it in DoubleCheck. Each get() calls the module again.
 */
package fr.torrolix.grandlac.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import fr.torrolix.grandlac.repository.ProductRepository;

public final class RepositoryModule_ProvideProductRepositoryFactory
    implements Factory<ProductRepository> {
  private final RepositoryModule module;

  public RepositoryModule_ProvideProductRepositoryFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public ProductRepository get() {
    // A null from the module throws NullPointerException with this message instead of reaching
    // injected fields.
    return Preconditions.checkNotNull(
        module.provideProductRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProductRepository> create(RepositoryModule module) {
    return new RepositoryModule_ProvideProductRepositoryFactory(module);
  }
}
