/*
 * Shows a placeholder in one of four states: loading, no network, load failed or empty. It does
 * this by swapping the tip text, icon and action button in an inflated layout. updateState sets
 * the views and records the state that the container's click handler reads later. A container
 * click in the failed state asks the refresh listener to reload, and in the no-network state it
 * opens system settings. Clicks on the action button go to the listener given to
 * setOnClickListener.
 */
package com.jalvelia.excalibur.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.excalibur.R;

public final class EmptyView extends RelativeLayout {

    /**
     * Called only from a container click while the state is 2 (load failed); while null, such
     * clicks do nothing.
     */
    private EmptyRefreshListener refreshListener;

    // 0 = loading, 1 = no network, 2 = load failed, 3 = empty
    private int state = 0;

    private TextView tipText;
    private ImageView errorIcon;
    private Button actionButton;

    public EmptyView(Context context) {
        super(context);
        inflate(getContext(), R.layout.empty_view, this);

        tipText = (TextView)findViewById(R.id.tv_tip);
        errorIcon = (ImageView)findViewById(R.id.iv_error);
        actionButton = (Button)findViewById(R.id.iv_error_action);
        // The button's clicks go through forwardClickListener rather than straight to a listener,
        // so the listener can be set or replaced later through setOnClickListener.
        actionButton.setOnClickListener(forwardClickListener);
        // Taps anywhere on the container are handled by the current state, not by which child was
        // hit.
        findViewById(R.id.errorview_container).setOnClickListener(stateClickListener);
        // Starts in the loading state, so the tip shows the loading message until a caller sets
        // another state.
        updateState(0);
    }

    /**
     * Only stores the resource id; the text changes on the next updateState(3), not immediately.
     */
    public void setEmptyTips(int resId) {
        this.emptyTipsRes = resId;
    }

    /**
     * A value outside 0 to 3 is stored, so later container taps do nothing, but every view is left
     * as it was.
     */
    public void updateState(int state) {
        this.state = state;
        switch (state) {
            case 0: // loading
                tipText.setText(R.string.loading_data);
                // Clears the icon image but keeps the view VISIBLE, so it still takes its space in
                // the layout.
                errorIcon.setImageDrawable(null);
                errorIcon.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the button's space here, unlike the empty state, which uses
                // GONE.
                actionButton.setVisibility(View.INVISIBLE);
                break;
            case 1: // no network
                tipText.setText(R.string.no_avaliable_network);
                errorIcon.setVisibility(View.VISIBLE);
                errorIcon.setImageResource(R.drawable.empty_view_refresh_icon);
                actionButton.setVisibility(View.INVISIBLE);
                break;
            case 2: // load failed
                tipText.setText(R.string.load_data_fail);
                errorIcon.setImageResource(R.drawable.empty_view_refresh_icon);
                errorIcon.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.INVISIBLE);
                break;
            case 3: // empty
                // The empty state has three layouts, chosen by which resource ids are nonzero.
                // With neither set, it shows the default empty text and the icon. With tips only,
                // it shows the custom text and the icon. With an action text, the button replaces
                // the icon.
                if (this.actionTextRes == 0 && this.emptyTipsRes == 0) {
                    this.tipText.setText(R.string.load_data_empty);
                    this.errorIcon.setImageResource(R.drawable.empty_view_refresh_icon);
                    this.errorIcon.setVisibility(View.VISIBLE);
                    this.actionButton.setVisibility(View.GONE);
                } else if (this.actionTextRes == 0 && this.emptyTipsRes != 0) {
                    this.tipText.setText(this.emptyTipsRes);
                    this.errorIcon.setImageResource(R.drawable.empty_view_refresh_icon);
                    this.errorIcon.setVisibility(View.VISIBLE);
                    this.actionButton.setVisibility(View.GONE);
                } else {
                    this.tipText.setText(this.emptyTipsRes);
                    this.actionButton.setText(this.actionTextRes);
                    this.errorIcon.setVisibility(View.GONE);
                    this.actionButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private int emptyTipsRes;
    private int actionTextRes;
    private OnClickListener clickListener;

    public void setOnRefreshListener(EmptyRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Overridden so the listener is only stored and fired for action button clicks; clicks on this
     * view itself never reach it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    /**
     * Reads the state field at click time, so an updateState call changes what the next tap does.
     */
    private OnClickListener stateClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (state) {
                case 2:
                    if (refreshListener != null)
                        refreshListener.onRefresh();
                    break;
                case 1:
                    Context context = v.getContext();
                    // Opens the system settings screen through the tapped view's context, so the
                    // user can turn a network on.
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    context.startActivity(intent);
                    break;
                // Taps in the loading and empty states are ignored.
                default:
                    return;
            }
        }
    };

    OnClickListener forwardClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null)
                clickListener.onClick(v);
        }
    };

    public interface EmptyRefreshListener {
        void onRefresh();
    }
}
