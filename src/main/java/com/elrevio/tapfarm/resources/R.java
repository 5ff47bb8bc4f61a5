package com.elrevio.tapfarm.resources;

/**
 * Resource identifiers.
 */
public final class R {

  /**
   * Resources for xml.
   */
  public static final class xml {
    public static final int file_paths = 2131558400;
    public static final int gdt_file_path = 2131558401;
    public static final int network_security_config = 2131558402;

    private xml() {
    }
  }

  private R() {
  }
}
