package com.contrastsecurity.models;

/**
 * Stand-in for the vendor SDK's trace class, which is not fetched here: only the fields that the
 * view reads, filled by Gson from the TeamServer's trace list.
 */
public class Trace {

	private String uuid;

	private String title;

	public String getUuid() {
		return uuid;
	}

	public String getTitle() {
		return title;
	}
}
