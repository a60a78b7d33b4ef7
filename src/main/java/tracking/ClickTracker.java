package tracking;

/** Counts the clicks of an ad whose target keeps count; none of this SDK's ads has one. */
public interface ClickTracker {
}
