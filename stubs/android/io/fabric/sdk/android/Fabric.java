// Stand-in for Fabric (the Fabric SDK is not served): logs the kits it is given and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric
{
    public static Fabric with(Context context, Kit... kits)
    {
        for (Kit kit : kits)
        {
            Log.i("Fabric", "Started kit " + kit.getIdentifier());
        }
        return new Fabric();
    }
}
