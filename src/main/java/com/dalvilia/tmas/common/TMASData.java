package com.dalvilia.tmas.common;

/**
 * What the app gave the agent at init (server URL, user, company, push sender, protocol version),
 * shared by the agent and its network client, and the agent's expiry.
 */
public final class TMASData {
    /**
     * The moment (ms since the epoch) this build of the agent expires. The sources hold no expiry
     * date for it, so none is made here: the agent counts as expired.
     */
    private static final long EXPIRE_TIME = 0L;

    public static String mStrDomainURL = null;
    public static String mStrUserID = null;
    public static String mStrCompany = null;
    public static String mStrSenderID = null;
    public static int mVer = 0;
    public static boolean mIsGCM = false;

    private TMASData() {
    }

    /** True once this build's expiry has passed. */
    public static boolean checkTimeOut() {
        return System.currentTimeMillis() > EXPIRE_TIME;
    }
}
