/*
 * Dagger module supplying the basket and product repositories; both providers are @Singleton, so
 * one instance of each is shared per component.
 */
package fr.torrolix.grandlac.di

import android.app.Application
import dagger.Module
import dagger.Provides
import fr.torrolix.grandlac.repository.BasketRepository
import fr.torrolix.grandlac.repository.BasketRepositoryImp
import fr.torrolix.grandlac.repository.ProductRepository
import fr.torrolix.grandlac.repository.ProductRepositoryImpl
import javax.inject.Singleton

/**
 * It takes an Application, so Dagger cannot create it and it must be passed to the component
 * builder.
 */
@Module
class RepositoryModule(val application: Application) {

    @Provides
    @Singleton
    fun provideBasketRepository() : BasketRepository {
        return BasketRepositoryImp()
    }

    /**
     * Supplies the ProductRepository, built on the application context.
     */
    @Provides
    @Singleton
    fun provideProductRepository() : ProductRepository {
        return ProductRepositoryImpl(application.applicationContext)
    }

}
