/*
 * Drives the providers and the services behind them against a StandInWatch whose handlers serve
 * prepared data and record what the SDK writes. Each provider entry point is first checked to
 * answer 120002, and the same operation is then run through its service to check the parsed
 * result. Every asynchronous callback pushes its code, its data or a formatted string into one
 * shared blocking queue, and tests read these back with next() in arrival order. Setup connects
 * the watch and waits for the connected state before any test runs. File transfers go through
 * transfer(), and the static helpers build the little-endian files the handlers serve.
 */
package com.huawei.hiresearch.sensorprosdk.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import com.huawei.hiresearch.sensorprosdk.SensorApplication;
import com.huawei.hiresearch.sensorprosdk.callback.MapResponseCallback;
import com.huawei.hiresearch.sensorprosdk.callback.ProgressResponseCallback;
import com.huawei.hiresearch.sensorprosdk.collect.CustomDataService;
import com.huawei.hiresearch.sensorprosdk.core.sleep.model.SleepDetailUserInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.alarm.AlarmClock;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.FitnessDetailData;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.HeartRateZone;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.StatusPoint;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.TodayMotionDataArray;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.UserProfileConfig;
import com.huawei.hiresearch.sensorprosdk.datatype.sedentary.SedentaryData;
import com.huawei.hiresearch.sensorprosdk.datatype.sleep.SleepPpgStruct;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.Intensity;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.RealTimeWorkoutData;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.WorkOutRecord;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.WorkOutRecordStatistics;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.WorkoutData;
import com.huawei.hiresearch.sensorprosdk.devicecontrol.DeviceManagerService;
import com.huawei.hiresearch.sensorprosdk.devicemgr.DeviceStatusManager;
import com.huawei.hiresearch.sensorprosdk.devicemgr.HwDeviceManager;
import com.huawei.hiresearch.sensorprosdk.fitness.FitnessService;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProTransFileCallback;
import com.huawei.hiresearch.sensorprosdk.provider.convert.DataConvertUtils;
import com.huawei.hiresearch.sensorprosdk.provider.convert.ErrorMsgConvertUtils;
import com.huawei.hiresearch.sensorprosdk.sleep.datatype.SensorProSleepDetailCallback;
import com.huawei.hiresearch.sensorprosdk.sleep.datatype.SleepAlgDetailData;
import com.huawei.hiresearch.sensorprosdk.sleep.datatype.SleepStatusPoint;
import com.huawei.hiresearch.sensorprosdk.transfer.FileTransferRequest;
import com.huawei.hiresearch.sensorprosdk.transfer.TransFileService;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.workout.WorkOutService;
import com.huawei.hiresearch.watch.AlarmHandler;
import com.huawei.hiresearch.watch.DeviceControlHandler;
import com.huawei.hiresearch.watch.CollectHandler;
import com.huawei.hiresearch.watch.FitnessHandler;
import com.huawei.hiresearch.watch.StandInWatch;
import com.huawei.hiresearch.watch.WatchFixture;
import com.huawei.hiresearch.watch.WorkoutHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Activity, settings, workouts, intensity and sedentary, alarms and sleep on the
 * stand-in watch; gated calls answer 120002 and run behind the gate at their service.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySleepTest {
    /**
     * Base time in seconds; every window and timestamp in the tests is an offset from it, and
     * 86400 back is one day earlier.
     */
    private static final int T0 = 1700000040;

    /**
     * Shared by every callback in the class, so assertions must read answers in the order they
     * arrive; a missing answer shows up as null after five seconds rather than a hang.
     */
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    private final FitnessHandler fitness = new FitnessHandler();

    private final WorkoutHandler workouts = new WorkoutHandler();

    private final AlarmHandler alarms = new AlarmHandler();

    /**
     * These handlers are registered on the watch in setUp; tests load their data before calling
     * and read back what the SDK wrote to them afterwards.
     */
    private final CollectHandler files = new CollectHandler(100, 250);

    private final MotionProvider motion = new MotionProvider();

    private HealthProvider health;

    private StandInWatch watch;

    /**
     * Connects a fresh watch for each test; the state callback feeds connection states into the
     * same queue the tests read, so the queue is drained before returning.
     */
    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorApplication.setContext(app);
        DeviceStatusManager.getInstance().registerListener();
        health = new HealthProvider();
        BluetoothDevice device = WatchFixture.device(app, "00:11:22:33:44:55", "ZENITH W1");
        // Each handler is bound to a service id: 7 fitness, 8 alarms, 10 collection files and 23
        // workouts, and the ids in later awaitRequest and written calls refer to these.
        watch = WatchFixture.watch(device, new DeviceControlHandler(7, "W1", "1.0.3", "SN-77"))
            .register(7, fitness).register(8, alarms).register(10, files).register(23, workouts);
        DeviceManagerService.getInstance().addStateCallback("test", (code, info) -> answers.add(info.getDeviceConnectState()));
        HwDeviceManager.getInstance().connectDevice(device);
        // Skips states until the connected state 2 arrives; a null from next() means five seconds
        // passed with no state, and setup fails.
        for (Object state = next(); !Integer.valueOf(2).equals(state); state = next()) {
            if (state == null) {
                throw new AssertionError("not connected");
            }
        }
        // Drops the connection states so that the first answer a test reads is its own.
        answers.clear();
    }

    @After
    public void tearDown() {
        // The callback is removed before disconnecting so that the disconnect state does not reach
        // the queue.
        DeviceManagerService.getInstance().removeStateCallback("test");
        DeviceManagerService.getInstance().disconnectCurrent();
        watch.leave();
    }

    @Test
    public void todayTotalsAndTheDetailOfAWindowWithItsSleepMinutes() throws Exception {
        // Two daily totals, the second with 800 steps, which is what the today query is checked
        // against. The sample frame at T0 + 9000 lies outside the one-hour window queried below,
        // so only the first frame's samples appear in the detail.
        fitness.addTotal(1, 5000, 210, 3600).addTotal(2, 800, 60, 900);
        fitness.addSampleFrame(T0, 3, 4, 120, 1, 56).addSampleFrame(T0 + 9000, 0, 4, 1);
        fitness.addStatusFrame(T0 + 60, 2, T0 + 60, 3);
        files.put(1, "sleep_state.bin", pairs(T0 + 600, T0 + 725));
        motion.getTodayTotalMotion((code, data) -> answers.add(code));
        motion.getDetailMotionData(T0, T0 + 3600, (code, data) -> answers.add(code));
        // Both provider calls are refused before any service work, so the test repeats them
        // through the services directly.
        assertEquals(Arrays.asList(120002, 120002), Arrays.asList(next(), next()));

        // Queues the data on code 0 and the code otherwise, so a failure surfaces as a
        // ClassCastException at the cast below.
        FitnessService.getInstance().getTodayMotionData(ErrorMsgConvertUtils.convertCallback((code, data) -> answers.add(code == 0 ? data : code)));
        TodayMotionDataArray today = (TodayMotionDataArray) next();
        assertEquals(2, today.getDataTotalMotions().size());
        assertEquals(800, today.getDataTotalMotions().get(1).getStep());

        // as getDetailMotionData does: the sleep states from a day before, then the chained sync
        FileTransferRequest request = new FileTransferRequest(FileTransferRequest.FileType.SLEEPFILE, T0 - 86400, T0 + 3600);
        // Naming the file limits the transfer to the sleep states, which are parsed and handed to
        // the detail sync as its sleep periods.
        request.setFileNames(new ArrayList<>(Collections.singletonList("sleep_state.bin")));
        Map<String, byte[]> states = transfer(request);
        FitnessService.getInstance().syncFitnessDetail(T0, T0 + 3600, DataConvertUtils.getDsStateTList(states.get("sleep_state.bin")),
            ErrorMsgConvertUtils.convertCallback((code, data) -> answers.add(data == null ? code : data)));
        FitnessDetailData detail = (FitnessDetailData) next();
        // Only the first frame's two samples are returned, tagged 4 and then 1, and the second
        // sits 180 seconds after T0.
        assertEquals(Arrays.asList(4, 1), Arrays.asList(detail.getSampleList().get(0).getTag(), detail.getSampleList().get(1).getTag()));
        assertEquals(T0 + 180, detail.getSampleList().get(1).getTimeStamp());
        List<String> status = new ArrayList<>();
        for (StatusPoint point : detail.getStatusList()) {
            status.add(point.getType() + "@" + (point.getTimeStamp() - T0));
        }
        // The status frame gives type 2 at +60, +120 and +180. The sleep pair from +600 to +725
        // adds type 6 at each minute from its start, +600, +660 and +720, because +780 lies past
        // its end.
        assertEquals(Arrays.asList("2@60", "2@120", "2@180", "6@600", "6@660", "6@720"), status);
    }

    @Test
    public void profileHeartRateZonesAndContinuousHeartRate() throws Exception {
        // Height 175 and a birthday of 31 December 1990 are checked below as the raw values that
        // reach the fitness handler.
        UserProfileConfig profile = new UserProfileConfig();
        profile.setHeight(175);
        profile.setBirthday(new int[] {1990, 12, 31});
        HeartRateZone zone = new HeartRateZone();
        zone.setFitnessThreshold(100);
        motion.configUserProfile(profile, (code, data) -> answers.add(code));
        motion.configHeartRateRange(zone, (code, data) -> answers.add(code));
        assertEquals(Arrays.asList(120002, 120002), Arrays.asList(next(), next()));

        FitnessService.getInstance().setUserProfile(profile, ErrorMsgConvertUtils.convertCallback((code, data) -> answers.add(code)));
        FitnessService.getInstance().queryHeartRateZone(zone, ErrorMsgConvertUtils.convertCallback((code, data) -> answers.add(code)));
        health.openHrActualSwitch((code, data) -> answers.add(code));
        assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(next(), next(), next()));
        // Values are read back from the fitness handler by command and field. The birthday is
        // packed with the year in the top 16 bits and the month and day in the low bytes: 1990 is
        // 0x07C6, 12 is 0x0C and 31 is 0x1F. 100 is the zone threshold, and 1 is the heart-rate
        // switch turned on.
        assertEquals(Arrays.asList(175L, 0x07C60C1FL, 100L, 1L),
            Arrays.asList(fitness.written(2, 1), fitness.written(2, 4), fitness.written(33, 2), fitness.written(28, 1)));
        health.closeHrActualSwitch((code, data) -> answers.add(code));
        assertEquals(0, next());
        // Closing the switch writes 0 to the same field that opening set to 1.
        assertEquals(0, fitness.written(28, 1));
    }

    @Test
    public void workoutRecordsDetailsControlAndRealtimePushes() throws Exception {
        // The first workout starts inside the one-hour window with two detail arrays, and the
        // second at T0 + 9000 falls outside it. The record query therefore returns one record,
        // whose index count is 2.
        workouts.addWorkout(7, T0 + 100, new int[] {90, 250, 95, 260}, new int[] {101, 270})
            .addWorkout(8, T0 + 9000, new int[] {80, 100}).addRealtime(30, 120, 40);
        motion.getSingleMotionRecords(T0, T0 + 3600, (code, data) -> answers.add(code));
        motion.getSingleMotionStaticMsg(7, (code, data) -> answers.add(code));
        motion.getMotionMsgDetail(new WorkOutRecord(), (code, data) -> answers.add(code));
        motion.configAppWorkOut(1, (code, data) -> answers.add(code));
        assertEquals(Arrays.asList(120002, 120002, 120002, 120002), Arrays.asList(next(), next(), next(), next()));

        WorkOutService service = WorkOutService.getInstance();
        // The data is queued even on failure, in which case the cast to a list below fails.
        service.queryWorkoutRecords(T0, T0 + 3600, ErrorMsgConvertUtils.convertCallback((code, data) -> answers.add(data)));
        List<WorkOutRecord> records = (List<WorkOutRecord>) next();
        assertEquals(1, records.size());
        assertEquals(Arrays.asList(7, 2), Arrays.asList(records.get(0).getWorkout_record_id(), records.get(0).getWorkout_index_count()));
        service.queryWorkoutStatistics(7, ErrorMsgConvertUtils.convertCallback((code, data) -> answers.add(data)));
        assertEquals(7, ((WorkOutRecordStatistics) next()).getWorkout_record_id());
        // Progress and the result share the queue, so the three progress strings must be read
        // before the detail list.
        service.queryWorkoutDetails(records.get(0), new ProgressResponseCallback<List<WorkoutData>>() {
            @Override
            public void onProgress(int current, int total) {
                answers.add(current + "/" + total);
            }

            @Override
            public void onResponse(int code, List<WorkoutData> data) {
                answers.add(data);
            }
        });
        List<Integer> refused = new ArrayList<>();
        // A second detail query on the same record while the first is running is refused with
        // 120008 before the call returns. That is why refused is checked before any queued answer
        // is read.
        service.queryWorkoutDetails(records.get(0), new ProgressResponseCallback<List<WorkoutData>>() {
            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onResponse(int code, List<WorkoutData> data) {
                refused.add(code);
            }
        });
        assertEquals(Collections.singletonList(120008), refused);
        assertEquals(Arrays.asList("1/3", "2/3", "3/3"), Arrays.asList(next(), next(), next()));
        List<WorkoutData> details = (List<WorkoutData>) next();
        // The first detail array {90, 250, 95, 260} is read as heart rate and speed pairs, so its
        // second entry is 95 and 260.
        assertEquals(Arrays.asList(95, 260), Arrays.asList(details.get(0).getDetailDataList().get(1).getHr(),
            details.get(0).getDetailDataList().get(1).getSpeed()));
        assertEquals(T0 + 120, details.get(1).getTimeStamp());
        // Starts a typed collection through the collect service and then checks the exact request
        // bytes the watch received on service 10, command 10.
        CustomDataService.getInstance().startTypedCollect(1, ErrorMsgConvertUtils.convertCallback((code, data) -> answers.add(code)));
        assertEquals(0, next());
        assertEquals("0A0A320101", HEXUtils.byteToHex(watch.awaitRequest(10, 10, 5000)));

        // Each realtime push is queued as operator type and heart rate. Starting gives type 1 and
        // stopping gives type 4, both with rate 0, and the notice then delivers the rate 120 set
        // by addRealtime.
        motion.registerRealtimeCallback((code, data) -> answers.add(data.getOperator_type() + ":" + data.getHr()));
        motion.switchMotionStatus(0, 5, (code, data) -> answers.add(code));
        assertEquals(Arrays.asList(0, "1:0"), Arrays.asList(next(), next()));
        // Confirms that the sport type 5 passed to switchMotionStatus reached the workout handler.
        assertEquals(5, workouts.getStartedType());
        motion.switchMotionStatus(1, 5, (code, data) -> answers.add(code));
        assertEquals(Arrays.asList(0, "4:0"), Arrays.asList(next(), next()));
        motion.noticeRealTimeWorkOut(1);
        assertEquals("2:120", next());
    }

    @Test
    public void intensityAndSedentaryFiles() throws Exception {
        // The intensity file is one series record holding the values 0, 1 and 2; the sedentary
        // file is one start and end pair one hour apart.
        files.put(34, "strength_raw_data.bin", series(T0, 0, 1, 2)).put(52, "longsit_raw_data.bin", pairs(T0, T0 + 3600));
        motion.getSportIntensity(T0, T0 + 3600, (code, data) -> answers.add(code));
        assertEquals(120002, next());
        Map<String, byte[]> intensity = transfer(new FileTransferRequest(FileTransferRequest.FileType.INTENSITY, T0, T0 + 3600));
        Intensity first = DataConvertUtils.getIntensity(intensity.get("strength_raw_data.bin"), false).get(0);
        // The three values come back unchanged from the first parsed record.
        assertArrayEquals(new int[] {0, 1, 2}, first.getIntensity());

        motion.getSedentary(T0, T0 + 3600, new SensorProTransFileCallback<List<SedentaryData>>() {
            @Override
            public void onResponse(int code, List<SedentaryData> data) {
                // Formats the code with the length of the first sedentary period, which is 3600
                // for the pair built above, or with null when no data comes.
                answers.add(code + ":" + (data == null ? null : data.get(0).getEndTime() - data.get(0).getStartTime()));
            }
        });
        assertEquals("0:3600", next());
        // After the file command fails with 109003, that code reaches the callback unchanged and
        // the data is null.
        files.failCommand(1, 109003);
        motion.getSedentary(T0, T0 + 3600, (code, data) -> answers.add(code + ":" + data));
        assertEquals("109003:null", next());
    }

    @Test
    public void alarmsAreQueriedAndReplaced() throws Exception {
        // 0x1F sets the five low bits, which come back as cycle days 1 to 5.
        alarms.putAlarm(1, true, 7, 30, 0x1F, "Work");
        CustomProvider custom = new CustomProvider();
        custom.queryAlarmClock((code, data) -> answers.add(data));
        AlarmClock work = ((List<AlarmClock>) next()).get(0);
        assertEquals("Work 7:30 [1, 2, 3, 4, 5]", work.getAlarmName() + " " + work.getAlarmClockHour() + ":"
            + work.getAlarmClockMin() + " " + Arrays.toString(work.getAlarmCycle()));

        AlarmClock early = new AlarmClock();
        early.setIndex(2);
        early.setAlarmClockMin(30);
        early.setAlarmCycle(new int[] {6, 7});
        early.setAlarmName("Weekend");
        custom.configAlarmClock(Arrays.asList(work, early), (code, data) -> answers.add(code));
        assertEquals(0, next());
        // Field 5 of each alarm holds the hour and minute. 7:30 gives 0x071E, since 30 is 0x1E,
        // and the weekend alarm, with no hour set, gives 30.
        assertEquals(Arrays.asList(0x071EL, 30L), Arrays.asList(alarms.field(1, 5), alarms.field(2, 5)));
        custom.queryAlarmClock((code, data) -> answers.add(data.size()));
        assertEquals(2, next());
        // An alarm with index 0 makes the whole configure call fail with 120003 and null data.
        early.setIndex(0);
        custom.configAlarmClock(Collections.singletonList(early), (code, data) -> answers.add(code + ":" + data));
        assertEquals("120003:null", next());
    }

    @Test
    public void sleepHistoryFiles() throws Exception {
        // A half-hour sleep state, and one sleep data record with peak 5 and amplitude 900.
        files.put(1, "sleep_state.bin", pairs(T0, T0 + 1800)).put(1, "sleep_data.bin", ppg(T0, 5, 900));
        health.getSleepDataHistory(T0, T0 + 3600, (code, data) -> answers.add(code));
        assertEquals(120002, next());
        Map<String, byte[]> sleep = transfer(new FileTransferRequest(FileTransferRequest.FileType.SLEEPFILE, T0, T0 + 3600));
        assertEquals(1, fitness.written(24, 1)); // awake, sent before the transfer
        // The state pair round-trips through the parser and ends at T0 + 1800.
        assertEquals(T0 + 1800, DataConvertUtils.getDsStateTList(sleep.get("sleep_state.bin")).get(0).getEndTime());
        SleepPpgStruct ppg = DataConvertUtils.getSleepDataList(sleep.get("sleep_data.bin")).get(0);
        assertArrayEquals(new long[] {900}, ppg.getPpgPeakAmpArray());
    }

    @Test
    public void sleepStagingWithProgressAndItsErrors() throws Exception {
        SleepDetailUserInfo user = new SleepDetailUserInfo();
        user.setAge(40);
        // A window whose start lies after its end is refused with 120003.
        health.getSleepDetails(user, T0 + 10, T0, detailCallback());
        assertEquals(120003, next());
        files.put(1, "sleep_state.bin", pairs(T0, T0 + 360));
        // With only the state file present, staging fails with 2012; the data file is added next.
        health.getSleepDetails(user, T0, T0 + 3600, detailCallback());
        assertEquals(2012, next());

        files.put(1, "sleep_data.bin", ppg(T0, 5, 900));
        health.getSleepDetails(user, T0, T0 + 3600, detailCallback());
        // Progress arrives as code 200 with 85 and then 100 percent, before the final code 0 and
        // the result.
        assertEquals("200:85", next());
        assertEquals("200:100", next());
        assertEquals(0, next());
        // The six-minute state pair from T0 to T0 + 360 yields one stage per minute, six in all.
        assertArrayEquals(new int[] {2, 2, 3, 3, 2, 2}, ((SleepAlgDetailData) next()).getSleepStatus());
        health.getSleepStatusDetails(user, T0, T0 + 3600, new SensorProSleepDetailCallback<List<SleepStatusPoint>>() {
            @Override
            public void onProgress(int code, int percent) {
            }

            @Override
            public void onResponse(int code, List<SleepStatusPoint> data) {
                // The third point sits two minutes in, at +120, with stage 3, matching the third
                // entry of the stage array above.
                answers.add(code + ":" + data.size() + ":" + (data.get(2).getTimeStamp() - T0) + ":" + data.get(2).getStatus());
            }
        });
        assertEquals("0:6:120:3", next());
    }

    @Test
    public void sleepSwitchesAndSleepNotices() throws Exception {
        // Field 1 of fitness command 22 follows the scientific sleep switch. Field 1 of command 24
        // becomes 0 on asleep and 1 on awake.
        health.openScientificSleepSwitch((code, data) -> answers.add(code));
        assertEquals(0, next());
        assertEquals(1, fitness.written(22, 1));
        health.closeScientificSleepSwitch((code, data) -> answers.add(code));
        health.notifyAsleep((code, data) -> answers.add(code));
        assertEquals(Arrays.asList(0, 0), Arrays.asList(next(), next()));
        assertEquals(Arrays.asList(0L, 0L), Arrays.asList(fitness.written(22, 1), fitness.written(24, 1)));
        health.notifyAwake((code, data) -> answers.add(code));
        assertEquals(0, next());
        assertEquals(1, fitness.written(24, 1));
    }

    @Test
    public void detailSyncAndWorkoutDetailEndOnABadWindowOrTheWatchsError() throws Exception {
        fitness.addSampleFrame(T0, 0, 4, 1);
        // A one-minute window is answered 300008 without data.
        FitnessService.getInstance().syncFitnessDetail(T0, T0 + 60, null, (code, data) -> answers.add(code));
        assertEquals(300008, next());
        // A failure code set on fitness command 11 reaches the callback unchanged.
        fitness.failCommand(11, 109001);
        FitnessService.getInstance().syncFitnessDetail(T0, T0 + 3600, null, (code, data) -> answers.add(code));
        assertEquals(109001, next());
        // A record the watch does not know ends the detail query with 500001.
        WorkOutRecord unknown = new WorkOutRecord();
        unknown.setWorkout_index_count(1);
        WorkOutService.getInstance().queryWorkoutDetails(unknown, new ProgressResponseCallback<List<WorkoutData>>() {
            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onResponse(int code, List<WorkoutData> data) {
                answers.add(code);
            }
        });
        assertEquals(500001, next());
    }

    @Test
    public void aDetailSyncTheWatchLeavesUnansweredTimesOutAndTheNextSyncRuns() throws Exception {
        fitness.addStatusFrame(T0 + 60, 2, T0 + 60, 1);
        // The -1 setting leaves fitness command 10 unanswered, so only moving the clock past the
        // timeout produces 300001.
        fitness.failCommand(10, -1);
        FitnessService.getInstance().syncFitnessDetail(T0, T0 + 3600, null, (code, data) -> answers.add(code));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        assertEquals(300001, next());
        // no sample frames in the window, so the status count is asked at once; it stays unanswered
        fitness.failCommand(10, 0);
        fitness.failCommand(12, -1);
        FitnessService.getInstance().syncFitnessDetail(T0, T0 + 3600, null, (code, data) -> answers.add(code));
        // Waits until the status count request has actually been sent, so that the clock moves
        // below fall after its timer starts.
        assertNotNull(watch.awaitRequest(7, 12, 5000));
        Object timedOut = null;
        // The timeout may be armed after an advance, so the clock is moved up to three times, 11
        // seconds each, with a one-second poll after each move.
        for (int i = 0; i < 3 && timedOut == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
            timedOut = answers.poll(1, TimeUnit.SECONDS);
        }
        assertEquals(300001, timedOut);
        fitness.failCommand(12, 0);
        // With both commands answered again, the next sync runs to the end and reports 100000,
        // showing that the timed-out syncs left no state behind.
        FitnessService.getInstance().syncFitnessDetail(T0, T0 + 3600, null, (code, data) -> answers.add(code));
        assertEquals(100000, next());
    }

    /**
     * Queues each progress step as "code:percent", then the final code, then the data only when
     * there is any, so a failure adds exactly one entry after the progress steps.
     */
    private SensorProSleepDetailCallback<SleepAlgDetailData> detailCallback() {
        return new SensorProSleepDetailCallback<SleepAlgDetailData>() {
            @Override
            public void onProgress(int code, int percent) {
                answers.add(code + ":" + percent);
            }

            @Override
            public void onResponse(int code, SleepAlgDetailData data) {
                answers.add(code);
                if (data != null) {
                    answers.add(data);
                }
            }
        };
    }

    /**
     * Runs one file transfer and returns the files keyed by name. A failure queues the code
     * instead, and the cast then throws and fails the test.
     */
    private Map<String, byte[]> transfer(FileTransferRequest request) throws InterruptedException {
        TransFileService.getInstance().startTransfer(request, new MapResponseCallback() {
            @Override
            public void onProgress(int done, int total, int type) {
            }

            @Override
            public void onResponse(int code, Map<String, byte[]> result) {
                answers.add(result == null ? code : result);
            }
        });
        return (Map<String, byte[]>) next();
    }

    private Object next() throws InterruptedException {
        // Returns null after five seconds with no answer, and any assertion against an expected
        // value then fails.
        return answers.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Records of two u32 (start, end), little-endian.
     */
    static byte[] pairs(int... times) {
        // Four bytes per value; callers pass times in start and end order, so an even count gives
        // whole records.
        ByteBuffer buffer = ByteBuffer.allocate(times.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int time : times) {
            buffer.putInt(time);
        }
        return buffer.array();
    }

    /**
     * A series record: time u32, n u16, n u8 values.
     */
    static byte[] series(int time, int... values) {
        // Six header bytes, four for the time and two for the count, then one byte per value, each
        // cut to its low 8 bits.
        ByteBuffer buffer = ByteBuffer.allocate(6 + values.length).order(ByteOrder.LITTLE_ENDIAN).putInt(time).putShort((short) values.length);
        for (int value : values) {
            buffer.put((byte) value);
        }
        return buffer.array();
    }

    /**
     * A sleep_data.bin record of one peak: time u32, 1 u16, peak u16, amplitude u32.
     */
    static byte[] ppg(int time, int peak, int amplitude) {
        // Twelve bytes: a 4-byte time, a 2-byte count fixed at 1, a 2-byte peak and a 4-byte
        // amplitude.
        return ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(time).putShort((short) 1).putShort((short) peak)
            .putInt(amplitude).array();
    }
}
