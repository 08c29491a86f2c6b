/*
 * Base fragment that switches between a main panel and a map panel with a sliding station-details
 * panel. The map parts work only when FeaturesHelper.isGeolocalisationEnabled() and the listener's
 * isMapOnTicketActivatedOnShopAndHome() both return true. bindViews finds the views and wires the
 * map button. A click that shows the map calls initMapView if no map exists yet, and initMapView
 * hands the MapView to GeoLocationHelper; onMapReady then stores the GoogleMap. Lifecycle
 * callbacks reach the MapView only once mapInitilized is set. Map state is written in
 * onSaveInstanceState and read back in onViewStateRestored, and setMapVisibility calls the
 * subclass hooks updateMapUI and updateNonMapUI.
 */
package fr.torrolix.grandlac.fragments;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.FeaturesHelper;
import fr.torrolix.grandlac.helper.GeoLocationHelper;
import fr.torrolix.grandlac.helper.ProfilHelper;
import fr.torrolix.grandlac.listeners.FragmentMapListener;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;
import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;
import fr.torrolix.grandlac.mvp.settings.SettingsFragmentKt;
import fr.torrolix.ticketvirtuelle.library.models.stations.Stations;

public abstract class AbstractMapFragment<T extends BaseFragmentView, P extends BaseFragmentPresenter<T>, L extends BaseFragment.OnFragmentInteractionListener>
        extends BaseFragment<T, P, L> implements BaseFragmentView, FragmentMapListener {

    private static final String TAG = "AbstractMapF";

    /**
     * Key of the nested bundle holding the MapView's own saved state; onSaveInstanceState writes
     * it and initMapView passes it to mapView.onCreate.
     */
    private static final String MAP_BUNDLE = "MAP_BUNDLE";

    /**
     * Bundle keys for the map state that onSaveInstanceState saves and restaureFromBundle reads;
     * they are protected so subclasses can use the same keys.
     */
    protected static final String MAP_LAYOUT_DISPLAYED = "MAP_LAYOUT_DISPLAYED";

    protected static final String MAP_STATION_ACTIVATED = "MAP_STATION_ACTIVATED";

    protected static final String MAP_CAMERA_POSITION = "MAP_CAMERA_POSITION";

    /**
     * The center is stored as two separate doubles, and restoring it needs both keys to be
     * present.
     */
    private static final String MAP_CENTER_LAT = "MAP_CENTER_LAT";
    private static final String MAP_CENTER_LNG = "MAP_CENTER_LNG";
    private static final String MAP_CENTER_ZOOM = "MAP_CENTER_ZOOM";

    // Les élément de la carte
    protected MapView mapView;
    /**
     * Map toggle button, looked up first in the fragment layout and then in the host activity;
     * setMapVisibility swaps its image between the map and ticket pictos.
     */
    protected ImageView fabToMap;
    protected View fabToProfilEdit;
    protected View mainPanel;
    SlidingUpPanelLayout slidingLayout;
    FrameLayout mapWithStationDetailsContainer;
    TextView panelStationDetailsTitle;
    ImageView panelStationDetailsImage;


    // Da carte à un instant T
    private boolean mapInitilized = false;
    /**
     * Set by onMapReady and cleared in onDestroy; stays null until onMapReady has run.
     */
    protected GoogleMap googleMap = null;
    /**
     * Whether the map panel replaces the main panel; setMapVisibility forces it false whenever the
     * map feature is off.
     */
    protected boolean mapVisible = false;
    /**
     * Camera value kept for the FragmentMapListener setter and getter and for the saved bundle;
     * this class never interprets it.
     */
    private int cameraPosition = 0;
    /**
     * Id of the station last clicked, used as the key into GeoLocationHelper.getStations(); null
     * means no station is selected, and mapClicked resets it to null.
     */
    private String activatedMarketStationId = null;
    /**
     * Center and zoom set through setMapsFocus; when mapCenter is null only the zoom is saved.
     */
    private LatLng mapCenter = null;
    private float mapZoom;

    /**
     * Bundle received in onViewCreated, kept so that initMapView, which runs later on a map button
     * click, can restore the MapView's nested state.
     */
    private Bundle savedInstanceState;





    @Override
    protected void bindViews(View view) {
        // A null view returns early and leaves every view field unbound.
        if (view == null) {
            Log.w(TAG, "should never pass null view fo binding");
            return;
        }

        mainPanel = view.findViewById(R.id.panel_home_main);
        fabToProfilEdit = view.findViewById(R.id.fab_edit_profil);
        // The button is looked up only while still unbound: first in this fragment's layout, then
        // in the host activity, so a button placed in the activity layout is still found.
        if (fabToMap == null) {
            fabToMap = (ImageView) view.findViewById(R.id.fab_map_access);
        }
        if (fabToMap == null) {
            fabToMap = (ImageView) requireActivity().findViewById(R.id.fab_map_access);
        }
        mapView = (MapView) view.findViewById(R.id.panel_map_content);

        slidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        mapWithStationDetailsContainer = (FrameLayout) view.findViewById(fr.passcongres.lia.R.id.panel_map_container_with_station_details);
        panelStationDetailsTitle = (TextView) view.findViewById(R.id.panel_station_details_title);
        panelStationDetailsImage = (ImageView) view.findViewById(R.id.panel_station_details_image);

        // The profile-edit button is optional in layouts; when present it opens the settings
        // screen.
        if (fabToProfilEdit != null) {
            fabToProfilEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToEditProfil(view);
                }
            });
        }
        // The click handler is installed only when the listener enables the map and geolocation is
        // on. The button is shown whenever the listener enables the map and hidden otherwise.
        if (mListener != null && mListener.isMapOnTicketActivatedOnShopAndHome()) {
            if (fabToMap != null) {
                if (FeaturesHelper.isGeolocalisationEnabled()) {
                    fabToMap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Geolocation is checked again at click time, not only at bind time.
                            // The map is created lazily, on a click that makes it visible, and
                            // only if it was neither initialized nor delivered.
                            if (FeaturesHelper.isGeolocalisationEnabled()) {
                                // Visibility is toggled first so that mapVisible already holds the
                                // new state for the check below.
                                setMapVisibility(!mapVisible);
                                if (mapVisible) {
                                    if (!mapInitilized) {
                                        if (googleMap == null) {
                                            initMapView();
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
            fabToMap.setVisibility(View.VISIBLE);
        } else {
            fabToMap.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mListener != null) {
            if (mListener.isMapOnTicketActivatedOnShopAndHome()) {
                initMapAccessFeature();
            }
        }

        // Stored for initMapView, which may run long after this callback.
        this.savedInstanceState = savedInstanceState;
        initProfilePanelHeader(view);
        initSlidingLayout();
        updateStationDetails();
        if (mListener != null) {
            if (mListener.isMapOnTicketActivatedOnShopAndHome()) {
                // Sets the map and profile-edit button visibilities from the geolocation flag;
                // this runs only when the listener enables the map.
                updateFloatingPoints();
            }
        }

        updateStationDetails();

    }

    /**
     * Shows the map button when geolocation and the listener's map flag are both on. With
     * geolocation off it hides both the map container and the button. When only the listener flag
     * is off it changes nothing.
     */
    private void initMapAccessFeature() {
        if (FeaturesHelper.isGeolocalisationEnabled()) {
            if (mListener != null) {
                if (mListener.isMapOnTicketActivatedOnShopAndHome()) {
                    if (fabToMap != null) {
                        fabToMap.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            mapWithStationDetailsContainer.setVisibility(View.GONE);
            if (fabToMap != null) {
                fabToMap.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the MapView, restoring it from the MAP_BUNDLE entry when the fragment's saved state
     * has one, then marks the map initialized before GeoLocationHelper.initMapView receives it.
     */
    private void initMapView() {
        if (FeaturesHelper.isGeolocalisationEnabled()) {
            // lance la recherche dès affichage
            GeoLocationHelper.updatePositionInBackground(this);

            if (mListener != null && mListener.isMapOnTicketActivatedOnShopAndHome()) {
                if (mapView != null) {
                    // est-ce qu'on à sauvergardé la configuration lorsque l'utilisateur est sorti ?
                    if (savedInstanceState != null && savedInstanceState.containsKey(MAP_BUNDLE)) {
                        mapView.onCreate(savedInstanceState.getBundle(MAP_BUNDLE));
                    } else{
                        mapView.onCreate(null);
                    }

                    // Set before GeoLocationHelper.initMapView so that lifecycle forwarding in
                    // onStart, onResume and the other callbacks already applies to the new MapView
                    // before onMapReady.
                    mapInitilized = true;
                    // doit être appelé lorsque la mapview est instanciée.
                    GeoLocationHelper.initMapView(mapView, this);
                }
            }
        }
    }

    /**
     * With geolocation on, the header gets a click listener that opens profile settings; otherwise
     * the two-argument variant is used.
     */
    private void initProfilePanelHeader(View view) {
        // header du panel
        if (FeaturesHelper.isGeolocalisationEnabled()) {
            ProfilHelper.initHeader(view, getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToEditProfil(view);
                }
            });
        } else {
            ProfilHelper.initHeader(view, getActivity());
        }
    }

    /**
     * Hides the panel in every case. Then, only when geolocation and the map flag are on, it adds
     * a listener that sets the arrow image (down when expanded, up when collapsed). Other states
     * keep the previous image.
     */
    private void initSlidingLayout() {
        if (slidingLayout != null) {
            // cacher par defaut
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
        if (FeaturesHelper.isGeolocalisationEnabled()) {
            if (mListener != null) {
                if (mListener.isMapOnTicketActivatedOnShopAndHome()) {
                    if (this.slidingLayout != null) {
                        this.slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                            @Override
                            public void onPanelSlide(View panel, float slideOffset) {
                            }

                            @Override
                            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                                    panelStationDetailsImage.setImageResource(R.drawable.arrow_down);
                                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                                    panelStationDetailsImage.setImageResource(R.drawable.arrow_up);
                                }

                                // The tint is reapplied on every state change, blending the
                                // tickets_c3 color over the arrow image with MULTIPLY.
                                panelStationDetailsImage.setColorFilter(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.tickets_c3), PorterDuff.Mode.MULTIPLY);
                            }

                        });
                    }
                }
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        restaureFromBundle(savedInstanceState);
    }

    /**
     * A null bundle returns at once. Each value is read only if its key is present, so a bundle
     * saved with the map feature off leaves the current values unchanged.
     */
    public void restaureFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        if (FeaturesHelper.isGeolocalisationEnabled()) {
            if (mListener != null) {
                if (mListener.isMapOnTicketActivatedOnShopAndHome()) {
                    // on récupère les informations de la carte
                    if (savedInstanceState.containsKey(MAP_LAYOUT_DISPLAYED)) {
                        mapVisible = savedInstanceState.getBoolean(MAP_LAYOUT_DISPLAYED);
                    }
                    if (savedInstanceState.containsKey(MAP_CAMERA_POSITION)) {
                        cameraPosition = savedInstanceState.getInt(MAP_CAMERA_POSITION);
                    }
                    if (savedInstanceState.containsKey(MAP_STATION_ACTIVATED)) {
                        activatedMarketStationId = savedInstanceState.getString(MAP_STATION_ACTIVATED);
                    }
                    // Both keys must be present: a bundle with only MAP_CENTER_LAT leaves
                    // mapCenter as it was.
                    if (savedInstanceState.containsKey(MAP_CENTER_LAT) && savedInstanceState.containsKey(MAP_CENTER_LNG)) {
                        mapCenter = new LatLng(savedInstanceState.getDouble(MAP_CENTER_LAT), savedInstanceState.getDouble(MAP_CENTER_LNG));
                    }
                    if (savedInstanceState.containsKey(MAP_CENTER_ZOOM)) {
                        mapZoom = savedInstanceState.getFloat(MAP_CENTER_ZOOM);
                    }
                }
            }
        }
    }

    /**
     * Writes the map values under the same keys restaureFromBundle reads, plus the MapView's state
     * as a nested bundle; nothing map-related is written when the map feature is off.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (FeaturesHelper.isGeolocalisationEnabled()) {
            if (mListener != null) {
                if (mListener.isMapOnTicketActivatedOnShopAndHome()) {
                    // on sauvergarde les informations de la carte
                    outState.putBoolean(MAP_LAYOUT_DISPLAYED, mapVisible);
                    outState.putInt(MAP_CAMERA_POSITION, cameraPosition);
                    outState.putString(MAP_STATION_ACTIVATED, activatedMarketStationId);
                    // The center is skipped when null, and restore then keeps mapCenter unchanged.
                    if (mapCenter != null) {
                        outState.putDouble(MAP_CENTER_LAT, mapCenter.latitude);
                        outState.putDouble(MAP_CENTER_LNG, mapCenter.longitude);
                    }
                    outState.putFloat(MAP_CENTER_ZOOM, mapZoom);

                    // on sauvegarde le reste
                    if (mapView != null) {
                        // The MapView writes into a fresh bundle rather than outState, which keeps
                        // its keys apart from the fragment's.
                        Bundle mapBundle = new Bundle();
                        mapView.onSaveInstanceState(mapBundle);
                        outState.putBundle(MAP_BUNDLE, mapBundle);
                    }
                }
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Stores the delivered map, then starts and resumes the MapView directly, since the fragment's
     * own onStart and onResume usually ran before the map was created on a click.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        mapInitilized = true;

        if (mapView != null) {
            mapView.onStart();
            mapView.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The MapView gets lifecycle calls only after initMapView or onMapReady has set
        // mapInitilized, because MapView.onCreate must come before them.
        if (FeaturesHelper.isGeolocalisationEnabled()) {
            if (mListener != null) {
                if (mListener.isMapOnTicketActivatedOnShopAndHome()) {
                    if (mapInitilized) {
                        if (mapView != null) {
                            mapView.onStart();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (FeaturesHelper.isGeolocalisationEnabled()) {
            if (mListener != null) {
                if (mListener.isMapOnTicketActivatedOnShopAndHome()) {
                    if (mapInitilized) {
                        if (mapView != null) {
                            mapView.onResume();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (FeaturesHelper.isGeolocalisationEnabled()) {
            if (mListener != null) {
                if (mListener.isMapOnTicketActivatedOnShopAndHome()) {
                    if (mapInitilized) {
                        if (mapView != null) {
                            mapView.onPause();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping always switches back to the main panel and calls updateNonMapUI, before any map
        // flag is checked.
        setMapVisibility(false);

        if (FeaturesHelper.isGeolocalisationEnabled()) {
            if (mListener != null) {
                if (mListener.isMapOnTicketActivatedOnShopAndHome()) {
                    if (mapInitilized) {
                        if (mapView != null) {
                            mapView.onStop();
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        // The location updates started for this map end with it.
        GeoLocationHelper.stopLocationUpdates(null);
        // Clears the map and drops its reference, then destroys the MapView only if it was
        // created. Resetting mapInitilized makes later lifecycle calls skip the map.
        if (FeaturesHelper.isGeolocalisationEnabled()) {
            if (mListener != null) {
                if (mListener.isMapOnTicketActivatedOnShopAndHome()) {
                    if (googleMap != null) {
                        this.googleMap.clear();
                        this.googleMap = null;
                    }

                    if (mapInitilized) {
                        if (mapView != null) {
                            mapView.onDestroy();
                            mapView = null;
                        }
                    }
                    mapInitilized = false;
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void updateCurrentLocation() {
        // Delegates to moveToPositonIfInTheCity, which does nothing unless geolocation and the map
        // flag are both on.
        moveToPositonIfInTheCity();
    }

    //
    // Partie MapFragment
    //

    @Override
    public void setCameraPosition(int cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    /**
     * Only stores the center and zoom for saving and for the getters; it does not move the map.
     */
    @Override
    public void setMapsFocus(LatLng mapCenter, float mapZoom) {
        this.mapCenter = mapCenter;
        this.mapZoom = mapZoom;
    }

    @Override
    public LatLng getMapCenter() {
        return this.mapCenter;
    }

    @Override
    public float getMapZoom() {
        return this.mapZoom;
    }

    /**
     * Passes the current googleMap to GeoLocationHelper; that field stays null until onMapReady
     * has run.
     */
    public void moveToPositonIfInTheCity() {
        if (FeaturesHelper.isGeolocalisationEnabled()) {
            if (mListener != null) {
                if (mListener.isMapOnTicketActivatedOnShopAndHome()) {
                    GeoLocationHelper.moveToPositonIfInTheCity(this, googleMap);
                }
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (FeaturesHelper.isGeolocalisationEnabled()) {
            if (mListener != null) {
                if (mListener.isMapOnTicketActivatedOnShopAndHome()) {
                    if (mapInitilized) {
                        if (mapView != null) {
                            mapView.onLowMemory();
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces this fragment with the settings screen through the listener.
     */
    public void goToEditProfil(View view) {
        mListener.replaceFragment(new SettingsFragmentKt());
    }

    /**
     * Toggles between the map and the main panel when the map feature is on; unlike the button
     * click, it never calls initMapView.
     */
    public void goToMap(View view) {
        if (FeaturesHelper.isGeolocalisationEnabled()) {
            if (mListener != null) {
                if (mListener.isMapOnTicketActivatedOnShopAndHome()) {
                    setMapVisibility(!mapVisible);
                }
            }
        }
    }

    /**
     * Reapplies the current mapVisible, which refreshes both panels' visibility and calls the
     * matching subclass hook.
     */
    public void updateUI() {
        setMapVisibility(mapVisible);
    }

    /**
     * Called by setMapVisibility after the map container has been shown.
     */
    protected abstract void updateMapUI();

    /**
     * Called by setMapVisibility after the main panel has been shown, including every time the map
     * feature is off.
     */
    protected abstract void updateNonMapUI();

    /**
     * The requested value is kept only when geolocation is on and the listener enables the map;
     * every other case forces false. For example, setMapVisibility(true) with geolocation off
     * still shows the main panel.
     */
    @SuppressLint("MissingPermission")
    public void setMapVisibility(boolean visible) {
        if (FeaturesHelper.isGeolocalisationEnabled()) {
            if (mListener != null) {
                if (mListener.isMapOnTicketActivatedOnShopAndHome()) {
                    this.mapVisible = visible;
                } else {
                    this.mapVisible = false;
                }
            } else {
                this.mapVisible = false;
            }
        } else {
            this.mapVisible = false;
        }

        if (mListener != null) {
            if (mListener.isMapOnTicketActivatedOnShopAndHome()) {
                // mettre à jour le bouton
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fabToMap.setImageDrawable(
                            getResources().getDrawable(!mapVisible ? R.drawable.picto_button_map : R.drawable.picto_button_ticket, getContext().getTheme()));
                } else {
                    fabToMap.setImageDrawable(
                            getResources().getDrawable(!mapVisible ? R.drawable.picto_button_map : R.drawable.picto_button_ticket));
                }
            }
        }

        // Exactly one of the main panel and the map container ends up visible, and the subclass
        // hook runs only after both visibilities are set.
        mainPanel.setVisibility(mapVisible ? View.GONE : View.VISIBLE);
        mapWithStationDetailsContainer.setVisibility(mapVisible ? View.VISIBLE : View.GONE);
        if (mapVisible) {
            updateMapUI();
        } else {
            updateNonMapUI();
        }
    }

    /**
     * The map button and the profile-edit button are exclusive: geolocation on shows the map
     * button and hides profile edit, and geolocation off does the reverse.
     */
    protected void updateFloatingPoints() {
        if (FeaturesHelper.isGeolocalisationEnabled()) {
            if (fabToMap != null) {
                fabToMap.setVisibility(View.VISIBLE);
            }
            if (fabToProfilEdit != null) {
                fabToProfilEdit.setVisibility(View.GONE);
            }
        } else {
            if (fabToMap != null) {
                fabToMap.setVisibility(View.GONE);
            }
            if (fabToProfilEdit != null) {
                fabToProfilEdit.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Envoyé dès qu'on clique sur une station
     *
     * @param activatedMarketStationId
     */
    @Override
    public void stationClicked(String activatedMarketStationId) {
        // The id is stored even when the feature is off, but the panel refreshes only when
        // geolocation and the map flag are on.
        this.activatedMarketStationId = activatedMarketStationId;
        if (FeaturesHelper.isGeolocalisationEnabled()) {
            if (mListener != null) {
                if (mListener.isMapOnTicketActivatedOnShopAndHome()) {
                    updateStationDetails();
                }
            }
        }
    }

    /**
     * Permet de mettre à jour le panel correspondant à la station
     */
    private void updateStationDetails() {
        // cacher le panel par défaut
        boolean setStationVisible = false;

        // The panel ends COLLAPSED only if the id resolves to a station. A null id, a lookup that
        // yields null, or the feature being off all fall through to the final step, which sets it
        // to HIDDEN.
        if (FeaturesHelper.isGeolocalisationEnabled()) {
            if (mListener != null) {
                if (mListener.isMapOnTicketActivatedOnShopAndHome()) {
                    // si pas de station selectionner; on passe
                    if (activatedMarketStationId != null) {
                        // récupérer les informations de la station
                        if (activatedMarketStationId == null) {
                            return;
                        }

                        // A null result leaves setStationVisible false, so the panel is hidden.
                        Stations clickedStation = GeoLocationHelper.getStations().get(activatedMarketStationId);
                        if (clickedStation != null) {
                            setStationVisible = true;

                            panelStationDetailsTitle.setText(clickedStation.getName());

                            // effet de bord: ouvrir le panel si fermé
                            if (slidingLayout != null) {
                                // ouvrir le panel auquel cas
                                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            }
                        }
                    }
                }
            }
        }
        // mettre à jour l'ui ;
        if (slidingLayout != null) {
            // effet de bord: ouvrir le panel si fermé
            slidingLayout.setPanelState(setStationVisible ? SlidingUpPanelLayout.PanelState.COLLAPSED : SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    /**
     * Envoyé dès qu'on appuie sur la carte
     */
    @Override
    public void mapClicked() {
        // Tapping the map deselects the station: the panel is hidden and the id is cleared, so a
        // later updateStationDetails keeps the panel hidden.
        if (FeaturesHelper.isGeolocalisationEnabled()) {
            if (mListener != null) {
                if (mListener.isMapOnTicketActivatedOnShopAndHome()) {
                    if (slidingLayout != null) {
                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    }
                    this.activatedMarketStationId = null;
                }
            }
        }
    }

    /**
     * While the map is shown, Back steps the panel down one state, EXPANDED to COLLAPSED and
     * COLLAPSED to HIDDEN, and returns true to consume the press. A hidden panel, a map not shown
     * or a missing layout returns false.
     */
    public boolean onBackPressed() {
        if (slidingLayout != null) {
            if (this.mapVisible) {
                if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    return true;
                } else if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    return true;
                }
            }

        }
        return false;
    }

    @Override
    public int getCameraPosition() {
        return this.cameraPosition;
    }

    @Override
    public boolean isProfilePictureDisplayed() {
        // Always true for fragments of this type.
        return true;
    }
}
