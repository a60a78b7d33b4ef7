/*
 * Component factory that, on each create call, reads the Context from the container, passes it to
 * the extractor and pairs the result with the fixed library name.
 */
package app.core;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.ComponentRuntime;

import android.content.Context;

/** Creates a {@link LibraryVersion} whose version is read from the application context. */
public final class LibraryVersionFactory implements ComponentFactory {

  public final String libraryName;
  public final LibraryVersionComponent.VersionExtractor<Context> extractor;

  public LibraryVersionFactory(
      String libraryName, LibraryVersionComponent.VersionExtractor<Context> extractor) {
    this.libraryName = libraryName;
    this.extractor = extractor;
  }

  @Override
  public final Object create(ComponentContainer container) {
    String name = libraryName;
    // If the extractor returns null, the LibraryVersion constructor throws NullPointerException.
    String version = extractor.extract((Context) ((ComponentRuntime) container).get(Context.class));
    return new LibraryVersion(name, version);
  }

}
