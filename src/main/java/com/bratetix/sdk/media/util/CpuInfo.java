/*
 * Collects CPU details once into a lazily created singleton: the Features and CPU architecture
 * entries from /proc/cpuinfo, the CPUs listed in both the present and possible sysfs files, and
 * each listed CPU's maximum frequency, sorted ascending. The constructor then loads the
 * cpufeatures native library, which native_getCpuFamily needs for getCpuName, isSupportDevice and
 * hasFeature. getFrequence and getFrequenceWithInt read the sorted frequencies.
 */
package com.bratetix.sdk.media.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;

public class CpuInfo {
    private static final String TAG = CpuInfo.class.getSimpleName();

    /**
     * Divisors applied to kHz values: 1,000 kHz per MHz and 1,000,000 kHz per GHz.
     */
    private static final int MHz = 1000;
    private static final int GHz = 1000000;

    private int mCpuCount;
    private String mFeatures;
    private String mProcessor;
    /**
     * Holds one entry for each CPU whose max frequency file could be read, in ascending order once
     * the constructor finishes.
     */
    private Vector<Integer> mFrequence = new Vector<Integer>();
    private String mArchitecture;

    private static CpuInfo mInstance = null;

    /**
     * Synchronized so that concurrent first calls build only one instance, and the files are read
     * and the library loaded once.
     */
    public static synchronized CpuInfo getInstance() {
        if (mInstance == null) {
            Log.d(TAG, "getInstance Create");
            mInstance = new CpuInfo();
        } else {
            Log.d(TAG, "getInstance Already Created");
        }

        return mInstance;
    }

    private class FrequenceComparator implements Comparator<Integer> {
        @Override
        public int compare(Integer frequence1, Integer frequence2) {
            return frequence1.compareTo(frequence2);
        }
    }

    private CpuInfo() {
        StringBuffer infos = new StringBuffer();
        File f = new File("/proc/cpuinfo");

        if (f.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                String aLine;

                while ((aLine = br.readLine()) != null) {
                    // Each line is split on ':' into name and value, so "Features : half thumb"
                    // gives name Features and value "half thumb". A line with no value makes
                    // nextToken throw; that is caught and printed, and the line is skipped.
                    StringTokenizer st = new StringTokenizer(aLine, ":");
                    while (st.hasMoreElements()) {
                        try {
                            String name = st.nextToken().trim();
                            String value = st.nextToken().trim();
                            if (name.equals("Features")) {
                                mFeatures = value;
                            } else if (name.equals("CPU architecture")) {
                                mArchitecture = value;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                br.close();

                /* is support multi core */
                br = new BufferedReader(new FileReader(new File("/sys/devices/system/cpu/present")));
                int present = 0;
                if ((aLine = br.readLine()) != null) {
                    present = cpulist_parse(aLine);
                }
                br.close();

                br = new BufferedReader(new FileReader(new File("/sys/devices/system/cpu/possible")));
                int possible = 0;
                if ((aLine = br.readLine()) != null) {
                    possible = cpulist_parse(aLine);
                }
                br.close();

                // Keeps only CPUs in both lists; present "0-3" and possible "0-7" give 0x0F & 0xFF
                // = 0x0F, which is four CPUs.
                int cpus = present & possible;
                Vector<Integer> cpuList = new Vector<Integer>();
                // Only bits 0 to 31 exist because the list is an int mask.
                for(int i=0; i < 32; i++) {
                    if ((1<<i & cpus) > 0) {
                        cpuList.add(new Integer(i));
                    }
                }
                mCpuCount = Integer.bitCount(cpus);

                mFrequence = new Vector<Integer>();

                for (Integer cpuNo : cpuList) {
                    // cpuinfo_max_freq is in kHz, which the MHz and GHz divisors assume. An offline
                    // CPU has no such file and is skipped.
                    try {
                        br = new BufferedReader(new FileReader(new File("/sys/devices/system/cpu/cpu" + cpuNo + "/cpufreq/cpuinfo_max_freq")));
                        if ((aLine = br.readLine()) != null) {
                            mFrequence.add(Integer.parseInt(aLine));
                        }
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Sorting ascending puts the highest frequency last, which getFrequenceWithInt
                // relies on.
                Collections.sort(mFrequence, new FrequenceComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even when /proc/cpuinfo is missing, so the native family lookup is still available.
        System.loadLibrary("cpufeatures");
    }

    private int cpulist_set(int list, int cpu) {
        int mask = 1 << cpu;
        return list | mask;
    }

    /**
     * Builds a bit mask from a sysfs CPU list. For "0-2,4": '0' sets start and end to 0, '-'
     * starts a range, '2' makes end 2, ',' sets bits 0 to 2, and '4' becomes a new start that is
     * set after the loop, giving 0b10111 = 23.
     */
    private int cpulist_parse(String line) {
        char current;
        int cpulist = 0, start = 0, end = 0;
        boolean parse_start = false, parse_end = false;

        for(int i = 0; i < line.length(); i++) {
            current = line.charAt(i);
            if (current == ',') {
                if (parse_start) {
                    if (parse_end) {
                        for(int j = start; j <= end; j++) {
                            cpulist = cpulist_set(cpulist, j);
                        }
                    } else {
                        cpulist = cpulist_set(cpulist, start);
                    }
                    parse_start = false;
                    parse_end = false;
                }
            } else if (current == '-') {
                // Resets end so the digits after '-' build the range's upper bound.
                parse_end = true;
                end = 0;
            } else {
                if (!parse_end) {
                    start = parse_start ? start * 10 + (current - '0') : current - '0';
                    end = start;
                    parse_start = true;
                } else {
                    end = end * 10 + (current - '0');
                }
            }
        }
        // The last entry has no trailing comma, so its single CPU or range is set here.
        for(int j = start; j <= end; j++) {
            cpulist = cpulist_set(cpulist, j);
        }

        return cpulist;
    }

    private native int native_getCpuFamily();
    private static final String[] mCpuFamily = new String[] {"Unknown", "ARM", "X86", "MIPS", "ARM64", "X86_64", "MIPS64"};
    private static final int ANDROID_CPU_FAMILY_UNKNOWN = 0;
    private static final int ANDROID_CPU_FAMILY_ARM = 1;
    private static final int ANDROID_CPU_FAMILY_X86 = 2;
    private static final int ANDROID_CPU_FAMILY_MIPS = 3;
    private static final int ANDROID_CPU_FAMILY_ARM64 = 4;
    private static final int ANDROID_CPU_FAMILY_X86_64 = 5;
    private static final int ANDROID_CPU_FAMILY_MIPS64 = 6;

    public String getCpuName() {
        // The family name is looked up natively once and cached in mProcessor.
        if (mProcessor == null)
            mProcessor = mCpuFamily[native_getCpuFamily()];

        String name = mProcessor;
        // Neon is checked first, so a CPU listing both features is named " (Neon)".
        if (hasFeature("neon")) {
            name += " (Neon)";
        } else if (hasFeature("vfp")) {
            name += " (VFP)";
        }

        Log.d(TAG, "CPU : " + name);

        return name;
    }

    public boolean isSupportDevice() {
        String name = getCpuName().toLowerCase();
        Log.d(TAG, "cpuName " + name);

        // Drops the feature suffix, so "arm (neon)" becomes "arm".
        if (name.indexOf(' ') > 0) {
            name = name.substring(0, name.indexOf(' '));
        }

        // Only the x86, x86_64, arm64 and arm families pass. For these, versions above O_MR1 are
        // only logged and the check continues, while unknown, mips and mips64 return false.
        if (name.compareTo("x86") == 0) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                Log.e(TAG, "x86 device over 8.1");
            }
        } else if (name.compareTo("x86_64") == 0) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                Log.e(TAG, "x86_64 device over 8.1");
            }
        } else if (name.compareTo("arm64") == 0) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                Log.e(TAG, "arm64 device over 8.1");
            }
        } else if (name.compareTo("arm") == 0) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                Log.e(TAG, "arm device over 8.1");
            }
        } else {
            Log.e(TAG, "unsupported device:" + name);
            return false;
        }


        String abiList;
        // Builds a comma-joined ABI list. startsWith therefore tests only its first, primary ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abiList = "";

            for (int i=0; i < Build.SUPPORTED_ABIS.length; i++) {
                abiList += Build.SUPPORTED_ABIS[i];
                if (i < Build.SUPPORTED_ABIS.length-1) {
                    abiList += ",";
                }
            }
        } else {
            abiList = Build.CPU_ABI + "," + Build.CPU_ABI2;
        }

        Log.d(TAG, "abi " + abiList);

        // A primary ABI such as plain "armeabi" fails every prefix and is rejected.
        if (!abiList.startsWith("arm64-v8a") &&
            !abiList.startsWith("armeabi-v7a") &&
            !abiList.startsWith("x86") &&
            !abiList.startsWith("x86_64")) {
            Log.e(TAG, "unsupported abi:" + abiList);
            return false;
        }

        return true;
    }

    public Vector<String> getFrequence() {
        Vector<String> frequences = new Vector<String>();

        String frequence = "";
        int count = 0;

        // Because the list is sorted, equal values sit together and are grouped into runs. For
        // example, kHz values 1800000, 1800000, 2400000 give "1.8GHz, 2Cores" and "2.4GHz, 1Core".
        // With no frequencies, the single entry ", 0Core" is returned.
        for (Integer i : mFrequence) {
            String freq;

            if (i >= GHz) {
                // String.format uses the default locale, so the decimal separator may differ.
                freq = String.format("%1.1fGHz", ((float)i/(float)GHz));
            } else {
                // Integer division truncates, so 998400 kHz becomes "998MHz".
                freq = String.format("%dMHz", i/MHz);
            }

            if (frequence.length() == 0) {
                frequence = freq;
            } else if (!frequence.equals(freq)) {
                frequence += ", " + count + "Core";
                if (count > 1) {
                    frequence += "s";
                }
                frequences.add(frequence);
                frequence = freq;
                count = 0;
            }

            count++;
        }
        frequence += ", " + count + "Core";
        if (count > 1) {
            frequence += "s";
        }
        frequences.add(frequence);

        return frequences;
    }

    public int getFrequenceWithInt() {
        if (mFrequence.isEmpty()) {
            return 0;
        }

        // Returns the highest maximum frequency in kHz, since the list is sorted ascending.
        return (int)mFrequence.lastElement();
    }

    public int getCpuCount() {
        return mCpuCount;
    }

    public boolean hasFeature(String feature) {
        if (feature == null || mFeatures == null) {
            return false;
        }
        // neon and vfp count only on the 32-bit ARM family; elsewhere they give false even if
        // listed.
        if (feature.equals("neon") || feature.equals("vfp")) {
            if (native_getCpuFamily() != ANDROID_CPU_FAMILY_ARM)
                return false;
        }
        // This is a substring test, so "vfp" also matches a listing such as "vfpv3".
        return mFeatures.contains(feature);
    }
}
