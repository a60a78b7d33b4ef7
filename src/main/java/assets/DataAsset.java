package assets;

/** A native ad's data asset. */
public class DataAsset {
    public int type;
    public String value;
}
