/*
 * Maps the three import modes to and from the lowercase words they are stored as.
 */
package com.cyneria.calfeedSync.ui.activity;

import java.io.Serializable;

public enum ImportMode implements Serializable {
	IMPORT("import"), 
	LOCAL("local"), 
	IGNORE("ignore");
	
	private String state = "";
	
	private ImportMode(String state) {
		this.state = state;
	}
	
	public String toString() {
		return this.state;
	}
	
	/**
	 * Null and unknown words both give IMPORT, so reading stored text never fails.
	 */
	public static ImportMode fromString(String state) {
		if(state == null) {
			return IMPORT;
		} else if (state.equals("import")) {
			return IMPORT;
		} else if (state.equals("local")) {
			return LOCAL;
		} else if (state.equals("ignore")) {
			return IGNORE;
		}
		
		return IMPORT;
	}
}
