package com.talvara;

/**
 * Adds nothing to ActionCodecException and serves only as a distinct type.
 */
public class ScriptWriteException extends ActionCodecException {
}
