/*
 * Command-line walk through the access-control API. It gets the shared AccessControl from the
 * factory, authenticates a user by password, then authorizes an application function with the same
 * credential. A SecurityException from either step is printed as a refusal and the run goes on.
 * The group check and the personal-information listing therefore still run after such a refusal.
 */
import com.minozo.appsec.actrl.AccessControl;
import com.minozo.appsec.actrl.AccessControlFactory;
import com.minozo.appsec.actrl.BasicCredential;
import com.minozo.appsec.actrl.CTAccessControl;
import com.minozo.appsec.actrl.CTApplication;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Example of a caller of the library: authenticates a user, authorizes an application function,
 * checks a group and prints the user's personal information.
 * <p/>
 * Arguments: user password application function group.
 */
public class AccessControlExample {

    public static void main(String[] args) throws Exception {
        // Needs five arguments, args[0] to args[4]; with fewer, the run stops with
        // ArrayIndexOutOfBoundsException.
        String user = args[0];
        AccessControl accessControl = AccessControlFactory.getInstance();
        BasicCredential credential = new BasicCredential(user, args[1]);
        try {
            accessControl.authenticate(credential);
            System.out.println("Authentication of " + user + ": accepted");
            // Reuses the credential just authenticated, and runs only when authenticate returned
            // without throwing.
            accessControl.authorize(credential, new CTApplication(args[2], args[3]));
            System.out.println("Authorization for " + args[2] + "-" + args[3] + ": allowed");
        } catch (SecurityException e) {
            System.out.println("Refused: " + e.getMessage());
        }
        System.out.println("Member of group " + args[4] + ": " + accessControl.isUserInGroup(user, args[4]));
        Hashtable properties = accessControl.getUserProperties(user, CTAccessControl.PERSONAL_INFO_PROPERTIES);
        for (Iterator it = properties.keySet().iterator(); it.hasNext();) {
            String name = (String) it.next();
            // Each value is cast to String[], so the listing assumes getUserProperties maps names
            // to string arrays; Arrays.asList makes the array print its elements.
            System.out.println(name + " = " + Arrays.asList((String[]) properties.get(name)));
        }
    }
}
