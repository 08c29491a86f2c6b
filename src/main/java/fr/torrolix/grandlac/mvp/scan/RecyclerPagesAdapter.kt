package fr.torrolix.grandlac.mvp.scan

import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide

import fr.torrolix.grandlac.R

/**
 * Adapter simplement utilisé pour rajouter une image à la fin du PDF à faire
 */

class RecyclerPagesAdapter(
    var pages: List<Uri>?,
    private val onItemClick: ((String) -> Unit)? = null
) :
    RecyclerView.Adapter<RecyclerPagesAdapter.ViewHolder>() {

    /**
     * The two view types only need to differ: 1 and 2.
     */
    companion object {
        const val TYPE_ADD_DOCUMENT = 1
        const val TYPE_ITEM = 1 shl 1
    }

    /**
     * The last entry of pages is the add-document footer, so position size - 1 gets the footer
     * type and every earlier position is a page.
     */
    override fun getItemViewType(position: Int): Int {
        //Si c'est la dernière postion
        return if (!isLastPosition(position + 1)) TYPE_ITEM else TYPE_ADD_DOCUMENT
    }

    private fun isLastPosition(positionWithOffset: Int): Boolean {
        return pages != null && positionWithOffset == pages!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            TYPE_ADD_DOCUMENT -> FooterViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_add_document, parent, false)
            )
            else -> NormalViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_document, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
        return if (pages == null || pages!!.size == 0) 0 else pages!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is NormalViewHolder) {
            holder.bindView(position)
        } else if (holder is FooterViewHolder) {
            //Rien à faire pour le footer
        }
    }

    /**
     * Keeps the footer last. For example, [a, EMPTY] plus b gives [a, b, EMPTY], and an empty list
     * plus b gives [b, EMPTY].
     */
    fun add(uriBitmap: Uri?) {
        if (pages == null) {
            pages = arrayListOf()
        }
        // A null uri only ensures pages is non-null before the refresh below.
        uriBitmap?.let { uri ->
            //Liste temporaire pour enlever le footer
            val temp = arrayListOf<Uri>()
            // Only a non-empty list has a trailing footer to drop.
            if (pages != null && pages!!.size > 0) {
                temp.addAll(pages!!)
                //remove footer
                temp.removeAt(pages!!.size - 1)
            }
            //On ajoute l'image
            temp.add(uri)
            //on rajoute le footer
            temp.add(Uri.EMPTY)
            //On reset pages
            pages = null
            //on add la nouvelle liste
            pages = temp
            notifyDataSetChanged()
        }
        notifyDataSetChanged()
    }

    /**
     * Returns a copy of the pages without the trailing footer.
     */
    fun getList(): List<Uri> = arrayListOf<Uri>().apply {
        pages?.let { addAll(it) }
        // Expects at least the footer entry. With null or empty pages, size - 1 is -1 and removeAt
        // throws.
        removeAt(size - 1)
    }

    open inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        open fun bindView(position: Int) {
            //Override
        }
    }

    /**
     * NormalViewHolder qui nourrit la première vue par défaut
     */
    inner class NormalViewHolder(view: View) : ViewHolder(view) {
        override fun bindView(position: Int) {
            pages?.let {
                val uri = it[position]
                uri?.run {
                    Glide
                        .with(itemView.context)
                        .load(uri)
                        .into(itemView.findViewById<ImageView>(R.id.iv_document))
                }
            }
        }
    }

    /**
     * FooterViewHolder qui nourrit la deuxième vue quand on ajoute un document
     */
    inner class FooterViewHolder(view: View) : ViewHolder(view) {
        //Action on ajoute un nouveau document dans un autre slot
        init {
            // The footer holds no page, so the click passes no page data.
            itemView.setOnClickListener {
                onItemClick?.invoke("")
            }
        }
    }
}
