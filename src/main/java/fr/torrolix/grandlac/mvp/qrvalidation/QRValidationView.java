package fr.torrolix.grandlac.mvp.qrvalidation;

import fr.torrolix.grandlac.mvp.home.TicketValidatorView;

/*
* Interface for QRValidation fragment
* View must implement the interface methods so the presenter can report the validation status
* */
public interface QRValidationView extends TicketValidatorView {
    /**
     * Reports unusable QR content. The fragment resumes scanning only after the dialog is
     * confirmed.
     */
    void showQrInvalid();
}
