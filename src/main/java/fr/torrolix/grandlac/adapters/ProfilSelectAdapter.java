/*
 * Lists profiles as selectable rows, each showing the user's full name and picture. Clicking a row
 * reports its position to the ProfilSelectExtendedListener together with the
 * ProfilChangedListener, so the listener decides what switching profile does. Binding the shared
 * name and picture fields starts in the parent holder and is completed here.
 */
package fr.torrolix.grandlac.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.bumptech.glide.Glide;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.listeners.ProfilChangedListener;
import fr.torrolix.grandlac.listeners.ProfilSelectExtendedListener;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;

import java.util.List;

public class ProfilSelectAdapter extends AbstractProfilSelectAdapter<ProfilSelectAdapter.ViewHolder, ProfilSelectExtendedListener> {

    public ProfilSelectAdapter(@NonNull Context context, @NonNull List<User> items, @Nullable ProfilSelectExtendedListener listener, ProfilChangedListener profilChangedListener) {
        super(context, items, listener, profilChangedListener);
    }

    @Override
    public ProfilSelectAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the inflated row to the parent
        // itself.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_profile_select, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    public class ViewHolder extends AbstractProfilSelectAdapter.ViewHolder{
        public ViewHolder(View view){
            super(view);
        }

        @Override
        public void bindViewHolder(final int position, @NonNull User model) {
            super.bindViewHolder(position, model);
            txtProfileName.setText(model.getFullName());
            // Only a URL that passes URLUtil.isValidUrl is loaded. Otherwise any pending load is
            // replaced and the image view shows the default picture.
            if (URLUtil.isValidUrl(model.getUserPictureUrl()))
                Glide.with(App.getContext()).load(model.getUserPictureUrl())
                        .into(imgProfilePicture);
            else
                Glide.with(App.getContext()).load((String) null)
                        .error(R.drawable.profiling_img_default)
                        .into(imgProfilePicture);

            // The click listener is set again on every bind so that a recycled holder reports its
            // current position. When there is no listener, clicks are ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.profilSelected(mContext, position, mProfilChangedListener);
                }
            });
        }
    }
}
