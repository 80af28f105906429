package prj.iyinghun.platform.sdk;

/**
 * The signed-in user: the platform uid, and the bound BN account's uid.
 */
public final class UserInfo {

	private static final UserInfo instance = new UserInfo();

	private String uid = "";
	private String bnUid = "";

	public static UserInfo getInstance() {
		return instance;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setBnUid(String bnUid) {
		this.bnUid = bnUid;
	}
}
