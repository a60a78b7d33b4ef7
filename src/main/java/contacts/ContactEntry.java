package contacts;

import java.util.UUID;

/** A contact about to be stored: a new id, with the name and photo filled in by the caller. */
public class ContactEntry {

    public Object uuid;
    public Object name;
    public Object imageUri;

    /** Mode 1, the only one used, makes a new contact with a fresh id. */
    public ContactEntry(int mode) {
        uuid = UUID.randomUUID();
    }
}
