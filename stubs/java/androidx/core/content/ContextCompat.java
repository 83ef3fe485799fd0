/* Stand-in for androidx.core's ContextCompat (not served by any registry here): the one member this SDK calls. */
package androidx.core.content;

import android.content.Context;

import java.io.File;

public class ContextCompat {
    public static File[] getExternalFilesDirs(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }
}
