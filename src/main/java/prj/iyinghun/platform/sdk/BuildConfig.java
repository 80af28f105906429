package prj.iyinghun.platform.sdk;

public final class BuildConfig {
   private static boolean debug = false;
   private static String packageName = "prj.iyinghun.platform.sdk";
   private static String buildType = "release";
   private static String channel = "";
   private static int versionCode = 1;
   private static String versionName = "2.1.7";
}
