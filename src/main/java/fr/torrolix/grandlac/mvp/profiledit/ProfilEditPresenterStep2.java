/*
 * Drives the second profile-edit step: it opens the image picker for proof documents or a profile
 * picture, turns each document's images into a ZipJob, and sends everything to the ticket web
 * service. The chain runs uploadProfilImage, then updateProfilImage with the returned picture
 * link, then uploadJustificatifs for any zip jobs, and finally updateUserDataFromWS, which hands
 * the refreshed user and the upload counts to the view. Document uploads share one map of finished
 * jobs, and the final refresh starts once every submitted job has an entry.
 */
package fr.torrolix.grandlac.mvp.profiledit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.DilaogHelper;
import fr.torrolix.grandlac.helper.Logger;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.callback.DocumentTypesClb;
import fr.torrolix.ticketvirtuelle.library.callback.UploadPictureCallback;
import fr.torrolix.ticketvirtuelle.library.callback.UserLoggedCallback;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.UserDaoImpl;
import fr.torrolix.ticketvirtuelle.library.helpers.FieldHelper;
import fr.torrolix.ticketvirtuelle.library.models.DocumentType;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProfilEditPresenterStep2 extends BaseFragmentPresenter<ProfilEditViewStep2> {

    private static final String TAG = "ProfilEditPS2";
    private static final int BACKGROUND_JOBS = 4;

    /**
     * Starts a multi-select picker for proof images, capped at five; the picked images come back
     * to the given activity under requestCode.
     */
    public void processJustificatif(Activity context, int requestCode) {
        ImagePicker.create(context)
                .returnAfterFirst(false)
                .multi() // multi mode
                .limit(5) // max images that can be selected
                .theme(R.style.ef_BaseThemeCustom)
                .enableLog(true) // enabling log
                .start(requestCode); // start image picker activity with request code
    }

    /**
     * Single-image picker with a camera option for the profile picture, started from the fragment
     * with requestCode.
     */
    public void processProfil(Fragment context, int requestCode) {
        ImagePicker.create(context)
                .single()
                .showCamera(true) // show camera
                .theme(R.style.ef_BaseThemeCustom)
                .enableLog(true) // enabling log
                .start(requestCode);
    }

    /**
     * Every image path becomes a File, and an empty temp file named JustificatifDomicile*.zip is
     * created in the cache directory as the archive target; nothing is zipped yet. A null image
     * list gives a job with no files; if the temp file cannot be created the error is logged and
     * null is returned, so callers must check before adding the job.
     */
    public ZipJob createZipFile(Context context, String documentID, ArrayList<Image> images) {
        List<File> files = new ArrayList<>();
        if (images != null) {
            for (Image i : images) {
                files.add(new File(i.getPath()));
            }
        }
        try {
            return new ZipJob(File.createTempFile("JustificatifDomicile", ".zip", context.getCacheDir()), files, new ZipErrorListener() {
                @Override
                public void error(ZipJob zipJob) {

                }
            }, documentID);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        return null;
    }

    /**
     * Runs only when the picture file exists and is readable, the view is attached and
     * requireConnexion(false) passes; otherwise it returns silently and the zip jobs are not
     * uploaded either. On success the picture link goes to updateProfilImage with the same user
     * and jobs; on failure the tag is shown in a snackbar.
     */
    public void uploadProfilImage(Context context, User u, File profilImage, Collection<ZipJob> zipFiles) {
        if (profilImage != null && profilImage.exists() && profilImage.canRead()) {
            if (isViewAttached() && getView().requireConnexion(false)) {
                if (isViewAttached())
                    getView().showProgress();
                addRetrofitCall(RestWSCalls.uploadImage(context, ConfigurationHelper.getVirtuelTicketURL(), profilImage
                        , LoginHelper.getUserToken(), LoginHelper.getUserFirebaseToken(), new UploadPictureCallback() {
                            @Override
                            public void onSucessus(final String profilPictureLink) {
                                updateProfilImage(context, u, profilPictureLink, zipFiles);
                            }

                            @Override
                            public void errorSuccess(String tag) {
                                if (isViewAttached())
                                    getView().displaySnakeBar(tag);
                            }
                        }));
            }
        }
    }

    /**
     * Sends the whole profile of u with the new picture link, the e-mail trimmed when present, the
     * address formatted by FieldHelper and the network ID as a string; in this chain, document
     * uploads start only from its success callback.
     */
    private void updateProfilImage(final Context context, User u, String profilPictureLink, final Collection<ZipJob> zipFiles) {
        addRetrofitCall(RestWSCalls.updateUserFromWS(context, ConfigurationHelper.getVirtuelTicketURL(),
                LoginHelper.getUserToken(), u.getUserName(), u.getUserLastname(), u.getBirthdayDate(),
                u.getUserPhoneNumer(), u.getUserMail() != null ? u.getUserMail().trim() : u.getUserMail(),
                FieldHelper.getUpdateAddress(u.getAddress()), profilPictureLink, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()), new UserLoggedCallback() {
                    @Override
                    public void successUserLogged(List<User> res, int tag) {
                        Log.d("ProfilEdit", "on success");
                        try {
                            // Only the first returned user is stored locally; a database error is
                            // logged and the flow still notifies the view and continues.
                            if (res != null && !res.isEmpty())
                                new UserDaoImpl(context).save(res.get(0));
                        } catch (SQLException e) {
                            e.printStackTrace();
                            Log.e("SAVE", e.getMessage(), e);
                        }
                        if (isViewAttached())
                            getView().profilImageUploaded();
                        // With no zip jobs the user refresh runs with zero successes and zero
                        // failures.
                        if (zipFiles != null && !zipFiles.isEmpty()) {
                            uploadJustificatifs(context, zipFiles);
                        } else {
                            updateUserDataFromWS(0, 0);
                        }
                    }

                    @Override
                    public void errorUserLogged(String tag) {
                        Log.d("ProfilEdit", "on error");
                        if (isViewAttached())
                            getView().displaySnakeBar(tag);
                    }
                }));
    }

    /**
     * Zips on the calling thread before uploading. If anything throws, including the zipping, the
     * listener gets onError. It is not called when the view is gone or offline.
     */
    private void uploadJustificatif(Context context, final ZipJob job, final CompletListener listener) {
        try {
            AppUtils.zip(job.getFiles(), job.getZipFile());
            Logger.d(TAG, job.getZipFile() + " compressed successfully (" + job.getZipFile().getAbsolutePath() + ")");
            if (isViewAttached() && getView().requireConnexion(false)) {
                if (isViewAttached())
                    getView().showProgress();
                addRetrofitCall(RestWSCalls.uploadDocument(context, ConfigurationHelper.getVirtuelTicketURL(),
                        job.getZipFile(), LoginHelper.getUserToken(), LoginHelper.getUserID(), job.getDocumentId(), listener));
            }
        } catch (Exception e) {
            if (isViewAttached())
                getView().hideProgress();
            if (isViewAttached())
                getView().displaySnakeBar(context.getString(R.string.common_alert_error));
            Logger.e(TAG, e);
            listener.onError(e.getMessage());
        }
    }

    /**
     * Each job is emitted through an Observable handed to subscribe, then zipped and uploaded by
     * uploadJustificatif. A null or empty collection just hides the progress and returns.
     */
    public void uploadJustificatifs(final Context context, final Collection<ZipJob> jobs) {
        if (jobs == null || jobs.isEmpty()) {
            if (isViewAttached())
                getView().hideProgress();
            return;
        }

        // Progress is shown only when connected, but the jobs are emitted either way; each upload
        // checks the connection again.
        if (isViewAttached() && getView().requireConnexion(false)) {
            if (isViewAttached())
                getView().showProgress();
        }

        // Shared by all per-job callbacks: a job maps to "S" on success or "F" on failure, so its
        // size tells how many jobs have finished.
        final Map<ZipJob, String> terminatedJobs = new HashMap<>();

        Observable<ZipJob> source = Observable.fromIterable(jobs);

        subscribe(source, new DisposableObserver<ZipJob>() {
            @Override
            public void onNext(@NonNull final ZipJob s) {
                uploadJustificatif(context, s, new CompletListener() {
                    @Override
                    public void onComplete(Object... objects) {
                        terminatedJobs.put(s, "S");
                        Logger.d(TAG, "zip uploaded successufuly (" + s.getZipFile() + ")");
                        checkUploadFinished(context, terminatedJobs, jobs);
                    }

                    @Override
                    public void onError(String tag) {
                        terminatedJobs.put(s, "F");
                        Logger.d(TAG, "Error uploading (" + s.getZipFile() + ")");
                        checkUploadFinished(context, terminatedJobs, jobs);
                    }
                });
            }

            @Override
            public void onError(@NonNull Throwable e) {
                if (isViewAttached())
                    getView().hideProgress();
                if (isViewAttached())
                    getView().displaySnakeBar(context.getString(R.string.common_alert_error));
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Recounts the whole map on every call, so the order in which jobs finish does not matter.
     * With three jobs, after two callbacks 1 + 1 is not 3 and nothing happens; after the third
     * with S, S, F, success is 2 and failed is 1, so justifUploaded gets the two successful jobs
     * and updateUserDataFromWS(2, 1) runs.
     */
    private void checkUploadFinished(Context context, Map<ZipJob, String> terminatedJobs, Collection<ZipJob> jobs) {
        int success = 0;
        int failed = 0;
        List<ZipJob> successJobs = new ArrayList<>();
        Set<ZipJob> jobKeys = terminatedJobs.keySet();
        for (ZipJob job : jobKeys) {
            if (terminatedJobs.get(job).equalsIgnoreCase("S")) {
                success = success + 1;
                successJobs.add(job);
            } else
                failed = failed + 1;
        }
        if (success + failed == jobs.size()) {
            if (isViewAttached())
                getView().justifUploaded(successJobs);
            updateUserDataFromWS(success, failed);
        }
    }

    /**
     * Service errors are ignored, so the view then gets no updateUser call.
     */
    private void updateUserDataFromWS(final int success, final int failed) {
        addRetrofitCall(LoginHelper.updateUserDataFormWS(new CompletListener() {
            @Override
            public void onComplete(Object... objects) {
                try {
                    // A missing first argument or one that is not a User is caught and logged
                    // instead of reaching the view.
                    if (isViewAttached())
                        getView().updateUser((User) objects[0], success, failed);
                } catch (Exception e) {
                    Log.e("User", e.getMessage(), e);
                }
            }

            @Override
            public void onError(String tag) {
                // Do nothing
            }
        }));
    }

    public void getProfileDocuments(Context context) {
        if (isViewAttached() && getView().requireConnexion(false)) {
            addRetrofitCall(RestWSCalls.getProfileDocuments(new DocumentTypesClb() {

                @Override
                public void documentTypesSuccess(Context context, List<DocumentType> documentTypeList) {
                }

                @Override
                public void documentTypesFailure(final Context context, String tag) {
                    // Only a failure without a tag shows a dialog titled with the app name and the
                    // generic error text, using the callback's context.
                    if (tag == null || tag.isEmpty()) {
                        DilaogHelper.showDialogWithConfirmation(context, context.getString(R.string.app_name), context.getString(R.string.common_alert_error), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                }
            }));
        }
    }

    interface ZipErrorListener {

        void error(ZipJob zipJob);
    }

    /**
     * Pairs one document's images with the zip file they are packed into and the document ID sent
     * with the upload; instances are keys of the finished-uploads map.
     */
    public static class ZipJob {
        List<File> files;
        File zipFile;
        ZipErrorListener listener;
        String documentId;

        public ZipJob(File zipFile, List<File> files, ZipErrorListener listener, String documentId) {
            this.files = files;
            this.zipFile = zipFile;
            this.listener = listener;
            this.documentId = documentId;
        }

        public ZipErrorListener getListener() {
            return listener;
        }

        public List<File> getFiles() {
            return files;
        }

        public File getZipFile() {
            return zipFile;
        }

        public String getDocumentId() {
            return documentId;
        }

        /**
         * Equal when document ID and absolute zip path match; a null or non-ZipJob argument, or a
         * null field, lands in the catch and yields false.
         */
        @Override
        public boolean equals(Object obj) {
            try {
                ZipJob job = (ZipJob) obj;
                return documentId.equals(job.getDocumentId()) && zipFile.getAbsolutePath().equals(job.getZipFile().getAbsolutePath());
            } catch (Exception e) {
                return false;
            }
        }
    }
}
