// Stand-in for the Baidu Map SDK initializer (com.baidu.mapapi.SDKInitializer), which Maven Central does not serve.
// It does nothing. Called members only.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
