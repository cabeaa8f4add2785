/*
 * Binds two items in turn to one view holder of FourLineListAdapter and checks that each bind sets
 * the right arrow's visibility and the title afresh.
 */
package ie.calronia.ptsbandroid.adapters;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import ie.calronia.ptsbandroid.models.FourLineMenuItem;
import ie.calronia.ptsbandroid.models.FourLineMenuItem.MinHeightPolicy;

/** A recycled four-line row shows what its new item has, not what the last one bound to it had. */
@RunWith(RobolectricTestRunner.class)
public class FourLineListAdapterTest {

    @Test
    public void aRecycledRowGetsItsRightArrowBack() {
        // The two items differ in the subtitle and in the sixth argument, false for the first and
        // true for the second; the empty lambda is the click listener and goes unused here.
        FourLineListAdapter adapter = new FourLineListAdapter(Arrays.asList(
                new FourLineMenuItem("Without arrow", -1, null, null, null, false, true, MinHeightPolicy.DONT_ENFORCE),
                new FourLineMenuItem("With arrow", -1, "Subtitle", null, null, true, true, MinHeightPolicy.DONT_ENFORCE)),
                position -> { });
        // A plain FrameLayout serves as the parent, and the view type passed is the
        // MinHeightPolicy value, as the adapter would receive it.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), MinHeightPolicy.DONT_ENFORCE.getValue());
        FourLineListAdapter.MenuItemHolder row = (FourLineListAdapter.MenuItemHolder) holder;

        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, row.mIvRightArrow.getVisibility());
        // Binding position 1 onto the holder that position 0 left with a GONE arrow is what a
        // recycled row goes through.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, row.mIvRightArrow.getVisibility());
        assertEquals("With arrow", row.mTvTitle.getText().toString());
    }
}
