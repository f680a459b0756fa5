// Stand-in for the Motorola iDEN vibrator API, which only the phone has. It lets the game run in
// MicroEmulator and does nothing.
package com.mot.iden.multimedia;

public class Vibrator
{
   public static void vibrateFor(int milliseconds)
   {
   }
}
