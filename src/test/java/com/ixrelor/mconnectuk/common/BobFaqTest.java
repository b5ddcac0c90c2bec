/*
 * Checks that the FAQ's expandable list has 28 question groups and that expanding one group
 * collapses the group that was open before.
 */
package com.ixrelor.mconnectuk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import com.ixrelor.mconnectuk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BobFaqTest {

    @Test
    public void questionsOpenOneAtATime() {
        BobFaq faq = Robolectric.buildActivity(BobFaq.class).setup().get();
        ExpandableListView list = faq.findViewById(R.id.expandlist);
        assertEquals(28, list.getExpandableListAdapter().getGroupCount());
        // Group 0 has no child, so the first answer is under group 1, checked against the
        // lblfaq_a1 string.
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));

        list.expandGroup(1);
        assertEquals(faq.getString(R.string.lblfaq_a1), list.getExpandableListAdapter().getChild(1, 0));
        // Expanding group 2 collapses group 1 with no explicit collapse call.
        list.expandGroup(2);
        assertFalse(list.isGroupExpanded(1));
        assertTrue(list.isGroupExpanded(2));
    }
}
