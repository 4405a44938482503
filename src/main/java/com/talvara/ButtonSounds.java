package com.talvara;

import java.io.IOException;

/**
 * Holds up to four button sounds, each paired with an effect, and writes them out with a button. A
 * sound counts as present only when its Image2 was non-null. Effects are kept whether or not their
 * sound is present.
 */
public class ButtonSounds {
    protected static Logger2 log = LogFactory2.getLog(ButtonSounds.class);
        
    boolean hasRollover;
    protected Image2 rolloverSound;
    protected Operand rolloverEffect;
    boolean hasRollout;
    protected Image2 rolloutSound;
    protected Operand rolloutEffect;
    boolean hasPress;
    protected Image2 pressSound;
    protected Operand pressEffect;
    boolean hasRelease;
    protected Image2 releaseSound;
    protected Operand releaseEffect;
    
    /**
     * The arguments put rollout before rollover, the reverse of the field order. Both pairs have
     * the same types, so swapped arguments compile and silently exchange the two sounds.
     */
    public ButtonSounds(Image2 rolloutSound, Operand rolloutEffect, Image2 rolloverSound, Operand rolloverEffect, Image2 pressSound, Operand pressEffect, Image2 releaseSound, Operand releaseEffect) {
        hasRollover = rolloverSound != null;
        this.rolloverSound = rolloverSound;
        this.rolloverEffect = rolloverEffect;
        
        hasRollout = rolloutSound != null;
        this.rolloutSound = rolloutSound;
        this.rolloutEffect = rolloutEffect;
    
        hasPress = pressSound != null;
        this.pressSound = pressSound;
        this.pressEffect = pressEffect;
    
        hasRelease = releaseSound != null;
        this.releaseSound = releaseSound;
        this.releaseEffect = releaseEffect;
    }
    public boolean hasRollover() {
        return hasRollover;
            
    }
    public boolean hasRollout() {
        return hasRollout;
                
    }
    public boolean hasPress() {
        return hasPress;
                    
    }
    public boolean hasRelease() {
        return hasRelease;
                        
    }
    public Image2 getRolloverSound() {
        return rolloverSound;                    
    }
    public Image2 getRolloutSound() {
        return rolloutSound;                    
    }
    public Image2 getPressSound() {
        return pressSound;                    
    }
    public Image2 getReleaseSound() {
        return releaseSound;                    
    }
    public Operand getRolloverEffect() {
        return rolloverEffect;
    }
    public Operand getRolloutEffect() {
        return rolloutEffect;
    }
    public Operand getPressEffect() {
        return pressEffect;
    }
    public Operand getReleaseEffect() {
        return releaseEffect;
    }
    /**
     * Each present sound is played when its state is a SoundTag. Otherwise, including a null
     * state, a warning naming the button file is logged and that sound is skipped without failing
     * the button. Always returns true.
     */
    private boolean playSounds(ClassEmitter emitter, String fileName) throws IOException {
        if (hasRollout) {
            Image2 image = rolloutSound;
            Assignment state = image.getState();
            if (state instanceof SoundTag) {
                state.play(emitter, rolloutSound);
            } else {
                log.warn("Cannot find symbol for sound "+emitter.getSymbolTable().getSymbolName(rolloutSound)+ " For rollout sound on button "+fileName);
            }
        }
        if (hasRollover) {
            Image2 image = rolloverSound;
            Assignment state = image.getState();
            if (state instanceof SoundTag) {
                state.play(emitter, rolloverSound);
            } else {
                log.warn("Cannot find symbol for sound "+emitter.getSymbolTable().getSymbolName(rolloverSound)+ " For rollover sound on button "+fileName);
            }
        }
        if (hasPress) {
            Image2 image = pressSound;
            Assignment state = image.getState();
            if (state instanceof SoundTag) {
                state.play(emitter, pressSound);
            } else {
                log.warn("Cannot find symbol for sound "+emitter.getSymbolTable().getSymbolName(pressSound)+ " For press sound on button "+fileName);
            }
        }
        if (hasRelease) {
            Image2 image = releaseSound;
            Assignment state = image.getState();
            if (state instanceof SoundTag) {
                state.play(emitter, releaseSound);
            } else {
                log.warn("Cannot find symbol for sound "+emitter.getSymbolTable().getSymbolName(releaseSound)+ " For release sound on button "+fileName);
            }
        }
        return true;
    }
    /**
     * Sounds are handled before the button record is written.
     */
    public void renderButton(ClassEmitter emitter, int id, String fileName) throws IOException {
        playSounds(emitter, fileName);
        SymbolTable3 symbolTable = emitter.getSymbolTable();
        ButtonWriter button = emitter.getButtonWriter();
        // An absent sound is written as id 0, while its effect is passed through unchanged.
        button.writeButton(id, 
                hasRollout ? symbolTable.getSymbolId(rolloutSound) : 0, rolloutEffect,  hasRollover ? symbolTable.getSymbolId(rolloverSound) : 0, rolloverEffect, hasPress ? symbolTable.getSymbolId(pressSound) : 0, pressEffect, hasRelease ? symbolTable.getSymbolId(releaseSound) : 0, releaseEffect);
    }
            
}
