/*
 * Recursive-descent parser that reads a token stream of path data and turns each drawing command
 * into a call on the SvgPathHandler given to setPathBuilder, passing numbers as token text and
 * relativity as "Yes" or "No". parseSubpathList accepts either input that ends at once or a run of
 * subpaths. Each subpath opens with a move command, which calls moveTo and then beginPath, and is
 * followed by commands dispatched by token type to one rule per command family. Each rule catches
 * its own SourceParseException, reports it to the ErrorSink from setErrorListener, consumes one
 * token and skips to a follow set, so parsing resumes and callers get null values that suppress
 * builder calls. The handler must be set before any command is parsed, and the sink before any
 * error can be reported.
 */
package com.talvara;

public class SvgPathParser extends LookaheadParser  {
    private static Logger2 parserLogger = LogFactory2.getLog(SvgPathParser.class);
    /**
     * Enables per-token tracing in consume; the only setter here, clearVerbose, sets it false, and
     * a new instance starts false by Java default.
     */
    private boolean verbose;
    /**
     * Receives each SourceParseException caught by the rules; reportError calls it directly, so it
     * must be set before input that can contain errors is parsed.
     */
    private ErrorSink errorListener;
    /**
     * Target of every moveTo, beginPath, lineTo, curve, arc, point and closePath call; the rules
     * dereference it as soon as they emit, so it must be set before parsing.
     */
    private SvgPathHandler pathBuilder;

    public void setErrorListener(ErrorSink errorListener) {
        this.errorListener = errorListener;
    }

    public void clearVerbose() {
        verbose = false;
    }

    public void setPathBuilder(SvgPathHandler pathBuilder) {
        this.pathBuilder = pathBuilder;
    }

    /**
     * Called from each rule's catch block before recovery; forwarding to the sink instead of
     * rethrowing is what lets parsing continue after a malformed token.
     */
    public void reportError(SourceParseException e) {
        errorListener.addError(e);
    }

    /**
     * The token is traced only when inputState.depth is 0 and verbose is set; otherwise this
     * just advances. If LT(1) throws, the stack trace is printed and the current token is not
     * consumed.
     */
    public void consume() {
        if (inputState.depth == 0 && verbose){
            try {
                BaseToken t = LT(1);
                System.out.println("Line: "+t.getEnd()+ " Col: "+t.getStart() +"\t\t"+tokenNames[t.getIndex()] +" = "+t.getText());                
                super.consume(); // advance the input stream
            } catch(ScriptException ex) {
                ex.printStackTrace(System.out);
            }
        }else{
            super.consume();
        }
    }    

/**
 * Installs _tokenNames so trace output can name tokens; k is the lookahead depth handed to
 * LookaheadParser.
 */
protected SvgPathParser(TokenStream lookahead, int k) {
  super(lookahead,k);
  tokenNames = _tokenNames;
}

/**
 * Two tokens of lookahead by default, the same depth used by the ParserInputState constructor.
 */
public SvgPathParser(TokenStream lookahead) {
  this(lookahead,2);
}

/**
 * Shares an existing input state with lookahead fixed at 2 and, like the stream constructors,
 * installs _tokenNames.
 */
public SvgPathParser(ParserInputState state) {
  super(state,2);
  tokenNames = _tokenNames;
}

/**
 * Parses one pair and emits moveTo, then requires an implicit line list: the token after the pair
 * must be a number or COMMA, otherwise NoViableTreeException is raised here and recovery skips to
 * followPath. isRelative is never set in this method, so moveTo and every lineTo receive "No", and
 * unlike parseSubpathStart no beginPath is issued.
 */
public final void parseMoveTo() throws SourceParseException, ScriptException{
        
        String[] tCoord;
        boolean isRelative = false;
        String[] coord = null;
        
        try {      // for error handling
         tCoord=parseCoordinatePair();
        
            // A null pair means the pair rule already reported and recovered, so moveTo is skipped
            // while the list is still parsed.
            if (tCoord != null)
            pathBuilder.moveTo(tCoord[0],tCoord[1], isRelative ? "Yes" : "No");
                    
            // optional
            switch ( LA(1)) {
            // Number token types (POS_FLOAT 4, NEG_FLOAT 5, POS_INT 6, NEG_INT 7) are left
            // unconsumed for the next value, COMMA (12) is matched and discarded, and any other
            // token raises NoViableTreeException; this optional-separator switch recurs throughout
            // the class.
            case 6:
            case 7:
            case 4:
            case 5:
            {
               break;
            }
            case 12:
            {
               match(12);
               break;
            }
            default:
            {
               throw new NoViableTreeException(LT(1), getFilename());
            }
             }
             parseCoordinateList( isRelative ? "Yes" : "No" );

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followPath);
    }
}

/**
 * Returns {x, y} as token text; for example "10,-5" gives {"10", "-5"}. The result is null when an
 * error was reported and recovered from in this method or in one of its numbers.
 */
public final String[] parseCoordinatePair() throws SourceParseException, ScriptException{
        
        String[] response = null;String n0;
        String n1;
        
        try {      // for error handling
         // The separator between x and y is optional, so "10 -5" and "10,-5" both reach the second
         // parseNumber, the COMMA being matched and dropped in the second form.
         n0=parseNumber();
         // optional
            switch ( LA(1)) {
            case 6:
            case 7:
            case 4:
            case 5:
            {
               break;
            }
            case 12:
            {
               match(12);
               break;
            }
            default:
            {
               throw new NoViableTreeException(LT(1), getFilename());
            }
             }
             n1=parseNumber();
            // Either number may be null after its own recovery; then no array is built and null is
            // returned, and each caller tests for null before using the pair.
            if (n0 != null && n1 != null)
            response = new String[]{n0,n1};    

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      // Recovery skips to followCoord, the same target the number rules use.
      consumeUntil(SvgPathParser.followCoord);
    }
 return response ;
}

/**
 * Emits one lineTo per pair with the caller's relativity string passed through unchanged. The
 * first pair is mandatory; further pairs are read while the lookahead is in followComma, each
 * optionally preceded by a COMMA. A pair that fails comes back null, so no lineTo is issued for
 * it, but the loop still tests the next token.
 */
public final void parseCoordinateList(
         String isRelative 
         ) throws SourceParseException, ScriptException{
        
        String[] tCoord = null;
        
        try {      // for error handling
         tCoord=parseCoordinatePair();
        
            if (tCoord != null)
            pathBuilder.lineTo(
                            tCoord[0],
                                    tCoord[1],
                                    isRelative
                        );
                
         {
         _loop30:
            do {
               // followComma serves here as a lookahead test: a token type in the set starts
               // another pair, and anything else ends the list without error.
               if (followComma.get(LA(1))) {
                  // optional
                  switch ( LA(1)) {
                  case 6:
                  case 7:
                  case 4:
                  case 5:
                     {
                       break;
                    }
                  case 12:
                    {
                       match(12);
                       break;
                    }
                  default:
                     {
                       throw new NoViableTreeException(LT(1), getFilename());
                    }
                   }
                   tCoord=parseCoordinatePair();
                  
                            if (tCoord != null)
                            pathBuilder.lineTo(
                            tCoord[0],
                                   tCoord[1],
                                   isRelative
                                  );
                        
               }
               else {
                  // Leaving on a token outside the set is the normal exit; whether that token is
                  // valid is decided by the caller.
                  break _loop30;
               }

            } while (true);
             }
         }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      // Recovery target is followSegment, the set shared by the command-level and list rules.
      consumeUntil(SvgPathParser.followSegment);
    }
}

/**
 * Like parseMoveTo but brackets the implicit lines: moveTo, then beginPath, then the mandatory
 * line list, then closePath, all with "No" because isRelative stays false. Only moveTo is guarded,
 * so beginPath and closePath still run when the first pair came back null. If the separator check
 * throws after beginPath, closePath is skipped and recovery goes to followPath.
 */
public final void parseMoveSequence() throws SourceParseException, ScriptException{
        boolean isRelative = false;
        String[] tCoord = null;
        
        try {      // for error handling
         tCoord=parseCoordinatePair();
        
                if (tCoord != null)
                pathBuilder.moveTo( tCoord[0] , tCoord[1] , isRelative ? "Yes" : "No" );
        pathBuilder.beginPath();
                    
            // optional
            switch ( LA(1)) {
            case 6:
            case 7:
            case 4:
            case 5:
            {
               break;
            }
            case 12:
            {
               match(12);
               break;
            }
            default:
            {
               throw new NoViableTreeException(LT(1), getFilename());
            }
             }
             parseCoordinateList(isRelative ? "Yes" : "No");
        pathBuilder.closePath();

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followPath);
    }
}

public final void parseSubpathList() throws SourceParseException, ScriptException{
        
        
        try {      // for error handling
         switch ( LA(1)) {
         // EOF (type 1) as the first token means empty path data: nothing is consumed and no
         // handler call is made.
         case 1:
         {
            break;
         }
         // ABS_MOVE (13) or REL_MOVE (14) starts the subpath run; any other first token is
         // reported and skipped to followPath, and the method then returns without retrying.
         case 13:
         case 14:
         {
            parseSubpaths();
            break;
         }
         default:
         {
            throw new NoViableTreeException(LT(1), getFilename());
         }
          }

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followPath);
    }
}

public final void parseSubpaths() throws SourceParseException, ScriptException{
        
        
        try {      // for error handling
         {
         // _cnt15 counts subpaths read so far; a non-move token ends the loop only once at least
         // one subpath has been parsed, otherwise it is an error. Input with two move-led subpaths
         // runs parseSubpath twice and then stops at the first token that is neither ABS_MOVE nor
         // REL_MOVE.
         int _cnt15=0;
         _loop15:
            do {
               if ((LA(1)==13||LA(1)==14)) {
                  parseSubpath();
               }
               else {
                  if ( _cnt15>=1 ) { break _loop15; } else {throw new NoViableTreeException(LT(1), getFilename());}
               }

               _cnt15++;
            } while (true);
             }

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followPath);
    }
}

/**
 * A subpath is its opening move followed by zero or more commands recognised by token types 15
 * through 31 (CLOSE_PATH to REL_ARC). A move token or EOF ends the loop, which lets parseSubpaths
 * start the next subpath. Recovery here uses followCommand rather than followSegment.
 */
public final void parseSubpath() throws SourceParseException, ScriptException{
        
        
        try {      // for error handling
         parseSubpathStart();
         {
         _loop20:
            do {
               if ((LA(1) >= 15 && LA(1) <= 31)) {
                  parseCommand();
               }
               else {
                  break _loop20;
               }

            } while (true);
             }

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followCommand);
    }
}

/**
 * Matches ABS_MOVE or REL_MOVE, with REL_MOVE setting isRelative so the move and any implicit
 * lines after it get "Yes". moveTo is guarded by the pair check but beginPath is not, so a subpath
 * whose first pair failed still begins a path. For pairs {"1","2"} then {"3","4"} after REL_MOVE
 * the calls are moveTo("1","2","Yes"), beginPath, lineTo("3","4","Yes").
 */
public final void parseSubpathStart() throws SourceParseException, ScriptException{
        boolean isRelative = false;
        String[] tCoord = null;
        
        try {      // for error handling
         switch ( LA(1)) {
         case 13:
         {
            match(13);
            break;
         }
         case 14:
         {
            match(14);
            isRelative = true;
            break;
         }
         default:
         {
            throw new NoViableTreeException(LT(1), getFilename());
         }
          }
         tCoord=parseCoordinatePair();
        
                if (tCoord != null)
                pathBuilder.moveTo( tCoord[0] , tCoord[1] , isRelative ? "Yes" : "No" );
        pathBuilder.beginPath();
                    
            // optional
            switch ( LA(1)) {
            // A command, another move or EOF right after the pair means there are no implicit
            // lines and nothing more is consumed.
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 1:
            {
               break;
            }
            // A number or COMMA after the pair means an implicit line list follows with the move's
            // relativity.
            case 4:
            case 5:
            case 6:
            case 7:
            case 12:
            {
               // optional
               switch ( LA(1)) {
               // The outer case has already confirmed a number or COMMA at LA(1), so this switch
               // only decides whether a COMMA must be matched before the list.
               case 6:
               case 7:
               case 4:
               case 5:
               {
                  break;
               }
               case 12:
               {
                  match(12);
                  break;
               }
               default:
               {
                  throw new NoViableTreeException(LT(1), getFilename());
               }
                }
                parseCoordinateList(isRelative ? "Yes" : "No");
               break;
            }
            default:
            {
               throw new NoViableTreeException(LT(1), getFilename());
            }
             }

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followSegment);
    }
}

/**
 * Dispatches on the command token; each family takes an absolute then a relative type: 16/17 line,
 * 18/19 horizontal, 20/21 vertical, 22/23 cubic, 24/25 smooth cubic, 26/27 quadratic, 28/29 smooth
 * quadratic, 30/31 arc, with 15 for close. The called rule matches the command token itself, so
 * this method consumes nothing unless it has to recover.
 */
public final void parseCommand() throws SourceParseException, ScriptException{
        
        
        try {      // for error handling
         switch ( LA(1)) {
         case 15:
         {
            parseClose();
            break;
         }
         case 16:
         case 17:
         {
            parseLine();
            break;
         }
         case 18:
         case 19:
         {
            parseHLine();
            break;
         }
         case 20:
         case 21:
         {
            parseVLine();
            break;
         }
         case 22:
         case 23:
         {
            parseCubicBezier();
            break;
         }
         case 24:
         case 25:
         {
            parseSmoothCubic();
            break;
         }
         case 26:
         case 27:
         {
            parseQuadBezier();
            break;
         }
         case 28:
         case 29:
         {
            parseSmoothQuad();
            break;
         }
         case 30:
         case 31:
         {
            parseArc();
            break;
         }
         default:
         {
            throw new NoViableTreeException(LT(1), getFilename());
         }
          }

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followSegment);
    }
}

/**
 * The close command takes no operands, so after closePath the loop in parseSubpath goes straight
 * to the next token.
 */
public final void parseClose() throws SourceParseException, ScriptException{
        
        
        try {      // for error handling
         match(15);
        pathBuilder.closePath();    

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followSegment);
    }
}

/**
 * REL_LINE (17) sets isRelative, which is converted once to "Yes" or "No" and passed with every
 * lineTo of the run. At least one pair must follow, because parseCoordinateList requires its first
 * pair.
 */
public final void parseLine() throws SourceParseException, ScriptException{
        boolean isRelative = false;
        
        try {      // for error handling
         switch ( LA(1)) {
         case 16:
         {
            match(16);
            break;
         }
         case 17:
         {
            match(17);
            isRelative = true;
            break;
         }
         default:
         {
            throw new NoViableTreeException(LT(1), getFilename());
         }
          }
         parseCoordinateList(isRelative ? "Yes":"No");

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followSegment);
    }
}

/**
 * Same shape as parseLine, but the operands are single numbers handed to parseHLineList, each
 * becoming an hLineTo with one coordinate.
 */
public final void parseHLine() throws SourceParseException, ScriptException{
        boolean isRelative = false;
        
        try {      // for error handling
         
         switch ( LA(1)) {
         case 18:
         {
            match(18);
            break;
         }
         case 19:
         {
            match(19);
            isRelative = true;
            break;
         }
         default:
         {
            throw new NoViableTreeException(LT(1), getFilename());
         }
          }
         parseHLineList(isRelative ? "Yes" : "No");
        
    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followSegment);
    }
}

/**
 * Same shape as parseHLine; REL_VLINE (21) sets relativity and each number becomes a vLineTo.
 */
public final void parseVLine() throws SourceParseException, ScriptException{
        boolean isRelative = false;
        
        try {      // for error handling
         
         switch ( LA(1)) {
         case 20:
         {
            match(20);
            break;
         }
         case 21:
         {
            match(21);
            isRelative = true;
            break;
         }
         default:
         {
            throw new NoViableTreeException(LT(1), getFilename());
         }
          }
         parseVLineList(isRelative ? "Yes" : "No");
        
    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followSegment);
    }
}

/**
 * REL_CBEZIER (23) sets relativity; the operands are groups of three pairs read by parseCubicList,
 * one cubicTo per complete group.
 */
public final void parseCubicBezier() throws SourceParseException, ScriptException{
        
        boolean isRelative = false;
        
        try {      // for error handling
         
         switch ( LA(1)) {
         case 22:
         {
            match(22);
            break;
         }
         case 23:
         {
            match(23);
            isRelative = true;
            break;
         }
         default:
         {
            throw new NoViableTreeException(LT(1), getFilename());
         }
          }
         parseCubicList(isRelative ? "Yes" : "No");
        
    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followSegment);
    }
}

/**
 * Smooth cubic operands are groups of two pairs, read by parseSmoothCubicList and emitted through
 * cubicPairTo.
 */
public final void parseSmoothCubic() throws SourceParseException, ScriptException{
        
        boolean isRelative = false;
        
        try {      // for error handling
         
         switch ( LA(1)) {
         case 24:
         {
            match(24);
            break;
         }
         case 25:
         {
            match(25);
            isRelative = true;
            break;
         }
         default:
         {
            throw new NoViableTreeException(LT(1), getFilename());
         }
          }
         parseSmoothCubicList(isRelative ? "Yes" : "No");
        
    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followSegment);
    }
}

/**
 * Quadratic operands are groups of two pairs, read by parseQuadList and emitted through quadTo.
 */
public final void parseQuadBezier() throws SourceParseException, ScriptException{
        
        boolean isRelative = false;
        
        try {      // for error handling
         
         switch ( LA(1)) {
         case 26:
         {
            match(26);
            break;
         }
         case 27:
         {
            match(27);
            isRelative = true;
            break;
         }
         default:
         {
            throw new NoViableTreeException(LT(1), getFilename());
         }
          }
         parseQuadList(isRelative ? "Yes" : "No");
        
    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followSegment);
    }
}

/**
 * Smooth quadratic segments take a single pair each, so the operands go to parseSinglePointList
 * and become addPoint calls.
 */
public final void parseSmoothQuad() throws SourceParseException, ScriptException{
        
        boolean isRelative = false;
        
        try {      // for error handling
         
         switch ( LA(1)) {
         case 28:
         {
            match(28);
            break;
         }
         case 29:
         {
            match(29);
            isRelative = true;
            break;
         }
         default:
         {
            throw new NoViableTreeException(LT(1), getFilename());
         }
          }
         parseSinglePointList(isRelative ? "Yes" : "No");
        
    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followSegment);
    }
}

/**
 * Arc operands are read by parseArcSequence as groups of radii, rotation, two flags and an
 * endpoint; REL_ARC (31) sets the "Yes" flag passed with every arcTo of the run.
 */
public final void parseArc() throws SourceParseException, ScriptException{
        boolean isRelative = false;
        
        try {      // for error handling
         
         switch ( LA(1)) {
         case 30:
         {
            match(30);
            break;
         }
         case 31:
         {
            match(31);
            isRelative = true;
            break;
         }
         default:
         {
            throw new NoViableTreeException(LT(1), getFilename());
         }
          }
         parseArcSequence(isRelative ? "Yes" : "No");
        
    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followSegment);
    }
}

/**
 * Emits hLineTo for the first number, then for each further number while the lookahead is in
 * followComma, with an optional COMMA between values. A number that failed comes back null from
 * parseNumber and is dropped, while the run goes on; for a first value "5" with "No" the first
 * call is hLineTo("5","No").
 */
public final void parseHLineList(
         String isRelative 
         ) throws SourceParseException, ScriptException{
        
        String n1 = null;
        String n2;
        
        try {      // for error handling
         n1=parseNumber();
                    
            if (n1 != null)
            pathBuilder.hLineTo(n1,isRelative);
                    
         {
         _loop42:
            do {
               if (followComma.get(LA(1))) {
                  // optional
                  switch ( LA(1)) {
                  case 6:
                  case 7:
                  case 4:
                  case 5:
                     {
                       break;
                    }
                  case 12:
                    {
                       match(12);
                       break;
                    }
                  default:
                     {
                       throw new NoViableTreeException(LT(1), getFilename());
                    }
                   }
                   n2=parseNumber();
                  
                          if (n2 != null)
                          pathBuilder.hLineTo(n2, isRelative);
                        
               }
               else {
                  break _loop42;
               }

            } while (true);
             }

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followSegment);
    }
}

/**
 * Wraps parseNumberToken and returns its text, or null once a number token could not be read and
 * recovery ran; callers test for null before emitting anything.
 */
public final String parseNumber() throws SourceParseException, ScriptException{
        
        String response = null;
        
        try {      // for error handling
         response=parseNumberToken();
        
    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followCoord);
    }
 return response ;
}

/**
 * Mirrors parseHLineList but sends each number to vLineTo, reusing the same relativity string for
 * every value in the run.
 */
public final void parseVLineList(
         String isRelative 
         ) throws SourceParseException, ScriptException{
        
        String n1  ;
        String n2;
        
        try {      // for error handling
         n1=parseNumber();
        
                    if (n1 != null)
                    pathBuilder.vLineTo(n1,isRelative);
                    
         {
         _loop38:
            do {
               if (followComma.get(LA(1))) {
                  // optional
                  switch ( LA(1)) {
                  case 6:
                  case 7:
                  case 4:
                  case 5:
                     {
                       break;
                    }
                  case 12:
                    {
                       match(12);
                       break;
                    }
                  default:
                     {
                       throw new NoViableTreeException(LT(1), getFilename());
                    }
                   }
                   n2=parseNumber();
                   
                        if (n2 != null)
                        pathBuilder.vLineTo(n2, isRelative);
                    
               }
               else {
                  break _loop38;
               }

            } while (true);
             }

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followSegment);
    }
}

/**
 * Reads one cubic segment, then more while the lookahead is in followComma, each optionally
 * preceded by a COMMA. A failure inside a segment is recovered in parseCubicSegment itself, so
 * this loop continues with whatever token follows.
 */
public final void parseCubicList(
         String isRelative 
         ) throws SourceParseException, ScriptException{
        
        
        try {      // for error handling
         parseCubicSegment( isRelative );
        {
         _loop46:
            do {
               if (followComma.get(LA(1))) {
                  // optional
                  switch ( LA(1)) {
                  case 6:
                  case 7:
                  case 4:
                  case 5:
                     {
                       break;
                    }
                  case 12:
                    {
                       match(12);
                       break;
                    }
                  default:
                     {
                       throw new NoViableTreeException(LT(1), getFilename());
                    }
                   }
                   parseCubicSegment( isRelative );
                  
               }
               else {
                  break _loop46;
               }

            } while (true);
             }

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followSegment);
    }
}

/**
 * Reads three pairs with an optional COMMA before the second and third. cubicTo is issued only if
 * all three are non-null; pairs {"1","2"}, {"3","4"}, {"5","6"} with "No" give
 * cubicTo("1","2","3","4","5","6","No"). A bad separator is recovered here to followCoord,
 * dropping the whole segment.
 */
public final void parseCubicSegment(
         String isRelative 
         ) throws SourceParseException, ScriptException{
        
        String[] t1;String[] t2;String[] t3;
        
        
        try {      // for error handling
         t1=parseCoordinatePair();
                    
         // optional
            switch ( LA(1)) {
            case 6:
            case 7:
            case 4:
            case 5:
            {
               break;
            }
            case 12:
            {
               match(12);
               break;
            }
            default:
            {
               throw new NoViableTreeException(LT(1), getFilename());
            }
             }
             t2=parseCoordinatePair();
                    
         // optional
            switch ( LA(1)) {
            case 6:
            case 7:
            case 4:
            case 5:
            {
               break;
            }
            case 12:
            {
               match(12);
               break;
            }
            default:
            {
               throw new NoViableTreeException(LT(1), getFilename());
            }
             }
             t3=parseCoordinatePair();
            
                if (t1 != null && t2 != null && t3 != null)
                pathBuilder.cubicTo(
                            t1[0],        
                                t1[1],        
                                t2[0],        
                                t2[1],        
                                t3[0],        
                                t3[1],        
                                isRelative
                            );
                        
        
    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followCoord);
    }
}

/**
 * Repeats parseCubicPair with the same followComma test and optional COMMA as the other lists;
 * each pass yields at most one cubicPairTo.
 */
public final void parseSmoothCubicList(
         String isRelative 
         ) throws SourceParseException, ScriptException{
        
        
        try {      // for error handling
         parseCubicPair( isRelative );
        {
         _loop34:
            do {
               if (followComma.get(LA(1))) {
                  // optional
                  switch ( LA(1)) {
                  case 6:
                  case 7:
                  case 4:
                  case 5:
                     {
                       break;
                    }
                  case 12:
                    {
                       match(12);
                       break;
                    }
                  default:
                     {
                       throw new NoViableTreeException(LT(1), getFilename());
                    }
                   }
                   parseCubicPair( isRelative );
                        
               }
               else {
                  break _loop34;
               }

            } while (true);
             }

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followSegment);
    }
}

/**
 * Reads two pairs and emits cubicPairTo with four coordinates in read order only when both parsed;
 * either null pair drops the segment.
 */
public final void parseCubicPair(
         String isRelative 
         ) throws SourceParseException, ScriptException{
        
        String[] t1;String[] t2;
        
        
        try {      // for error handling
         t1=parseCoordinatePair();
                    
         // optional
            switch ( LA(1)) {
            case 6:
            case 7:
            case 4:
            case 5:
            {
               break;
            }
            case 12:
            {
               match(12);
               break;
            }
            default:
            {
               throw new NoViableTreeException(LT(1), getFilename());
            }
             }
             t2=parseCoordinatePair();
            
                if (t1 != null && t2 != null)
                pathBuilder.cubicPairTo(
                            t1[0],        
                                t1[1],        
                                t2[0],        
                                t2[1],        
                                isRelative
                            );
                        
        
    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followCoord);
    }
}

/**
 * Same loop as parseSmoothCubicList, but each group goes through parseQuadPair.
 */
public final void parseQuadList(
         String isRelative 
         ) throws SourceParseException, ScriptException{
        
        
        try {      // for error handling
         parseQuadPair( isRelative );
        {
         _loop50:
            do {
               if (followComma.get(LA(1))) {
                  // optional
                  switch ( LA(1)) {
                  case 6:
                  case 7:
                  case 4:
                  case 5:
                     {
                       break;
                    }
                  case 12:
                    {
                       match(12);
                       break;
                    }
                  default:
                     {
                       throw new NoViableTreeException(LT(1), getFilename());
                    }
                   }
                   parseQuadPair( isRelative );
                    
               }
               else {
                  break _loop50;
               }

            } while (true);
             }

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followSegment);
    }
}

/**
 * Reads two pairs and sends them to quadTo in read order only when both are present.
 */
public final void parseQuadPair(
         String isRelative 
         ) throws SourceParseException, ScriptException{
        
        String[] t1;String[] t2;
        
        
        try {      // for error handling
         t1=parseCoordinatePair();
                    
         // optional
            switch ( LA(1)) {
            case 6:
            case 7:
            case 4:
            case 5:
            {
               break;
            }
            case 12:
            {
               match(12);
               break;
            }
            default:
            {
               throw new NoViableTreeException(LT(1), getFilename());
            }
             }
             t2=parseCoordinatePair();
            
                if (t1 != null && t2 != null)
                pathBuilder.quadTo(
                            t1[0],        
                                t1[1],        
                                t2[0],        
                                t2[1],        
                                isRelative
                            );
                        
        
    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followCoord);
    }
}

/**
 * Repeats parseSinglePoint while the lookahead is in followComma, with an optional COMMA before
 * each further point.
 */
public final void parseSinglePointList(
         String isRelative 
         ) throws SourceParseException, ScriptException{
        
        
        try {      // for error handling
         parseSinglePoint( isRelative );
        {
         _loop54:
            do {
               if (followComma.get(LA(1))) {
                  // optional
                  switch ( LA(1)) {
                  case 6:
                  case 7:
                  case 4:
                  case 5:
                     {
                       break;
                    }
                  case 12:
                    {
                       match(12);
                       break;
                    }
                  default:
                     {
                       throw new NoViableTreeException(LT(1), getFilename());
                    }
                   }
                   parseSinglePoint( isRelative);
                  
               }
               else {
                  break _loop54;
               }

            } while (true);
             }

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followSegment);
    }
}

/**
 * One pair per segment; a null pair is skipped without a builder call, since parseCoordinatePair
 * already reported the error.
 */
public final void parseSinglePoint(
         String isRelative 
         ) throws SourceParseException, ScriptException{
  
    try {      // for error handling
         String[] nPoint = parseCoordinatePair();   
         if (nPoint != null)
         pathBuilder.addPoint( nPoint[0] , nPoint[1], isRelative);                                

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followCoord);
    }

}

/**
 * Reads one set of arc arguments, then more while the lookahead is in followFlag. This separator
 * switch admits only POS_FLOAT, POS_INT or COMMA, because the next argument is a radius read by
 * parsePositiveNumber; a negative number here is an error, not the start of another arc.
 */
public final void parseArcSequence(
         String isRelative 
         ) throws SourceParseException, ScriptException{
        
        
        try {      // for error handling
         parseArcArgs( isRelative );
        {
         _loop58:
            do {
               if (followFlag.get(LA(1))) {
                  // optional
                  switch ( LA(1)) {
                  case 6:
                  case 4:
                     {
                       break;
                    }
                  case 12:
                    {
                       match(12);
                       break;
                    }
                  default:
                     {
                       throw new NoViableTreeException(LT(1), getFilename());
                    }
                   }
                   parseArcArgs( isRelative );
                  
               }
               else {
                  break _loop58;
               }

            } while (true);
             }

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followSegment);
    }
}

public final void parseArcArgs(
         String isRelative 
         ) throws SourceParseException, ScriptException{
   
    String radiusX;
    String radiusY;
    String n;
    String largeArc;String sweep;String[] to;
    String[] coord = null;
   
    // Reads, in order, x radius, y radius, a rotation number, the large-arc flag, the sweep flag
    // and the endpoint pair. Each separator switch admits only the tokens the next value can start
    // with: positive numbers before the y radius, any number before the rotation and endpoint, and
    // POS_INT alone before each flag.
    try {      // for error handling
         // Radii go through parsePositiveNumber, which accepts only POS_FLOAT or POS_INT, so a
         // negative radius throws.
         radiusX=parsePositiveNumber();
        
         // optional
            switch ( LA(1)) {
            case 4:
            case 6:
            {
               break;
            }
            case 12:
            {
               match(12);
               break;
            }
            default:
            {
               throw new NoViableTreeException(LT(1), getFilename());
            }
             }
             radiusY=parsePositiveNumber();
           
            // optional
            switch ( LA(1)) {
            case 6:
            case 7:
            case 4:
            case 5:
            {
               break;
            }
            case 12:
            {
               match(12);
               break;
            }
            default:
            {
               throw new NoViableTreeException(LT(1), getFilename());
            }
             }
             // The rotation is read with parseNumberToken directly, so any of the four number
             // types is allowed and recovery for it skips to followCoord.
             n=parseNumberToken();
        
            // optional
            switch ( LA(1)) {
            case 6:
            {
               break;
            }
            case 12:
            {
               match(12);
               break;
            }
            default:
            {
               throw new NoViableTreeException(LT(1), getFilename());
            }
             }
             largeArc=parseFlag();
            
            // optional
            switch ( LA(1)) {
            case 6:
            {
               break;
            }
            case 12:
            {
               match(12);
               break;
            }
            default:
            {
               throw new NoViableTreeException(LT(1), getFilename());
            }
             }
             sweep=parseFlag();
            
            // optional
            switch ( LA(1)) {
            case 6:
            case 7:
            case 4:
            case 5:
            {
               break;
            }
            case 12:
            {
               match(12);
               break;
            }
            default:
            {
               throw new NoViableTreeException(LT(1), getFilename());
            }
             }
             to=parseCoordinatePair();
            
                      // arcTo runs only when both radii, the rotation and the endpoint were read;
                      // radii "5","5", rotation "0", flags "Yes" and "No" and endpoint {"10","10"}
                      // give arcTo("5","5","0","Yes","No","10","10",isRelative).
                      if (radiusX != null && radiusY != null && n != null && to != null)
                      pathBuilder.arcTo(
                            radiusX,        
                                radiusY,        
                                n,
                                largeArc,
                                sweep,
                                to[0],
                                to[1],
                                isRelative
                            );
                        

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      // Recovery skips to followNumberPair, a set no other rule uses, dropping the rest of this
      // arc's arguments.
      consumeUntil(SvgPathParser.followNumberPair);
    }
}

/**
 * Returns the text of a POS_FLOAT (4) or POS_INT (6) token, or null after any other token has been
 * reported; recovery skips to followComma.
 */
public final String parsePositiveNumber() throws SourceParseException, ScriptException{
        
        String response = null;
        
        try {      // for error handling
             switch ( LA(1)) {
             case 4:
             {
                BaseToken n=LT(1);
                match(4);
                response = n.getText();
                break;
             }
             case 6:
             {
                BaseToken n=LT(1);
                match(6);
                response = n.getText();
                break;
             }
             default:
             {
                throw new NoViableTreeException(LT(1), getFilename());
             }
              }
    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followComma);
    }
 return response ;
}

/**
 * Accepts exactly the four number token types, 4 to 7, and returns the token text unchanged; no
 * numeric conversion happens in this class, so values reach the handler as strings.
 */
public final String parseNumberToken() throws SourceParseException, ScriptException{
        
        String response = null;BaseToken n;BaseToken n2;BaseToken n3;BaseToken n4;
        
        try {      // for error handling
         switch ( LA(1)) {
         case 4:
         {
            n=LT(1);
            match(4);
            response = n.getText() ;
            break;
         }
         case 5:
         {
            n2=LT(1);
            match(5);
            response = n2.getText() ;
            break;
         }
         case 6:
         {
            n3=LT(1);
            match(6);
            response = n3.getText() ;
            break;
         }
         case 7:
         {
            n4=LT(1);
            match(7);
            response = n4.getText() ;
            break;
         }
         default:
         {
            throw new NoViableTreeException(LT(1), getFilename());
         }
          }

    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followCoord);
    }
 return response ;
}

/**
 * A flag must be a POS_INT token whose text is exactly "0" or "1"; "0" maps to "No" and "1" to
 * "Yes". A POS_INT with other text, such as "2", passes match but raises NamedError with the
 * failed condition as its message.
 */
public final String parseFlag() throws SourceParseException, ScriptException{
        
        String response = null;BaseToken id;
        
        try {      // for error handling
         id=LT(1);
         match(6);
        
                    if (! (id.getText().equals("0") || id.getText().equals("1")) ) {
               throw new NamedError("id.getText().equals(\"0\") || id.getText().equals(\"1\")");
               }
        response = id.getText().equals("0")?"No":"Yes";
        
    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(SvgPathParser.followComma);
    }
 return response ;
}

// Token names, indexed by token type
public static final String[] _tokenNames = {
  "<0>",
  "EOF",
  "<2>",
  "NULL_TREE_LOOKAHEAD",
  "POS_FLOAT",
  "NEG_FLOAT",
  "POS_INT",
  "NEG_INT",
  "WHITE_SPACE",
  "ASCII_DIGIT",
  "EXPONENT",
  "NUMBER",
  "COMMA",
  "ABS_MOVE",
  "REL_MOVE",
  "CLOSE_PATH",
  "ABS_LINE",
  "REL_LINE",
  "ABS_HLINE",
  "REL_HLINE",
  "ABS_VLINE",
  "REL_VLINE",
  "ABS_CBEZIER",
  "REL_CBEZIER",
  "ABS_CBEZIER_SMOOTH",
  "REL_CBEZIER_SMOOTH",
  "ABS_QBEZIER",
  "REL_QBEZIER",
  "ABS_QBEZIER_SMOOTH",
  "REL_QBEZIER_SMOOTH",
  "ABS_ARC",
  "REL_ARC"
};
  
/**
 * Each follow set is a LongBitSet over a two-word array with only the first word filled; the sets
 * are skip targets for consumeUntil during recovery, and followComma and followFlag also serve as
 * loop-continuation tests. followPath is the target of parseMoveTo, parseMoveSequence,
 * parseSubpathList and parseSubpaths.
 */
private static final long[] buildFollowPath() {
    long[] tmp = new long[2];
    tmp[0] = 2L;   
return tmp;
}

/**
 * followCoord is the recovery target of parseCoordinatePair, parseNumber, parseNumberToken,
 * parseCubicSegment, parseCubicPair, parseQuadPair and parseSinglePoint.
 */
public static final LongBitSet followPath = new LongBitSet(buildFollowPath());	private static final long[] buildFollowCoord() {
    long[] tmp = new long[2];
    tmp[0] = 4294963442L;   
    return tmp;
}

/**
 * followComma decides whether the coordinate, horizontal, vertical, cubic, smooth cubic, quadratic
 * and single-point lists read another item, and is the recovery target of parsePositiveNumber and
 * parseFlag.
 */
public static final LongBitSet followCoord = new LongBitSet(buildFollowCoord());	private static final long[] buildFollowComma() {
    long[] tmp = new long[2];
    tmp[0] = 4336L;   
    return tmp;
}

/**
 * followSegment is the recovery target of parseCommand, each command rule, each list rule,
 * parseCoordinateList and parseSubpathStart.
 */
public static final LongBitSet followComma = new LongBitSet(buildFollowComma());	private static final long[] buildFollowSegment() {
    long[] tmp = new long[2];
    tmp[0] = 4294959106L;   
    return tmp;
}

/**
 * followCommand is used only by parseSubpath, so an error escaping a subpath skips to this set
 * before parseSubpaths tests for another move.
 */
public static final LongBitSet followSegment = new LongBitSet(buildFollowSegment());	private static final long[] buildFollowCommand() {
    long[] tmp = new long[2];
    tmp[0] = 24578L;   
    return tmp;
}

/**
 * followFlag is used only as the continuation test in parseArcSequence, deciding whether another
 * set of arc arguments follows.
 */
public static final LongBitSet followCommand = new LongBitSet(buildFollowCommand());	private static final long[] buildFollowFlag() {
    long[] tmp = new long[2];
    tmp[0] = 4176L;   
    return tmp;
}

public static final LongBitSet followFlag = new LongBitSet(buildFollowFlag());	private static final long[] buildFollowNumberPair() {
    long[] tmp = new long[2];
    tmp[0] = 4294963282L;   
    return tmp;
}

public static final LongBitSet followNumberPair = new LongBitSet(buildFollowNumberPair());
}
