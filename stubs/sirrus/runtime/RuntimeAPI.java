/*
 * Stand-in for the access server's vendor runtime API, which can't be had here. It runs in-process
 * over a user directory, a properties file named by system property sirrus.directory (default
 * stubs/directory.properties). For a user U: U.password; U.allow, the TARGET:NAME resources U may
 * use, comma-separated; and U.<property> for any user property, where x-ctallgroups lists U's
 * groups.
 */
package sirrus.runtime;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RuntimeAPI {

    private final Properties directory = new Properties();

    /** Issued tokens, each to its user. */
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

    private final SecureRandom random = new SecureRandom();

    RuntimeAPI() throws RuntimeAPIException {
        String path = System.getProperty("sirrus.directory", "stubs/directory.properties");
        try (InputStream in = new FileInputStream(path)) {
            directory.load(in);
        } catch (IOException e) {
            throw new RuntimeAPIException("Cannot read the user directory " + path + ": " + e.getMessage());
        }
    }

    public Map authenticate(Map options) throws RuntimeAPIException {
        Map result = new HashMap();
        String user = (String) options.get("SC_USER_ID");
        String code = checkPassword(user, (String) options.get("CREDENTIALS"));
        result.put("AUTHENTICATION_RESULT", code);
        if ("VALID_USER".equals(code)) {
            issueToken(options, user, result);
        }
        return result;
    }

    public String validateToken(String token) throws RuntimeAPIException {
        if (!tokens.containsKey(token)) {
            throw new TokenException("Token was not issued by this runtime.");
        }
        return token;
    }

    public Map authorize(Map authOptions, Map authzOptions) throws RuntimeAPIException {
        Map result = new HashMap();
        String user = (String) authOptions.get("SC_USER_ID");
        String code;
        if ("SC_BASIC".equals(authOptions.get("AUTHENTICATION_TYPE"))) {
            code = checkPassword(user, (String) authOptions.get("CREDENTIALS"));
        } else { // SC_USER_CHECK: the token's user, else the user named
            if (authOptions.containsKey("SC_TOKEN")) {
                user = tokens.get(authOptions.get("SC_TOKEN"));
            }
            code = password(user) != null ? "VALID_USER" : "UNKNOWN_USER";
        }
        if ("VALID_USER".equals(code)) {
            String resource = "APP_FUNCTION".equals(authzOptions.get("TYPE"))
                    ? authzOptions.get("APPLICATION_NAME") + ":" + authzOptions.get("FUNCTION_NAME")
                    : authzOptions.get("WEB_SERVER_NAME") + ":" + authzOptions.get("URI");
            if (values(user, "allow").contains(resource)) {
                code = "USER_ENTITLEMENT_ALLOW";
                issueToken(authOptions, user, result);
            } else {
                code = "NO_ENTITLEMENT_DENY";
            }
        }
        result.put("AUTHORIZATION_RESULT", code);
        return result;
    }

    public boolean isUserInGroup(Map options, String group) throws RuntimeAPIException {
        return values((String) options.get("SC_USER_ID"), "x-ctallgroups").contains(group);
    }

    public Map getUserProperties(Map options, Set names) throws RuntimeAPIException {
        Map result = new HashMap();
        String user = (String) options.get("SC_USER_ID");
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            Set values = values(user, name);
            if (!values.isEmpty()) {
                result.put(name, values);
            }
        }
        return result;
    }

    /** A user is in the directory when it has a password. */
    private String password(String user) {
        return user == null ? null : directory.getProperty(user + ".password");
    }

    private String checkPassword(String user, String password) {
        String expected = password(user);
        if (expected == null) {
            return "UNKNOWN_USER";
        }
        return expected.equals(password) ? "VALID_USER" : "INVALID_PASSWORD";
    }

    /** With TOKENS_OPTION ON, puts a new token for the user in SC_TOKEN. */
    private void issueToken(Map options, String user, Map result) {
        if ("ON".equals(options.get("TOKENS_OPTION"))) {
            String token = new BigInteger(130, random).toString(32);
            tokens.put(token, user);
            result.put("SC_TOKEN", token);
        }
    }

    private Set values(String user, String name) {
        String value = directory.getProperty(user + "." + name);
        if (value == null || value.trim().length() == 0) {
            return Collections.emptySet();
        }
        return new LinkedHashSet(Arrays.asList(value.trim().split("\\s*,\\s*")));
    }
}
