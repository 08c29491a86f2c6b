/*
 * Runs the second step of profile editing: the user picks a profile photo and attaches photos of
 * supporting documents for each document type, and the presenter sends them. When the view is
 * created, it loads the connected user and fetches document types from the web service. If that
 * call fails, it falls back to the local database. It then builds a list whose adapter shares
 * documentTypes, documentMap and zipJobs with this fragment. Picked images come back through
 * onActivityResult: a profile photo is kept in fileImageProfil, and document photos are zipped by
 * the presenter into zipJobs, keyed by document id. Each press of the button does one stage of
 * sending, and presenter callbacks clear what was sent and re-evaluate the button.
 */
package fr.torrolix.grandlac.mvp.profiledit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.adapters.JustificatifAdapter;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.DilaogHelper;
import fr.torrolix.grandlac.helper.Logger;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.helper.RedirectionTickethelper;
import fr.torrolix.grandlac.listeners.PickJustificatfListener;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.ticketvirtuelle.library.callback.DocumentTypesClb;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.DocumentsTypeDaoImpl;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.UserDaoImpl;
import fr.torrolix.ticketvirtuelle.library.helpers.PreferenceTicketHelper;
import fr.torrolix.ticketvirtuelle.library.models.DocumentType;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserDocument;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements its presenter's view interface, and also PickJustificatfListener so the adapter built
 * in initRecyclerView can report which document the user wants to photograph.
 */
@Deprecated
public class ProfilEditFragmentStep2
        extends BaseFragment<ProfilEditViewStep2, ProfilEditPresenterStep2, ProfilEditFragmentStep2.OnFragmentInteractionListener> implements
        ProfilEditViewStep2, PickJustificatfListener {

    /**
     * Request code passed to presenter.processProfil; onActivityResult compares against it to
     * separate a profile photo result from document results, whose codes the adapter maps back to
     * document ids.
     */
    public static final int PHOTO_PROFIL_REQUEST = 99;
    /**
     * Most recently created instance. Both factory methods overwrite it, getInstance reuses it,
     * and onDestroy clears it.
     */
    static ProfilEditFragmentStep2 mFragment;
    CircleImageView imageProfil;
    TextView profilEditPhotoAddLabel;
    TextView messages;
    TextView profilEditTopMessage;
    Button button;
    ImageView buttonCloseMessages;
    ImageView profilImageView;
    /**
     * Existing user documents keyed by document id, refilled from the database in initRecyclerView
     * and from the returned user in updateUser. The adapter holds this same map, so it is always
     * cleared and refilled in place, never replaced.
     */
    Map<String, UserDocument> documentMap = new HashMap<>();
    protected User user = null;
    /**
     * Zipped document photos not yet uploaded, keyed by document id. A new pick for the same id
     * replaces the earlier entry, and justifUploaded removes entries once sent. Any entry means
     * there are documents to send.
     */
    protected final Map<String, ProfilEditPresenterStep2.ZipJob> zipJobs = new HashMap<>();
    private static final String TAG = "ProfilEditFS2";
    private JustificatifAdapter adapter;
    /**
     * Document types keyed by id, also shared with the adapter and refilled in place. While empty,
     * the document section stays hidden and document results are ignored in onActivityResult.
     */
    private Map<String, DocumentType> documentTypes = new HashMap<>();
    private boolean isEditMode;
    private boolean fromProductList;
    private View fragmentView;

    /**
     * Profile photo picked locally but not yet uploaded. It only counts while the file exists and
     * is readable, and it is reset to null after a successful upload.
     */
    private File fileImageProfil;

    @Override
    protected void bindViews(View view) {
        // Listeners below are attached only behind null checks, but onViewCreated,
        // updateProfilImage and checkButton use messages, button, imageProfil, profilImageView and
        // the label directly, so the layout is expected to contain them.
        imageProfil = (CircleImageView) view.findViewById(R.id.profile_image);
        profilImageView = (ImageView) view.findViewById(R.id.profile_image_view);
        button = (Button) view.findViewById(R.id.profil_edit_button);
        profilEditPhotoAddLabel = (TextView) view.findViewById(R.id.profil_edit_photo_add_label);
        messages = (TextView) view.findViewById(R.id.messages);
        buttonCloseMessages = (ImageView) view.findViewById(R.id.button_close_messages);
        profilEditTopMessage = (TextView) view.findViewById(R.id.profil_edit_top_message);

        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendDocuments();
                }
            });
        }

        if (buttonCloseMessages != null) {
            buttonCloseMessages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeMessages(view);
                }
            });
        }

        // One listener shared by the circular image, the placeholder image and the label, so
        // tapping any of them opens the profile photo picker.
        final View.OnClickListener profilImageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                profilImageChooser();
            }
        };
        if (imageProfil != null) {
            imageProfil.setOnClickListener(profilImageClickListener);
        }
        if (profilEditPhotoAddLabel != null) {
            profilEditPhotoAddLabel.setOnClickListener(profilImageClickListener);
        }
        if (profilImageView != null) {
            profilImageView.setOnClickListener(profilImageClickListener);
        }
    }


    @Override
    public ProfilEditPresenterStep2 createPresenter() {
        return new ProfilEditPresenterStep2();
    }


    /**
     * Retourne l'instace du fragment
     */
    public static ProfilEditFragmentStep2 getInstance() {
        // Creates a non-edit-mode instance only when none is stored; otherwise it returns the
        // stored one in whatever mode it was created.
        if (mFragment == null) {
            mFragment = newInstance(false);
        }

        return mFragment;
    }

    /**
     * Create instance with the required param
     */
    public static ProfilEditFragmentStep2 newInstance(boolean isEditMode) {
        // Assigning the static field means a later getInstance returns this new fragment.
        mFragment = new ProfilEditFragmentStep2();

        Bundle args = new Bundle();
        args.putBoolean("INTENT_EDITING_MODE", isEditMode);
        args.putBoolean("INTENT_EDITING_MODE_FROM_PRODUCT_LIST", false);
        mFragment.setArguments(args);

        return mFragment;
    }

    /**
     * Create instance with the required param
     */
    public static ProfilEditFragmentStep2 newInstanceFromProductList() {
        mFragment = new ProfilEditFragmentStep2();

        Bundle args = new Bundle();
        // Coming from the product list always means edit mode; fromProductList later makes
        // sendDocuments trim the back stack instead of launching the next screen.
        args.putBoolean("INTENT_EDITING_MODE", true);
        args.putBoolean("INTENT_EDITING_MODE_FROM_PRODUCT_LIST", true);
        mFragment.setArguments(args);

        return mFragment;
    }

    @Override
    public NavigationDrawerItem getMenuItem() {
        return NavigationDrawerItem.MENU_PROFILE;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same keys as the arguments, so onCreate and onViewCreated can read
        // either source the same way.
        outState.putBoolean("INTENT_EDITING_MODE", isEditMode);
        outState.putBoolean("INTENT_EDITING_MODE_FROM_PRODUCT_LIST", fromProductList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Récupération des param
        if (savedInstanceState != null) {
            isEditMode = savedInstanceState.getBoolean("INTENT_EDITING_MODE", false);
            fromProductList = savedInstanceState.getBoolean("INTENT_EDITING_MODE_FROM_PRODUCT_LIST", false);
        } else {
            // Without saved state the flags come from the arguments set by the factory methods,
            // and a missing key reads as false.
            Bundle args = getArguments();
            isEditMode = args.getBoolean("INTENT_EDITING_MODE", false);
            fromProductList = args.getBoolean("INTENT_EDITING_MODE_FROM_PRODUCT_LIST", false);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the static reference only if it still points to this fragment, so destroying an
        // older instance does not drop a newer one.
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();

        // Releases the token lock taken in onViewCreated; the two calls are meant to pair over the
        // fragment's life.
        App.unLockToken();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Kept because initRecyclerView runs later, from the web-service callback, and looks up
        // the list views in it.
        fragmentView = view;
        App.lockToken();
        //Affiche le message d'information tant qu'il n'a pas été fermé
        if (!PreferenceTicketHelper.getInstance(getContext()).getBooleanPreference("MESSAGE_SHOWN_PROFIL2") && !isEditMode) {
            // The information banner appears only when creating a profile (not edit mode) and only
            // until the user has closed it once, which hideMessages records in preferences.
            messages.setVisibility(View.VISIBLE);
            buttonCloseMessages.setVisibility(View.VISIBLE);
        }

        super.onViewCreated(view, savedInstanceState);


        // Starts disabled; checkButton at the end of this method decides the real state.
        button.setEnabled(false);

        if (savedInstanceState != null) {
            isEditMode = savedInstanceState.getBoolean("INTENT_EDITING_MODE");
            fromProductList = savedInstanceState.getBoolean("INTENT_EDITING_MODE_FROM_PRODUCT_LIST");
        }

        // With no connected user nothing is loaded, and the error dialog below sends the user back
        // when confirmed.
        user = LoginHelper.getConnectedUser();
        if (user != null) {
            // Shows the photo right away, before document types arrive asynchronously.
            updateProfilImage();

            //Récupération des types de documents
            this.showProgress();
            //Sinon on les récupère du WS
            addRetrofitCall(RestWSCalls.getProfileDocuments(new DocumentTypesClb() {
                @Override
                public void documentTypesSuccess(Context context, final List<DocumentType> documentTypes) {

                    // The map must be filled before initRecyclerView, because the adapter is built
                    // from it and an empty map hides the section. A null list leaves the previous
                    // map contents in place.
                    populateDocumentsById(documentTypes);
                    initRecyclerView();

                    hideProgress();
                }

                @Override
                public void documentTypesFailure(Context context, String errorTxt) {
                    try {
                        //On récupère les données en local
                        DocumentsTypeDaoImpl databaseHelper = new DocumentsTypeDaoImpl(getContext());
                        List<DocumentType> documentTypes = databaseHelper.getAll();
                        populateDocumentsById(documentTypes);
                    } catch (Exception e) {
                        e.printStackTrace(System.err);
                        //rien à faire si on n'arrive aps à récup les documents
                    }
                    // With no types from either source, the list is not built; control goes to
                    // requireConnexion(false) instead.
                    if (ProfilEditFragmentStep2.this.documentTypes == null
                            || ProfilEditFragmentStep2.this.documentTypes.isEmpty()) {
                        ProfilEditFragmentStep2.this.hideProgress();
                        ProfilEditFragmentStep2.this.requireConnexion(false);
                    } else {
                        initRecyclerView();
                        ProfilEditFragmentStep2.this.hideProgress();
                    }
                }
            }));


        } else {
            DilaogHelper.showDialogWithConfirmation(getContext(),
                    getString(R.string.app_name),
                    getString(R.string.common_alert_error),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming the error dialog leaves the screen through the listener.
                            mListener.onBackPressed();
                        }
                    });
        }

        // The heading and the title in getTitle both switch on edit mode.
        profilEditTopMessage.setText(isEditMode ? R.string.edit_profile_label_edit : R.string.add_profile_identity_label_add_child_profiling);

        // Evaluated before document types load, so the initial button state depends only on the
        // profile photo.
        checkButton();
    }

    private void initRecyclerView() {
        // Starting from an empty list means a missing user or a database error still clears
        // documentMap, because an empty collection clears the map.
        List<UserDocument> userDocuments = new ArrayList<UserDocument>();
        //Récupère les justificatifs en BDD
        try {
            if (user != null) {
                UserDaoImpl usersDAO = new UserDaoImpl(getContext());
                userDocuments = usersDAO.getUserDocuments(user);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        populateExistingDocumentsById(userDocuments, documentMap);


        // fragmentView is set at the start of onViewCreated, so it is null only if this runs
        // before that.
        if (fragmentView == null) {
            Logger.INSTANCE.d(TAG,
                    "The view on which view will be searched is null => could not init documents recycler view");
        } else {
            final RecyclerView carouselJustificatifs = (RecyclerView) fragmentView.findViewById(R.id.justificatifs);
            final View justificatifsLabel =  fragmentView.findViewById(R.id.profil_edit_justificatifs_label);
            final View divider =  fragmentView.findViewById(R.id.divider3);

            //Cache les justificatifs s'il n'y a aucun type de document
            if (documentTypes != null && documentTypes.isEmpty()) {
                carouselJustificatifs.setVisibility(View.GONE);
                justificatifsLabel.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                carouselJustificatifs.setVisibility(View.VISIBLE);
                justificatifsLabel.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);

                // The adapter gets the fragment's own map instances, so later in-place updates
                // followed by notifyDataSetChanged are enough to refresh it.
                adapter = new JustificatifAdapter(getContext(), documentTypes, documentMap, zipJobs, this);
                carouselJustificatifs.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                carouselJustificatifs.setAdapter(adapter);
            }
        }
    }

    private void updateProfilImage() {
        // A local unsent photo takes priority over the user's remote picture URL. If neither
        // exists, the placeholder icon and the camera label are shown instead.
        boolean existImageToShow = false;
        if (checkIsThereProfilPhotoToUpload()) {
            Glide.with(getContext())
                    .load(fileImageProfil)
                    .fitCenter()
                    .into(imageProfil);
            existImageToShow = true;
        } else {
            if (user != null && user.getUserPictureUrl() != null && !user.getUserPictureUrl().isEmpty()) {
                //get the picture from the user's picture URL
                Glide.with(getContext())
                        .load(user.getUserPictureUrl())
                        .fitCenter()
                        .into(imageProfil);
                existImageToShow = true;
            }
        }

        if (existImageToShow) {
            imageProfil.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps both images' layout space, so swapping them does
            // not shift the screen.
            profilImageView.setVisibility(View.INVISIBLE);
            profilEditPhotoAddLabel.setText(R.string.add_profile_justificative_label_picturechange_profiling);
        } else {
            imageProfil.setVisibility(View.INVISIBLE);
            profilImageView.setVisibility(View.VISIBLE);
            profilEditPhotoAddLabel.setText(R.string.common_button_camera);
        }

    }

    public boolean checkButton() {
        // Enabled when there is a local photo to send or the user already has a remote picture.
        // Pending documents alone do not enable it: with no picture URL and no file, it returns
        // false even if zipJobs has entries.
        boolean validButton = true;
        if (!checkIsThereProfilPhotoToUpload() && !checkAlreadyHaveProfilPhoto()) {
            validButton = false;
        }

        button.setEnabled(validButton);
        return validButton;
    }

    /**
     * Remplis les Documents Type selon leur id et les ajoutes à la Map
     *
     * @param documentTypes Documents type qui doivent être ajouter à la Map
     */
    private void populateDocumentsById(final List<DocumentType> documentTypes) {
        populateDocumentsById(documentTypes, this.documentTypes);
    }

    /**
     * Remplis les Documents Type selon leur id et les ajoutes à la Map
     *
     * @param documentTypes    Documents type qui doivent être ajouter à la Map
     * @param documentTypesMap La Map à remplir
     */
    private void populateDocumentsById(final List<DocumentType> documentTypes,
                                       final Map<String, DocumentType> documentTypesMap) {
        // A null list returns early and keeps the old entries; an empty list clears the map. When
        // two types share an id, the later one wins.
        if (documentTypes == null) {
            return;
        }
        if (documentTypesMap != null) {
            documentTypesMap.clear();
        }
        if (documentTypes != null) {
            for (DocumentType documentType : documentTypes) {
                documentTypesMap.put(documentType.getId(), documentType);
            }
        }
    }

    /**
     * Remplis les UserDocument selon leur id et les ajoute à la Map
     *
     * @param userDocuments    Liste de document User qui doivent être ajouter à la Map
     * @param documentTypesMap La Map à remplir
     */
    private void populateExistingDocumentsById(final Collection<UserDocument> userDocuments,
                                               final Map<String, UserDocument> documentTypesMap) {
        // Same rules as for document types: null input keeps the map, an empty collection clears
        // it, and the later document wins on a duplicate id.
        if (userDocuments == null || documentTypesMap == null) {
            return;
        }
        if (documentTypesMap != null) {
            documentTypesMap.clear();
        }
        if (userDocuments != null) {
            for (UserDocument userDocument : userDocuments) {
                documentTypesMap.put(userDocument.getDocumentId(), userDocument);
            }
        }
    }

    @Override
    public void pickJustificatifs(String documentId) {
        // The adapter reports ids as strings, and the presenter needs an int, so the id must be a
        // decimal integer string; for example, "12" becomes 12, while a non-numeric id throws
        // NumberFormatException.
        presenter.processJustificatif(getActivity(), Integer.parseInt(documentId));
    }

    public void sendDocuments() {
        //Si on a un fichier photo
        if (checkIsThereProfilPhotoToUpload()) {
            //On l'uploade
            presenter.uploadProfilImage(getContext(),
                    user,
                    fileImageProfil,
                    zipJobs.values());
        } else if (! checkAlreadyHaveProfilPhoto()) {
            //Sinon s'il n'y a pas déjà une photo de profil
            DilaogHelper.showAlertDialog(getContext(),
                    this.getString(R.string.app_name),
                    this.getString(R.string.common_alert_message_shop_subsription));
        } else if (checkIsThereJustifsToUpload())  {
            //Sinon si l'on a des justificatif à uploader, on les uploade
            presenter.uploadJustificatifs(getContext(),
                    zipJobs.values());
        } else {
            //Si le chargement doit se faire depuis la liste des produits
            // Et que l'on se trouve dans la deuxième page
            if (fromProductList &&
                    RedirectionTickethelper.getFragmentInTheStack(getActivity().getSupportFragmentManager()) > 1) {
                //On supprime l'ensemble des écran intermédiaires
                RedirectionTickethelper.removeBackStack(getActivity().getSupportFragmentManager(), 1);
            } else {
                // Reached when not opened from the product list, or when the back stack holds at
                // most one fragment; the listener opens the next screen.
                mListener.launchFragment();
            }

        }
    }

    /**
     * Permet de vérifier qu'il y a du changement en attente à sauver dans le profil de l'utilisateur
     */
    private boolean checkIsThereSomeChanges() {
        // True when either a local photo or at least one zip is waiting to be sent.
        return checkIsThereProfilPhotoToUpload() ||
                checkIsThereJustifsToUpload();
    }

    /**
     * Permet de vérifier qu'il y aura des justificatifs à uploader
     */
    private boolean checkIsThereJustifsToUpload() {
        return zipJobs != null && !zipJobs.isEmpty();
    }

    /**
     * Vérifie que le profil utilisateur contient une photo de profil
     */
    private boolean checkAlreadyHaveProfilPhoto() {
        // An empty URL counts as having no photo, the same as a null one.
        return user != null && user.getUserPictureUrl() != null &&!user.getUserPictureUrl().isEmpty();
    }

    /**
     * Vérifie que l'on a une photo de profil à uploader
     */
    private boolean checkIsThereProfilPhotoToUpload() {
        // A picked file that has since been deleted or become unreadable counts as no photo to
        // upload.
        return fileImageProfil != null && fileImageProfil.exists() && fileImageProfil.canRead();
    }

    @Override
    public void profilImageUploaded() {
        // With the local file dropped, checkButton now relies on the user's remote picture URL.
        fileImageProfil = null;
        //Mettre à jour l'activation du boutton
        checkButton();
    }

    @Override
    public void updateUser(final User userFilled, int uploadedImageCount, int numberOfJustificatifs) {
        // A null user is ignored, and the progress indicator is left as it is.
        if (userFilled != null) {
            user = userFilled;
            hideProgress();
            // No remaining documents counts as success: the screen moves on with a success
            // message. Otherwise the returned user's documents refresh the list and photo, and an
            // error message is shown.
            if (numberOfJustificatifs <= 0) {
                launchFragment();
                displaySnakeBar(getContext().getString(
                        R.string.message_success_update_profil));
            }else {

                populateExistingDocumentsById(user.getDocuments(), documentMap);
                // The adapter exists only if initRecyclerView found document types, so this guard
                // also protects the notify call.
                if (!documentTypes.isEmpty()) {
                    adapter.notifyDataSetChanged(); //juste pour les photos
                    updateProfilImage();
                    displaySnakeBar(getContext().getString(R.string.common_alert_error));
                }
            }
        }
    }

    @Override
    public void justifUploaded(List<ProfilEditPresenterStep2.ZipJob> zipJobs) {
        // Each uploaded zip is deleted locally. The finally block removes its entry from zipJobs
        // even if deletion throws, so a sent document is never offered again.
        if (zipJobs != null && !zipJobs.isEmpty()) {
            //Suppression des zips uploadés
            for (ProfilEditPresenterStep2.ZipJob job : zipJobs) {
                try {
                    job.getZipFile().delete();
                } catch (Exception e) {
                    Log.w("ZIP", e.getMessage(), e);
                } finally {
                    this.zipJobs.remove(job.getDocumentId());
                }
            }
        }

        //Mettre à jour l'activation du boutton
        checkButton();
    }

    //Choix de la photo de profil
    public void profilImageChooser() {
        // The picker result returns to onActivityResult with PHOTO_PROFIL_REQUEST.
        presenter.processProfil(this, PHOTO_PROFIL_REQUEST);
    }

    public void closeMessages(View view) {
        hideMessages();
    }

    private void hideMessages() {
        // The preference is written only when both views exist, so the banner can reappear if they
        // were absent.
        if (buttonCloseMessages != null && messages != null) {
            buttonCloseMessages.setVisibility(View.GONE);
            messages.setVisibility(View.GONE);
            // update the shared preference
            PreferenceTicketHelper.getInstance(getContext()).putBooleanPreference("MESSAGE_SHOWN_PROFIL2", true);
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancellations and failures are only logged, and the button state is not re-evaluated.
        if (Activity.RESULT_OK == resultCode) {
            //Traitement différent selon le type de photos recu
            if (requestCode == PHOTO_PROFIL_REQUEST) {
                // Only the first picked image becomes the profile photo; picking three images
                // keeps images.get(0).
                final List<Image> images = (List<Image>) ImagePicker.getImages(data);
                if (images != null && images.size() > 0) {
                    fileImageProfil = new File(images.get(0).getPath());
                    updateProfilImage();
                }
            } else if (!documentTypes.isEmpty()) {
                //Mise à jour des données
                String documentId = adapter.getDocumentId(requestCode);
                // The adapter maps the request code back to the document it launched the picker
                // for; null means the code is unknown.
                if (documentId != null) {
                    final List<Image> images = (List<Image>) ImagePicker.getImages(data);
                    // All images picked for one document are zipped into one file, which replaces
                    // any earlier zip for that id; the list is redrawn to show it as pending.
                    ProfilEditPresenterStep2.ZipJob zipJob = presenter.createZipFile(getContext(), documentId, (ArrayList<Image>) images);
                    zipJobs.put(documentId, zipJob);
                    adapter.notifyDataSetChanged();
                } else {
                    Log.w("Photo", "Unknown intent result recieved");
                }
            }
            //Mise à jour du statut du boutton
            checkButton();
        } else {
            Log.w("Photo", "Failure (" + resultCode + ")");
        }
    }

    @Override
    public Integer getTitle() {
        // Same edit-mode switch as the heading set in onViewCreated.
        return isEditMode ? R.string.edit_profile_title : R.string.add_profile_identity_title_addprofile_profiling;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_profil_edit_step2;
    }

    @Override
    public boolean isProfilSelectControlsShown() {
        return false;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    /**
     * The containing activity should implements this interface if it contains
     * this fragment to perform script calling top on the container
     */
    public interface OnFragmentInteractionListener extends BaseFragment.OnFragmentInteractionListener {
        /**
         * Informe sur la création d'un nouveau profil
         */
        void newProfilCreated();
    }
}
