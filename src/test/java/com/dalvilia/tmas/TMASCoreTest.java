package com.dalvilia.tmas;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TMASCoreTest {
    /** The agent's known-package list is hidden and its data emptied: no agent can be made. */
    @Test
    public void agentStaysBehindItsPackageCheck() {
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> new TMASCore(
                RuntimeEnvironment.getApplication(), "http://localhost:1/", "user", "company", null, 7));
    }
}
