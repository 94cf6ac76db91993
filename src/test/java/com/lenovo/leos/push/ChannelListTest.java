package com.lenovo.leos.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lenovo.device.DeviceProviders;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

    @Test
    public void pushChannelsAndSwitchesAreKeptAndRead() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DeviceProviders.ContentManager.class, DeviceProviders.ContentManager.AUTHORITY);
        String answer = "<Categories>"
                + "<Category><CID>news</CID><Description>News</Description><State>1</State></Category>"
                + "<Category><CID>yoga</CID><Description>Yoga</Description><State>0</State></Category>"
                + "</Categories>";

        // the channel list the push server answered replaces the channels kept for the service
        ChannelList.parseCatagory(context, answer.replace("yoga", "old"), "rcntn01");
        Vector<ContentValues> parsed = ChannelList.parseCatagory(context, answer, "rcntn01");
        assertEquals(2, parsed.size());
        Cursor channels = ContentManagerApi.getChannelList(context, "rcntn01");
        // Two rows, not four: the second parse replaced the first.
        assertEquals(2, channels.getCount());
        channels.moveToLast();
        // Columns 0, 1 and 3 hold CID, description and state, and the last row is the last
        // category.
        assertEquals("yoga Yoga 0", channels.getString(0) + " " + channels.getString(1) + " " + channels.getString(3));
        channels.close();

        // a pending switch task decides the push state until it is done; then the switch does
        assertFalse(ContentManagerApi.getPushStatus(context, "rcntn01"));
        assertTrue(ContentManagerApi.addTodo(context, "rcntn01", true, 0));
        assertTrue(ContentManagerApi.getPushStatus(context, "rcntn01"));
        // The switch goes off while the pending task still says on, and the task wins.
        ContentManagerApi.setOnOff(context, "rcntn01", false);
        ContentManagerApi.removeTodo(context, "rcntn01", true);
        // Once the task is removed, the switch alone decides.
        assertFalse(ContentManagerApi.getPushStatus(context, "rcntn01"));
        ContentManagerApi.setOnOff(context, "rcntn01", true);
        assertTrue(ContentManagerApi.getPushStatus(context, "rcntn01"));
    }
}
