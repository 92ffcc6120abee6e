/*
 * Exercises the search screen against the stub server that is started before each test. The
 * activity's fragment in content_container swaps HistoryFragment, SuggestionFragment and
 * ResultFragment through its child fragment manager in page_container. page, list and rows
 * re-query that chain on every call, because each switch replaces the page and its ListView, so a
 * kept reference would point at a detached view. awaitRows idles until the expected page is shown
 * with its view created and its titles match. savedKeywords checks what a search stored through
 * SearchRecord.getAll.
 */
package com.jalvelia.excalibur.search;

import static com.jalvelia.excalibur.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.TestSupport;
import com.jalvelia.excalibur.detail.DetailActivity;
import com.jalvelia.excalibur.model.SearchRecord;
import com.jalvelia.excalibur.search.history.HistoryFragment;
import com.jalvelia.excalibur.search.result.ResultFragment;
import com.jalvelia.excalibur.search.suggestion.SuggestionFragment;
import com.jalvelia.excalibur.widget.SearchEditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The search screen on the stub server's catalog: history, suggestions, results. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity activity;
    private SearchEditText field;

    @Before
    public void setUp() {
        // The stub server must be running before the activity sends its first request.
        TestSupport.startServer();
    }

    private void open() {
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The field lives inside the toolbar and is found by its type, not by an id.
        field = TestSupport.findView(activity.toolbar, SearchEditText.class);
    }

    private static void saveKeywords(String... keywords) throws InterruptedException {
        for (String keyword : keywords) {
            SearchRecord.findOrCreateByKeyword(keyword).saveWithTimestamp();
            Thread.sleep(5); // the next one is newer
        }
    }

    private Fragment page() {
        // The page is found through the outer fragment's child fragment manager, because that
        // fragment owns page_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container)
                .getChildFragmentManager().findFragmentById(R.id.page_container);
    }

    private ListView list() {
        return (ListView) page().getView().findViewById(R.id.listview);
    }

    /** The titles the current page's list shows (the history's header row included). */
    private List<String> rows() {
        List<String> titles = new ArrayList<>();
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.tv_title));
        }
        return titles;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void awaitRows(Class<?> pageClass, List<String> titles) {
        // The page-class test comes first, so rows is never read from the previous page's list.
        // The null-view test covers a fragment that is attached but not yet inflated.
        idleUntil(() -> pageClass.isInstance(page()) && page().getView() != null && rows().equals(titles));
    }

    private List<String> savedKeywords() {
        List<String> keywords = new ArrayList<>();
        for (SearchRecord record : SearchRecord.getAll()) {
            keywords.add(record.keyword);
        }
        return keywords;
    }

    @Test
    public void historyIsNewestFirstATapRerunsItAndSelectedOnesAreDeleted() throws Exception {
        saveKeywords("夏", "青空", "星");
        open();
        // Row 0 is the history header, so keywords start at position 1, newest first.
        awaitRows(HistoryFragment.class, List.of("搜索历史", "星", "青空", "夏"));

        // Long press selects, a tap adds to the selection, delete removes both from the screen and the database.
        TestSupport.longPress(list(), 1);
        // Position 3 is 夏 and the long-pressed position 1 was 星, so only 青空 remains after the
        // delete.
        list().performItemClick(list().getChildAt(3), 3, 3);
        ActionMode mode = ReflectionHelpers.getField(list(), "mChoiceActionMode");
        assertEquals("选中2个搜索记录", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        awaitRows(HistoryFragment.class, List.of("搜索历史", "青空"));
        assertEquals(List.of("青空"), savedKeywords());

        // A tap on a keyword searches it again, with the keyword in the field (set without asking for suggestions).
        list().performItemClick(list().getChildAt(1), 1, 1);
        // The stub catalog has a single title containing 青空.
        awaitRows(ResultFragment.class, List.of("青空剑士"));
        assertEquals("青空", field.getText().toString());
    }

    @Test
    public void typingSuggestsAndAPickedSuggestionShowsResultsSavesItAndOpensTheDetail() throws Exception {
        open();
        // An answer without items suggests nothing.
        TestSupport.answerWith("{\"data\":{\"totalPages\":1}}", "http://api.videoportal.example/",
                () -> field.setText("青"));
        // The page switches to suggestions as soon as the text is non-empty. The list stays empty
        // because the canned answer lists no items.
        assertTrue(page() instanceof SuggestionFragment);
        assertEquals(List.of(), rows());

        // This change goes to the real stub catalog, which returns one match.
        field.setText("青空");
        awaitRows(SuggestionFragment.class, List.of("青空剑士"));

        // Picking a suggestion puts its full title in the field and searches for it, so the saved
        // keyword is 青空剑士, not the typed 青空.
        list().performItemClick(list().getChildAt(0), 0, 0);
        awaitRows(ResultFragment.class, List.of("青空剑士"));
        View row = list().getChildAt(0);
        assertEquals("评分：9.2", text(row, R.id.tv_score));
        assertEquals("年份：2015", text(row, R.id.tv_year));
        assertEquals("青空剑士", field.getText().toString());
        assertEquals(List.of("青空剑士"), savedKeywords());

        // A tap on the same result row opens the detail with the catalog's movie id, 3 here.
        list().performItemClick(row, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("movie_id", -1));

        // Clearing the field goes back to the history, the searched keyword on top.
        field.setText("");
        // The history now holds the header plus the one keyword saved by the pick above.
        awaitRows(HistoryFragment.class, List.of("搜索历史", "青空剑士"));
    }

    @Test
    public void pressingSearchShowsResultsButBlankInputIsIgnored() {
        open();
        // Whitespace-only input trims to empty. The search key then changes nothing: the page
        // stays on history and no keyword is saved.
        field.setText("   ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // There is no awaitRows here because nothing should change. A single idle flushes anything
        // the action might have posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page() instanceof HistoryFragment);
        assertEquals(List.of(), savedKeywords());

        field.setText(" 之 ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // " 之 " is trimmed before searching and saving, and three catalog titles contain 之.
        awaitRows(ResultFragment.class, List.of("星之旅人", "深海之歌", "龙之谷物语"));
        // The third result has no score, so it shows 暂无.
        assertEquals("评分：暂无", text(list().getChildAt(2), R.id.tv_score));
        assertEquals(List.of("之"), savedKeywords());

        // Nothing found: the empty view says so.
        field.setText("无此动漫");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for the result page to show its empty text. The list itself has no items.
        idleUntil(() -> page() instanceof ResultFragment && page().getView() != null
                && "没有找到相关动漫".equals(tip()));
        assertEquals(0, list().getCount());
    }

    private String tip() {
        TextView tip = page().getView().findViewById(R.id.tv_tip);
        // Returns null when the tip is absent or hidden, so the wait above ends only once the text
        // is actually visible.
        return tip == null || !tip.isShown() ? null : tip.getText().toString();
    }
}
