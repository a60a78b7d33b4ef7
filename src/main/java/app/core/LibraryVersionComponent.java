package app.core;

import a4.c_2;
import a4.d_2;
import a4.p_2;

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
  public static d_2<?> forLibrary(String name, String version) {
    // A null name or version throws here, at registration, rather than when the component is
    // resolved.
    LibraryVersion libraryVersion = new LibraryVersion(name, version);
    d_2.b_2 builder = d_2.a(LibraryVersionInfo.class);
    // collected into the set of all library versions
    builder.d = 1;
    builder.e = new c_2(libraryVersion);
    return builder.b();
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
  public static d_2<?> forLibraryWithContext(
      String name, VersionExtractor<Context> extractor) {
    // Unlike forLibrary, nothing is checked here. The version is read only when the factory runs,
    // so a null name or a null extracted version throws then.
    d_2.b_2 builder = d_2.a(LibraryVersionInfo.class);
    builder.d = 1;
    // depends on the application Context
    builder.a(new p_2(Context.class, 1, 0));
    builder.e = new LibraryVersionFactory(name, extractor);
    return builder.b();
  }

}
