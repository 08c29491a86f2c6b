/*
 * Adapter decorator that shows header rows among a wrapped adapter's items. setSections sorts the
 * headers and gives each a position in the combined list, kept in a SparseArray. Every other
 * combined position maps back to the wrapped adapter by subtracting the headers placed at or
 * before it. View types are shifted by one, so 0 means a header and the wrapped type t becomes t +
 * 1. Any change the wrapped adapter reports triggers a full refresh of this one.
 */
package fr.torrolix.grandlac.adapters;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps an adapter and inserts a title row before given positions of it. Other rows are handed to
 * the wrapped adapter with their position in its own list, so sections do not shift its items.
 */
public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Wrapped types are shifted by 1 in getItemViewType, so they stay apart from this one as long
     * as the wrapped adapter's types are not negative.
     */
    private static final int SECTION_TYPE = 0;

    private final int mSectionResourceId;
    private final int mTextResourceId;
    private final LayoutInflater mLayoutInflater;
    private final RecyclerView.Adapter mBaseAdapter;
    /**
     * Sections keyed by their position in this adapter (base position plus the headers before it).
     */
    private final SparseArray<Section> mSections = new SparseArray<>();

    public SimpleSectionedRecyclerViewAdapter(Context context, @LayoutRes int sectionResourceId, @IdRes int textResourceId,
                                              RecyclerView.Adapter baseAdapter) {
        mLayoutInflater = LayoutInflater.from(context);
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        // Changes of the wrapped list redraw everything, headers included.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * firstPosition is an index in the wrapped adapter; sectionedPosition is set by setSections.
     */
    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = view.findViewById(textResourceId);
        }
    }

    /**
     * Sections are sorted by first position; each is placed after the headers that come before it.
     */
    public void setSections(Section[] sections) {
        mSections.clear();
        // Sorts the caller's array in place.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return Integer.compare(o.firstPosition, o1.firstPosition);
            }
        });
        int offset = 0;
        for (Section section : sections) {
            // Each earlier header pushes this one down by one row. Sections at base positions 0
            // and 3 land at 0 and 4, giving rows H, a0, a1, a2, H, a3. Two sections with the same
            // first position become two headers in a row.
            section.sectionedPosition = section.firstPosition + offset;
            // Keys arrive in ascending order thanks to the sort, which append expects.
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }
        notifyDataSetChanged();
    }

    private boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    private int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            // Header rows have no position in the wrapped adapter.
            return RecyclerView.NO_POSITION;
        }
        int offset = 0;
        // Counts the headers at or before this position, relying on SparseArray iterating keys in
        // ascending order. With headers at 0 and 4, position 5 passes both and maps to 3; position
        // 2 passes one and maps to 1.
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            return new SectionViewHolder(mLayoutInflater.inflate(mSectionResourceId, parent, false), mTextResourceId);
        }
        // Undoes the +1 added in getItemViewType before asking the wrapped adapter.
        return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(mSections.get(position).title);
        } else {
            // The wrapped adapter binds its own holder with its own index.
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public int getItemCount() {
        // One extra row per section on top of the wrapped items.
        return mBaseAdapter.getItemCount() + mSections.size();
    }
}
