/*
 * Keeps the ad SDK's app-level and system-level settings in memory and persists them in the
 * private "mobwin" SharedPreferences file. loadSettings rebuilds the settings from stored values,
 * with built-in defaults for missing keys. saveSettings merges server-sent AppSettings and
 * SysSettings only when they are flagged isUpdated, clamping or ignoring out-of-range values, and
 * writes everything through one editor. The getters serve these values, and the colour getters
 * turn stored hex strings into ARGB ints, falling back to DefaultColors. Safe level, resource URLs
 * and URL parameter type are static, so all instances share them, and loadSettings must run before
 * any getter that reads the colour, refresh, mode or icon objects.
 */
package com.tencent.mobwin.core.settings;

import MobWin.AppColorsSetting;
import MobWin.AppModeSetting;
import MobWin.AppRefreshSetting;
import MobWin.AppSettings;
import MobWin.SysSettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.mobwin.core.Logger;
import com.tencent.mobwin.core.SdkInfo;

import java.util.HashMap;

public class SettingsStore
{
  public static final String BANNER_RES_KEY = "res_banner";
  private static String bannerResUrl;
  public static final String EMBED_BROWSER_RES_KEY = "res_embed_browser";
  private static String embedBrowserResUrl;
  /**
   * Static, so a change made by saveSettings on one instance is seen by every instance and by
   * getSafeLevel.
   */
  private static int safeLevel = 0;
  /**
   * 24 × 60 × 60 × 1000 milliseconds, used to turn a day count from SysSettings into milliseconds.
   */
  private static long millisPerDay = 86400000L;
  private static int urlParaType = 0;
  private AppModeSetting appModeSetting;
  private long appTimeStamp = 0L;
  private final String appResPathUrl = "http://res.adserver.example:8080/mobwin/sdk_res/320_1_2/";
  private final String bannerResPathUrl = "http://res.adserver.example:8080/mobwin/sdk_res/320_1_2/";
  private final String downloadIconUrl = "http://res.adserver.example:8080/mobwin/ce_icons/320_1_2/download.png";
  private final String embedBrowserDefaultUrl = "http://203.0.113.8/mobwin/embed_browser/mobWIN_pic/320_1_2";
  private AppColorsSetting colorsSetting;
  private final String locationIconUrl = "http://res.adserver.example:8080/mobwin/ce_icons/320_1_2/location.png";
  /**
   * Integer keys 0 to 5 map to the web, download, phone, SMS, location and album icon URLs, in the
   * order loadSettings fills them.
   */
  private HashMap iconUrls;
  private int maxAdViews = 1;
  private float minDisplayRatio = 0.8F;
  private int playStatusOption;
  private AppRefreshSetting refreshSetting;
  private String sdkVersion = "";
  private final String sdkResRootUrl = "http://res.adserver.example:8080/mobwin/sdk_res/320_1_2";
  private final String smsIconUrl = "http://res.adserver.example:8080/mobwin/ce_icons/320_1_2/message.png";
  private long sysTimeStamp = 0L;
  /**
   * 2,592,000,000 ms, which is 30 × millisPerDay, the period used until stored or server values
   * replace it.
   */
  private long timeFileDeletePeriod = 2592000000L;
  private final String webIconUrl = "http://res.adserver.example:8080/mobwin/ce_icons/320_1_2/web.png";
  private final String phoneIconUrl = "http://res.adserver.example:8080/mobwin/ce_icons/320_1_2/phone.png";
  private final String albumIconUrl = "http://res.adserver.example:8080/mobwin/ce_icons/320_1_2/album.png";
  private final String themeResPathUrl = "http://res.adserver.example:8080/mobwin/sdk_res/320_1_2/";

  public static int getSafeLevel()
  {
    return safeLevel;
  }

  public static String getEmbedBrowserResUrl()
  {
    return embedBrowserResUrl;
  }

  public static String getBannerResUrl()
  {
    return bannerResUrl;
  }

  public static int getUrlParaType()
  {
    return urlParaType;
  }

  /**
   * The int is autoboxed to an Integer, so it matches the keys put into iconUrls; a key outside
   * the map returns null. iconUrls is null until loadSettings or saveSettings assigns it.
   */
  public String getIconUrl(int paramInt)
  {
    return (String)this.iconUrls.get(paramInt);
  }

  public void loadSettings(Context paramContext)
  {
    // Mode 0 is Context.MODE_PRIVATE; saveSettings opens the same file name.
    SharedPreferences prefs = paramContext.getSharedPreferences("mobwin", 0);
    this.appTimeStamp = prefs.getLong("appTimeStamp", 0L);
    this.sysTimeStamp = prefs.getLong("sysTimeStamp", 0L);
    this.minDisplayRatio = prefs.getFloat("minDisplayRatio", 0.8F);
    // The fallback is the current field value, which is 1 on a fresh instance.
    this.maxAdViews = prefs.getInt("maxAdViews", this.maxAdViews);
    this.sdkVersion = prefs.getString("sdkVersion", "");
    safeLevel = prefs.getInt("safeLevel", 0);
    // A different SDK version forces a fresh system settings fetch
    if (!this.sdkVersion.equals(SdkInfo.getSdkVersion()))
    {
      this.sysTimeStamp = 0L;
    }
    this.timeFileDeletePeriod = prefs.getLong("timeFileDeletePeriodic", 2592000000L);
    // The refresh, mode and colour objects are created anew on every load, replacing any that
    // saveSettings assigned earlier.
    this.refreshSetting = new AppRefreshSetting();
    this.refreshSetting.isUseSDKDefault = prefs.getBoolean("AppRefreshSetting.isUseSDKDefault", true);
    this.refreshSetting.refreshInterval = prefs.getInt("AppRefreshSetting.refreshInterval", 30);
    this.appModeSetting = new AppModeSetting();
    this.appModeSetting.isUseSDKDefault = prefs.getBoolean("AppModeSetting.isUseSDKDefault", true);
    this.appModeSetting.appMode = prefs.getInt("AppModeSetting.appMode", 1);
    this.playStatusOption = prefs.getInt("APP_PLAY_STATUS_OPTION", 2);
    this.colorsSetting = new AppColorsSetting();
    this.colorsSetting.isUseSDKDefault = prefs.getBoolean("AppColorsSetting.isUseSDKDefault", true);
    // Empty-string defaults make the colour getters skip parsing and return the DefaultColors
    // values.
    this.colorsSetting.bannerBgColor = prefs.getString("AppColorsSetting.bannerBgColor", "");
    this.colorsSetting.bannerBgOpacity = prefs.getString("AppColorSetting.bannerBgOpacity", "");
    this.colorsSetting.titleColor = prefs.getString("AppColorSetting.titleColor", "");
    this.colorsSetting.wordsColor = prefs.getString("AppColorSetting.wordsColor", "");
    this.iconUrls = new HashMap<>();
    this.iconUrls.put(0, prefs.getString("WWW", this.webIconUrl));
    this.iconUrls.put(1, prefs.getString("DOWNLOAD", this.downloadIconUrl));
    this.iconUrls.put(2, prefs.getString("PHONE", this.phoneIconUrl));
    this.iconUrls.put(3, prefs.getString("SMS", this.smsIconUrl));
    this.iconUrls.put(4, prefs.getString("LOCATION", this.locationIconUrl));
    this.iconUrls.put(5, prefs.getString("ALBUM", this.albumIconUrl));
    // These static URLs fall back to the built-in addresses until a server-sent value has been
    // stored.
    embedBrowserResUrl = prefs.getString("EMBEDBROWSERRESOURSE", this.embedBrowserDefaultUrl);
    bannerResUrl = prefs.getString("BANNERRESOURSE", this.sdkResRootUrl);
    urlParaType = prefs.getInt("urlParaType", 0);
  }

  public void saveSettings(Context paramContext, AppSettings paramAppSettings, SysSettings paramSysSettings)
  {
    // All puts go into one editor and reach storage together at the final commit, so a load never
    // sees only part of a save.
    SharedPreferences.Editor editor = paramContext.getSharedPreferences("mobwin", 0).edit();
    // Always written, so the next loadSettings by the same SDK version keeps the stored
    // sysTimeStamp.
    editor.putString("sdkVersion", SdkInfo.getSdkVersion());
    Logger.log("SDK", "appSetting" + paramAppSettings);
    Logger.log("SDK", "sysSettings" + paramSysSettings);
    // Null or not-updated app settings leave both the fields and the stored values unchanged; each
    // null sub-object below is also skipped on its own.
    if (paramAppSettings != null && paramAppSettings.isUpdated)
    {
      this.appTimeStamp = paramAppSettings.timeStamp;
      editor.putLong("appTimeStamp", this.appTimeStamp);
      this.playStatusOption = paramAppSettings.playStatusOption;
      editor.putInt("APP_PLAY_STATUS_OPTION", this.playStatusOption);
      if (paramAppSettings.refreshSetting != null)
      {
        this.refreshSetting = paramAppSettings.refreshSetting;
        // Keep a non-zero refresh interval within 20..180
        if (this.refreshSetting.refreshInterval != 0 && this.refreshSetting.refreshInterval < 20)
        {
          // For example, 5 becomes 20, 300 becomes 180, and 0 or 60 are kept. The field holds the
          // caller's object, so the clamped value is also visible through
          // paramAppSettings.refreshSetting.
          this.refreshSetting.refreshInterval = 20;
        }
        else if (this.refreshSetting.refreshInterval > 180)
        {
          this.refreshSetting.refreshInterval = 180;
        }
        editor.putBoolean("AppRefreshSetting.isUseSDKDefault", this.refreshSetting.isUseSDKDefault);
        editor.putInt("AppRefreshSetting.refreshInterval", this.refreshSetting.refreshInterval);
      }
      if (paramAppSettings.modeSetting != null)
      {
        this.appModeSetting = paramAppSettings.modeSetting;
        editor.putBoolean("AppModeSetting.isUseSDKDefault", this.appModeSetting.isUseSDKDefault);
        editor.putInt("AppModeSetting.appMode", this.appModeSetting.appMode);
      }
      if (paramAppSettings.colorsSetting != null)
      {
        this.colorsSetting = paramAppSettings.colorsSetting;
        editor.putBoolean("AppColorsSetting.isUseSDKDefault", this.colorsSetting.isUseSDKDefault);
        editor.putString("AppColorsSetting.bannerBgColor", this.colorsSetting.bannerBgColor);
        editor.putString("AppColorSetting.bannerBgOpacity", this.colorsSetting.bannerBgOpacity);
        editor.putString("AppColorSetting.titleColor", this.colorsSetting.titleColor);
        editor.putString("AppColorSetting.wordsColor", this.colorsSetting.wordsColor);
      }
    }
    if (paramSysSettings != null && paramSysSettings.isUpdated)
    {
      // A value of zero or less keeps the current count, which is still written below.
      if (paramSysSettings.maxAdViews > 0)
      {
        this.maxAdViews = paramSysSettings.maxAdViews;
      }
      if (paramSysSettings.getFileDeletePeriodDays() > 0)
      {
        // For example, 7 days becomes 7 × 86,400,000 = 604,800,000 ms. The product is computed in
        // long because millisPerDay is long.
        this.timeFileDeletePeriod = paramSysSettings.getFileDeletePeriodDays() * millisPerDay;
        editor.putLong("timeFileDeletePeriodic", this.timeFileDeletePeriod);
      }
      editor.putInt("maxAdViews", this.maxAdViews);
      if (paramSysSettings.minDisplayRatio > 0.0F)
      {
        this.minDisplayRatio = paramSysSettings.minDisplayRatio;
      }
      editor.putFloat("minDisplayRatio", this.minDisplayRatio);
      // Written now even though a safe-level change below can overwrite it with 0 in the same
      // editor.
      this.sysTimeStamp = paramSysSettings.timeStamp;
      editor.putLong("sysTimeStamp", this.sysTimeStamp);
      // A negative safe level is ignored and leaves the stored level as it was.
      if (paramSysSettings.safeLevel >= 0)
      {
        // A changed safe level forces a fresh system settings fetch
        if (safeLevel != paramSysSettings.safeLevel)
        {
          this.sysTimeStamp = 0L;
          editor.putLong("sysTimeStamp", this.sysTimeStamp);
        }
        safeLevel = paramSysSettings.safeLevel;
        editor.putInt("safeLevel", safeLevel);
      }
      if (paramSysSettings.iconUrls != null)
      {
        // The server map replaces the whole map, and each of keys 0 to 5 is written back under the
        // names that loadSettings reads.
        this.iconUrls = (HashMap)paramSysSettings.iconUrls;
        editor.putString("WWW", (String)this.iconUrls.get(0));
        editor.putString("DOWNLOAD", (String)this.iconUrls.get(1));
        editor.putString("PHONE", (String)this.iconUrls.get(2));
        editor.putString("SMS", (String)this.iconUrls.get(3));
        editor.putString("LOCATION", (String)this.iconUrls.get(4));
        editor.putString("ALBUM", (String)this.iconUrls.get(5));
      }
      if (paramSysSettings.resourceUrls != null)
      {
        HashMap resourceUrls = (HashMap)paramSysSettings.resourceUrls;
        // Both URLs are looked up by the key constants declared at the top of the class and update
        // the shared static values.
        embedBrowserResUrl = (String)resourceUrls.get(EMBED_BROWSER_RES_KEY);
        editor.putString("EMBEDBROWSERRESOURSE", embedBrowserResUrl);
        bannerResUrl = (String)resourceUrls.get(BANNER_RES_KEY);
        editor.putString("BANNERRESOURSE", bannerResUrl);
      }
      // Stored whenever system settings are updated, with no range check.
      urlParaType = paramSysSettings.urlParaType;
      editor.putInt("urlParaType", urlParaType);
    }
    // commit writes synchronously on the calling thread.
    editor.commit();
  }

  public long getAppTimeStamp()
  {
    return this.appTimeStamp;
  }

  public long getSysTimeStamp()
  {
    return this.sysTimeStamp;
  }

  public int getMaxAdViews()
  {
    return this.maxAdViews;
  }

  public float getMinDisplayRatio()
  {
    return this.minDisplayRatio;
  }

  public AppRefreshSetting getRefreshSetting()
  {
    return this.refreshSetting;
  }

  public AppModeSetting getAppModeSetting()
  {
    return this.appModeSetting;
  }

  public long getTimeFileDeletePeriod()
  {
    return this.timeFileDeletePeriod;
  }

  public int getPlayStatusOption()
  {
    return this.playStatusOption;
  }

  /**
   * The "#FF" prefix makes a six-digit hex value fully opaque, so "336699" becomes 0xFF336699. An
   * empty value, or one that parseColor rejects, returns DefaultColors.titleColor instead.
   */
  public int getTitleColor()
  {
    String str = this.colorsSetting.titleColor;
    try
    {
      if (!TextUtils.isEmpty(str))
      {
        return Color.parseColor("#FF" + str);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return DefaultColors.titleColor;
  }

  /**
   * Same parsing and fallback as getTitleColor, using wordsColor and DefaultColors.wordsColor.
   */
  public int getWordsColor()
  {
    String str = this.colorsSetting.wordsColor;
    try
    {
      if (!TextUtils.isEmpty(str))
      {
        return Color.parseColor("#FF" + str);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return DefaultColors.wordsColor;
  }

  /**
   * Same parsing and fallback as getTitleColor, using bannerBgColor and
   * DefaultColors.bannerBgColor.
   */
  public int getBannerBgColor()
  {
    String str = this.colorsSetting.bannerBgColor;
    try
    {
      if (!TextUtils.isEmpty(str))
      {
        return Color.parseColor("#FF" + str);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return DefaultColors.bannerBgColor;
  }

  public boolean isUseSDKDefaultColors()
  {
    return this.colorsSetting.isUseSDKDefault;
  }

  /**
   * Integer division truncates, so "50" gives 50 × 255 / 100 = 127 and "100" gives 255. A
   * non-numeric value throws NumberFormatException, which is swallowed, and the DefaultColors
   * opacity is returned.
   */
  public int getBannerBgOpacity()
  {
    String str = this.colorsSetting.bannerBgOpacity;
    try
    {
      if (!TextUtils.isEmpty(str))
      {
        // Percentage to 0..255 alpha
        return Integer.parseInt(str) * 255 / 100;
      }
    }
    catch (Exception localException)
    {
    }
    return DefaultColors.bannerBgOpacity;
  }
}
