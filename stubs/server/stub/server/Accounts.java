// Stand-in backend: the users, their sign-in tokens and the SMS outbox, shared by every backend part.
package stub.server;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Accounts {

    /** One user. Fields the backend parts add per user live in their own maps keyed by the user's id. */
    public static final class User {
        public final String id;
        public final String mobile;
        public String name = "";
        public String avatar = "";

        User(String id, String mobile) {
            this.id = id;
            this.mobile = mobile;
        }
    }

    private static final Map<String, User> BY_MOBILE = new ConcurrentHashMap<>();
    private static final Map<String, User> BY_TOKEN = new ConcurrentHashMap<>();
    private static final Map<String, String> OUTBOX = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private Accounts() {
    }

    /** The user the api_token belongs to, or null for an unknown token. */
    public static User byToken(String token) {
        return token == null ? null : BY_TOKEN.get(token);
    }

    /** Signs the number in (creating its user the first time) and returns a new token for it. */
    public static String signIn(String mobile) {
        User user = BY_MOBILE.computeIfAbsent(mobile, m -> new User(String.valueOf(BY_MOBILE.size() + 1), m));
        String token = UUID.randomUUID().toString().replace("-", "");
        BY_TOKEN.put(token, user);
        return token;
    }

    /** Sends a fresh random 6-digit code to the number: the console is the outbox. */
    public static String sendCode(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        OUTBOX.put(mobile, code);
        System.out.println("[stub outbox] SMS to " + mobile + ": " + code);
        return code;
    }

    /** The last code sent to the number (what its owner reads on the phone), or null. */
    public static String lastCode(String mobile) {
        return OUTBOX.get(mobile);
    }

    /** Uses up the code if it is the last one sent to the number. */
    public static boolean checkCode(String mobile, String code) {
        return code != null && OUTBOX.remove(mobile, code);
    }

    /** {"code":1,"data":data} */
    public static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 1);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    /** {"code":code,"msg":msg} */
    public static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }
}
