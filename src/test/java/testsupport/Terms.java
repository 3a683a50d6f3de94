package testsupport;

import android.app.Activity;

/** The terms screen that a login shows first while the server's init config carries terms. */
public final class Terms {
    private Terms() {
    }

    /** The screen after the terms, agreed to if this screen shows them; else this screen. */
    public static Activity agreeIfShown(Activity screen) {
        if (Login.find(screen, "lib_serveTerms_agreeButton") == null) {
            return screen;
        }
        Login.click(screen, "lib_serveTerms_agreeButton");
        return Login.next();
    }
}
