/*
 * Holds shared static three-axis values: current readings, a baseline copied from them, and
 * deltas. reset turns the current reading into the baseline, clears the deltas and sets the active
 * flag.
 */
package com.hg.townsmen6.util;

public class MotionSensor
{

  public static int xNow;

  public static int yNow;

  public static int zNow;

  public static int xInit;

  public static int yInit;

  public static int zInit;

  public static int deltaX;

  public static int deltaY;

  public static int deltaZ;

  public static boolean active;

  private static MotionSensor singleton;

  private static final int DELTA_SCALE = 30;

  public static void dump()
  {
    logMessage( "Now:  " + xNow + "/" + yNow + "/" + zNow );
    logMessage( "Init: " + xInit + "/" + yInit + "/" + zInit );
    logMessage( "Delta:" + deltaX + "/" + deltaY + "/" + deltaZ );
  }

  /**
   * Call after xNow/yNow/zNow hold a reading, since the baseline is copied from them as they
   * stand.
   */
  public static void reset()
  {
    active = true;
    xInit = xNow;
    yInit = yNow;
    zInit = zNow;
    deltaX = deltaY = deltaZ = 0;
  }

  /**
   * Initializes this sensor.
   */
  public static void initialize()
  {
    logMessage( "Sensor.init()" );

    // Creates the instance only on the first call; later calls keep it.
    if( singleton == null )
    {
      singleton = new MotionSensor();
    }
  }

  private static final void logMessage( String string )
  {
  }
}
