package ru.rustore.sdk.metrics;

public final class R {
  private R() {}

  public static final class raw {
    public static final int ministry_of_digital_root = 2131820554;

    public static final int ministry_of_digital_sub = 2131820555;

    public static final int ministry_of_digital_sub_2024 = 2131820556;

    private raw() {}
  }
}
