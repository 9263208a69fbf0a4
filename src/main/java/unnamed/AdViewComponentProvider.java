/*
 * Builds an AdViewComponent from ten injected sources, reading them only when get is called. Six
 * sources are cast to concrete provider types and asked through their own methods. The context,
 * event hub and executor sources are read through the plain get, and their values are cast. The
 * lazy source is passed on wrapped. The constructor only stores the sources, so every get resolves
 * all of them again.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.util.concurrent.Executor;

/** {@link Provider} personalizado para {@link AdViewComponent}. */
public final class AdViewComponentProvider implements Provider {

    /**
     * The fields follow the order of create's parameters, and get reads them in that same order.
     */
    public final AdRequestSource eventSource;
    public final AdRequestSource contextSource;
    public final AdRequestSource configurationSource;
    public final AdRequestSource viewSource;
    public final AdRequestSource contentSource;
    public final AdRequestSource overlaySource;
    public final AdRequestSource trackerSource;
    public final AdRequestSource eventHubSource;
    public final AdRequestSource lazySource;
    public final AdRequestSource executorSource;

    /**
     * Only stores the sources; none of them is read or type-checked here.
     */
    public AdViewComponentProvider(
            AdRequestSource eventSource,
            AdRequestSource contextSource,
            AdRequestSource configurationSource,
            AdRequestSource viewSource,
            AdRequestSource contentSource,
            AdRequestSource overlaySource,
            AdRequestSource trackerSource,
            AdRequestSource eventHubSource,
            AdRequestSource lazySource,
            AdRequestSource executorSource) {
        this.eventSource = eventSource;
        this.contextSource = contextSource;
        this.configurationSource = configurationSource;
        this.viewSource = viewSource;
        this.contentSource = contentSource;
        this.overlaySource = overlaySource;
        this.trackerSource = trackerSource;
        this.eventHubSource = eventHubSource;
        this.lazySource = lazySource;
        this.executorSource = executorSource;
    }

    /**
     * Each source is cast to its concrete provider type, so a mismatched source fails here with
     * ClassCastException rather than at construction. The lazy source is wrapped, not read, so its
     * value is resolved only when first used.
     */
    @Override
    public final AdViewComponent get() {
        // Arguments are resolved in the order they appear, and each call builds a fresh component.
        return create(
                ((EventSourceProvider) eventSource).get(),
                (Context) contextSource.get(),
                ((AdConfigurationProvider) configurationSource).provideConfiguration(),
                ((AdViewProvider) viewSource).provideView(),
                ((AdContentProvider) contentSource).provideContent(),
                ((AdOverlayProvider) overlaySource).provideOverlay(),
                ((AdTrackerProvider) trackerSource).provideTracker(),
                (AdEventHub) eventHubSource.get(),
                LazyProviders.lazy(lazySource),
                (Executor) executorSource.get());
    }

    /**
     * This static factory lets callers that already hold the resolved values build the component
     * without going through the sources.
     */
    public static AdViewComponent create(
            AdEventSource eventSource,
            Context context,
            AdConfiguration configuration,
            View view,
            AdContent content,
            AdOverlay overlay,
            AdTracker tracker,
            AdEventHub eventHub,
            LazyValue lazyValue,
            Executor executor) {
        // Passes the values through in the same order; no argument is checked here.
        return new AdViewComponent(eventSource, context, configuration, view, content, overlay, tracker, eventHub, lazyValue, executor);
    }
}
