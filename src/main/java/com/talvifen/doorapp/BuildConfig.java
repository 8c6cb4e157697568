package com.talvifen.doorapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.gzbfdc.community";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gezhoubaowner";
  public static final String PLATFORM = "all";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.19";
  public static final String appName = "示例业主APP";
  public static final String appNameCode = "gzbowner";
  public static final String appProtocol = "gzbowner";
  public static final String appVersion = "1.0.0";
  public static final String companyId = "264";
  public static final String doorKey = "YOUR_DOOR_KEY";
  public static final String h5Code = "10057";
  public static final String h5Version = "10057-20220112185814153";
  public static final boolean isSupportUpdate = true;
  public static final String patchVersion = "1.0.6";
  public static final String projectType = "112";
  public static final String serverUpdateAddr = "http://www.update.example/";
  public static final String wxAppId = "YOUR_WX_APP_ID";
  public static final String wxGhId = "YOUR_WX_GH_ID";
  public static final Integer mqttPort = 1883;
  public static final String serverAddrVisitor = "https://service.example:4433/community/";
  public static final String serverFileAddr = "https://service.example:8443/filemanage/";
  public static final String serverAddr = "https://service.example:4433/community/";
  public static final String serverVersionUpdateAddr = "https://service.example:4433/version/";
  public static final String serverMqttProxy = "https://service.example:8443/MQTTProxy/";
  public static final String serverIp = "service.example";
  public static final String xmAppId = "YOUR_XM_APP_ID";
  public static final String xmAppKey = "YOUR_XM_APP_KEY";
  public static final String TINKER_ID = "1.0.0";
}
