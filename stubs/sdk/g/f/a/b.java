/*
 * Stand-in for the sticky-headers library's adapter contract (StickyRecyclerHeadersAdapter of
 * timehop's sticky-headers-recyclerview, minified here as g.f.a.b), which no registry here serves.
 * Only the members the app calls, under the names it calls them; StickyRecyclerHeadersDecoration
 * draws the headers.
 */
package g.f.a;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface b<VH extends RecyclerView.ViewHolder> {

    /** The header id of the row at position: rows with one id share a header; -1 is none. */
    long C(int position);

    /** A new header holder (onCreateHeaderViewHolder). */
    VH z(ViewGroup parent);

    /** Fills the header holder for the row at position (onBindHeaderViewHolder). */
    void A(VH holder, int position);
}
