// Stand-in for the ad SDK's com.tencent.mobwin.core.Logger (the SDK is not part of this build):
// only log(tag, message), which SettingsStore calls; it writes to the Android log.
package com.tencent.mobwin.core;

import android.util.Log;

public class Logger
{
  public static void log(String tag, String message)
  {
    Log.d(tag, message);
  }
}
