// Stand-in for the ad SDK's com.tencent.mobwin.core.SdkInfo (the SDK is not part of this build):
// only getSdkVersion(), which SettingsStore stores and compares with the stored version.
package com.tencent.mobwin.core;

public class SdkInfo
{
  /** Version of this stand-in, not of any real SDK. */
  private static final String SDK_VERSION = "stand-in-1";

  public static String getSdkVersion()
  {
    return SDK_VERSION;
  }
}
