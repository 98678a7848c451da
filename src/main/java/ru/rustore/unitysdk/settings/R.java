package ru.rustore.unitysdk.settings;

public final class R {
  private R() {}

  public static final class string {
    public static final int rustore_PayClientSettings_consoleApplicationId = 2131886607;

    public static final int rustore_PayClientSettings_customDeeplinkActivityClass = 2131886608;

    public static final int rustore_PayClientSettings_customMainActivityClass = 2131886609;

    public static final int rustore_PayClientSettings_deeplinkScheme = 2131886610;

    public static final int rustore_PayClientSettings_internalConfigKey = 2131886611;

    public static final int rustore_PayClientSettings_rustoreDeeplinkActivityClass = 2131886612;

    public static final int rustore_PayClientSettings_schemeVersion = 2131886613;

    public static final int rustore_PayClientSettings_unityMainActivityClass = 2131886614;

    private string() {}
  }
}
