// Stand-in for an outside crash-reporting service's setup call: keeps the kits and installs nothing.
package a.a.a.a;

import android.content.Context;

public class c {

    private static Object[] kits;

    public static void a(Context context, Object... withKits) {
        kits = withKits;
    }
}
