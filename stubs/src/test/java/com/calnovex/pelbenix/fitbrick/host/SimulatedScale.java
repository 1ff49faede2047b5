/*
 * Plays a Bluetooth scale for Robolectric tests: fromSettings builds one from system properties,
 * and near registers it with the shadow adapter and starts a loop on the main looper that every
 * 200 ms hands an advertisement record to each registered LE scan callback. stepOn resets a step
 * counter that the loop advances, so the weight ramps over 10 ticks, stays locked for 25, and the
 * counter then returns to -1; while a GATT link is open, the same loop also pushes measurement
 * frames. When the app connects, the interceptor builds either the ffcc or the ffb0 service, puts
 * Peer between Robolectric's GATT and the app's callback, and reports the connection 100 ms later.
 * Peer forwards each callback and hands each nonempty write to received 30 ms later, whose replies
 * reach the app through notify only while gatt is set.
 */
package com.calnovex.pelbenix.fitbrick.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.norrilor.lib.utils.EndianUtils;
import com.norrilor.scale.CalnoVexSx;
import com.norrilor.scale.builder.CommandBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for a Bluetooth scale, a device that can't be had here. As the app scans it hands its
 * advertisements to the scan callbacks registered with the Android Bluetooth API (through
 * Robolectric's shadows), its weight rising and then locking at the set value once someone steps
 * on; as a GATT peer it offers the services the app uses, answers each command the app's builders
 * write and sends history and measurement frames. Every frame is computed from its settings.
 */
public class SimulatedScale {
    public static final String FAT_W62 = "fat-w62", FAT_W59 = "fat-w59", BABY = "baby", GATT = "gatt";

    private static final UUID MEASURE_SERVICE = uuid("ffb0"), COMMAND = uuid("ffb1"), HISTORY = uuid("ffb2"),
            MEASURE = uuid("ffc1"), SYNC_SERVICE = uuid("ffcc"), SYNC_COMMAND = uuid("ffc1"), SYNC_HISTORY = uuid("ffc2");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int TICK = 200, RISING = 10, LOCKED = 25;

    public final String kind;
    public final String address;
    public final String name;
    public final int company, category, type;
    public float weight;
    public int impedance;
    /** Stored weighings, each {userId, weight, epochSeconds}. */
    public final List<double[]> history = new ArrayList<>();
    /** Users known to the scale: id to {gender, age, heightCm}. */
    public final Map<Integer, int[]> users = new LinkedHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private int step = -1;
    public int unit = 1;
    private int currentUser = 1;

    public SimulatedScale(String kind, String address, String name, int company, int category, int type,
                          float weight, int impedance) {
        this.kind = kind;
        this.address = address;
        this.name = name;
        this.company = company;
        this.category = category;
        this.type = type;
        this.weight = weight;
        this.impedance = impedance;
    }

    /**
     * The scale the system properties describe, or null for "scale" unset or "none": scale (fat-w62,
     * fat-w59, baby, gatt), scale.address, scale.name, scale.company, scale.category, scale.type
     * (gatt), scale.weight (kg), scale.impedance, scale.history ("kg@epochSeconds[@userId];..."),
     * scale.users (ids already on the scale, "1,2").
     */
    public static SimulatedScale fromSettings() {
        String kind = System.getProperty("scale", "none");
        if (kind.equals("none")) return null;
        boolean baby = kind.equals(BABY);
        int company = Integer.getInteger("scale.company", 1);
        int category = Integer.getInteger("scale.category", baby ? 0 : 1);
        int type = Integer.getInteger("scale.type", kind.equals(FAT_W62) ? 255 : baby ? 2 : kind.equals(FAT_W59) ? 1 : 2);
        String name = kind.equals(FAT_W62) ? "YoHealth" : kind.equals(FAT_W59) ? "Pelbenix"
                : company == 2 ? "SMART SCALE" : baby ? "Baby Scale" : "Body Scale";
        SimulatedScale scale = new SimulatedScale(kind, System.getProperty("scale.address", "C8:47:8C:10:20:30"),
                System.getProperty("scale.name", name), company, category, type,
                Float.parseFloat(System.getProperty("scale.weight", baby ? "7.25" : "65.5")),
                Integer.getInteger("scale.impedance", 500));
        for (String record : System.getProperty("scale.history", "").split(";")) {
            if (record.isEmpty()) continue;
            String[] part = record.split("@");
            scale.history.add(new double[]{part.length > 2 ? Integer.parseInt(part[2]) : 1,
                    Float.parseFloat(part[0]), Long.parseLong(part[1])});
        }
        for (String id : System.getProperty("scale.users", "").split(",")) {
            if (!id.isEmpty()) scale.users.put(Integer.parseInt(id), new int[]{1, 25, 170});
        }
        return scale;
    }

    /**
     * Powers the scale on near the phone: it starts advertising.
     */
    public SimulatedScale near() {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        handler.post(advertise);
        return this;
    }

    /** The scale is switched off or carried out of range: it stops advertising. */
    public void away() {
        handler.removeCallbacks(advertise);
    }

    /**
     * Someone steps on: the weight rises for 2 s, stays locked for 5 s, then goes back to zero.
     */
    public void stepOn() {
        step = 0;
    }

    public boolean isConnected() {
        return gatt != null;
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            for (BluetoothAdapter.LeScanCallback callback
                    : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                callback.onLeScan(device, -60, advertisement());
            }
            if (step >= 0) {
                if (gatt != null) sendMeasurement();
                if (++step >= RISING + LOCKED) step = -1;
            }
            handler.postDelayed(this, TICK);
        }
    };

    private float currentWeight() {
        return step < 0 ? 0 : step < RISING ? weight * (step + 1) / RISING : weight;
    }

    private boolean locked() {
        return step >= RISING;
    }

    private byte[] advertisement() {
        float w = currentWeight();
        byte[] data;
        if (kind.equals(FAT_W62)) {
            int raw = Math.round(w * 10);
            data = new byte[]{15, (byte) 0xFF, 0, 0, 0, 0, (byte) (raw >> 8), (byte) raw, (byte) (impedance >> 8),
                    (byte) impedance, (byte) (!locked() ? 0x80 : impedance > 0 ? 0x86 : 0x82), 0, 0, 0x01, 0, 0};
        } else if (kind.equals(FAT_W59)) {
            int raw = Math.round(w * 10);
            data = new byte[]{13, (byte) 0xFF, 0, 0, 0, 0, (byte) (locked() ? 0x03 : 0), (byte) (raw >> 8), (byte) raw,
                    (byte) (locked() && impedance > 0 ? 0 : 1), 0, 0, (byte) (impedance >> 8), (byte) impedance};
        } else {
            // The record CalnoVexSx.measureLeScan reads: bytes 10-11 are the complement of the weight.
            int raw = Math.round(w * (category == 0 ? 1000 : 10));
            data = new byte[]{13, (byte) 0xFF, 0, 0, 0, (byte) company, (byte) (locked() ? 0x03 : 0), (byte) (raw >> 8),
                    (byte) raw, 1, (byte) category, (byte) type, (byte) ~(raw >> 8), (byte) ~raw};
        }
        byte[] record = new byte[data.length + 3];
        record[0] = 2;
        record[1] = 1;
        record[2] = 6;
        System.arraycopy(data, 0, record, 3, data.length);
        return record;
    }

    private boolean syncService() {
        // Scales that only advertise are read over GATT by the sync screens; YiLai talks on ffcc too.
        return !kind.equals(GATT) || company == 2;
    }

    private void connected(BluetoothGatt connection) {
        gatt = connection;
        app = shadowOf(gatt).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(syncService() ? SYNC_SERVICE : MEASURE_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : syncService() ? new UUID[]{SYNC_COMMAND, SYNC_HISTORY} : new UUID[]{COMMAND, HISTORY, MEASURE}) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).setGattCallback(new Peer());
        handler.postDelayed(() -> shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED), 100);
    }

    /** Sits between the app's GATT callback and Robolectric's GATT: it sees what the app writes. */
    private class Peer extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Robolectric tells every GATT ever opened on the device; a phone tells only the open one.
            if (g != gatt) return;
            if (newState != BluetoothProfile.STATE_CONNECTED) gatt = null;
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(g, characteristic, status);
            byte[] command = characteristic.getValue().clone();
            if (command.length > 0) handler.postDelayed(() -> received(command), 30);
        }
    }

    private void notify(UUID uuid, byte[] value) {
        if (gatt == null) return;
        BluetoothGattService service = gatt.getService(syncService() ? SYNC_SERVICE : MEASURE_SERVICE);
        app.onCharacteristicChanged(gatt, service.getCharacteristic(uuid), value);
    }

    private void received(byte[] command) {
        if (company == 2) {
            receivedYiLai(command);
            return;
        }
        UUID reply = syncService() ? SYNC_COMMAND : COMMAND;
        switch (command[0]) {
            case CommandBuilder.USER_PROFILE:
                int id = command[1] & 0xFF;
                if (id == 0xFF) {
                    id = 1;
                    while (users.containsKey(id)) id++;
                    if (id > 9) {
                        notify(reply, new byte[]{command[0], 1, (byte) 0xFF});
                        return;
                    }
                }
                users.put(id, new int[]{command[2], command[3], command[4] & 0xFF});
                currentUser = id;
                notify(reply, new byte[]{command[0], 0, (byte) id});
                break;
            case CommandBuilder.UNIT_MODE:
                unit = command[1];
                notify(reply, new byte[]{command[0], 0});
                break;
            case CommandBuilder.DELETE_USER:
                users.remove(command[1] & 0xFF);
                notify(reply, new byte[]{command[0], 0});
                break;
            case CommandBuilder.TIME_SYNC:
            case CommandBuilder.MIN_STORAGE_WEIGHT:
                notify(reply, new byte[]{command[0], 0});
                break;
            case CommandBuilder.HISTORY:
                List<double[]> records = records(command[1] & 0xFF);
                int count = records.size();
                notify(reply, new byte[]{command[0], 1, (byte) count, (byte) (count >> 8), (byte) (count >> 16), (byte) (count >> 24)});
                int delay = 30;
                for (double[] record : records) {
                    byte[][] frames = lockedFrames((int) record[0], (float) record[1], (int) record[2]);
                    for (byte[] frame : frames) {
                        handler.postDelayed(() -> notify(syncService() ? SYNC_HISTORY : HISTORY, frame), delay += 20);
                    }
                }
                break;
            case CommandBuilder.DELETE_RECORD:
                history.removeAll(records(command[1] & 0xFF));
                notify(reply, new byte[]{command[0], command[1]});
                break;
        }
    }

    private List<double[]> records(int userId) {
        List<double[]> records = new ArrayList<>();
        for (double[] record : history) {
            // A baby scale keeps one user.
            if (category == 0 || record[0] == userId) records.add(record);
        }
        return records;
    }

    private void sendMeasurement() {
        float w = currentWeight();
        if (company == 2) {
            sendYiLai(w);
        } else if (!locked()) {
            int raw = Math.round(w * (category == 0 ? 1000 : 10));
            notify(MEASURE, new byte[]{1, (byte) unit, (byte) raw, (byte) (raw >> 8)});
        } else if (step == RISING) {
            for (byte[] frame : lockedFrames(currentUser, w, (int) (System.currentTimeMillis() / 1000))) {
                notify(MEASURE, frame);
            }
        }
    }

    /**
     * The 0x02 and 0x03 frames of one locked weighing, with the body values the scale computes for
     * the user's profile.
     */
    private byte[][] lockedFrames(int userId, float w, int time) {
        byte[] f2 = new byte[20], f3 = new byte[20];
        f2[0] = 0x02;
        f3[0] = 0x03;
        if (category == 0) {
            int raw = Math.round(w * 1000);
            put(f2, 1, raw);
            f2[2] &= 0x7F;
        } else {
            int[] user = users.containsKey(userId) ? users.get(userId) : new int[]{1, 25, 170};
            Map<String, Number> p = CalnoVexSx.getLocalAllParams(w, user[2] / 100f, user[1], user[0]);
            put(f2, 1, Math.round(w * 10));
            f2[2] = (byte) ((f2[2] & 0x0F) | (userId << 4));
            put(f2, 4, tenths(p, "fat"));
            put(f2, 6, tenths(p, "moisture"));
            put(f2, 8, tenths(p, "muscle"));
            put(f2, 10, Math.round(p.get("bmr").floatValue()));
            f2[12] = (byte) tenths(p, "bone");
            put(f2, 13, tenths(p, "protein"));
            put(f2, 15, tenths(p, "skeletal_muscle"));
            put(f2, 17, tenths(p, "fat_mass"));
            put(f3, 1, Math.round(p.get("visceral_fat").floatValue()));
            put(f3, 3, tenths(p, "muscle_control"));
            put(f3, 5, tenths(p, "fat_free_mass"));
            put(f3, 7, tenths(p, "weight_control"));
            put(f3, 9, tenths(p, "standard_weight"));
            put(f3, 11, tenths(p, "obesity_level"));
            put(f3, 13, Math.round(p.get("body_age").floatValue()));
        }
        put(f3, 16, time);
        put(f3, 18, time >> 16);
        return new byte[][]{f2, f3};
    }

    private static int tenths(Map<String, Number> params, String key) {
        return Math.round(params.get(key).floatValue() * 10);
    }

    private static void put(byte[] frame, int index, int value) {
        frame[index] = (byte) value;
        frame[index + 1] = (byte) (value >> 8);
    }

    /** The YiLai frames YiLaiAgreement reads: 0xFA, kind, payload length, payload, XOR. */
    private void receivedYiLai(byte[] command) {
        if ((command[0] & 0xFF) != 0xFA) return;
        if ((command[1] & 0xFF) == 0x85) users.put(1, new int[]{command[4], command[5], command[6] & 0xFF});
        if ((command[1] & 0xFF) == 0x83 || (command[1] & 0xFF) == 0x85) notify(SYNC_COMMAND, yiLai(3, new byte[]{0}));
    }

    private void sendYiLai(float w) {
        int raw = Math.round(w * 10);
        if (!locked()) {
            notify(SYNC_COMMAND, yiLai(1, new byte[]{1, (byte) raw, (byte) (raw >> 8)}));
        } else if (step == RISING) {
            int[] user = users.containsKey(1) ? users.get(1) : new int[]{1, 25, 170};
            Map<String, Number> p = CalnoVexSx.getLocalAllParams(w, user[2] / 100f, user[1], user[0]);
            byte[] payload = new byte[17];
            put(payload, 0, raw);
            put(payload, 3, tenths(p, "fat"));
            put(payload, 5, tenths(p, "moisture"));
            put(payload, 7, tenths(p, "muscle"));
            put(payload, 9, Math.round(p.get("bmr").floatValue()));
            payload[11] = (byte) tenths(p, "bone");
            put(payload, 12, Math.round(p.get("bmi").floatValue() * 10));
            put(payload, 14, tenths(p, "visceral_fat"));
            payload[16] = (byte) Math.round(p.get("body_age").floatValue());
            byte[] frame = yiLai(2, payload);
            // A BLE notification carries 20 bytes: the rest follows in a second one.
            notify(SYNC_COMMAND, java.util.Arrays.copyOf(frame, 20));
            notify(SYNC_COMMAND, java.util.Arrays.copyOfRange(frame, 20, frame.length));
        }
    }

    private static byte[] yiLai(int kind, byte[] payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) 0xFA;
        frame[1] = (byte) kind;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[frame.length - 1] = EndianUtils.checksum(frame);
        return frame;
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }
}
