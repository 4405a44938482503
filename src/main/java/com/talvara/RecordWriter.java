package com.talvara;

import java.io.IOException;

/**
 * Outbound channel for packets, setup and header data, raw bytes and calls. Every operation can
 * fail with IOException.
 */
public interface RecordWriter extends ChunkWriter {

    public void sendPacket(int code, SoundInfo operand) throws IOException;

    void sendSetup(int setup, boolean indexed, boolean parameterized, int standard, int extra, boolean handled, boolean durable, int sets) throws IOException;

    /**
     * Takes the same parameter list as sendSetup.
     */
    void sendHeaders(int setup, boolean indexed, boolean parameterized, int standard, int extra, boolean handled, boolean durable, int sets) throws IOException;

    void sendBytes(byte[] chunk) throws IOException;

    void flushBuffer() throws IOException;

    void closeStream() throws IOException;

    CodeVisitor readReply() throws IOException;

    void sendLimit(int i) throws IOException;

    void sendRequest(int a, int b, TransformMatrix c, AlphaColorTransform t) throws IOException;

    void sendWindow(int u, int r) throws IOException;

    CodeVisitor sendCall(boolean b, int f, int u, int r, TransformMatrix context, AlphaColorTransform t, int s, String g, int q) throws IOException;

    void sendCode(int c) throws IOException;

    void sendText(String s, int e) throws IOException;

    void sendRange(int r, int t) throws IOException;
}
