/*
 * Hosts a single fragment chosen by the launching intent. launch builds an intent carrying
 * ScanCodeFragment's class and starts this activity in a new task, which a non-activity context
 * needs. onInitData reads the class back, and onInitViews switches to it with no arguments.
 */
package com.evdavan.sdk.ui.scanCode;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;

public class ScanCodeActivity extends BaseActivity {

    private static final String TAG = ScanCodeActivity.class.getSimpleName();

    @Override
    protected void onInitData(Intent intent) {
        super.onInitData(intent);
        mFragmentClazz = (Class) intent.getSerializableExtra("fragmentClazz");
    }

    @Override
    protected void onInitViews() {
        switchFragment(mFragmentClazz, null);
    }

    public static void launch(Context mContext) {
        Intent intent = createIntent(mContext, ScanCodeFragment.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private static Intent createIntent(Context context, Class<? extends Fragment> clazz) {
        Intent intent = new Intent(context, ScanCodeActivity.class);
        intent.putExtra("fragmentClazz", clazz);
        return intent;
    }
}
