// Stand-in for ShareSDK's framework (not served by any registry). No share service is rebuilt: sharing goes
// to the system share sheet (see OnekeyShare), so there is nothing to set up here.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
        // nothing to initialise: the system share sheet needs no SDK keys
    }
}
