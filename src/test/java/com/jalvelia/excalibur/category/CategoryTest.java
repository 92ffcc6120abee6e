/*
 * Drives the category section of MainActivity and the ChannelContainerActivity it opens, with
 * every request answered by the stub server. setUp starts the server, opens section 2 and waits
 * for the three category cells. openChannel clicks a cell, builds the started activity by hand and
 * waits until both order pages hold movies. Paging is then driven by scrollToEnd, whose IDLE
 * scroll event makes the grid ask for its next page. One test counts those page requests through a
 * listener on the shared Volley queue.
 */
package com.jalvelia.excalibur.category;

import static com.jalvelia.excalibur.TestSupport.findView;
import static com.jalvelia.excalibur.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.TestSupport;
import com.jalvelia.excalibur.category.channel.ChannelContainerActivity;
import com.jalvelia.excalibur.category.channel.MovieListFragment;
import com.jalvelia.excalibur.detail.DetailActivity;
import com.jalvelia.excalibur.main.MainActivity;
import com.jalvelia.excalibur.network.RequestManager;
import com.jalvelia.excalibur.search.SearchActivity;
import com.jalvelia.excalibur.widget.SlidingTabLayout;
import com.jalvelia.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAbsListView;

/** The category section and a category's channel screen, paged from the stub server's catalog (3 movies a page). */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /**
     * URL prefix of the "new"-order pages of the tv category; the page file name follows it, so
     * cutting the prefix off leaves "1.json", "2.json" and so on.
     */
    private static final String TV_NEW = "http://api.catalog.example/data/categories/tv/new/pages/";

    private MainActivity main;
    private GridView categories;
    private ChannelContainerActivity channel;

    @Before
    public void setUp() {
        TestSupport.startServer();
        main = TestSupport.openSection(2);
        categories = main.findViewById(R.id.gridview);
        // The category grid fills only after its response has been delivered, so the test idles
        // the looper until all three cells exist.
        idleUntil(() -> categories.getCount() == 3);
    }

    private void openChannel(int position) {
        // Robolectric records the started intent without opening anything, so the channel activity
        // has to be built from that intent below.
        categories.performItemClick(categories.getChildAt(position), position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelContainerActivity.class.getName(), intent.getComponent().getClassName());
        channel = Robolectric.buildActivity(ChannelContainerActivity.class, intent).setup().get();
        // Each tab's MovieListFragment loads its own first page, so the wait covers both; a grid
        // missing at this point makes grid() throw, which the wait presumably repeats.
        idleUntil(() -> grid("new").getCount() > 0 && grid("score").getCount() > 0);
    }

    /**
     * Finds the page by the "order" argument its fragment was created with, not by tab position,
     * so it keeps working whatever the pager's order.
     */
    private GridView grid(String order) {
        for (Fragment fragment : channel.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MovieListFragment && order.equals(fragment.getArguments().getString("order"))) {
                return fragment.getView().findViewById(R.id.gridview);
            }
        }
        throw new AssertionError("no page " + order);
    }

    private static String text(GridView grid, int position, int id) {
        // Inflates a fresh cell from the adapter, so the text can be read even for positions the
        // grid has not laid out.
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /** The user scrolls the grid to its last cell and lets go. */
    private static void scrollToEnd(GridView grid) {
        // setSelection only moves the list at the next layout, so measure and layout are forced
        // with the grid's current size; only then is the last cell visible when the scroll
        // listener checks.
        grid.setSelection(grid.getCount() - 1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        // Robolectric delivers no scroll events of its own, so the listener stored by the shadow
        // is called by hand with IDLE, as if the finger had lifted.
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        ((ShadowAbsListView) Shadow.extract(grid)).getOnScrollListener()
                .onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void categoriesOpenAChannelWithTwoOrdersAndItsMoviesOpenTheirDetail() {
        // getChildAt works here because setUp waited until the grid held all three categories.
        assertEquals("TV动画", ((TextView) categories.getChildAt(0).findViewById(R.id.tv_label)).getText().toString());
        assertEquals("剧场版", ((TextView) categories.getChildAt(1).findViewById(R.id.tv_label)).getText().toString());
        assertEquals("OVA", ((TextView) categories.getChildAt(2).findViewById(R.id.tv_label)).getText().toString());

        openChannel(0);
        assertEquals("TV动画", channel.toolbar.getTitle().toString());
        ViewGroup tabs = (ViewGroup) ((SlidingTabLayout) channel.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals("最新", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("评分", ((TextView) tabs.getChildAt(1)).getText().toString());

        GridView newest = grid("new");
        assertEquals(3, newest.getCount());
        assertEquals("星之旅人", text(newest, 0, R.id.tv_title));
        assertEquals("8.6", text(newest, 0, R.id.tv_score));
        assertEquals("猫咪咖啡馆", text(newest, 2, R.id.tv_title));

        // Clicking the second tab label must move the ViewPager to page 1, the "score" order.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) channel.findViewById(R.id.viewpager)).getCurrentItem());
        GridView best = grid("score");
        assertEquals("青空剑士", text(best, 0, R.id.tv_title));
        assertEquals("9.2", text(best, 0, R.id.tv_score));

        // Position 1 of the score grid is the movie with id 1, so the detail intent must carry
        // movie_id 1.
        best.performItemClick(null, 1, 1);
        Intent detail = shadowOf(channel).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("movie_id", -1));

        // The channel screen does not cover the main activity's toolbar in this test, so its
        // search action can still be clicked and must start SearchActivity.
        findView(main.toolbar, ActionMenuItemView.class).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPageWithoutItemsAppendsNothing() throws Exception {
        openChannel(0);
        GridView newest = grid("new");
        // The next request for a TV_NEW page is answered with a body that has totalPages but no
        // items, and the scroll to the end is what sends that request.
        TestSupport.answerWith("{\"data\":{\"totalPages\":3}}", TV_NEW, () -> scrollToEnd(newest));
        // The count stays at 3 and the grid stays visible: an empty page is neither appended nor
        // treated as a failure.
        assertEquals(3, newest.getCount());
        assertEquals(View.VISIBLE, newest.getVisibility());
    }

    @Test
    public void scrollingToTheEndPagesUpToTheLastPageAndAFailedPageIsAskedAgain() {
        List<String> requested = new ArrayList<>();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            // Only requests being queued are recorded, so a request that fails and is asked again
            // is counted once per attempt.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().startsWith(TV_NEW)) {
                requested.add(request.getUrl().substring(TV_NEW.length()));
            }
        };
        RequestQueue queue = RequestManager.getInstance(main).requestQueue;
        queue.addRequestEventListener(listener);
        try {
            openChannel(0);
            GridView newest = grid("new");
            // The grid's parent holds the error view that replaces the grid when a page fails, so
            // its tip and retry container are looked up there.
            View page = (View) newest.getParent();

            // A second scroll while page 2 loads asks for nothing more.
            scrollToEnd(newest);
            scrollToEnd(newest);
            // 6 = the 3 movies of page 1 plus the 3 of page 2; the second scroll must not have
            // asked for page 2 again.
            idleUntil(() -> newest.getCount() == 6);
            assertEquals("龙之谷物语", text(newest, 3, R.id.tv_title));

            // With the server down, the request for page 3 fails at once.
            StubServer.stop();
            try {
                scrollToEnd(newest);
                // A failed page hides the grid (GONE) and shows the error tip in its place.
                idleUntil(() -> newest.getVisibility() == View.GONE);
                assertEquals("加载失败，点击重试", ((TextView) page.findViewById(R.id.tv_tip)).getText().toString());
            } finally {
                // The server is restarted in finally so a failed assertion does not leave it
                // stopped for later tests.
                TestSupport.startServer();
            }
            // Tapping the error container asks for the failed page 3 again.
            page.findViewById(R.id.errorview_container).performClick();
            // 7 = 6 + the one movie of page 3, and the grid is visible again once that page
            // arrives.
            idleUntil(() -> newest.getCount() == 7 && newest.getVisibility() == View.VISIBLE);
            assertEquals("青空剑士", text(newest, 6, R.id.tv_title));

            // Page 3 is the last: no more requests.
            scrollToEnd(newest);
            // A condition that holds at once only idles the looper, so any request the last scroll
            // might have queued would be recorded before the check.
            idleUntil(() -> true);
            // Page 1 comes from openChannel, page 2 from the scrolls, and page 3 twice, failed
            // then retried; nothing after 3 because it is the last of totalPages.
            assertEquals(List.of("1.json", "2.json", "3.json", "3.json"), requested);
        } finally {
            queue.removeRequestEventListener(listener);
        }
    }
}
