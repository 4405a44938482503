package com.talvara;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Class that writes a {@link Movie} to an SWF file.
 * This class implements {@link MovieOutput} so that the symbols
 * in the movie can call back and build the SWF output, then this
 * class outputs that to the stream.
 */
public class MovieWriter implements MovieOutput
{
  private Movie movie;
  private ActionCodec exporter;
  private Set writtenSymbols = new HashSet();
  private Set pendingSymbols = new HashSet();
  private Set inProgressSymbols = new HashSet();
  
  private boolean metadataWritten = false;
  private int frameRate = 6;
  
  private SwfTagWriter swfOutput;
  private TimelineTagWriter tagWriter;

  /** The frame rate to use. */
  public int size() { return frameRate; }
  
  /** The logger */
  protected static Logger2 logger = LogFactory2.getLog(MovieWriter.class);

  /** Write the contents of this movie to an output stream. */
  public void write(OutputStream otherOut)
    throws IOException
  {
    // Both writer fields point at the same stream writer until one of the setters replaces them.
    SwfFileWriter swfBout = new SwfFileWriter(otherOut);
    swfOutput = new SwfStreamWriter(swfBout);
    tagWriter = swfOutput;

    // Write out the movie
    if (movie != null) movie.write(this);
    else logger.error("Attempt to write movie but no Movie defined");
  }

  public void setTimelineWriter(TimelineTagWriter tagWriter)
  {
    this.tagWriter = tagWriter;
  }

  public void setTagWriter(SwfTagWriter swfOutput)
  {
    this.swfOutput = swfOutput;
  }

  public void setMovie(Movie m)
  {
    // m must not be null, because its frame rate is read right away.
    this.movie = m;
    this.frameRate = movie.getFrameRate();
  }

  public void setActionCodec(ActionCodec exporter)
  {
    this.exporter = exporter;
  }

  public TimelineTagWriter getTimelineWriter()
  {
    return tagWriter;
  }

  public SwfTagWriter getTagWriter()
  {
    return swfOutput;
  }

  public Movie getMovie()
  {
    return movie;
  }

  public MovieSymbolTable getSymbolTable()
  {
    return movie.getSymbolTable();
  }
  
  public ActionCodec getActionCodec()
  {
    return exporter;
  }

  /**
   * All three sets are keyed by the symbol's state, so symbols that share a state count as one.
   */
  public void registerSymbol(Symbol s, MovieSymbolTable st)
  {
    inProgressSymbols.add(s.getDefinition());
  }

  /**
   * Notification to say that a particular symbol has been written
   * out to the output.
   */
  public void addSymbol(Symbol s, MovieSymbolTable st)
  {
    inProgressSymbols.remove(s.getDefinition());
    // Only the first write of a state queues its symbol for the metadata, so each state is listed
    // once.
    if (writtenSymbols.add(s.getDefinition())) {
      pendingSymbols.add(s);
    }
  }

  /** Force a symbol to be marked as written, to prevent a ring */
  public void removeSymbol(Symbol s, MovieSymbolTable st)
  {
    addSymbol(s, st);
  }

  /**
   * Check that the symbol has not been written out yet. Returns true if
   * the symbol has been previously written out, and returns false if it
   * has not been written out.
   */
  public boolean hasSymbol(Symbol s, MovieSymbolTable st)
  {
    // A state that is still in progress means the symbol refers back to itself. Marking it written
    // ends the loop, and returning true makes the caller skip it.
    SymbolDefinition state = s.getDefinition();
    if (inProgressSymbols.contains(state)) {
      logger.warn(
          "Symbol is being recursively defined - recursive symbol definitions not \n" +
          "permitted in SWF. Marking symbol as written. Symbol name:" +
          st.getSymbolName(s));

      removeSymbol(s, st);
      return true;
    } else {
      return writtenSymbols.contains(state);
    }
  }
    
  /**
   * Write out, once, the glyph collector states of the symbols that need it.
   */
  public void flush() throws IOException
  {
    // Runs only once per writer, even if it is called again.
    if (!metadataWritten) {
      for (Iterator ii = movie.getSymbolTable().getSymbols().iterator(); ii.hasNext(); ) {
        Symbol s = (Symbol)ii.next();
        if (s.getDefinition() instanceof GlyphCollector) {
          GlyphCollector tfs = (GlyphCollector)s.getDefinition();
          if (tfs.needsWriting()) {
            tfs.evaluate(this, s);
          }
        }
      }
      metadataWritten = true;
    }
  }


  /**
   * Write out the movie metadata together with the bindings of the
   * written symbols.
   */
  public void finish() throws IOException
  {
    try {
      MovieSymbolTable symbolTable = getSymbolTable();
      // The entries follow HashSet iteration order, not the order the symbols were written in.
      // A symbol the table does not know (the null symbol) has no binding and is left out.
      List bound = new ArrayList();
      for (Iterator ii = pendingSymbols.iterator(); ii.hasNext(); ) {
        Symbol s = (Symbol)ii.next();
        SymbolInfo binding = symbolTable.getSymbolBinding(s);
        if (binding != null) bound.add(binding);
      }
      SymbolInfo[] entries = (SymbolInfo[]) bound.toArray(new SymbolInfo[bound.size()]);
      String movieTitle = movie.getTitle();
      String movieComment = movie.getDescription();
      swfOutput.writeTypedEntries(movieTitle, movieComment, entries);
    } catch (IOException ioex) {
      // The failure is logged and rethrown, so the caller does not take the movie as written.
      logger.error("Error while outputting movie metadata", ioex);
      throw ioex;
    }
  }
}
