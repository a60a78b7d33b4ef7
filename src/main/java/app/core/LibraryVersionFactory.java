package app.core;

import a4.e_2;
import a4.g_2;
import a4.x_2;

import android.content.Context;

/** Creates a {@link LibraryVersion} whose version is read from the application context. */
public final class LibraryVersionFactory implements g_2 {

  public final String libraryName;
  public final LibraryVersionComponent.VersionExtractor<Context> extractor;

  public LibraryVersionFactory(
      String libraryName, LibraryVersionComponent.VersionExtractor<Context> extractor) {
    this.libraryName = libraryName;
    this.extractor = extractor;
  }

  /**
   * Reads the Context from the container on every call. A null version from the extractor makes
   * the LibraryVersion constructor throw NullPointerException.
   */
  @Override
  public final Object a(e_2 container) {
    String name = libraryName;
    String version = extractor.extract((Context) ((x_2) container).a(Context.class));
    return new LibraryVersion(name, version);
  }

}
