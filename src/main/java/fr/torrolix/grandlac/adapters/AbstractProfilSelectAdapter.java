package fr.torrolix.grandlac.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.listeners.ProfilChangedListener;
import fr.torrolix.grandlac.listeners.ProfilSelectListener;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;

import java.util.List;

/**
 * Abstract Class to create a profil select list adapter
 */

@SuppressWarnings({"ConstantConditions", "UninitializedReadOfLocalVariable"})
public abstract class AbstractProfilSelectAdapter<T extends AbstractProfilSelectAdapter.ViewHolder, L extends ProfilSelectListener> extends RecyclerView.Adapter<T> {

    protected List<User> items;
    // Both listeners stay null unless the four-argument constructor or setListener supplies them.
    protected L mListener = null;
    protected ProfilChangedListener mProfilChangedListener = null;
    protected Context mContext;


    public AbstractProfilSelectAdapter(Context context, List<User> items) {
        this.items = items;
        mContext = context;
    }

    /**
     * @param items    profil list
     * @param listener listener to handle onClick
     */
    public AbstractProfilSelectAdapter(Context context, List<User> items, L listener, ProfilChangedListener profilChangedListener) {
        // Delegates first so the list and context are stored before the listeners.
        this(context, items);
        mListener = listener;
        mProfilChangedListener = profilChangedListener;
    }

    /**
     * change set of new items
     *
     * @param items new items to display
     */
    public void setItems(List<User> items) {
        this.items = items;
        // Replacing the list redraws every row.
        notifyDataSetChanged();
    }

    /**
     * Add a listener to handle onClick action
     *
     * @param listener listener to handle onClick
     */
    public void setListener(L listener) {
        mListener = listener;
    }

    /**
     * Fill holder with item data matching is position.
     *
     * @param viewHolder ViewHolder to fill with item data
     * @param position   item position
     */
    @Override
    public void onBindViewHolder(T viewHolder, int position) {

        // An empty list or an out-of-range position binds a null user, so subclasses must accept
        // null.
        viewHolder.bindViewHolder(position,
                items != null && items.size() != 0 && position < items.size() ? items.get(position) : null);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * ViewHolder describes an item view and metadata about its place within the RecyclerView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        protected CircleImageView imgProfilePicture;
        protected TextView txtProfileName;
        /**
         * Stays -1 until the holder is first bound.
         */
        protected int position = -1;

        /**
         * Constructor
         *
         * @param itemView item view
         */
        public ViewHolder(View itemView) {
            super(itemView);

            txtProfileName = (TextView) itemView.findViewById(R.id.txtProfileName);
            // This id is resolved from a different R class than the name view's id.
            imgProfilePicture = (CircleImageView) itemView.findViewById(fr.passcongres.lia.R.id.imgProfilePicture);
        }

        /**
         * Fill item data
         *
         * @param position Item position
         * @param user     User object
         */
        public void bindViewHolder(int position, User user) {
            // The base holder only records the position; subclasses fill the picture and name
            // views.
            this.position = position;
        }


    }

}
