package org.galdara.cg.utils.base64;

import java.io.IOException;

/**
 * the source stream does not have any more bytes.
 */
public class CEStreamExhausted extends IOException
{
  /**
   * Constructor.
   */
  public CEStreamExhausted() {
    // No message: the type alone says the source has no more bytes.
    super();
  }
}
