package w0;

/** Stand-in for the Play Billing library's fixed results. */
public class o_2 {
    public static final e_2 b = new e_2(-2, "Current client doesn't support acknowledging purchases.");
    public static final e_2 c = new e_2(3, "Billing service unavailable on device.");
    public static final e_2 d = new e_2(5, "Client is already in the process of connecting to billing service.");
    public static final e_2 f = new e_2(5, "SKU type can't be empty.");
    public static final e_2 i = new e_2(5, "Invalid purchase token.");
    public static final e_2 k = new e_2(0, "");
    public static final e_2 l = new e_2(-1, "Service connection is disconnected.");
    public static final e_2 timeout = new e_2(-3, "Timeout communicating with service.");
}
