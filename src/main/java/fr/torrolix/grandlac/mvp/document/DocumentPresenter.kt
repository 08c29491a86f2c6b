/*
 * Concrete presenter for the document screen that adds nothing to the contract's base presenter.
 */
package fr.torrolix.grandlac.mvp.document

class DocumentPresenter : DocumentContract.Presenter()
