// Stand-in for the ad SDK's MobWin.AppColorsSetting (the SDK is not part of this build):
// plain data with only the fields SettingsStore reads and writes.
package MobWin;

public class AppColorsSetting
{
  public boolean isUseSDKDefault;
  /** Six hex digits without '#', e.g. "336699". */
  public String bannerBgColor;
  /** A whole percentage, e.g. "50". */
  public String bannerBgOpacity;
  /** Six hex digits without '#'. */
  public String titleColor;
  /** Six hex digits without '#'. */
  public String wordsColor;
}
