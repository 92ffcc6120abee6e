/*
 * Base of the app's fragments. A subclass that returns a state view gets a shared empty view
 * placed beside it in the same parent, with the same layout params. The empty view appears in the
 * loading state once the activity exists; showEmpty and showContent toggle the two views. A
 * refresh tap sets loading again and calls loadData. Page switching walks up to the outermost
 * BaseFragment parent, and the toolbar helpers assume the host is a ContentActivity.
 */
package com.jalvelia.excalibur.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.ui2.ToastUtil;
import com.jalvelia.excalibur.widget.EmptyView;

/**
 * The base of every fragment of the app, hosted by a {@link ContentActivity}.
 * <p>
 * A fragment that returns a state view from {@link #getStateView()} gets {@link #emptyView} over
 * it and starts loading (state 0); {@link #showContent()} and {@link #showEmpty(int, int)} switch
 * between the two, and a tap on the failed state loads again through {@link #loadData()}.
 */
public class BaseFragment extends Fragment {

    protected EmptyView emptyView;

    protected ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every fragment may add items to the toolbar's menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new empty view comes with each fragment view; onDestroyView detaches the old one.
        emptyView = new EmptyView(getActivity());
        emptyView.setOnRefreshListener(new EmptyView.EmptyRefreshListener() {
            @Override
            public void onRefresh() {
                // Loading is shown before the reload, so a failure can switch it back to the
                // failed state.
                emptyView.updateState(0);
                loadData();
            }
        });
    }

    /**
     * The subclasses find their state views in onViewCreated, so the empty view goes over it
     * here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fragments without a state view never get the empty view automatically.
        if (getStateView() != null) {
            showEmpty(0, 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached so that the next view's empty view can be placed; placeEmptyView only adds a
        // view that has no parent.
        if (emptyView != null && emptyView.getParent() != null) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
    }

    /**
     * The view that the empty view stands in for while loading or failed; none by default.
     */
    protected View getStateView() {
        return null;
    }

    /**
     * Loads the fragment's data; called again by a tap on the failed state.
     */
    protected void loadData() {
    }

    /**
     * Hides the state view and shows the empty view in this state (0 loading, 1 no network,
     * 2 failed, 3 empty) with these tips for the empty state.
     */
    protected void showEmpty(int state, int tipsRes) {
        View stateView = getStateView();
        // Without a state view, the empty view goes next to the fragment's root view in that
        // root's parent.
        placeEmptyView(stateView != null ? stateView : getView());
        if (stateView != null) {
            stateView.setVisibility(View.GONE);
        }
        // Tips are set before the state, so the state update already sees them.
        emptyView.setEmptyTips(tipsRes);
        emptyView.updateState(state);
        emptyView.setVisibility(View.VISIBLE);
    }

    protected void showContent() {
        View stateView = getStateView();
        if (stateView != null) {
            stateView.setVisibility(View.VISIBLE);
        }
        // Needs emptyView, so the fragment's view must already have been created.
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Puts the empty view next to the target in its parent with the same layout, so that it takes
     * the target's place while that is hidden.
     */
    private void placeEmptyView(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        // Added only once, and not at all when the target has no parent yet; later calls just
        // change state and visibility.
        if (emptyView.getParent() == null && parent != null) {
            // Placed right after the target, so with the target GONE it takes the same slot in the
            // layout.
            parent.addView(emptyView, parent.indexOfChild(target) + 1, target.getLayoutParams());
        }
    }

    /**
     * Shows this page in place of the current one. The pages of a screen (the search's history,
     * suggestions and results) take turns in its page container, whichever page asks.
     */
    protected void switchFragment(Class fragmentClass, Bundle args) {
        // Climbs parent by parent, so the outermost BaseFragment does the replace in its own page
        // container.
        if (getParentFragment() instanceof BaseFragment) {
            ((BaseFragment) getParentFragment()).switchFragment(fragmentClass, args);
            return;
        }
        Fragment fragment = Fragment.instantiate(getActivity(), fragmentClass.getName(), args);
        // The commit is asynchronous; the new page appears once the transaction runs.
        getChildFragmentManager().beginTransaction().replace(R.id.page_container, fragment).commit();
    }

    /**
     * Leaves the screen.
     */
    protected void exitFragment() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    protected View getViewById(int id) {
        // Needs the fragment's view to exist; before onCreateView returns, getView is null.
        return getView().findViewById(id);
    }

    protected void showToast(String text) {
        ToastUtil.show(getActivity(), text, Toast.LENGTH_SHORT);
    }

    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void setTitleRes(int resId) {
        getActivity().setTitle(resId);
    }

    protected void setFragmentTitle(String title) {
        getActivity().setTitle(title);
    }

    protected Toolbar getToolbar() {
        // The host must be a ContentActivity, or the cast throws.
        return ((ContentActivity) getActivity()).toolbar;
    }

    protected void hideDivider() {
        ((ContentActivity) getActivity()).divider.setVisibility(View.GONE);
    }
}
