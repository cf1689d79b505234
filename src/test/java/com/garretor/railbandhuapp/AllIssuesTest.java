package com.garretor.railbandhuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garretor.railbandhuapp.activity.DetailActivity;
import com.garretor.railbandhuapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AllIssuesTest extends ServerTestCase {

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void pagesOnScrollAndFiltersByYearFromTheFirstPage() throws Exception {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        final RecyclerView grid = activity.findViewById(R.id.recu_1);
        waitFor(() -> count(grid) == 10);

        grid.smoothScrollToPosition(9);
        waitFor(() -> count(grid) == 14);

        // Filter: open the year list, tick 2025, close it.
        activity.findViewById(R.id.filter_layout).performClick();
        final RecyclerView years = activity.findViewById(R.id.recu);
        // "All", then this year down to 2000.
        assertEquals(2 + Calendar.getInstance().get(Calendar.YEAR) - 2000, years.getAdapter().getItemCount());
        final int position = 1 + Calendar.getInstance().get(Calendar.YEAR) - 2025;
        years.scrollToPosition(position);
        waitFor(() -> years.findViewHolderForAdapterPosition(position) != null);
        RecyclerView.ViewHolder year = years.findViewHolderForAdapterPosition(position);
        assertEquals("2025", ((TextView) year.itemView.findViewById(R.id.txtYear)).getText().toString());
        year.itemView.findViewById(R.id.checkSelect).performClick();
        activity.findViewById(R.id.filter_layout).performClick();

        waitFor(() -> count(grid) == 2 && grid.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        assertEquals("December 2025", ((TextView) first.itemView.findViewById(R.id.txtDate)).getText().toString());
    }

    @Test
    public void coverOpensDetails() throws Exception {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        final RecyclerView grid = activity.findViewById(R.id.recu_1);
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgCoverPage).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertTrue(((TextView) detail.findViewById(R.id.latest_issue_detail_description_tv)).getText().toString().startsWith("A hundred years"));
    }
}
