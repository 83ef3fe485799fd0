/*
 * Callback interface with two no-argument event methods, onRunningEmulator and onDetectRooting.
 */
package com.bratetix.sdk.media;

public interface EmulatorCheckerListener
{
    void onRunningEmulator();
    void onDetectRooting();
}
