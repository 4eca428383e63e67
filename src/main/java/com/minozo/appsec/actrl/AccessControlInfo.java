package com.minozo.appsec.actrl;

/**
* Retrieve Access Control information.
* <p/>
* This class retrieves information about the Access Control library
* implementation; such as its name and vendor.
*/
public class AccessControlInfo {
    public static final String NL = System.getProperty("line.separator");

    /**
     * The values come from the manifest of the jar holding this package. Run outside such a jar,
     * the getters return null.
     */
    private static Package pkg = AccessControlInfo.class.getPackage();

    /**
     * The main program.
     *
     * @param args the command-line list of arguments.
     */
    public static void main(String[] args) {
        // Prints title, vendor and version on separate lines. A missing manifest entry prints as
        // "null".
        System.out.println(getTitle());
        System.out.println(getVendor());
        System.out.println(getVersion());
    }

    /**
     * Get the title of the implementation.
     *
     * @return the value of <code>Implementation-Title</code> in <code>
     *         MANIFEST.MF</code>.
     */
    public static String getTitle() {
        return pkg.getImplementationTitle();
    }

    /**
     * Get the vendor of the implementation.
     *
     * @return the value of <code>Implementation-Vendor</code> in <code>
     *         MANIFEST.MF</code>.
     */
    public static String getVendor() {
        return pkg.getImplementationVendor();
	}

	/**
	 * Get the version of the implementation.
	 *
	 * @return the value of <code>Implementation-Version</code> in <code>
	 *         MANIFEST.MF</code>.
	 */
	public static String getVersion() {
		return pkg.getImplementationVersion();
	}
}
