package fr.torrolix.grandlac.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.listeners.PickJustificatfListener;
import fr.torrolix.grandlac.mvp.profiledit.ProfilEditPresenterStep2;
import fr.torrolix.ticketvirtuelle.library.models.DocumentType;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Adapter for document required items
 */

public class JustificatifAdapter extends RecyclerView.Adapter<JustificatifAdapter.ViewHolder> {

    protected Map<String, DocumentType> documents;
    protected Map<String, UserDocument> userDocuments;
    protected Context mContext;
    /**
     * Sorted copy of the document map keys; its order is the row order.
     */
    private List<String> keys = new ArrayList<>();
    protected PickJustificatfListener mListener = null;
    protected Map<String, ProfilEditPresenterStep2.ZipJob> zipJobs;

    /**
     * Contructor
     * @param context Context to activity that display recyclerview
     * @param zipJobs List of images in file
     * @param docType Document list
     * @param userDocuments user document list
     * @param listener Click listener
     */
    public JustificatifAdapter(Context context,
                               Map<String, DocumentType> docType,
                               Map<String, UserDocument> userDocuments,
                               Map<String, ProfilEditPresenterStep2.ZipJob> zipJobs,
                               PickJustificatfListener listener) {
        // The maps are kept by reference, so changes to userDocuments or zipJobs show on the next
        // bind.
        this.documents = docType;
        this.userDocuments = userDocuments;
        mContext = context;
        this.zipJobs = zipJobs;
        mListener = listener;
        setKeys();
    }

    /**
     * Add documents to list and refresh RecyclerView
     * @param documentTypes Documents
     */
    public void setDocuments(Map<String, DocumentType> documentTypes) {
        this.documents = documentTypes;
        setKeys();
        notifyDataSetChanged();
    }

    /**
     * Add document keys to a String list for click processing
     */
    private void setKeys() {

        // Cleared first so a new map replaces the old keys rather than adding to them.
        keys.clear();

        if (documents != null) {

            for (String key : documents.keySet()) {
                keys.add(key);
            }

            //  Sort with IDs position
            Collections.sort(keys);
        }
    }

    @Override
    public JustificatifAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_document_profil, parent, false);
        return new JustificatifAdapter.ViewHolder(view);
    }

    /**
     * Fill holder with item data matching is position.
     *
     * @param viewHolder ViewHolder to fill with item data
     * @param position   item position
     */
    @Override
    public void onBindViewHolder(JustificatifAdapter.ViewHolder viewHolder, int position) {
        // Row n shows the document whose key is the nth sorted key. A null document hides the row.
        viewHolder.bindViewHolder(keys != null && keys.size() != 0 && position < keys.size() ? documents.get(keys.get(position)) : null);
    }

    @Override
    public int getItemCount() {
        // This matches the key count, because the keys are rebuilt from documents each time the
        // map is set.
        return documents != null ? documents.size() : 0;
    }

    /**
     *
     * @return the document key equal to the given number, or null if none matches
     */
    public String getDocumentId(int item) {

        // Compares each key with the decimal text of item, ignoring case. For example, 3 matches
        // "3" but not "03".
        if(keys!=null) {

            for(String key : keys) {

                if (key.equalsIgnoreCase(""+item))
                    return key;
            }
        }

        return null;

    }

    /**
     * ViewHolder describes an item view and metadata about its place within the RecyclerView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        protected TextView label;
        protected ImageView image;

        /**
         * Constructor
         *
         * @param itemView item view
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            label = (TextView) itemView.findViewById(R.id.justificatif_label);
            image = (ImageView) itemView.findViewById(R.id.justificatif_image);
        }

        /**
         * Fill item data
         *
         * @param documentType   Document object
         */
        public void bindViewHolder(final DocumentType documentType) {

            // A null type or a type without an id hides the row.
            if(documentType != null && documentType.getId()!= null) {
                itemView.setVisibility(View.VISIBLE);
                label.setText(documentType.getName());

                // Shows the delete icon when the document is already stored or waiting in a zip
                // job; otherwise it shows the add icon.
                if (haveIAlreadyADocument(documentType.getId())) {
                    image.setImageResource(R.drawable.button_delete_file);
                } else {
                    image.setImageResource(R.drawable.button_add_file);
                }

                // The click handler is set again on every bind, replacing the one left by a
                // recycled row. mListener is checked at click time.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.pickJustificatifs(documentType.getId());
                        }
                    }
                });
            }

            else {
                itemView.setVisibility(View.GONE);
            }
        }


        /**
         * @return true if the document is already in the user documents or in a pending zip job
         */
        private boolean haveIAlreadyADocument(String documentId)
        {
            // Both maps must be non-null whenever a row with an id is bound.
            return userDocuments.containsKey(documentId) || zipJobs.containsKey(documentId);
        }
    }
}
