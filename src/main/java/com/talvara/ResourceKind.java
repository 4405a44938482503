package com.talvara;

/**
 * An enumeration of the kinds of resources.
 * 
 */
public class ResourceKind {
    
	/** A file path. */
	public static ResourceKind FILE = new ResourceKind("File");

	/** An absolute file path. */
	public static ResourceKind ABSOLUTE_FILE = new ResourceKind("AbsoluteFile");

	/** A URL. */
	public static ResourceKind URL = new ResourceKind("URL");

	private String label;

	/**
	 * The constructor is private, so the three constants above are the only instances.
	 */
	private ResourceKind(String label) {
		this.label = label;
	}
    
	public String toString() {
		return this.label;
	}
}
