/*
 * Java front end for a native media server. The constructor loads the native libraries, and start
 * creates a native instance whose handle is kept in mMediaServerInstance. Every later call passes
 * that handle to native code and falls back to a fixed value while it is 0, meaning not started or
 * already stopped. Native code reports events through postEventFromNative, which forwards them as
 * Messages to the caller's Handler until stop clears it.
 */
package com.bratetix.sdk.media;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bratetix.sdk.media.os.Parcel;
import com.bratetix.sdk.media.util.Log;

import java.lang.ref.WeakReference;

public class BratetixMediaServer
{
    private static final String TAG = BratetixMediaServer.class.getSimpleName();

	public static final int MEDIA_TYPE_STREAM = 1;
	public static final int MEDIA_TYPE_DOWNLOAD = 2;

	public static final int STATE_INIT = 100;
	public static final int STATE_PLAY = 101;
	public static final int STATE_PAUSE = 102;
	public static final int STATE_STOP = 103;
	public static final int STATE_ERROR = 104;

    private Context mContext;
    private long mMediaServerInstance;
    private Handler mHandler;
    private int mPort;

	public BratetixMediaServer(Context context, Handler handler, int port)
	{
		mContext = context;
		mHandler = handler;
		mPort = port;

		// System.loadLibrary maps each name to lib<name>.so in the app's native library path and
		// throws UnsatisfiedLinkError if one cannot be found, so a missing library makes the
		// constructor fail.
		System.loadLibrary("c++_shared");

		System.loadLibrary("json");
		System.loadLibrary("UniversalCharDetector");
		System.loadLibrary("crypto");
		System.loadLibrary("ssl");
		System.loadLibrary("curl");
		System.loadLibrary("microhttpd");
		System.loadLibrary("StorageMgr");
		System.loadLibrary("BratetixMedia_Server");
	}

	public String getVersion()
	{
		return native_getVersion();
	}

	/**
	 * Called from native code with the WeakReference passed to native_serverStart. Because the
	 * reference is weak, the server object can still be garbage collected; events that arrive
	 * after that are dropped silently.
	 */
	private static void postEventFromNative(Object server_ref, int what, int arg1, int arg2, Object obj)
	{
		BratetixMediaServer server = (BratetixMediaServer)((WeakReference)server_ref).get();
		if (server == null)
			return;

		Log.d(TAG, String.format("postEventFromNative what %d arg1 %d arg2 %d", what, arg1, arg2));

        // Read once, since stop may clear it on another thread.
        Handler handler = server.mHandler;
        if (handler != null) {
            // what, arg1, arg2 and obj are passed through unchanged, so the Handler's thread
            // receives the native event code and its arguments exactly as native code sent them.
            Message m = handler.obtainMessage(what, arg1, arg2, obj);
            handler.sendMessage(m);
        }
	}

	public boolean start(boolean bListen)
	{
        // A zero handle means the native start failed; the other methods then treat the server as
        // not started.
        mMediaServerInstance = native_serverStart(new WeakReference(this), bListen, mPort);

        if (mMediaServerInstance == 0) {
            return false;
        }
        return true;
	}

	public void stop()
	{
		// The field is zeroed before the native stop, so calls made during or after the stop see 0
		// and take their fallback paths instead of using a handle that is being torn down.
		long instance = mMediaServerInstance;
		mMediaServerInstance = 0;
		if (instance != 0)
		{
            native_serverStop(instance);
		}
        // With the handler gone, events that native code posts after stop are ignored by
        // postEventFromNative.
        mHandler = null;
	}

	public void setStorageManager(long lStorageManage)
	{
		if (mMediaServerInstance != 0)
		{
			native_setStorageManager(mMediaServerInstance, mContext, lStorageManage);
		}
	}

	public int loadPlayList(String strPlaylistXML)
	{
		if (mMediaServerInstance != 0)
		{
			return native_loadPlayList(mMediaServerInstance, strPlaylistXML);
		}
		// Returned when no native instance exists; native results are passed through unchanged.
		return -1;
	}

    public int invoke(Parcel request, Parcel reply)
    {
        if (mMediaServerInstance != 0)
        {
            return native_invoke(mMediaServerInstance, request, reply);
        }
        // Fallback when not started, distinct from the -1 that loadPlayList returns in the same
        // situation.
        return -1010;
    }

    public int getErrorCode()
    {
        if (mMediaServerInstance != 0)
        {
            return native_getErrorCode(mMediaServerInstance);
        }
        // Not started reports error code 0 and a null error string.
        return 0;
    }

    public String getErrorString()
    {
        if (mMediaServerInstance != 0)
        {
            return native_getErrorString(mMediaServerInstance);
        }
        return null;
    }

	public int getPlayAt()
	{
		if (mMediaServerInstance != 0)
		{
            return native_getPlayAt(mMediaServerInstance);
		}
		return 0;
	}

	/**
	 * This setter and the three that follow have no effect while no native instance exists.
	 */
	public void setCurrentTime(int nTime)
	{
		if (mMediaServerInstance != 0)
		{
            native_setCurrentTime(mMediaServerInstance, nTime);
		}
	}

    public void setSeekedTime(int nTime)
    {
        if (mMediaServerInstance != 0)
        {
            native_setSeekedTime(mMediaServerInstance, nTime);
        }
    }

	public void setState(int nState)
	{
		if (mMediaServerInstance != 0)
		{
            native_setPlayStatus(mMediaServerInstance, nState);
		}
	}

	public void setMediaInfo(String strMediaInfo)
	{
		if (mMediaServerInstance != 0)
		{
            native_setMediaInfo(mMediaServerInstance, strMediaInfo);
		}
	}

	/**
	 * Every native method that takes an instance expects the handle returned by
	 * native_serverStart.
	 */
	private native String native_getVersion();
    private native long native_serverStart(Object server_this, boolean bListen, int nPort);
    private native void native_serverStop(long instance);
    private native void native_setStorageManager(long instance, Object context, long lStorageManage);
    private native int native_loadPlayList(long instance, String strPlaylistXML);
    private native int native_invoke(long instance, Parcel request, Parcel reply);
    private native int native_getErrorCode(long instance);
    private native String native_getErrorString(long instance);
    private native int native_getPlayAt(long instance);
    private native void native_setCurrentTime(long instance, int nTime);
    private native void native_setSeekedTime(long instance, int nTime);
    private native void native_setPlayStatus(long instance, int nState);
    private native void native_setMediaInfo(long instance, String strMediaInfo);
}
