package com.privimex.messenger;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The messages for the error codes that the registration service answers ("NOK <code> ..."),
 * read from errorcodes.properties in the working folder when first asked for.
 */
public class ErrorCodes
{
  //-------------------------------------------------------------------
  // Attribute(s)
  //-------------------------------------------------------------------
  private Properties errors;

  //-------------------------------------------------------------------
  // Operation(s)
  //-------------------------------------------------------------------

  /**
   * Returns the message for the code; an unknown code, or a missing file, throws, so that the
   * caller shows the raw reply instead.
   */
  public String getError(String code) throws IOException
  {
    if (errors == null)
    {
      Properties loaded = new Properties();
      FileInputStream in = new FileInputStream("errorcodes.properties");
      loaded.load(in);
      in.close();
      errors = loaded;
    }

    String error = errors.getProperty(code);
    if (error == null)
    {
      throw new IOException("Unknown error code: " + code);
    }
    return error;
  }
}
