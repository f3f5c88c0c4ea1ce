package cn.dallevan.stub.port;

import cn.dallevan.base.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the channel's sign-in service: it issues credentials {uid, session} and tells the
 * SDK's server whether a pair was issued by it.
 */
public class ChannelAccounts {

    private static final Set<String> issued = new HashSet<>();
    private static Credentials next;

    public static class Credentials {
        public final String uid;
        public final String session;

        Credentials(String uid, String session) {
            this.uid = uid;
            this.session = session;
        }

        /**
         * The form the port sends as "objCheckLoginEx".
         */
        public String toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("uid", uid);
            json.addProperty("session", session);
            return json.toString();
        }
    }

    /**
     * Signs the player in: "player-1" with a new session, remembered as issued. After useNext the
     * sign-in answers those credentials once instead, and they are not remembered.
     */
    public static synchronized Credentials signIn() {
        if (next != null) {
            Credentials given = next;
            next = null;
            return given;
        }
        Credentials c = new Credentials("player-1", UUID.randomUUID().toString().replace("-", ""));
        issued.add(c.uid + "\n" + c.session);
        return c;
    }

    /**
     * Whether this service issued the pair.
     */
    public static synchronized boolean check(String uid, String session) {
        return issued.contains(uid + "\n" + session);
    }

    /**
     * The next sign-in answers these credentials (e.g. ones the channel never issued).
     */
    public static synchronized void useNext(String uid, String session) {
        next = new Credentials(uid, session);
    }
}
