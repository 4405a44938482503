package com.talvara;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
  * Wrapper class for KineticFusion Engine.
  */
   
public class KineticFusion {
	static Logger2 log = LogFactory2.getLog (KineticFusion.class);
    
 	private Codec server;

	/**
	 * Cached once found; preloadClasses looks the class up only while this is null.
	 */
	static Class serverLocatorClass;

	/**
	* Loads every class of the jar that contains the engine classes.
	*/
	public static boolean preloadClasses() {
		Class serverLocatorClass = KineticFusion.serverLocatorClass;

		if (serverLocatorClass == null) {
			try {
				serverLocatorClass = Class.forName ("com.talvara.ServerLocator");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError (ex.getMessage ());
			}

			KineticFusion.serverLocatorClass = serverLocatorClass;
		}
		
		ClassLoader cl = serverLocatorClass.getClassLoader();  
		JarInputStream in = null;
		try {
			// Inside a jar the class URL path reads like "file:/x.jar!/com/...", so the text
			// before '!' is the jar's own URL.
			URL url = serverLocatorClass.getResource ("/" + serverLocatorClass.getName ().replace ('.', '/') + ".class");
			// keep the jar part of the class URL, up to the '!'
			String path = url.getPath();
			// If there is no '!', indexOf gives -1 and substring throws; the catch below turns
			// that into false.
			path = path.substring (0, path.indexOf ('!'));
			in = new JarInputStream (new URL (path).openStream ());
			JarEntry je;
			for (je = in.getNextJarEntry (); je != null; je = in.getNextJarEntry ()) {
				String entry = je.getName();
				// Entry names use '/' separators, so "com/x/A.class" becomes the class name
				// "com.x.A".
				if (entry.endsWith (".class")) {
					String clsName = entry.replace ('/', '.');
					String className = clsName.substring (0, clsName.indexOf (".class"));           
					try {
						cl.loadClass (className);
					} catch (NoClassDefFoundError e) {
					}
				}
			}
			return true;
		} catch (Throwable e) {
			return false;
		} finally {
			try {
				if (in != null)
					in.close ();
			} catch (IOException e) {
			}
		}
	}	

    public KineticFusion()  {
		// The result is ignored, so construction goes on even if preloading failed.
		preloadClasses (); /* loads entire jar into class loader*/
		initEngine();
    }

    private void initEngine() {
 		server = createEngine();
    }
	
	private Codec createEngine () {    
		Codec server = null;
	    ClassLoader loader = Configuration.getLoader (null);
		Class cls;
		
		try {
			// A loading exception or linkage error is logged and leaves server null, which the
			// other methods treat as having no engine.
			cls = Class.forName ("com.talvara.CF", true, loader);
		} catch (Exception | LinkageError ex) {
			log.error("Exception loading KF Engine", ex);
			return server;
		}
		
		try {	
			// The class needs a public no-argument constructor and must implement Provider;
			// otherwise server stays null.
			Provider provider = (Provider) cls.newInstance ();
			server = provider.get ();
		} catch (Exception ex) {
			log.error("Exception loading Server", ex);
			return server;
		}
		
		return server;
	}

	public String getVersion () {
		// With no engine, the version is the empty string and an error is logged.
		if (server != null)
			return server.getName ();
		
		log.error ("Error creating server. Input cannot be processed");
		return "";
	}

	/**
	* Converts an RVML file to an SWF file
	* @param inFile the path and name of the file to convert
	* @param outputFile the path and name of the file to be generated
	*/
	protected boolean convertToSwf (String inFile, String outputFile) {
		// Without an engine, no file is opened and false is returned.
		if (server == null)
			return false;
			
		boolean result = false;
		File file = new File (inFile);
		
		if (!file.exists ()) {
			log.warn ("Input file not found:" + inFile);
			return false;
		}
		
		String fullName = file.getName ();
		
		//use default value for output file
		if (outputFile == null) {
			// The default output sits beside the input and keeps its full name, so "a/b.rvml"
			// becomes "a/b.rvml.swf".
			StringBuffer sb = new StringBuffer (String.valueOf (file.getAbsoluteFile ().getParent ()));
			sb.append ("/");
			sb.append (fullName);
			sb.append (".swf");

			outputFile = sb.toString ();
		}
		
		InputStream is = null;
		FileOutputStream os = null;
		
		try {
			is = new FileInputStream (inFile);
			os = new FileOutputStream (outputFile);
			
			log.info ("Beginning processing of RVML file: " + inFile);
			// Only the bare file name is passed to the engine, not the path.
			result = server.encode (fullName, is, os);
			log.info ("Completed processing of RVML file: " + inFile);
	
			//now clean up
			is.close ();
			os.close ();
		} catch (IOException ex) {
			// I/O errors are logged at info level and not rethrown.
			log.info ("Error processing SWF file: " + inFile);
			try {
				if (is != null)
					is.close ();
				if (os != null)
					os.close ();
			} catch (IOException e) {
			}
		}

		return result;
	}
	
	/**
	* Converts an SWF file to an RVML file
	* @param inFile the path and name of the file to convert
	* @param outputFile the path and name of the file to be generated
	*/
	public boolean convertToRvml (String inFile, String outputFile) {
		if (server == null)
			return false;
			
		boolean result = false;
		File file = new File (inFile);
		
		if (!file.exists ()) {
			log.warn ("Input file not found:" + inFile);
			return false;
		}
		
		String fullName = file.getName ();
		
		//use default value for output file
		if (outputFile == null) {
			// The default output keeps the input's full name, so "a/b.swf" becomes "a/b.swf.rvml".
			StringBuffer sb = new StringBuffer (String.valueOf (file.getAbsoluteFile ().getParent ()));
			sb.append ("/");
			sb.append (fullName);
			sb.append (".rvml");

			outputFile = sb.toString ();
		}
		
		InputStream is = null;
		FileOutputStream os = null;
		
		try {
			is = new FileInputStream (inFile);
			os = new FileOutputStream (outputFile);
			
			log.info ("Beginning processing of RVML file: " + outputFile);
			result = server.decode (fullName, is, os);
			log.info ("Completed processing SWF file: " + outputFile);
			
			//now clean up
			is.close ();
			os.close ();
		} catch (IOException ex) {
			log.info ("Error processing SWF file: " + outputFile);
			try {
				if (is != null)
					is.close ();
				if (os != null)
					os.close ();
			} catch (IOException e) {
			}
		}
		
		return result;
	}
	
	/**
	* Runs the conversion selected by <code>cmd</code>.
	*/
	public void processFile (String cmd, String inputFile, String outputFile) {
		// Commands are matched without regard to case; toxml decodes to RVML and toswf encodes to
		// SWF.
		if (cmd.equalsIgnoreCase ("toxml"))
			convertToRvml (inputFile, outputFile);
		else if (cmd.equalsIgnoreCase ("toswf"))
			convertToSwf (inputFile, outputFile);
		else {
			log.warn ("Invalid option:" + cmd);
			printUsage ();
		}
	}

	public static void printUsage () {
		log.info ("Usage:");
		log.info (" processFile {toSWF|toXML} FileName OutputFileName");
	}

	public static void main (String [] argv) throws IOException {
		KineticFusion kf = new KineticFusion();

        // Two or more arguments select command-line mode and print the version line first; fewer
        // arguments open the Swing interface.
        if (argv.length > 1) {
            System.out.println ("KineticFusion Engine Version " + kf.getVersion () + ", Copyright Example Vendor Inc 2003, All Rights Reserved.");
        } else {
            try {
                javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            // A single argument is passed on as the file to open; with none, null is passed.
            String file = argv.length == 1 ? argv[0] : null;

            new SwingLauncher().launch (kf, file);
            return;
        }

        if (argv[0].equalsIgnoreCase ("processfile")) {
            // processfile needs exactly three more arguments: a command, an input name and an
            // output name.
            if (argv.length == 4)
                kf.processFile (argv [1], argv [2], argv [3]);
            else
                printUsage ();
        } else {
			printUsage ();
        }
	}	
}
