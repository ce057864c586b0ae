package cn.prirenia.com.yldial;

import com.gl.softphone.UGoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gives each test a fresh Page, closed after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTest {
    protected Page page;

    @Before
    public void openPage() throws Exception {
        page = new Page();
    }

    @After
    public void closePage() throws Exception {
        page.close();
    }

    protected static UGoManager engine() {
        return UGoManager.getInstance();
    }
}
