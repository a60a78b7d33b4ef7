package debts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.UUID;

/** Debt item model */
public class Debt implements Parcelable {
    /** Member for keeping track of the ID of the debt associated with the item */
    public int rowId;

    /** Member for keeping track of the UUID of the debt associated with the item */
    public UUID uuid;

    /** Member for keeping track of the ID of the contact associated with the item */
    public UUID contactUuid;

    /** Member for keeping track of the name of the contact */
    public String contactName;

    /** Member for keeping track of the description of the debt */
    public String description;

    /** Member for keeping track of the amount owed, as text */
    public String amountOwed;

    /** Member for keeping track of the balance: the amount owed with the payments */
    public double balance;

    /** Member for keeping track of the amount paid */
    public String paidAmount;

    /** Member for keeping track of the debt currency */
    public String currency;

    /** Member for keeping track of the calendar event of the reminder, null if none */
    public Integer eventId;

    /** Member for keeping track of the debt creation date */
    public Date createdDate;

    /** Member for keeping track of the debt due date */
    public Date dueDate;

    /** Member for keeping track of the debt settled date */
    public Date settledDate;

    /** Member for keeping track of whether the contact is the debtor */
    public boolean debtor;

    /** Member for keeping track of whether the debt is settled */
    public boolean settled;

    /** Creates a debt with the given id */
    public Debt(UUID id) {
        // use an invalid debt id as the default value
        rowId = -1;

        uuid = id;

        // use the current date as the default date for the debt
        createdDate = new Date();

        // The paid amount is kept as text, starting at "0".
        paidAmount = "0";
    }

    public Debt() {
        // Each new debt gets a random UUID.
        this(UUID.randomUUID());
    }

    @Override
    public String toString() {
        // May return null when no contact name is set.
        return contactName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        // The field order here must match Debt(Parcel) exactly. Note that paidAmount is written
        // before amount.
        destination.writeInt(rowId);

        destination.writeValue(uuid);

        destination.writeValue(contactUuid);

        destination.writeString(contactName);

        destination.writeString(description);

        destination.writeString(amountOwed);

        destination.writeString(paidAmount);

        destination.writeDouble(balance);

        destination.writeString(currency);

        // A flag byte tells the reader whether an int follows: 0 means null, 1 means a value.
        if (eventId == null) {
            destination.writeByte((byte) 0);
        }
        else {
            destination.writeByte((byte) 1);

            destination.writeInt(eventId);
        }

        // store the dates
        destination.writeLong(createdDate != null ? createdDate.getTime() : -1);

        destination.writeLong(dueDate != null ? dueDate.getTime() : -1);

        destination.writeLong(settledDate != null ? settledDate.getTime() : -1);

        // Booleans are stored as single bytes, 1 or 0.
        destination.writeByte((byte) (debtor ? 1 : 0));

        destination.writeByte((byte) (settled ? 1 : 0));
    }

    public Debt(Parcel parcel) {
        rowId = parcel.readInt();

        uuid = (UUID)parcel.readValue(UUID.class.getClassLoader());

        contactUuid = (UUID)parcel.readValue(UUID.class.getClassLoader());

        contactName = parcel.readString();

        description = parcel.readString();

        amountOwed = parcel.readString();

        paidAmount = parcel.readString();

        balance = parcel.readDouble();

        currency = parcel.readString();

        // This must read the flag byte before the optional int, mirroring writeToParcel.
        eventId = (parcel.readByte() == 0) ? null : parcel.readInt();

        // retrieve dates values
        long millis = parcel.readLong();

        createdDate = (millis != -1) ? new Date(millis) : null;

        millis = parcel.readLong();

        dueDate = (millis != -1) ? new Date(millis) : null;

        millis = parcel.readLong();

        settledDate = (millis != -1) ? new Date(millis) : null;

        debtor = parcel.readByte() != 0;

        settled = parcel.readByte() != 0;
    }

    public static final Creator<Debt> CREATOR = new Creator<Debt>() {

        @Override
        public Debt createFromParcel(Parcel source) {
            return new Debt(source);
        }

        @Override
        public Debt[] newArray(int size) {
            return new Debt[size];
        }
    };
}
