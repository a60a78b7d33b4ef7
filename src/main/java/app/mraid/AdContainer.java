package app.mraid;

/** A view that owns an MRAID controller. */
public interface AdContainer {

    MraidController getController();

    static MraidController getController(AdContainer container) {
        return container.getController();
    }
}
