/*
 * Holds one actor's animation data read from a binary stream: hit boxes, frames built from parts
 * with eight rectangle values each, and sequences of frame pairs with four speeds. selectImage
 * picks the shared actor image by type, getFrameValue reads a sequence's frames, and start sets
 * position, emphasis and text for a timed display.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SpriteSheet {
   Image image;
   int type;
   short[] boxes;
   short[] frameRects;
   short[][] parts;
   short[][] frameData;
   short[] counts;
   short[] speeds;
   int index;
   int x;
   int y;
   int time;
   boolean active;
   private boolean emphasis;
   String text;

   public SpriteSheet() {
      this.x = this.y = this.time = 0;
      this.active = false;
      this.emphasis = false;
      this.text = "";
      int[][] layout = new int[][]{{0, 0, 85, 21}, {0, 0, 85, 21}, {0, 0, 85, 8}, {0, 0, 85, 8}};
      this.type = -1;
      this.index = -1;
   }

   /**
    * Reads, in order: a type, a box count then four shorts per box, a frame count with, per frame,
    * a part count, four shorts per part and eight rectangle shorts, then a sequence count with,
    * per sequence, a length, two shorts per entry and four speeds.
    */
   public final void load(DataInputStream stream, int typeId) throws IOException {
      // The stored type is read and then replaced by the caller's value.
      this.type = stream.readShort();
      this.type = typeId;
      short count = stream.readShort();
      // A count of 3 gives 12 box values.
      this.boxes = new short[count << 2];

      int j;
      for(j = 0; j < this.boxes.length; ++j) {
         this.boxes[j] = stream.readShort();
      }

      short frameCount = stream.readShort();
      this.frameRects = new short[frameCount << 3];
      this.parts = new short[frameCount][];
      int i = 0;

      while(i < frameCount) {
         short partLength = stream.readShort();
         this.parts[i] = new short[partLength << 2];
         // partLength is reused as the write index once the array is sized.
         j = partLength = 0;

         while(j < this.parts[i].length) {
            this.parts[i][partLength] = stream.readShort();
            ++partLength;
            ++j;
         }

         for(j = 0; j < 8; ++j) {
            this.frameRects[(i << 3) + j] = stream.readShort();
         }

         ++i;
      }

      count = stream.readShort();
      // Each sequence stores pairs of values, then four speeds.
      this.counts = new short[count];
      this.frameData = new short[count][];
      this.speeds = new short[count << 2];

      for(i = 0; i < count; ++i) {
         short frameLength = stream.readShort();
         this.counts[i] = frameLength;
         this.frameData[i] = new short[frameLength << 1];
         j = frameLength = 0;

         while(j < this.frameData[i].length) {
            this.frameData[i][frameLength] = stream.readShort();
            ++frameLength;
            ++j;
         }

         for(j = 0; j < 4; ++j) {
            this.speeds[(i << 2) + j] = stream.readShort();
         }
      }

   }

   /**
    * Types 2 and 8 share image 2; types 10 and 31 to 33 share image 31; any other type uses its
    * own index. Returns true in every case.
    */
   final boolean selectImage() {
      if (this.type != 2 && this.type != 8) {
         if (this.type != 10 && (this.type < 31 || this.type > 33)) {
            this.image = GameScreen.actorImages[this.type];
         } else {
            this.image = GameScreen.actorImages[31];
         }
      } else {
         this.image = GameScreen.actorImages[2];
      }

      return true;
   }

   /** Binds the sheet's image again after Camera.reset let it go. */
   final void reset() {
      this.selectImage();
   }

   /**
    * Returns the first value of pair frame in the sequence, or -1 when either index is out of
    * range; frame 2 reads frameData[sequence][4].
    */
   public final int getFrameValue(int sequence, int frame) {
      if (sequence >= 0 && sequence < this.counts.length) {
         return frame >= 0 && frame < this.counts[sequence] ? this.frameData[sequence][frame << 1] : -1;
      } else {
         return -1;
      }
   }

   public final void start(int x, int y, int style, boolean emphasis, String text) {
      this.active = true;
      // Restarts the display timer.
      this.time = 0;
      this.x = x;
      this.y = y;
      this.emphasis = emphasis;
      this.text = text;
      // Emphasis lifts the text by 15 px.
      if (this.emphasis) {
         this.y = this.y - 15;
      }

   }
}
