package assets;

/** A native ad's title asset. */
public class TitleAsset {
    public String text;
}
