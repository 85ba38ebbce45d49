/*
 * Stand-in for the crash-reporting SDK's entry point that APXApp calls at start-up. The SDK is
 * not served by any registry; this one only records that it was started and reports nothing.
 */
package b.a.a.a;

import android.content.Context;

public class e {

    private static Object[] kits;

    public static void a(Context context, Object... kitList) {
        kits = kitList;
    }
}
