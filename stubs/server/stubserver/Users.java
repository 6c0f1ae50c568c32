/*
 * Stub server: the users that the portal and the market share (seeded from users.json), with MD5 passwords
 * and market sessions. Part of the stand-in backend, no part of the app.
 */
package stubserver;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Users {
    public static class User {
        public String userid, username, password, mobile, email, icon;
        public String sess_id;
        public double money;
        public int score;
        /** A portal user with neither a market account nor forum cookies: the login answer has only "cms". */
        public boolean portalOnly;
        /** The avatar the portal stores (PNG); not part of the seed. */
        public transient byte[] avatar;
    }

    static final List<User> all = new ArrayList<>(Arrays.asList(
            new Gson().fromJson(StubServer.seed("users.json").get("users"), User[].class)));

    public static synchronized User byName(String name) {
        for (User u : all) {
            if (u.username.equals(name) || name != null && name.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    public static synchronized User byId(String id) {
        for (User u : all) {
            if (u.userid.equals(id)) {
                return u;
            }
        }
        return null;
    }

    public static synchronized User bySession(String sessId) {
        for (User u : all) {
            if (sessId != null && sessId.equals(u.sess_id)) {
                return u;
            }
        }
        return null;
    }

    /** Checks a name and an MD5 password; on success the user gets a session. */
    public static synchronized User login(String name, String md5Password) {
        User u = byName(name);
        if (u == null || !u.password.equalsIgnoreCase(md5Password)) {
            return null;
        }
        startSession(u);
        return u;
    }

    /** Gives the user a session, unless it has one already. */
    public static synchronized void startSession(User u) {
        if (u.sess_id == null) {
            u.sess_id = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static synchronized User add(String name, String md5Password, String mobile) {
        User u = new User();
        int max = 1000;
        for (User o : all) {
            max = Math.max(max, Integer.parseInt(o.userid));
        }
        u.userid = String.valueOf(max + 1);
        u.username = name;
        u.password = md5Password;
        u.mobile = mobile;
        u.email = "";
        all.add(u);
        return u;
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

}
