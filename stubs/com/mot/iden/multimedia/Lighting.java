// Stand-in for the Motorola iDEN backlight API, which only the phone has. It lets the game run in
// MicroEmulator and does nothing.
package com.mot.iden.multimedia;

public class Lighting
{
   public static void setLighting(int mode, int level)
   {
   }
}
