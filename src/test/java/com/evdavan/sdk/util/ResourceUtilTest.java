/*
 * Checks that init_toast resolves to a nonzero string resource id and that getString3 returns its
 * text, the channel-number error message.
 */
package com.evdavan.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilTest {

    @Test
    public void readsTheAppStringByTheNameTheCodeUses() {
        Context context = RuntimeEnvironment.getApplication();
        // A result of 0 would mean that no resource of that name was found.
        assertNotEquals(0, ResourceUtil.getResourceId(context, "init_toast", "string"));
        assertEquals("渠道号错误，请检查配置", ResourceUtil.getString3(context, "init_toast"));
    }
}
