/*
 * Merges title rows into another adapter's rows by shifting positions. setSections sorts the
 * sections and computes where each title lands. getItemViewType, onBindViewHolder and the position
 * mapping all read that array, and getItemCount adds one row per section. The wrapped adapter's
 * view types are raised by one so they stay clear of the title type -1, and lowered again before
 * its onCreateViewHolder is called. Only whole and range change events from the wrapped adapter
 * are forwarded, each as a full refresh.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

/**
 * Wraps another adapter and shows a title row before given positions of it (for example "Current
 * store" before row 0 and "Other locations" before row 1). Rows of the wrapped adapter are bound by
 * it with their own position.
 */
public class SectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType shifts wrapped types by +1, so wrapped types of 0 and above never equal this
     * value.
     */
    private static final int SECTION_TYPE = -1;

    private final int sectionResourceId;
    private final int textResourceId;
    private final LayoutInflater inflater;
    private final RecyclerView.Adapter baseAdapter;
    /**
     * Sorted by first position; each sectionedPosition is where the title sits in this adapter.
     */
    private Section[] sections = new Section[0];

    /**
     * sectionedPosition is only filled in by setSections; until then it is zero.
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

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = view.findViewById(textResourceId);
        }
    }

    public SectionsAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView.Adapter baseAdapter) {
        this.inflater = LayoutInflater.from(context);
        this.sectionResourceId = sectionResourceId;
        this.textResourceId = textResourceId;
        this.baseAdapter = baseAdapter;
        // Any change in the wrapped data can move title positions, so both forwarded events become
        // a full refresh here.
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void setSections(Section[] sections) {
        // Sorts the caller's array in place; the sort must come first, because each title's offset
        // i counts the titles placed before it.
        Arrays.sort(sections, (a, b) -> Integer.compare(a.firstPosition, b.firstPosition));
        for (int i = 0; i < sections.length; i++) {
            // Example: first positions 0 and 1 get sectionedPositions 0 and 2, so rows read title,
            // item 0, title, item 1. Two sections with the same first position become consecutive
            // titles.
            sections[i].sectionedPosition = sections[i].firstPosition + i;
        }
        this.sections = sections;
        notifyDataSetChanged();
    }

    /**
     * A linear scan over the sections, done on every type lookup and bind.
     */
    private boolean isSectionHeaderPosition(int position) {
        for (Section section : sections) {
            if (section.sectionedPosition == position) return true;
        }
        return false;
    }

    /**
     * Subtracts one for every title at or before the position. Example with titles at 0 and 2:
     * position 3 passes both titles and maps to item 1, while position 1 passes only the first and
     * maps to item 0.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (Section section : sections) {
            // Stopping early relies on the sort done in setSections.
            if (section.sectionedPosition > sectionedPosition) break;
            offset--;
        }
        return sectionedPosition + offset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            return new SectionViewHolder(inflater.inflate(sectionResourceId, parent, false), textResourceId);
        }
        // Reverses the +1 shift applied in getItemViewType.
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            for (Section section : sections) {
                // The holder is a SectionViewHolder here, because getItemViewType returned
                // SECTION_TYPE for this same position.
                if (section.sectionedPosition == position) ((SectionViewHolder) holder).title.setText(section.title);
            }
        } else {
            // The wrapped adapter binds its own holder with its own position and never sees the
            // title rows.
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Title rows report -1; other rows report the wrapped type shifted up by one.
        return isSectionHeaderPosition(position) ? SECTION_TYPE : baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public int getItemCount() {
        // Each section adds exactly one row to the wrapped count.
        return baseAdapter.getItemCount() + sections.length;
    }
}
