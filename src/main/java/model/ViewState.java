package model;

/** The MRAID states; their lower-case names are what the page sees. */
public enum ViewState {
    LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN
}
