package app.core;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.ValueFactory;

import android.content.Context;

/**
 * Builds a component that exposes a version string corresponding to a given library.
 */
public class LibraryVersionComponent {

  /**
   * Extracts the library version to be announced via {@link LibraryVersionInfo} component.
   *
   * @param <T> the argument to extract the version from.
   */
  public interface VersionExtractor<T> {
    /**
     * Extract the version string from the given argument.
     *
     * @param t the argument.
     * @return version.
     */
    String extract(T t);
  }

  /**
   * Creates a component to announce version of the library using hardcoded version string.
   *
   * @param name library name.
   * @param version version string.
   * @return the component.
   */
  public static Component<?> forLibrary(String name, String version) {
    // A null name or version throws here, at registration, rather than when the component is
    // resolved.
    LibraryVersion libraryVersion = new LibraryVersion(name, version);
    Component.Builder builder = Component.builder(LibraryVersionInfo.class);
    // collected into the set of all library versions
    builder.kind = 1;
    builder.factory = new ValueFactory(libraryVersion);
    return builder.build();
  }

  /**
   * Creates a component to announce version of the library with the version extracted from the
   * context. See {@link VersionExtractor}.
   *
   * @param name library name.
   * @param extractor version extractor
   * @return the component.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public static Component<?> forLibraryWithContext(
      String name, VersionExtractor<Context> extractor) {
    // Unlike forLibrary, nothing is checked here. The version is read only when the factory runs,
    // so a null name or a null extracted version throws then.
    Component.Builder builder = Component.builder(LibraryVersionInfo.class);
    builder.kind = 1;
    // depends on the application Context
    builder.add(new Dependency(Context.class, 1, 0));
    builder.factory = new LibraryVersionFactory(name, extractor);
    return builder.build();
  }

}
