/*
 * Movie writer that decides once, in its constructor, whether the current time is before a fixed
 * cutoff. Later, write either delegates to the normal writer or only logs a warning and writes
 * nothing.
 */
package com.talvara;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * MovieWriter that refuses to write output after a fixed expiry date
 */
public class LicensedOutputStream extends MovieWriter
{
    private boolean licensed = false;

    public LicensedOutputStream()
    {
        Calendar expiry = Calendar.getInstance();
        expiry.set(2004, Calendar.MARCH, 14);
        licensed = Calendar.getInstance().before(expiry);
    }

    public void write(OutputStream output)
        throws IOException
    {
        if (!licensed)
            LogFactory2.getLog("com.talvara.LicenseManager").warn("KineticFusion Server License Expired");
        else
            super.write(output);
    }
}
