/*
 * Checks that Scheduler saves every change to the schedule file in the temporary user.dir and that
 * a new Scheduler reading that file alerts by each event's recurrence.
 */
package com.calvetor.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvetor.ui.UIErrorHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SchedulerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    UIErrorHandler handler;

    @Before
    public void setUp() {
        System.setProperty("user.dir", folder.getRoot().getPath());
        handler = new UIErrorHandler(folder.getRoot() + "/errors.txt", "Test");
    }

    @Test
    public void eventsLastAndAlertByTheirRecurrence() {
        Scheduler scheduler = new Scheduler(handler);
        scheduler.addEvent(new ScheduledEvent("Always", ScheduledEvent.ALWAYS));
        scheduler.addEvent(new ScheduledEvent("Monthly", ScheduledEvent.MONTHLY));
        ScheduledEvent old = new ScheduledEvent("Due", ScheduledEvent.MONTHLY);
        // Thirty-two days ago is past one calendar month whatever the month's length, so Due
        // alerts once; that alert records now and saves, so the second call returns false.
        old.setLastAlert(System.currentTimeMillis() - 32L * 24 * 3600 * 1000);
        scheduler.addEvent(old);
        scheduler.setRecurring("Always", ScheduledEvent.ALWAYS);

        // A new instance reads only the file, which proves each add and setRecurring was saved.
        scheduler = new Scheduler(handler);
        assertTrue(scheduler.getAlert("Always"));
        assertTrue(scheduler.getAlert("Always"));
        assertFalse(scheduler.getAlert("Monthly"));
        assertTrue(scheduler.getAlert("Due"));
        assertFalse(scheduler.getAlert("Due"));
        scheduler.setRecurring("Always", ScheduledEvent.NONE);

        // Always now has NONE and Due's last alert was just recorded, so neither alerts after the
        // reload.
        scheduler = new Scheduler(handler);
        assertFalse(scheduler.getAlert("Always"));
        assertFalse(scheduler.getAlert("Due"));
        assertEquals(ScheduledEvent.MONTHLY, scheduler.getEvent("Monthly").getRecurring());
        assertFalse(scheduler.eventExists("Other"));
    }
}
