/*
 * Static helpers for the media SDK: quiet resource closing, millisecond time formatting, MD5 and
 * SHA-1 hashing, device identity, root and tablet checks, settings kept in the default
 * SharedPreferences, and parsing a server JSON response into a BratetixContent. getStoragePath
 * supplies the folder that getDirectoryJSON reads directory.db from. On first use
 * getDirectoryJSONByPath creates that file from a preference value, and saveDirectoryJSON later
 * overwrites it. The only mutable static state is _playerId, which all three player-id getters
 * check before falling back to the Android ID.
 */
package com.bratetix.sdk.media.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.bratetix.sdk.media.content.BratetixContent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    
    /**
     * Plain int codes rather than an enum, with distinct values 0 to 3.
     */
    public static final int PLAYER_TYPE_NONE = 0;
    public static final int PLAYER_TYPE_NATIVE = 1;
    public static final int PLAYER_TYPE_BRATETIX = 2;
    public static final int PLAYER_TYPE_EXO = 3;

    /**
     * ExoPlayer 라이브러리를 활용한 실행 여부
     */
    public static final boolean USE_EXO_PLAYER = false;

    /**
     * Not stored directly: setDecoderType saves it as two booleans and getDecoderType rebuilds it
     * from one of them.
     */
    public enum DecoderType { HW_CODEC, SW_CODEC };

    //////////////////////////////////////////////////////////////////////////////////////////////////////

    public static <T> T checkNotNull(T obj) {
        // Returns its argument unchanged so the check can wrap an expression inline; null throws a
        // NullPointerException with no message.
        if (obj == null) {
            throw new NullPointerException();
        }

        return obj;
    }

    /**
     * Catches Throwable, not just IOException, so any failure while closing, including runtime
     * errors, is logged as a warning and swallowed; null is a no-op.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) return;

        try {
            c.close();

        } catch (Throwable t) {
            Log.w(TAG, "close fail:" + t);
        }
    }

    /**
     * The ParcelFileDescriptor and Cursor overloads give the same null-tolerant,
     * exception-swallowing close; Java picks the most specific overload for the static type of the
     * argument at compile time.
     */
    public static void closeSilently(ParcelFileDescriptor fd) {
        if (fd != null) {
            try {
                fd.close();

            } catch (Throwable t) {
                Log.w(TAG, "fail to close:" + t);
            }
        }
    }

    public static void closeSilently(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();

            } catch (Throwable t) {
                Log.w(TAG, "fail to close:" + t);
            }
        }
    }

    /**
     * message is a String.format pattern, so args must match its specifiers and a literal percent
     * sign must be written as %%, or format throws before anything is logged.
     */
    public static void debug(String message, Object...args) {
        Log.v(TAG, String.format(message, args));
    }


    // 전체 메모리 용량 read
    public static long getTotalMemorySize(String sdcard) {
        // The directory is created first because StatFs fails on a path that does not exist; the
        // result of mkdirs is ignored.
        File file = new File(sdcard);
        file.mkdirs();
        StatFs stat = new StatFs(sdcard);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // totalBlocks and blockSize are longs, so the product does not overflow int on large
        // volumes: 1000000 blocks of 4096 bytes gives 4096000000 bytes.
        return totalBlocks * blockSize;
    }

    // 남은 메모리 용량 read
    public static long getAvailableMemorySize(String sdcard) {
        // Same steps as getTotalMemorySize, but counts only the blocks free for applications.
        File file = new File(sdcard);
        file.mkdirs();

        StatFs stat = new StatFs(sdcard);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getAvailableBlocks();
        return totalBlocks * blockSize;
    }

    public static String stringForTime(String strDay, String strHour, String strMin, String strSec, int timeMs) {
        // Division truncates, so any leftover under one second is dropped, e.g. 1999 ms counts as
        // 1 second.
        int totalSeconds = timeMs / 1000;

        // Days are taken out first and the remainder is split into h/m/s. For 90061000 ms: 90061 s
        // gives day 1, leaving 3661 s, which is 1 hour, 1 minute and 1 second, so with suffixes
        // "d", "h", "m", "s" the result is "1d 1h 1m 1s".
        int day = totalSeconds/(60*60*24);
        totalSeconds -= day*60*60*24;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = (totalSeconds / 3600) % 3600;
        String timeString = "";
        if(day>0){
            timeString += day+strDay;
        }
        // Only nonzero parts are appended, each preceded by a space when text already exists, so
        // 3600000 ms yields just "1h".
        if(hours>0){
            if(timeString.length()>0) timeString += " ";
            timeString += hours+strHour;
        }
        if(minutes>0){
            if(timeString.length()>0) timeString += " ";
            timeString += minutes+strMin;
        }
        if(seconds>0){
            if(timeString.length()>0) timeString += " ";
            timeString += seconds+strSec;
        }
        // For timeMs under 1000 every part is zero, so the result is "0" followed by strSec rather
        // than an empty string.
        if(timeString.length() == 0){
            timeString  = seconds+strSec;
        }
        return timeString;
    }


    /**
     * Hours never wrap, so 90000000 ms gives "25:00:00". Below one hour the hours field is left
     * out, so 65000 ms gives "01:05".
     */
    public static String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return String.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * The sign is taken once and the digits are computed from the absolute value, so -61000 ms
     * gives "-00:01:01" rather than negative fields. Hours are at least two digits.
     */
    public static String stringForTimeHHMMSS(int timeMs) {
        boolean bNegative = false;
        if (timeMs < 0) bNegative = true;
        int totalSeconds = Math.abs(timeMs) / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

            if(bNegative) {
                return String.format("-%02d:%02d:%02d", hours, minutes, seconds).toString();
            } else {
                return String.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
            }
        
    }
    
    /**
     * Same as stringForTimeHHMMSS but with unpadded hours, e.g. 3723000 ms gives "1:02:03".
     */
    public static String stringForTimeHMMSS(int timeMs) {
        boolean bNegative = false;
        if (timeMs < 0) bNegative = true;
        int totalSeconds = Math.abs(timeMs) / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        if(bNegative) {
            return String.format("-%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return String.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
    }
    
    /**
     * No hours field, and minutes wrap at 60, so 3723000 ms gives "02:03" and the hour is not
     * shown.
     */
    public static String stringForTimeMMSS(int timeMs) {
        boolean bNegative = false;
        if (timeMs < 0) bNegative = true;
        int totalSeconds = Math.abs(timeMs) / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;

        if(bNegative) {
            return String.format("-%02d:%02d", minutes, seconds).toString();
        } else {
            return String.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Returns null if the MD5 digest is unavailable or the file cannot be opened, but an
     * IOException while reading is rethrown as a RuntimeException; the stream is closed in every
     * case once it was opened.
     */
    public static String getFileMD5(File updateFile) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Exception while getting digest:" + e);
            return null;
        }

        InputStream is;
        try {
            is = new FileInputStream(updateFile);

        } catch (FileNotFoundException e) {
            Log.e(TAG, "Exception while getting FileInputStream:" + e);
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;
        try {
            // Streams the file through an 8192-byte buffer so large files are never fully loaded;
            // read returns -1 at end of file, which stops the loop.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }

            byte[] md5sum = digest.digest();
            // Signum 1 makes the digest a positive number. toString(16) drops leading zeros, so
            // %32s left-pads with spaces that are then turned into '0', and the result is always
            // 32 lowercase hex characters, e.g. a digest starting 0x0a keeps its leading "0a".
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                is.close();

            } catch (IOException e) {
                Log.e(TAG, "Exception on closing MD5 input stream:" + e);
            }
        }
    }
    
    /**
     * Bytes come from param.getBytes(), which uses the platform default charset; a null param
     * throws NullPointerException. If MD5 is unavailable the trace is printed and an empty string
     * is returned.
     */
    public static String makeMD5(String param) {
        StringBuffer md5 = new StringBuffer();
        
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] input = digest.digest(param.getBytes());
            
            // Each byte becomes two hex digits, high nibble then low. Masking with 0xf0 and 0x0f
            // removes the sign extension of negative bytes, e.g. byte -1 (0xff) gives "f" then
            // "f", so the output is always 32 characters.
            for( int i = 0; i < input.length; i++) {
                md5.append(Integer.toString((input[i] & 0xf0) >> 4, 16));
                md5.append(Integer.toString(input[i] & 0x0f, 16));
            }    
        } catch (NoSuchAlgorithmException ne) {
            ne.printStackTrace();
        }
        
        return md5.toString();
    }
    
    /**
     * Same nibble-by-nibble hex encoding as makeMD5 over a SHA-1 digest, giving 40 lowercase hex
     * characters, or an empty string if SHA-1 is unavailable.
     */
    public static String makeSHA1(String param) {
        StringBuffer sha1 = new StringBuffer();
        
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] input = digest.digest(param.getBytes());
            for (int i = 0; i < input.length; i++) {
                sha1.append(Integer.toString((input[i] & 0xf0) >> 4, 16));
                sha1.append(Integer.toString(input[i] & 0x0f, 16));
            }
        } catch (NoSuchAlgorithmException ne) {
            ne.printStackTrace();
        }
        
        return sha1.toString();
    }

    ////////////////////////////////////////////////
    // device 생성 설정
    private static String _playerId = null;

    /**
     * Overrides the Android ID based identity for all three getters below; passing null brings
     * back the fallback.
     */
    public static void setPlayerId(String playerId) {
        _playerId = playerId;
    }

    /**
     * With an override set, the override is returned as given, unhashed, whereas getPlayerIdSha1
     * hashes it. Without one, both return the SHA-1 of the Android ID, 40 hex characters.
     */
    public static String getPlayerId(Context context) {
        if(_playerId != null)
            return _playerId;
        return makeSHA1(getUUID(context));
    }

    /**
     * Gives a 32-character MD5 hex string of the override, or of the Android ID when no override
     * is set.
     */
    public static String getPlayerIdMd5(Context context) {
        if(_playerId != null)
            return makeMD5(_playerId);
        return makeMD5(getUUID(context));
    }

    public static String getPlayerIdSha1(Context context) {
        if(_playerId != null)
            return makeSHA1(_playerId);
        return makeSHA1(getUUID(context));
    }

    /**
     * Appending to "" means a null ANDROID_ID becomes the four-character string "null", so the
     * hashing callers never get null.
     */
    private static String getUUID(Context context) {
        String result = "";
        result += Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return result;
    }
    ////////////////////////////////////////////////

    public static String getString(JSONObject json, String key) {
        // Gives "" when the key is missing or its value cannot be read as a string, so callers
        // cannot tell an absent key from an empty value.
        String ret = "";
        try {
            ret = json.getString(key);
        } catch (JSONException e) { }
        return ret;
    }

    /**
     * Preference key shared by setStoragePath and getStoragePath.
     */
    private static final String STORAGE_PREF_KEY = "storage_location";
    /**
     * commit writes synchronously, so a getStoragePath call made right afterwards sees the new
     * value; any exception is printed and swallowed.
     */
    public static void setStoragePath(Context context, String path){
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor e = pref.edit();
            e.putString(STORAGE_PREF_KEY, path);
            e.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // for setting Directory and Contents Directory ===========================================================================================
    public static String getStoragePath(Context context) {
		// The default is the app-specific directory on the first external files volume returned by
		// ContextCompat.
		String defaultpath = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();
        Log.d(TAG,"getStoragePath >>> defaultPath : " + defaultpath);
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            String path = pref.getString(STORAGE_PREF_KEY, defaultpath);
            // 경로가 없거나 쓸 수 없으면 기본 경로로 변환
            File dir = new File(path);
            // A saved path that no longer exists or cannot be written is replaced by the default
            // and saved back, so later calls do not test the bad path again.
            if(!dir.exists() || !dir.canWrite()) {
                path = defaultpath;
                Utils.setStoragePath(context, path);
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // if error
        return defaultpath;
    }

    /**
     * Keeps input order: the File at index i wraps sfiles[i].
     */
    private static File[] createFiles(String[] sfiles) { 
        File[] rootingFiles = new File[sfiles.length]; 
        for(int i=0;i<sfiles.length;i++) { 
            rootingFiles[i] = new File(sfiles[i]); 
        } 
        return rootingFiles; 
    } 

     
    /**
     * Stops at the first entry that exists and is a regular file; null entries and directories do
     * not count.
     */
    private static boolean checkRootingFiles(File ...file) { 
        boolean result = false; 
        for (File f : file) { 
            if (f != null && f.exists() && f.isFile()) { 
                Log.d(TAG, String.format("[%s] is founded.", f.getAbsolutePath())); 
                result = true; 
                break; 
            } 
        } 
     
        return result; 
    } 
     
    /**
     * First tries to start "su". If exec does not throw, the process is destroyed at once and the
     * device counts as rooted. Any exception falls through to checking a fixed list of paths.
     */
    public static boolean isRooting() { 
        boolean isRootingFlag = false; 
        try { 
              Runtime.getRuntime().exec("su").destroy(); 
              Log.d(TAG, "su process detected."); 
              isRootingFlag = true; 
        } catch (Exception e) { } 
     
        if (!isRootingFlag) { 
            String[] RootFilesPath = new String[] { 
                "/sbin/su", 
                "/system/su", 
                "/system/bin/su", 
                "/system/sbin/su", 
                "/system/xbin/su", 
                "/data/data/com.noshufou.android.su", 
                "/system/app/SuperUser.apk" 
            }; 

            isRootingFlag = checkRootingFiles(createFiles(RootFilesPath)); 
        } 

        return isRootingFlag; 
    } 

    public static boolean isTablet(Context context) { 
          Resources r = context.getResources(); 
          // The shorter screen side is used so the result does not depend on orientation. Width in
          // inches is pixels over densityDpi, e.g. 1200 px at 320 dpi is 3.75, which passes the
          // 2.0 threshold.
          int portrait_width_pixel = Math.min( 
                  r.getDisplayMetrics().widthPixels, 
                  r.getDisplayMetrics().heightPixels); 
          int dots_per_virtual_inch = r.getDisplayMetrics().densityDpi; 

          float virutal_width_inch = portrait_width_pixel/(float)dots_per_virtual_inch; 

          Configuration config = r.getConfiguration(); 

          boolean isTablet = virutal_width_inch > 2.0f || (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;

          // A large screen alone is not enough: CpuInfo must also report a frequency value of at
          // least 1500000 and at least 2 CPUs, otherwise the method returns false.
          if(isTablet) { 
            CpuInfo cpuInfo = CpuInfo.getInstance(); 
            return cpuInfo.getFrequenceWithInt() >= 1500000 && cpuInfo.getCpuCount() >= 2; 
          } else {
        	  return false;
          }
    }

    /** method 실행 */
    public static Object invoke(Object obj, String methodName, Object[] objList) { 
        // Scans all public methods, inherited ones included. Every void method with the name is
        // invoked and the scan continues, so void overloads all run. The first non-void match
        // returns its result.
        Method[] methods = obj.getClass().getMethods(); 
        for(int i = 0; i < methods.length; ++i) { 
            if(methods[i].getName().equals(methodName)) { 
                try { 
                    if(!methods[i].getReturnType().getName().equals("void")) { 
                        return methods[i].invoke(obj, objList); 
                    } else { 
                        methods[i].invoke(obj, objList); 
                        continue; 
                    } 
                } catch (IllegalAccessException iae) { 
                    // Access and target exceptions are printed to standard output and the scan
                    // moves on; an IllegalArgumentException from mismatched arguments is not
                    // caught. null is returned when nothing non-void succeeds.
                    System.out.println("IAE : " + iae.getMessage()); 
                } catch (InvocationTargetException ite) { 
                    System.out.println("ITE : " + ite.getMessage()); 
                } 
            } 
        } 

        return null; 
    } 

    /**
     * Below API 14 returns NATIVE, otherwise BRATETIX; NONE and EXO are never returned here.
     */
    public static int getPlayerType() { 
        int version = Build.VERSION.SDK_INT;
        if(version < Build.VERSION_CODES.ICE_CREAM_SANDWICH) { //API level 14 (Android 4.0) 버전
            return PLAYER_TYPE_NATIVE; //gingerbread 
        } else { 
        	return PLAYER_TYPE_BRATETIX; //honyecomb or other 
        } 
    }
   

    /////////////////////////////////////////////////////////////////////////////////////////////
    public static String getDirectoryJSON(Context context, String prefKey){
        // getStoragePath may reset a bad saved path to the default before the file is looked up.
        String dbPath = getStoragePath(context);
        return getDirectoryJSONByPath(context, dbPath, prefKey);
    }
    /**
     * Returns the contents of dbPath/directory.db as a raw string; the JSON is not parsed here.
     */
    public static String getDirectoryJSONByPath(Context context, String dbPath, String prefKey){
        // 기존 SharedPreference 에서 기본 DirectoryJson 획득 후 directory.db 포멧으로 생성
        String fileName = dbPath + "/directory.db";
        File directoryDbFile = new File(fileName);
        // First use: when directory.db is missing, it is created from the preference stored under
        // prefKey, or "{}" when that is absent. A failed write is only printed, so the read below
        // may then fail.
        if(!directoryDbFile.exists()) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            String fileJsonString = pref.getString(prefKey, "{}");
            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(new FileWriter(directoryDbFile));
                bw.write(fileJsonString);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // directory.db JSON 파싱
        BufferedReader br = null;
        // Reads in 256-character chunks until read returns -1, which is why the log shows readSize
        // as -1. An empty file gives "", while an IOException, such as the file still missing,
        // gives "{}".
        String jsonString = "";
        char[] charBuffer = new char[256];
        int readSize;
        try{
            // find directory.db
            br = new BufferedReader(new FileReader(directoryDbFile));
            while((readSize = br.read(charBuffer)) > 0){
                // make JSON String
                jsonString += new String(charBuffer, 0, readSize);
            }
            Log.d(TAG,"Load Directory JSON : " + jsonString + " readSize : " + readSize);
        }catch (IOException ie){
            ie.printStackTrace();
            return "{}";
        }finally {
            if(br != null){
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonString;
    }

    /**
     * Replaces the whole file with jsonString, and try-with-resources closes the writer. The
     * dbPath directory must already exist; failures are printed, not thrown.
     */
    public static void saveDirectoryJSON(Context context, String dbPath, String jsonString){
        Log.d(TAG,"Save Directory JSON : " + jsonString);
        String fileName = dbPath + "/directory.db";
        File directoryDbFile = new File(fileName);
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(directoryDbFile))) {
            bw.write(jsonString);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////////////
    // for DecoderType
    private static final String HW_CODEC_KEY = "is_hwcodec";
    /**
     * Written by setDecoderType but never read in this class.
     */
    private static final String SW_PREFER_USER_KEY = "sw_prefer_user";
    /**
     * The two booleans are always opposite. getDecoderType reads only HW_CODEC_KEY with a default
     * of true, so HW_CODEC is returned until SW_CODEC is saved.
     */
    public static void setDecoderType(Context context, DecoderType decoderType){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = pref.edit();
        e.putBoolean(Utils.HW_CODEC_KEY, decoderType == DecoderType.HW_CODEC ? true : false);
        e.putBoolean(Utils.SW_PREFER_USER_KEY, decoderType == DecoderType.SW_CODEC ? true : false);
        e.commit();
    }

    public static DecoderType getDecoderType(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isHwCodec = pref.getBoolean(Utils.HW_CODEC_KEY, true); // 기본값 HW Codec
        return (isHwCodec ? DecoderType.HW_CODEC : DecoderType.SW_CODEC);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // for RenderType
    private static final String RENDER_KEY = "render_mode";
    /**
     * Stores any int with no range check; getRenderType returns 0 when nothing has been saved.
     */
    public static void setRenderType(Context context, int mode){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = pref.edit();
        e.putInt(Utils.RENDER_KEY, mode);
        e.commit();
    }
    public static int getRenderType(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int mode = pref.getInt(Utils.RENDER_KEY, 0);
        return mode;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean makeDirectory(String dirPath) {
        // Returns true if the path already exists, even as a plain file, or if mkdirs creates it;
        // returns false if mkdirs reports failure or throws.
        File dir = new File (dirPath);
        if( !dir.exists() ) {
            try{
                if(!dir.mkdirs()){
                    Log.d(TAG, dirPath+" folder create failed.");
                    return false;
                }
            } catch (Exception e){
                e.getStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Fills mcInfo in place and returns nothing. Any missing required key throws JSONException,
     * which is printed, leaving only the fields set before it, and the content type, which is set
     * first.
     */
    public static void getMediaInfoByJson(String info, BratetixContent mcInfo) {
        try {
            JSONObject infoJson = new JSONObject(info);
            mcInfo.setContentType(BratetixContent.EXT_DRM_CONTENT);

            JSONObject common = infoJson.getJSONObject("result").getJSONObject("common");
            JSONObject controls = common.getJSONObject("controls");
            JSONObject env = common.getJSONObject("env");

            // Only the first element of items is read; an empty array throws and ends parsing.
            JSONArray items = infoJson.getJSONObject("result").getJSONArray("items");
            JSONObject item = items.getJSONObject(0);
            JSONObject item_file = item.getJSONObject("file");
            JSONObject attr = item.getJSONObject("attr");

            mcInfo.setSubCourse(attr.getString("title"));
            mcInfo.setMediaContentKey(attr.getString("media_content_key"));
            mcInfo.setMediaContentKeyMD5(makeMD5(mcInfo.getMediaContentKey()));
            mcInfo.setUploadFileKey(attr.getString("upload_file_key"));
            mcInfo.setThumbnailPath(item_file.getString("poster_url"));
            mcInfo.setScreenShotPath(item_file.getJSONObject("thumbnail_url").getString("big"));
            mcInfo.setDetailInfoUrl(attr.getString("detail_information_url"));
            // play_at is stored times 1000, e.g. 30 becomes 30000, while started_at and duration
            // are copied unscaled.
            mcInfo.setPlaytime(attr.getInt("play_at") * 1000);
            mcInfo.setStartAt(env.getInt("started_at"));
            mcInfo.setDuration(attr.getInt("duration"));
            if(attr.has("receive_size")) {
                mcInfo.setReceivedSize(attr.getLong("receive_size"));
                // The receiving size starts out equal to the received size from the response.
                mcInfo.setReceivingSize(mcInfo.getReceivedSize());
            }
            if(attr.has("file_size")) {
                mcInfo.setFileSize(attr.getLong("file_size"));
            }
            if(attr.has("invalid_file_size")) {
                mcInfo.setInvalidFileSize(attr.getBoolean("invalid_file_size")); // invalid_file_size이 true면 invalid한 file_size.
            }
            if(attr.has("download_percent")) {
                mcInfo.setDownloadPercent(attr.getInt("download_percent")); // 다운로드 퍼센트.
            }
            if(attr.has("is_completed")) {
                mcInfo.setDownloadCompleted(attr.getBoolean("is_completed")); // 다운로드 완료 여부.
            }
            if(attr.has("expiration_info")) {
                if(attr.getJSONObject("expiration_info").has("expired")) {
                    mcInfo.setContentExpired(attr.getJSONObject("expiration_info").getBoolean("expired")); // 콘텐츠 만료 여부.
                }
            }
            mcInfo.setMediaUrl(item_file.getString("media_url"));
            if(item_file.has("local_media_url")) {
                mcInfo.setLocalMediaUrl(item_file.getString("local_media_url"));
            }
	        
            // play_section must exist. end_time is read only when start_time is present, and must
            // then be present too.
            if(attr.getJSONObject("play_section").has("start_time")) {
                mcInfo.setPlaySectionStart(attr.getJSONObject("play_section").getInt("start_time"));
                mcInfo.setPlaySectionEnd(attr.getJSONObject("play_section").getInt("end_time"));
            }
            mcInfo.setDisablePlayRate(attr.getBoolean("disable_playrate"));
            mcInfo.setSeekableEnd(attr.getInt("seekable_end"));
            
            if(attr.has("caption_style")) {
                mcInfo.setCaptionStyle(attr.getString("caption_style"));
            }
            mcInfo.setVideoWidth(attr.getJSONObject("video_info").getInt("width"));
            mcInfo.setVideoHeight(attr.getJSONObject("video_info").getInt("height"));
            mcInfo.setBitrate(attr.getJSONObject("video_info").getInt("bitrate"));
            // Inverted: a popup flag of false makes forceNScreen true.
            mcInfo.setForceNScreen(!controls.getBoolean("enable_nscreen_confirm_popup"));

            if(controls.has("max_playbackrate")) {
                mcInfo.setMaxPlaybackRate(controls.getInt("max_playbackrate"));
            }
            if(controls.has("block_emulator")) {
                mcInfo.setBlockEmulator(controls.getBoolean("block_emulator"));
            }
            mcInfo.setMute(controls.getBoolean("mute"));
            // Only the integer 1 disables TV out; any other value leaves it enabled.
            mcInfo.setDisableTvOut(controls.getInt("disable_tvout") == 1 ? true : false);
            mcInfo.setIntro(attr.getBoolean("is_intro")); // is_intro
            mcInfo.setLive(attr.getBoolean("is_live"));
            mcInfo.setVr(attr.getBoolean("is_vr"));
            mcInfo.setSeekable(attr.getBoolean("is_seekable"));
            mcInfo.setSkipSec(attr.getInt("is_skipable"));

            if(item.has("xhttp")) {
                if(item.getJSONObject("xhttp").has("wm")) {
                    mcInfo.setAudioWaterMark(item.getJSONObject("xhttp").getString("wm"));
                }
                if(item.getJSONObject("xhttp").has("fm")) {
                    mcInfo.setForensicWaterMark(item.getJSONObject("xhttp").getString("fm"));
                }
            }

            mcInfo.setThumbnailEnable(attr.getJSONObject("thumbnail").getBoolean("enable"));
            mcInfo.setThumbnailThread(attr.getJSONObject("thumbnail").getBoolean("thread"));
            
            // video_watermarking_code_policy must exist, but watermark fields are set only when it
            // has alpha. The code comes from env.client_user_id when code_kind matches
            // case-insensitively, otherwise from xhttp.vwm, which then must exist.
            if(attr.getJSONObject("video_watermarking_code_policy").has("alpha")){
                JSONObject vwmPolicy = attr.getJSONObject("video_watermarking_code_policy");
                if(vwmPolicy.getString("code_kind").equalsIgnoreCase("client_user_id")) {
                    mcInfo.setVideoWaterMarkCode(env.getString("client_user_id"));
                } else {
                    mcInfo.setVideoWaterMarkCode(item.getJSONObject("xhttp").getString("vwm"));
                }
                mcInfo.setVideoWaterMarkAlpha(vwmPolicy.getInt("alpha"));
                mcInfo.setVideoWaterMarkFontSize(vwmPolicy.getInt("font_size"));
                // font_color is a hex string, e.g. "FF0000" parses to 16711680. Space 9 and random
                // placement are always used.
                mcInfo.setVideoWaterMarkFontColor(Integer.parseInt(vwmPolicy.getString("font_color"), 16));
                mcInfo.setVideoWaterMarkShowTime(vwmPolicy.getInt("show_time"));
                mcInfo.setVideoWaterMarkHideTime(vwmPolicy.getInt("hide_time"));
                mcInfo.setVideoWaterMarkSpace(9);
                mcInfo.setVideoWaterMarkRandom(true);
            }

            mcInfo.setSkinString(common.getJSONObject("custom_skin").toString());

            // subtitles may be absent or JSON null. Otherwise every entry needs subtitle_name,
            // subtitle_url and subtitle_language_code, added in array order.
            if(item.has("subtitles")) {
                if(!item.isNull("subtitles")) {
                    JSONArray arraySubtiles = item.getJSONArray("subtitles");
                    int subtitlesCnt = item.getJSONArray("subtitles").length();

                    for(int i=0; i<subtitlesCnt; i++) {
                        mcInfo.addSubtitleInfo(arraySubtiles.getJSONObject(i).getString("subtitle_name")
                                ,arraySubtiles.getJSONObject(i).getString("subtitle_url")
                                ,arraySubtiles.getJSONObject(i).getString("subtitle_language_code"));
                    }
                }
            }

            // The drm object must exist. A license_url requires custom_header to carry both key
            // and value.
            if(item.getJSONObject("drm").has("license_url")) {
                mcInfo.setLicenseUrl(item.getJSONObject("drm").getString("license_url"));
                mcInfo.setLicenseKey(item.getJSONObject("drm").getJSONObject("custom_header").getString("key"));
                mcInfo.setLicenseToken(item.getJSONObject("drm").getJSONObject("custom_header").getString("value"));
            }

            Log.d(TAG, mcInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Depth first: each subdirectory is emptied by recursion before it is deleted, and the root is
     * deleted last. delete results are ignored, so entries that fail are left behind silently.
     */
    public static void deleteDirectory(String path) {
        try {
            File file = new File(path);
            // For a path that is not a directory, listFiles gives null, the loop throws, and the
            // catch prints the error, so nothing is deleted.
            File[] childFileList = file.listFiles();
            for(int i=0; i < childFileList.length; i++) {
                if(childFileList[i].isDirectory()) { //하위 디렉토리 존재 시 재귀적 호출
                    deleteDirectory(childFileList[i].getAbsolutePath());
                }
                childFileList[i].delete(); //하위 파일,디렉토리 삭제
            }
            file.delete(); //root 삭제
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the lengths of regular files at every depth. Directory entries add nothing themselves;
     * null, a plain file or an unreadable folder gives 0.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        if (file != null) {
            if (file.listFiles() != null) {
                for (File child : file.listFiles()) {
                    if (child.isFile()) {
                        size += child.length();
                    } else {
                        size += getFolderSize(child);
                    }
                }
            }
        }
        return size;
    }
}
