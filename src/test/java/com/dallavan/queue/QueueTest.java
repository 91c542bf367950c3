package com.dallavan.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dallavan.queue.activity.QueueHomeActivity;
import com.dallavan.report.ReportTestBase;

import org.junit.Test;

/** The queue status and its rules, against the stand-in server. */
public class QueueTest extends ReportTestBase {

    /** Queue status and refresh: the login user's queues; the toolbar's refresh shows the numbers called since. */
    @Test
    public void queueStatusAndRefresh() {
        loginDemo();
        QueueHomeActivity queue = open("/queue/QueueHomeActivity");
        waitFor(() -> count(queue) == 2);
        View first = row(queue, 0);
        assertEquals("内科门诊", text(first, R.id.dept_tv));
        assertEquals("18", text(first, R.id.my_num_tv));
        assertEquals("12", text(first, R.id.current_num_tv));
        assertEquals(app.getString(R.string.queue_need_to_wait_num) + 6, text(first, R.id.wait_num_tv));
        assertEquals("张三(0000100001)", text(first, R.id.name_tv));
        assertTrue(text(first, R.id.update_time_tv).matches(app.getString(R.string.queue_update_at) + "\\d\\d:\\d\\d:\\d\\d"));

        server.report.queues.get(0).current = 16;
        Toolbar toolbar = queue.findViewById(R.id.toolbar);
        View refresh = toolbar.getMenu().findItem(R.id.item_common).getActionView();
        assertEquals("刷新", ((TextView) refresh).getText());
        refresh.performClick();
        waitFor(() -> "16".contentEquals(text(row(queue, 0), R.id.current_num_tv)));
        assertEquals(app.getString(R.string.queue_need_to_wait_num) + 2, text(row(queue, 0), R.id.wait_num_tv));
    }

    /** Rule: with no queue (an empty list) the empty state shows its message, not the error state. */
    @Test
    public void noQueueShowsEmptyState() {
        loginDemo();
        server.report.queues.clear();
        QueueHomeActivity queue = open("/queue/QueueHomeActivity");
        waitFor(() -> shows(queue, "当前没有您的排队叫号信息"));
        assertFalse(shows(queue, "点击重试"));
        assertEquals(0, count(queue));
    }
}
