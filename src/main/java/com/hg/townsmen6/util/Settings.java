/*
 * Drives the Android options menu from the game's stored options. onCreateOptionsMenu inflates the
 * settings menu. onPrepareOptionsMenu sets each toggle item's icon and localized title from the
 * current option values. onOptionsItemSelected flips the chosen option, applies its effect right
 * away and saves the options through HG.writeOptions. activeLoopGroup holds the background loop
 * group to restart when sound is switched back on.
 */
package com.hg.townsmen6.util;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;
import com.hg.j2me.J2MEActivity;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.ProductFlavorsConfig;
import com.hg.townsmen6.R;
import com.hg.townsmen6.conf.Options;
import com.hg.townsmen6.conf.Texts;
import com.hg.townsmen6.sound.Sound;

public class Settings
{

  /**
   * The background loop group that is restarted when the menu turns sound back on; nothing in this
   * class changes it.
   */
  public static int activeLoopGroup = -1;

  public static boolean onCreateOptionsMenu( Activity activity, Menu menu )
  {
    MenuInflater inflater = activity.getMenuInflater();
    inflater.inflate( R.menu.settings, menu );
    return true;
  }

  /**
   * Runs before the menu is shown, so icons and titles match the latest option values. Each title
   * is the localized option name, a space, and the localized on/off word. Only SOUND_MUSIC decides
   * how the sound item looks.
   */
  public static boolean onPrepareOptionsMenu( Activity activity, Menu menu )
  {
    MenuItem item = menu.findItem( R.id.settings_sound );
    if( HG.getOption( Options.SOUND_MUSIC ) == 0 )
    {
      item.setIcon( R.drawable.settings_sound_off );
      item.setTitle( Language.get( Texts.MENU_OPTIONS_SOUND ) + " " + Language.get( Texts.MENU_OFF ) );
    }
    else
    {
      item.setIcon( R.drawable.settings_sound_on );
      item.setTitle( Language.get( Texts.MENU_OPTIONS_SOUND ) + " " + Language.get( Texts.MENU_ON ) );
    }
    item = menu.findItem( R.id.settings_vibra );
    if( HG.getOption( Options.VIBRATION ) == 0 )
    {
      item.setIcon( R.drawable.settings_vibra_off );
      item.setTitle( Language.get( Texts.MENU_OPTIONS_VIBRATION ) + " " + Language.get( Texts.MENU_OFF ) );
    }
    else
    {
      item.setIcon( R.drawable.settings_vibra_on );
      item.setTitle( Language.get( Texts.MENU_OPTIONS_VIBRATION ) + " " + Language.get( Texts.MENU_ON ) );
    }
    item = menu.findItem( R.id.settings_light );
    if( HG.getOption( Options.BACKLIGHT ) == 0 )
    {
      item.setIcon( R.drawable.settings_backlight_off );
      item.setTitle( Language.get( Texts.MENU_OPTIONS_BACKLIGHT ) + " " + Language.get( Texts.MENU_OFF ) );
    }
    else
    {
      item.setIcon( R.drawable.settings_backlight_on );
      item.setTitle( Language.get( Texts.MENU_OPTIONS_BACKLIGHT ) + " " + Language.get( Texts.MENU_ON ) );
    }
    item = menu.findItem( R.id.settings_info );
    item.setTitle( Language.get( Texts.MENU_INFO ) );
    return true;
  }

  public static boolean onOptionsItemSelected( Activity activity, MenuItem item )
  {
    switch( item.getItemId() )
    {
      case R.id.settings_sound:
        
        // One toggle drives all three sound options together and is keyed on the music option: 0
        // turns all three on, any other value turns all three off.
        if( HG.getOption( Options.SOUND_MUSIC ) == 0 )
        {
          HG.setOption( Options.SOUND_SFX, 1 );
          HG.setOption( Options.SOUND_MUSIC, 1 );
          HG.setOption( Options.SOUND_SFX_MUSIC, 1 );
          // Setting -1 before activeLoopGroup means the loop group is set anew, even if
          // activeLoopGroup equals the last group set.
          Sound.setBackgroundLoopGroup( -1 );
          Sound.setBackgroundLoopGroup( activeLoopGroup );
        }
        else
        {
          HG.setOption( Options.SOUND_SFX, 0 );
          HG.setOption( Options.SOUND_MUSIC, 0 );
          HG.setOption( Options.SOUND_SFX_MUSIC, 0 );
          Sound.stopAll();
        }
        // Options are saved right after every change, so the new setting is kept the next time
        // options are read.
        HG.writeOptions();

        return true;
      case R.id.settings_vibra:
        if( HG.getOption( Options.VIBRATION ) == 0 )
        {
          HG.setOption( Options.VIBRATION, 1 );
        }
        else
        {
          HG.setOption( Options.VIBRATION, 0 );
        }
        HG.writeOptions();
        return true;
      case R.id.settings_light:
        if( HG.getOption( Options.BACKLIGHT ) == 0 )
        {
          HG.setOption( Options.BACKLIGHT, 1 );
          // The backlight change also applies at once by keeping the screen on; without an
          // activity instance only the option is changed and saved.
          if( J2MEActivity.getInstance() != null )
          {
            J2MEActivity.getInstance().getView().setKeepScreenOn( true );
          }
        }
        else
        {
          HG.setOption( Options.BACKLIGHT, 0 );
          if( J2MEActivity.getInstance() != null )
          {
            J2MEActivity.getInstance().getView().setKeepScreenOn( false );
          }
        }
        HG.writeOptions();
        return true;
      case R.id.settings_info:
        // Info shows the info dialog as a forced request and changes no option.
        DialogManager.requestDialog( ProductFlavorsConfig.DIALOG_MODULE_INFO, DialogRequestType.DIALOG_REQUEST_TYPE_FORCED.ordinal() );
        return true;
      // Returning false leaves items this menu doesn't know to the activity's default handling.
      default:
        return false;
    }

  }
}
