package assets;

/** A native ad's image asset. */
public class ImageAsset {
    public String url;
    public int type;
    public int width;
    public int height;
}
