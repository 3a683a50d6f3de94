/*
 * Common base for the platform logins: callers run initPlatform, then login, and forward activity
 * results. The two flags are stored here and copied into each platform's login task as its
 * keep-activity and show-dialog settings.
 */
package com.evdavan.sdk.ui.login.thirdparty;

import android.app.Activity;
import android.content.Intent;

public abstract class ThirdPartyLogin {

    private boolean completed;
    private boolean dismissOnFinish;

    public abstract void initPlatform(Activity activity);

    public abstract void login();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public boolean getCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean getDismissOnFinish() {
        return dismissOnFinish;
    }

    public void setDismissOnFinish(boolean dismissOnFinish) {
        this.dismissOnFinish = dismissOnFinish;
    }
}
