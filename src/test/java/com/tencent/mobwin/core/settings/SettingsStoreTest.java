/*
 * Robolectric tests of SettingsStore. App and system settings sent by the server are saved into
 * the "mobwin" shared preferences, then read back through a fresh store, so each check sees only
 * what survived the round trip. Every test starts from a store loaded from the application
 * context. The helpers app, colors and sys build the server objects with isUpdated set to true.
 * Some getters are static, so their values are shared across stores rather than held by one
 * instance.
 */
package com.tencent.mobwin.core.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import MobWin.AppColorsSetting;
import MobWin.AppModeSetting;
import MobWin.AppRefreshSetting;
import MobWin.AppSettings;
import MobWin.SysSettings;
import android.content.Context;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SettingsStore: save/load round trip, clamps, safe level, and the colour getters. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    private Context ctx;
    private SettingsStore store;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        store = new SettingsStore();
        store.loadSettings(ctx); // empty "mobwin" prefs: also resets the shared statics (safe level 0)
    }

    /**
     * A second store loading from the same context, so its instance values come only from what
     * saveSettings persisted and not from the saving store's fields.
     */
    private SettingsStore reloaded() {
        SettingsStore s = new SettingsStore();
        s.loadSettings(ctx);
        return s;
    }

    /**
     * App settings with a fixed timestamp of 1234 and a play-status option of 1; colors may be
     * null, as the interval test passes, and modeSetting stays unset unless a test sets it.
     */
    private static AppSettings app(int refreshInterval, AppColorsSetting colors) {
        AppSettings a = new AppSettings();
        a.isUpdated = true;
        a.timeStamp = 1234L;
        a.playStatusOption = 1;
        a.refreshSetting = new AppRefreshSetting();
        a.refreshSetting.refreshInterval = refreshInterval;
        a.colorsSetting = colors;
        return a;
    }

    private static AppColorsSetting colors(String title, String words, String banner, String opacity) {
        AppColorsSetting c = new AppColorsSetting();
        c.titleColor = title;
        c.wordsColor = words;
        c.bannerBgColor = banner;
        c.bannerBgOpacity = opacity;
        return c;
    }

    /**
     * The caller supplies the timestamp, safe level, ad-view count and minimum display ratio; the
     * other fields keep their defaults unless a test fills them in.
     */
    private static SysSettings sys(long timeStamp, int safeLevel, int maxAdViews, float ratio) {
        SysSettings s = new SysSettings();
        s.isUpdated = true;
        s.timeStamp = timeStamp;
        s.safeLevel = safeLevel;
        s.maxAdViews = maxAdViews;
        s.minDisplayRatio = ratio;
        return s;
    }

    @Test
    public void savedServerSettingsAreReadBackByANewStore() {
        // Colours are six hex digits plus an opacity percentage; the expected values add a full
        // 0xFF alpha byte and scale 40 percent to 40*255/100 = 102.
        AppSettings a = app(60, colors("445566", "778899", "112233", "40"));
        a.modeSetting = new AppModeSetting();
        a.modeSetting.appMode = 3;
        SysSettings s = sys(5678L, 0, 3, 0.5F);
        s.urlParaType = 2;
        s.fileDeletePeriodDays = 7;
        s.iconUrls = new HashMap<>();
        // Six icon URLs under keys 0 to 5, one per name, so every index read back below has a
        // known value.
        String[] names = {"www", "download", "phone", "sms", "location", "album"};
        for (int i = 0; i < names.length; i++) {
            s.iconUrls.put(i, "http://icons.test/" + names[i] + ".png");
        }
        s.resourceUrls = new HashMap<>();
        s.resourceUrls.put(SettingsStore.EMBED_BROWSER_RES_KEY, "http://res.test/browser");
        s.resourceUrls.put(SettingsStore.BANNER_RES_KEY, "http://res.test/banner");
        store.saveSettings(ctx, a, s);

        SettingsStore r = reloaded();
        assertEquals(1234L, r.getAppTimeStamp());
        assertEquals(5678L, r.getSysTimeStamp()); // same SDK version and safe level: kept
        assertEquals(1, r.getPlayStatusOption());
        assertEquals(60, r.getRefreshSetting().refreshInterval);
        // A stored interval clears isUseSDKDefault, and stored colours likewise make
        // isUseSDKDefaultColors false.
        assertFalse(r.getRefreshSetting().isUseSDKDefault);
        assertEquals(3, r.getAppModeSetting().appMode);
        assertFalse(r.isUseSDKDefaultColors());
        assertEquals(0xFF445566, r.getTitleColor());
        assertEquals(0xFF778899, r.getWordsColor());
        assertEquals(0xFF112233, r.getBannerBgColor());
        assertEquals(40 * 255 / 100, r.getBannerBgOpacity());
        assertEquals(3, r.getMaxAdViews());
        assertEquals(0.5F, r.getMinDisplayRatio(), 0F);
        // The period is sent in days and returned in milliseconds: 7 days times 86,400,000 ms per
        // day.
        assertEquals(7 * 86400000L, r.getTimeFileDeletePeriod());
        for (int i = 0; i < names.length; i++) {
            assertEquals("http://icons.test/" + names[i] + ".png", r.getIconUrl(i));
        }
        // Resource URLs and the URL parameter type come from static getters, so they are read on
        // the class and not on the reloaded store.
        assertEquals("http://res.test/browser", SettingsStore.getEmbedBrowserResUrl());
        assertEquals("http://res.test/banner", SettingsStore.getBannerResUrl());
        assertEquals(2, SettingsStore.getUrlParaType());
    }

    @Test
    public void refreshIntervalIsClampedAndSafeLevelAndCountsFollowTheirRules() {
        // Each pair is {sent, expected}: 0 stays 0, values below 20 rise to 20 and values above
        // 180 drop to 180, so 5 gives 20 and 500 gives 180.
        int[][] intervals = {{0, 0}, {5, 20}, {20, 20}, {180, 180}, {500, 180}};
        for (int[] c : intervals) {
            // With a null system part, each round saves only the app settings.
            store.saveSettings(ctx, app(c[0], null), null);
            assertEquals("interval " + c[0], c[1], reloaded().getRefreshSetting().refreshInterval);
        }

        // A changed safe level stores timestamp 0; the same or a negative level keeps the timestamp.
        store.saveSettings(ctx, null, sys(99L, 2, 4, 0.6F));
        SettingsStore r = reloaded();
        // Setup left the level at 0, so sending 2 counts as a change, and timestamp 99 is not
        // kept.
        assertEquals(0L, r.getSysTimeStamp());
        assertEquals(2, SettingsStore.getSafeLevel());
        assertEquals(4, r.getMaxAdViews());
        store.saveSettings(ctx, null, sys(100L, 2, 0, 0F));
        r = reloaded();
        assertEquals(100L, r.getSysTimeStamp());
        assertEquals(4, r.getMaxAdViews()); // non-positive count and ratio keep the previous ones
        assertEquals(0.6F, r.getMinDisplayRatio(), 0F);
        assertEquals(2592000000L, r.getTimeFileDeletePeriod()); // 0 days: 30-day default kept
        // A negative level, count and ratio: the level stays 2, so timestamp 101 is kept, and the
        // count stays 4.
        store.saveSettings(ctx, null, sys(101L, -1, -5, -1F));
        r = reloaded();
        assertEquals(101L, r.getSysTimeStamp());
        assertEquals(2, SettingsStore.getSafeLevel());
        assertEquals(4, r.getMaxAdViews());

        // A stored SDK version other than the running one drops the system timestamp on load.
        ctx.getSharedPreferences("mobwin", 0).edit().putString("sdkVersion", "older").commit();
        // Timestamp 101 was stored, yet the reload reports 0 because the saved version string no
        // longer matches.
        assertEquals(0L, reloaded().getSysTimeStamp());
    }

    @Test
    public void colourGettersParseHexAndPercentOrFallBackToDefaults() {
        // Nothing stored: empty strings give the defaults.
        assertEquals(DefaultColors.titleColor, store.getTitleColor());
        assertEquals(DefaultColors.wordsColor, store.getWordsColor());
        assertEquals(DefaultColors.bannerBgColor, store.getBannerBgColor());
        assertEquals(DefaultColors.bannerBgOpacity, store.getBannerBgOpacity());

        // These values are read from the saving store itself, with no reload. Upper- and
        // lower-case hex both parse, and 50 percent gives 50*255/100 = 127 under integer division.
        store.saveSettings(ctx, app(30, colors("336699", "ABCDEF", "1A2B3C", "50")), null);
        assertEquals(0xFF336699, store.getTitleColor());
        assertEquals(0xFFABCDEF, store.getWordsColor());
        assertEquals(0xFF1A2B3C, store.getBannerBgColor());
        assertEquals(127, store.getBannerBgOpacity());

        // Bad values: five or eight digits, non-hex, non-numeric percentage.
        store.saveSettings(ctx, app(30, colors("12345", "80336699", "zz1234", "abc")), null);
        // The defaults are checked through a fresh store, so the fallback also holds for values
        // loaded from the preferences.
        SettingsStore r = reloaded();
        assertEquals(DefaultColors.titleColor, r.getTitleColor());
        assertEquals(DefaultColors.wordsColor, r.getWordsColor());
        assertEquals(DefaultColors.bannerBgColor, r.getBannerBgColor());
        assertEquals(DefaultColors.bannerBgOpacity, r.getBannerBgOpacity());
    }
}
