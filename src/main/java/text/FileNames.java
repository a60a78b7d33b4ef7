package text;

/** File-name helper of the CSV export. */
public class FileNames {

    public static String join(String prefix, String name, String suffix) {
        return prefix + name + suffix;
    }
}
