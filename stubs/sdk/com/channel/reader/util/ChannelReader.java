// Stand-in for the channel-packer reader (com.channel.reader.util.ChannelReader), which Maven Central does not serve.
// It reads the application meta-data "CHANNEL", else answers "official". Called members only.
package com.channel.reader.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelReader {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls through
        }
        return "official";
    }
}
