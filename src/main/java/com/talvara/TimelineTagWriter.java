/*
 * Declares the frame, display-list, action, label and sound tag writes that a timeline needs, on
 * top of RawTagWriter. Only tagDoAction and tagPlaceObject2 return a value, a CodeVisitor; every
 * other method returns void.
 */
package com.talvara;

import java.io.IOException;

/**
 * Writer of a timeline's tags (frames, display list, actions, labels, sound). Every operation can
 * fail with IOException.
 */
public interface TimelineTagWriter extends RawTagWriter {

    public void tagStartSound(int code, SoundInfo operand) throws IOException;

    void tagSoundStreamHead(int setup, boolean indexed, boolean parameterized, int standard, int extra, boolean handled, boolean durable, int sets) throws IOException;

    /**
     * Takes the same parameter list as tagSoundStreamHead.
     */
    void tagSoundStreamHead2(int setup, boolean indexed, boolean parameterized, int standard, int extra, boolean handled, boolean durable, int sets) throws IOException;

    void tagSoundStreamBlock(byte[] chunk) throws IOException;

    void tagEnd() throws IOException;

    void tagShowFrame() throws IOException;

    CodeVisitor tagDoAction() throws IOException;

    void tagScriptLimits(int i) throws IOException;

    void tagPlaceObject(int id, int depth, TransformMatrix matrix, AlphaColorTransform cx) throws IOException;

    void tagRemoveObject(int id, int depth) throws IOException;

    /**
     * Unlike tagPlaceObject, this also takes a move flag, clip depth, ratio, name and events, and
     * it returns a CodeVisitor.
     */
    CodeVisitor tagPlaceObject2(boolean move, int clipDepth, int depth, int id, TransformMatrix matrix, AlphaColorTransform cx, int ratio, String name, int events) throws IOException;

    /**
     * Takes only a depth, whereas tagRemoveObject also takes an id.
     */
    void tagRemoveObject2(int depth) throws IOException;

    void tagFrameLabel(String s, int e) throws IOException;

    void tagSetTabIndex(int r, int t) throws IOException;
}
