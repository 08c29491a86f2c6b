/*
 * Shows the user's profiles as rows in a filter window, followed by one row for adding a new
 * profile, and sends each row's click to the ProfilFilterWindowsListener. A non-null model binds a
 * user row and a null model binds the add row. Clicking the logged-in user's row dismisses the
 * window, clicking any other user's row reports the selection with its position and the
 * ProfilChangedListener, and clicking the add row requests a new profile. Pictures are loaded with
 * Glide, from the user's URL or from a default drawable.
 */
package fr.torrolix.grandlac.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.listeners.ProfilChangedListener;
import fr.torrolix.grandlac.listeners.ProfilFilterWindowsListener;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;

import java.util.List;

public class ProfilFilterSelectAdapter extends AbstractProfilSelectAdapter<AbstractProfilSelectAdapter.ViewHolder, ProfilFilterWindowsListener> {

    public ProfilFilterSelectAdapter(@NonNull Context context, @NonNull List<User> items, @Nullable ProfilFilterWindowsListener listener, ProfilChangedListener profilChangedListener) {
        super(context, items, listener, profilChangedListener);
    }

    @NonNull
    @Override
    public ProfilFilterSelectAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_filter_select, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    // One extra row at the end for the "add a new profile" entry
    @Override
    public int getItemCount() {
        // With three users this gives four rows, the last being the add row. A null list gives
        // zero rows, so not even the add row is shown.
        return items != null ? items.size()+1: 0;
    }

    /**
     * Shared by user rows that have no picture and by the add row, so both show the same
     * center-cropped drawable.
     */
    private void setDefaultImage(@NonNull ImageView view){
        Glide.with(mContext)
                .load(R.drawable.profil_img_default_add)
                .centerCrop()
                .into(view);
    }
    /**
     * Adds the views that switch a row between the user layout and the add-profile layout, on top
     * of the name and picture views set up by the parent holder.
     */
    public class ViewHolder extends AbstractProfilSelectAdapter.ViewHolder{

        protected View userInfosContainer;
        protected View imgCheckMark;
        protected View newProfileDivider;
        protected TextView txtAddNewProfile;

        public ViewHolder(View view){
            super(view);
            txtAddNewProfile = (TextView) view.findViewById(R.id.txtAddNewProfile);
            userInfosContainer = view.findViewById(R.id.userInfosContainer);
            imgCheckMark = view.findViewById(R.id.imgCheckMark);
            newProfileDivider = view.findViewById(R.id.newProfileDivider);
        }

        @Override
        public void bindViewHolder (int position, @Nullable User model) {
            // Holders are recycled between user rows and the add row. Each branch therefore resets
            // every visibility and click listener, so no state from a previous binding is left
            // behind.
            if(model != null) {
                super.bindViewHolder(position, model);
                txtAddNewProfile.setVisibility(View.GONE);
                userInfosContainer.setVisibility(View.VISIBLE);
                newProfileDivider.setVisibility(View.GONE);
                // Only the logged-in user's row gets the check mark. equals is called on
                // model.getUserId(), so that value must be non-null here.
                if(model.getUserId().equals(LoginHelper.getUserID())) {
                    imgCheckMark.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is optional in the constructor. When it is null, clicks
                            // do nothing.
                            if (mListener != null)
                                mListener.dismissWindow();
                        }
                    });
                }
                else{
                    imgCheckMark.setVisibility(View.GONE);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reports the position this holder was bound with. The listener is
                            // replaced on every bind, so a recycled holder never reports a stale
                            // position.
                            if (mListener != null)
                                mListener.profilSelected(mContext, position, mProfilChangedListener);
                        }
                    });
                }

                // Joins first and last name with a single space, for example "Ana" and "Roy" give
                // "Ana Roy". A null part would show as the text "null" through string
                // concatenation.
                txtProfileName.setText(model.getUserName() + " " + model.getUserLastname());
                // A null URL and an empty URL both fall back to the default image.
                if (model.getUserPictureUrl() != null && !model.getUserPictureUrl().isEmpty()) {
                    Glide.with(mContext)
                            .load(model.getUserPictureUrl())
                            .centerCrop()
                            .into(imgProfilePicture);
                } else {
                    setDefaultImage(imgProfilePicture);
                }
            }
            else{
                // Add-row layout: shows the label and the divider and hides the user details.
                txtAddNewProfile.setVisibility(View.VISIBLE);
                userInfosContainer.setVisibility(View.GONE);
                newProfileDivider.setVisibility(View.VISIBLE);
                setDefaultImage(imgProfilePicture);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null)
                            mListener.addProfilRequest(mContext);
                    }
                });
            }
        }
    }
}
