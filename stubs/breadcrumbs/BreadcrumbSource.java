package breadcrumbs;

/** Stand-in for Crashlytics' breadcrumb source (Crashlytics is not served). */
public interface BreadcrumbSource {
    void registerReceiver(BreadcrumbReceiver receiver);
}
