/*
 * An abstract FragmentActivity shows fragments in per-tab stacks and keeps a link to the
 * BaseActivity that was on top when it was created. onCreate runs a fixed order: initData
 * registers the activity in ActivityStack and calls the subclass onInitData, initConfiguration
 * sets the window flags, initTabs makes a default tab with an empty stack, restoreData applies
 * saved state, and initViews inflates the root and calls onInitViews. Each tab is a TabHolder
 * whose Stack of TabEntry has the visible fragment on top. switchTo pushes, popCurrent and goBack2
 * pop, and selectTab hides one tab and shows another. While the soft keyboard is up, the previous
 * activity's root view is hidden, and hiddenInputKeyboard makes it visible again.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.SdkSettings;
import com.evdavan.sdk.ui.scanCode.ScanCodeActivity;
import com.evdavan.sdk.ui.view.ResizeLayout;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.LogUtil2;

import java.util.Stack;

public abstract class BaseActivity extends FragmentActivity
{

    private static final String TAG = "BaseActivity";
    /**
     * Arguments for the first fragment, filled by the subclass and kept across recreation through
     * onSaveInstanceState.
     */
    protected Bundle mFragmentBundle = new Bundle();
    protected Class<? extends Fragment> mFragmentClazz;
    private ResizeLayout mRootView;
    protected Activity mActivity;
    protected BaseActivity mLastActivity;
    protected Context mContext;
    protected CorePlatform mCorePlatform;
    /**
     * When false, a configuration change hides the keyboard and calls onInitViews again.
     */
    private boolean mIsSameLayoutBetweenLandAndPort = true;
    /**
     * Controls whether mLastActivity's root view is hidden while the keyboard is up and shown
     * again afterwards.
     */
    private boolean mIsHideLastView = true;

    /**
     * Id of the container that fragments are added to, looked up by name in initViews or passed to
     * initTabs.
     */
    private int mContentViewId;
    /**
     * Tabs keyed by id; entries are added only through the array form of initTabs.
     */
    private SparseArray<TabHolder> mTabs;
    private FragmentManager mFragmentManager;
    /**
     * The tab now shown. By default it is a holder with id 0 and an empty stack.
     */
    private TabHolder mTabLast;
    private InputMethodManager mInputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initData(getIntent());
        initConfiguration();
        initTabs();
        // Runs after initData so that saved values replace those read from the Intent, and before
        // initViews so that onInitViews shows the restored fragment.
        restoreData(savedInstanceState);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saving the class and its bundle lets a recreated activity show the same fragment with
        // the same arguments.
        outState.putSerializable("fragmentClazz", mFragmentClazz);
        outState.putBundle("fragmentBundle", mFragmentBundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has already called restoreData, so it assigns the same saved values
        // again.
        restoreData(savedInstanceState);
    }

    public View getRootView()
    {
        return mRootView;
    }

    public void setHideRootView(boolean isHide)
    {
        this.mIsHideLastView = isHide;
    }

    private void restoreData(Bundle savedInstanceState)
    {
        // Without the key, the values read from the Intent in onInitData stay in place.
        if(savedInstanceState != null && savedInstanceState.containsKey("fragmentClazz")){
            mFragmentClazz = (Class<? extends Fragment>) savedInstanceState.getSerializable("fragmentClazz");
            mFragmentBundle = savedInstanceState.getBundle("fragmentBundle");
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    private void initConfiguration()
    {
        // Window features must be requested before setContentView, which is why this step comes
        // before initViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Depends on mContext, which initData has already set.
        initIsFullScreen(SdkSettings.getInstance().loadFullScreen(mContext));
        DensityUtil.setupDisplay(this);
    }

    @Override
    public Resources getResources()
    {
        Resources result = super.getResources();
        // Every lookup resets the configuration to defaults, so fontScale returns to 1.0 and text
        // size ignores the system font setting.
        Configuration config = new Configuration();
        config.setToDefaults();
        result.updateConfiguration(config, result.getDisplayMetrics());

        return result;
    }

    /**
     * Full screen uses ADJUST_PAN and windowed mode uses ADJUST_RESIZE; both keep the keyboard
     * hidden when the window opens.
     */
    private void initIsFullScreen(boolean isFullScreen)
    {
        WindowManager.LayoutParams param = getWindow().getAttributes();
        if (isFullScreen)
        {
            // OR sets the full screen bit, and the AND with its complement in the else branch
            // clears it, leaving the other flags unchanged.
            param.flags = (param.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(param);
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        }
        else
        {
            param.flags = (param.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(param);
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    private void initData(Intent savedIntent)
    {
        // Reads the top before adding this, so it is the previous activity or null. The pay
        // screens share the registry and are no BaseActivity: one of them gives null.
        mLastActivity = ActivityStack.getInstance().getTopActivity() instanceof BaseActivity ? (BaseActivity) ActivityStack.getInstance().getTopActivity() : null;
        // Registering now lets the next BaseActivity find this one as its top; onDestroy removes
        // it again.
        ActivityStack.getInstance().addActivity(this);
        mContext = this;
        mActivity = this;

        mTabs = new SparseArray<TabHolder>();
        mFragmentManager = getSupportFragmentManager();
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mCorePlatform = CorePlatform.getInstance();
        // The subclass hook runs last, so mFragmentBundle, mContext and the other fields are ready
        // when it reads the Intent.
        onInitData(savedIntent);
    }

    protected void onInitData(Intent savedIntent)
    {
    }

    private void initTabs()
    {
        // The one-argument constructor pushes no fragment, so the stack is empty until
        // switchFragment is first called.
        mTabLast = new TabHolder(0);
    }

    private void initViews()
    {
        // The layout is resolved by name at runtime, and its root must be a ResizeLayout for this
        // cast to succeed.
        mRootView = (ResizeLayout) getLayoutInflater().inflate(getResId("lib_activity_base_layout", "layout"), null);
        setContentView(mRootView);

        // switchTo and showTab add fragments into this container.
        mContentViewId = getResId("content_layout", "id");
        setSoftKeyInputListener();
        onInitViews();
    }

    private void setSoftKeyInputListener()
    {
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                //r will be populated with the coordinates of your view that area still visible.
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                // For example, a root 1920 pixels high with a visible bottom of 1200 gives 720.
                // Any value above 0 counts as the keyboard being shown.
                final int heightDiff = getWindow().getDecorView().getRootView().getHeight() - r.bottom;

                Log.d("Keyboard Size", "Size: " + heightDiff);


                // The previous activity's view is hidden unless it is a ScanCodeActivity;
                // hiddenInputKeyboard makes it visible again.
                if (mLastActivity != null && mIsHideLastView && heightDiff > 0 && !(mLastActivity instanceof ScanCodeActivity)) {
                    mLastActivity.getRootView().setVisibility(View.INVISIBLE);
                }

            }
        });


    }

    protected int getResId(String name, String type)
    {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    protected void switchFragment(Class<? extends Fragment> clazz, Bundle bundle)
    {
        switchFragment(clazz, bundle, 0);
    }

    public void removeCurrentFragment()
    {

        // An empty stack finishes the activity. Otherwise the top is removed, but unlike goBack2
        // the fragment below is not resumed or shown.
        if (!mTabLast.fragments.isEmpty())
        {
            mTabLast.popCurrent();
        }
        else
        {
            finishSelf();
        }
    }

    /**
     * backStrategy 0 pushes on top, 1 replaces the top, and 2 unwinds to an earlier fragment of
     * the same class and replaces it. The keyboard is hidden first; a null class finishes the
     * activity.
     */
    protected void switchFragment(Class<? extends Fragment> clazz, Bundle bundle, int backStrategy)
    {
        hiddenInputKeyboard();
        if (clazz == null)
        {
            finishSelf();
            return;
        }
        mTabLast.switchTo(clazz, bundle, backStrategy);
    }

    private void hiddenInputKeyboard()
    {
        if (mInputMethodManager.isActive())
        {
            mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Undoes the hiding done by the layout listener when the keyboard appeared.
        if (mLastActivity != null && mIsHideLastView)
        {
            mLastActivity.getRootView().setVisibility(View.VISIBLE);
        }
    }

    public void finishSelf()
    {
    	finish();
    }

    protected void goBack(Bundle bundle)
    {
        hiddenInputKeyboard();
        // The boolean returned by goBack2 is not used here.
        mTabLast.goBack2(bundle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	float fontScale = newConfig.fontScale;
    	// Calls getResources only for its side effect of resetting the font scale to the default.
    	if (fontScale != 1.0f)
    	{
    		getResources();
    	}
    	super.onConfigurationChanged(newConfig);
        LogUtil2.debug("ConfigurationChanged", "BaseActivity onConfigurationChanged() newConfig="+newConfig);
        if (mIsSameLayoutBetweenLandAndPort == false)
        {
            hiddenInputKeyboard();
            onInitViews();
        }
    }

    protected void setIsSameLayoutBetweenLandAndPort(boolean $IsSameLayoutBetweenLandAndPort)
    {
        mIsSameLayoutBetweenLandAndPort = $IsSameLayoutBetweenLandAndPort;
    }

    public void setBackgroundTransparent()
    {
        mRootView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Any RESULT_OK passes OK back to this activity's caller and closes it. Other results go
        // to the top fragment, which requires a non-empty stack.
        if (resultCode == Activity.RESULT_OK)
        {
            setResult(RESULT_OK);
            finishSelf();
        }
        else
        {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Hides the keyboard whenever this activity comes to the front or leaves it, which also
        // makes the previous activity's view visible again.
        hiddenInputKeyboard();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        hiddenInputKeyboard();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Keeps ActivityStack from returning a destroyed activity as the top for the next
        // BaseActivity.
        ActivityStack.getInstance().removeActivity(this);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			{
				// Back is consumed here and sent through onBackPressed, so the current fragment
				// handles it first.
				onBackPressed();
				return true;
			}
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

    @Override
    public void onBackPressed()
    {
        // With fragments present, the BaseFragment on top decides what Back does; this method does
        // not pop it. An empty stack finishes the activity.
        if (!mTabLast.fragments.isEmpty())
        {
            getCurrentFragment().onBackPressed();
        }
        else
        {
            finishSelf();
        }
    }

    protected BaseFragment getCurrentFragment()
    {
        // Throws if the stack is empty, and the cast requires the top fragment to be a
        // BaseFragment.
        return (BaseFragment) mTabLast.fragments.peek().fragment;
    }
    
    protected void checkOverridePendingTransition(int enterAnim, int exitAnim)
    {
    	// overridePendingTransition exists only from API level 5, which is what SDK_INT greater
    	// than 4 checks.
    	if(Build.VERSION.SDK_INT>4){
    		overridePendingTransition(enterAnim, exitAnim);
    	}
    }


    /* android tab frame */
    protected abstract void onInitViews();

    /**
     * The arrays are read in parallel by index, so each must have at least tabsId.length elements.
     * mTabLast becomes null, so the first selectTab shows its tab without hiding another.
     */
    protected void initTabs(int contentViewId, int[] tabsId, Class<? extends Fragment>[] tabsFragmentName, Bundle[] bundles,
        View[] tabsView)
    {
        mContentViewId = contentViewId;
        mTabLast = null;
        addTab(tabsId, tabsFragmentName, bundles, tabsView);
    }

    private void addTab(int[] tabsId, Class<? extends Fragment>[] tabsFragomentClazz, Bundle[] bundles, View[] tabsView)
    {

        for (int i = 0; i < tabsId.length; ++i)
        {
            // A new id creates a holder with its first fragment. An existing id keeps its stack
            // but gets the new view and is detached and reattached the next time it is shown.
            if(mTabs.get(tabsId[i])==null){
                mTabs.put(tabsId[i], new TabHolder(tabsId[i], tabsFragomentClazz[i], bundles[i], tabsView[i],false));
            }else {
                mTabs.get(tabsId[i]).setTabView(tabsView[i]);
                mTabs.get(tabsId[i]).setReattach(true);
            }
        }
    }

    protected void selectTab(int tabId)
    {
        TabHolder tabFragment = mTabs.get(tabId);
        // The tab id must have been added, or showTab below fails on a null holder.
        if (mTabLast == tabFragment)
        {
            return;
        }

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (mTabLast != null)
        {
            mTabLast.hideTab(ft);
        }

        tabFragment.showTab(ft);
        ft.setTransition(FragmentTransaction.TRANSIT_UNSET);

        // Allowing state loss lets the switch happen after state is saved. Running pending
        // transactions at once means isAdded is correct on the next call.
        ft.commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
        mTabLast = tabFragment;
    }

    private final class TabHolder
    {

        /**
         * The top entry is the fragment in front; the first entry is the tab's root fragment.
         */
        private Stack<TabEntry> fragments = new Stack<TabEntry>();
        private int tabId;
        private Class<? extends Fragment> fragmentClazz;
        private Bundle bundle;
        private View tabView;
        private boolean doReattachTab = false;

        private TabHolder(int tabId)
        {
            // for default first tab
            this.tabId = tabId;
        }

        private TabHolder(int tabId, Class<? extends Fragment> fragmentClazz, Bundle bundle, View tabView,boolean doTab)
        {
            this.tabId = tabId;
            this.fragmentClazz = fragmentClazz;
            this.bundle = bundle;
            this.tabView = tabView;
            this.doReattachTab = doTab;
            pushInitialFragment();
        }

        private void pushInitialFragment()
        {
            TabEntry tabEntry = new TabEntry();
            // The tag is the class name, and TabEntry equality uses only the tag, so any two
            // entries for the same class count as equal.
            tabEntry.tag = fragmentClazz.getCanonicalName();
            tabEntry.fragment = Fragment.instantiate(BaseActivity.this, fragmentClazz.getCanonicalName(), bundle);
            fragments.push(tabEntry);
        }

        public void setReattach(boolean reattach)
        {
            this.doReattachTab = reattach;
        }

        public void setTabView(View tabView)
        {
            this.tabView = tabView;
        }

        private void showTab(FragmentTransaction ft)
        {
            tabView.setSelected(true);
            TabEntry tabEntry = fragments.peek();
            Fragment f = tabEntry.fragment;
            // A fragment already added is reattached or resumed, and every fragment in its stack
            // is shown again. Otherwise only the top fragment is added, with its tag.
            if (f.isAdded())
            {
                if(doReattachTab)//父fragment移除再加入，子fragment销毁重建
                {
                    ft.detach(f);
                    ft.attach(f);
                    doReattachTab=false;
                }
                else//子fragment补充onresume方法
                {
                    f.onResume();
                }
                // Shows all stacked fragments to undo hideTab, which hides all of them.
                for (TabEntry entry : fragments)
                {
                    ft.show(entry.fragment);
                }
            }
            else
            {
                if (!f.isAdded())
                {
                    ft.add(mContentViewId, f, tabEntry.tag);
                }
            }
        }

        private void hideTab(FragmentTransaction ft)
        {
            tabView.setSelected(false);
            // hideTab is called only on mTabLast, so these are this tab's fragments.
            for (TabEntry entry : mTabLast.fragments)
            {
                ft.hide(entry.fragment);
            }
            mTabLast.currentFragment().onPause();
            // 隐藏tab时调用前一个fragment的onPause()
        }

        private Fragment currentFragment()
        {
            return fragments.peek().fragment;
        }

        private void switchTo(Class<? extends Fragment> clazz, Bundle bundle, int backStrategy)
        {
            // A new instance is always created, even when a fragment of the same class is already
            // on the stack.
            TabEntry backTabEntry = new TabEntry();
            backTabEntry.fragment = Fragment.instantiate(BaseActivity.this, clazz.getCanonicalName(), bundle);
            backTabEntry.tag = clazz.getCanonicalName();

            FragmentTransaction ft = mFragmentManager.beginTransaction();

            if (backStrategy == 2)
            {
                // contains matches by tag. For example, with stack [A, B, C], switchTo(B, ..., 2)
                // removes C, stops at B, removes B, and then pushes a new B, giving [A, B]. If no
                // B is on the stack, nothing is removed.
                if (fragments.contains(backTabEntry))
                {
                    while (!fragments.empty())
                    {
                        if (fragments.peek().equals(backTabEntry))
                        {
                            break;
                        }

                        ft.remove(fragments.pop().fragment);
                    }

                    ft.remove(fragments.pop().fragment);// 返回堆栈时回前一个fragment时调用
                }
            }
            // Replace: with [A, B], switchTo(C, ..., 1) removes B and pushes C, giving [A, C]. On
            // an empty stack it simply pushes.
            if (backStrategy == 1)
            {
                if (!fragments.empty())
                {
                    ft.remove(fragments.pop().fragment);
                }
                // 替换fragment时调用
            }

            if (!fragments.empty())
            {
                fragments.peek().fragment.onPause();
            }// 即将添加fragment时，调用当前fragment的pause方法

            // Added without a tag, unlike a tab's first fragment.
            ft.add(mContentViewId, backTabEntry.fragment);
            ft.commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();
            // The entry is pushed only after the transaction has run, so peek during the pause
            // step above still returns the old top.
            fragments.push(backTabEntry);

        }

        /**
         * Returns true after popping when two or more fragments are stacked. With one or none, it
         * finishes the activity and returns false.
         */
        private boolean goBack2(Bundle bundle)
        {
            boolean isFinish = true;
            if (fragments.size() > 1)
            {
                popCurrent();
                resumeWithResult(bundle);
            }
            else
            {
                finishSelf();
                isFinish = false;
            }
            return isFinish;

        }

        private void resumeWithResult(Bundle bundle)
        {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            Fragment f = fragments.peek().fragment;
            // The result bundle reaches only a BaseFragment and only when it is not null, and it
            // arrives before that fragment's onResume.
            if (f instanceof BaseFragment && bundle != null)
            {
                ((BaseFragment) f).onFragmentResult(bundle);
            }
            f.onResume();// 回到堆栈时调用
            fragmentTransaction.show(f);
            fragmentTransaction.commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();
        }

        private void popCurrent()
        {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // Popping an empty Stack throws, so callers check the size or emptiness first.
            fragmentTransaction.remove(fragments.pop().fragment);
            fragmentTransaction.commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();
        }

        private final class TabEntry
        {

            private Fragment fragment;
            private String tag;

            @Override
            public boolean equals(Object object)
            {
                if (this == object)
                {
                    return true;
                }
                else if (object == null || getClass() != object.getClass())
                {
                    return false;
                }
                else
                {
                    TabEntry that = (TabEntry) object;
                    // Equality compares the tag, which is the fragment's class name, not the
                    // instance; switchTo's contains and equals checks depend on this.
                    return tag != null ? tag.equals(that.tag) : that.tag == null;
                }
            }

            @Override
            public int hashCode()
            {
                int result = fragment != null ? fragment.hashCode() : 0;
                result = 31 * result + (tag != null ? tag.hashCode() : 0);
                return result;
            }
        }
    }
    /* android tab frame end */
}
