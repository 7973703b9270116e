/*
 * Mutable holder pairing model name, version and local ID strings with a connection flag, each
 * read and replaced through plain getters and setters.
 */
package com.pritabex.lima.firmware;

public class MConnectedModelInfo {
	private String modelName;
	private String version;
	private String localID;
	/**
	 * The only constructor always overwrites this false default with its argument.
	 */
	private boolean connectedYn = false;

	/**
	 * Values pass through the setters, so logic added to a setter also runs at construction.
	 */
	public MConnectedModelInfo(String modelName, String version, String localID, boolean connectedYn) {
		this.setModelName(modelName);
		this.setVersion(version);
		this.setLocalID(localID);
		this.setConnectedYn(connectedYn);
	}


	public String getLocalID() {
		return localID;
	}

	public String getModelName() {
		return modelName;
	}

	public String getVersion() {
		return version;
	}

	public boolean isConnectedYn() {
		return connectedYn;
	}

	public void setConnectedYn(boolean connectedYn) {
		this.connectedYn = connectedYn;
	}

	public void setLocalID(String localID) {
		this.localID = localID;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
