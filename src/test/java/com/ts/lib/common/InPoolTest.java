/*
 * Checks the static object pool behind InPool. A recycled instance goes onto a shared list, the
 * next obtain() hands back that same instance, and the list holds at most fifty. setUp empties the
 * pool before each test because the pool state is static and would otherwise carry over between
 * tests.
 */
package com.ts.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InPoolTest {

    @Before
    public void setUp() {
        InPool.removeMessages();
    }

    @Test
    public void recycledObjectIsHandedOutAgainInUse() {
        InPool obj = new InPool().obtain();
        assertFalse(obj.isRecycled());
        obj.recycle();
        assertTrue(obj.isRecycled());
        assertEquals(1, InPool.ObjPool.size);

        // The fresh InPool here is thrown away: obtain() returns the recycled obj, and the pool
        // size drops from 1 to 0.
        InPool again = new InPool().obtain();
        assertSame(obj, again);
        assertFalse(again.isRecycled());
        assertEquals(0, InPool.ObjPool.size);
    }

    @Test
    public void poolHoldsAtMostFiftyAndRemoveMessagesEmptiesIt() {
        // Recycles 51 distinct objects. The 51st finds the pool full, so the size stops at 50.
        for (int i = 0; i < 51; i++) {
            new InPool().recycle();
        }
        assertEquals(50, InPool.ObjPool.size);

        InPool.removeMessages();
        assertEquals(0, InPool.ObjPool.size);
        assertNull(InPool.ObjPool.head);
    }
}
