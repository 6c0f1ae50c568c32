/*
 * Carries thirteen String values, each named with the Qamg_2132_ prefix, with one getter and
 * setter per field and a toString over all of them. The fields start with a capital letter while
 * the constructor and setter parameters start lowercase. Because Java names are case-sensitive,
 * each plain assignment like Qamg_2132_auth = qamg_2132_auth writes the field without needing
 * this. If a parameter were renamed to match its field exactly, that assignment would assign the
 * parameter to itself and leave the field unchanged. No value is validated or transformed.
 */
package cn.bratatec.guoguang.bean;

public class UserBbs {
	/**
	 * All thirteen fields are declared in one statement and default to null until set.
	 */
	private String

	Qamg_2132_activationauth, Qamg_2132_auth, Qamg_2132_checkfollow,
			Qamg_2132_lastact, Qamg_2132_lastcheckfeed, Qamg_2132_lastvisit,
			Qamg_2132_lip, Qamg_2132_loginuser, Qamg_2132_pmnum,
			Qamg_2132_saltkey, Qamg_2132_security_cookiereport, Qamg_2132_sid,
			Qamg_2132_ulastactivity;

	public UserBbs() {
	}

	/**
	 * Takes the thirteen values positionally in declaration order; every argument is a String, so
	 * the compiler cannot catch a swapped pair.
	 */
	public UserBbs(String qamg_2132_activationauth, String qamg_2132_auth,
			String qamg_2132_checkfollow, String qamg_2132_lastact,
			String qamg_2132_lastcheckfeed, String qamg_2132_lastvisit,
			String qamg_2132_lip, String qamg_2132_loginuser,
			String qamg_2132_pmnum, String qamg_2132_saltkey,
			String qamg_2132_security_cookiereport, String qamg_2132_sid,
			String qamg_2132_ulastactivity) {
		super();
		// Writes the capitalised field from the lowercase parameter; the two names differ only in
		// case, which is what lets this work without this.
		Qamg_2132_activationauth = qamg_2132_activationauth;
		Qamg_2132_auth = qamg_2132_auth;
		Qamg_2132_checkfollow = qamg_2132_checkfollow;
		Qamg_2132_lastact = qamg_2132_lastact;
		Qamg_2132_lastcheckfeed = qamg_2132_lastcheckfeed;
		Qamg_2132_lastvisit = qamg_2132_lastvisit;
		Qamg_2132_lip = qamg_2132_lip;
		Qamg_2132_loginuser = qamg_2132_loginuser;
		Qamg_2132_pmnum = qamg_2132_pmnum;
		Qamg_2132_saltkey = qamg_2132_saltkey;
		Qamg_2132_security_cookiereport = qamg_2132_security_cookiereport;
		Qamg_2132_sid = qamg_2132_sid;
		Qamg_2132_ulastactivity = qamg_2132_ulastactivity;
	}

	/**
	 * Accessor names keep the field's spelling after get/set, so the prefix appears twice in
	 * reflection-style lookups.
	 */
	public String getQamg_2132_activationauth() {
		return Qamg_2132_activationauth;
	}

	public void setQamg_2132_activationauth(String qamg_2132_activationauth) {
		Qamg_2132_activationauth = qamg_2132_activationauth;
	}

	public String getQamg_2132_auth() {
		return Qamg_2132_auth;
	}

	public void setQamg_2132_auth(String qamg_2132_auth) {
		Qamg_2132_auth = qamg_2132_auth;
	}

	public String getQamg_2132_checkfollow() {
		return Qamg_2132_checkfollow;
	}

	public void setQamg_2132_checkfollow(String qamg_2132_checkfollow) {
		Qamg_2132_checkfollow = qamg_2132_checkfollow;
	}

	public String getQamg_2132_lastact() {
		return Qamg_2132_lastact;
	}

	public void setQamg_2132_lastact(String qamg_2132_lastact) {
		Qamg_2132_lastact = qamg_2132_lastact;
	}

	public String getQamg_2132_lastcheckfeed() {
		return Qamg_2132_lastcheckfeed;
	}

	public void setQamg_2132_lastcheckfeed(String qamg_2132_lastcheckfeed) {
		Qamg_2132_lastcheckfeed = qamg_2132_lastcheckfeed;
	}

	public String getQamg_2132_lastvisit() {
		return Qamg_2132_lastvisit;
	}

	public void setQamg_2132_lastvisit(String qamg_2132_lastvisit) {
		Qamg_2132_lastvisit = qamg_2132_lastvisit;
	}

	public String getQamg_2132_lip() {
		return Qamg_2132_lip;
	}

	public void setQamg_2132_lip(String qamg_2132_lip) {
		Qamg_2132_lip = qamg_2132_lip;
	}

	public String getQamg_2132_loginuser() {
		return Qamg_2132_loginuser;
	}

	public void setQamg_2132_loginuser(String qamg_2132_loginuser) {
		Qamg_2132_loginuser = qamg_2132_loginuser;
	}

	public String getQamg_2132_pmnum() {
		return Qamg_2132_pmnum;
	}

	public void setQamg_2132_pmnum(String qamg_2132_pmnum) {
		Qamg_2132_pmnum = qamg_2132_pmnum;
	}

	public String getQamg_2132_saltkey() {
		return Qamg_2132_saltkey;
	}

	public void setQamg_2132_saltkey(String qamg_2132_saltkey) {
		Qamg_2132_saltkey = qamg_2132_saltkey;
	}

	public String getQamg_2132_security_cookiereport() {
		return Qamg_2132_security_cookiereport;
	}

	/**
	 * The parameter wraps onto a second line only because of its length; it behaves like every
	 * other setter here.
	 */
	public void setQamg_2132_security_cookiereport(
			String qamg_2132_security_cookiereport) {
		Qamg_2132_security_cookiereport = qamg_2132_security_cookiereport;
	}

	public String getQamg_2132_sid() {
		return Qamg_2132_sid;
	}

	public void setQamg_2132_sid(String qamg_2132_sid) {
		Qamg_2132_sid = qamg_2132_sid;
	}

	public String getQamg_2132_ulastactivity() {
		return Qamg_2132_ulastactivity;
	}

	public void setQamg_2132_ulastactivity(String qamg_2132_ulastactivity) {
		Qamg_2132_ulastactivity = qamg_2132_ulastactivity;
	}

	@Override
	public String toString() {
		// Concatenates every field by name in declaration order, printing each stored string in
		// full and null for unset ones.
		return "UserBbs [Qamg_2132_activationauth=" + Qamg_2132_activationauth
				+ ", Qamg_2132_auth=" + Qamg_2132_auth
				+ ", Qamg_2132_checkfollow=" + Qamg_2132_checkfollow
				+ ", Qamg_2132_lastact=" + Qamg_2132_lastact
				+ ", Qamg_2132_lastcheckfeed=" + Qamg_2132_lastcheckfeed
				+ ", Qamg_2132_lastvisit=" + Qamg_2132_lastvisit
				+ ", Qamg_2132_lip=" + Qamg_2132_lip
				+ ", Qamg_2132_loginuser=" + Qamg_2132_loginuser
				+ ", Qamg_2132_pmnum=" + Qamg_2132_pmnum
				+ ", Qamg_2132_saltkey=" + Qamg_2132_saltkey
				+ ", Qamg_2132_security_cookiereport="
				+ Qamg_2132_security_cookiereport + ", Qamg_2132_sid="
				+ Qamg_2132_sid + ", Qamg_2132_ulastactivity="
				+ Qamg_2132_ulastactivity + "]";
	}

	
}
