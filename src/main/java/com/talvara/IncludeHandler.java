/*
 * Wraps a token stream and expands include directives. When the inner stream yields an INCLUDE
 * token, the next token must be a string naming a file. That file is looked up beside the current
 * file and then along the configured include paths, read whole into memory, and parsed by a fresh
 * inner parser. Before switching, the outer directory, parser, file name, source text, reader
 * state and error count are pushed on a stack. An EOF inside an include pops that state and
 * resumes the outer stream; an EOF with nothing open goes to the caller. setFileSink must be
 * called before any include runs, because pushing and popping both use the sink's name.
 */
package com.talvara;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class IncludeHandler implements ChainedTokenStream
{
    
    
    protected static Logger2 LOG = 
        LogFactory2.getLog("actionscript.parser.include");


    
    /**
     * The current token source: replaced by a new parser on each include and restored on pop.
     */
    protected TokenStream parser;

    
    /**
     * Collects parse errors. Its size is recorded on push so that errors raised inside an include
     * can be reported when it is popped.
     */
    protected ErrorSink errorSink = null;

    
    
    /**
     * Shared lexer whose reader and source name are swapped for each include file.
     */
    protected AbstractLexer context = null;
    


    
    /**
     * Receives the current file name. It is null until setFileSink is called, and both pushInclude
     * and popInclude dereference it.
     */
    protected ScriptParser fileSink = null;
    
    /**
     * Full text of the include file being read; null for the outermost source.
     */
    protected String currentSource = null;
    
    /**
     * Filled lazily from the configured include path the first time resolveFile runs.
     */
    protected String[] includePaths = null;
    
    
    /**
     * Directory of the current include file. It is null at top level, so a first include skips the
     * relative lookup.
     */
    protected String currentDir = null;

    /**
     * One saved IncludeState per open include; the stack is created on the first push.
     */
    protected Stack includeStack = null;
    
	
	public IncludeHandler(TokenStream parser, AbstractLexer parserContext,
			ErrorSink errorSink)
	{
		this.parser = parser;
		this.context = parserContext;
        this.errorSink = errorSink;
	}

	
	public void reset()
	{

	}
	
    
	public TokenStream getInner() {
		return this.parser;
	}

	
	public void setFileSink(ScriptParser selectionModel) 
	{
		this.fileSink = selectionModel;
	}
	
	
	/**
	 * An include directive is consumed together with its file-name token, and the call recurses.
	 * The caller therefore sees the first token of the included file, or the following token if
	 * the include failed.
	 */
	public BaseToken evaluate() throws ScriptException
	{
        BaseToken token = this.parser.evaluate();
        int type = token.getIndex();
        
          
        
        switch(type) {
            
            case ActionScriptLexer.INCLUDE:
                this.parseIncludeDirective();
                token = this.evaluate();
                break;
                
            case ActionScriptLexer.EOF:
                
                // At top level popInclude returns false and the EOF token goes back to the caller.
                // Inside an include, the recursion continues the outer file, unwinding one level
                // per EOF.
                if(this.popInclude(token))
                    token = this.evaluate();
                    
                break;
                
            default: break;
        }
        
        return token;
	}
    
    /**
     * Restores the state saved by the matching pushInclude, or returns false when no include is
     * open.
     */
    private boolean popInclude(BaseToken token)
    {
        if(this.includeStack == null || this.includeStack.size() == 0)
            return false;
        
        IncludeState preState = (IncludeState)this.includeStack.pop();
        
        
        // Errors added since the push, from listIndex on, are reported for the included source.
        // For example, 2 errors at push and 5 now passes the last 3.
        List l = this.errorSink.getErrors();
        if(l.size() != preState.listIndex)
            this.logUnused(l, preState.listIndex, this.currentSource);
        
        
        // Logged before the name is restored, so the message names the file just finished.
        LOG.info("Finished include file:" + this.fileSink.getName());
        
        
        this.currentDir = preState.currentDir;
        this.parser = preState.parser;
                
        this.fileSink.setName(preState.fileName);
        this.currentSource = preState.source;
                
        // Restoring the saved reader puts the lexer back where the outer file stopped.
        this.context.setReader(preState.readerState);
        return true;
    }
    
    
    /**
     * Passes the tail of the error list from start onward, together with the current source text,
     * to ParseSession.reportUnused.
     */
    private void logUnused(List l, int start, String filename)
    {
        ParseSession.reportUnused(
                IncludeHandler.LOG,
                l.subList(start, l.size()), filename);
    }
                
    
    
    /**
     * Reads the token after an include keyword, and only a STRING token is taken as a file name.
     * Any other token, or a name that cannot be found or read, adds a SourceParseException to the
     * error sink and returns false instead of throwing.
     */
    private boolean parseIncludeDirective() throws ScriptException
    {
        boolean result = false;

        
        BaseToken token = this.parser.evaluate();

        
        int type = token.getIndex();
        
        if(type == ActionScriptLexer.STRING) {
            
            
            String fileName = token.getText();
            
            
            result = this.includeNamed(fileName);
            
            
            if(!result) {
                
                SourceParseException x = new SourceParseException(
                   "Cannot find file:" + fileName, 
                   this.context.getSourceName(),
                   token.getEnd(), 
                   token.getStart()); 
                   
                this.errorSink.addError(x);
            }
        }
        else {
            
            SourceParseException x = new SourceParseException(
               "Invalid include directive:" + token.getText(), 
               this.context.getSourceName(),
               token.getEnd(), 
               token.getStart()); 
                  
            this.errorSink.addError(x);
        }
            
        return result;
    }
    
    /**
     * Tries currentDir first and falls back to resolveFile only if that file does not exist. For
     * example, with currentDir "lib" and name "a.as", lib/a.as wins over every include path.
     */
    protected boolean includeNamed(String name)
    {
        boolean result = false;
        File f = null;
        
        
        if(this.currentDir != null) {
            
            f = new File(this.currentDir 
                + File.separatorChar + name);            
            
            if(!f.exists())
                f = null;
        }
        
        if(f == null) {
            
            f = this.resolveFile(name);
        }
        
        if(f != null)
            result = this.pushInclude(f);
            
        return result;
    }
    
    /**
     * Reads the file before changing any state, so an unreadable file returns false and leaves the
     * handler as it was.
     */
    private boolean pushInclude(File f)
    {
        String content = this.readFile(f);
        
        
        
        if(content == null)
            return false;
        
        // Snapshot of everything popInclude restores; listIndex marks where this include's errors
        // begin.
        IncludeState preState = new IncludeState();
        preState.currentDir = this.currentDir;
        preState.parser = this.parser;
        preState.fileName = this.fileSink.getName();
        preState.source = this.currentSource;
        
        List l = this.errorSink.getErrors();
        preState.listIndex = l.size();
        preState.readerState = this.context.getReader();
        
        if(this.includeStack == null)
            this.includeStack = new Stack();
        this.includeStack.push(preState);
        
        // The included file's directory becomes the base for includes nested inside it.
        this.currentDir = f.getParent();
        this.currentSource = content;
 
        
        // The lexer gets a fresh reader over the in-memory text and the file's name for messages;
        // then a new parser is built over the same text.
        this.context.setReader(new ParseState(new StringCharStream(content)));
                
        
        this.fileSink.setName(f.getName());
        this.context.setSourceName(f.getName());
        this.parser = ParseSession.createParser(this.context, content);
        
        if(LOG.isDebugEnabled())
            LOG.info("Processing AS include file:" + f.getName());
        return true;
    }
    
    
    /**
     * The loop stops at the first candidate that exists. If none exists, the last candidate is
     * still returned, and reading it fails in pushInclude, so the include is reported as not
     * found. The result is null only when there are no paths.
     */
    protected File resolveFile(String name)
    {
        File result = null;
        
        if(this.includePaths == null)
            this.initIncludePaths();
        
        for(int i = 0; i < this.includePaths.length; i++) {
            
            result = new File(this.includePaths[i] 
                 + File.separatorChar + name);
            
            if(result.exists())
                break;
        }
            
        return result;
    }
    
    
    /**
     * Reads the include path from the global Configuration. An empty setting gives an empty array,
     * so resolveFile then returns null.
     */
    protected void initIncludePaths()
    {
        this.includePaths = splitPaths(Configuration.getInstance().getIncludePath());
    }
    
    
    // Splits a ';'-separated path list, skipping empty entries.
    protected static String[] splitPaths(String source)
    {
        int start = 0;
        int end = source.length();
        
        List pathTokens = new ArrayList();      
        
        int pos = source.indexOf(';', start);
  
        
        // For example "a;;b;" gives a and b: the empty piece between the two semicolons and the
        // empty tail are skipped because start is not below pos or end.
        while(pos >= 0) {
            
           if(start < pos) {
               
               pathTokens.add(source.substring(start, pos));
           }
           start = pos + 1;                   
           
           pos = source.indexOf(';', start);
        }
         
        if(start < end)
           pathTokens.add(source.substring(start));
            
        return (String[])pathTokens.toArray(new String[0]);
    }
    
    /**
     * Reads the whole file into a string in chunks of up to 2000 chars while the reader reports
     * ready. Any exception, such as a missing file, gives null instead.
     */
    private String readFile(File f)
    {
        StringBuffer debug = new StringBuffer();
        
        try {
            
            Reader reader = new FileReader(f);
            
            char[] buffer = new char[2000];
            
            while(reader.ready()) {
    
                int count = reader.read(buffer);
                
                if(count > 0)
                    debug.append(buffer, 0, count);
                else 
                    if(count == -1)
                    
                    break;    
            }
            
            reader.close();
        }
        catch(Exception x) {
            
            
            
            return null;
        }
            
        
        return debug.toString();
    }
    
    
    
    /**
     * Outer-file state pushed for each include; listIndex is the error-list size at push time.
     */
    protected static class IncludeState
    {
        protected String currentDir;
        protected TokenStream parser;
        protected String fileName;
        protected String source;
        protected int listIndex;
        protected com.talvara.ParseState readerState;
    }

}
