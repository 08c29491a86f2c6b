/*
 * Declares three no-argument callbacks for the possible payment outcomes: error, success and
 * cancel.
 */
package fr.torrolix.grandlac.callback;

public interface PaymentWebViewCallback {
    void onPaymentError();
    void onPaymentSuccess();
    void onPaymentCancel();
}
