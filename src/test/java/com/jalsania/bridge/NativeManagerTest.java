/*
 * Checks that convertToJsonMap turns JSON text into a map of strings, booleans and integers kept
 * as Integer values, and that null, empty or malformed text gives an empty map instead of an
 * exception.
 */
package com.jalsania.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeManagerTest {

    @Test
    public void jsonTextBecomesAMapWithIntsKept() {
        Map<String, Object> map = NativeManager.convertToJsonMap("{\"width\":200,\"content\":\"x\",\"continuous\":false}");
        // The literal 200 is boxed as Integer, so the assert fails if the value comes back as a
        // Long or a Double.
        assertEquals(200, map.get("width"));
        assertEquals("x", map.get("content"));
        assertEquals(false, map.get("continuous"));
    }

    @Test
    public void emptyOrBadTextGivesAnEmptyMap() {
        assertTrue(NativeManager.convertToJsonMap(null).isEmpty());
        assertTrue(NativeManager.convertToJsonMap("").isEmpty());
        assertTrue(NativeManager.convertToJsonMap("{width:").isEmpty());
    }
}
