// Stand-in for the ad SDK's MobWin.AppRefreshSetting (the SDK is not part of this build):
// plain data with only the fields SettingsStore reads and writes.
package MobWin;

public class AppRefreshSetting
{
  public boolean isUseSDKDefault;
  /** Seconds between ad refreshes. */
  public int refreshInterval;
}
