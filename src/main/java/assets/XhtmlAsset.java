package assets;

/** A native ad's XHTML asset. */
public class XhtmlAsset {
    public String content;
}
