/*
 * Keeps the agent's policy values in one JSON object keyed by field name, so a server reply and
 * the single setters write to the same store, and each getter reads its key with its own default
 * when the key is missing or can't be read as that type. Event-log flags are kept apart, in a key
 * list and a map. initLogPolicyKeyList has to run before initLogPolicyMap and setPolicyData, since
 * both only touch events already in the list. A reply merges into what is there, so any value it
 * leaves out keeps its last setting or its default.
 */
package com.dalvilia.tmas;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The agent's policy: which protections run, the watermark's look and text, and which event logs
 * are sent. Each value has a default (the watermark's as TMWCore has them), the server's policy
 * reply sets the values it carries under the same names as the getters (without "get"), and the
 * app may set them one by one through TMASCore.setProtect.
 */
public class TMASPolicy {
    /** The protection modules' event logs: capture, USB, tethering, Wi-Fi, SMS. */
    private static final String[] LOG_EVENTS = {"A001", "A005", "A009", "A010", "A021"};

    /**
     * Every field the server sends except LogPolicy is stored here as it came, including names no
     * getter reads; the setters overwrite single keys.
     */
    private final JSONObject values = new JSONObject();
    /**
     * Event ids whose flags may be set. It stays empty until initLogPolicyKeyList fills it, and
     * while it is empty neither initLogPolicyMap nor setPolicyData records any flag.
     */
    private final List<String> logPolicyKeyList = new ArrayList<>();
    private final Map<String, Boolean> logPolicyMap = new HashMap<>();

    /**
     * Clears first, so calling it again leaves each event in the list once rather than appending
     * duplicates.
     */
    public void initLogPolicyKeyList() {
        logPolicyKeyList.clear();
        for (String event : LOG_EVENTS) {
            logPolicyKeyList.add(event);
        }
    }

    /** Every listed event log is sent until the policy says otherwise. */
    public void initLogPolicyMap() {
        // Resets every listed event to true, which drops any flag the server set earlier; an event
        // added to the key list later has no entry until this runs again.
        logPolicyMap.clear();
        for (String key : logPolicyKeyList) {
            logPolicyMap.put(key, true);
        }
    }

    /**
     * Hands out the map itself, not a copy, so the caller sees later policy updates and any change
     * it makes goes into the policy.
     */
    public Map<String, Boolean> getLogPolicyMap() {
        return logPolicyMap;
    }

    /**
     * Reads the server's policy reply (a JSON object, the same for every protocol version): each
     * field sets the value of its name, and "LogPolicy" (event id to flag) sets which listed
     * event logs are sent. A reply that is none leaves the policy as it is.
     */
    public void setPolicyData(String reason, int ver) {
        // Null or empty text changes nothing, so a request that brought no reason leaves the
        // policy as it was.
        if (reason == null || reason.length() == 0) {
            return;
        }
        try {
            // Text that isn't a JSON object throws here, before anything is written, so a
            // malformed reply is only logged and leaves every value untouched.
            JSONObject reply = new JSONObject(reason);
            for (Iterator<String> keys = reply.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each field replaces the stored value of the same name whatever its type. A
                // server sending "WMAlpha":"20" is still read as 20 by optInt, while
                // "Watermark":"yes" reads as the false default.
                if (!key.equals("LogPolicy")) {
                    values.put(key, reply.get(key));
                }
            }
            // optJSONObject gives null when LogPolicy is absent or is not an object, and then the
            // loop below changes no flag.
            JSONObject logPolicy = reply.optJSONObject("LogPolicy");
            for (String key : logPolicyKeyList) {
                // Only events in the key list are read, so unknown ids in the reply are ignored,
                // and listed ids the reply omits keep their current flag.
                if (logPolicy != null && logPolicy.has(key)) {
                    // getBoolean accepts true or false, or their string forms. Any other value
                    // throws and ends the loop, so the remaining listed events keep their flags,
                    // while the plain fields above are already stored.
                    logPolicyMap.put(key, logPolicy.getBoolean(key));
                }
            }
        } catch (JSONException e) {
            android.util.Log.w("TMASPolicy", "policy reply: " + e);
        }
    }

    /**
     * Backs every setter. A null value removes the key, so setWMText(null), for example, makes
     * getWMText return its empty default again.
     */
    private void put(String key, Object value) {
        try {
            values.put(key, value);
        } catch (JSONException e) {
            // JSONException is rethrown unchecked, with the key as its message, so the setters
            // need no throws clause.
            throw new IllegalArgumentException(key, e);
        }
    }

    /**
     * Each getter falls back to the default shown when its key is missing or has the wrong type,
     * so before any reply or setter every check from here to getExceptionApplication reads false.
     */
    public boolean getAppheck() { return values.optBoolean("Appheck", false); }
    public boolean getWatermark() { return values.optBoolean("Watermark", false); }
    public void setWatermark(boolean value) { put("Watermark", value); }
    public boolean getBackGround() { return values.optBoolean("BackGround", false); }
    public void setBackGround(boolean value) { put("BackGround", value); }
    public boolean getRootingCheck() { return values.optBoolean("RootingCheck", false); }
    public void setRootingCheck(boolean value) { put("RootingCheck", value); }
    public boolean getEmulatorCheck() { return values.optBoolean("EmulatorCheck", false); }
    public void setEmulatorCheck(boolean value) { put("EmulatorCheck", value); }
    public boolean getHDMICheck() { return values.optBoolean("HDMICheck", false); }
    public void setHDMICheck(boolean value) { put("HDMICheck", value); }
    public boolean getMIRACASTCheck() { return values.optBoolean("MIRACASTCheck", false); }
    public void setMIRACASTCheck(boolean value) { put("MIRACASTCheck", value); }
    public boolean getUSBCheck() { return values.optBoolean("USBCheck", false); }
    public void setUSBCheck(boolean value) { put("USBCheck", value); }
    public boolean getBlueToothCheck() { return values.optBoolean("BlueToothCheck", false); }
    public void setBlueToothCheck(boolean value) { put("BlueToothCheck", value); }
    public boolean getNFCCheck() { return values.optBoolean("NFCCheck", false); }
    public boolean getDataCheck() { return values.optBoolean("DataCheck", false); }
    /**
     * Writes "DataCheck", the key getDataCheck reads, although the method name differs.
     */
    public void setDataNetCheck(boolean value) { put("DataCheck", value); }
    public boolean getTetheringCheck() { return values.optBoolean("TetheringCheck", false); }
    public boolean getWIFICheck() { return values.optBoolean("WIFICheck", false); }
    public void setWIFICheck(boolean value) { put("WIFICheck", value); }
    public boolean getGPSCheck() { return values.optBoolean("GPSCheck", false); }
    public void setGPSCheck(boolean value) { put("GPSCheck", value); }
    public boolean getProcessCheck() { return values.optBoolean("ProcessCheck", false); }
    public void setProcessCheck(boolean value) { put("ProcessCheck", value); }
    public boolean getRemoteCheck() { return values.optBoolean("RemoteCheck", false); }
    public void setRemoteCheck(boolean value) { put("RemoteCheck", value); }
    public boolean getShortkeyCheck() { return values.optBoolean("ShortkeyCheck", false); }
    public void setShortkeyCheck(boolean value) { put("ShortkeyCheck", value); }
    public boolean getRecodeCheck() { return values.optBoolean("RecodeCheck", false); }
    public void setRecodeCheck(boolean value) { put("RecodeCheck", value); }
    public boolean getAudioRecodeCheck() { return values.optBoolean("AudioRecodeCheck", false); }
    public void setAudioRecodeCheck(boolean value) { put("AudioRecodeCheck", value); }
    public boolean getExceptionApplication() { return values.optBoolean("ExceptionApplication", false); }
    public void setExceptionApplication(boolean value) { put("ExceptionApplication", value); }
    public boolean getWMGlobal() { return values.optBoolean("WMGlobal", false); }
    public void setWMGlobal(boolean value) { put("WMGlobal", value); }
    /**
     * Unlike the other switches, text repetition, text and image visibility and the text border
     * default to true.
     */
    public boolean getWMTextRepetition() { return values.optBoolean("WMTextRepetition", true); }
    public void setWMTextRepetition(boolean value) { put("WMTextRepetition", value); }
    public boolean getWMTextVisible() { return values.optBoolean("WMTextVisible", true); }
    public void setWMTextVisible(boolean value) { put("WMTextVisible", value); }
    public boolean getWMImageVisible() { return values.optBoolean("WMImageVisible", true); }
    public void setWMImageVisible(boolean value) { put("WMImageVisible", value); }
    public boolean getWMGoogleUserVisible() { return values.optBoolean("WMGoogleUserVisible", false); }
    public void setWMGoogleUserVisible(boolean value) { put("WMGoogleUserVisible", value); }
    public boolean getWMIPVisible() { return values.optBoolean("WMIPVisible", false); }
    public void setWMIPVisible(boolean value) { put("WMIPVisible", value); }
    public boolean getWMDateVisible() { return values.optBoolean("WMDateVisible", false); }
    public void setWMDateVisible(boolean value) { put("WMDateVisible", value); }
    public boolean getWMTextBorder() { return values.optBoolean("WMTextBorder", true); }
    public void setWMTextBorder(boolean value) { put("WMTextBorder", value); }
    public boolean getWMMacVisible() { return values.optBoolean("WMMacVisible", false); }
    public void setWMMacVisible(boolean value) { put("WMMacVisible", value); }
    public boolean getWMRootDepartmentVisible() { return values.optBoolean("WMRootDepartmentVisible", false); }
    public void setWMRootDepartmentVisible(boolean value) { put("WMRootDepartmentVisible", value); }
    public boolean getWMDepartmentVisible() { return values.optBoolean("WMDepartmentVisible", false); }
    public void setWMDepartmentVisible(boolean value) { put("WMDepartmentVisible", value); }
    public boolean getWMCompanyVisible() { return values.optBoolean("WMCompanyVisible", false); }
    public void setWMCompanyVisible(boolean value) { put("WMCompanyVisible", value); }
    public boolean getWMPositionVisible() { return values.optBoolean("WMPositionVisible", false); }
    public void setWMPositionVisible(boolean value) { put("WMPositionVisible", value); }
    public boolean getWMUserNameVisible() { return values.optBoolean("WMUserNameVisible", false); }
    public boolean getWMUserIDVisible() { return values.optBoolean("WMUserIDVisible", false); }
    public void setWMUserIDVisible(boolean value) { put("WMUserIDVisible", value); }
    /**
     * Numeric getters go through optInt, so a fractional value from the server is cut to its
     * integer part: 10.7 gives 10.
     */
    public int getWMAlpha() { return values.optInt("WMAlpha", 10); }
    public void setWMAlpha(int value) { put("WMAlpha", value); }
    public int getWMTextSpacing() { return values.optInt("WMTextSpacing", 50); }
    public void setWMTextSpacing(int value) { put("WMTextSpacing", value); }
    public int getWMTextSize() { return values.optInt("WMTextSize", 30); }
    public void setWMTextSize(int value) { put("WMTextSize", value); }
    public int getWMTextAngle() { return values.optInt("WMTextAngle", -45); }
    public void setWMTextAngle(int value) { put("WMTextAngle", value); }
    public int getWMImageAngle() { return values.optInt("WMImageAngle", -45); }
    public void setWMImageAngle(int value) { put("WMImageAngle", value); }
    public int getWMTextPosition() { return values.optInt("WMTextPosition", 5); }
    public void setWMTextPosition(int value) { put("WMTextPosition", value); }
    public int getWMImagePosition() { return values.optInt("WMImagePosition", 5); }
    public void setWMImagePosition(int value) { put("WMImagePosition", value); }
    public int getWMTimeVisible() { return values.optInt("WMTimeVisible", 0); }
    public void setWMTimeVisible(int value) { put("WMTimeVisible", value); }
    public int getWMTimeInterval() { return values.optInt("WMTimeInterval", 0); }
    /**
     * String getters return the stored value's text form, so a number stored under one of these
     * names comes back as its string, for example 30 as "30".
     */
    public String getHashKey() { return values.optString("HashKey", ""); }
    public String getWMText() { return values.optString("WMText", ""); }
    public void setWMText(String value) { put("WMText", value); }
    public String getWMImage() { return values.optString("WMImage", ""); }
    public void setWMImage(String value) { put("WMImage", value); }
    public String getWMTextColor() { return values.optString("WMTextColor", "#FFFFFF"); }
    public void setWMTextColor(String value) { put("WMTextColor", value); }
    public String getWMUserName() { return values.optString("WMUserName", ""); }
    public String getWMDepartment() { return values.optString("WMDepartment", ""); }
    public void setWMDepartment(String value) { put("WMDepartment", value); }
    public String getWMRootDepartment() { return values.optString("WMRootDepartment", ""); }
    public void setWMRootDepartment(String value) { put("WMRootDepartment", value); }
    public String getWMCompany() { return values.optString("WMCompany", ""); }
    public void setWMCompany(String value) { put("WMCompany", value); }
    public String getWMPosition() { return values.optString("WMPosition", ""); }
    public void setWMPosition(String value) { put("WMPosition", value); }
}
