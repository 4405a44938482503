/*
 * Fixed set of audio codecs, each with a name and a numeric id. Each constructor registers its
 * instance in two static maps, so fromId and fromName can turn a number or a name in any letter
 * case back into the shared constant, or into null if nothing matches.
 */
package com.talvara;

import java.util.HashMap;
import java.util.Map;

public class AudioCodec 
{
  /**
   * These maps must stay declared above the constants, since static fields initialize in order and
   * the constructor writes into them.
   */
  private static Map idToCodec = new HashMap();
  private static Map nameToCodec = new HashMap();
  
  public static final AudioCodec MP3 = new AudioCodec("MP3", 2);
  public static final AudioCodec RAW_PS = new AudioCodec("RawPS", 0);
  public static final AudioCodec RAW = new AudioCodec("Raw", 3);
  public static final AudioCodec ADPCM = new AudioCodec("ADPCM", 1);
  public static final AudioCodec NELLYMOSER = new AudioCodec("Nellymoser", 6);
  
  private String name;
  private int id;
  
  public String getName()
  {
    return name;
  }
  
  public int getId()
  {
    return id;
  }
  
  private AudioCodec(String name_, int id_)
  {
    name = name_;
    id = id_;
    idToCodec.put(new Integer(id),this);
    nameToCodec.put(name.toLowerCase(),this);
  }
  
  public static AudioCodec fromId(int id)
  {
    return (AudioCodec)idToCodec.get(new Integer(id));
  }

  public static AudioCodec fromName(String name)
  {
    // A null name throws NullPointerException.
    return (AudioCodec)nameToCodec.get(name.toLowerCase());
  }

  
}
