/*
 * Shows the signed-in user's profile header and a three-tab pager, and attaches a circular
 * floating menu to the profile picture. onViewCreated clears the action bar title and background,
 * registers a broadcast receiver and then builds the UI; onDestroyView undoes the receiver and the
 * background. attachUI looks up the views, sets up the pager and tabs, and wires the menu's
 * buttons, which open the camera or the personal and medical edit screens. The name, age,
 * registration number and picture URL are read from the shared Globals.profile, so it must be
 * loaded before this fragment's view is created. setPic and submitProfileImage are public so the
 * host activity can show a newly taken photo and upload it.
 */
package com.peltatra.pro.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.squareup.picasso.Picasso;
import com.peltatra.pro.CommonActivity;
import com.peltatra.pro.Globals;
import com.peltatra.pro.MainActivity;
import com.peltatra.pro.ProfileMedicalActivity;
import com.peltatra.pro.ProfilePersonalActivity;
import com.peltatra.pro.R;
import com.peltatra.pro.adapters.ViewStatePagerAdapter;
import com.peltatra.pro.models.Document;
import com.peltatra.pro.models.FileType;
import com.peltatra.pro.network.ImageSubmissionService;
import com.peltatra.pro.utils.InternetUtils;
import com.peltatra.pro.utils.RetrofitManager;

public class ProfileFragment extends Fragment {
    /**
     * With three pages in the pager, a limit of 2 on each side keeps all three tab fragments alive
     * while any one is showing.
     */
    private static final int OFF_SCREEN_PAGE_LIMIT = 2;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds the three tab fragments built in setupViewPager.
     */
    ViewStatePagerAdapter adapter;
    private TextView profileName;
    private TextView profileAge;
    private TextView profileCrn;
    private FloatingActionMenu actionMenu;
    private FrameLayout editProfileLayout;
    private ImageView imageViewProfilePic;
    /**
     * Closes the floating menu whenever the drawer opens; it is created and registered in
     * onViewCreated and unregistered in onDestroyView.
     */
    BroadcastReceiver onDrawerOpenedReceiver;

    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity())
                .getSupportActionBar().setTitle("");

        ((CommonActivity) getActivity()).getSupportActionBar()
                .setBackgroundDrawable(null);

        // The receiver goes up before attachUI, but it only reads actionMenu when a broadcast
        // arrives, and attachUI assigns actionMenu straight after.
        registerDrawerReceiver();
        attachUI();
    }

    public void registerDrawerReceiver() {
        // Listens for the "onDrawerOpenedAction" broadcast and animates the menu shut so it does
        // not stay spread over the drawer.
        onDrawerOpenedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actionMenu.close(true);
            }
        };
        getActivity().registerReceiver(onDrawerOpenedReceiver,
                new IntentFilter("onDrawerOpenedAction"));
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so each view lifetime registers and
        // unregisters the receiver exactly once.
        getActivity().unregisterReceiver(onDrawerOpenedReceiver);
        ((CommonActivity) getActivity()).getSupportActionBar()
                .setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.red_translucent)));
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the activity's options menu.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shuts the menu at once, with no animation, so it is not still open when the user comes
        // back to the screen.
        if (actionMenu != null && actionMenu.isOpen()) {
            actionMenu.close(false);
        }
    }

    private void attachUI() {
        // All views are found through the activity's view tree rather than through this fragment's
        // root view.
        profileName = (TextView) getActivity().findViewById(R.id.profile_name);
        profileAge = (TextView) getActivity().findViewById(R.id.profile_age);
        profileCrn = (TextView) getActivity().findViewById(R.id.profile_crn);
        editProfileLayout = (FrameLayout) getActivity().findViewById(R.id.layout_edit_profile);

        imageViewProfilePic = (ImageView) getActivity().findViewById(R.id.iv_self_profile_pic);

        viewPager = (ViewPager) getActivity().findViewById(R.id.profile_viewpager);
        viewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) getActivity().findViewById(R.id.profile_tabs);
        tabLayout.setupWithViewPager(viewPager);

        ((CommonActivity) getActivity()).hideKeypadOnTabPosition(viewPager);


        // One builder makes every sub-button, and each build() takes whatever content view was set
        // just before it.
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(getActivity());

        ImageView cameraIcon = new ImageView(getActivity());
        cameraIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_camera_alt_black_18dp));
        SubActionButton cameraButton = itemBuilder.setContentView(cameraIcon).build();

        ImageView profileIcon = new ImageView(getActivity());
        profileIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_person_black_18dp));
        SubActionButton profileButton = itemBuilder.setContentView(profileIcon).build();

        // Built but not added to the menu
        ImageView physicalIcon = new ImageView(getActivity());
        physicalIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_format_align_right_black_18dp));
        itemBuilder.setContentView(physicalIcon).build();

        ImageView medicalIcon = new ImageView(getActivity());
        medicalIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_local_pharmacy_black_18dp));
        SubActionButton medicalButton = itemBuilder.setContentView(medicalIcon).build();

        // The sub-buttons sit on a full 360-degree circle of this radius around the profile
        // picture.
        int radius = (int) getResources().getDimension(R.dimen.floating_action_menu_radius);
        actionMenu = new FloatingActionMenu.Builder(getActivity())
                .addSubActionView(cameraButton)
                .addSubActionView(profileButton)
                .addSubActionView(medicalButton)
                .setStartAngle(0)
                .setEndAngle(360)
                .setRadius(radius)
                .attachTo(imageViewProfilePic)
                .build();

        // Opening the menu shrinks the picture to half size and hides the edit-profile overlay;
        // closing it grows the picture back to full size and shows the overlay again.
        actionMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu floatingActionMenu) {
                ObjectAnimator scaleDownX_t = ObjectAnimator.ofFloat(imageViewProfilePic, "scaleX", 0.5f);
                ObjectAnimator scaleDownY_t = ObjectAnimator.ofFloat(imageViewProfilePic, "scaleY", 0.5f);
                scaleDownX_t.setDuration(500);
                scaleDownY_t.setDuration(500);

                ObjectAnimator moveUpY = ObjectAnimator.ofFloat(imageViewProfilePic, "translationY", 0f);
                moveUpY.setDuration(500);


                AnimatorSet scaleDown_t = new AnimatorSet();
                AnimatorSet moveUp = new AnimatorSet();


                scaleDown_t.play(scaleDownX_t).with(scaleDownY_t);
                moveUp.play(moveUpY);

                scaleDown_t.start();
                moveUp.start();

                editProfileLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onMenuClosed(FloatingActionMenu floatingActionMenu) {
                ObjectAnimator scaleDownX_t = ObjectAnimator.ofFloat(imageViewProfilePic, "scaleX", 1);
                ObjectAnimator scaleDownY_t = ObjectAnimator.ofFloat(imageViewProfilePic, "scaleY", 1);
                scaleDownX_t.setDuration(500);
                scaleDownY_t.setDuration(500);

                ObjectAnimator moveUpY = ObjectAnimator.ofFloat(imageViewProfilePic, "translationY", 0f);
                moveUpY.setDuration(500);


                AnimatorSet scaleDown_t = new AnimatorSet();
                AnimatorSet moveUp = new AnimatorSet();


                scaleDown_t.play(scaleDownX_t).with(scaleDownY_t);
                moveUp.play(moveUpY);

                scaleDown_t.start();
                moveUp.start();
                editProfileLayout.setVisibility(View.VISIBLE);
            }
        });

        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent medicalIntent = new Intent(getActivity(), ProfilePersonalActivity.class);
                // The request is started on the activity, so the result (code 1008) goes to the
                // activity's onActivityResult and not to this fragment.
                getActivity().startActivityForResult(medicalIntent, 1008);
                actionMenu.close(true);
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).takePicture(getActivity());
                actionMenu.close(true);
            }
        });

        medicalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent medicalIntent = new Intent(getActivity(), ProfileMedicalActivity.class);
                // As with the personal screen, the result for request code 1007 goes to the host
                // activity.
                getActivity().startActivityForResult(medicalIntent, 1007);
                actionMenu.close(true);
            }
        });



        // Fills in the header text and picture once the views have been found.
        setData();
    }

    private int dpToPixels(int dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dp, metrics);
        return px;
    }

    private void setupViewPager(ViewPager viewPager) {
        ((CommonActivity) getActivity()).hideKeypad();
        // The tab fragments are handed to the activity's fragment manager, not to a child fragment
        // manager of this fragment.
        adapter = new ViewStatePagerAdapter(getActivity().getSupportFragmentManager());
        adapter.addFragment(new ProfileDetailsFragment(), "Profile");
        adapter.addFragment(new ProfileAnalysisFragment(), "Analysis");
        adapter.addFragment(new ProfileGoalFragment(), "Goal");
        viewPager.setAdapter(adapter);
    }

    private void setData() {
        profileName.setText(Globals.profile.getName());
        profileAge.setText("Age: " + Globals.profile.getAge() + " Years");
        profileCrn.setText("CRN NO: " + Globals.profile.getCrnID());
        // With a null or empty file name nothing is loaded, and the picture keeps whatever the
        // layout gave it.
        if (Globals.profile.getFile() != null && Globals.profile.getFile().length() > 0) {
            String imageUrl = "";
            // Stored paths that already start with the profile-pictures folder are appended to the
            // base URL as they are; bare names go under /Uploads/Images/. For example
            // "/Uploads/ProfilePictures/a.jpg" becomes base + "/Uploads/ProfilePictures/a.jpg",
            // while "a.jpg" becomes base + "/Uploads/Images/a.jpg".
            if (Globals.profile.getFile().startsWith("/Uploads/ProfilePictures")) {
                imageUrl = RetrofitManager.getBaseUrl() + Globals.profile.getFile();
            } else {
                imageUrl = RetrofitManager.getBaseUrl() + "/Uploads/Images/" + Globals.profile.getFile();
            }
            // Picasso shows the default profile drawable while the image downloads.
            Picasso.with(getActivity()).load(imageUrl).placeholder(R.drawable.profile).into(imageViewProfilePic);
        }

    }

    /**
     * Decodes a local photo at reduced size to fit the profile picture view, which must already be
     * laid out so that its width and height are known.
     */
    public void setPic(String mCurrentPhotoPath) {
        // Get the dimensions of the View
        int targetW = imageViewProfilePic.getWidth();
        int targetH = imageViewProfilePic.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this first pass only fills in outWidth and outHeight and
        // returns no bitmap.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        imageViewProfilePic.setImageBitmap(bitmap);
    }

    /**
     * Uploads the chosen image as a profile picture, but only when a connection is available and
     * the document has a non-empty file name.
     */
    public void submitProfileImage(Document objDocument) {
        if (InternetUtils.getInstance(getActivity()).available()) {
            ((CommonActivity) getActivity()).hideKeypad();
            try {
                if (objDocument.getFilename() != null && objDocument.getFilename().length() > 0) {
                    ImageSubmissionService imageSubmissionService = new ImageSubmissionService((MainActivity) getActivity());
                    // The file type is passed as the enum's ordinal, so the number sent depends on
                    // where ProfilePictures is declared in FileType.
                    imageSubmissionService.submitImage(getActivity(), objDocument, FileType.ProfilePictures.ordinal());
                }

            } catch (Exception e) {
                ((CommonActivity) getActivity()).showMsg(e.getMessage() + "");
            }
        } else {
            ((CommonActivity) getActivity()).showMsg("No Internet Connection. Please try later.");
        }
    }
}
