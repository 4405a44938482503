/*
 * Declares an output for a movie: writing to an OutputStream with a reported size, flush and
 * finish, accessors for its timeline writer, tag writer, movie, action codec and symbol table, and
 * add, remove, register and lookup methods for symbols that each take the symbol table to use.
 */
package com.talvara;

import java.io.IOException;
import java.io.OutputStream;

public interface MovieOutput { 

  public void write(OutputStream out) throws IOException;

  public int size();

  public void setTimelineWriter(TimelineTagWriter writer);

  public void setTagWriter(SwfTagWriter writer);
  
  public void setMovie(Movie context);

  public void setActionCodec(ActionCodec shapeSerializer);

  public TimelineTagWriter getTimelineWriter();

  public SwfTagWriter getTagWriter();

  public Movie getMovie();

  public MovieSymbolTable getSymbolTable();

  public ActionCodec getActionCodec();

  public void registerSymbol(final Symbol symbol, MovieSymbolTable symbolTable);
  
  public void addSymbol(Symbol symbol, MovieSymbolTable symbolTable);

  public void removeSymbol(Symbol symbol, MovieSymbolTable symbolTable);

  public boolean hasSymbol(Symbol symbol, MovieSymbolTable symbolTable);

  public void flush() throws IOException;
  
  public void finish() throws IOException;

}
