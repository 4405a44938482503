package com.talvara;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
  * Factory for creating descriptors from file or class names.
  */
public class ClassDescriptorFactory {
	private Map cache = new HashMap ();
	
       
	/**
	* Returns a descriptor named after the given name with any leading
	* directory and trailing extension removed; an optional location can be provided.
	*/
   public static MediaRepository createDescriptor ( String className, String location) {
		String cName;
		// With '/' as separator, "dir/Foo.xml" gives "Foo"; a name with no dot after its last
		// separator, or with a dot only at index 0, is used unchanged.
		int index = className.lastIndexOf(".");
		if (index > 0 && index > className.lastIndexOf(File.separator))
			cName = className.substring(className.lastIndexOf(File.separator) + 1, index);
		else
			cName = className;
			
		FlashRepository flashRep;
		// A null location selects the single-argument repository constructor.
		if ( location == null)
			flashRep = new FlashRepository(cName);
		else
			flashRep = new FlashRepository(cName, location);
	   return new MediaRepository(flashRep); 
   }
}
