/*
 * A Random whose generator state lives in a plain field, with one instance per thread, so callers
 * need no locking. current() creates a thread's instance on its first call and returns the same
 * one afterwards. The seed is set only once, by Random's constructor. Any later setSeed call
 * throws, so a thread's sequence cannot be reset.
 */
package com.solnonia.vtlib.util;

import java.util.Random;

public class ThreadRandom extends Random {
   /**
    * Each thread gets its own instance lazily through initialValue. Because the constructor is
    * package-private, code outside the package obtains instances only through current().
    */
   private static final ThreadLocal<ThreadRandom> threadInstance = new ThreadLocal() {
      @Override
      protected Object initialValue() {
         return this.createInstance();
      }

      protected ThreadRandom createInstance() {
         return new ThreadRandom();
      }
   };
   /**
    * This holds the 48-bit state that next() steps, so nextInt, nextDouble and the other Random
    * methods built on next() draw from it.
    */
   private long seed;
   // Still false while Random's constructor seeds the generator, locked afterwards
   boolean seedLocked = true;

   ThreadRandom() {
   }

   public static ThreadRandom current() {
      return threadInstance.get();
   }

   @Override
   public void setSeed(long newSeed) {
      if(this.seedLocked) {
         throw new UnsupportedOperationException();
      } else {
         // Scrambles the seed the same way Random does and keeps the low 48 bits.
         this.seed = (newSeed ^ 0x5deece66dL) & 0xffffffffffffL;
      }
   }

   // Same linear congruential step as java.util.Random
   @Override
   protected int next(int bits) {
      this.seed = this.seed * 25214903917L + 11L & 0xffffffffffffL;
      // Returns the top `bits` of the 48-bit state; for example, bits 32 shifts right by 16.
      return (int)(this.seed >>> 48 - bits);
   }

   /**
    * Scales nextDouble's [0, 1) value into [min, max); for example, min 2, max 5 and a draw of 0.5
    * give 3.5. Equal or reversed bounds throw IllegalArgumentException.
    */
   public double nextDoubleInRange(double min, double max) {
      if(min >= max) {
         throw new IllegalArgumentException();
      } else {
         return this.nextDouble() * (max - min) + min;
      }
   }
}
