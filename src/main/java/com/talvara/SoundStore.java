/*
 * Saves sounds through a StreamProvider and reads them back, choosing between plain mp3 files and
 * small SWF movies by codec: typeFor sends MP3 to EXTERNAL_SOURCE and every other codec to
 * SWF_SOURCE. Whole sounds go through the private storeSound, which writes an SWF movie with
 * writeSwf or bare bytes with writeByFormat. Streamed sounds go through storeSoundStream, which
 * pulls blocks from a SequenceCursor into an OutputSink from createWriter and then describes the
 * result by start time and duration in seconds. nextName and the instance counter number the
 * stream files.
 */
package com.talvara;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;

public class SoundStore implements SoundProvider
{
   protected static Logger2 log;

   /**
    * Shared by all instances: at least four digits and no grouping, so 7 formats as 0007 and 12345
    * stays 12345.
    */
   protected static NumberFormat numberFormat;

   static
   {
      log = LogFactory2.getLog(SoundStore.class);

      numberFormat = NumberFormat.getInstance();
      numberFormat.setMinimumIntegerDigits(4);
      numberFormat.setParseIntegerOnly(true);
      numberFormat.setGroupingUsed(false);
   }

    private StreamProvider provider;
   /**
    * Starts at 1 and rises by one per nextName call on this instance.
    */
   private int counter = 1;

    protected SoundStore(StreamProvider provider)
   {
      this.provider = provider;
   }

    public StreamProvider getRoot()
   {
      return provider;
   }

    public MediaKind typeFor(AudioCodec codec)
   {
      return codec == AudioCodec.MP3 ? MediaKind.EXTERNAL_SOURCE : MediaKind.SWF_SOURCE;
   }

   /*
    * Creates a sink that writes a sound stream either as SWF tags
    * or as plain mp3 data.
    */
    private OutputSink createWriter(String fname, MediaKind type, int framesPerSecond) throws IOException
   {
      final OutputStream stream = provider.createSoundOutput(fname, type);

      if (type == MediaKind.SWF_SOURCE)
      {
         final SwfWriter swf = new SwfWriter(stream);
         final SwfStreamWriter tagWriter = new SwfStreamWriter(swf);
         // The movie header, as writeSwf gives it; the frame count is counted as frames are shown.
         tagWriter.onFrame(5, -1, 200 * 20, 100 * 20, framesPerSecond, -1, false);

         // The SWF sink maps each step to tags: record writes the stream header, write adds a
         // sound block, flush ends the frame with showFrame, and close writes the end tag before
         // closing the stream; errors in any step are logged, not thrown.
         return new OutputSink()
         {
            private TimelineTagWriter recordWriter = tagWriter;
            private OutputStream output = stream;

            public void record(SoundStreamFormat d)
            {
               if (d == null)
               {
                  return;
               }

               log.info("WritingStream header");

               try
               {
                  d.write(recordWriter);
               }
               catch (Exception e)
               {
                  log.error("Error writing sound header to SWF file", e);
               }
            }

            public void write(byte[] bs)
            {
               log.info("Writing Stream block");

               try
               {
                  recordWriter.tagSoundStreamBlock(bs);
               }
               catch (Exception e)
               {
                  log.error("Error writing sound  block to SWF file", e);
               }
            }

            public void flush()
            {
               log.info("Writing showFrame");

               try
               {
                  recordWriter.tagShowFrame();
               }
               catch (Exception e)
               {
                  log.error("Error writing showFrame to SWF file", e);
               }
            }

            public void close()
            {
               log.info("Closing stream");

               // Buffered tag data must reach the stream before the stream is closed, hence
               // tagEnd first.
               try
               {
                  recordWriter.tagEnd();
                  output.close();
               }
               catch (Exception e)
               {
                  log.error("Error closing SWF sound file", e);
               }

               // Later calls on this sink then fail inside their try blocks and are logged instead
               // of writing past the end tag.
               recordWriter = null;
            }
         };
      }
      else
      {
         // record, writeEmpty and flush do nothing in the mp3 sink, so the file holds only the
         // block data written as mp3 frames.
         return new OutputSink()
         {
            private int count = 0;
            private OutputStream output = stream;

            public void record(SoundStreamFormat d)
            {
            }

            public void writeEmpty()
            {
            }

            public void write(byte[] bs)
            {
               try
               {
                  MpegFrame.writeFrames(bs, output);
               }
               catch (Exception e)
               {
                  log.error("Cannot write mp3 stream block", e);
               }
            }

            public void flush()
            {
            }

            public void close()
            {
               try
               {
                  output.close();
               }
               catch (Exception e)
               {
                  log.error("Cannot close mp3 file", e);
               }
            }
         };
      }
   }

    /**
     * SWF sources go through SoundLoader and give null when loading fails. Other sources are
     * decoded by FrameExtractor from startAt seconds for length seconds.
     */
    public SoundTag loadSound(String fileName, MediaKind sourceType, double startAt, double length) throws IOException
   {
      final InputStream stream = provider.openSoundInput(fileName, sourceType);

      if (sourceType == MediaKind.SWF_SOURCE)
      {
         SoundLoader loader = new SoundLoader();

         if (loader.load(stream, fileName))
         {
            return loader.getSound();
         }
         else
         {
            log.warn(new StringBuffer().append("Cannot load sound from repository: ").append(fileName).toString()); 
            return null;
         }
      }
      else
      {
         SoundTag sound = new FrameExtractor(stream).extractFrames(startAt, length);
         stream.close();
         return sound;
      }
   }

    public InputStream openStream(String name, MediaKind type) throws IOException
   {
      return provider.openSoundInput(name, type);
   }

    /**
     * Successive calls get 0001, 0002 and so on; the provider builds the full path from the format
     * and that padded number.
     */
    public String nextName(MediaKind format)
   {
      String buffer = numberFormat.format(counter++);

      return provider.buildSoundStreamPath(format, buffer);
   }

    /**
     * Returns false only when creating, writing or closing the output throws, and that exception
     * is logged rather than passed on; a type other than SWF_SOURCE or EXTERNAL_SOURCE is logged
     * and the output is still closed.
     */
    private boolean storeSound(EmbeddedSound tag, String sname, MediaKind type)
   {
      try
      {
         OutputStream stream = provider.createSoundOutput(sname, type);

         try
         {
            if (type == MediaKind.SWF_SOURCE)
            {
               writeSwf(stream, tag);
            }
            else if (type == MediaKind.EXTERNAL_SOURCE)
            {
               writeByFormat(stream, tag);
            }
            else
            {
               log.warn(new StringBuffer().append("Unknown sound type: ").append(type).toString()); 
            }
         }
         finally
         {
            // writeSwf has closed it already; closing again does no harm.
            stream.close();
         }
         return true;
      }
      catch (Exception e)
      {
         log.error("Cannot store user sound", e);
      }
      return false;
   }

    public SoundResource storeSound(EmbeddedSound tag, String name)
      throws IOException
   {
      AudioCodec codec =tag.getFormat();
      int sampleRate = tag.getData().length;
      MediaKind type = typeFor(codec);
      String sound_name = provider.buildSoundPath(tag, name, type);

      // The resource starts at 0 seconds with length -1; null means the private storeSound caught
      // an error.
      return storeSound(tag, sound_name, type) ? new SoundResource(this, codec, 0d, -1d, sound_name, type) : null;
   }

    public AudioSource storeSoundStream(SequenceCursor query, int framesPerSecond)
      throws IOException
   {
      AudioSource result = null;
      SoundStreamFormat tag = query.getBounds().getHeader();
      MediaKind type = typeFor(tag.getCodec());
      String sound_name = nextName(type);
      OutputSink writer = createWriter(sound_name, type, framesPerSecond);

      query.setLength(framesPerSecond);

      // begin is used as a 1-based frame number: the start time below is (begin - 1) /
      // framesPerSecond.
      int begin = query.getLength();
      int end;

      if (query.isFixed())
      {
         //write sound stream header
         writer.record(tag);

         int index = begin;

         while (query.isFixed())
         {
            StreamBlock block = query.getOrigin();
            // Frames skipped before this block's number are filled with empty blocks; with index 1
            // and a block numbered 4, two empty blocks are written (index 1 and 2), then the
            // block, leaving index at 4.
            int fidx = block.getValue();

            // Fill skipped frames with empty blocks
            while (index < (fidx - 1))
            {
               writer.writeEmpty();
               index++;
            }

            writer.write(block.getData());
            writer.flush();
            index++;
         }
         writer.close();
         end = index;

        AudioCodec codec = query.getBounds().getHeader().getCodec();

         if (type == MediaKind.SWF_SOURCE)
         {
            // Times are in seconds: at 12 frames per second, begin 13 and end 37 give a start of
            // 1.0 and a duration of 2.0.
            return new SwfStreamedSound(this, sound_name, codec, type, (begin - 1) / (double) framesPerSecond, 0, (end - begin) / (double) framesPerSecond);
         }
         else if (codec == AudioCodec.MP3)
         {
            return new StreamedSound(this, sound_name, codec, type, (begin - 1) / (double) framesPerSecond, 0, (end - begin) / (double) framesPerSecond);
         }
         else
         {
            log.warn(" Cannot store specified sound format in external file"); 
         }
      }
      // Still null when the cursor is not fixed at the start, or when a non-SWF stream's codec is
      // not MP3.
      return result;
   }

   /*
    * Save sound from sample frame tag in repository using required format.
    */
    private void writeByFormat(OutputStream stream, EmbeddedSound tag) throws IOException
   {
      // storeSound calls this only for EXTERNAL_SOURCE, which typeFor gives only to MP3, so
      // through the public storeSound only MP3 sounds arrive here; ids 0 and 3 share writeRaw.
      switch (tag.getFormat().getId())
      {
         case 0 :
         case 3 :
            writeRaw(stream, tag);
            break;
         case 2 :
            writeMp3(stream, tag);
            break;
         case 1 :
            writeAdpcm(stream, tag);
            break;
         case 6 :
            writeNellymoser(stream, tag);
            break;
         default :
            log.warn(new StringBuffer().append("Unknown sound format type:").append(tag.getFormat()).toString()); 
      }
   }

    private void writeRaw(OutputStream stream, EmbeddedSound tag)
   {
      log.info(" Storing raw sound..."); 
      log.warn("Cannot store raw sound at the moment"); 
   }

    private void writeAdpcm(OutputStream stream, EmbeddedSound tag)
   {
      log.info(" Storing ADPCM sound..."); 
      log.warn("Cannot store adpcm sound at the moment"); 
   }

    private void writeNellymoser(OutputStream stream, EmbeddedSound tag)
   {
      log.info(" Storing Nellymoser sound..."); 
      log.warn("Cannot store Nellymoser sound at the moment"); 
   }

    private void writeMp3(OutputStream stream, EmbeddedSound tag)
   {
      log.info(" Storing mp3 sound..."); 

      byte[] data = tag.getData();

      //There are two extra bytes at the begin of data
      try
      {
         // Writes from offset 2 to the end, so a 10-byte payload gives 8 bytes of mp3.
         stream.write(data, 2, data.length - 2);
      }
      catch (IOException e)
      {
         log.error(" Got IOException when writing mp3", e); 
      }
   }

	/*
	 * Saving sound from DefineSound tag.
	 */
    private void writeSwf(OutputStream stream, EmbeddedSound tag) throws IOException
   {
      // Builds a one-frame movie that defines the sound as a symbol and plays it in that frame,
      // then writes it through a MovieWriter whose timeline writer and tag writer are the same
      // stream writer.
      SwfWriter swoutput = new SwfWriter(stream);
      SwfStreamWriter writer = new SwfStreamWriter(swoutput);
      Movie context = new Movie(200, 100, 1, 5, null);
      MovieSymbolTable fmt = context.getSymbolTable();
      Symbol symbol = fmt.defineSymbol(tag);
      Timeline tags = context.getTimeline();

      tags.getCurrentFrame().add(
         (Tag) new PlaySoundCommand(
            symbol,
            new SoundInfo(false,false,null,-1,-1,1)
         )
      );
      tags.endFrame();
      tags.compact();

      MovieOutput top = new MovieWriter();
      top.setTimelineWriter(writer);
      top.setTagWriter(writer);
         
      context.write(top);
      stream.close();
   }
}
