package com.hg.townsmen6.util;

import com.hg.j2me.J2MEActivity;
import com.hg.j2me.lcdui.Font;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Config;
import com.hg.townsmen6.conf.Options;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Internationalization mechanism. Provides locale specific text messages.
 */
public final class Language
{
  static final char ESCAPE_CHAR = '\\';
  static final char BREAK_HINT = '|';
  static final char BREAK_FORCE = '\n';
  static final char SYLLABLE_CHAR = '-';

  /** List of characters that will be handled a word separator. */
  static final char[] BREAK_BEFORE = { ' ', 0xA0, '\t' };
  /** Characters after which a line may be broken. */
  static final char[] BREAK_AFTER = { SYLLABLE_CHAR, '.', ',', '/' };

  /** Flag for text strings that shall be automatically removed after retrieval. */
  private static final int TEXTID_VOLATILE_FLAG = 0x800000;

  /** Bitmask for extracting the macrogroup from an id. */
  private static final int TEXTID_MGROUP_MASK = 0x7f0000;

  /** Bitmask for extracting the string index from a textid. */
  private static final int TEXTID_STRING_MASK = 0xffff;

  /**
   * Constant that specifies that the macrogroup loading strategy is disabled:
   * No group will be loaded.
   */
  public static final int GROUP_LOADING_DISABLED = 0;

  /** Constant that specifies that the macrogroup loading strategy is static. */
  public static final int GROUP_LOADING_STATIC = 1;

  /**
   * Constant that specifies that the macrogroup loading strategy is explicit.
   */
  public static final int GROUP_LOADING_EXPLICIT = 2;

  /**
   * Constant that specifies that the macrogroup loading strategy is on demand.
   */
  public static final int GROUP_LOADING_ON_DEMAND = 4;

  /** Message to be issued when the macrogroup specified could not be loaded. */
  private static final String ERROR_MACROGROUP_NOT_LOADED = "Macrogroup not loaded";

  /** Error message when querying a null text. */
  private static final String ERROR_NULL = "null";

  private static final String ERROR_ILLEGAL_MACROGROUP = "Illegal macrogroup";

  private static final String ERROR_ILLEGAL_TEXTID = "Illegal textid";

  /**
   * Used to set the encoding of language files. Determines how the language
   * files strings are stored. <b>LANGUAGE_ENCODING_ASCII</b> indicates a one
   * byte character, while <b>LANGUAGE_ENCODING_UNICODE</b> indicates a two byte
   * unicode character.
   */
  private static final int LANGUAGE_ENCODING_ASCII = 0;

  private static final int LANGUAGE_ENCODING_UNICODE = 1;

  private static final int LANGUAGE_ENCODING_UTF8 = 2;

  private static final int LANGUAGE_TYPE_NONE = 0;

  private static final int LANGUAGE_TYPE_SPECIFIED = 1;

  private static final int LANGUAGE_TYPE_MULTI = 2;

  /** The default language to be used when others could not be loaded. */
  private static final String DEFAULT_LANGUAGE = "EN";

  /** The name of the file which holds the configuration-data. */
  private static final String CONFIG_FILE_NAME = "ldf";

  /** The textual representations of the supplied languages. */
  private static String[][] texts = null;

  /** Available languages. */
  private static Vector languages;

  /** Language captions. */
  private static Vector languagesCaptions;

  /** The language that is currently active. */
  private static String language = null;

  /** The multi language value that is currently active. */
  private static String curLanguage = null;

  /** One or more languages. */
  private static byte type;

  /** Version. */
  private static byte version;

  /**
   * A set of bitwise flags representing the macrogroup that have been requested
   * for loading.
   */
  private static int requestedGroups = 0;

  /** Macrogroup ID for additional strings. */
  private static final int MGROUP_ADDITIONAL = 5;

  /** Vector of untyped strings (not specified in any ldf). */
  private static Vector additionalStrings = new Vector();

  private static Hashtable placeholders = null;

  /**
   * Returns the requested string, null if the texts are not initialized, or an
   * empty string if the string was not loaded.
   * 
   * @param textid
   *          Reference to the text string.
   * @return the requested string, null if the texts are not initialized, or an
   *         empty string if the string was not loaded.
   */
  public static String get( int textid )
  {
    // A textid packs the string index in bits 0-15, the macrogroup in bits 16-22 and the volatile
    // flag in bit 23; for example 0x850003 is index 3 of group 5, volatile.
    String result = null;
    final int textindex = textid & TEXTID_STRING_MASK;
    final int mgroup = (textid & TEXTID_MGROUP_MASK) >> 16;
    // try to retrieve string from additionalStrings
    if( mgroup == MGROUP_ADDITIONAL )
    {
      if( (textindex >= 0) && (textindex < additionalStrings.size()) )
      {
        result = (String) additionalStrings.elementAt( textindex );
        // A volatile string can be read only once. Its slot is cleared, so a second get with the
        // same id returns null, or a later string once addString reuses the slot.
        if( (textid & TEXTID_VOLATILE_FLAG) != 0 )
        {
          removeString( textid );
        }
        return result;
      }
      // else, string not found
      return ERROR_NULL;
    }
    // try to get string from macrogroup
    if( texts == null )
    {
      // Before init, every id outside group 5 gives null.
      return null;
    }
    else if( (mgroup >= 0) && (mgroup < Config.MACROGROUP_NUM) )
    {
      if( texts[mgroup] == null )
      {
        // Only on-demand groups are loaded here. Other unloaded groups give an empty string until
        // updateGroups loads them.
        if( Config.MACROGROUP_LOADING[mgroup] == GROUP_LOADING_ON_DEMAND )
        {
          // load group
          loadGroupTexts( mgroup );
          if( texts[mgroup] == null )
            return "";
          // The recursive call finds the freshly loaded array and reads from it.
          return get( textid );
        }
        else
          return "";
      }
      if( (textindex >= 0) && (textindex < texts[mgroup].length) )
      {
        result = texts[mgroup][textindex];
        // Entries left null by a failed load are reported as ERROR_NULL, not as null.
        return (result == null) ? ERROR_NULL : result;
      }
      // else, line not found
      return "";
    }
    // else, illegal macrogroup
    return ERROR_ILLEGAL_MACROGROUP + " (" + mgroup + ")";
  }

  /**
   * Returns the captions of the available languages as <b>Vector</b>.
   * 
   * @return the available languages as <b>Vector</b>.
   */
  public static Vector getLanguageCaptions()
  {
    return languagesCaptions;
  }

  public static void setLanguage( int pLanguageID )
  {
    // Ids past the end of the list fall back to DEFAULT_LANGUAGE, but option 8 still stores the
    // requested id.
    if( (languages == null) || languages.isEmpty() || (languages.size() <= pLanguageID) )
    {
      curLanguage = DEFAULT_LANGUAGE;
    }
    else
    {
      curLanguage = (String) languages.elementAt( pLanguageID );
    }
    HG.setOption( Options.LANGUAGE, pLanguageID );
  }

  /**
   * Initializes the Language system and loads the text groups that are due.
   */
  public static void init()
  {
    type = LANGUAGE_TYPE_MULTI;
    // Five slots match the macrogroups 0-4 checked by get and updateGroups, and all start
    // unloaded.
    texts = new String[Config.MACROGROUP_NUM][];
    updateGroups();
  }

  public static final void requestGroup( int mgroup, boolean request )
  {
    // Only bits 0-4 take effect, and nothing is loaded or dropped until updateGroups runs.
    if( request )
      requestedGroups |= (1 << mgroup);
    else
      requestedGroups &= ~(1 << mgroup);
  }

  public static boolean isGroupAvailable( int mgroup )
  {
    // Requires init, since texts is null before it.
    return texts[mgroup] != null;
  }

  public static void updateGroups()
  {
    boolean requested = false;
    for( int i = 0; i < Config.MACROGROUP_NUM; i++ )
    {
      requested = ((requestedGroups & (1 << i)) != 0);
      // Static groups are always loaded and never dropped. A requested group is loaded unless
      // disabled. An unrequested non-static group, including one loaded on demand by get, is
      // dropped.
      if( texts[i] == null )
      {
        if( (requested && (Config.MACROGROUP_LOADING[i] != GROUP_LOADING_DISABLED))
            || Config.MACROGROUP_LOADING[i] == GROUP_LOADING_STATIC )//static groups will forced to be loaded
        {
          loadGroupTexts( i );
        }
      }
      else if( !requested && (Config.MACROGROUP_LOADING[i] != GROUP_LOADING_STATIC) )
      {
        texts[i] = null;
      }
    }
  }

  private static final void loadGroupTexts( int mgroup )
  {
    texts[mgroup] = loadTexts( Config.MACROGROUP_RES_ID[mgroup] );
  }

  private static String[] loadTexts( int textsId )
  {
    DataInputStream input = null;
    String[] result = null;
    String line = null;
    int cnt = 0;
    int i = 0;
    try
    {
      // open ldf for binary reading
      input = new DataInputStream( J2MEActivity.getInstance().getResources().openRawResource( textsId ) );
      // skip the header fields, keeping only the number of entries
      input.readShort();
      input.readByte();
      i = input.readShort();
      input.readInt();
      result = new String[i];
      for( cnt = 0; cnt < result.length; cnt++ )
      {
        // Each entry is a modified UTF-8 string with a two-byte length prefix, so one entry holds
        // at most 65535 encoded bytes.
        line = input.readUTF();
        // Carriage returns become forced line breaks for breakLines.
        line = line.replace( '\r', '\n' );
        // Literal escape text in the resource becomes the ellipsis character here and the no-break
        // space below.
        result[cnt] = line.replace( "\\u2026", "\u2026" );
        // non Breaking space
        result[cnt] = result[cnt].replace( "\\u00A0", "\u00A0" );
      }
    }
    catch( Exception e )
    {
      // On failure the method returns what it has read so far: null, or an array whose unread
      // entries stay null.
      HG.handleError( e, "Language.loadTexts()" );
    }
    finally
    {
      try
      {
        input.close();
      }
      catch( Exception e )
      {
        HG.handleError( e, null );
      }
    }
    return result;
  }

  /**
   * Decodes a string, transcoding the encoding of <i>string</i> from
   * <i>type</i> to internal UTF16. System default is used as encoding.
   * 
   * @param string
   *          the string to decode
   * @param length
   *          the length that this string is to be decoded with
   * @param type
   *          the <i>LANGUAGE_ENCODING_*</i> constant to be used for encoding
   * @return <i>string</i> decoded using the supplied parameters.
   * @throws IOException
   */
  private static String decodeString( byte[] string, int length, int type ) throws IOException
  {
    String result = null;

    switch( type )
    {
      case LANGUAGE_ENCODING_UNICODE:
        int i = 0;
        // Each pair of bytes forms one char. An odd trailing byte is ignored because the loop
        // stops at length - 1.
        StringBuffer decoded = new StringBuffer( length / 2 );

        while( i < (length - 1) )
        {
          decoded.append( (char) Util.makeShort( string[i + 1], string[i] ) );
          i += 2;
        }
        result = decoded.toString();
        break;
      case LANGUAGE_ENCODING_UTF8:
        byte[] utfBytes = new byte[string.length + 2];
        // readUTF expects a big-endian two-byte length in front; for length 300 the prefix is
        // 0x01, 0x2C. length must not exceed string.length or 65535.
        utfBytes[0] = (byte) (length >>> 8);
        utfBytes[1] = (byte) (length);
        System.arraycopy( string, 0, utfBytes, 2, length );

        DataInputStream dis = new DataInputStream( new ByteArrayInputStream( utfBytes ) );
        try
        {
          result = dis.readUTF();
        }
        catch( Exception ex )
        {
          HG.handleError( ex, "Language.decodeString()#LANGUAGE_ENCODING_UTF8" );
        }
        break;
      case LANGUAGE_ENCODING_ASCII:
        // Uses the platform default charset over the whole array; length is not applied here.
        result = new String( string );
        break;
    }

    // Same normalisation as in loadTexts, so '\r' acts as a forced break.
    result = result.replace( '\r', '\n' );

    return (result);
  }

  /**
   * Breaks a string into an array of lines. The parameter
   * <tt>str</tt> is accessed during calls to this method. If modification
   * occurs during accessing no guarantee of the returned values is given.
   * 
   * @param str
   *          the <tt>String</tt> to break from.
   * @param fnt
   *          the font to be used for calculations.
   * @param width
   *          the width to break with.
   * @return array containing the broken lines
   */
  public static String[] breakLines( String str, Font fnt, int width )
  {
    return breakLines( str, fnt, width, 0, 0 );
  }

  /**
   * Breaks a string into lines that fit the given width.
   * 
   * @param text
   *          The text, that will be broken up to multiple lines here
   * @param font
   *          The used font
   * @param width
   *          The maximum pixel width each line is allowed to eat up.
   * @param nonindentLines
   *          Lines with an index below this value get the reduced width.
   * @param indentPix
   *          The pixels subtracted from the width of those lines.
   * @return the broken up text as multiple lines represented by a String array.
   */
  public static String[] breakLines( String text, Font font, int width, int nonindentLines, int indentPix )
  {
    // Lines whose index in the result is below nonindentLines get width - indentPix, and later
    // lines get the full width. An escape character is dropped and the next character is taken
    // literally, so an escaped '|' or newline is printed and measured.
    char[] chars = text.toCharArray();
    Vector lines = new Vector();
    StringBuffer line = new StringBuffer();
    StringBuffer word = new StringBuffer();

    // state variables
    int lineWidth = 0;
    int wordWidth = 0;
    int i = 0;
    // syllable is true while the line ends at a break hint, so a hyphen may still be added there.
    boolean syllable = false;
    boolean escape = false;
    char curChar = 0;
    // Both flags describe only the current character and are cleared once it is appended.
    boolean canBreakBefore = false;
    boolean canBreakAfter = false;

    while( i < chars.length )
    {
      curChar = chars[i];

      if( !escape )
      {
        switch( chars[i] )
        {
          case ESCAPE_CHAR:
            i++;
            escape = true;
            continue;
          case BREAK_HINT:
            int syllableWidth = font.charWidth( SYLLABLE_CHAR );
            // check if we can append the new syllable
            if( word.length() > 0 )
            {
              // The word before the hint moves into the line if it still fits together with a
              // hyphen.
              if( lineWidth + wordWidth + syllableWidth <= ((lines.size() >= nonindentLines) ? width : (width - indentPix)) )
              {
                line.append( word );
                word = word.delete( 0, word.length() );
                lineWidth += wordWidth;
                wordWidth = 0;
                syllable = true;
              }
              else
              {
                // If the word does not fit and an earlier hint is pending, the line ends there
                // with a hyphen. i is not advanced, so this hint is tried again on the new line.
                if( syllable )
                {
                  line.append( SYLLABLE_CHAR );
                  lines.addElement( line.toString() );
                  line.delete( 0, line.length() );
                  lineWidth = 0;
                  syllable = false;
                  continue;
                }
              }
            }
            // the hint itself is not part of the output
            i++;
            continue;
          // A newline always ends the line, even an empty one: "a\n\nb" gives "a", "" and "b".
          case BREAK_FORCE:
            line.append( word );
            lines.addElement( line.toString() );
            line = line.delete( 0, line.length() );
            word = word.delete( 0, word.length() );
            lineWidth = wordWidth = 0;
            syllable = canBreakBefore = canBreakAfter = false;
            i++;
            continue;
          default:
            // check for potential line-breakers
            for( int j = 0; j < BREAK_BEFORE.length; j++ )
            {
              if( chars[i] == BREAK_BEFORE[j] )
              {
                canBreakBefore = true;
                break;
              }
            }
            for( int j = 0; j < BREAK_AFTER.length; j++ )
            {
              if( chars[i] == BREAK_AFTER[j] )
              {
                canBreakAfter = true;
                break;
              }
            }
        }
      }
      escape = false;
      // width of the current character
      int charWidth = font.charWidth( chars[i] );
      // check for
      // - too long lines
      // - too long words
      if( (lineWidth + wordWidth + charWidth) > ((lines.size() >= nonindentLines) ? width : (width - indentPix)) )
      {
        // On overflow at a separator, the line ends before it and the separator itself is dropped
        // rather than carried to the next line.
        if( canBreakBefore )
        {
          // break before last word and start over with a fresh state
          line.append( word );
          lines.addElement( line.toString() );
          line.delete( 0, line.length() );
          word.delete( 0, word.length() );
          lineWidth = wordWidth = 0;
          syllable = canBreakBefore = canBreakAfter = false;
          i++;
          continue;
        }
        else if( !(syllable && (canBreakAfter && (word.length() <= 0))) && syllable )
        {
          // break after syllable
          line.append( SYLLABLE_CHAR );
          lines.addElement( line.toString() );
          line.delete( 0, line.length() );
          lineWidth = 0;
          syllable = false;
          continue;
        }
        else if( (wordWidth + charWidth) <= ((lines.size() >= nonindentLines) ? width : (width - indentPix)) )
        {
          // 2. clear output string
          lines.addElement( line.toString() );
          line.delete( 0, line.length() );
          lineWidth = 0;
        }
        else
        {
          // The word alone is wider than a line. The line and the partial word are each emitted,
          // so the word is split at this character.
          if( line.length() > 0 )
          {
            lines.addElement( line.toString() );
            line.delete( 0, line.length() );
            lineWidth = 0;
          }
          if( word.length() > 0 )
          {
            line.append( word );
            lines.addElement( line.toString() );
            line.delete( 0, line.length() );
            word.delete( 0, word.length() );
            lineWidth = 0;
            wordWidth = 0;
          }
        }
      }

      // append current character to word
      word.append( chars[i] );
      wordWidth += font.charWidth( chars[i] );

      // finally, check for optimized line-breaking
      if( canBreakAfter || canBreakBefore )
      {
        line.append( word );
        lineWidth += wordWidth;
        word.delete( 0, word.length() );
        wordWidth = 0;
        syllable = canBreakBefore = canBreakAfter = false;
      }
      i++;
    }

    // check for leftovers
    if( (line.length() + word.length()) > 0 )
      lines.addElement( line.append( word ).toString() );
    String[] result = new String[lines.size()];
    lines.copyInto( result );

    return result;
  }

  public static void initKeyPlaceholders()
  {
    final String SEPARATOR = ", ";
    int i = 0;
    int j = 0;
    if( placeholders == null )
    {
      placeholders = new Hashtable( Config.KEYPLACEHOLDER.length );
    }
    // KEYPLACEHOLDER needs a row for every non-null key in KEYPLACEHOLDER_KEY. Each key maps to
    // its texts joined with ", ", so texts "4" and "6" give "4, 6". The texts must be available
    // through get, and a repeated call overwrites existing keys.
    for( i = 0; i < Config.KEYPLACEHOLDER_KEY.length; i++ )
    {
      StringBuffer joined = new StringBuffer();
      for( j = 0; j < Config.KEYPLACEHOLDER[i].length; j++ )
      {
        joined.append( Language.get( Config.KEYPLACEHOLDER[i][j] ) );
        if( (j + 1) < Config.KEYPLACEHOLDER[i].length )
        {
          joined.append( SEPARATOR );
        }
      }
      placeholders.put( Config.KEYPLACEHOLDER_KEY[i], joined.toString() );
    }
  }

  public static Hashtable getKeyPlaceholders()
  {
    return placeholders;
  }

  public static String replacePlaceholders( String str, Hashtable placeholders )
  {
    if( str.indexOf( '{' ) != -1 )
    {
      StringBuffer replaced = new StringBuffer( str );
      boolean modified = false;
      int i = replaced.length();
      // Scanning from the end leaves every position before i unchanged when a placeholder is
      // replaced. Names without an entry stay as they are, braces included. For example, "{a} x"
      // with a mapped to "Z" becomes "Z x".
      while( --i >= 0 )
      {
        if( replaced.charAt( i ) == '{' )
        {
          // search for closing parenthesis
          int j = i;
          final int length = replaced.length();
          while( j < length )
          {
            if( replaced.charAt( j ) == '}' )
            {
              final String replacement = (String) placeholders.get( replaced.substring( i + 1, j ) );
              if( replacement != null )
              {
                // replace: place cursor after '}' and delete from i to j incl.
                j++;
                replaced = replaced.delete( i, j ).insert( i, replacement );
                modified = true;
              }
              break;
            }
            j++;
          }
        }
      }
      if( modified )
      {
        str = replaced.toString();
      }
    }
    // When nothing was replaced, the same instance is returned.
    return str;
  }

  /**
   * Cuts a string and share it in litte parts of String[].
   * 
   * @param str
   *          The String, that will be cutted in little parts. Text are
   *          shared ('{' and '}' are the boundaries). <br>
   *          <br>
   *          For Example: <code>"May {0} the force be with {1}."</code>
   * @return The String, except of the "{" and "}" which will be string objects
   * 
   * <br>
   * <br>
   *         For Example: <code>for( int i = 0; i &lt; arr.length; i++ ) { <br>
   *  System.out.println( arr[i] );// 0 = "May ", 1 = "{0}", 2 = " the force be with ", 3 = "{1}", 4 ="."<br>
   *  }</code>
   */
  public static String[] cutString( String str )
  {
    final char LEFT_PARENTHESIS = '{';
    final char RIGHT_PARENTHESIS = '}';
    String piece = null;
    int oldIndex = 0;
    int leftBowIndex = 0;
    int rightBowIndex = 0;
    final Vector result = new Vector();
    rightBowIndex = str.indexOf( RIGHT_PARENTHESIS, oldIndex );
    // Each '}' closes the text from the first '{' after the previous piece. The result has odd
    // length with placeholders at odd indices, and ends with an empty string when str ends with
    // '}': "a{0}" gives "a", "{0}", "".
    if( rightBowIndex != -1 )
    {
      while( rightBowIndex != -1 )
      {
        leftBowIndex = str.indexOf( LEFT_PARENTHESIS, oldIndex );
        piece = str.substring( oldIndex, leftBowIndex );
        result.addElement( piece );
        oldIndex = (rightBowIndex + 1);
        piece = str.substring( leftBowIndex, oldIndex );
        result.addElement( piece );
        rightBowIndex = str.indexOf( RIGHT_PARENTHESIS, oldIndex );
      }
      piece = str.substring( oldIndex, str.length() );
      result.addElement( piece );
      final String[] returnResult = new String[result.size()];
      int i = 0;
      while( i < returnResult.length )
      {
        returnResult[i] = (String) result.firstElement();
        result.removeElementAt( 0 );
        i++;
      }
      return returnResult;
    }
    else
    {
      // Without '}' the whole string is one piece.
      return new String[] { str };
    }
  }

  /**
   * Adds a string and returns the index under which it has been stored. Only for
   * internal purposes. <br>
   * <br>
   * Note that this way of adding strings may not be very efficient when many
   * strings are placed inside the smame loop. It should rather be used only for
   * isolated or seldomly occuring cases.
   * 
   * @param str
   *          The string, which has to be added to 'additionalStrings'.
   * @return The index of the position of the string.
   */
  public static int addVolatileString( String str )
  {
    return addString( str, true );
  }

  public static int addString( String str, boolean volatil )
  {
    // Freed slots are reused first. The index must stay below 65536 to fit the 16 index bits; a
    // volatile string stored at index 3 gets 0x850003.
    final int volatileFlag = (volatil ? TEXTID_VOLATILE_FLAG : 0);
    final int len = additionalStrings.size();
    for( int i = 0; i < len; i++ )
    {
      if( additionalStrings.elementAt( i ) == null )
      {
        additionalStrings.setElementAt( str, i );
        return MGROUP_ADDITIONAL << 16 | i | volatileFlag;
      }
    }
    additionalStrings.addElement( str );
    return MGROUP_ADDITIONAL << 16 | len | volatileFlag;
  }

  public static void removeString( int textid )
  {
    final int textindex = textid & TEXTID_STRING_MASK;
    int mgroup = (textid & TEXTID_MGROUP_MASK) >> 16;

    // cleanup additionalStrings
    if( (mgroup == MGROUP_ADDITIONAL) && (textindex >= 0) && (textindex < additionalStrings.size()) )
    {
      // The slot is set to null rather than removed, so the indices of other stored strings stay
      // valid. Ids of other groups are ignored.
      additionalStrings.setElementAt( null, textindex );
    }
  }

  public static String removeSpecialChars( String pStr )
  {
    if( (pStr.indexOf( BREAK_HINT ) == -1) )
    {
      // A string without a hint is returned as the same instance.
      return pStr;
    }
    StringBuffer stripped = new StringBuffer( pStr );
    boolean removed = false;
    int i = stripped.length();
    while( --i >= 0 )
    {
      if( stripped.charAt( i ) == BREAK_HINT )
      {
        // An escaped hint keeps the '|' and loses only the backslash, and --i skips the backslash
        // so it is not examined again. Example: "ab|cd\|e" gives "abcd|e".
        if( (i > 0) && (stripped.charAt( i - 1 ) == ESCAPE_CHAR) )
        {
          // escaped - remove only Escape char
          stripped = stripped.deleteCharAt( --i );
          removed = true;
        }
        else
        {
          stripped = stripped.deleteCharAt( i );
          removed = true;
        }
      }
    }
    if( removed )
    {
      pStr =  stripped.toString();
    }
    return pStr;
  }

  private static final void logMessage( String text )
  {
  }
}
