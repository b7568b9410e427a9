/*
 * Saves JSON samples into HiHealthDataStore under numeric type ids and reads them back through
 * HealthDataQueryClient, taking each stream's first MessageDataResponse with blockingFirst. The
 * @KitDataSample id on a bean class chooses which samples a query reads. DataQuery bounds and an
 * optional QueryOption narrow and page them, and callStoreMethod runs a store operation by name.
 * Failures keep the kit's code and data as the response's code and message.
 */
package com.huawei.hiresearch.sensor.service.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.hihealth.listener.ResultCallback;
import com.huawei.hihealthkit.data.store.HiHealthDataStore;
import com.huawei.hiresearch.common.model.response.MessageDataResponse;
import com.huawei.hiresearch.sensor.annotation.KitDataSample;
import com.huawei.hiresearch.sensor.model.bean.inner.base.InnerDeviceBasicData;
import com.huawei.hiresearch.sensor.model.bean.query.DataQuery;
import com.huawei.hiresearch.sensor.service.query.QueryOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HealthDataQueryClientTest {
    /**
     * Filled from samples saved under id 10001, with public fields that match the saved JSON keys.
     */
    @KitDataSample(id = 10001)
    public static class Steps extends InnerDeviceBasicData {
        public long startTime;
        public int steps;
    }

    @KitDataSample(id = 10002)
    public static class Pulse extends InnerDeviceBasicData {
        public long startTime;
    }

    public static class Unmarked extends InnerDeviceBasicData {
    }

    private final HealthDataQueryClient client = new HealthDataQueryClient(RuntimeEnvironment.getApplication(), 1) {
    };

    @Test
    public void queryAnswersTheStoredSamplesInTheWindow() {
        HiHealthDataStore.saveSample(10001, "{\"startTime\":1000,\"steps\":10}");
        HiHealthDataStore.saveSample(10001, "{\"startTime\":2000,\"steps\":20}");
        HiHealthDataStore.saveSample(10001, "{\"startTime\":3000,\"steps\":30}");
        // Of start times 1000, 2000 and 3000, only 2000 and 3000 fall in 1500..3000, so the end
        // bound is inclusive, and they come back oldest first.
        DataQuery query = new DataQuery(1500, 3000, null);

        MessageDataResponse<List<Steps>> found = client.queryData(query, Steps.class).blockingFirst();
        assertTrue(found.getSuccess());
        assertEquals("0", found.getCode()); // the kit answers the sample id
        assertEquals(2, found.getData().size());
        assertEquals(20, found.getData().get(0).steps);
        assertEquals(30, found.getData().get(1).steps);
        assertEquals("6703", client.queryData(query, Unmarked.class).blockingFirst().getCode());
        // A method name the store lacks answers 6701.
        assertEquals("6701", client.callStoreMethod("noSuchMethod").blockingFirst().getCode());
    }

    @Test
    public void queryOptionPagesTheWindow() {
        HiHealthDataStore.saveSample(10002, "{\"startTime\":1000}");
        HiHealthDataStore.saveSample(10002, "{\"startTime\":2000}");
        HiHealthDataStore.saveSample(10002, "{\"startTime\":3000}");
        // Newest first gives 3000, 2000, 1000, and skipping one then taking one leaves only the
        // 2000 sample.
        DataQuery query = new DataQuery(0, 5000, new QueryOption(1, 1, 1)); // newest first, skip one, take one

        List<Pulse> found = client.queryData(query, Pulse.class).blockingFirst().getData();
        assertEquals(1, found.size());
        assertEquals(2000, found.get(0).startTime);
    }

    @Test
    public void failedQueryCarriesTheKitsData() {
        // A null query fails in the kit with code 2 and data "bad query", which become the
        // response's code and message.
        MessageDataResponse<List<Pulse>> failed = client.queryData(null, Pulse.class).blockingFirst();
        assertFalse(failed.getSuccess());
        assertEquals("2", failed.getCode());
        assertEquals("bad query", failed.getMessage());
    }

    @Test
    public void storeMethodSucceedsOnlyOnCodeZero() {
        // Starts a sport so that the first stopSport below has one to end.
        HiHealthDataStore.startSport(RuntimeEnvironment.getApplication(), 258, new ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
            }
        });
        assertTrue(client.<Object>callStoreMethod("stopSport").blockingFirst().getSuccess());
        // With nothing running, the kit answers code 3, so this second stop fails and carries the
        // kit's message.
        MessageDataResponse<Object> again = client.<Object>callStoreMethod("stopSport").blockingFirst();
        assertFalse(again.getSuccess());
        assertEquals("3", again.getCode());
        assertEquals("unknown error", again.getMessage());
    }
}
