/*
 * Component factory that pairs the container's set of LibraryVersionInfo values with the shared
 * DebtDatabase.instance registry, creating that registry on first use.
 */
package app.core;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.ComponentRuntime;

import java.util.Set;

/** Creates a {@link LibraryInfo} from all registered library versions. */
public final class LibraryInfoFactory implements ComponentFactory {

  public static final LibraryInfoFactory INSTANCE = new LibraryInfoFactory();

  @Override
  public final Object create(ComponentContainer container) {
    Set set = ((ComponentRuntime) container).setOf(LibraryVersionInfo.class);
    DebtDatabase registry = DebtDatabase.instance;
    // Double-checked locking: the lock is taken only while the registry is unset, and the second
    // read inside it stops two threads from each creating one.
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
