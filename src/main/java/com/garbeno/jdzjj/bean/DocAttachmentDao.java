/*
 * Serializable holder of an attachment's path and title. Instances can be passed through Java
 * serialization, such as Serializable Intent extras.
 */
package com.garbeno.jdzjj.bean;

import java.io.Serializable;

/**
 * An attachment of a document or mail.
 */
public class DocAttachmentDao implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String attachpath;
	private String attachtitle;

	public String getAttachpath() {
		return attachpath;
	}

	public void setAttachpath(String attachpath) {
		this.attachpath = attachpath;
	}

	public String getAttachtitle() {
		return attachtitle;
	}

	public void setAttachtitle(String attachtitle) {
		this.attachtitle = attachtitle;
	}
}
