/*
 * Robolectric tests of QiniuConfig and QiniuEventData. QiniuConfig is read from the test
 * application's context, whose settings are expected to give the app key, request path, log level,
 * log tag, stack-trace switch and version asserted below; a context naming another package is
 * expected to give defaults. The event test serializes a built QiniuEventData with Gson and checks
 * the field names and JSON text that come out.
 */
package com.jalsania.yunwei.netkite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalsania.yunwei.netkite.core.QiniuConfig;
import com.jalsania.yunwei.netkite.qiniu.httpmonitors.been.QiniuEventData;
import com.jalsania.yunwei.netkite.qiniu.httpmonitors.been.QiniuPatchData;
import com.jalsania.yunwei.netkite.qiniu.httpmonitors.been.QiniuSocketData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QiniuTest {

    @Test
    public void configReadsTheAppSettings() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("alx", QiniuConfig.getAppKey(context));
        assertEquals("httpmonitor", QiniuConfig.getQiniuRequestPath(context));
        // The monitor URL is expected to join a localhost base with the app key and the request
        // path read above, alx then httpmonitor.
        assertEquals("http://localhost/alx/httpmonitor", QiniuConfig.getHttpmonitorUrl(context));
        assertEquals(3, QiniuConfig.getLoglevel(context));
        assertEquals("Netkite", QiniuConfig.getlogTagName(context));
        assertTrue(QiniuConfig.getLogstacktrace(context));
        assertEquals("1.0.5", QiniuConfig.getAppVersion(context));
    }

    @Test
    public void missingSettingsGiveDefaults() {
        // Only getPackageName is changed, to a package without these settings; every other call
        // still goes to the application.
        Context withoutSettings = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "android";
            }
        };
        assertNull(QiniuConfig.getAppKey(withoutSettings));
        assertEquals(0, QiniuConfig.getLoglevel(withoutSettings));
        assertFalse(QiniuConfig.getLogstacktrace(withoutSettings));
    }

    /**
     * Each subclass adds one field, so the content checks below can find it beside platform.
     */
    static class Socket extends QiniuSocketData {
        String host = "localhost";
    }

    static class Patch extends QiniuPatchData {
        String patch = "1.0.6";
    }

    @Test
    public void eventRecordCarriesItsDataAsJson() {
        // The value given to sdk_imei is expected under the JSON name sdk_id, and name is expected
        // to default to monitor.
        JsonObject event = new Gson().toJsonTree(new QiniuEventData.Builder().sdk_imei("device-1").patchData(new Patch()).build())
                .getAsJsonObject();
        assertEquals("device-1", event.get("sdk_id").getAsString());
        assertEquals("monitor", event.get("name").getAsString());
        // content is a string holding JSON, not a nested object, so it is compared as text.
        assertEquals("{\"patch\":\"1.0.6\",\"platform\":\"Android\"}", event.get("content").getAsString());

        QiniuEventData both = new QiniuEventData.Builder().patchData(new Patch()).socketData(new Socket()).build();
        // With both set, the socket data wins: its host appears and the patch field does not.
        assertEquals("{\"host\":\"localhost\",\"platform\":\"Android\"}", both.getQiNiuData());
    }
}
