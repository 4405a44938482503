package com.talvara;

/**
 * Defines a locator for accessing the correct implementation of the Server
 */
public class ServerLocator {

  static Logger2 log = LogFactory2.getLog(ServerLocator.class);

  private Codec engine;

  /**
   *  Constructs the locator by finding the server implementation
   */
  public ServerLocator() {
    init();
  }

  /**
   * The engine stays null if loading fails. The only sign of failure is the logged error.
   */
  private void init() {
    engine = loadServer();
  }

  /**
   * Loads the server class by name and asks its factory for the engine;
   * returns null if that fails.
   */
  private Codec loadServer() {
    Codec result = null;
    ClassLoader loader = Configuration.getLoader(null);
    Class cls = null;
    try {
      // The class is initialised as it loads, so its static initialisers run here.
      cls = Class.forName("com.talvara.SF", true, loader);
    } catch (Exception | LinkageError e) { //ClassNotFoundException, LinkageError
      log.error("Exception loading Server", e);
      return result;
    }
    try {
      // The loaded class must implement Provider and have a public no-argument constructor. A
      // mismatch is caught and logged.
      Provider factory = (Provider) cls.newInstance();
      result = factory.get();
    } //InstantiationException, IllegalAccessException
    catch (Exception e) {
      log.error("Exception loading Server", e);
    }
    return result;
  }

}
