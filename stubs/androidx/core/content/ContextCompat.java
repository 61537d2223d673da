// Stand-in for androidx.core's ContextCompat: only checkSelfPermission, on the platform's own call.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
