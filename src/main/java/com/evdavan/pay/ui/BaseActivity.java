/*
 * Hosts a screen made of a stack of fragments inside one container view. onCreate runs in a fixed
 * order: it registers with PayManager and ActivityStack, sets up the window and calls the subclass
 * hook handleIntent, then overwrites fragmentClass and arguments from saved state, and finally
 * inflates the layout and calls loadContent. showFragment pushes a new fragment over the current
 * ones, and goBack removes the top one, closing the activity when only one is left. Back keys,
 * back presses and non-OK activity results are all routed to the top fragment.
 */
package com.evdavan.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;

import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.pay.PayManager;
import com.evdavan.sdk.ui.view.ResizeLayout;

import java.util.Stack;

/**
 * Common base class for SDK activities that manage fragment navigation.
 * <p>
 * The class coordinates fragment transactions, keyboard handling, and configuration
 * changes while exposing helper methods for derived screens.
 *
 */
public abstract class BaseActivity extends FragmentActivity{

    /**
     * State for the fragment responsible for rendering current content.
     */
    protected Class<? extends Fragment> fragmentClass;
    /**
     * Arguments supplied to the current fragment instance.
     */
    protected Bundle arguments = new Bundle();
    /**
     * Shared context reference used for configuration lookups and manager access.
     */
    protected Context context;
    /**
     * Root layout that holds the fragment container.
     */
    protected ResizeLayout resizeLayout;

    /**
     * Container identifier used to attach fragments within the layout.
     */
    protected int contentId;

    private FragmentManager fragmentManager;
    private InputMethodManager inputManager;
    /**
     * Navigation history. currentFragment reads its top entry, so it must hold at least one
     * fragment before back handling or an activity result arrives.
     */
    private FragmentStack stack;
    private final int initialLevel = 0;
    /**
     * Guards the reload in onConfigurationChanged, which runs only while this is false.
     */
    private boolean configReady = true;
    private PayManager config;

    private int orientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must be set before initFromIntent, which looks up PayManager through this context.
        context = this;
        PayManager.getInstance(context).notifyStart();
        ActivityStack.getInstance().addActivity(this);
        // handleIntent runs inside this call, before restoreState. After recreation, the saved
        // fragmentClazz and fragmentBundle therefore replace whatever the subclass built from the
        // intent.
        initFromIntent(getIntent());
        restoreState(savedInstanceState);
        // Layout comes last, so loadContent sees the final fragmentClass and arguments.
        initLayout();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Class is Serializable, so the fragment class and its arguments survive recreation under
        // the keys restoreState reads.
        outState.putSerializable("fragmentClazz", fragmentClass);
        outState.putBundle("fragmentBundle", arguments);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {

            // Arguments are restored only together with the class key; saved state without
            // fragmentClazz keeps the values taken from the intent.
            if (savedInstanceState.containsKey("fragmentClazz")) {
                fragmentClass = (Class<? extends Fragment>) savedInstanceState.getSerializable("fragmentClazz");
                arguments = savedInstanceState.getBundle("fragmentBundle");
            }
        }
    }

    private void initFromIntent(Intent intent){
        // Both managers are fetched here during onCreate; hideKeyboard and the fragment stack
        // depend on them afterwards.
        fragmentManager = this.getSupportFragmentManager();
        inputManager = (InputMethodManager)this.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        orientation = getResources().getConfiguration().orientation;
        config = PayManager.getInstance(context);
        setKeyboardAdjust(config.isFullScreen());
        handleIntent(intent);
    }

    private void setKeyboardAdjust(boolean fullScreen){
        LayoutParams params = getWindow()
                .getAttributes();
        // Both branches start with the keyboard hidden. A full-screen window pans its content
        // above the keyboard, while a normal window is resized instead.
        if (fullScreen) {
            params.flags |= LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().setSoftInputMode(
                    LayoutParams.SOFT_INPUT_STATE_HIDDEN
                            | LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }else{
            params.flags &= ~LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow()
                    .setSoftInputMode(
                            LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                    | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    private void initLayout(){
        stack = new FragmentStack(initialLevel);
        // Layout and container are looked up by name at run time via resolveId, which returns 0
        // when no resource with that name and type exists.
        resizeLayout = (ResizeLayout)getLayoutInflater().inflate(resolveId("pay_activity_base_layout", "layout"), null);
        setContentView(resizeLayout);
        contentId = resolveId("content_layout", "id");
        loadContent();
    }

    /**
     * Allow subclasses to parse and cache arguments from an intent before UI is displayed.
     *
     * @param intent intent that may contain additional parameters
     */
    protected void handleIntent(Intent intent) {
    }

    /**
     * Hook executed on configuration change before the content is reloaded.
     */
    protected void onLayoutReady(){

    }

    /**
     * Hook executed after the content is reloaded on configuration change.
     */
    protected void onRefresh(){

    }

    /**
     * Inject concrete content into {@link #contentId}.
     */
    protected abstract void loadContent();

    /**
     * Show a new fragment and update navigation history.
     *
     * @param fragmentClass fragment to display
     * @param bundle        arguments passed to the fragment
     */
    protected void showFragment(Class<? extends Fragment> fragmentClass, Bundle bundle){
        hideKeyboard();
        // A null class closes the activity instead of pushing, so a loadContent without a fragment
        // class ends the screen.
        if (null == fragmentClass) {
            closeActivity();
        } else {
            stack.push(fragmentClass, bundle);
        }
    }

    /**
     * Navigate back to the previous fragment and restore the provided bundle.
     *
     * @param bundle optional state passed back to the fragment
     */
    protected void goBack(Bundle bundle){
        hideKeyboard();
        stack.pop(bundle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        // Reload order is onLayoutReady, then loadContent, then onRefresh. A loadContent that
        // calls showFragment adds another stack entry rather than replacing the current one.
        if(!configReady){

            hideKeyboard();
            onLayoutReady();
            loadContent();
            onRefresh();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        this.hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    protected void hideKeyboard(){
        // HIDE_NOT_ALWAYS hides the keyboard only when the user did not open it explicitly.
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(this.getWindow()
                    .getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child activity returning RESULT_OK finishes this one as well and passes RESULT_OK
        // upward. Other results go to the top fragment, and the super call is skipped.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            closeActivity();
        } else {
            currentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean stop;
        switch (keyCode) {
            // Back is consumed here and forwarded to the top fragment's onTitleBack instead of the
            // default handling.
            case KeyEvent.KEYCODE_BACK:
                currentFragment().onTitleBack();
                stop = true;
                break;
            default:
                stop = super.onKeyDown(keyCode, event);
        }
        return stop;
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish with the same forwarding as the key handler.
        currentFragment().onTitleBack();
    }

    /**
     * Retrieve the fragment currently displayed at the top of the stack.
     *
     * @return active fragment
     */
    protected BaseFragment currentFragment() {
        // Stack.peek throws EmptyStackException when nothing has been pushed, and the cast
        // requires the top fragment to extend BaseFragment.
        FragmentStack.StackEntry entry = stack.entries.peek();
        return (BaseFragment)entry.fragment;
    }

    /**
     * Close the activity.
     */
    public void closeActivity(){
        finish();
    }

    protected int resolveId(String name, String type){
        return getResources().getIdentifier(name, type, getPackageName());
    }

    /**
     * Mirrors the fragments added to the container, in on-screen order. Every transaction is
     * executed immediately, so the Stack and the FragmentManager agree after each call.
     */
    private class FragmentStack {

        private Stack<StackEntry> entries = new Stack<StackEntry>();
        private int level;

        private FragmentStack(int level) {
            this.level = level;
        }

        private void push(Class<? extends Fragment> clazz, Bundle bundle) {
            StackEntry entry = new StackEntry();
            // Created from the canonical class name with bundle as its arguments.
            entry.fragment = Fragment.instantiate(BaseActivity.this, clazz.getCanonicalName(), bundle);
            entry.className = clazz.getCanonicalName();
            FragmentTransaction transaction = BaseActivity.this.fragmentManager.beginTransaction();
            if (!entries.empty()) {
                // The previous top only has onPause called directly. It is not hidden or removed,
                // so it stays attached beneath the new fragment.
                entries.peek().fragment.onPause();
            }
            transaction.add(contentId, entry.fragment);
            // commitAllowingStateLoss does not throw when a push happens after the state has been
            // saved.
            transaction.commitAllowingStateLoss();
            BaseActivity.this.fragmentManager.executePendingTransactions();
            entries.push(entry);
        }

        private boolean pop(Bundle bundle) {
            boolean flag;
            // With one entry left there is nothing to return to, so the activity closes and false
            // is returned. For example, goBack on the first fragment finishes the screen.
            if (entries.size() > 1) {
                removeTop();
                showTop(bundle);
                flag = true;
            } else {
                BaseActivity.this.closeActivity();
                flag = false;
            }
            return flag;
        }

        private void showTop(Bundle bundle) {
            FragmentTransaction fragmenttransaction = BaseActivity.this.fragmentManager.beginTransaction();
            Fragment fragment = entries.peek().fragment;
            if (fragment instanceof BaseFragment) {
                // A bundle passed to goBack reaches the revealed fragment through onRestore, but
                // only when the fragment is a BaseFragment and the bundle is non-null.
                if (null != bundle) {
                    ((BaseFragment) fragment).onRestore(bundle);
                }
            }
            fragment.onResume();
            fragmenttransaction.show(fragment);
            fragmenttransaction.commitAllowingStateLoss();
            BaseActivity.this.fragmentManager.executePendingTransactions();
        }

        private void removeTop() {
            FragmentTransaction fragmenttransaction = fragmentManager.beginTransaction();
            StackEntry entry = entries.pop();
            fragmenttransaction.remove(entry.fragment);
            fragmenttransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }

        private class StackEntry {

            private Fragment fragment;
            private String className;

            @Override
            public boolean equals(Object obj) {
                // Entries compare by class name alone, so two instances of the same fragment class
                // are equal.
                return className.equals(StackEntry.class.cast(obj).className);
            }

        }

    }

}
