/*
 * Checks three pieces the program's setup relies on: the settings file and system-property
 * override in Configuration, the class loader that Configuration.getLoader returns, and the
 * pad-count check in PKCS7Padding. The first test changes JVM-wide system properties and then
 * builds a fresh Configuration, so it restores them before it returns.
 */
package com.talvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void readsTheSettingsFileInTheConfiguredDirectoryAndSystemPropertiesOverrideIt() throws Exception {
        // The settings file is written into the temporary folder, which the folder rule creates
        // before the test and deletes afterwards.
        FileWriter out = new FileWriter(new File(dir.getRoot(), "KineticFusion.properties"));
        out.write("kinesis.xml.dtdLocation=movie.dtd\nkinesis.flash.encoding=UTF-16\n");
        out.close();
        Configuration.getInstance(); // the program's own settings load first, as at a start
        // Both properties are set only after the shared instance exists, so only the Configuration
        // built below sees them; it must find the file through the directory property, and its
        // encoding must come from the property rather than the file's UTF-16.
        System.setProperty("kinesis.SWFConfigDirectory", dir.getRoot().getPath());
        System.setProperty("kinesis.flash.encoding", "ISO-8859-1");
        try {
            Configuration config = new Configuration();
            assertEquals("movie.dtd", config.getDtdLocation());
            assertEquals("ISO-8859-1", config.getEncoding());
        } finally {
            // Clearing the properties in finally keeps them from reaching later tests even when an
            // assertion fails.
            System.clearProperty("kinesis.SWFConfigDirectory");
            System.clearProperty("kinesis.flash.encoding");
        }
    }

    @Test(expected = ClassNotFoundException.class)
    public void theEngineLoaderReportsAClassItCannotLoad() throws Exception {
        Configuration.getLoader(null).loadClass("com.talvara.NoSuchEngine");
    }

    @Test
    public void theClassFilePaddingRefusesAZeroCountAndUnevenPadBytes() {
        // An all-zero block gives a pad count of zero; this one ends in 2, but the byte before it
        // is 1, so its two pad bytes disagree.
        byte[] uneven = new byte[16];
        uneven[14] = 1;
        uneven[15] = 2;
        byte[][] blocks = { new byte[16], uneven };
        for (int i = 0; i < blocks.length; i++)
            try {
                new PKCS7Padding().padCount(blocks[i]);
                fail("block " + i + " was accepted");
            } catch (InvalidCipherTextException e) {
            }
    }
}
