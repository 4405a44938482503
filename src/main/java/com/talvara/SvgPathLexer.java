/*
 * Splits SVG path data into tokens, one per call to evaluate, which dispatches on the next
 * character to a method for that token kind. Whitespace runs are consumed without producing a
 * token. Numbers become one of four number types depending on sign and on whether a fraction or
 * exponent is present. Commas and command letters get their own types, with Z and z sharing one.
 * Every token method records the buffer length before consuming and uses the characters consumed
 * since then as the token text, leaving the result in currentToken, which evaluate returns or
 * skips when it is null. Stream and parse exceptions are rewrapped before leaving evaluate.
 */
package com.talvara;

import java.io.Reader;
import java.util.Hashtable;

public class SvgPathLexer extends AbstractLexer implements TokenStream {
    private ErrorSink listener = null;
    
    public void setListener(ErrorSink listener) {
        this.listener = listener;
    }

    /**
     * Wraps the reader in a CharStream and passes it down the constructor chain to the ParseState
     * form.
     */
    public SvgPathLexer(Reader reader) {
        this(new CharStream(reader));
    }
    public SvgPathLexer(LookaheadBuffer buffer) {
        this(new ParseState(buffer));
    }
    /**
     * Sets up case-sensitive, raw-character lexing with an empty keyword table; upper- and
     * lower-case command letters are told apart by the switch in evaluate.
     */
    public SvgPathLexer(ParseState state) {
        super(state);
        caseSensitive = true;
        setRawChars(true);
        keywords = new Hashtable();
    }

    /**
     * Returns the next token that is not whitespace. Each pass starts a fresh token and dispatches
     * on one character of lookahead, calling the token method with true so it builds a token.
     */
    public BaseToken evaluate() throws ScriptException  {
        int _sourceIndex_ = 0;
        for (;;) {
            startToken();
            try {
                try {
                    // Signs and a leading dot start a number too, so '-' and '.' never come back
                    // as tokens of their own; for example "-.5" is read whole by parseNumber.
                    switch (peek(1)) {
                    case '\t':
                    case '\n':
                    case '\r':
                    case ' ':
                    {
                        skipWhitespace(true);
                        break;
                    }
                    case '+':
                    case '-':
                    case '.':
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                    {
                        parseNumber(true);
                        break;
                    }
                    case ',':
                    {
                        parseComma(true);
                        break;
                    }
                    // Command letters map one to one onto reader methods, upper and lower case
                    // separately, except Z and z, which share readLiteralZ.
                    case 'M':
                    {
                        readLiteralM(true);
                        break;
                    }
                    case 'm':
                    {
                        readLiteralLowerM(true);
                        break;
                    }
                    case 'Z':
                    case 'z':
                    {
                        readLiteralZ(true);
                        break;
                    }
                    case 'L':
                    {
                        readLiteralL(true);
                        break;
                    }
                    case 'l':
                    {
                        readLiteralLowerL(true);
                        break;
                    }
                    case 'H':
                    {
                        readLiteralH(true);
                        break;
                    }
                    case 'h':
                    {
                        readLiteralLowerH(true);
                        break;
                    }
                    case 'V':
                    {
                        readLiteralV(true);
                        break;
                    }
                    case 'v':
                    {
                        readLiteralLowerV(true);
                        break;
                    }
                    case 'C':
                    {
                        readLiteralC(true);
                        break;
                    }
                    case 'c':
                    {
                        readLiteralLowerC(true);
                        break;
                    }
                    case 'S':
                    {
                        readLiteralS(true);
                        break;
                    }
                    case 's':
                    {
                        readLiteralLowerS(true);
                        break;
                    }
                    case 'Q':
                    {
                        readLiteralQ(true);
                        break;
                    }
                    case 'q':
                    {
                        readLiteralLowerQ(true);
                        break;
                    }
                    case 'T':
                    {
                        readLiteralT(true);
                        break;
                    }
                    case 't':
                    {
                        readLiteralLowerT(true);
                        break;
                    }
                    case 'A':
                    {
                        readLiteralA(true);
                        break;
                    }
                    case 'a':
                    {
                        readLiteralLowerA(true);
                        break;
                    }
                        default: {
                            if (peek(1) == '\uffff') {
                                init();
                                currentToken = createToken(1);
                                
                            }
                            else {
                                throw new NoViableCharException(peek(1),getSourceName(),getLine(),getPosition());
                            }
                        }
                    }
                    // Whitespace leaves currentToken null, so the loop starts another token
                    // instead of returning.
                    if (currentToken == null)
                        {
                        continue;// ignored token
                    }
                    int index = this.currentToken.getIndex();
                    this.currentToken.setIndex(index);
                    
                    return currentToken;
                }
                catch (SourceParseException ex) {
                    // convert to a WrappedParseException
                    throw new WrappedParseException(ex);
                }
            }
            catch (CharStreamException ex) {
                // I/O failures inside the character stream are rethrown as WrappedIOException
                // carrying the underlying cause; any other stream error becomes a ScriptException
                // built from its message.
                if (ex instanceof CharStreamIOException) {
                    CharStreamIOException wrap = (CharStreamIOException)ex;
                    throw new WrappedIOException(wrap.cause);
                }
                
                
                throw new ScriptException(ex.getMessage());
            }
        }
        
    }

    
    /** Whitespace is consumed and skipped; no token is produced for it. */
    public final void skipWhitespace(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=8;
        
        // Counts consumed characters, so a non-whitespace character ends the loop only after at
        // least one was read. evaluate calls this only at whitespace, so the throw is reached only
        // by a direct call at some other character.
        int _cnt=0;
        _loop:
        for (;;) {

            switch ( peek(1)) {
            case '\t':
            {
                expectChar('\t');
                break;
            }
            case '\n':
            {
                expectChar('\n');
                break;
            }
            case '\r':
            {
                expectChar('\r');
                break;
            }
            case ' ':
            {
                expectChar(' ');
                break;
            }
            default:
            {
                if ( _cnt>=1 ) { break _loop; }
                
                throw new NoViableCharException(peek(1),getSourceName(),getLine(),getPosition());            }
            }
            _cnt++;
        }
        // whitespace is skipped
        _ttype = -1;
        
        
        // _ttype was set to -1 just above, so this block never runs and currentToken ends as null
        // whatever _createToken says.
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Consumes e or E, an optional sign and one or more digits, as in "e-12" or "E5". An e
     * followed by anything else, or a sign with no digit after it, throws NoViableCharException.
     * parseNumber calls this with false, so no type 10 token is built and the characters simply
     * join the number's text.
     */
    protected final void parseExponent(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=10;
        
        switch ( peek(1)) {
        case 'e':
        {
            expectChar('e');
            break;
        }
        case 'E':
        {
            expectChar('E');
            break;
        }
        default:
        {
            throw new NoViableCharException(peek(1),getSourceName(),getLine(),getPosition());        }
        }
        // A digit is only checked here, not consumed; the loop below reads it.
        switch ( peek(1)) {
        case '+':
        {
            expectChar('+');
            break;
        }
        case '-':
        {
            expectChar('-');
            break;
        }
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
        {
            break;
        }
        default:
        {
            throw new NoViableCharException(peek(1),getSourceName(),getLine(),getPosition());        }
        }
        int _cnt=0;
        for (;;) {

            if ((peek(1) >= '0') && (peek(1) <= '9')) {
                expectRange('0','9');
            }
            else {
                break;
            }
            
            _cnt++;
        }
        if ( _cnt>=1 ) { } else {throw new NoViableCharException(peek(1),getSourceName(),getLine(),getPosition());    }
        
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        // With _createToken false this stores null, which parseNumber overwrites when it assigns
        // currentToken after this returns.
        currentToken=token;
        return;
    }
    

    
    /** Reads a signed integer or decimal number with an optional exponent. */

    public final void parseNumber(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        // Every path that reaches token creation overwrites 11 with 4, 5, 6 or 7, so no type 11
        // token is built here.
        int _ttype=11;
        
        // Only a leading '-' sets this; a '+' is consumed but gives the same types as no sign at
        // all.
        boolean isNeg = false;
        
        switch ( peek(1)) {
        case '+':
        {
            expectChar('+');
            break;
        }
        case '-':
        {
            expectChar('-');
            isNeg = true;
            break;
        }
        case '.':
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
        {
            break;
        }
        default:
        {
            throw new NoViableCharException(peek(1),getSourceName(),getLine(),getPosition());        }
        }
        // After the optional sign, a leading dot needs at least one digit after it (".5", "-.5"),
        // while a leading digit run may be followed by a dot with no digits ("3."). A sign
        // followed by neither a dot nor a digit throws at the default branch.
        switch ( peek(1)) {
        case '.':
        {
            expectChar('.');
            int _cnt3=0;
            for (;;) {

                if ((peek(1) >= '0') && (peek(1) <= '9')) {
                    expectRange('0','9');
                }
                else {
                    break;
                }
                
                _cnt3++;
            }
            if ( _cnt3>=1 ) { } else {throw new NoViableCharException(peek(1),getSourceName(),getLine(),getPosition());    }
            // The exponent is optional and runs only when e or E follows. Its characters stay in
            // this token's text because beginPos was taken before the sign.
            if (peek(1) == 'e' || peek(1) == 'E') {
                parseExponent(false);
            }
            
            // A number with no integer part always gets type 4, or 5 after '-', whether or not an
            // exponent follows; for example "-.5e2" gives 5.
            _ttype = isNeg ? 5 : 4;
            
            break;
        }
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
        {
            int _cnt5=0;
            for (;;) {

                if ((peek(1) >= '0') && (peek(1) <= '9')) {
                    expectRange('0','9');
                }
                else {
                    break;
                }
                
                _cnt5++;
            }
            if ( _cnt5>=1 ) { } else {throw new NoViableCharException(peek(1),getSourceName(),getLine(),getPosition());    }
            // Digits alone give 6, or 7 after '-', and a dot or exponent below changes this to 4
            // or 5. For example "12" stays 6, while "-1.5e3" goes 7, then 5 at the dot, then 5
            // again after the exponent, with text "-1.5e3".
            _ttype = (isNeg ? 7 : 6);
            if (peek(1) == '.') {
                expectChar('.');
                
                // Unlike the leading-dot case, this loop keeps no count, so no digit is required
                // after the dot.
                for (;;) {

                    if ((peek(1) >= '0') && (peek(1) <= '9')) {
                        expectRange('0','9');
                    }
                    else {
                        break;
                    }
                    
                }
                _ttype = (isNeg ? 5 : 4);
            }
            
                    // The exponent check comes after the optional fraction, so both "1e3" and
                    // "1.e3" reach it and end as type 4.
                    if (peek(1) == 'e' || peek(1) == 'E') {
                        parseExponent(false);
                        
                        _ttype = isNeg ? 5 : 4;
                    }
            break;
        }
        default:
        {
            throw new NoViableCharException(peek(1),getSourceName(),getLine(),getPosition());        }
        }
        
        // Lexing stops at the first character that cannot extend the number. So "1-2" yields two
        // tokens, "1" and "-2", and "1.5.5" yields "1.5" and then ".5".
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Consumes exactly one comma and makes a type 12 token whose text is that comma; unlike
     * whitespace, separators are returned to the caller.
     */
    public final void parseComma(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=12;
        
        expectChar(',');
        
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Each command reader below follows one pattern: consume the expected letter with expectChar,
     * then build a token whose type is fixed per letter and whose text is the characters between
     * beginPos and the buffer's current length, here "M" with type 13.
     */
    public final void readLiteralM(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=13;
        
        expectChar('M');
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Lower-case m gets type 14, one above M's 13; every letter pair here is numbered this way
     * except Z and z, so a parser can tell case apart by type alone.
     */
    public final void readLiteralLowerM(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=14;
        
        expectChar('m');
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Accepts either case and gives both type 15, so only the token text distinguishes "Z" from
     * "z". evaluate dispatches here only for those two letters, so the default branch is reached
     * only by a direct call at another character.
     */
    public final void readLiteralZ(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=15;
        
        switch ( peek(1)) {
        case 'z':
        {
            expectChar('z');
            break;
        }
        case 'Z':
        {
            expectChar('Z');
            break;
        }
        default:
        {
            throw new NoViableCharException(peek(1),getSourceName(),getLine(),getPosition());        }
        }
        
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Type 16 for L; only the letter itself is consumed, so the token text is that single
     * character.
     */
    public final void readLiteralL(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=16;
        
        expectChar('L');
        
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Type 17 for l. When any reader like this is called with false, currentToken becomes null,
     * which evaluate would treat as skipped input.
     */
    public final void readLiteralLowerL(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=17;
        
        expectChar('l');
        
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Type 18 for H, read as one character with no lookahead past it.
     */
    public final void readLiteralH(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=18;
        
        expectChar('H');
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Type 19 for h; any digits that follow are left for the next evaluate call, which reads them
     * through parseNumber.
     */
    public final void readLiteralLowerH(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=19;
        
        expectChar('h');
        
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Type 20 for V; a letter directly followed by a number, as in "V10", yields two tokens, "V"
     * and "10".
     */
    public final void readLiteralV(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=20;
        
        expectChar('V');
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Type 21 for v, one above V.
     */
    public final void readLiteralLowerV(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=21;
        
        expectChar('v');
        
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Type 22 for C; evaluate reaches it only when C is the next character.
     */
    public final void readLiteralC(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=22;
        
        expectChar('C');
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Type 23 for c, the lower-case partner of C's 22.
     */
    public final void readLiteralLowerC(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=23;
        
        expectChar('c');
        
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Type 24 for S, built from the single consumed letter.
     */
    public final void readLiteralS(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=24;
        
        expectChar('S');
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Type 25 for s, one above S.
     */
    public final void readLiteralLowerS(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=25;
        
        expectChar('s');
        
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Type 26 for Q; like the other readers it overwrites currentToken even when it builds no
     * token.
     */
    public final void readLiteralQ(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=26;
        
        expectChar('Q');
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Type 27 for q, one above Q.
     */
    public final void readLiteralLowerQ(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=27;
        
        expectChar('q');
        
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Type 28 for T, consumed as one character.
     */
    public final void readLiteralT(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=28;
        
        expectChar('T');
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Type 29 for t, the lower-case partner of T.
     */
    public final void readLiteralLowerT(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=29;
        
        expectChar('t');
        
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Type 30 for A; only the letter is read here, and the numbers after it come back as separate
     * number and comma tokens.
     */
    public final void readLiteralA(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=30;
        
        expectChar('A');
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    /**
     * Type 31 for a, the highest type any method in this lexer assigns.
     */
    public final void readLiteralLowerA(boolean _createToken)
        throws SourceParseException, CharStreamException, ScriptException
    {
        BaseToken token = null;
        int beginPos = buffer.getLength();
        int _ttype=31;
        
        expectChar('a');
        
        if ( _createToken && token==null && _ttype!=-1) {
            token = createToken(_ttype);
            token.setText(new String(buffer.getChars(),beginPos,
                buffer.getLength()-beginPos));
        }
        currentToken=token;
        return;
    }
    

    
}
