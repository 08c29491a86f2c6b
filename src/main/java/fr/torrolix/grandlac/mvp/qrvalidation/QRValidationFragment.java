/*
 * Shows a camera preview and runs each frame through a BarcodeScanningProcessor, which calls back
 * onScanned with every QR value it finds. The first accepted value is sent to
 * QRValidationPresenter together with the shop type taken from the arguments, the configured URL
 * and the logged-in user's id and token. The processingTicket flag lets only one value through at
 * a time; the error callbacks clear it, the invalid-QR dialog clears it once confirmed, and
 * success plays a sound and opens the init fragment instead. The camera is created and started in
 * bindViews, restarted in onResume only when the camera permission is granted, stopped in onPause
 * and released in onDestroy.
 */
package fr.torrolix.grandlac.mvp.qrvalidation;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.config.Config;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.AudioPlayer;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.DilaogHelper;
import fr.torrolix.grandlac.helper.Logger;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.helper.ProfilHelper;
import fr.torrolix.grandlac.helper.RedirectionTickethelper;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.grandlac.mvp.qrvalidation.qrmlkit.BarcodeScanningProcessor;
import fr.torrolix.grandlac.mvp.qrvalidation.qrmlkit.CameraSource;
import fr.torrolix.grandlac.mvp.qrvalidation.qrmlkit.CameraSourcePreview;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ShopType;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;

import java.util.concurrent.TimeUnit;

/*
 * Fragment to validate a ticket by scanning its QR code
 * */
public class QRValidationFragment extends BaseFragment<QRValidationView,QRValidationPresenter, QRValidationFragment.OnFragmentInteractionListener>
        implements QRValidationView, BarcodeScanningProcessor.BarCodeListener {

    private static final String TAG = "QRValidationF";
    /**
     * Last instance built by newInstance(); onDestroy clears it only while it still points at the
     * fragment being destroyed, so a newer instance is not lost.
     */
    static QRValidationFragment mFragment;
    private ShopType shopType = null;
    protected View panelProfileDelails;
    private TextView cancelLink ;
    private CameraSourcePreview mlPreview;
    private BarcodeScanningProcessor processor ;
    /**
     * True from the moment a scanned value is accepted until an error callback or the confirmed
     * invalid-QR dialog sets it back to false; it stays true after a success, so no second ticket
     * is sent.
     */
    private Boolean processingTicket = false;
    /**
     * Null before createMlkitCamera runs and again after a failed start; startCameraSource does
     * nothing while it is null.
     */
    private CameraSource cameraSource = null;

    @Override
    protected void bindViews(View view) {
        // Set Text
        panelProfileDelails = view.findViewById(R.id.panel_profile_delails);
        cancelLink = (TextView) view.findViewById(R.id.cancel_link);
        mlPreview = (CameraSourcePreview)view.findViewById(R.id.firePreview);
        SpannableString cancel = new SpannableString(getString(R.string.common_button_cancel));
        // The span runs from 0 to the full length, so the whole cancel label is underlined.
        cancel.setSpan(new UnderlineSpan(), 0, cancel.length(), 0);
        cancelLink.setText(cancel);
        cancelLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves this screen the same way onResume does when the camera permission
                // is missing.
                RedirectionTickethelper.removeBackStack(getFragmentManager(), 1);
            }
        });

        // Init Header
        ProfilHelper.initHeader(view, getActivity());

        // Init ML Kit CAMERA scan detector
        initMLBarcodeDetection();

    }

    /**
     * The source must exist before it can be started; the preview is made visible even when the
     * start failed.
     */
    private void initMLBarcodeDetection() {
        createMlkitCamera();
        startCameraSource();
        mlPreview.setVisibility(View.VISIBLE);
    }


    private void createMlkitCamera() {
        // Any earlier source is released before it is replaced, so the camera is not held twice
        // when this runs again.
        if (cameraSource != null) {
            cameraSource.release();
        }
        cameraSource = new CameraSource(getActivity());
        // The processor reports to this fragment through BarCodeListener, which makes onScanned
        // and onFailure the entry points for detection results.
        processor = new BarcodeScanningProcessor(this);
        cameraSource.setMachineLearningFrameProcessor(processor);
    }

    private void startCameraSource() {
        if (cameraSource != null) {
            try {
                if (mlPreview == null) {
                    Logger.d(TAG,"resume: Preview is null");
                }
                // Any failure here, including a missing preview, is caught below; the source is
                // then released and set to null, and later calls such as the one in onResume do
                // nothing until createMlkitCamera runs again.
                mlPreview.start(cameraSource);
            } catch (Exception e) {
                Logger.e(TAG, e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /*
    * presenter factory
    * */
    @Override
    public QRValidationPresenter createPresenter() {
        return new QRValidationPresenter();
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_qr_validation;
    }

    @Override
    public Integer getTitle() {
        return null;
    }

    @Override
    public boolean isProfilSelectControlsShown() {
        return true;
    }

    /*
    * Utility methods
    *
    * */
    public static QRValidationFragment newInstance() {
        mFragment = new QRValidationFragment();
        return mFragment;
    }

    public static QRValidationFragment newInstance(ShopType shop) {
        // Going through newInstance() also makes the static mFragment point at this instance
        // before the shop is attached.
        QRValidationFragment fragment = newInstance();
        fragment.setArguments(getArguments(shop));

        return fragment;
    }

    /**
     * Method for getting a bundle.
     *
     * @param ticket shop type which must be passed to {@link QRValidationFragment}
     * @return  a Bundle holding the passed shop type.
     */
    public static Bundle getArguments(ShopType ticket) {

        Bundle bundle = new Bundle();
        // Stored under Config.TOUSE_TICKET, the same key onCreateView reads the shop type back
        // from.
        bundle.putParcelable(Config.TOUSE_TICKET, ticket);

        return bundle;
    }

    @Override
    protected boolean applyDefaultPadding() {
        return false;
    }


    @Override
    public NavigationDrawerItem getMenuItem() {
        return NavigationDrawerItem.MENU_HOME;
    }

    /*
     *   Life cycle methods
     * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetch arguments from bundle and init necessary fields
        this.shopType = (ShopType) this.getArguments().getParcelable(Config.TOUSE_TICKET);
        // shopType is read from the bundle built by newInstance(ShopType), so a fragment created
        // with newInstance() alone has no arguments to read here.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    /*
     *  Implement QRValidationView methods
     * */

    @Override
    public void showMessageErrorValidationImpossible() {
        Logger.d(TAG, "error validating ticket");
        displaySnakeBar(getString(R.string.common_alert_error));
        // Clearing the flag lets the next scanned frame start a new validation; the other error
        // callbacks do the same.
        processingTicket = false;
    }

    @Override
    public void showMessageError() {
        Logger.d(TAG, "error");
        displaySnakeBar(getString(R.string.common_alert_error));
        processingTicket = false;
    }

    @Override
    public void showMessageSuccess(TorrolixTicket ticketResponse) {
        // processingTicket is not cleared here, so scans that arrive while the init fragment is
        // being opened are ignored.
        displaySnakeBar(getResources().getString(R.string.succes_validate_ticket));
        new AudioPlayer().play( getActivity(), R.raw.ibeacon);
        // Open Initialisation fragment
        Bundle bundle = new Bundle();
        bundle.putInt("fr.torrolix.ticket.key-navigation", 0);
        RedirectionTickethelper.openInitFragment(getFragmentManager(), mListener, bundle);
    }

    @Override
    public void showNoNetworkError() {
        Logger.d(TAG, "network error");
        displaySnakeBar(getString(R.string.common_alert_network_error));
        processingTicket = false;
    }

    @Override
    public void showQrInvalid() {
        Logger.d(TAG, "error scanning qr");
        DilaogHelper.showDialogWithConfirmation(getActivity(), getString(R.string.app_name), getString(R.string.common_alert_qrcode__invalid), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
               // Scanning stays paused while the dialog is shown and resumes only after the user
               // confirms it.
               processingTicket = false;
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Leave the screen when the camera permission is not granted
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            RedirectionTickethelper.removeBackStack(getFragmentManager(),1);
        }else {
            // Restarts the preview that onPause stopped; this has no effect if an earlier start
            // failed and the source was set to null.
            startCameraSource();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the preview is stopped; the camera source itself is released in onDestroy.
        mlPreview.stop();
    }

    @Override
    public void onDestroy() {
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
        // The source can be null here if starting it failed earlier.
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    /*
     * Implement Barcode Detector interface
     * */

    @Override
    public void onScanned(String barcodeValue) {
        // Raw values can be null, and these are dropped before any validation is attempted.
        if (barcodeValue != null) {
            handleQRScanned(barcodeValue);
        }
    }

    @Override
    public void onFailure(Exception e) {
        // A detection failure on one frame is only logged; scanning goes on with the next frames.
        Logger.d(TAG,e);
    }

    /*
     * private methods
     * */
    private void handleQRScanned(String qrCodeScanned) {
        // The check and the set happen together, so of two values scanned in a row only the first
        // is sent and the second is logged and dropped.
        synchronized (processingTicket) {
            if (processingTicket) {
                Logger.d(TAG,"ignoring scanned qr : " + qrCodeScanned);
                return;
            } else {
                processingTicket = true;

            }
        }
        Logger.d(TAG,"trying to validate with this QR : " + qrCodeScanned);
        sendTicketValidation(qrCodeScanned);
    }

    private void sendTicketValidation(final String data) {
        // The presenter call runs inside subscribe, that is at subscription time on the
        // subscribing thread, because no subscribeOn is given. The 20-second delay only holds back
        // the completion signal, which is then delivered on the main thread to an observer that
        // just logs. Exceptions thrown by the validation call reach onError and are logged.
        Disposable disposable = Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                Logger.d(TAG, "QR Code detected : " + data);
                // The URL, user id and token are read at the moment the QR value is sent.
                presenter.validateTicketWithQR(getActivity(), getFragmentManager(), ConfigurationHelper.getVirtuelTicketURL(), LoginHelper.getUserID(), LoginHelper.getUserToken(), shopType, data);
                emitter.onComplete();
        }
                }).delay(20, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        Logger.d(TAG, "validate ticket subscribed");
                    }

                    @Override
                    public void onComplete() {
                        Logger.d(TAG, "validate ticket completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG, e);
                    }
                });

        // The subscription is kept in the fragment's composite, so it can be disposed together
        // with the fragment's other subscriptions.
        mCompositeDisposable.add(disposable);
    }
    /*
    * Interface methods
    * */

    public interface OnFragmentInteractionListener extends BaseFragment.OnFragmentInteractionListener {
    }
}
