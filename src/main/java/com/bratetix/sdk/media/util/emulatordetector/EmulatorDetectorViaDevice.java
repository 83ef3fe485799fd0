/*
 * Decides whether the running device is an emulator by comparing its model and primary CPU ABI
 * with a device list loaded from a CSV asset. The static isEmulator(Context) builds one shared
 * instance on its first call, and that instance's constructor reads the list. Later calls reuse
 * the same list and ignore the context passed in. A model that is absent from the list always
 * counts as a real device.
 */
package com.bratetix.sdk.media.util.emulatordetector;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import com.bratetix.sdk.media.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class EmulatorDetectorViaDevice {
    private static final String TAG = EmulatorDetectorViaDevice.class.getSimpleName();

    /**
     * One CSV row. The check reads only modelNumber and abis, and the other fields are only
     * stored.
     */
    public class DeviceInfo {
        String manufacturer;
        String modelNumber;
        String modelName;
        String modelCode;
        String formFactor;
        String abis;
    }

    public static boolean isEmulator(Context context) {
        if (detector == null) {
            detector = new EmulatorDetectorViaDevice(context);
        }
        return detector.isEmulator();
    }

    private static EmulatorDetectorViaDevice detector = null;
    private Vector<DeviceInfo> deviceInfos;
    private Context context;

    private EmulatorDetectorViaDevice(Context context) {
        this.context = context;

        if (deviceInfos == null) {
            deviceInfos = new Vector<>();

            InputStream is = null;
            BufferedReader reader = null;
            try {
                AssetManager am = context.getAssets();
                is = am.open("bratetix_devices_info.csv");
                reader = new BufferedReader(new InputStreamReader(is));
                // The first line is a header and is discarded, so an empty asset leaves the list
                // empty.
                String tmp = reader.readLine(); // skip header line
                while ((tmp = reader.readLine()) != null) {
                    // Columns in order: manufacturer, model number, model name, model code, form
                    // factor, ABIs. A row with fewer than six fields throws, which ends the load
                    // but keeps the rows read so far.
                    String[] row = tmp.split(",");
                    DeviceInfo info = new DeviceInfo();
                    info.manufacturer = row[0];
                    info.modelNumber = row[1];
                    info.modelName = row[2];
                    info.modelCode = row[3];
                    info.formFactor = row[4];
                    info.abis = row[5];
                    deviceInfos.add(info);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        Log.d(TAG, String.format("Device Info %d loaded.", deviceInfos.size()));
    }

    // 해당 모델이 디바이스 목록에 있으나 CPU ABI 가 일치하는 항목이 없다면 에뮬레이터로 판단합니다.
    private boolean isEmulator() {
        boolean result = false;
        String MODEL = android.os.Build.MODEL;
        String ABI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Primary ABI: the first entry of SUPPORTED_ABIS on API 21 and later, or CPU_ABI on
            // older versions.
            ABI = Build.SUPPORTED_ABIS[0];
        }
        else {
            ABI = android.os.Build.CPU_ABI;
        }

        synchronized (deviceInfos) {
            Vector<DeviceInfo> infos = new Vector<>();
            for (DeviceInfo info : deviceInfos) {
                if (info.modelNumber.equals(MODEL)) {
                    infos.add(info);
                }
            }

            // Example: a listed model whose entries all have abis starting with arm64-v8a, run on
            // an x86 image, stays true. An unlisted model never enters this branch.
            if (!infos.isEmpty()) {
                result = true;
            }

            for (DeviceInfo info : infos) {
                // Prefix match, so the device's primary ABI must be the leading ABI in an entry's
                // abis field.
                if (info.abis.startsWith(ABI)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }
}
