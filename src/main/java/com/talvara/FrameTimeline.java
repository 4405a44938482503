package com.talvara;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Timeline that records frames in blocks as FrameBlock entries. A built frame is kept as is, and
 * a run of empty frames is folded into one FrameBlock holding a frame number and a count. frameNumber is
 * the frame currently open, so it starts at 1.
 */
public class FrameTimeline
  implements Timeline, Serializable
{
  protected static Logger2 LOG;
  protected Frame currentFrame;
  protected List blocks;
  protected List streams = new ArrayList();
  protected int frameNumber = 1;
  protected int pendingFrames = 0;
  static Class classRef;

  static {
    Class clazz = classRef; if (clazz == null) { try { clazz = Class.forName("com.talvara.FrameTimeline"); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }  classRef = clazz; }  LOG = LogFactory2.getLog(clazz.getName());
  }

  public FrameTimeline() {
    this.blocks = new ArrayList();
  }

  public int size()
  {
    // frameNumber is one past the last closed frame, so after three endFrame() calls it is 4 and the
    // size is 3.
    return this.frameNumber - 1;
  }

  public Frame getCurrentFrame() {
    if (this.currentFrame == null) {
      // Flush the run of empty frames before starting a new frame
      if (this.pendingFrames > 0) {
        // With frameNumber 5 and three pending frames, the FrameBlock starts at frame 2 and covers
        // frames 2 to 4.
        this.blocks.add(new FrameBlock(this.frameNumber - this.pendingFrames, this.pendingFrames));
        this.pendingFrames = 0;
      }
      this.currentFrame = new Frame(this.frameNumber, this);
    }
    return this.currentFrame;
  }

  public Iterator iterator() {
    return new Iterator() {
      // limit is fixed when the iterator is made, so Slots added afterwards are not visited.
      protected int limit = FrameTimeline.this.blocks.size();
      protected int index = 0;

      public boolean hasNext() 
      {
        return (this.index < this.limit);
      }

      public Object next()
      {
        return FrameTimeline.this.blocks.get(this.index++);
      }

      public void remove()
      {
        throw new UnsupportedOperationException("Cannot remove a frame from the timeline");
      }
    };
  }

  public void endFrame()
  {
    // Close the current frame, or count it as empty, and advance
    if (this.currentFrame == null) {
      // No builder was requested for this frame, so it only lengthens the empty run. The next
      // getCurrentFrame() or compact() records that run.
      this.pendingFrames += 1;
    } else {
      this.blocks.add(new FrameBlock(this.frameNumber, this.currentFrame));
      this.currentFrame = null;
    }
    this.frameNumber += 1;
  }

  public void add(SoundStreamSource stream) {
    this.streams.add(stream);
  }

  public List asList() {
    // Returns the live list, so changes made through it affect later iteratorFrom calls.
    return this.streams;
  }

  public Iterator iteratorFrom(int firstFrame) {
  	return new Iterator() {
  		protected final byte[] header = {0,0,1,0};
  		protected List streamList;
  		protected int minFrame = 0;
  		protected int maxFrame = -1;
  		protected int nextFrame = 0;
  		protected StreamRange current;
  		protected Iterator rangeIterator = null;
  		protected SoundStreamElement pendingBlock = null;
  		protected SoundStreamElement nextBlock = null;
  
  		{
  			// Work on a copy of the stream list.
  			streamList = new ArrayList(streams);
  			// Only the list is copied, so setLength changes the shared stream objects. This must
  			// run before initRange, which reads getLength as each stream's start frame.
  			limitFrames(firstFrame);
  			// Runs before initRange so that streams dropped for a differing header get no range.
  			// The first stream's header is the reference, and that stream is always kept.
  			checkHeaders();
  			initRange();
  		}
  
  		public boolean hasNext() {
  			return (this.nextBlock != null);
  		}
  
  		public Object next() {
  			// A gap filler queued by the previous call is handed out before the look-ahead moves
  			// on.
  			if (pendingBlock != null) {
  				SoundStreamElement currentBlock;
  				currentBlock = pendingBlock;
  				pendingBlock = null;
  				return currentBlock;
  			}
  			SoundStreamElement block, currentBlock;
  			currentBlock = nextBlock;
  			block = null;
  			if (currentBlock != null) {
  				int value = currentBlock.getValue();
  				// While nextFrame is still inside the current range of a fixed stream, the next
  				// block comes from that same stream.
  				if (nextFrame <= current.endFrame && current.stream.isFixed()) {
  					block = current.stream.getOrigin();
  					nextFrame = block.getValue() + 1;
  				} else {
  					boolean found = false;
  					while (rangeIterator.hasNext() && !found) {
  						boolean moved = false;
  						current = (StreamRange)rangeIterator.next();
  						if (current.stream.isFixed()) {
  							block = current.stream.getOrigin();
  							// Frames skipped before the next stream's first block are covered by
  							// one header-only StreamBlock at value + 1.
  							if (block.getValue() > value + 1) {
  								pendingBlock = new StreamBlock(value + 1, header);
  							}
  						} else {
  							moved = true;
  						}
  						while (!moved && block.getValue() < current.startFrame) {
  							if (current.stream.isFixed()) {
  								block = current.stream.getOrigin();
  								if (block.getValue() > value + 1) {
  									pendingBlock = new StreamBlock(value + 1, header);
  								}
  							} else {
  								moved = true;
  							}
  						}
  						if (!moved) found = true;
  					}
  					if (!found) {
  						block = null;
  					}
  				}
  			}
  			nextBlock = block;
  			return currentBlock;
  		}
  
  		public void remove() {
  			throw new UnsupportedOperationException("Cannot remove a sound block from the timeline");
  		}
  
  		protected void limitFrames(int frame) {
  			if (streamList.size() > 0) {
  				Iterator iterator = streamList.iterator();
  				while (iterator.hasNext()) {
  					SoundStreamSource stream = (SoundStreamSource)iterator.next();
  					stream.setLength(frame);
  				}
  			}
  		}
  
  		protected void initRange() {
  			TreeSet set = new TreeSet();
  			Iterator iterator = streamList.iterator();
  			while (iterator.hasNext()) {
  				SoundStreamSource stream = (SoundStreamSource)iterator.next();
  				int start, end;
  				start = stream.getLength();
  				end = stream.getDepth();
  				if (end == -1) {
  					// Exclude unbounded streams
  					continue;				
  				}
  				minFrame = Math.min(minFrame, start);
  				maxFrame = Math.max(maxFrame, end);
  				// Check the boundaries to accept one stream per range
  				Iterator setIterator = set.iterator();
  				while (setIterator.hasNext()) {
  					StreamRange range = (StreamRange)setIterator.next();
  					// A later stream takes the part of an earlier range that it overlaps. For an
  					// existing range 0..9 and a new stream 3..5, the old range becomes 0..2, its
  					// tail 6..9 is re-added for the old stream, and 3..5 goes to the new one.
  					if (start <= range.startFrame) {
  						if (end >= range.endFrame) {
  							setIterator.remove();
  							continue;
  						}
  						range.startFrame = end + 1;
  					} else if (start <= range.endFrame) {
  						int frame = range.endFrame;
  						range.endFrame = start - 1;
  						if (end >= frame) {
  							continue;
  						}
  						// Adding to the set while iterating works here only because the loop
  						// breaks right after, so the iterator is not used again.
  						set.add(new StreamRange(range.stream, end + 1, frame));
  					}
  					break;
  				}
  				set.add(new StreamRange(stream, start, end));
  			}
  			rangeIterator = set.iterator();
  			// With no bounded stream, nextBlock stays null and hasNext() is false at once.
  			if (rangeIterator.hasNext()) {
  				current = (StreamRange)rangeIterator.next();
  				nextFrame = current.startFrame;
  				nextBlock = current.stream.getBounds();
  			} else {
  				nextBlock = null;
  			}
  
  		}
  
  		protected void checkHeaders() {
  			if (streamList.size() > 0) {
  				Iterator iterator = streamList.iterator();
  				SoundStreamFormat record = ((SoundStreamSource)iterator.next()).getBounds().getHeader();
  				while (iterator.hasNext()) {
  					SoundStreamSource stream = (SoundStreamSource)iterator.next();
  					if (!stream.getBounds().getHeader().equals(record)) {
  						LOG.warn(new StringBuffer("Header of sound stream ").append(stream.toString()).append(" incompatible with original header").toString());
  						iterator.remove();
  					}
  				}
  			}
  		}
  	};
  }

  public void compact() {
    // Records a trailing run of empty frames that no later getCurrentFrame() flushed. Resetting
    // pendingFrames makes a second call add nothing.
    if (this.pendingFrames > 0) {
      this.blocks.add(new FrameBlock(this.frameNumber - this.pendingFrames, this.pendingFrames));
      this.pendingFrames = 0;
    }
  }
}
