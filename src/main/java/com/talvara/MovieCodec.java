package com.talvara;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The conversion engine. decode reads a SWF movie into the movie model, names its symbols, stores
 * its media in the repository of the movie's name and writes the movie as RVML; encode reads RVML
 * into the movie model and writes it as SWF through the licence check of LicensedOutputStream.
 */
public class MovieCodec implements Codec {
    static Logger2 log = LogFactory2.getLog(MovieCodec.class);

    /** The engine version that KineticFusion prints. */
    public String getName() {
        return "1.0";
    }

    /**
     * The RVML is read in full before anything is written, so an RVML that fails to read (an
     * ActionScript error, for one) writes no SWF.
     */
    public boolean encode(String name, InputStream in, OutputStream out) {
        Movie movie;
        try {
            movie = RvmlReader.read(name, in);
        } catch (Exception ex) {
            log.error("Error reading RVML file " + name + ": " + ex.getMessage());
            return false;
        }
        try {
            MovieWriter writer = new LicensedOutputStream();
            writer.setMovie(movie);
            writer.write(out);
        } catch (Exception ex) {
            log.error("Error writing SWF for " + name, ex);
            return false;
        }
        return true;
    }

    /**
     * name is the bare SWF file name; the media repository is named after it.
     */
    public boolean decode(String name, InputStream in, OutputStream out) {
        Movie movie;
        try {
            MovieBuilder builder = new MovieBuilder();
            new TagReader(new SwfTagDecoder(builder), in).readFile();
            movie = builder.getMovie();
        } catch (IOException ex) {
            log.error("Error reading SWF file " + name + ": " + ex.getMessage());
            return false;
        }
        try {
            new RedundancyMerger(movie).mergeDuplicates();
            new AdvanceUpdater(movie).applyAll();
            new SymbolNamer(movie).assignNames();
            new ResourceExtractor(RepositoryFactory.createRepository(name, null)).load(movie);
            new RvmlWriter(out, Configuration.getInstance().getEncoding()).export(movie);
        } catch (Exception ex) {
            log.error("Error writing RVML for " + name, ex);
            return false;
        }
        return true;
    }
}
