package com.zenbevio.androidnotifications;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int castle_icon = 2131231064;

    public static final int energy_icon = 2131231102;

    public static final int gift_icon = 2131231182;

    public static final int large_icon = 2131231216;

    public static final int small_icon = 2131231617;

    private drawable() {}
  }
}
