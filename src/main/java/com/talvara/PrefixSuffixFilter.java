package com.talvara;

import java.io.File;
import java.io.FilenameFilter;

/**
 * This class implements filename filtering functionality.
 */
final class PrefixSuffixFilter implements FilenameFilter {

    /**
     * The suffix to filter by.
     */
    private String suffix;

    /**
     * The prefix to filter by.
     */
    private String prefix;

    /**
     * Constructor.
     *
     * @param prefix name prefix to be filtered by.
     * @param suffix name suffix to be filtered by.
     */
    public PrefixSuffixFilter(String prefix, String suffix)
    {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /**
     * Test if a specified filename satisfies the filter criteria.
     *
     * @param dir file in directory. Not currently used.
     * @param name name of file to be tested.
     * @return true if filename matches filter critearia, else false.
     */
    public boolean accept(File dir, String name)
    {
        name = name.toLowerCase();
        return (name.endsWith(this.suffix.toLowerCase()) && name.startsWith(this.prefix.toLowerCase()));
    }
}
