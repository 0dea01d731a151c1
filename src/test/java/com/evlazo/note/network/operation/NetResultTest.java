/*
 * Checks that getJsonResult fills statues, method and value from a JSON reply, and returns null
 * both for a non-JSON body and for JSON with no value field.
 */
package com.evlazo.note.network.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetResultTest {

    @Test
    public void acceptsServerReplyAndRefusesMalformedOne() {
        NetResult r = NetResult.getJsonResult("{\"statues\":\"sucess\",\"method\":\"login\",\"value\":\"7\"}");
        assertEquals("sucess", r.statues);
        assertEquals("login", r.method);
        assertEquals("7", r.value);

        assertNull(NetResult.getJsonResult("<html>error</html>"));
        assertNull(NetResult.getJsonResult("{\"statues\":\"sucess\",\"method\":\"login\"}"));
    }
}
