/*
 * Checks that CallApplication.initialize keeps the first Activity it is given.
 */
package cn.prirenia.com.yldial;

import android.app.Activity;

import cn.prirenia.com.yldial.dial.CallApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertSame;

public class CallApplicationTest extends PageTest {
    @Test
    public void keepsTheFirstHostActivity() {
        CallApplication.initialize(page.activity);
        // The second Activity is built but not set up; only its identity matters, and it must not
        // replace the first.
        CallApplication.initialize(Robolectric.buildActivity(Activity.class).get());
        assertSame(page.activity, CallApplication.getInstance().getActivity());
    }
}
