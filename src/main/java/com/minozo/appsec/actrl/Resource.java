package com.minozo.appsec.actrl;

/**
 * This is an abstract class supposed to provide the space for specific resource implementations.
 * A resource is a name within a target, such as a function of an application or a URI of a web
 * server.
 */
public abstract class Resource {

    private String target;

    private String name;

    /**
     * The constructor for all sub-classes.
     *
     * @param target The target holding the resource.
     * @param name The name of the resource within the target.
     */
    protected Resource(String target, String name) {
        this.target = target;
        this.name = name;
    }

    /**
     * This method retrieves the target of the resource.
     *
     * @return Returns the target.
     */
    public String getTarget() {
        return this.target;
    }

    /**
     * This method retrieves the name of the resource.
     *
     * @return Returns the name.
     */
    public String getName() {
        return this.name;
    }

}
