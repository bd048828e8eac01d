/*
 * A serializable pair of an int icon value and a display name, starting at 1 and an empty string
 * until set.
 */
package com.lormerel.bean;

import java.io.Serializable;

public class ServiceData implements Serializable {
	private static final long serialVersionUID = 1L;
	private int servicesIcon = 1;
	private String serviceName = "";

	public int getServicesIcon() {
		return servicesIcon;
	}

	public void setServicesIcon(int servicesIcon) {
		this.servicesIcon = servicesIcon;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}
