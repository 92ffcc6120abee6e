/*
 * Runs search with a text box in the toolbar and swaps the child fragment below it by what was
 * typed. Empty text shows the search history, typed text shows suggestions for it, and an editor
 * action shows results for the trimmed keyword. Each switch passes the keyword to the new fragment
 * under the key "keyword".
 */
package com.jalvelia.excalibur.search;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.search.history.HistoryFragment;
import com.jalvelia.excalibur.search.result.ResultFragment;
import com.jalvelia.excalibur.search.suggestion.SuggestionFragment;
import com.jalvelia.excalibur.ui.BaseFragment;
import com.jalvelia.excalibur.widget.SearchEditText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchFragment extends BaseFragment {

    private static final Logger LOG = LoggerFactory.getLogger(SearchFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // History is the first child shown, chosen before the view exists.
        switchFragment(HistoryFragment.class, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The search box is built in code and added to the inherited toolbar rather than coming
        // from the layout, so it is only created once the view exists.
        SearchEditText etSearch = new SearchEditText(getActivity());
        etSearch.setOnTextChangedListener(textChangedListener);
        etSearch.setOnEditorActionListener(editorActionListener);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        // The box fills the toolbar's width and is centred vertically in it.
        params.gravity = Gravity.CENTER_VERTICAL;
        getToolbar().addView(etSearch, params);
    }

    /***************************************************************************
     * 以下为输入事件处理
     ***************************************************************************/

    private SearchEditText.SearchTextListener textChangedListener = new SearchEditText.SearchTextListener() {
        @Override
        public final void onSearchChanged(String text) {
            // The text is not trimmed here, so text made only of spaces still goes to suggestions
            // with the spaces kept.
            if (!TextUtils.isEmpty(text)) {
                Bundle bundle = new Bundle();
                bundle.putString("keyword", text);
                switchFragment(SuggestionFragment.class, bundle);
            } else {
                // Clearing the box returns to history with no arguments.
                switchFragment(HistoryFragment.class, null);
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            LOG.debug("onEditorAction. text = {}", v.getText());
            // Trimming means a blank box does not switch to results.
            String keyword = v.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                Bundle bundle = new Bundle();
                bundle.putString("keyword", keyword);
                switchFragment(ResultFragment.class, bundle);
            }
            // The action is always consumed, even when the keyword is blank and nothing is
            // switched.
            return true;
        }
    };

}
