/*
 * Shows nearby emergency places of the type chosen in a spinner as map markers and as a
 * bottom-sheet list, and lets the user jump to a place or phone it. Once fine-location permission
 * is granted, the map loads asynchronously and a location GoogleApiClient connects. A spinner
 * selection and the client connection both call fetchMatchingPlaces, which sends the last known
 * position, a 5000 radius and the spinner text through Retrofit. The response callback refills
 * contactList, sorts it nearest first and redraws the markers in that same order, so a list
 * position is also an index into markersList. Phoning a place needs call-phone permission and then
 * a lookup by place id to get its number.
 */
package com.peltatra.pro.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.aress.permission.handler.PermissionResultListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.PlaceBufferResponse;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.peltatra.pro.CommonActivity;
import com.peltatra.pro.R;
import com.peltatra.pro.adapters.EmergencyContactListAdapter;
import com.peltatra.pro.databinding.FragmentEmergencyContactsBinding;
import com.peltatra.pro.listeners.OnContactPlaceClickListener;
import com.peltatra.pro.models.Place;
import com.peltatra.pro.utils.CommonUtils;
import com.peltatra.pro.utils.RetrofitManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes itself as the listener for the spinner, the map, the API client, the show-list text and
 * the list adapter, so all of those callbacks arrive in this class.
 */
public class EmergencyContactsFragment extends Fragment implements AdapterView.OnItemSelectedListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, View.OnClickListener, OnContactPlaceClickListener {
    FragmentEmergencyContactsBinding fragmentEmergencyContactsBinding;
    EmergencyContactListAdapter emergencyContactListAdapter;
    /**
     * The adapter keeps this same list object, so results must be cleared and added in place
     * rather than assigned to a new list, or notifyDataSetChanged would not show them.
     */
    List<Place.Result> contactList = new ArrayList<>();
    /**
     * Holds one marker per entry of contactList, in the same order, after addMarkers runs;
     * onContactPlaceClick relies on that to find the marker for a tapped row.
     */
    List<Marker> markersList = new ArrayList<>();
    private SupportMapFragment mapFragment;
    /**
     * Stays null until onMapReady, which only happens after location permission is granted;
     * fetchMatchingPlaces checks for null before clearing it.
     */
    private GoogleMap mMap;
    /**
     * Built only after permission is granted, so onStart and onStop skip it while it is still
     * null.
     */
    private GoogleApiClient mGoogleApiClient;
    BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Body of the most recent response with code 200.
     */
    Place place;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentEmergencyContactsBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_emergency_contacts, container, false);
        // The RecyclerView itself is the bottom sheet, so hiding or expanding the sheet hides or
        // shows the list.
        mBottomSheetBehavior = BottomSheetBehavior.from(fragmentEmergencyContactsBinding.contactsList);
        // The map and the location client are set up only inside the grant callback; if permission
        // is denied neither exists and no places are fetched.
        requestPermission();
        setListeners();
        // Starts with the sheet hidden so the map is visible; the show-list text is what opens it.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        return fragmentEmergencyContactsBinding.getRoot();
    }

    /**
     * Asks for fine location under request code 1; in both outcomes the sheet is hidden again.
     */
    private void requestPermission() {
        ((CommonActivity) getActivity()).requestFineLocationPermission(1, new PermissionResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
                // setupMap runs before initGoogleClient, but the map still arrives asynchronously,
                // so onConnected can run before mMap is set.
                setupMap();
                initGoogleClient();
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }

            @Override
            public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
                ((CommonActivity) getActivity()).showNeedsPermissionSnackbar(R.string.permission_places_denied);
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
    }

    private void initGoogleClient() {
        // Guards against building a second client if the grant callback runs again.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
            // Connecting is asynchronous; a successful connection reaches onConnected, which
            // starts the first places fetch.
            if (!mGoogleApiClient.isConnected()) mGoogleApiClient.connect();
        }
    }

    private void setListeners() {
        // The spinner gets its adapter before the selection listener is attached, so the initial
        // setSelection(0) goes through the listener only when the spinner reports its first
        // selection.
        setupContactsSpinner();
        setupContactsList();
        mBottomSheetBehavior.setHideable(true);
        fragmentEmergencyContactsBinding.contactsType.setOnItemSelectedListener(this);
        fragmentEmergencyContactsBinding.showListTextview.setOnClickListener(this);
        // Keeps the show-list text visible only while the sheet is hidden; collapsed, dragging and
        // settling states leave its visibility as it was.
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    fragmentEmergencyContactsBinding.showListTextview.setVisibility(View.VISIBLE);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    fragmentEmergencyContactsBinding.showListTextview.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    private void setupContactsList() {
        fragmentEmergencyContactsBinding.contactsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Passes this fragment as the row listener, so row taps and call taps come back to
        // onContactPlaceClick and onContactPlaceCallClick.
        emergencyContactListAdapter = new EmergencyContactListAdapter(contactList, this);
        fragmentEmergencyContactsBinding.contactsList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        fragmentEmergencyContactsBinding.contactsList.setAdapter(emergencyContactListAdapter);
    }

    private void setupMap() {
        // The map is a child fragment declared in this fragment's layout; getMapAsync reports back
        // through onMapReady.
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.contacts_map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Fills the spinner from a string-array resource; the order of that array must match the icon
     * switch in addMarkers, and the chosen text is sent as the search keyword.
     */
    private void setupContactsSpinner() {
        ArrayAdapter<String> contactsTypeList = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        String[] contactTypes = getResources().getStringArray(R.array.emergency_contacts_types);
        for (int i = 0; i < contactTypes.length; i++) {
            contactsTypeList.add(contactTypes[i]);
        }
        fragmentEmergencyContactsBinding.contactsType.setAdapter(contactsTypeList);
        fragmentEmergencyContactsBinding.contactsType.setSelection(0);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Every selection starts a new search, whatever the position.
        fetchMatchingPlaces();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Needs location permission at runtime, which already holds here because setupMap is only
        // called after the grant.
        mMap.setMyLocationEnabled(true);
        mMap.clear();
    }

    public void fetchMatchingPlaces() {
        // Clears old markers right away so the previous type's markers do not stay on the map
        // while the new request is running.
        if (mMap != null) mMap.clear();

        // Searches only when both fine and coarse location are granted; otherwise the call does
        // nothing, with no message.
        if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Gives the cached fix, which can be null (for example right after connecting with no
            // fix yet); then no request is sent and no progress dialog appears.
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                int radius = 5000;
                // The visible text of the selected spinner item is the search keyword.
                String keyword = (String) fragmentEmergencyContactsBinding.contactsType.getSelectedItem();
                ((CommonActivity) getActivity()).showProgressDialog("Please wait...");
                // The position is sent as one "lat,lng" string, for example 18.52 and 73.85 become
                // "18.52,73.85".
                Call<Place> googlePlacesCall = RetrofitManager.getInstance().getRetrofitInterfaceService().getGooglePlaces(
                        mLastLocation.getLatitude() + "," + mLastLocation.getLongitude(),
                        radius,
                        keyword,
                        getString(R.string.google_api_key));
                googlePlacesCall.enqueue(googlePlacesCallback);
            }
        }
    }

    /**
     * A single callback instance serves every request, so the responses of overlapping searches
     * all write into the same list and map.
     */
    private Callback<Place> googlePlacesCallback = new Callback<Place>() {
        @Override
        public void onResponse(Call<Place> call, Response<Place> response) {
            ((CommonActivity) getActivity()).hideProgressDialog();
            // Only an exact 200 counts as success; any other code, including other 2xx codes,
            // shows the generic error message.
            if (response.code() == 200) {
                place = response.body();
                contactList.clear();
                contactList.addAll(place.getResults());
                // Distances are measured from the last location as it is when the answer arrives,
                // not when the request was sent.
                Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                for (Place.Result result : contactList) {
                    // The name given to Location here is only its provider label; the latitude and
                    // longitude set next are what distanceTo uses.
                    Location placeLocation = new Location(result.getName());
                    placeLocation.setLatitude(result.getGeometry().getLocation().getLat());
                    placeLocation.setLongitude(result.getGeometry().getLocation().getLng());
                    // distanceTo returns metres along the earth's surface, stored on each result
                    // for sorting.
                    result.setDistance(mLastLocation.distanceTo(placeLocation));
                }

                Comparator<Place.Result> distanceComparator = new Comparator<Place.Result>() {
                    @Override
                    public int compare(Place.Result o, Place.Result t1) {
                        // Orders by ascending distance: comparing 800 with 1200 returns -1, so the
                        // 800 m place comes first; equal distances return 0.
                        return o.getDistance() > t1.getDistance() ? 1 : (o.getDistance() == t1.getDistance() ? 0 : -1);
                    }
                };

                // After sorting, index 0 is the nearest place, which addMarkers then centres the
                // camera on.
                Collections.sort(contactList, distanceComparator);
                // Markers are added in the sorted order, which keeps markersList indices matching
                // the adapter positions refreshed next.
                addMarkers(contactList);
                emergencyContactListAdapter.notifyDataSetChanged();
            } else {
                ((CommonActivity) getActivity()).showMsg("Some error occurred.");
            }
        }

        @Override
        public void onFailure(Call<Place> call, Throwable t) {
            ((CommonActivity) getActivity()).hideProgressDialog();
            ((CommonActivity) getActivity()).showMsg("No Internet Connection. Please try later.");
        }
    };

    /**
     * The parameter has the same name as the field and is given that field's list, so both refer
     * to one object here.
     */
    private void addMarkers(List<Place.Result> contactList) {
        // Cleared before adding so each index matches the freshly sorted contactList.
        markersList.clear();
        // Another answer may have placed its markers since this request went out.
        mMap.clear();
        for (Place.Result result : contactList) {
            LatLng latLng = new LatLng(result.getGeometry().getLocation().getLat(), result.getGeometry().getLocation().getLng());
            BitmapDescriptor bitmapDescriptor;
            // The icon comes from the spinner position at the time markers are drawn, so every
            // marker in one batch shares one icon; positions past 5 get the default red pin.
            switch (fragmentEmergencyContactsBinding.contactsType.getSelectedItemPosition()) {
                case 0:
                    bitmapDescriptor = CommonUtils.getMarkerIconFromDrawable(getActivity(), R.drawable.ambulance);
                    break;
                case 1:
                    bitmapDescriptor = CommonUtils.getMarkerIconFromDrawable(getActivity(), R.drawable.hospital);
                    break;
                case 2:
                    bitmapDescriptor = CommonUtils.getMarkerIconFromDrawable(getActivity(), R.drawable.pharmacy);
                    break;
                case 3:
                    bitmapDescriptor = CommonUtils.getMarkerIconFromDrawable(getActivity(), R.drawable.fire);
                    break;
                case 4:
                    bitmapDescriptor = CommonUtils.getMarkerIconFromDrawable(getActivity(), R.drawable.police);
                    break;
                case 5:
                    bitmapDescriptor = CommonUtils.getMarkerIconFromDrawable(getActivity(), R.drawable.atm);
                    break;
                default:
                    bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
                    break;
            }

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng)
                    .title(result.getName())
                    .icon(bitmapDescriptor);
            // addMarker returns the Marker object, kept so onContactPlaceClick can open its info
            // window later.
            markersList.add(mMap.addMarker(markerOptions));
        }
        // An empty result list leaves the camera where it was.
        if (contactList.size() != 0)
            moveCamera(contactList.get(0).getGeometry().getLocation().getLat(), contactList.get(0).getGeometry().getLocation().getLng());
    }

    /**
     * Animates to the given point at zoom level 14, keeping the current bearing and tilt at their
     * defaults.
     */
    void moveCamera(double lat, double lng) {
        LatLng latLng = new LatLng(lat, lng);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(14)
                .build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Searches once the client can supply a last location, which covers a spinner selection
        // made before the client was connected.
        fetchMatchingPlaces();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onStart() {
        // Reconnects after onStop disconnected it; a successful reconnection calls onConnected and
        // therefore searches again.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        // Disconnects while the fragment is not visible; onStart reconnects it.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show_list_textview:
                // A tap toggles only between expanded and hidden; in collapsed, dragging or
                // settling state it does nothing.
                if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    // Visibility is set here directly as well as in the sheet callback, so the
                    // text updates even before the state change is reported.
                    fragmentEmergencyContactsBinding.showListTextview.setVisibility(View.VISIBLE);
                } else if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    fragmentEmergencyContactsBinding.showListTextview.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public void onContactPlaceClick(int position, Place.Result place) {
        // Centres the map on the tapped place, then hides the sheet so the map can be seen.
        moveCamera(place.getGeometry().getLocation().getLat(), place.getGeometry().getLocation().getLng());
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Uses the row position as an index into markersList, which matches only because both
        // lists were built from the same sorted contactList.
        markersList.get(position).showInfoWindow();
    }

    @Override
    public void onContactPlaceCallClick(int position, Place.Result place) {
        ((CommonActivity) getActivity()).requestCallPhonePermission(1, new PermissionResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
                // The place comes from the enclosing method's parameter.
                fetchContactNoAndCall(place);
            }

            @Override
            public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
                ((CommonActivity) getActivity()).showNeedsPermissionSnackbar(R.string.permission_call_denied);
            }
        });
    }

    private void fetchContactNoAndCall(Place.Result place) {
        // The stored search result has no phone number, so the place is looked up again by its
        // place_id.
        GeoDataClient mGeoDataClient = Places.getGeoDataClient(getActivity(), null);
        Task<PlaceBufferResponse> placeResult = mGeoDataClient.getPlaceById(place.getPlace_id());
        placeResult.addOnCompleteListener
                (new OnCompleteListener<PlaceBufferResponse>() {
                    @Override
                    public void onComplete(@NonNull Task<PlaceBufferResponse> task) {
                        if (task.isSuccessful()) {
                            PlaceBufferResponse places = task.getResult();
                            // Only the first place in the buffer is used.
                            com.google.android.gms.location.places.Place myPlace = places.get(0);
                            Log.i(getClass().getSimpleName(), "Place found: " + myPlace.getName());
                            // Converts the CharSequence phone number to a String before building
                            // the call URI.
                            dialNumber(String.valueOf(myPlace.getPhoneNumber()));
                            // Frees the buffer once the number has been read; myPlace is not used
                            // after this.
                            places.release();
                        } else {
                            // A failed lookup is only logged; the user sees no message and no call
                            // is made.
                            Log.e(getClass().getSimpleName(), "Place not found.");
                        }
                    }
                });
    }

    void dialNumber(String number) {
        // Trimming removes surrounding spaces, for example " 020 1234 " becomes "tel:020 1234".
        String uri = "tel:" + number.trim();
        // ACTION_CALL places the call directly without the dialer screen and needs CALL_PHONE,
        // which is why onContactPlaceCallClick asks for that permission first.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

}
