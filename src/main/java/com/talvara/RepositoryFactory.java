package com.talvara;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
  * Factory for creating media repositories from file names.
  */
public class RepositoryFactory {
	private Map cache = new HashMap ();
	
       
	/**
	* Returns a repository named after the given name with any leading
	* directory and trailing extension removed; an optional location can be provided.
	*/
   public static MediaRepository createRepository ( String fileName, String location) {
		String baseName;
		// With '/' as separator, "dir/Foo.xml" gives "Foo"; a name with no dot after its last
		// separator, or with a dot only at index 0, is used unchanged.
		int index = fileName.lastIndexOf(".");
		if (index > 0 && index > fileName.lastIndexOf(File.separator))
			baseName = fileName.substring(fileName.lastIndexOf(File.separator) + 1, index);
		else
			baseName = fileName;
			
		FlashRepository flashRep;
		// A null location selects the single-argument repository constructor.
		if ( location == null)
			flashRep = new FlashRepository(baseName);
		else
			flashRep = new FlashRepository(baseName, location);
	   return new MediaRepository(flashRep); 
   }
}
