// Stand-in for the ad SDK's server message MobWin.AppSettings (the SDK is not part of this build):
// plain data with only the fields SettingsStore.saveSettings reads.
package MobWin;

public class AppSettings
{
  public boolean isUpdated;
  public long timeStamp;
  public int playStatusOption;
  public AppRefreshSetting refreshSetting;
  public AppModeSetting modeSetting;
  public AppColorsSetting colorsSetting;
}
