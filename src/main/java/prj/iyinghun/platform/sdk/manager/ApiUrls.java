/*
 * Collects the remote endpoint addresses as static strings grouped in the nested Endpoints class.
 * None of them is final, and fxAppStatUrl is the only one declared public. The rest can be read or
 * reassigned only inside ApiUrls.
 */
package prj.iyinghun.platform.sdk.manager;

/**
 * URL management
 */
public final class ApiUrls {

	/**
	 * URL endpoints management
	 */
	public static final class Endpoints {

		// 初始化
		private static String initUrl = "https://oauth.demo-platform.example/app/init/v2";

		/**
		 * Uses the same host as initUrl, while the two registration entries that follow point at a
		 * different host.
		 */
		private static String bindUrl = "https://oauth.demo-platform.example/bnuser/bind";

		// 快速注册
		private static String quickRegUrl = "https://oauth.samplevendor.example/user/quickRegV3";
		// 账号注册
		private static String userRegUrl = "https://oauth.samplevendor.example/user/userRegV3";

		/**
		 * Carries the same v2 path suffix as initUrl.
		 */
		private static String userInfoUrl = "https://oauth.demo-platform.example/user/info/v2";

		// 绑定
		private static String userBindUrl = "https://oauth.demo-platform.example/user/bind";

		// 支付 API 初始化接口
		private static String payApiInitUrl = "https://pay.demo-platform.example/api/init";

		//  API 下单接口
		private static String payApiRequestUrl = "https://pay.demo-platform.example/api/request";

		// 分享App 统计
		public static String fxAppStatUrl = "https://tj.demo-platform.example/fxapp";

		// 分享A1 统计
		private static String fxA1StatUrl = "https://tj.demo-platform.example/fxa1";

		// A1 统计
		private static String bnA1StatUrl = "https://tj.sample-games.example/bna1";

		// 踢人接口
		private static String kickUrl = "https://heartbeat.demo-platform.example/kick";

		// 支付接口
		private static String payCenterUrl = "https://pay.demo-platform.example/pay/center";

		/**
		 * Uses the same pay host as payCenterUrl and differs from it only in the last path
		 * segment.
		 */
		private static String payRequestUrl = "https://pay.demo-platform.example/pay/request";

		// 查询订单
		private static String orderInfoUrl = "https://pay.demo-platform.example/api/getOrderInfo";

		// 登录接口
		private static String loginUrl = "https://oauth.demo-platform.example/account/login";

		// 注册接口
		private static String registerUrl = "https://oauth.demo-platform.example/account/register";

	}
}
