/*
 * A single-line search field that watches its own edits as a TextWatcher and reports trimmed text
 * changes to a SearchTextListener. Edits that leave the trimmed text unchanged, and text set
 * through setSearchText, produce no callback.
 */
package com.jalvelia.excalibur.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.ui2.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchEditText extends EditText implements TextWatcher {

    private static final Logger logger = LoggerFactory.getLogger(SearchEditText.class);

    public SearchEditText(Context context) {
        super(context);
        setHint(R.string.search);
        setBackgroundColor(Color.TRANSPARENT);
        setTextColor(0xFF222222);
        setSingleLine();
        // Padding is 0 left, 8 dp top, 10 dp right and 8 dp bottom.
        setPadding(0, Utils.dpToPx(getContext(),8), Utils.dpToPx(getContext(), 10), Utils.dpToPx(getContext(), 8));
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addTextChangedListener(this);
        notifyListener = true;
    }

    public void setSearchText(CharSequence text) {
        // Suppresses the listener for the next afterTextChanged call, which then turns
        // notification back on.
        notifyListener = false;
        setText(text);
    }

    private boolean notifyListener;
    private String lastText;
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        logger.debug("beforeTextChanged. s = {}", s);
        // Stored trimmed so whitespace-only edits compare equal: typing a space after "abc" trims
        // to "abc" both times and gives no callback.
        lastText = s.toString().trim();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        logger.debug("onTextChanged. s = {}", s);
    }

    @Override
    public void afterTextChanged(Editable s) {
        logger.debug("afterTextChanged. s = {}", s.toString());
        String text = s.toString().trim();
        if (this.notifyListener) {
            // Returns before the reset below, which is harmless because notifyListener is already
            // true on this path.
            if (text.equals(lastText)) {
                return;
            }
            if (this.textListener != null) {
                textListener.onSearchChanged(text);
            }
        }
        // Turns notification back on after a change made through setSearchText.
        notifyListener = true;
    }

    private SearchTextListener textListener;
    public void setOnTextChangedListener(SearchTextListener listener) {
        this.textListener = listener;
    }

    public interface SearchTextListener {
        void onSearchChanged(String text);
    }
}
