package debts;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Serializable record; syncId stays null until assigned.
 */
public class Record implements Serializable {

    /**
     * Each new instance gets a random UUID; deserialization restores the stored one.
     */
    public UUID uuid = UUID.randomUUID();

    public Date date;
    public String title;
    public String note;
    public String currency;
    public UUID syncId;
}
