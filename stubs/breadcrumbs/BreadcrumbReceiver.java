package breadcrumbs;

/** Stand-in for Crashlytics' breadcrumb handler (Crashlytics is not served). */
public interface BreadcrumbReceiver {
    void onBreadcrumb(String breadcrumb);
}
