package debts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/** Contact item model */
public class Contact implements Parcelable {
    /** Member for keeping track of the contact name associated with the item */
    public String contactName;

    /** Member for keeping track of the ID of the contact associated with the item */
    public UUID contactId;

    /** Member for keeping track of the photo associated with the item */
    public String photoUri;

    /** Member for keeping track of total owed to me amount */
    public double owedToMe;

    /** Member for keeping track of total owed by me amount */
    public double owedByMe;

    /** Member for keeping track of the difference between the amounts */
    public double difference;

    /** Member for keeping track of the currency associated with the amounts */
    public String currency;

    /** Empty constructor */
    public Contact() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in Contact(Parcel) exactly.
        dest.writeString(contactName);

        // writeValue carries the UUID as a Serializable, and a null ID as null.
        dest.writeValue(contactId);

        dest.writeString(photoUri);

        dest.writeDouble(owedToMe);

        dest.writeDouble(owedByMe);

        dest.writeDouble(difference);

        dest.writeString(currency);
    }

    public Contact(Parcel parcel) {
        contactName = parcel.readString();

        // The class loader lets readValue rebuild the UUID value written above.
        contactId = (UUID)parcel.readValue(UUID.class.getClassLoader());

        photoUri = parcel.readString();

        owedToMe = parcel.readDouble();

        owedByMe = parcel.readDouble();

        difference = parcel.readDouble();

        currency = parcel.readString();
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {

        @Override
        public Contact createFromParcel(Parcel parcel) {
            return new Contact(parcel);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
