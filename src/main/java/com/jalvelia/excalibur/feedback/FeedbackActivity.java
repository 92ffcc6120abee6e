/*
 * Hosts the feedback screen: an activity whose only content is FeedbackFragment, started from any
 * context through launch.
 */
package com.jalvelia.excalibur.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvelia.excalibur.ui.ContentActivity;

public class FeedbackActivity extends ContentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentFragment(FeedbackFragment.class);
  }

  public static void launch(Context context) {
    Intent intent = new Intent(context, FeedbackActivity.class);
    context.startActivity(intent);
  }
}
