/*
 * Fills the productRepository field of a DocumentTranslator from a provider given at construction.
 * The create method is a factory that does the same as calling the constructor.
 */
package fr.torrolix.grandlac.mvp.document.mvvm;

import dagger.MembersInjector;

import fr.torrolix.grandlac.repository.ProductRepository;

import javax.inject.Provider;

public final class DocumentTranslator_MembersInjector implements MembersInjector<DocumentTranslator> {
  private final Provider<ProductRepository> productRepositoryProvider;

  public DocumentTranslator_MembersInjector(Provider<ProductRepository> productRepositoryProvider) {
    this.productRepositoryProvider = productRepositoryProvider;
  }

  public static MembersInjector<DocumentTranslator> create(
      Provider<ProductRepository> productRepositoryProvider) {
    return new DocumentTranslator_MembersInjector(productRepositoryProvider);
  }

  @Override
  public void injectMembers(DocumentTranslator instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks the provider for a value again, and a null instance is rejected before
    // that lookup.
    instance.productRepository = productRepositoryProvider.get();
  }
}
