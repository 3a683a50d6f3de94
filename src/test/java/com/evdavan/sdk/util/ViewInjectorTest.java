/*
 * Checks that ViewInjector.inject, given an instance of a subclass, fills the mapped fields
 * declared in its marked superclass by looking up views under the root by resource name. The view
 * with the matching id is injected, and a name with no view leaves its field null.
 */
package com.evdavan.sdk.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.annotation.ViewMappingLimit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewInjectorTest {

    @ViewMappingLimit
    static class Screen {
        @ViewMapping(str_ID = "zxing_barcode_scanner", type = "id")
        private View scanner;
        @ViewMapping(str_ID = "no_such_view", type = "id")
        private View missing;
    }

    /**
     * Declares no fields, so the mapped fields can only be found by going up to Screen.
     */
    static class SubScreen extends Screen {
    }

    @Test
    public void fillsTheFieldsOfTheMarkedSuperclassByResourceName() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(context);
        View scanner = new View(context);
        scanner.setId(context.getResources().getIdentifier("zxing_barcode_scanner", "id", context.getPackageName()));
        root.addView(scanner);

        Screen screen = new SubScreen();
        ViewInjector.inject(screen, root);

        assertSame(scanner, screen.scanner);
        assertNull(screen.missing);
    }
}
