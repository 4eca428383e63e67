/*
 * Resource naming an application and one of its functions, checked as APP_FUNCTION.
 */
package com.minozo.appsec.actrl;

public class CTApplication extends Resource {

	public CTApplication(String target, String name) {
		super(target, name);
	}

}
