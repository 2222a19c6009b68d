// Stand-in for the ad SDK's MobWin.AppModeSetting (the SDK is not part of this build):
// plain data with only the fields SettingsStore reads and writes.
package MobWin;

public class AppModeSetting
{
  public boolean isUseSDKDefault;
  public int appMode;
}
