package app.meldevan;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "app.meldevan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 230010000;
  public static final String VERSION_NAME = "1.0.0";
  public static final String AUDIO_BUCKET = "example-audio-prod";
  public static final String BACKEND_URL = "https://api.appbackend.example";
  public static final String ENV = "prod";
  public static final String IAP_SKUS = "[\"BST.1M\", \"BST.3M\", \"BST.12M\"]";
  public static final String IAP_SKUS_ANDROID = "[\"bst1m\", \"bst3m\", \"bst12m\"]";
  public static final String IMAGES_URL = "https://images.appbackend.example";
  public static final String WEBSOCKETS_URL = "wss://ws.appbackend.example";
}
