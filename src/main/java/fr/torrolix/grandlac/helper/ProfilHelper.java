/*
 * Fills a profile header from the locally stored connected user and animates the height of a
 * profile panel. initHeader loads the picture with Glide, shows or hides a flag icon depending on
 * the geolocation feature and sets the user's name. toggleProfilePanel changes the panel height
 * frame by frame and switches the visibility of the same profile text view.
 */
package fr.torrolix.grandlac.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;
import fr.passcongres.lia.R;

public class ProfilHelper {
    public static void initHeader(View mainView, Context context) {
        initHeader(mainView, context, null);
    }

    /**
     * Does nothing when no user is connected, mainView is null, or either the picture view or the
     * flag icon is missing. With no picture URL, the image view is left as it is.
     */
    public static void initHeader(View mainView, final Context context, View.OnClickListener listenerPanel) {
        User mainUser = LoginHelper.getConnectedUser(context);

        if (mainUser != null && mainView != null) {
            CircleImageView mUserProfileImage = (CircleImageView) mainView.findViewById(R.id.imgProfilePicture);

            // This id and the title id come from fr.torrolix.grandlac.R; the picture id comes from
            // the imported R.
            ImageView mProfileENIcon = (ImageView) mainView.findViewById(fr.torrolix.grandlac.R.id.profile_image_flag_icon);

            if (mUserProfileImage != null && mProfileENIcon != null) {

                if (mainUser.getUserPictureUrl() != null && !mainUser.getUserPictureUrl().isEmpty()) {

                    Glide.with(context).load(mainUser.getUserPictureUrl()).fitCenter().into(mUserProfileImage);


                }

                if (mProfileENIcon != null) {
                    // The picture and the flag icon become clickable only when geolocation is
                    // enabled and a listener is given; otherwise the icon is hidden, and any click
                    // listener set earlier stays on the picture.
                    if (FeaturesHelper.isGeolocalisationEnabled() && listenerPanel != null) {
                        if (mUserProfileImage != null) {
                            mUserProfileImage.setOnClickListener(listenerPanel);
                        }

                        mProfileENIcon.setVisibility(View.VISIBLE);
                        mProfileENIcon.setOnClickListener(listenerPanel);
                    } else {
                        mProfileENIcon.setVisibility(View.GONE);
                    }
                }

                // There is no null check, so the header layout must contain profil_textview. First
                // name and last name are joined by two spaces.
                TextView userTitle = (TextView) mainView.findViewById(fr.torrolix.grandlac.R.id.profil_textview);

                userTitle.setText(mainUser.getUserName() + "  " + mainUser.getUserLastname());
            }
        }
    }


    public static void toggleProfilePanel(boolean opened, View isFavorisPanel, int startHeight, int endHeight) {
        toggleProfilePanel(opened, isFavorisPanel, startHeight, endHeight, null);
    }

    /**
     * The panel must be non-null, contain profil_textview and already have layout params. Without
     * a listener the text is switched at once; with one, it is switched when the animation ends,
     * just before onComplete.
     */
    public static void toggleProfilePanel(final boolean opened, final View isFavorisPanel, int startHeight, final int endHeight, final CompletListener listener) {

        final TextView profileText = (TextView) isFavorisPanel.findViewById(fr.torrolix.grandlac.R.id.profil_textview);

        if (listener == null) {
            profileText.setVisibility(opened ? View.INVISIBLE : View.VISIBLE);
        }

        // Opening animates from startHeight to endHeight, for example 100 to 400 px over 600 ms.
        // Closing uses startHeight for both ends, so the panel is set straight to startHeight.
        ValueAnimator anim = ValueAnimator.ofInt(startHeight, opened ? endHeight : startHeight);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the animated value into the panel's height and reapplies the
                // params so the new size is laid out.
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = isFavorisPanel.getLayoutParams();
                layoutParams.height = val;
                isFavorisPanel.setLayoutParams(layoutParams);

            }
        });

        if (listener != null) {
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {

                        profileText.setVisibility(opened ? View.INVISIBLE : View.VISIBLE);

                        listener.onComplete();
                    }
                }
            });
        }

        anim.setDuration(600);
        anim.start();
    }
}
