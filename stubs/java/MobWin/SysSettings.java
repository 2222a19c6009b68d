// Stand-in for the ad SDK's server message MobWin.SysSettings (the SDK is not part of this build):
// plain data with only the fields and the one method SettingsStore.saveSettings reads.
package MobWin;

import java.util.Map;

public class SysSettings
{
  public boolean isUpdated;
  public long timeStamp;
  public int maxAdViews;
  public float minDisplayRatio;
  public int safeLevel;
  public int urlParaType;
  /** Keys 0 to 5: WWW, DOWNLOAD, PHONE, SMS, LOCATION and ALBUM icon URLs. */
  public Map<Integer, String> iconUrls;
  /** Keys SettingsStore.EMBED_BROWSER_RES_KEY and SettingsStore.BANNER_RES_KEY. */
  public Map<String, String> resourceUrls;
  /** Backing value of getFileDeletePeriodDays. */
  public int fileDeletePeriodDays;

  /** Days after which downloaded ad files are deleted; 0 or less means not sent. */
  public int getFileDeletePeriodDays()
  {
    return this.fileDeletePeriodDays;
  }
}
