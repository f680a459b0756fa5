// Stand-in for the Motorola iDEN MIDI chip API, which only the phone has. It lets the game run in
// MicroEmulator and plays nothing.
package com.motorola.midi;

public class MidiPlayer
{
   public static void playEffect(int note, int velocity, int volume, int instrument, int duration)
   {
   }

   public static void play(String file, int loops)
   {
   }

   public static void stop()
   {
   }
}
