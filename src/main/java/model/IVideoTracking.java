package model;

/** The interactive video's events, as the page names them. */
public enum IVideoTracking {
    START("start"), PAUSE("pause"), RESUME("resume"), MUTE("mute"), UNMUTE("unmute"), COMPLETE("complete"), CLOSE("close");

    public final String pageName;

    IVideoTracking(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public String toString() {
        return pageName;
    }
}
