/*
 * Checks that AmbaJsonMessage reads "param" both as an array of one-key objects and as a single
 * object, and how its getters answer keys that are missing or hold a value of the wrong type.
 */
package com.pritabex.lima.amba.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmbaJsonMessageTest {

    @Test
    public void readsParamAsObjectOrAsArrayOfOneKeyObjects() throws Exception {
        AmbaJsonMessage array = new AmbaJsonMessage(new JSONObject(
                "{\"rval\":0,\"msg_id\":2050,\"param\":[{\"ssid\":\"CAM_1\"},{\"index\":3}]}"));
        // Each key is found in whichever array element holds it: "index" sits in the second
        // element and "ssid" in the first.
        assertEquals(3, array.getIntParam("index"));
        assertEquals("CAM_1", array.getStringParam("ssid"));
        assertEquals(2050, array.getInt("msg_id"));

        AmbaJsonMessage object = new AmbaJsonMessage(new JSONObject("{\"rval\":-1,\"param\":{\"index\":\"x\"}}"));
        // "x" is not a number, so the given default 7 comes back instead.
        assertEquals(7, object.getIntParam("index", 7));
        assertNull(object.getStringParam("ssid"));
        assertEquals("", object.getString("missing"));
    }
}
