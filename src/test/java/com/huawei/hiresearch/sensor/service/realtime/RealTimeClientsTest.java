/*
 * Drives the real-time read clients by pushing heart rate, RRI and sport data through
 * HiHealthDataStore, and records each listener callback in order in the shared lists.
 * setDataListener starts a reading, while setStopListener registers the stop listener and also
 * sends the stop. Each test's call order is therefore the sequence its assertions replay.
 */
package com.huawei.hiresearch.sensor.service.realtime;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hihealthkit.data.store.HiHealthDataStore;
import com.huawei.hiresearch.common.model.base.RealTimeBase;
import com.huawei.hiresearch.common.model.health.realtime.HeartRateRealTimeData;
import com.huawei.hiresearch.common.model.health.realtime.RRIRealTimeData;
import com.huawei.hiresearch.common.model.sport.realtime.SportRealtimeData;
import com.huawei.hiresearch.sensor.listener.RealTimeDataReadListener;
import com.huawei.hiresearch.sensor.listener.RealTimeDataStopListener;
import com.huawei.hiresearch.sensor.listener.RealTimeSportDataReadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealTimeClientsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * All listeners append here, so entries keep the order of the callbacks across clients.
     */
    private final List<String> events = new ArrayList<>();
    private final List<RealTimeBase> readings = new ArrayList<>();
    private final List<SportRealtimeData> sportData = new ArrayList<>();

    private final RealTimeDataReadListener reader = new RealTimeDataReadListener() {
        @Override
        public void onError(int code, String message) {
            events.add("error " + code);
        }

        @Override
        public void onDataChange(RealTimeBase data) {
            readings.add(data);
        }
    };

    private final RealTimeDataStopListener stopper = new RealTimeDataStopListener() {
        @Override
        public void onSuccess() {
            events.add("stopped");
        }

        @Override
        public void onError(int code, String message) {
            events.add("stop error " + code);
        }
    };

    /**
     * Logs the state of every reading and names each state callback, so the assertions show which
     * state triggers which callback.
     */
    private final RealTimeSportDataReadListener sport = new RealTimeSportDataReadListener() {
        @Override
        public void onError(int code, String message) {
            events.add("error " + code + " " + message);
        }

        @Override
        public void onRunning(SportRealtimeData data) {
            sportData.add(data);
            events.add("running " + data.getSportState());
        }

        @Override
        public void onPause() {
            events.add("pause");
        }

        @Override
        public void onStop() {
            events.add("stop");
        }

        @Override
        public void onContinue() {
            events.add("continue");
        }
    };

    /**
     * Holds only sportState; the tests send 1, 2 and 3, and stopping yields a reading with 4.
     */
    private static Bundle state(int sportState) {
        Bundle bundle = new Bundle();
        bundle.putInt("sportState", sportState);
        return bundle;
    }

    @Test
    public void heartRateAndRriReadingsReachListenerUntilStopped() {
        HeartRateReadClient heartRate = new HeartRateReadClient(context);
        heartRate.setDataListener(reader);
        HiHealthDataStore.deliverHeartRate(72);
        // A second client fails with onError code 3 while the first one is still reading.
        new HeartRateReadClient(context).setDataListener(reader); // the kit is already reading
        // Registering the stop listener sends the stop, which is answered by onSuccess.
        heartRate.setStopListener(stopper);
        heartRate.setStopListener(stopper); // nothing left to stop
        HiHealthDataStore.deliverHeartRate(80); // not heard any more
        RRIReadClient rri = new RRIReadClient(context);
        rri.setDataListener(reader);
        HiHealthDataStore.deliverRri(850);
        rri.setStopListener(stopper);

        // The two readings are 72, from before the stop, and 850 from the RRI client; the 80 sent
        // after the stop is dropped.
        assertEquals(2, readings.size());
        assertEquals(72, ((HeartRateRealTimeData) readings.get(0)).getHeartRate());
        assertEquals(0, readings.get(0).getReturnCode()); // the kit's 100000, normalized
        assertEquals(850, ((RRIRealTimeData) readings.get(1)).getRri());
        assertEquals(Arrays.asList("error 3", "stopped", "stop error 3", "stopped"), events);
    }

    @Test
    public void sportSessionRunsPausesContinuesAndStops() {
        SportReadClient client = new SportReadClient(context, 258);
        client.setDataListener(sport);
        Bundle running = state(2);
        running.putInt("heartRate", 120);
        running.putLong("distance", 1500L);
        running.putString("pace", "300");
        running.putString("speed", "fast");
        running.putDouble("altitude", 12.5);
        // This full state-2 reading gives onRunning only, with its keys converted.
        HiHealthDataStore.deliverSportData(running);
        // State 1 gives onRunning, then onPause.
        HiHealthDataStore.deliverSportData(state(1));
        HiHealthDataStore.deliverSportData(1, new Bundle()); // no state in the data: the code's
        // State 3 after a pause gives onRunning, then onContinue.
        HiHealthDataStore.deliverSportData(state(3));
        // Stopping sends a last state-4 reading, then onStop, then the stop listener's onSuccess.
        client.setStopListener(stopper);

        // The repeated state 1 from the empty bundle gives only onRunning, with no second pause.
        assertEquals(Arrays.asList("running 2", "running 1", "pause", "running 1", "running 3", "continue",
                "running 4", "stop", "stopped"), events);
        SportRealtimeData first = sportData.get(0);
        assertEquals(120, first.getHeartRate());
        assertEquals(1500, first.getDistance());
        assertEquals(300, first.getPace()); // numeric text converts
        assertEquals(0, first.getSpeed()); // other text does not
        assertEquals(12.5, first.getAltitude(), 0);
    }

    @Test
    public void realTimeSportClientReportsBothStopRequests() {
        // Built without a sport type, unlike SportReadClient.
        SportRealTimeReadClient client = new SportRealTimeReadClient(context);
        client.setDataListener(sport);
        HiHealthDataStore.deliverSportData(state(2));
        HiHealthDataStore.deliverSportData(2, new Bundle()); // no state in the data: the code's
        client.setStopListener(stopper);

        // One setStopListener answers onSuccess twice, once for each stop request this client
        // sends.
        assertEquals(Arrays.asList("running 2", "running 2", "running 4", "stop", "stopped", "stopped"), events);
    }

    @Test
    public void startWhileASportRunsGivesTheKitsMessage() {
        SportReadClient first = new SportReadClient(context, 258);
        first.setDataListener(sport);
        // A second session started while one runs fails with the kit's code 3 and its message.
        new SportReadClient(context, 264).setDataListener(sport);
        // Ends the session that the first client started.
        first.setStopListener(stopper);

        assertEquals("error 3 a sport is already running", events.get(0));
    }
}
