/*
 * Feeds CalnoVexSx the bytes a scale sends (advertisement records, 20-byte measure frames, history
 * frames and command replies) and checks what reaches the callbacks. Measurements and history
 * records arrive as JSON strings. Gson parses them back into maps whose numbers are all Doubles.
 * CalnoVexSx holds its settings in static state, so initConfig resets them before each test. Each
 * test gets a fresh got list, because JUnit creates a new instance per test.
 */
package com.norrilor.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.norrilor.scale.builder.CommandBuilder;
import com.norrilor.scale.builder.HistoryBuilder;
import com.norrilor.scale.builder.ScaleUnitModeBuilder;
import com.norrilor.scale.builder.UserProfileBuilder;
import com.norrilor.scale.callback.SimpleMeasure;
import com.norrilor.scale.callback.SimpleResponse;
import com.norrilor.scale.callback.TransmissionCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Advertisements, measure frames, history and command replies as the scale sends them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until ScalesApplication compiles
public class CalnoVexSxTest {
    private final List<String> got = new ArrayList<>();

    @Before
    public void fresh() {
        // Precision and device fields are static, so without this reset one test's values would
        // carry into the next.
        CalnoVexSx.initConfig();
    }

    /** Flags, then manufacturer data whose bytes 10-11 are the complements of the weight bytes. */
    private static byte[] advert(int company, int state, int weight, int category, int type, int check) {
        byte hi = (byte) (weight >> 8), lo = (byte) weight;
        return new byte[]{2, 1, 6, 13, (byte) 0xFF, 0, 0, 0, (byte) company, (byte) state, hi, lo, 1,
                (byte) category, (byte) type, (byte) (~hi ^ check), (byte) ~lo, 0, 0};
    }

    /**
     * Pads to 20 bytes: bytes not listed stay 0, and each int keeps only its low 8 bits.
     */
    private static byte[] frame(int... b) {
        byte[] f = new byte[20];
        for (int i = 0; i < b.length; i++) f[i] = (byte) b[i];
        return f;
    }

    /**
     * Gson turns every JSON number into a Double, hence the casts in the assertions.
     */
    private static Map<?, ?> json(String s) {
        return new Gson().fromJson(s, Map.class);
    }

    private final SimpleMeasure measure = new SimpleMeasure() {
        @Override
        public void measureGotten(String json) {
            got.add(json);
        }
    };

    @Test
    public void advertisementGivesDeviceAndLockedWeight() {
        CalnoVexSx.setPrecision(1);
        // With precision 1, the raw weight 3456 is expected as 3.456. The overload that takes a
        // callback returns true and delivers one record.
        assertTrue(CalnoVexSx.measureLeScan(advert(0, 3, 3456, 0, 2, 0), measure));
        assertEquals(0, CalnoVexSx.getCompanyCode());
        assertEquals(0, CalnoVexSx.getCategory());
        assertEquals(2, CalnoVexSx.getType());
        assertEquals(3.456, (Double) json(got.get(0)).get("weight"), 1e-6);
        // An advert with a different company, state, weight and category, and with check 1, is
        // expected to be rejected.
        assertFalse(CalnoVexSx.measureLeScan(advert(1, 1, 700, 1, 2, 1)));
    }

    @Test
    public void frame02And03GiveBodyValues() {
        // Parses an advert first so the device fields are set before the frames arrive; its result
        // is not checked.
        CalnoVexSx.measureLeScan(advert(1, 1, 0, 1, 2, 0));
        CalnoVexSx.measureDataChanged(frame(2, 0xBC, 0x32, 0, 205, 0, 0x26, 2, 0x90, 1, 0x40, 6, 28,
                180, 0, 0x2C, 1, 0x8F, 0), measure);
        // The two frames are expected to combine into the record read from got.get(0).
        CalnoVexSx.measureDataChanged(frame(3, 8, 0, 0xE7, 0xFF, 0x2D, 2, 0xC9, 0xFF, 0x85, 2, 0xF2, 0,
                32, 0, 0, 0x00, 0xF1, 0x53, 0x65), measure);
        Map<?, ?> m = json(got.get(0));
        assertEquals(70.0, (Double) m.get("weight"), 1e-4);
        assertEquals(3.0, (Double) m.get("u_id"), 0);
        assertEquals(20.5, (Double) m.get("fat"), 1e-4);
        assertEquals(1600.0, (Double) m.get("bmr"), 1e-4);
        assertEquals(2.8, (Double) m.get("bone"), 1e-4);
        assertEquals(24.2, (Double) m.get("bmi"), 1e-4);
        // Frame 3 bytes 3-4 are E7 FF, which read little-endian is signed -25, consistent with
        // -2.5 at one decimal.
        assertEquals(-2.5, (Double) m.get("muscle_control"), 1e-4);
        assertEquals(-5.5, (Double) m.get("weight_control"), 1e-4);
        // Frame 3 bytes 16-19 are 00 F1 53 65, which read little-endian is 0x6553F100 =
        // 1700000000.
        assertEquals(1.7e9, (Double) m.get("measure_timestamp"), 0);
    }

    @Test
    public void localParamsGiveTheObesityLevel() {
        // 68.5 kg at 1.65 m: BMI 25.2, obesity level 2.
        assertEquals(2, ScaleFormula.getLocalAllParams(68.5f, 1.65f, 37, 1).get("obesity_level").floatValue(), 0f);
        // The CalnoVexSx entry point must give the same level as ScaleFormula for the same inputs.
        assertEquals(2, CalnoVexSx.getLocalAllParams(68.5f, 1.65f, 37, 1).get("obesity_level").floatValue(), 0f);
    }

    @Test
    public void historyFinishesAfterAnnouncedCount() {
        CalnoVexSx.setPrecision(1);
        // The opcode comes from the builder rather than a literal, so the reply matches whatever
        // the builder sends.
        byte op = new HistoryBuilder(1).getBytes()[0];
        // Read as in eachReplyReachesItsCallback: byte 1 is the state, and bytes 2-5 are the
        // count, little-endian. So this reply announces state 0 and 2 records.
        CalnoVexSx.respondCommand(new byte[]{op, 0, 2, 0, 0, 0}, new SimpleResponse());
        TransmissionCallback history = new TransmissionCallback() {
            @Override
            public void transmitted(String json) {
                got.add(json);
            }

            @Override
            public void finished() {
                got.add("finished");
            }
        };
        // Two records, each a frame 2 then a frame 3. Frame 3 has i at index 16, so the timestamps
        // read 1 and 2.
        for (int i = 1; i <= 2; i++) {
            // Weight bytes 0x80 0x0C read little-endian give 0x0C80 = 3200, which is 3.2 at
            // precision 1.
            CalnoVexSx.transmitHistory(frame(2, 0x80, 0x0C), history);
            CalnoVexSx.transmitHistory(frame(3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, i), history);
        }
        // Two records and then one finished, issued once the announced count of 2 is reached.
        assertEquals(3, got.size());
        assertEquals(3.2, (Double) json(got.get(1)).get("weight"), 1e-6);
        assertEquals(2.0, (Double) json(got.get(1)).get("measure_timestamp"), 0);
        assertEquals("finished", got.get(2));
    }

    @Test
    public void eachReplyReachesItsCallback() {
        SimpleResponse response = new SimpleResponse() {
            @Override
            public void respondTimeInquiry(int timestamp) {
                got.add("time " + timestamp);
            }

            @Override
            public void respondUserProfile(boolean success, int uId) {
                got.add("profile " + success + " " + uId);
            }

            @Override
            public void respondHistory(int state, long count) {
                got.add("history " + state + " " + count);
            }

            @Override
            public void respondDelete(int userId) {
                got.add("delete " + userId);
            }

            @Override
            public void respondCurrUserId(int userId) {
                got.add("user " + userId);
            }

            @Override
            public void respond(byte commandId, boolean success) {
                got.add(String.format("ack %02X %b", commandId, success));
            }
        };
        // The opcodes come from the builders' first bytes. The output below shows the profile
        // opcode as 0x83 and the unit opcode as 0x84.
        byte profile = new UserProfileBuilder(255, 1, 30, 175f).getBytes()[0];
        byte unit = new ScaleUnitModeBuilder(1, 0).getBytes()[0];
        byte[][] replies = {{profile, 1, (byte) 255}, {unit, 0}, {CommandBuilder.HISTORY, 2, 0, 1, 0, 0},
                {CommandBuilder.DELETE_RECORD, 4}, {(byte) 0x85, 5}, {(byte) 0x76, 1, 1, 0, 0}};
        for (byte[] reply : replies) CalnoVexSx.respondCommand(reply, response);
        // Where a reply has its own callback, that callback comes before the generic ack for its
        // opcode. The unit reply gets only the ack. The profile status 1 gives false and the unit
        // status 0 gives true. The history count 0,1,0,0 and the time bytes 1,1,0,0, read
        // little-endian, give 256 and 257.
        assertEquals(List.of("profile false 255", "ack 83 false", "ack 84 true", "history 2 256", "ack 73 true",
                "delete 4", "ack 78 true", "user 5", "ack 85 true", "time 257", "ack 76 true"), got);
    }
}
