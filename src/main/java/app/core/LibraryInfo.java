/*
 * Builds a user-agent string from library versions. The versions given at construction are joined
 * once, and each getUserAgent call joins the versions the DebtDatabase registry holds at that
 * moment and appends them after a space.
 */
package app.core;

import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Iterator;
import java.util.Set;

/**
 * Joins the names and versions of the registered libraries into one space-separated
 * "name/version" string.
 */
public class LibraryInfo implements UserAgentPublisher {
  public final String libraryVersions;

  public final DebtDatabase storage;

  /**
   * A set holding a/1 and b/2 gives "a/1 b/2" in the set's iteration order, and an empty set gives
   * an empty string.
   */
  public static String joinVersions(Set<LibraryVersionInfo> libraryVersions) {
    StringBuilder sb = new StringBuilder();
    Iterator<LibraryVersionInfo> iterator = libraryVersions.iterator();
    while (iterator.hasNext()) {
      LibraryVersionInfo libraryVersion = iterator.next();
      sb.append(libraryVersion.getLibraryName());
      sb.append('/');
      sb.append(libraryVersion.getVersion());
      if (iterator.hasNext()) {
        sb.append(' ');
      }
    }
    return sb.toString();
  }

  public LibraryInfo(Set<LibraryVersionInfo> libraryVersions, DebtDatabase storage) {
    this.libraryVersions = joinVersions(libraryVersions);
    this.storage = storage;
  }

  @Override
  public String getUserAgent() {
    if (storage.getLibraries().isEmpty()) {
      return libraryVersions;
    } else {
      return libraryVersions + " " + joinVersions(storage.getLibraries());
    }
  }
}
