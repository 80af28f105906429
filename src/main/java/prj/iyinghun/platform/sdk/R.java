package prj.iyinghun.platform.sdk;

public final class R {
   public static final class AttrRes {
      private static int attrRes1 = 2130771968;
      private static int attrRes10 = 2130771977;
      private static int attrRes11 = 2130771978;
      private static int attrRes12 = 2130771979;
      private static int attrRes13 = 2130771980;
      private static int attrRes14 = 2130771981;
      private static int attrRes15 = 2130771982;
      private static int attrRes16 = 2130771983;
      private static int attrRes2 = 2130771969;
      private static int attrRes3 = 2130771970;
      private static int attrRes4 = 2130771971;
      private static int attrRes5 = 2130771972;
      private static int attrRes6 = 2130771973;
      private static int attrRes7 = 2130771974;
      private static int attrRes8 = 2130771975;
      private static int attrRes9 = 2130771976;

   }

   public static final class DrawableRes {
      private static int drawableRes1 = 2130837506;
      private static int drawableRes10 = 2130837515;
      private static int drawableRes11 = 2130837516;
      private static int drawableRes12 = 2130837517;
      private static int drawableRes13 = 2130837518;
      private static int drawableRes14 = 2130837519;
      private static int drawableRes15 = 2130837520;
      private static int drawableRes16 = 2130837521;
      private static int drawableRes17 = 2130837522;
      private static int drawableRes18 = 2130837523;
      private static int drawableRes19 = 2130837524;
      private static int drawableRes2 = 2130837507;
      private static int drawableRes20 = 2130837525;
      private static int drawableRes21 = 2130837526;
      private static int drawableRes22 = 2130837527;
      private static int drawableRes23 = 2130837528;
      private static int drawableRes24 = 2130837529;
      private static int drawableRes25 = 2130837530;
      private static int drawableRes26 = 2130837531;
      private static int drawableRes27 = 2130837532;
      private static int drawableRes28 = 2130837533;
      private static int drawableRes29 = 2130837534;
      private static int drawableRes3 = 2130837508;
      private static int drawableRes4 = 2130837509;
      private static int drawableRes5 = 2130837510;
      private static int drawableRes6 = 2130837511;
      private static int drawableRes7 = 2130837512;
      private static int drawableRes8 = 2130837513;
      private static int drawableRes9 = 2130837514;

   }

   public static final class LayoutRes {
      private static int layoutRes1 = 2130903041;
      private static int layoutRes2 = 2130903042;
      private static int layoutRes3 = 2130903043;

   }

   public static final class StringRes {
      private static int stringRes1 = 2131099648;
      private static int stringRes2 = 2131099649;
      private static int stringRes3 = 2131099650;
      private static int stringRes4 = 2131099651;
      private static int stringRes5 = 2131099652;

   }
}
