package debts;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Serializable payment record; debtId stays null until assigned.
 */
public class Record implements Serializable {

    /**
     * Each new instance gets a random UUID; deserialization restores the stored one.
     */
    public UUID uuid = UUID.randomUUID();

    public Date date;
    public String amount;
    public String description;
    public String type;
    public UUID debtId;
}
