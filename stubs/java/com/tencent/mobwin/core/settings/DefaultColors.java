// Stand-in for the ad SDK's com.tencent.mobwin.core.settings.DefaultColors (the SDK is not part of
// this build): the defaults SettingsStore's colour getters fall back to on an empty or bad value.
package com.tencent.mobwin.core.settings;

import android.graphics.Color;

public class DefaultColors
{
  /** Title text: white. */
  public static final int titleColor = Color.WHITE;
  /** Ad words text: light grey. */
  public static final int wordsColor = Color.LTGRAY;
  /** Banner background: black. */
  public static final int bannerBgColor = Color.BLACK;
  /** Banner background alpha, 0..255: fully opaque. */
  public static final int bannerBgOpacity = 255;
}
