/*
 * Shows a text field and a send button for user feedback. onViewCreated looks up both views,
 * starts the button disabled and attaches the watcher and click listener, which both read these
 * fields. The watcher enables the button only while the trimmed text is non-empty. The click
 * listener applies the same check again, then hides the keyboard and shows a progress dialog held
 * in the inherited progressDialog field. If the trimmed text is empty, the click listener shows a
 * toast instead.
 */
package com.jalvelia.excalibur.feedback;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.ui.BaseFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeedbackFragment extends BaseFragment {
  private final static Logger logger = LoggerFactory.getLogger(FeedbackFragment.class);
  private ImageButton sendButton;
  private EditText feedbackInput;

  private TextWatcher inputWatcher = new TextWatcher() {
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
      // Trimming means text made only of spaces or newlines, e.g. "   ", counts as empty and keeps
      // the button disabled.
      if(!TextUtils.isEmpty(s.toString().trim())) {
        sendButton.setEnabled(true);
      }
      else {
        sendButton.setEnabled(false);
      }
    }
  };

  private View.OnClickListener sendClickListener = new View.OnClickListener() {
    @Override
    public final void onClick(View v) {
      // Uses the same trimmed-emptiness rule as the watcher, so whitespace-only input falls
      // through to the toast branch.
      if(!TextUtils.isEmpty(feedbackInput.getText().toString().trim())) {
        hideKeyboard(feedbackInput);
        progressDialog = ProgressDialog.show(getActivity(), null, "发送中...");
        // Touching outside the dialog dismisses it.
        progressDialog.setCanceledOnTouchOutside(true);
      }
      else {
        showToast("请输入反馈内容");
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    return inflater.inflate(R.layout.fragment_feedback, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Both views must be looked up here, after inflation, because the watcher and click listener
    // dereference these fields on the first edit or click.
    feedbackInput = (EditText)getViewById(R.id.et_feedback);
    feedbackInput.addTextChangedListener(inputWatcher);

    sendButton = (ImageButton)getViewById(R.id.ib_send);
    // Starts disabled because the field begins empty and the watcher reacts only to later edits.
    sendButton.setEnabled(false);
    sendButton.setOnClickListener(sendClickListener);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Set on every resume, so the title is restored when the user returns to this fragment.
    setTitleRes(R.string.feedback);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
