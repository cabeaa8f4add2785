/*
 * Stand-in for the adapter contract of timehop's sticky-headers-recyclerview. The registry serves
 * that library only for the old support RecyclerView, which this AndroidX app cannot use. Only the
 * members the app calls; StickyRecyclerHeadersDecoration draws the headers.
 */
package com.timehop.stickyheadersrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {

    /** The header id of the row at position: rows with one id share a header; -1 is none. */
    long getHeaderId(int position);

    /** A new header holder. */
    VH onCreateHeaderViewHolder(ViewGroup parent);

    /** Fills the header holder for the row at position. */
    void onBindHeaderViewHolder(VH holder, int position);
}
