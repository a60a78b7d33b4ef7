package app.core;

import a4.e_2;
import a4.g_2;
import a4.x_2;

import java.util.Set;

/** Creates a {@link LibraryInfo} from all registered library versions. */
public final class LibraryInfoFactory implements g_2 {

  public static final LibraryInfoFactory INSTANCE = new LibraryInfoFactory();

  @Override
  public final Object a(e_2 container) {
    Set set = ((x_2) container).b(LibraryVersionInfo.class);
    DebtDatabase registry = DebtDatabase.instance;
    // Double-checked locking on the volatile field. The no-argument DebtDatabase holds the HashSet
    // that getLibraries reads.
    if (registry == null) {
      synchronized (DebtDatabase.class) {
        registry = DebtDatabase.instance;
        if (registry == null) {
          registry = new DebtDatabase();
          DebtDatabase.instance = registry;
        }
      }
    }
    return new LibraryInfo(set, registry);
  }

}
